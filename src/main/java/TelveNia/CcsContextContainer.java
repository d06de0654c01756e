package TelveNia;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This is a class what is a container for contexts.
 * Actually this is a "bridge" to the contexts.
 *  
 */
public class CcsContextContainer{
private String fileSep = System.getProperty("file.separator");
private final String dbDir="data";
private final String coreDbName="core.db";
private GeneralContext generalContext;
private ArrayList<LdapContext> arrayOfLdapContexts = new ArrayList<LdapContext>();
private LdapContext defaultLdapContext;
private static CcsContextContainer _instance;
private contextContainer container;

/**
 * Private constructor (singleton).
 * Calls as next the update methode
 * @param context
 * @param request
 * @throws IOException
 */
private CcsContextContainer(ServletContext context , HttpServletRequest request) throws IOException{
   update(context,request);
}

/**
 * Only the first call builds the instance. Later calls return it and ignore their arguments, so
 * call update() to reload the contexts.
 */
public static synchronized CcsContextContainer getInstance(ServletContext context, HttpServletRequest request) throws IOException{
   if (_instance == null)
   {
      _instance = new CcsContextContainer(context, request);
   }
   return _instance;
}

/**
 * This works only after getInstance(context, request) has run at least once. Otherwise it throws.
 */
public static CcsContextContainer getInstance(){
   if(_instance==null){
      throw new NullPointerException("Singleton is not constructed yet.");
   }
   return _instance;
}

/**
 * This creates the general context as well as all ldap contextes.
 * @param context
 * @param request
 * @throws IOException
 */
public void update(ServletContext context, HttpServletRequest request ) throws IOException{
   // The general context must be built first because the default LDAP context takes its config
   // file name from it.
   generalContext = new GeneralContext(context, request);
   defaultLdapContext = new LdapContext(generalContext.getLDAP_CONFIG_FILE(),true);
   defaultLdapContext.loadFromDb();
   // New LDAP settings are written into the default configuration and read back into it.
   container = defaultLdapContext;

   ResultSet rs = null;
   Connection dbcon = null;
   Statement stmt = null;

   try {
      // Loading the driver class registers the SQLite driver with DriverManager before the
      // connection URL is resolved.
      Class.forName("org.sqlite.JDBC");
      dbcon = DriverManager.getConnection("jdbc:sqlite:"+getCoreDbNameAndPath());
      stmt = dbcon.createStatement();
      String sql = "SELECT lc.name, lc.enabled FROM tbl_ldap_configs lc";
      rs = stmt.executeQuery(sql);
      // The list is cleared in place rather than replaced, so a list already handed out by
      // getAllLdapcontexts() shows the reloaded contents.
      if (arrayOfLdapContexts!=null)
      {
         arrayOfLdapContexts.clear();
      }
      else
      {
         arrayOfLdapContexts = new ArrayList<LdapContext>();
      }
      while (rs.next())
      {
         String name = rs.getString(1);
         String isEnabled = rs.getString(2);
         // A context is enabled only when the column holds exactly "yes". Any other value, such as
         // "Yes" or "1", leaves it disabled.
         arrayOfLdapContexts.add(new LdapContext(name, "yes".equals(isEnabled)));
      }
      // Each context loads on its own, so one failing config is logged and stays in the list while
      // the others still load.
      for (LdapContext lc:arrayOfLdapContexts)
      {
         try
         {
            lc.loadFromDb();
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
      }
   } catch (Exception e) {
      e.printStackTrace();
   }
   finally
   {
      // Resources are closed in reverse order of opening: result set, then statement, then
      // connection.
      try
      {
         if (rs!=null)
         {
            rs.close();
         }
         if (stmt!=null)
         {
            stmt.close();
         }
         if (dbcon!=null)
         {
            dbcon.close();
         }
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }
  }


/**
* This method return the path and the "core" database name.
* @return
*/
public String getCoreDbNameAndPath(){
      // On Windows the path is relative to the working directory, for example "data\core.db".
      // Elsewhere it is a fixed absolute path under /opt that ends in data/core.db.
      if(System.getProperty("os.name").startsWith("Windows"))
      {
           return dbDir+fileSep+coreDbName;
      }
      else
      {
      return fileSep+"opt"+fileSep+"siemens"+fileSep+"CSTA"+fileSep+dbDir+fileSep+coreDbName;
      }
   }

/**
 * Returns an arraylist of ldap contexts associated to the current user. Those are necessary to show
 *   an approprate subset of the whole LDAP contexts. So wehn doing a reverse search / getDetailsByNumber
 *   only the contexts associated to the user should be queried in LDAP.
 * @param phone
 * @param onlyEnabled Determines whether only enabled ldaps or all will be returned
 * @return The array of associated LDAP configurations
 */

public ArrayList<LdapContext> getAssociatedLdapContext(String phone, boolean onlyEnabled){

   ArrayList<LdapContext> retVal = new ArrayList<LdapContext>();
   // The country, city and prefix derived here serve two purposes: they drive the number
   // transformation and they filter the domain in the query below.
   ccsAreaCityMainCode numberingplan = new ccsAreaCityMainCode(phone,this);
   String country = numberingplan.getPhoneCountryCode();
   String city = numberingplan.getPhoneCityCode();
   String cityPrefix = numberingplan.getPhoneCityPrefix();

   // To get the matching LdapContext, we have to use the same conversions as in getLocalExtensions!
   phoneNumberTransformer PNT = new phoneNumberTransformer(country,city,cityPrefix);
   // "%2B" is the URL-encoded form of "+", so a number that arrives still encoded, such as
   // "%2B4989123", is matched as "+4989123".
   String searchPhone = phone.replace("%2B", "+");
   // Both conversions have to run so the number has the same form as the stored dev.extension
   // values.
   searchPhone = PNT.transformToDialable(PNT.transform(searchPhone));   // 2nd transformToDapable, so transformed number (maybe shorted advanced FLN (for eh. *AT+*UF))
                                                                        // can be matched

   ResultSet rs = null;
   Connection dbcon = null;
   ArrayList<String> ldapConfigNames = new ArrayList<String>();
   try
   {
      Class.forName("org.sqlite.JDBC");
      dbcon = DriverManager.getConnection("jdbc:sqlite:"+getCoreDbNameAndPath());
      // The join chain links a config through its user group and device to the device's domain. A
      // config is selected only when the extension and all three domain codes match.
      String sql = new StringBuilder().append("SELECT lc.name FROM tbl_ldap_configs lc ")
         .append("JOIN tbl_ldap_map_grp_conf mgc ON lc.id = mgc.ldapconfid ")
         .append("JOIN tbl_usrgrp_device_map udm ON mgc.usrgrpid = udm.grp_id ")
         .append("JOIN tbl_device dev ON dev.device_id = udm.device_id ")
         .append("JOIN tbl_ci_domain cid ON cid.cidom_id = dev.cidom_id ")
         .append("JOIN tbl_domain dom ON dom.domain_id = cid.domain_id ")
         .append("WHERE dev.extension=? ")
         .append("AND dom.main_number = ? ")
         .append("AND dom.area_code = ? ")
         .append("AND dom.country_code = ?").toString();

      // This appends a fixed literal after the built string, so the four placeholders and their
      // binding order stay the same.
      if (onlyEnabled) sql += " AND lc.enabled =\"yes\"";
      PreparedStatement stmt = dbcon.prepareStatement(sql);
      // The binding order must follow the placeholders: extension, main number (city prefix), area
      // code (city) and then country code.
      stmt.setString(1, searchPhone);
      stmt.setString(2, cityPrefix);
      stmt.setString(3, city);
      stmt.setString(4, country);
      rs = stmt.executeQuery();
      while (rs.next())
      {
         ldapConfigNames.add(rs.getString(1));
      }
   } catch (Exception e) {
      e.printStackTrace();
   }
   finally
   {
      try
      {
         if (rs!=null)
         {
            rs.close();
         }
         if (dbcon!=null)
         {
            dbcon.close();
         }
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }

   // Only contexts already cached by update() are returned, as the same instances. A config name
   // found by the query but missing from the cache is dropped.
   for (LdapContext lc:arrayOfLdapContexts)
   {
      if (ldapConfigNames.contains(lc.getLDAP_CONFIG_NAME()))
      {
         retVal.add(lc);
      }
   }

   // Maybe the array still has no elements: But a request must be always answered, but default configuration might
   //  never be available but it is nevertheless better than returning empty array (FIXME: Check this again)
   if (retVal.size()==0)
   {
      retVal.add(defaultLdapContext);
   }
   return retVal;
}

/**
 * This methos returns an array of all user groups
 * @return
 */

public ArrayList<LdapUserGroup> getAllUserGroups(){

   // This stays null if loading the driver, connecting or querying fails, while an empty list
   // means the query ran and found no rows. Callers must handle both cases.
   ArrayList<LdapUserGroup> retVal = null;
   ResultSet rs = null;
   Connection dbcon = null;
   
   try
   {
      Class.forName("org.sqlite.JDBC");
      dbcon = DriverManager.getConnection("jdbc:sqlite:"+getCoreDbNameAndPath());
      Statement stmt = dbcon.createStatement();
      String sql = "select * from tbl_ldap_usr_grp";
      rs = stmt.executeQuery(sql);
      retVal = new ArrayList<LdapUserGroup>();
      
      while (rs.next())
      {
         // Columns are read by position from "select *", so the table must keep an int id first,
         // followed by the two string columns.
         retVal.add(new LdapUserGroup(rs.getInt(1), rs.getString(2), rs.getString(3)));
      }
   } catch (Exception e) {
      e.printStackTrace();
      }
   finally
   {
      try
      {
         if (rs!=null)
         {
            rs.close();
         }
         if (dbcon!=null)
         {
            dbcon.close();
         }
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }
   return retVal;
}

/**
 * This methos returns an array of all associated LDAP Contextes for the given user group
 * @param groupid
 * @return
 */

public ArrayList<LdapContext> getAssociatedLdapContexts(String groupid){

   ArrayList<LdapContext> retVal = new ArrayList<LdapContext>();
   ResultSet rs = null;
   Connection dbcon = null;
   
   try
   {
   
      // Only enabled ldap configs are searched, so only those are fetched here
      Class.forName("org.sqlite.JDBC");
      dbcon = DriverManager.getConnection("jdbc:sqlite:"+getCoreDbNameAndPath());
      String sql = "SELECT lc.id, lc.name, lc.enabled FROM tbl_ldap_configs lc "
                  +"JOIN tbl_ldap_map_grp_conf mgc ON lc.id = mgc.ldapconfid WHERE mgc.usrgrpid = ? AND lc.enabled=\"yes\"";
      // Only enabled configs mapped to the group are selected. The group id is bound as a string.
      PreparedStatement stmt = dbcon.prepareStatement(sql);
      stmt.setString(1, groupid);
      rs = stmt.executeQuery();
      while (rs.next())
      {
         // These are new LdapContext objects built from the name alone, not the cached instances,
         // and this method does not call loadFromDb on them.
         retVal.add(new LdapContext(rs.getString(2)));
      }
   } catch (Exception e) {
      e.printStackTrace();
   }
   finally
   {
      try
      {
         if (rs!=null)
         {
            rs.close();
         }
         if (dbcon!=null)
         {
            dbcon.close();
         }
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }
   return retVal;
}

/**
 * Return the general context.
 * @return
 */
public GeneralContext getGeneralContext(){
   return generalContext;
}

/**
 * Return all ldap contextes.
 * @return
 */
public ArrayList<LdapContext> getAllLdapcontexts(){
     return arrayOfLdapContexts;
}

/**
 * Return the default ldap context
 * @return
 */
public LdapContext getDefaultLdapContext() {
     return defaultLdapContext;
}

/**
 * Delegate methodes
 *
 */

public boolean noDial(){
     return generalContext.noDial();
  }

public void setNoDial(){
     generalContext.setNoDial();
  }

public void resetNoDial(){
     generalContext.resetNoDial();
  }

/**
 * Hash code, equality and string form are all taken from the general context.
 */
public int hashCode(){
     return generalContext.hashCode();
  }

public boolean equals(Object obj){
     return obj instanceof CcsContextContainer && generalContext.equals(((CcsContextContainer) obj).generalContext);
  }

public String toString(){
     return generalContext.toString();
  }

public void writeNewLdapConfig(ServletContext context,
                  String LDAPServerAddress,
                  String LDAPUserName,
                  String LDAPPassword,
                  String LDAPBaseDN,
                  String telePhoneNumberMatch,
                  String maxLenWildcard,
                  String firstNameSurname,
                  String automaticWildcard,
                  String surname,
                  String firstName,
                  String displayName,
                  String queryName,
                  String department,
                  String locality,
                  String mail,
                  String fax,
                  String roomNumber,
                  String searchNumber,
                  String telephoneNumber,
                  String telNoSearchable,
                  String mobileNumber,
                  String mobNoSearchable,
                  String alternatePhone1,
                  String altNo1Searchable,
                  String alternatePhone2,
                  String altNo2Searchable,
                  String organisation,
                  String country,
                  String SCDID,
                  String POBox,
                  String description,
                  String building,
                  String canonicalNumbersInLdap) throws IOException{

     container.writeNewLdapConfig( context,
                                   LDAPServerAddress,
                                   LDAPUserName,
                                   LDAPPassword,
                                   LDAPBaseDN,
                                   telePhoneNumberMatch,
                                   maxLenWildcard,
                                   firstNameSurname,
                                   automaticWildcard,
                                   surname,
                                   firstName,
                                   displayName,
                                   queryName,
                                   department,
                                   locality,
                                   mail,
                                   fax,
                                   roomNumber,
                                   searchNumber,
                                   telephoneNumber,
                                   telNoSearchable,
                                   mobileNumber,
                                   mobNoSearchable,
                                   alternatePhone1,
                                   altNo1Searchable,
                                   alternatePhone2,
                                   altNo2Searchable,
                                   organisation,
                                   country,
                                   SCDID,
                                   POBox,
                                   description,
                                   building,
                                   canonicalNumbersInLdap );

  }

public void setBaseCcsApplURL(HttpServletRequest request){
     generalContext.setBaseCcsApplURL(request);
  }

/**
 * The URL is stored both in the container and in the general context.
 */
public void setPhoneCardURL(String input){
     container.setPhoneCardURL(input);
     generalContext.setPhoneCardURL(input);
  }

public void setTrayServletURL(String input){
     generalContext.setTrayServletURL(input);
  }

public void setPBXStatusServerURL(String input){
     generalContext.setPBXStatusServerURL(input);
  }

public void setScdURL(String input){
     generalContext.setScdURL(input);
}

public void setPhoneCountryCode(String input){
     generalContext.setPhoneCountryCode(input);
  }

public void setPhoneCityCode(String input){
     generalContext.setPhoneCityCode(input);
  }

public void setPhoneCityPrefix(String input){
     generalContext.setPhoneCityPrefix(input);
  }

public void setDialOutsideLineAccess(String input){
     generalContext.setDIAL_OUTSIDE_LINE_ACCESS(input);
  }

public void setDialNationalPrefix(String input){
     generalContext.setDIAL_NATIONAL_PREFIX(input);
  }

public void setDialInternationalPrefix(String input){
     generalContext.setDIAL_INTERNATIONAL_PREFIX(input);
  }

public void setShowReverseOrder(String input){
     generalContext.setSHOW_REVERSE_ORDER(input);
  }

public void setLDAPConfigFile(ServletContext context, String input) throws IOException{
     generalContext.setLDAP_CONFIG_FILE(input);
  }

public void writeConfiguration(ServletContext context) throws IOException{
  }

public String getPBXStatusServerURL(){
     return generalContext.getPBX_STATUS_SERVER_URL();
  }

public String getScdURL(){
  return generalContext.getSCD_URL();
}

public String getBaseCcsApplURL(){
     return generalContext.getBASE_CCS_APPL_URL();
  }

public String getPcApplURL(){
     return generalContext.getBASE_PC_APPL_URL();
  }

public String getTrayServletURL(){
     return generalContext.getMARIONS_TRAY_SERVLET_URL();
  }

public String getDialOutsideLineAccess(){
     return generalContext.getDIAL_OUTSIDE_LINE_ACCESS();
  }

public String getDialNationalPrefix(){
     return generalContext.getDIAL_NATIONAL_PREFIX();
  }

public String getDialInternationalPrefix(){
     return generalContext.getDIAL_INTERNATIONAL_PREFIX();
  }

public String getShowReverseOrder(){
     return generalContext.getSHOW_REVERSE_ORDER();
  }

public String getPhoneCountryCode(){
     return generalContext.getPHONE_COUNTRY_CODE();
  }

public String getPhoneCityCode(){
     return generalContext.getPHONE_CITY_CODE();
  }

public String getPhoneCityPrefix(){
     return generalContext.getPHONE_CITY_PREFIX();
  }

public String[] getUrlIds(){
     return generalContext.getUrlIds();
  }

public int noOfLastSearchesSaved(String phone){
     return generalContext.getLastSearches().noOfLastSearches(phone);
  }

public void setLastSearch(String phone, String searchString,String queryString){
     generalContext.setLastSearch(phone, searchString,queryString);
  }  

public String[] getSearchQueryString(String phone, int index){
     return generalContext.getLastSearches().getSearchQueryString(phone,index);
  }

public void deleteLastSearches(String phone){
     generalContext.getLastSearches().deleteSearch(phone);
  }

public int showReverseMenu(){
  return generalContext.showReverseMenu();
}

public boolean satActivated(){
return generalContext.satActivated();
}

public String getSatActivated(){
  return generalContext.getSatActivated();
}

public void setSatActivated(String input){
   generalContext.setSatActivated(input);
}

/**
 * Is this install on a Windows or "Unix" system
 */
public boolean isWindows()
{
   return generalContext.isWindows();
}

/**
 * Is any of the LdapContext-s configured to search for the building attribute?
 * @return An empty string if none is, otherwise a non-empty string
 */
public String getLDAPBuilding()
{
   // The loop stops at the first context with a non-empty building attribute. An empty list
   // returns "". Callers should check only whether the result is empty, not its text.
   int index = 0;
   boolean found = false;
   while (!found && index<arrayOfLdapContexts.size())
   {
      found = !arrayOfLdapContexts.get(index).getSTR_BUILDING().equals("");
      index++;
   }
   if (!found)
   {
      return "";
   }
   else
   {
      return "Its okey to search";
   }
}

/**
 * Is any of the LdapContext-s configured to search for the room attribute?
 * @return An empty string if none is, otherwise a non-empty string
 */
public String getLDAPRoom()
{
   // The loop stops at the first context with a non-empty room attribute. An empty list returns
   // "". Only the empty or non-empty result carries meaning.
   int index = 0;
   boolean found = false;
   while (!found && index<arrayOfLdapContexts.size())
   {
      found = !arrayOfLdapContexts.get(index).getSTR_ROOM().equals("");
      index++;
   }
   if (!found)
   {
      return "";
   }
   else
   {
      return "Its okey to search";
   }
}

/**
 * This method determines if SSL certs should be ignored.
 * @return TRUE id the flag is set otherwise FALSE.
 */
public boolean isIgnoreLdapsCertificate() {
    // This returns false when no general context has been assigned yet, instead of dereferencing
    // null.
    if (this.generalContext == null) {
        return false;
    }
    return this.generalContext.getIGNORE_LDAPS_CERTIFICATE();
}

}
