package cgn.csta.configdbclient;

import cgn.config.message.ConfigMsg.ComponentEntry;
import cgn.config.message.ConfigMsg.ComponentTypeEntry;
import cgn.config.message.ConfigMsg.ConfigurationEntry;
import cgn.config.message.ConfigMsg.SetMode;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's ConfigDB client (the ConfigDB server is not served by any registry).
 * A component is a set of key/value settings named by (type, name), kept as the properties file
 * TYPE/NAME.properties in the folder that the system property configdb.dir names (default
 * stubs/configdb). Ids number the types and the components in sorted order, starting at 1.
 */
public class ConfigDBClient {

    public static final String DIR_PROPERTY = "configdb.dir";

    private final String name;

    /**
     * @param name the client's own component name, read by readConfigMap
     */
    public ConfigDBClient(String name) {
        this.name = name;
    }

    /** The value of key in component (type, name), or null when the key is not set. */
    public String readConfig(String key, String type, String name) throws ConfigDBException {
        return load(component(type, name)).getProperty(key);
    }

    /** All settings of component (type, this client's name). */
    public Map<String, String> readConfigMap(String type) throws ConfigDBException {
        Properties settings = load(component(type, name));
        Map<String, String> map = new HashMap<String, String>();
        for (String key : settings.stringPropertyNames()) {
            map.put(key, settings.getProperty(key));
        }
        return map;
    }

    public ComponentEntry getComponent(String type, String name) throws ConfigDBException {
        int id = components().indexOf(component(type, name)) + 1;
        if (id == 0) {
            throw new ConfigDBException("no component " + type + "/" + name);
        }
        return new ComponentEntry(id, name);
    }

    public void addComponent(String type, String name) throws ConfigDBException {
        File file = component(type, name);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.createFile(file.toPath());
        } catch (IOException e) {
            throw new ConfigDBException("cannot add component " + type + "/" + name, e);
        }
    }

    /** Stores the entries in the component; the keys that are not in the batch keep their values. */
    public void setConfiguration(List<ConfigurationEntry> entries, SetMode mode, int componentId)
            throws ConfigDBException {
        List<File> components = components();
        if (componentId < 1 || componentId > components.size()) {
            throw new ConfigDBException("no component with id " + componentId);
        }
        File file = components.get(componentId - 1);
        Properties settings = load(file);
        for (ConfigurationEntry entry : entries) {
            if (entry.getValue() != null) {
                settings.setProperty(entry.getName(), entry.getValue());
            }
        }
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            settings.store(out, null);
        } catch (IOException e) {
            throw new ConfigDBException("cannot write " + file, e);
        }
    }

    public List<ComponentTypeEntry> getComponentTypes() throws ConfigDBException {
        List<ComponentTypeEntry> types = new ArrayList<ComponentTypeEntry>();
        List<File> dirs = types();
        for (int i = 0; i < dirs.size(); i++) {
            types.add(new ComponentTypeEntry(i + 1, dirs.get(i).getName()));
        }
        return types;
    }

    public List<ComponentEntry> getComponents(int typeId) throws ConfigDBException {
        List<File> dirs = types();
        if (typeId < 1 || typeId > dirs.size()) {
            throw new ConfigDBException("no component type with id " + typeId);
        }
        List<ComponentEntry> entries = new ArrayList<ComponentEntry>();
        List<File> components = components();
        for (int i = 0; i < components.size(); i++) {
            File file = components.get(i);
            if (file.getParentFile().equals(dirs.get(typeId - 1))) {
                entries.add(new ComponentEntry(i + 1, file.getName().replaceFirst("\\.properties$", "")));
            }
        }
        return entries;
    }

    static File folder() {
        return new File(System.getProperty(DIR_PROPERTY, "stubs/configdb"));
    }

    private static File component(String type, String name) {
        return new File(new File(folder(), type), name + ".properties");
    }

    private static List<File> types() {
        File[] dirs = folder().listFiles(File::isDirectory);
        List<File> types = new ArrayList<File>(dirs == null ? new ArrayList<File>() : Arrays.asList(dirs));
        types.sort(null);
        return types;
    }

    private static List<File> components() {
        List<File> components = new ArrayList<File>();
        for (File dir : types()) {
            File[] files = dir.listFiles((d, n) -> n.endsWith(".properties"));
            Arrays.sort(files);
            components.addAll(Arrays.asList(files));
        }
        return components;
    }

    private static Properties load(File file) throws ConfigDBException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (IOException e) {
            throw new ConfigDBException("cannot read component " + file, e);
        }
        return settings;
    }
}
