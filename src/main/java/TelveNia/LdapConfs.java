package TelveNia;

/**
 * An LDAP configuration as the core database lists it: one row of tbl_ldap_configs.
 */
public class LdapConfs {

    private int id;
    private String name;
    private boolean enabled;

    public LdapConfs(int id, String name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
