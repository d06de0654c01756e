package cgn.csta.configdbclient;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Stand-in for the maker's log4j loader (not served by any registry): configures log4j from the
 * file log4j-NAME.properties in the ConfigDB folder, else with the basic console set-up.
 */
public class Log4jLoader {

    private final String name;

    private Log4jLoader(String name) {
        this.name = name;
    }

    public static Log4jLoader getInstance(String name) {
        return new Log4jLoader(name);
    }

    public void loadLog4jProperties() {
        File file = new File(ConfigDBClient.folder(), "log4j-" + name + ".properties");
        if (file.isFile()) {
            PropertyConfigurator.configure(file.getPath());
        } else {
            BasicConfigurator.configure();
        }
    }
}
