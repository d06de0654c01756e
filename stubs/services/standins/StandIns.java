package standins;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Stand-in start: creates the core database from core.sql (shipped with the main code) and the
 * sample rows in stubs/data/core-sample.sql, and starts, on loopback, UnboundID's in-memory LDAP
 * server with stubs/data/people.ldif on port 10389 and the UC manager / tray service / PBX status
 * stand-in (UcService) on port 3102. Runs until it is stopped.
 */
public class StandIns {

    public static final int LDAP_PORT = 10389;

    /** Where CcsContextContainer.getCoreDbNameAndPath() looks for the core database off Windows. */
    public static final File CORE_DB = new File("/opt/siemens/CSTA/data/core.db");

    public static File data() {
        return new File(System.getProperty("standins.data", "stubs/data"));
    }

    public static void createCoreDb() throws Exception {
        CORE_DB.getParentFile().mkdirs();
        Files.deleteIfExists(CORE_DB.toPath());
        String sql;
        try (InputStream schema = StandIns.class.getResourceAsStream("/core.sql")) {
            sql = new String(schema.readAllBytes(), StandardCharsets.UTF_8)
                    + new String(Files.readAllBytes(new File(data(), "core-sample.sql").toPath()), StandardCharsets.UTF_8);
        }
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + CORE_DB);
             Statement statement = db.createStatement()) {
            for (String command : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!command.trim().isEmpty()) {
                    statement.executeUpdate(command);
                }
            }
        }
    }

    public static InMemoryDirectoryServer startLdap() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), LDAP_PORT, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, new File(data(), "people.ldif"));
        server.startListening();
        return server;
    }

    public static UcService startUcService() throws Exception {
        UcService service = new UcService(data(), new File(System.getProperty("tray.log", "target/tray-commands.log")));
        service.start();
        return service;
    }

    public static void main(String[] args) throws Exception {
        createCoreDb();
        startLdap();
        startUcService();
        System.out.println("Stand-ins ready: LDAP on localhost:" + LDAP_PORT + ", UC/tray/PBX status on localhost:" + UcService.PORT);
        Thread.currentThread().join();
    }
}
