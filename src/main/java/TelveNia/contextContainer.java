/*
 * Holds the web application's global settings in one lazily created shared instance: base URLs,
 * dial prefixes, display options, the LDAP connection and attribute mapping, and a history of
 * recent searches per phone. The constructor takes the scheme, local host address and port from
 * the first request to build a base URL. It then opens a ConfigDBClient and checks whether a
 * "ccs_config" component exists. It reads the general settings from that component, or from
 * "config" if it is absent, and then reads the LDAP settings from the component named by
 * LDAP_CONFIG_FILE. Most setters change fields in memory only; writeConfiguration and
 * writeNewLdapConfig store them back, and the LDAP variant reloads afterwards. Constructor order
 * matters: baseUrl must exist before derived URLs, existCCSConfig before any getConfig call, and
 * LDAP_CONFIG_FILE before getNewLdapConfig.
 */
package TelveNia;

import obroLin.CcsHistoryHandler;

import cgn.config.message.ConfigMsg.ConfigurationEntry;
import cgn.config.message.ConfigMsg.SetMode;
import cgn.csta.configdbclient.ConfigDBClient;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

//Container Object containing all the global data
public class contextContainer {
		
    /**
     * Created in the public constructor; every config read and write goes through it. The
     * protected no-argument constructor leaves it null.
     */
    protected ConfigDBClient configDBClient;
    protected static final Logger logger = Logger.getLogger(contextContainer.class);
    /**
     * The three values showReverseMenu returns, chosen from the stored SHOW_REVERSE_ORDER string.
     */
    public static final int SHOWREVERSE = 0;
    public static final int SHOWNORMAL = 1;
    public static final int SHOWNAMEONLY = 2;

    /**
     * Null when getConfig fails, because it is read without a default.
     */
    protected String PBX_STATUS_SERVER_URL;
    /**
     * Component name passed together with the type "LDAPConfigFile" on every LDAP read and write,
     * so it must be set before getNewLdapConfig runs.
     */
    protected String LDAP_CONFIG_FILE;

    //URLs
    protected String BASE_CCS_APPL_URL = null;
    /**
     * Either the stored BasePcApplUrl with %BASE_URL% replaced, or a default built from baseUrl;
     * %phone% stays in as a placeholder.
     */
    protected String BASE_PC_APPL_URL;
    protected String MARIONS_TRAY_SERVLET_URL;

    //Dial configuration
    protected String PHONE_COUNTRY_CODE;
    protected String PHONE_CITY_CODE;
    protected String PHONE_CITY_PREFIX;
    protected String DIAL_OUTSIDE_LINE_ACCESS;
    protected String DIAL_NATIONAL_PREFIX;
    protected String DIAL_INTERNATIONAL_PREFIX;
    /**
     * Only "showReverse" and "showNameOnly" are told apart by showReverseMenu; anything else
     * counts as normal.
     */
    protected String SHOW_REVERSE_ORDER;
    /**
     * satActivated is true only for the exact string "SatActive"; the default is "SatDeactive".
     */
    protected String SAT;

    //LDAP Server
    protected String LDAP_SERVER_URL;
    /**
     * Stays 0 when DBEnv.ServerAddress carries no "host:port" form.
     */
    protected int LDAP_SERVER_PORT;
    protected String LDAP_USERNAME;
    protected String LDAP_PASSWORD;
    protected String LDAP_BASE_DN;
    //LDAP Attribut mapping
    protected String STR_NAME;
    protected String STR_SEARCH_PHONE;
    protected String STR_EMAIL;
    protected String STR_DESCRPT;
    protected String STR_COMPANY;
    protected String STR_DEPARTMENT;
    protected String STR_ROOM;
    protected String STR_COUNTRY;
    protected String STR_LOCATION;
    protected String STR_SCDID;
    protected String STR_GIVENNAME;
    protected String STR_SURNAME;
    protected String STR_DISPLAY_NAME;
    protected String STR_FAX;
    protected String STR_POBOX;
    protected String STR_BUILDING;

    /**
     * Slot i holds the attribute configured under AttrMap.number(i+1). The getters return these
     * same arrays, and reloads overwrite their elements in place, so callers holding a reference
     * see later reloads.
     */
    protected String[] STR_PHONE_ARY = {"", "", "", ""};
    protected String[] STR_PHONE_ARY_SEARCHABLE = {"", "", "", ""};


