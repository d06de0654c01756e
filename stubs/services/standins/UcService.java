package standins;

import TelveNia.Parser;

import cgn.msg.xml.xci.ChangePassword;
import cgn.msg.xml.xci.Execute;
import cgn.msg.xml.xci.GetTrayMessageRequest;
import cgn.msg.xml.xci.Register;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.Start;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCCommunicationEntry;
import cgn.msg.xml.xci.UCContactEntry;
import cgn.msg.xml.xci.UCDevice;
import cgn.msg.xml.xci.UCGetDeviceListRequest;
import cgn.msg.xml.xci.UCGetDeviceListResponse;
import cgn.msg.xml.xci.UCGetLoginStatusRequest;
import cgn.msg.xml.xci.UCLoginRequest;
import cgn.msg.xml.xci.UCLogoutRequest;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSearchResponse;
import cgn.msg.xml.xci.UCSearchType;
import cgn.msg.xml.xci.UCSetPreferredDeviceRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the UC manager, the tray service on the user's PC and the PBX status server, which
 * all answer on localhost:3102 (the maker's servers and a PBX, not rebuilt here).
 *
 * A line of XCI XML in (TrayServlet's requests start with "cmd="), a line of XML out, then the
 * connection closes. An HTTP "GET /InvokeInterface/SSC?STNO=phone" answers a SnapshotCall with the
 * parties connected to that phone. The answers come from the files in the data folder, read anew
 * on every request: connected.properties, uc-users.txt and uc-contacts.txt. Every command the tray
 * service runs (an Execute) is appended to the tray log.
 */
public class UcService {

    public static final int PORT = 3102;

    private final File data;
    private final File trayLog;
    private final Set<String> loggedIn = Collections.synchronizedSet(new HashSet<String>());
    private ServerSocket server;
    private Thread acceptor;

    public UcService(File data, File trayLog) {
        this.data = data;
        this.trayLog = trayLog;
    }

    public void start() throws IOException {
        ServerSocket listening = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        server = listening;
        acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "uc-service");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops listening; returns once the port is closed. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        acceptor.join();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            if (line.startsWith("GET ")) {
                while (!in.readLine().isEmpty()) {
                    // skip the headers
                }
                snapshotCall(line.split(" ")[1], s.getOutputStream());
                return;
            }
            String xml = line.startsWith("cmd=") ? line.substring("cmd=".length()) : line;
            PrintWriter out = new PrintWriter(s.getOutputStream());
            out.println(Parser.marshallObject(answer(Parser.unmarshallXml(xml))));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void snapshotCall(String target, OutputStream out) throws IOException {
        String status = "404 Not Found";
        String body = "";
        if (target.startsWith("/InvokeInterface/SSC?STNO=")) {
            String phone = URLDecoder.decode(target.substring(target.indexOf('=') + 1), "UTF-8");
            StringBuilder xml = new StringBuilder("<SnapshotCall>");
            String parties = properties("connected.properties").getProperty(phone, "");
            for (String party : parties.split(",")) {
                if (!party.trim().isEmpty()) {
                    xml.append("<device>").append(party.trim()).append("</device>");
                }
            }
            status = "200 OK";
            body = xml.append("</SnapshotCall>").toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/xml\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private Object answer(Object request) throws IOException {
        if (request instanceof Execute) {
            String cmd = ((Execute) request).getCmd();
            Files.write(trayLog.toPath(), (cmd + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("tray service runs: " + cmd);
            return status(ResponseType.OK, null);
        }
        if (request instanceof UCLoginRequest) {
            UCLoginRequest login = (UCLoginRequest) request;
            String[] user = user(login.getDevice());
            if (user == null || !user[1].equals(login.getUcName()) || !user[2].equals(login.getUcPassword())) {
                return status(ResponseType.NOK, "Wrong name or password");
            }
            return status(loggedIn.add(device(login.getDevice())) ? ResponseType.OK : ResponseType.ALREADY_LOGGED_IN, null);
        }
        if (request instanceof UCLogoutRequest) {
            return status(loggedIn.remove(device(((UCLogoutRequest) request).getDevice())) ? ResponseType.OK : ResponseType.NOK, null);
        }
        if (request instanceof UCGetLoginStatusRequest) {
            return status(loggedIn.contains(device(((UCGetLoginStatusRequest) request).getDevice())) ? ResponseType.OK : ResponseType.NOK, null);
        }
        if (request instanceof UCSearchRequest) {
            return search((UCSearchRequest) request);
        }
        if (request instanceof UCGetDeviceListRequest) {
            UCGetDeviceListResponse response = new UCGetDeviceListResponse();
            response.getUcDeviceList().addAll(devices(((UCGetDeviceListRequest) request).getDevice()));
            return response;
        }
        if (request instanceof UCSetPreferredDeviceRequest) {
            UCSetPreferredDeviceRequest set = (UCSetPreferredDeviceRequest) request;
            for (UCDevice device : devices(set.getDevice())) {
                if (device.getId().equals(set.getPrefDevice().getId())) {
                    return status(ResponseType.OK, null);
                }
            }
            return status(ResponseType.NOK, "Unknown device");
        }
        if (request instanceof Register || request instanceof Start || request instanceof ChangePassword
                || request instanceof GetTrayMessageRequest) {
            return status(ResponseType.OK, null);
        }
        return status(ResponseType.NOK, "Unknown request");
    }

    private UCSearchResponse search(UCSearchRequest request) throws IOException {
        String book = request.getAddressBook() == null ? "global" : request.getAddressBook();
        String input = request.getSearchInput() == null ? "" : request.getSearchInput();
        UCSearchResponse response = new UCSearchResponse();
        for (String[] contact : lines("uc-contacts.txt")) {
            if (!contact[1].equals(book)) {
                continue;
            }
            UCContactEntry entry = new UCContactEntry();
            entry.setId(contact[0]);
            entry.setName(contact[2]);
            entry.setStatus(Integer.valueOf(contact[3]));
            boolean found = request.getSearchType() == UCSearchType.SEARCH_BY_ID && contact[0].equals(input)
                    || request.getSearchType() == UCSearchType.SEARCH_BY_NAME && !input.isEmpty()
                            && contact[2].toLowerCase().contains(input.toLowerCase());
            for (String phone : list(contact[4])) {
                UCCommunicationEntry number = entry(phone.split("=")[0], phone.split("=")[1]);
                entry.getPhones().add(number);
                String digits = input.replaceAll("\\D", "");
                found |= request.getSearchType() == UCSearchType.SEARCH_BY_NUMBER && !digits.isEmpty()
                        && number.getValue().replaceAll("\\D", "").endsWith(digits);
            }
            for (String mail : list(contact[5])) {
                entry.getEmails().add(entry("email", mail));
            }
            if (found) {
                response.getResult().add(entry);
            }
        }
        response.setNumberOfResults(response.getResult().size());
        return response;
    }

    private List<UCDevice> devices(String phone) throws IOException {
        List<UCDevice> devices = new ArrayList<UCDevice>();
        String[] user = user(phone);
        for (String device : user == null ? new ArrayList<String>() : list(user[3])) {
            String[] fields = device.split(":");
            UCDevice ucDevice = new UCDevice();
            ucDevice.setId(fields[0]);
            ucDevice.setName(fields[1]);
            ucDevice.setAddress(fields[2]);
            devices.add(ucDevice);
        }
        return devices;
    }

    /** The uc-users.txt line of a phone: phone, UC name, password, devices; null for none. */
    private String[] user(String phone) throws IOException {
        for (String[] user : lines("uc-users.txt")) {
            if (user[0].equals(device(phone))) {
                return user;
            }
        }
        return null;
    }

    /** The servlets send a phone with its "+" as "%2B" or as it is. */
    private static String device(String phone) {
        return phone == null ? "" : phone.replace("%2B", "+");
    }

    private static StatusResponse status(ResponseType ack, String errorMessage) {
        StatusResponse response = new StatusResponse();
        response.setAck(ack);
        response.setErrorMessage(errorMessage);
        return response;
    }

    private static UCCommunicationEntry entry(String name, String value) {
        UCCommunicationEntry entry = new UCCommunicationEntry();
        entry.setName(name);
        entry.setValue(value);
        return entry;
    }

    private static List<String> list(String commaSeparated) {
        List<String> items = new ArrayList<String>();
        for (String item : commaSeparated.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private List<String[]> lines(String file) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.split(";", -1));
            }
        }
        return lines;
    }

    private Properties properties(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(data, file)), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }
}
