/*
 * Holds the settings of the web application: URLs for the CCS and phone-card pages, PBX status and
 * tray servlet addresses, phone number parts, dialing prefixes, display order and flags. The
 * constructor derives a base URL from the request and the local host address. It then fills most
 * fields from the ccs_config map, which getConfig reads once from ConfigDB and caches. Callers may
 * change values through setters and push a fixed set of them back with writeConfiguration, which
 * creates the ccs_config component when it was not found at construction. It also carries
 * per-session state such as the no-dial flag and a search history.
 */
package TelveNia;

import obroLin.CcsHistoryHandler;

import cgn.config.message.ConfigMsg;
import cgn.csta.configdbclient.ConfigDBClient;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class GeneralContext {
    /**
     * Created in the constructor with the name config and used by existCCSConfig and
     * writeConfiguration, while getConfig builds its own short-lived clients.
     */
    private ConfigDBClient configDBClient;
    private static final Logger logger = Logger.getLogger(contextContainer.class);
    private String BASE_CCS_APPL_URL=null, PBX_STATUS_SERVER_URL, LDAP_CONFIG_FILE, BASE_PC_APPL_URL, MARIONS_TRAY_SERVLET_URL,
                    PHONE_COUNTRY_CODE, PHONE_CITY_CODE, PHONE_CITY_PREFIX, DIAL_OUTSIDE_LINE_ACCESS,
                    DIAL_NATIONAL_PREFIX, DIAL_INTERNATIONAL_PREFIX, SHOW_REVERSE_ORDER, SAT;
	private boolean IGNORE_LDAPS_CERTIFICATE;
    private boolean existCCSConfig;

    public static final int SHOWREVERSE = 0;
    public static final int SHOWNORMAL = 1;
    public static final int SHOWNAMEONLY = 2;
    /**
     * Cache of the ccs_config map. The first getConfig call fills it, and existCCSConfig clears it
     * so that the next read uses the client matching the probe result.
     */
    private Map<String, String> configuration = null;
    private String URLIDs,SCD_URL;
    private String myXMLParserCMD ="";
    private boolean noDial=false;    
    /**
     * Search history fed by setLastSearch and exposed by getLastSearches.
     */
    private CcsHistoryHandler lastSearches = new CcsHistoryHandler(); 
    private String baseUrl;
    
    /**
     * Order matters: baseUrl must be set before the two URL builders that append to it.
     * setPcApplURL reads configuration before existCCSConfig is known, so at that point the flag
     * is still false and the map is loaded through a client named config.
     */
    public GeneralContext(ServletContext context, HttpServletRequest request) throws IOException {
        setBaseUrl(request);
        setBaseCcsApplURL(request);
        setPcApplURL(request);
        configDBClient = new ConfigDBClient("config");
        
    	// For checkup: Is there already a ccs_config entry in configDB
        existCCSConfig = existCCSConfig();
    	
    	// Read definitions from ConfigDB, URLIDs from the servlet context
        URLIDs=context.getInitParameter("URLIDs");
        // existCCSConfig cleared the cache, so this first read reloads the map with the client
        // that matches the now-known flag; every later getConfig call reuses that map.
        MARIONS_TRAY_SERVLET_URL=getConfig("TrayServletUrl");
        PBX_STATUS_SERVER_URL=getConfig("PbxStatusServerUrl");
        LDAP_CONFIG_FILE=getConfig("LDAPConfigFile");
        // Built from baseUrl rather than read from configuration, so the ScdUrl that
        // writeConfiguration sends reflects this host and port unless setScdURL changed it.
        SCD_URL=baseUrl+"/ccs/d4w?scdid=";

        PHONE_COUNTRY_CODE=getConfig("Phone.CountryCode");
        PHONE_CITY_CODE=getConfig("Phone.CityCode");
        PHONE_CITY_PREFIX=getConfig("Phone.CityPrefix");

        // Missing keys fall back to these defaults; keys read without a default (the phone parts,
        // URLs and LDAP file) stay null when absent.
        DIAL_OUTSIDE_LINE_ACCESS=getConfig("DialOutsideLineAccess","0");
        DIAL_NATIONAL_PREFIX=getConfig("DialNationalPrefix","0");
        DIAL_INTERNATIONAL_PREFIX=getConfig("DialInternationlPrefix","00");
        SHOW_REVERSE_ORDER = getConfig("ShowReverseOrder","showNormal");
        SAT = getConfig("SatActive","SatDeactive");
		// Two key spellings are accepted; the second is read only when the first did not give
		// true, so a true under either key wins.
		this.setIGNORE_LDAPS_CERTIFICATE(getConfig("IgnoreLdapsCertificate","false"));
		if ( ! this.getIGNORE_LDAPS_CERTIFICATE() ){
			this.setIGNORE_LDAPS_CERTIFICATE(getConfig("IgnoreLDAPSCertificate","false"));
		}
        
		
    }

    
    
    public String getLDAP_CONFIG_FILE() {
		return LDAP_CONFIG_FILE;
	}

	public void setLDAP_CONFIG_FILE(String config) {
		this.LDAP_CONFIG_FILE =  config;
	}



	/**
	 * Needs baseUrl already set. Example: LANGUAGE=de gives
	 * <baseUrl>/ccs/ccs?LANGUAGE=de;PHONE=%phone%, and without the parameter the LANGUAGE part is
	 * left out.
	 */
	public void setBaseCcsApplURL(HttpServletRequest request) {
        String LANGUAGE = request.getParameter("LANGUAGE");
        if (LANGUAGE != null) {

            // The LANGUAGE value is put in URL-encoded and separated from PHONE by ';'. %phone%
            // stays as a literal placeholder.
            BASE_CCS_APPL_URL = baseUrl+"/ccs/ccs?LANGUAGE=" + URLEncoder.encode(LANGUAGE, StandardCharsets.UTF_8) + ";PHONE=%phone%";

        } else {
            BASE_CCS_APPL_URL = baseUrl+"/ccs/ccs?PHONE=%phone%";
        }
    }

    /**
     * A configured BasePcApplUrl has every %BASE_URL% replaced by baseUrl; otherwise a default
     * phoneCard URL on baseUrl is used. The second getConfig call is served from the cached map.
     */
    public void setPcApplURL(HttpServletRequest request){    
        String configValue = getConfig("BasePcApplUrl");
        
        if (configValue==null){
            BASE_PC_APPL_URL = baseUrl+"/ccs/phoneCard?PHONE=%phone%";
        } else {
            BASE_PC_APPL_URL = getConfig("BasePcApplUrl").replaceAll("%BASE_URL%", baseUrl);
        }
    }

    public void setBaseUrl(HttpServletRequest request) throws UnknownHostException {
        String scheme = request.getScheme();
        String ownIP = InetAddress.getLocalHost().getHostAddress();
        int serverPort = request.getServerPort();
        baseUrl = scheme + "://" + ownIP + ":" + serverPort;
    }

    /**
     * Sends fourteen name/value entries to the ccs_config component. When the component was
     * missing, it is created first and then looked up again to get its id. existCCSConfig is then
     * set to true so later calls take the first branch. ConfigDB errors reach the caller as
     * IOException.
     */
    public void writeConfiguration(ServletContext context) throws IOException {
        try {
            List<ConfigMsg.ConfigurationEntry> configurationEntries = new ArrayList<>();
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("BaseCcsApplUrl").setValue(BASE_CCS_APPL_URL).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("BasePcApplUrl").setValue(BASE_PC_APPL_URL).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("PbxStatusServerUrl").setValue(PBX_STATUS_SERVER_URL).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("TrayServletUrl").setValue(MARIONS_TRAY_SERVLET_URL).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("LDAPConfigFile").setValue(LDAP_CONFIG_FILE).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("ScdUrl").setValue(SCD_URL).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("Phone.CountryCode").setValue(PHONE_COUNTRY_CODE).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("Phone.CityCode").setValue(PHONE_CITY_CODE).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("Phone.CityPrefix").setValue(PHONE_CITY_PREFIX).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("DialOutsideLineAccess").setValue(DIAL_OUTSIDE_LINE_ACCESS).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("DialNationalPrefix").setValue(DIAL_NATIONAL_PREFIX).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("DialInternationlPrefix").setValue(DIAL_INTERNATIONAL_PREFIX).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("ShowReverseOrder").setValue(SHOW_REVERSE_ORDER).build());
            configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("SatActive").setValue(SAT).build());

            if (existCCSConfig) {
                configDBClient.setConfiguration(configurationEntries, ConfigMsg.SetMode.SET_MODE_KEEP, configDBClient.getComponent("ccs_config", "ccs_config").getIdComponent());
            } else {
                configDBClient.addComponent("ccs_config", "ccs_config");
                existCCSConfig = true;
                int componentId = configDBClient.getComponent("ccs_config", "ccs_config").getIdComponent();
                configDBClient.setConfiguration(configurationEntries, ConfigMsg.SetMode.SET_MODE_KEEP, componentId);
            }
            
        } catch (ConfigDBException e) {
            throw new IOException(e);
        }
    }

    /**
     * Exact, case-sensitive match; the default SatDeactive and any other value give false.
     */
    public boolean satActivated(){
      if (SAT.compareTo("SatActive")==0) return true;
      else return false;
    }
    public String getSatActivated(){
      return SAT;
    }
    
    public void setSatActivated(String input){
      SAT =input;
    }
    
    
    /**
     * setNoDial() and setNoDial(true) set this flag and resetNoDial() clears it; both setter
     * styles share this one field.
     */
    public boolean noDial(){
        return this.noDial;
    }
    public void setNoDial(){
        this.noDial=true;
    }
    
    public void resetNoDial(){
        this.noDial=false;
    }
    private String getOsName()
    {
      return System.getProperty("os.name");
    }

    public boolean isWindows(){
        return getOsName().startsWith("Windows");
    }

    /**
     * Loads the whole ccs_config map on the first call and answers later calls from it. When
     * existCCSConfig is true the client is named ccs_config, otherwise config; both read the same
     * map name.
     */
    private String getConfig(String key) {
        try {
            if (configuration == null) {
                if (existCCSConfig) {
                    ConfigDBClient configDBClient = new ConfigDBClient("ccs_config");
                    configuration = configDBClient.readConfigMap("ccs_config");
                } else {
                    ConfigDBClient configDBClient = new ConfigDBClient("config");
                    configuration = configDBClient.readConfigMap("ccs_config");
                }
            }
            return configuration.get(key);
        } catch (ConfigDBException ex) {
            // On failure the cache stays null, so the next call tries to load again, while this
            // call reports the key as absent.
            logger.error("", ex);
            return null;
        }
    }

    /**
     * Only null is replaced by the default; an empty stored value is returned as it is.
     */
    protected String getConfig(String key, String defaultValue){
        String result = getConfig(key);
        if (result != null) {
            return result;
        }
        return defaultValue;
    }

    /**
     * Probes for the component by fetching it and takes a ConfigDBException to mean it does not
     * exist. It uses the configDBClient field, so it must run after that field is set.
     */
    private boolean existCCSConfig() {
        try {
            // Drops any map read before the probe, since it may have been loaded through the
            // client chosen for the opposite case.
            this.configuration = null;
            configDBClient.getComponent("ccs_config", "ccs_config");
            return true;
        } catch (ConfigDBException e) {
            logger.debug("ccs_config doesn't exist.", e);
            return false;
        }
    }

    public void setPhoneCardURL (String input) {
        if (input != null && input.equals(BASE_PC_APPL_URL) == false) {
            int k = input.indexOf("localhost");
            if (k > 0) {
                // replace "localhost" by the canonical host name of this machine
                try {
                    InetAddress addr;
                    addr = InetAddress.getLocalHost();
                    BASE_PC_APPL_URL = input.substring(0,k) +
                            addr.getCanonicalHostName() +
                            input.substring(k+"localhost".length());
                } catch (UnknownHostException e) {
                    BASE_PC_APPL_URL = input;
                }
            } else {
                BASE_PC_APPL_URL = input;
            }
        }
    }

    /**
     * Like the setters below it, this ignores null and values equal to the current one, so a null
     * input never clears the field.
     */
    public void setTrayServletURL (String input) {
        if (input != null && input.equals(MARIONS_TRAY_SERVLET_URL) == false) {
            MARIONS_TRAY_SERVLET_URL = input;
        }
    }

   public void setPBXStatusServerURL (String input) {
        if (input != null && input.equals(PBX_STATUS_SERVER_URL) == false) {
            PBX_STATUS_SERVER_URL = input;
        }
    }

   public void setScdURL (String input) {
        if (input != null && input.equals(SCD_URL) == false) {
            SCD_URL = input;
        }
    }

   public void setPhoneCountryCode (String input) {
        if (input != null && input.equals(PHONE_COUNTRY_CODE) == false) {
            PHONE_COUNTRY_CODE = input;
        }
    }

   public void setPhoneCityCode (String input) {
        if (input != null && input.equals(PHONE_CITY_CODE) == false) {
            PHONE_CITY_CODE = input;
        }
    }

   public void setPhoneCityPrefix (String input) {
        if (input != null && input.equals(PHONE_CITY_PREFIX) == false) {
            PHONE_CITY_PREFIX = input;
        }
    }

    public ConfigDBClient getConfigDBClient() {
        return configDBClient;
    }

    public void setConfigDBClient(ConfigDBClient configDBClient) {
        this.configDBClient = configDBClient;
    }

    public String getPBX_STATUS_SERVER_URL() {
        return PBX_STATUS_SERVER_URL;
    }

    public void setPBX_STATUS_SERVER_URL(String pBX_STATUS_SERVER_URL) {
        PBX_STATUS_SERVER_URL = pBX_STATUS_SERVER_URL;
    }

    public String getBASE_CCS_APPL_URL() {
        return BASE_CCS_APPL_URL;
    }

    public void setBASE_CCS_APPL_URL(String bASE_CCS_APPL_URL) {
        BASE_CCS_APPL_URL = bASE_CCS_APPL_URL;
    }

    public String getBASE_PC_APPL_URL() {
        return BASE_PC_APPL_URL;
    }

    public void setBASE_PC_APPL_URL(String bASE_PC_APPL_URL) {
        BASE_PC_APPL_URL = bASE_PC_APPL_URL;
    }

    public String getMARIONS_TRAY_SERVLET_URL() {
        return MARIONS_TRAY_SERVLET_URL;
    }

    public void setMARIONS_TRAY_SERVLET_URL(String mARIONS_TRAY_SERVLET_URL) {
        MARIONS_TRAY_SERVLET_URL = mARIONS_TRAY_SERVLET_URL;
    }

    public String getPHONE_COUNTRY_CODE() {
        return PHONE_COUNTRY_CODE;
    }

    public void setPHONE_COUNTRY_CODE(String pHONE_COUNTRY_CODE) {
        PHONE_COUNTRY_CODE = pHONE_COUNTRY_CODE;
    }

    public String getPHONE_CITY_CODE() {
        return PHONE_CITY_CODE;
    }

    public void setPHONE_CITY_CODE(String pHONE_CITY_CODE) {
        PHONE_CITY_CODE = pHONE_CITY_CODE;
    }

    public String getPHONE_CITY_PREFIX() {
        return PHONE_CITY_PREFIX;
    }

    public void setPHONE_CITY_PREFIX(String pHONE_CITY_PREFIX) {
        PHONE_CITY_PREFIX = pHONE_CITY_PREFIX;
    }

    public String getDIAL_OUTSIDE_LINE_ACCESS() {
        return DIAL_OUTSIDE_LINE_ACCESS;
    }

    public void setDIAL_OUTSIDE_LINE_ACCESS(String dIAL_OUTSIDE_LINE_ACCESS) {
        DIAL_OUTSIDE_LINE_ACCESS = dIAL_OUTSIDE_LINE_ACCESS;
    }

    public String getDIAL_NATIONAL_PREFIX() {
        return DIAL_NATIONAL_PREFIX;
    }

    public void setDIAL_NATIONAL_PREFIX(String dIAL_NATIONAL_PREFIX) {
        DIAL_NATIONAL_PREFIX = dIAL_NATIONAL_PREFIX;
    }

    public String getDIAL_INTERNATIONAL_PREFIX() {
        return DIAL_INTERNATIONAL_PREFIX;
    }

    public void setDIAL_INTERNATIONAL_PREFIX(String dIAL_INTERNATIONAL_PREFIX) {
        DIAL_INTERNATIONAL_PREFIX = dIAL_INTERNATIONAL_PREFIX;
    }

    public String getSHOW_REVERSE_ORDER() {
        return SHOW_REVERSE_ORDER;
    }

    public void setSHOW_REVERSE_ORDER(String sHOW_REVERSE_ORDER) {
        SHOW_REVERSE_ORDER = sHOW_REVERSE_ORDER;
    }

    public String getSAT() {
        return SAT;
    }

    public void setSAT(String sAT) {
        SAT = sAT;
    }

    public boolean isExistCCSConfig() {
        return existCCSConfig;
    }

    public void setExistCCSConfig(boolean existCCSConfig) {
        this.existCCSConfig = existCCSConfig;
    }

    public String getURLIDs() {
        return URLIDs;
    }

    public void setURLIDs(String uRLIDs) {
        URLIDs = uRLIDs;
    }

    public String getSCD_URL() {
        return SCD_URL;
    }

    public void setSCD_URL(String sCD_URL) {
        SCD_URL = sCD_URL;
    }

    public String getMyXMLParserCMD() {
        return myXMLParserCMD;
    }

    public void setMyXMLParserCMD(String myXMLParserCMD) {
        this.myXMLParserCMD = myXMLParserCMD;
    }

    public boolean isNoDial() {
        return noDial;
    }

    public void setNoDial(boolean noDial) {
        this.noDial = noDial;
    }

    public CcsHistoryHandler getLastSearches() {
        return lastSearches;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static int getShowreverse() {
        return SHOWREVERSE;
    }

    public static int getShownormal() {
        return SHOWNORMAL;
    }

    public static int getShownameonly() {
        return SHOWNAMEONLY;
    }
    /**
     * Splits the URLIDs init parameter on commas without trimming, so "a, b" gives "a" and " b";
     * returns null when the parameter is not set.
     */
    public String[] getUrlIds(){
        if (URLIDs!=null) return URLIDs.split(",");
        else return null;    
    }
    
    /**
     * Stores the search with the query cut at its first & when that & is not the first character.
     * The & itself is kept, so "id=3&q=x" is stored as "&q=x". queryString must not be null.
     */
    public void setLastSearch(String phone,String searchString,String queryString){
        int indexAnd=queryString.indexOf("&");
        if (indexAnd>0){
            queryString=queryString.substring(indexAnd, queryString.length()); // drop everything before the first &
        }
        lastSearches.addSearch(phone, searchString, queryString);
    }

    /**
     * Maps the stored string to one of the three constants; any value other than showReverse or
     * showNameOnly, including the default showNormal, gives SHOWNORMAL.
     */
    public int showReverseMenu() {
        if (SHOW_REVERSE_ORDER.compareTo("showReverse")==0)
            return GeneralContext.SHOWREVERSE;
        else if (SHOW_REVERSE_ORDER.compareTo("showNameOnly")==0)
            return GeneralContext.SHOWNAMEONLY;
        else return GeneralContext.SHOWNORMAL;
    }


	/**
	 * Resets the flag first, so null or any unrecognised text leaves it false; after trimming,
	 * only true in any letter case or 1 sets it.
	 */
	private void setIGNORE_LDAPS_CERTIFICATE(String config) {
		IGNORE_LDAPS_CERTIFICATE = false;
		if (config == null){ return;}
		String strippedConfig = config.trim();
		if ("true".equalsIgnoreCase(strippedConfig) || "1".equalsIgnoreCase(strippedConfig))
		{
			IGNORE_LDAPS_CERTIFICATE = true;
		}
	}



	public boolean getIGNORE_LDAPS_CERTIFICATE() {
		return IGNORE_LDAPS_CERTIFICATE;	
	}
}