    /**
     * Comma-separated list taken from the servlet context init parameter, split by getUrlIds.
     */
    protected String URLIDs;
    /**
     * Reset to "1" on each LDAP reload unless the config file supplies another value.
     */
    protected String TelePhoneNumberMatch;
    /**
     * Reset to 4 on each reload, then parsed from the config; a non-numeric value throws
     * NumberFormatException.
     */
    protected int MaxLengthCIWildcardNumber;
    /**
     * Reset to "1" on each reload; doReverseSearch treats only "firstnameSurname" as true.
     */
    protected String FirstnameSurname;
    protected String automaticWildcard;//German translation: unscharfe Suchoptionen
    protected String canonicalNumbersInLdap; //Telefonnummerformat in LDAP

    //Phone Card
    protected String SCD_URL;
    protected String myXMLParserCMD = "";
    /**
     * One flag for the single shared instance, so setNoDial affects every caller until
     * resetNoDial.
     */
    protected boolean noDial = false;

    //Objekt containing the last used searches
    protected CcsHistoryHandler lastSearches = new CcsHistoryHandler();

    //Instance Object ensures singleton
    private static contextContainer instanceOfContextContainer = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the first call's
     * context and request are used; later calls ignore both, so baseUrl and the language in
     * BASE_CCS_APPL_URL come from whichever request arrived first. If the constructor throws, the
     * field stays null and the next call tries again.
     */
    public static synchronized contextContainer getInstance(ServletContext context, HttpServletRequest request) throws IOException {
        if (instanceOfContextContainer == null) {
            instanceOfContextContainer = new contextContainer(context, request);
        }
        return instanceOfContextContainer;
    }

    /**
     * Reads no settings and leaves configDBClient null.
     */
    protected contextContainer() {
    }

