/*
 * Holds one named LDAP configuration. The constructor stores the name in the inherited
 * LDAP_CONFIG_FILE field and creates a ConfigDB client for "config"; loadFromDb then fills the
 * inherited server and attribute-name fields through getNewLdapConfig. The getters only expose
 * those inherited fields, so they return whatever the last load left. isSsl derives the transport
 * from the port alone.
 */
package TelveNia;

import cgn.csta.configdbclient.ConfigDBClient;

import java.io.IOException;

/**
 * One LDAP configuration: the settings of its LDAPConfigFile component in ConfigDB, read and
 * mapped by contextContainer.getNewLdapConfig.
 */
public class LdapContext extends contextContainer {

    /**
     * Standard port of LDAP over SSL; isSsl compares the configured port with it.
     */
    private static final int LDAPS_PORT = 636;

    /**
     * Whether the core database lists this configuration as enabled; only the constructor sets it.
     */
    private boolean enabled;

    public LdapContext(String name) {
        // A configuration created without a flag counts as enabled.
        this(name, true);
    }

    public LdapContext(String name, boolean enabled) {
        this.enabled = enabled;
        // The name selects the LDAPConfigFile component that loadFromDb reads, such as "ccs_ldap"
        // in the tests.
        LDAP_CONFIG_FILE = name;
        configDBClient = new ConfigDBClient("config");
    }

    /**
     * Reads the LDAPConfigFile component of this configuration's name.
     */
    public void loadFromDb() throws IOException {
        // A name with no stored component leaves the server URL empty rather than null, as
        // ContextRulesTest checks with "missing".
        getNewLdapConfig(null);
    }

    public String getLDAP_CONFIG_NAME() {
        return LDAP_CONFIG_FILE;
    }

    public String getLDAP_SERVER_URL() {
        return LDAP_SERVER_URL;
    }

    public int getLDAP_SERVER_PORT() {
        return LDAP_SERVER_PORT;
    }

    public String getLDAP_USERNAME() {
        return LDAP_USERNAME;
    }

    public String getLDAP_PASSWORD() {
        return LDAP_PASSWORD;
    }

    public String getLDAP_BASE_DN() {
        return LDAP_BASE_DN;
    }

    /**
     * A server on the LDAPS port speaks SSL.
     */
    public boolean isSsl() {
        return LDAP_SERVER_PORT == LDAPS_PORT;
    }

    public String getSTR_NAME() {
        return STR_NAME;
    }

    public String getSTR_SEARCH_PHONE() {
        return STR_SEARCH_PHONE;
    }

    public String[] getSTR_PHONE_ARY() {
        return STR_PHONE_ARY;
    }

    public String[] getSTR_PHONE_ARY_SEARCHABLE() {
        return STR_PHONE_ARY_SEARCHABLE;
    }

    public String getSTR_EMAIL() {
        return STR_EMAIL;
    }

    public String getSTR_COMPANY() {
        return STR_COMPANY;
    }

    public String getSTR_DEPARTMENT() {
        return STR_DEPARTMENT;
    }

    public String getSTR_ROOM() {
        return STR_ROOM;
    }

    public String getSTR_BUILDING() {
        return STR_BUILDING;
    }

    public String getSTR_LOCATION() {
        return STR_LOCATION;
    }

    public String getSTR_COUNTRY() {
        return STR_COUNTRY;
    }

    public String getSTR_SCDID() {
        return STR_SCDID;
    }

    public String getSTR_GIVENNAME() {
        return STR_GIVENNAME;
    }

    public String getSTR_SURNAME() {
        return STR_SURNAME;
    }

    public String getSTR_DISPLAY_NAME() {
        return STR_DISPLAY_NAME;
    }

    public String getSTR_FAX() {
        return STR_FAX;
    }

    public String getSTR_POBOX() {
        return STR_POBOX;
    }

    public String getSTR_DESCRPT() {
        return STR_DESCRPT;
    }

    public String getCanonicalNumbersInLdap() {
        return canonicalNumbersInLdap;
    }

    public String getFirstnameSurname() {
        return FirstnameSurname;
    }
}
