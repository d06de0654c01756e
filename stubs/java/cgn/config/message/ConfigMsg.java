package cgn.config.message;

/**
 * Stand-in for the maker's ConfigDB message classes (not served by any registry): the setting,
 * component type and component entries that ConfigDBClient hands over.
 */
public class ConfigMsg {

    /** How setConfiguration treats the keys that are not in the batch. */
    public enum SetMode {
        SET_MODE_KEEP
    }

    /** One key/value setting. */
    public static class ConfigurationEntry {
        private final String name;
        private final String value;

        private ConfigurationEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public static class Builder {
            private String name;
            private String value;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setValue(String value) {
                this.value = value;
                return this;
            }

            public ConfigurationEntry build() {
                return new ConfigurationEntry(name, value);
            }
        }
    }

    /** A kind of component, such as "ccs_config" or "LDAPConfigFile". */
    public static class ComponentTypeEntry {
        private final int idComponentType;
        private final String name;

        public ComponentTypeEntry(int idComponentType, String name) {
            this.idComponentType = idComponentType;
            this.name = name;
        }

        public int getIdComponentType() {
            return idComponentType;
        }

        public String getName() {
            return name;
        }
    }

    /** One named component of a type: a set of settings. */
    public static class ComponentEntry {
        private final int idComponent;
        private final String name;

        public ComponentEntry(int idComponent, String name) {
            this.idComponent = idComponent;
            this.name = name;
        }

        public int getIdComponent() {
            return idComponent;
        }

        public String getName() {
            return name;
        }
    }
}