    public contextContainer(ServletContext context,
                            HttpServletRequest request) throws IOException {

        // Runs first because SCD_URL, BASE_CCS_APPL_URL and BASE_PC_APPL_URL all insert baseUrl.
        // An UnknownHostException here aborts construction.
        setBaseUrl(request);

        configDBClient = new ConfigDBClient("config");
        // Must come before any getConfig call, since getConfig picks the component to read from
        // this flag.
        updateExistCCSConfig();

        setBaseCcsApplURL(request);
        setPcApplURL(request);

        //get the data from the context

        URLIDs = context.getInitParameter("URLIDs");

        //read net configuration
        MARIONS_TRAY_SERVLET_URL = getConfig("TrayServletUrl");
        PBX_STATUS_SERVER_URL = getConfig("PbxStatusServerUrl");
        // Read before getNewLdapConfig below, which uses it as the component name.
        LDAP_CONFIG_FILE = getConfig("LDAPConfigFile");

        //Phone card URL, without the setting the d4w page of this server
        SCD_URL = getConfig("ScdUrl", "%BASE_URL%/ccs/d4w?scdid=").replaceAll("%BASE_URL%", baseUrl);

        //Dial configuration

        PHONE_COUNTRY_CODE = getConfig("Phone.CountryCode");
        PHONE_CITY_CODE = getConfig("Phone.CityCode");
        PHONE_CITY_PREFIX = getConfig("Phone.CityPrefix");

        // Defaults apply only when getConfig returns null, for example after a logged
        // ConfigDBException; a stored empty string is kept as it is.
        DIAL_OUTSIDE_LINE_ACCESS = getConfig("DialOutsideLineAccess", "0");
        DIAL_NATIONAL_PREFIX = getConfig("DialNationalPrefix", "0");
        // This key string must stay identical to the one writeConfiguration writes, or saved
        // values are not read back.
        DIAL_INTERNATIONAL_PREFIX = getConfig("DialInternationlPrefix", "00");
        SHOW_REVERSE_ORDER = getConfig("ShowReverseOrder", "showNormal");
        SAT = getConfig("SatActive", "SatDeactive");

        //read the configuration of the LDAP server
        try {
            // Only an IOException is caught here. A NumberFormatException from a bad port or
            // wildcard length is a RuntimeException, so it still aborts construction and leaves
            // getInstance without an instance.
            getNewLdapConfig(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        myXMLParserCMD = "";
    }

    //read the configuration of the LDAP server
    protected void getNewLdapConfig(ServletContext context) throws IOException {
        // Resets every LDAP field first. The reset values survive a failed read only for the
        // server address, the phone arrays and the search options, because those reads pass the
        // current value as the default; keys read without a default become null when the read
        // fails.
        LDAP_SERVER_URL = "";
        LDAP_SERVER_PORT = 0;
        LDAP_USERNAME = "";
        LDAP_PASSWORD = "";
        LDAP_BASE_DN = "";

        STR_NAME = "";
        STR_SEARCH_PHONE = "";
        STR_EMAIL = "";
        STR_DESCRPT = "";
        STR_COMPANY = "";
        STR_DEPARTMENT = "";
        STR_ROOM = "";
        STR_COUNTRY = "";
        STR_LOCATION = "";
        STR_SCDID = "";
        STR_GIVENNAME = "";
        STR_SURNAME = "";
        STR_DISPLAY_NAME = "";
        STR_FAX = "";
        STR_POBOX = "";
        STR_BUILDING = "";

        for (int i = 0; i < 4; i++) {
            STR_PHONE_ARY[i] = "";
            STR_PHONE_ARY_SEARCHABLE[i] = "";
        }

        // Defaults for the search options, passed below as the fallback of each read.
        TelePhoneNumberMatch = "1";
        MaxLengthCIWildcardNumber = 4;
        FirstnameSurname = "1";
        automaticWildcard = "both";
        canonicalNumbersInLdap = "canonical";


        String value = getConfigFromLDAPConfigFile("DBEnv.ServerAddress", "");
        // ServerAddress is "host:port", split at the first colon, e.g. "ldap.local:389" gives URL
        // "ldap.local" and port 389. With no colon, or a colon at index 0, URL stays "" and port
        // 0. A non-numeric port throws NumberFormatException, which is not an IOException.
        // A failed read gives "", so URL stays "" and port 0 as well.
        if (value.indexOf(":") > 0) {
            LDAP_SERVER_URL = value.substring(0, value.indexOf(":"));
            LDAP_SERVER_PORT = Integer.parseInt(value.substring(value.indexOf(":") + 1, value.length()));
        }

        // Read without a default, so each is null if its read fails.
        LDAP_BASE_DN = getConfigFromLDAPConfigFile("DBEnv.SearchBase");
        LDAP_USERNAME = getConfigFromLDAPConfigFile("DBEnv.AuthUser");
        LDAP_PASSWORD = getConfigFromLDAPConfigFile("DBEnv.AuthPW");

        TelePhoneNumberMatch = getConfigFromLDAPConfigFile("DBEnv.TelePhoneNumberMatch", TelePhoneNumberMatch);

        // The default is the string "4", built from the value just set.
        value = getConfigFromLDAPConfigFile("DBEnv.MaxLengthCIWildcardNumber", MaxLengthCIWildcardNumber + "");
        // A stored "6" gives 6. An empty stored string keeps 4, because it skips the parse.
        if (!value.equals("")) {
            MaxLengthCIWildcardNumber = Integer.parseInt(value);
        }
        FirstnameSurname = getConfigFromLDAPConfigFile("DBEnv.FirstnameSurname", FirstnameSurname);
        automaticWildcard = getConfigFromLDAPConfigFile("DBEnv.automaticWildcard", automaticWildcard);
        canonicalNumbersInLdap = getConfigFromLDAPConfigFile("DBEnv.CanonicalNumbersInLdap", canonicalNumbersInLdap);

        //LDAP Attribut Mapping
        STR_SURNAME = getConfigFromLDAPConfigFile("AttrMap.surname");
        // Each value is the attribute name configured for that field in the LDAP config file, not
        // a value for any particular person.
        STR_GIVENNAME = getConfigFromLDAPConfigFile("AttrMap.firstname");
        STR_DISPLAY_NAME = getConfigFromLDAPConfigFile("AttrMap.displayname");
        STR_NAME = getConfigFromLDAPConfigFile("AttrMap.queryname");
        STR_DEPARTMENT = getConfigFromLDAPConfigFile("AttrMap.department");
        STR_LOCATION = getConfigFromLDAPConfigFile("AttrMap.locality");
        STR_EMAIL = getConfigFromLDAPConfigFile("AttrMap.mail");
        STR_FAX = getConfigFromLDAPConfigFile("AttrMap.fax");
        STR_ROOM = getConfigFromLDAPConfigFile("AttrMap.roomnumber");
        // Single search attribute, kept apart from the four numbered phone slots read below.
        STR_SEARCH_PHONE = getConfigFromLDAPConfigFile("AttrMap.number");

        for (int i = 1; i <= 4; i++) {
            // The values set before the loop are passed as the defaults, so a failed read keeps ""
            // here.
            STR_PHONE_ARY[i - 1] = getConfigFromLDAPConfigFile("AttrMap.number" + i, STR_PHONE_ARY[i - 1]);
            STR_PHONE_ARY_SEARCHABLE[i - 1] = getConfigFromLDAPConfigFile("AttrMap.number" + i + ".searchable", STR_PHONE_ARY_SEARCHABLE[i - 1]);
        }

        // custom1 to custom6 map in turn to company, country, SCDID, PO box, description and
        // building. This is the same pairing writeNewLdapConfig uses for its organisation to
        // building parameters.
        STR_COMPANY = getConfigFromLDAPConfigFile("AttrMap.custom1");
        STR_COUNTRY = getConfigFromLDAPConfigFile("AttrMap.custom2");
        STR_SCDID = getConfigFromLDAPConfigFile("AttrMap.custom3");
        STR_POBOX = getConfigFromLDAPConfigFile("AttrMap.custom4");
        STR_DESCRPT = getConfigFromLDAPConfigFile("AttrMap.custom5");
        STR_BUILDING = getConfigFromLDAPConfigFile("AttrMap.custom6");
    }

    //Input of the configuration
    public void writeNewLdapConfig(ServletContext context, String LDAPServerAddress, String LDAPUserName, String LDAPPassword,
                                   String LDAPBaseDN, String telePhoneNumberMatch, String maxLenWildcard,
                                   String firstNameSurname, String automaticWildcard,
                                   String surname, String firstName, String displayName, String queryName, String department, String locality, String mail, String fax,
                                   String roomNumber, String searchNumber, String telephoneNumber, String telNoSearchable, String mobileNumber, String mobNoSearchable,
                                   String alternatePhone1, String altNo1Searchable, String alternatePhone2, String altNo2Searchable,
                                   String organisation, String country, String SCDID, String POBox, String description,
                                   String building, String canonicalNumbersInLdap) throws IOException {

        // Builds entries only for non-null arguments, so a null parameter leaves that stored key
        // untouched, while an empty string is written as empty. The keys must match the ones
        // getNewLdapConfig reads, or written values would never load. A ConfigDBException from
        // lookup or write is rethrown as IOException.
        try {

            List<ConfigurationEntry> configurationEntries = new ArrayList<>();

            if (LDAPServerAddress != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.ServerAddress").setValue(LDAPServerAddress).build());
            }
            if (LDAPUserName != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.AuthUser").setValue(LDAPUserName).build());
            }
            if (LDAPPassword != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.AuthPW").setValue(LDAPPassword).build());
            }
            if (LDAPBaseDN != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.SearchBase").setValue(LDAPBaseDN).build());
            }
            if (telePhoneNumberMatch != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.TelePhoneNumberMatch").setValue(telePhoneNumberMatch).build());
            }
            if (maxLenWildcard != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.MaxLengthCIWildcardNumber").setValue(maxLenWildcard).build());
            }
            if (firstNameSurname != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.FirstnameSurname").setValue(firstNameSurname).build());
            }
            if (automaticWildcard != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.automaticWildcard").setValue(automaticWildcard).build());
            }
            if (canonicalNumbersInLdap != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("DBEnv.CanonicalNumbersInLdap").setValue(canonicalNumbersInLdap).build());
            }

            //write the LDAP Attribut Mapping
            if (surname != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.surname").setValue(surname).build());
            }
            if (firstName != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.firstname").setValue(firstName).build());
            }
            if (displayName != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.displayname").setValue(displayName).build());
            }
            if (queryName != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.queryname").setValue(queryName).build());
            }
            if (department != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.department").setValue(department).build());
            }
            if (locality != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.locality").setValue(locality).build());
            }
            if (mail != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.mail").setValue(mail).build());
            }
            if (fax != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.fax").setValue(fax).build());
            }
            if (roomNumber != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.roomnumber").setValue(roomNumber).build());
            }
            if (searchNumber != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number").setValue(searchNumber).build());
            }
            if (telephoneNumber != null) {
                // The four phone parameters map in order to number1 to number4, which are slots 0
                // to 3 of STR_PHONE_ARY after the reload.
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number1").setValue(telephoneNumber).build());
            }
            if (telNoSearchable != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number1.searchable").setValue(telNoSearchable).build());
            }
            if (mobileNumber != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number2").setValue(mobileNumber).build());
            }
            if (mobNoSearchable != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number2.searchable").setValue(mobNoSearchable).build());
            }
            if (alternatePhone1 != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number3").setValue(alternatePhone1).build());
            }
            if (altNo1Searchable != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number3.searchable").setValue(altNo1Searchable).build());
            }
            if (alternatePhone2 != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number4").setValue(alternatePhone2).build());
            }
            if (altNo2Searchable != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.number4.searchable").setValue(altNo2Searchable).build());
            }
            if (organisation != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom1").setValue(organisation).build());
            }
            if (country != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom2").setValue(country).build());
            }
            if (SCDID != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom3").setValue(SCDID).build());
            }
            if (POBox != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom4").setValue(POBox).build());
            }
            if (description != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom5").setValue(description).build());
            }
            if (building != null) {
                configurationEntries.add(ConfigurationEntry.newBuilder().setName("AttrMap.custom6").setValue(building).build());
            }

            // Looks up the component named by the current LDAP_CONFIG_FILE. If that lookup throws,
            // the exception becomes an IOException and setConfiguration is never reached.
            int componentId = configDBClient.getComponent("LDAPConfigFile", LDAP_CONFIG_FILE).getIdComponent();
            configDBClient.setConfiguration(configurationEntries, SetMode.SET_MODE_KEEP, componentId);
            //after writing the config, get the config "back".
            getNewLdapConfig(context);
        } catch (ConfigDBException e) {
            throw new IOException(e);
        }
    }

    /**
     * Uses baseUrl, so setBaseUrl must have run first.
     */
    public void setBaseCcsApplURL(HttpServletRequest request) {
        //get the language from the request
        String LANGUAGE = request.getParameter("LANGUAGE");
        if (LANGUAGE != null) {
            // %phone% is left in the URL as a placeholder. With LANGUAGE=de the result is baseUrl
            // + "/ccs/ccs?LANGUAGE=de;PHONE=%phone%", LANGUAGE URL-encoded. This class never reads
            // the stored BaseCcsApplUrl, so the value always comes from the request.
            BASE_CCS_APPL_URL = baseUrl + "/ccs/ccs?LANGUAGE=" + URLEncoder.encode(LANGUAGE, StandardCharsets.UTF_8) + ";PHONE=%phone%";
        } else {
            BASE_CCS_APPL_URL = baseUrl + "/ccs/ccs?PHONE=%phone%";
        }
    }

    public void setPcApplURL(HttpServletRequest request) {
        String configValue = getConfig("BasePcApplUrl");
        // getConfig returns null when the read fails, which selects the built-in phoneCard URL.
        if (configValue == null) {
            BASE_PC_APPL_URL = baseUrl + "/ccs/phoneCard?PHONE=%phone%";
        } else {
            BASE_PC_APPL_URL = getConfig("BasePcApplUrl").replaceAll("%BASE_URL%", baseUrl);
        }
    }

    /**
     * Built from the server's own IP address rather than the host name in the request.
     */
    private String baseUrl;

    public void setBaseUrl(HttpServletRequest request) throws UnknownHostException {
        String scheme = request.getScheme();
        String ownIP = InetAddress.getLocalHost().getHostAddress();
        int serverPort = request.getServerPort();
        baseUrl = scheme + "://" + ownIP + ":" + serverPort;
    }

    /**
     * Null input, or input equal to the current value, changes nothing.
     */
    public void setPhoneCardURL(String input) {

        if ((input != null) && (!input.equals(BASE_PC_APPL_URL))) {
            //Check if there is localhost in the url, replace it with the hostname;
            int k = input.indexOf("localhost");
            if (k > 0) {
                try {
                    InetAddress addr = InetAddress.getLocalHost();
                    BASE_PC_APPL_URL = input.substring(0, k) + addr.getCanonicalHostName() + input.substring(k + "localhost".length());

                } catch (UnknownHostException e) {
                    // If the local host cannot be resolved, the input is stored unchanged.
                    BASE_PC_APPL_URL = input;
                }
            } else {
                BASE_PC_APPL_URL = input;
            }

        }
    }

    /**
     * Like the phone-card setter, ignores null and leaves the field as it is when the value is
     * equal.
     */
    public void setTrayServletURL(String input) {
        if ((input != null) && (!input.equals(MARIONS_TRAY_SERVLET_URL))) {
            MARIONS_TRAY_SERVLET_URL = input;
        }
    }

    public void setPBXStatusServerURL(String input) {
        if ((input != null) && (!input.equals(PBX_STATUS_SERVER_URL))) {
            PBX_STATUS_SERVER_URL = input;
        }
    }

    public void setScdURL(String input) {
        if ((input != null) && (!input.equals(SCD_URL))) {
            SCD_URL = input;
        }
    }

    public void setPhoneCountryCode(String input) {
        if ((input != null) && (!input.equals(PHONE_COUNTRY_CODE))) {
            PHONE_COUNTRY_CODE = input;
        }
    }

    public void setPhoneCityCode(String input) {
        if ((input != null) && (!input.equals(PHONE_CITY_CODE))) {
            PHONE_CITY_CODE = input;
        }
    }

    public void setPhoneCityPrefix(String input) {
        if ((input != null) && (!input.equals(PHONE_CITY_PREFIX))) {
            PHONE_CITY_PREFIX = input;
        }
    }

    /**
     * Unlike the setters above, this one and the three after it store null as given.
     */
    public void setDialOutsideLineAccess(String input) {
        DIAL_OUTSIDE_LINE_ACCESS = input;
    }

    public void setDialNationalPrefix(String input) {
        DIAL_NATIONAL_PREFIX = input;
    }

    public void setDialInternationalPrefix(String input) {
        DIAL_INTERNATIONAL_PREFIX = input;
    }

    public void setShowReverseOrder(String input) {
        SHOW_REVERSE_ORDER = input;
    }

    /**
     * Memory only: writeConfiguration does not save this field, and the next getNewLdapConfig
     * resets it to "canonical" or to the file value.
     */
    public void setLdapNumberFormat(String input) {
        canonicalNumbersInLdap = input;
    }

    /**
     * Switching the file reloads every LDAP field at once from the new component.
     */
    public void setLDAPConfigFile(ServletContext context, String input) throws IOException {
        LDAP_CONFIG_FILE = input;
        getNewLdapConfig(context);
    }

    /**
     * Writes all fourteen general settings in one call. If the "ccs_config" component does not
     * exist yet, it is created first. ConfigDBException is rethrown as IOException.
     */
    public void writeConfiguration(ServletContext context) throws IOException {

        try {
            List<ConfigurationEntry> configurationEntries = new ArrayList<>();
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("BaseCcsApplUrl").setValue(BASE_CCS_APPL_URL).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("BasePcApplUrl").setValue(BASE_PC_APPL_URL).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("PbxStatusServerUrl").setValue(PBX_STATUS_SERVER_URL).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("TrayServletUrl").setValue(MARIONS_TRAY_SERVLET_URL).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("LDAPConfigFile").setValue(LDAP_CONFIG_FILE).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("ScdUrl").setValue(SCD_URL).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("Phone.CountryCode").setValue(PHONE_COUNTRY_CODE).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("Phone.CityCode").setValue(PHONE_CITY_CODE).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("Phone.CityPrefix").setValue(PHONE_CITY_PREFIX).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("DialOutsideLineAccess").setValue(DIAL_OUTSIDE_LINE_ACCESS).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("DialNationalPrefix").setValue(DIAL_NATIONAL_PREFIX).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("DialInternationlPrefix").setValue(DIAL_INTERNATIONAL_PREFIX).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("ShowReverseOrder").setValue(SHOW_REVERSE_ORDER).build());
            configurationEntries.add(ConfigurationEntry.newBuilder().setName("SatActive").setValue(SAT).build());
        
            if (!existCCSConfig) {
                configDBClient.addComponent("ccs_config", "ccs_config");
                // Refreshes the flag so that later getConfig calls read from the newly created
                // component instead of "config".
                updateExistCCSConfig();
            }
            
            // Looked up again after the add, so the id is fetched even when the component was just
            // created.
            int componentId = configDBClient.getComponent("ccs_config", "ccs_config").getIdComponent();
            configDBClient.setConfiguration(configurationEntries, SetMode.SET_MODE_KEEP, componentId);
        } catch (ConfigDBException e) {
            throw new IOException(e);
        }
    }

