/*
 * Builds, once per application, a list of extendedContextContainer objects, one for each enabled
 * LDAP configuration in a local SQLite core database. On first use the constructor opens that
 * database and first aligns its tbl_ldap_configs table with the LDAPConfigFile components held in
 * ConfigDB. It then reads the enabled configurations joined with their user groups and groups the
 * rows by configuration name. getMultiContextContainer hands out the single shared instance.
 */
package TelveNia;

import cgn.config.message.ConfigMsg;
import cgn.csta.configdbclient.ConfigDBClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class MultiContextContainer extends contextContainer {

    private String fileSep = System.getProperty("file.separator");
    private final String dbDir = "data", coreDbName = "core.db";
    
    
    /**
     * Shared instance created lazily by getMultiContextContainer.
     */
    private static MultiContextContainer instance;

    // Contains the extendedContexts
    public ArrayList<extendedContextContainer> contexts;

     /**
      * Errors from the database work are printed and swallowed, so the object is still built,
      * possibly with fewer or no contexts; only an IOException from the parent constructor stops
      * it.
      */
     private MultiContextContainer(ServletContext context, HttpServletRequest request) throws IOException {
        super(context, request);
        contexts=new ArrayList<extendedContextContainer>();

        // temporary result set for database query
        ResultSet rs=null;
        Connection dbcon=null;
        try {
            Class.forName("org.sqlite.JDBC");
            String connectionStr = "jdbc:sqlite:" + getCoreDbNameAndPath();
            dbcon=DriverManager.getConnection(connectionStr);
            //At the very first, the tbl_ldap_configs table shall be updated from ConfigDB!
            updateCoreFromConfig(dbcon);

            Statement stmt = dbcon.createStatement();
            // Ordering by configuration name keeps all rows of one configuration adjacent, which
            // the grouping loop below depends on.
            String query = "select mgc.usrgrpid, lug.name, lug.desc, " +
                            "mgc.ldapconfid, lc.name, lc.enabled " +
                            "from tbl_ldap_map_grp_conf mgc, tbl_ldap_configs lc, tbl_ldap_usr_grp lug " +
                            "where mgc.ldapconfid = lc.id and lc.enabled=\"yes\" and mgc.usrgrpid = lug.id " +
                            "order by lc.name, lug.id";
            rs=stmt.executeQuery(query);

            ArrayList<LdapUserGroup> associatedUserGroups=new ArrayList<LdapUserGroup>();
            String ldapConfigName="";
            boolean ldapConfigEnabled = false;
            // Collects user groups while the name stays the same and emits a context when it
            // changes. Example: rows A/g1, A/g2, B/g3 produce A with [g1, g2] during the loop and
            // B with [g3] after it.
            while (rs.next()) {
                LdapConfs lc = new LdapConfs (rs.getInt(4), rs.getString(5), rs.getString(6).equals("yes"));
                LdapUserGroup lug = new LdapUserGroup (rs.getInt(1), rs.getString(2), rs.getString(3));
                if (ldapConfigName.equals("")) {
                    ldapConfigName = lc.getName();
                    ldapConfigEnabled = lc.isEnabled();
                } else if (!ldapConfigName.equals(lc.getName())) {
                    contexts.add(new extendedContextContainer(context, request, ldapConfigName, associatedUserGroups, ldapConfigEnabled));
                    associatedUserGroups=new ArrayList<LdapUserGroup>();
                    ldapConfigName = lc.getName();
                    ldapConfigEnabled = lc.isEnabled();
                }
                associatedUserGroups.add(lug);
            }
            // Emits the last group. With no rows at all this still adds one context with an empty
            // name, no groups and enabled false.
            contexts.add(new extendedContextContainer(context, request, ldapConfigName, associatedUserGroups, ldapConfigEnabled));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs!=null){
                    rs.close();
                }
                if (dbcon!=null){
                    dbcon.close();
                }
            // if the result set could not be closed, there's nothing more
            // we can do in that place...
            } catch (Exception e){}
        }
    }
    
	   
	/**
	 * Later calls return the existing instance and ignore their arguments. If construction throws,
	 * null is returned and the next call tries again.
	 */
	public static synchronized MultiContextContainer getMultiContextContainer(ServletContext context, HttpServletRequest request) {
        if (instance == null) {
            try {
                instance = new MultiContextContainer(context, request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

   /**
    * On Windows this is a path relative to the working directory, data<sep>core.db; elsewhere it
    * is a fixed absolute path under /opt.
    */
   public String getCoreDbNameAndPath(){
        if (System.getProperty("os.name").startsWith("Windows")) {
            return dbDir + fileSep + coreDbName;
        }
        return fileSep + "opt" + fileSep + "siemens" + fileSep + "CSTA" + fileSep + dbDir + fileSep + coreDbName;        
    }

    // the method reads the configured ldap-configurations from the ConfigDB
    // and updates the corresponding database entries.
    // if there are additional entries in the database, they will be removed.
    public void updateCoreFromConfig(Connection conn) {
        // Any exception, including a missing LDAPConfigFile type, is swallowed silently, and
        // statements already executed stay applied.
        boolean isLDAPComponent=false;
        int i=0;
        ResultSet rs=null;
        try {
            ArrayList<LdapConfs> configurationsFromCore = new ArrayList<LdapConfs>();
            //From database:
            Statement stmt = conn.createStatement();
            String query = "select id, name, enabled from tbl_ldap_configs order by name";
            rs=stmt.executeQuery(query);

            while (rs.next()) {
                configurationsFromCore.add(new LdapConfs(rs.getInt(1), rs.getString(2), rs.getString(3).equals("yes")));
            }

            // From ConfigDB:
            ConfigDBClient configDBClient = new ConfigDBClient("Core_Update");
            List<ConfigMsg.ComponentTypeEntry> typeList = configDBClient.getComponentTypes();
            List<ConfigMsg.ComponentEntry> ldapConfigs;
            ArrayList<String> configurationFromConfigDB=new ArrayList<String>();

            // Stops at the first type named LDAPConfigFile; i has already been advanced past it,
            // hence i-1 below.
            while (i < typeList.size() && isLDAPComponent == false) {
                isLDAPComponent = typeList.get(i).getName().equals("LDAPConfigFile");
                i++;
            }
            // Thrown only to leave through the silent catch, so the table stays unchanged.
            if (isLDAPComponent == false){
                throw new IOException();
            }

            ldapConfigs = configDBClient.getComponents(typeList.get(i-1).getIdComponentType());

            for (ConfigMsg.ComponentEntry ce : ldapConfigs) {
                configurationFromConfigDB.add(ce.getName());
            }

            // Names in ConfigDB but not in the table are inserted as disabled, and table names
            // absent from ConfigDB are deleted. Example: table A, B and ConfigDB B, C give an
            // insert of C with enabled no and a delete of A.
            boolean isFound=false;
            for (String nameFromConfigDB : configurationFromConfigDB) {
                i=0;
                isFound=false;
                while (i<configurationsFromCore.size() && isFound==false){
                    isFound = configurationsFromCore.get(i).getName().equals(nameFromConfigDB);
                    i++;
                }
                if (isFound==false){
                    try (PreparedStatement insertStmt = conn.prepareStatement("INSERT INTO tbl_ldap_configs (name, enabled) VALUES (?, 'no')")) {
                        insertStmt.setString(1, nameFromConfigDB);
                        insertStmt.executeUpdate();
                    }
                }
            }

            // Uses the snapshot read before the inserts, so rows just added are never considered
            // for deletion.
            for (LdapConfs lcFromCore : configurationsFromCore) {
                i=0;
                isFound=false;
                while (i<configurationFromConfigDB.size() && isFound==false){
                    isFound = configurationFromConfigDB.get(i).equals(lcFromCore.getName());
                    i++;
                }
                if (isFound==false){
                    try (PreparedStatement deleteStmt = conn.prepareStatement("DELETE FROM tbl_ldap_configs WHERE name=?")) {
                        deleteStmt.setString(1, lcFromCore.getName());
                        deleteStmt.executeUpdate();
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                if (rs!=null){
                    rs.close();
                }
            // if the result set could not be closed, there's nothing more
            // we can do in that place...
            } catch (Exception e){}
        }
    }
}
