/*
 * Starts, once per JVM, everything the job tests talk to, and gives them helpers to talk to it.
 * start copies the configdb stubs and the web app into a fresh temp folder, writes a log4j file
 * and sets system properties. It then starts the core database, LDAP and UC services, and runs the
 * web app at /ccs next to an XMLConverter context in Jetty, on the loopback address at a free
 * port. open, get and post build URLs under /ccs/ from that port, and link and follow pull urls
 * out of phone screens and fetch them. The other helpers read the tray log, count LDAP connections
 * and build a request for code that is called directly.
 */
package jobs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import standins.StandIns;
import standins.UcService;
import standins.XMLConverter;

/**
 * The program as it is joined, once per test run: the stand-ins of stubs/ (a copy of the ConfigDB
 * folder, the core database, the LDAP server, the UC/tray/PBX-status service) and the web app from
 * src/main/webapp with its real web.xml in an embedded Jetty, on 127.0.0.1.
 */
public final class TestServer {

    /** Phones of stubs/data/connected.properties: nobody, one party (Anna Schmidt), two parties. */
    public static final String NOBODY = "%2B49(89)7220-100", ONE = "%2B49(89)7220-200", TWO = "%2B49(89)7220-300";

    /**
     * work is the temp root, and configdb and webapp are copies inside it that the tests may
     * change.
     */
    public static File work, configdb, webapp;
    public static InMemoryDirectoryServer ldap;
    public static UcService uc;
    public static WebAppContext ccs;
    /**
     * 0 until Jetty has started and its connector reports the port it was given.
     */
    private static int port;

    /**
     * synchronized, and it returns at once once ccs is set, so concurrent or repeated calls from
     * the test classes start everything only once.
     */
    public static synchronized void start() throws Exception {
        if (ccs != null) {
            return;
        }
        work = Files.createTempDirectory("ccs-test").toFile();
        configdb = copy("stubs/configdb", "configdb");
        webapp = copy("src/main/webapp", "webapp");
        // The root logger writes to work/ccs.log through a FileAppender, the file that
        // PagesJobsTest reads.
        Files.write(new File(configdb, "log4j-ccs.properties").toPath(), ("log4j.rootLogger=INFO, file\n"
                + "log4j.appender.file=org.apache.log4j.FileAppender\n"
                + "log4j.appender.file.File=" + new File(work, "ccs.log").getPath() + "\n"
                + "log4j.appender.file.layout=org.apache.log4j.SimpleLayout\n").getBytes(StandardCharsets.UTF_8));
        // Both properties are set before the services and Jetty are started.
        System.setProperty("configdb.dir", configdb.getPath());
        System.setProperty("tray.log", new File(work, "tray.log").getPath());

        StandIns.createCoreDb();
        ldap = StandIns.startLdap();
        uc = StandIns.startUcService();

        // Port 0 asks for any free port, which is read back after jetty.start.
        Server jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        // Adds annotation scanning to the web app configurations, placed before the jetty-web.xml
        // step.
        Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        ccs = new WebAppContext(webapp.getPath(), "/ccs");
        // Parent-first class loading means that classes on the test classpath are shared by the
        // web app and by tests that call its classes directly.
        ccs.setParentLoaderPriority(true);
        ServletContextHandler converter = new ServletContextHandler();
        converter.setContextPath("/XMLConverter");
        converter.addServlet(XMLConverter.class, "/WMLService");
        // /ccs and /XMLConverter are served by the same Jetty on the same port.
        jetty.setHandler(new ContextHandlerCollection(ccs, converter));
        jetty.start();
        port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        // A default CookieManager makes every HttpURLConnection send back the cookies the server
        // set, so server sessions last across requests.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Files.walk lists the source folder first and each folder before its contents. The empty
     * relative path of the root resolves to target, and copying a folder only creates it, so every
     * folder exists before its files are copied.
     */
    private static File copy(String from, String to) throws IOException {
        Path source = Paths.get(from), target = new File(work, to).toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target.toFile();
    }

    /** GET of a path under /ccs/, as a phone on this machine sends it. */
    public static String get(String path) throws IOException {
        return read(open(path));
    }

    public static HttpURLConnection open(String path) throws IOException {
        // No connection is made yet, so callers can still change settings such as
        // setInstanceFollowRedirects.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ccs/" + path).openConnection();
    }

    public static String post(String path, String body) throws IOException {
        HttpURLConnection connection = open(path);
        // setDoOutput(true) turns the request into a POST, and body is sent as UTF-8.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    public static String read(HttpURLConnection connection) throws IOException {
        // getInputStream throws an IOException for an error status, so a 4xx or 5xx answer makes
        // the calling test fail.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The url of the item named name in a screen, or null. */
    public static String link(String screen, String name) {
        // The name is quoted, so "Sales..." matches literally. An optional shortName may sit
        // between name and url, and only the first matching item counts.
        Matcher item = Pattern.compile("<name>" + Pattern.quote(name) + "</name>(?:<shortName>[^<]*</shortName>)?<url>([^<]*)</url>").matcher(screen);
        return item.find() ? item.group(1) : null;
    }

    /** Follows a url of a screen as a phone does: ';' back into '&', to this server on 127.0.0.1. */
    public static String follow(String url) throws IOException {
        return get(url.replace("&amp;", "&").replace(';', '&').replaceFirst("^https?://[^/]+/ccs/", ""));
    }

    public static String lastTrayCommand() throws IOException {
        // split drops trailing empty strings, so a final line break does not make the last element
        // empty. An empty log gives "".
        String[] lines = new String(Files.readAllBytes(new File(work, "tray.log").toPath()), StandardCharsets.UTF_8).split("\\R");
        return lines[lines.length - 1];
    }

    /** The connections open to the LDAP stand-in, as the kernel lists them (client side). */
    public static long ldapConnections() throws IOException {
        long open = 0;
        // In each table line, f[2] is the remote address and f[3] the state, where "01" means
        // established. The port is written as four uppercase hex digits, so port 10389 appears as
        // ":2895". Tables that do not exist add 0.
        for (Path table : new Path[] {Paths.get("/proc/net/tcp"), Paths.get("/proc/net/tcp6")}) {
            open += !Files.exists(table) ? 0 : Files.readAllLines(table).stream().map(line -> line.trim().split("\\s+"))
                    .filter(f -> f[2].endsWith(String.format(":%04X", StandIns.LDAP_PORT)) && f[3].equals("01")).count();
        }
        return open;
    }

    /** A request from this machine, for the code that takes one directly. */
    public static HttpServletRequest request() {
        // Only getScheme and getServerPort are answered, and every other method returns null. A
        // method with a primitive return type would fail on that null when unboxed.
        return (HttpServletRequest) Proxy.newProxyInstance(TestServer.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getScheme") ? "http"
                        : method.getName().equals("getServerPort") ? port : null);
    }

    public static ServletContext servletContext() {
        return ccs.getServletContext();
    }
}