    public String getPBXStatusServerURL() {
        return PBX_STATUS_SERVER_URL;
    }

    public String getScdURL() {
        return SCD_URL;
    }

    public String getLDAPServerURL() {
        return LDAP_SERVER_URL;
    }

    public int getLDAPServerPort() {
        return LDAP_SERVER_PORT;
    }

    public String getLDAPUsername() {
        return LDAP_USERNAME;
    }

    public String getLDAPPassword() {
        return LDAP_PASSWORD;
    }

    public String getLDAPBaseDN() {
        return LDAP_BASE_DN;
    }

    public String getBaseCcsApplURL() {
        return BASE_CCS_APPL_URL;
    }

    public String getPcApplURL() {
        return BASE_PC_APPL_URL;
    }

    public String getTrayServletURL() {
        return MARIONS_TRAY_SERVLET_URL;
    }

    public String getDialOutsideLineAccess() {
        return DIAL_OUTSIDE_LINE_ACCESS;
    }

    public String getDialNationalPrefix() {
        return DIAL_NATIONAL_PREFIX;
    }

    public String getDialInternationalPrefix() {
        return DIAL_INTERNATIONAL_PREFIX;
    }

    public String getShowReverseOrder() {
        return SHOW_REVERSE_ORDER;
    }

    //LDAP Attribut Mapping

    public String getLDAPName() {
        return STR_NAME;
    }

    public String getLDAPSearchPhone() {
        return STR_SEARCH_PHONE;
    }

    /**
     * Returns the live array, not a copy; changing its entries changes the configuration.
     */
    public String[] getLDAPPhoneAry() {
        return STR_PHONE_ARY;
    }

    public String[] getLDAPPhoneSearchableAry() {
        return STR_PHONE_ARY_SEARCHABLE;
    }

    public String getLDAPeMail() {
        return STR_EMAIL;

    }

    public String getLDAPCompany() {
        return STR_COMPANY;
    }

    public String getLDAPDepartment() {
        return STR_DEPARTMENT;
    }

    public String getLDAPRoom() {
        return STR_ROOM;
    }

    public String getLDAPBuilding() {
        return STR_BUILDING;
    }

    public String getLDAPCountry() {
        return STR_COUNTRY;
    }

    public String getLDAPLocation() {
        return STR_LOCATION;
    }

    public String getLDAPSCDID() {
        return STR_SCDID;
    }

    public String getLDAPgivenName() {
        return STR_GIVENNAME;
    }

    public String getLDAPSurname() {
        return STR_SURNAME;
    }

    public String getLDAPdisplayName() {
        return STR_DISPLAY_NAME;
    }

    public String getLDAPFax() {
        return STR_FAX;
    }

    public String getLDAPPOBox() {
        return STR_POBOX;
    }

    public String getLDAPDescrpt() {
        return STR_DESCRPT;
    }


    public String getLDAPConfigFile() {
        return LDAP_CONFIG_FILE;
    }

    //LDAP search options
    public String getTelePhoneNumberMatch() {
        return TelePhoneNumberMatch;
    }

    public int getMaxLengthCIWildcardNumber() {
        return MaxLengthCIWildcardNumber;
    }

    public String getPhoneCountryCode() {
        return PHONE_COUNTRY_CODE;
    }

    public String getPhoneCityCode() {
        return PHONE_CITY_CODE;
    }

    public String getPhoneCityPrefix() {
        return PHONE_CITY_PREFIX;
    }

    /**
     * "a,b" gives ["a", "b"], and "a,b," also gives ["a", "b"], because split drops trailing empty
     * strings. Returns null when the init parameter was absent.
     */
    public String[] getUrlIds() {
        if (URLIDs != null) return URLIDs.split(",");
        else return null;
    }

    public String getOrderFirstNameSurname() {
        return FirstnameSurname;
    }

    /**
     * True only for the exact string "firstnameSurname"; the reload default "1" gives false.
     */
    public boolean doReverseSearch() {
        if (FirstnameSurname.compareTo("firstnameSurname") == 0)
            return true;
        else
            return false;
    }

    /**
     * Maps the stored option to the name callers use: "onlyStart" gives "startingWildcard",
     * "onlyEnd" gives "endingWildcard", and "both" or any unknown value gives "both".
     */
    public String getAutomaticWildcardOption() {
        if (automaticWildcard.equals("onlyStart"))
            return "startingWildcard";
        if (automaticWildcard.equals("onlyEnd"))
            return "endingWildcard";
        if (automaticWildcard.equals("both"))
            return "both";

        return "both";
    }

    /**
     * True only for the exact string "canonical", which is also the reload default.
     */
    public boolean canonicalNumbersInLdap() {
        if (canonicalNumbersInLdap.compareTo("canonical") == 0)
            return true;
        else
            return false;
    }

    public String getLDAPNumberFormat() {
        return canonicalNumbersInLdap;
    }


    public boolean noDial() {
        return noDial;
    }

    public void setNoDial() {
        noDial = true;
    }

    public void resetNoDial() {
        noDial = false;
    }

    /**
     * Counts come from the shared lastSearches handler, looked up by phone.
     */
    public int noOfLastSearchesSaved(String phone) {
        return lastSearches.noOfLastSearches(phone);
    }

    /**
     * "a=1&b=2" is stored as "&b=2". A query with no "&", or one starting with "&", is stored
     * whole.
     */
    public void setLastSearch(String phone, String searchString, String queryString) {
        //Only keep the part of the query from the first "&" on
        int indexAnd = queryString.indexOf("&");
        if (indexAnd > 0) {
            queryString = queryString.substring(indexAnd, queryString.length());
        }
        lastSearches.addSearch(phone, searchString, queryString);
    }

    public String[] getSearchQueryString(String phone, int i) {
        return lastSearches.getSearchQueryString(phone, i);
    }

    public void deleteLastSearches(String phone) {
        lastSearches.deleteSearch(phone);
    }


    /**
     * The default "showNormal" and any unrecognised string both give SHOWNORMAL.
     */
    public int showReverseMenu() {
        if (SHOW_REVERSE_ORDER.compareTo("showReverse") == 0)
            return contextContainer.SHOWREVERSE;
        else if (SHOW_REVERSE_ORDER.compareTo("showNameOnly") == 0)
            return contextContainer.SHOWNAMEONLY;
        else
            return contextContainer.SHOWNORMAL;
    }

    /**
     * The default "SatDeactive" gives false.
     */
    public boolean satActivated() {
        if (SAT.compareTo("SatActive") == 0)
            return true;
        else
            return false;
    }

    public String getSatActivated() {
        return SAT;
    }

    public void setSatActivated(String input) {
        SAT = input;
    }

    private String getOsName() {
        return System.getProperty("os.name");
    }

    /**
     * Checks the OS this runs on
     *
     * @return true if the Os is Windows
     */
    public boolean isWindows() {
        return getOsName().startsWith("Windows");
    }

    /**
     * Reads from the ("ccs_config", "ccs_config") component when it exists, otherwise from
     * ("ccs_config", "config"). Errors are logged, and null is returned instead of an exception.
     */
    protected String getConfig(String key) {
        try {
            if (existCCSConfig) {
                return configDBClient.readConfig(key, "ccs_config", "ccs_config");
            }
            return configDBClient.readConfig(key, "ccs_config", "config");
        } catch (ConfigDBException ex) {
            logger.error("", ex);
            return null;
        }
    }

    /**
     * The default replaces only null, not an empty string.
     */
    protected String getConfig(String key, String defaultValue) {
        String result = getConfig(key);
        return result != null ? result : defaultValue;
    }

    /**
     * Uses the same two arguments writeNewLdapConfig passes to getComponent, so reads and writes
     * address the same component. Returns null after logging a ConfigDBException.
     */
    protected String getConfigFromLDAPConfigFile(String key) {
        try {
            return configDBClient.readConfig(key, "LDAPConfigFile", LDAP_CONFIG_FILE);
        } catch (ConfigDBException ex) {
            logger.error("", ex);
            return null;
        }
    }

    private String getConfigFromLDAPConfigFile(String key, String defaultValue) {
        String result = getConfigFromLDAPConfigFile(key);
        return result != null ? result : defaultValue;
    }


    /**
     * Set by updateExistCCSConfig in the constructor and after writeConfiguration creates the
     * component; getConfig picks its source from it.
     */
    private boolean existCCSConfig;


    /**
     * Existence is tested by calling getComponent: a thrown ConfigDBException means the component
     * is absent and is only logged at debug level.
     */
    protected void updateExistCCSConfig() {
        try {
            configDBClient.getComponent("ccs_config", "ccs_config");
            existCCSConfig = true;
        } catch (ConfigDBException e) {
            existCCSConfig = false;
            logger.debug("ccs_config doesn't exist.", e);
        }
    }


}
