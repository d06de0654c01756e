package TelveNia;

import cgn.csta.configdbclient.ConfigDBClient;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Container class for the context. Its values are read from the configDBClient
 * and it keeps the LDAP configuration file and the user groups associated with this context.
 */
public class extendedContextContainer extends contextContainer {
	/**
	 * LDAP configuration file.
	 */
	public String LDAPConfFile;
	/**
	 * It contains the user groups associated for this context.
	 */
	private ArrayList<LdapUserGroup> userGroups;
	/**
	 * Tells whether bsis-pc is enabled or not.
	 */
	public boolean isEnabled;
	
	/**
	 * Instantiates a new context container.
	 *
	 * @param context the context
	 * @param request the request
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected extendedContextContainer(ServletContext context, HttpServletRequest request, String LDAPConfFile,
									   ArrayList<LdapUserGroup> userGroups, boolean isEnabled) throws IOException {
		this.LDAPConfFile = LDAPConfFile;
		this.userGroups = userGroups;
		this.isEnabled = isEnabled;
		configDBClient = new ConfigDBClient("config");
		updateExistCCSConfig();
		
		URLIDs = context.getInitParameter("URLIDs");

		// Default initialisation:
		String scheme = request.getScheme();
		// The base URL takes this host's own address, not the host named in the request, plus the
		// request's scheme and port.
		String ownIP = InetAddress.getLocalHost().getHostAddress();
		int serverPort = request.getServerPort();
		String baseUrl = scheme + "://" + ownIP + ":" + serverPort;

		// Every occurrence of %BASE_URL% in the configured value is replaced by that base URL.
		BASE_PC_APPL_URL = getConfig("BasePcApplUrl").replaceAll("%BASE_URL%", baseUrl);
		MARIONS_TRAY_SERVLET_URL = getConfig("TrayServletUrl");
		PBX_STATUS_SERVER_URL = getConfig("PbxStatusServerUrl");
		LDAP_CONFIG_FILE = this.LDAPConfFile;
		SCD_URL = getConfig("ScdUrl", "%BASE_URL%/ccs/d4w?scdid=").replaceAll("%BASE_URL%", baseUrl);

		PHONE_COUNTRY_CODE = getConfig("Phone.CountryCode");
		PHONE_CITY_CODE = getConfig("Phone.CityCode");
		PHONE_CITY_PREFIX = getConfig("Phone.CityPrefix");
		// The fallbacks "0", "0" and "00" are the same as the field defaults in
		// phoneNumberTransformer.
		DIAL_OUTSIDE_LINE_ACCESS = getConfig("DialOutsideLineAccess", "0");
		DIAL_NATIONAL_PREFIX = getConfig("DialNationalPrefix", "0");
		DIAL_INTERNATIONAL_PREFIX = getConfig("DialInternationlPrefix", "00");

		SHOW_REVERSE_ORDER = getConfig("ShowReverseOrder", "showNormal");
		
		SAT = getConfig("SatActive", "SatDeactive");
		
		// A failure here is only printed. Construction still completes, and the fields above keep
		// their values.
		try {
			getNewLdapConfig(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		myXMLParserCMD = "";
	}
	
	/**
	 * This method indicates whether bsis-pc is associated to a specific user group
	 * @param userGrpName User group name
	 * @return true if it is associated, false otherwise.
	 */
	public boolean isUsrGrpAssociated(String userGrpName) {
		boolean retVal = false;
		// Stops at the first match. Names are compared exactly and case-sensitively.
		for(int index = 0; (index < this.userGroups.size() && retVal == false); index++)
			retVal = (this.userGroups.get(index).getName().equals(userGrpName)) ? true : false;
		return retVal;
	}
	
	/**
	 * This method indicates whether bsis-pc is associated to a specific user group
	 * @param userGrpId User group ID
	 * @return true if it is associated, false otherwise.
	 */
	public boolean isUsrGrpAssociated(Integer userGrpId) {
		boolean retVal = false;
		for(int index = 0; (index < this.userGroups.size() && retVal == false); index++)
			retVal = (this.userGroups.get(index).getId() == userGrpId.intValue()) ? true : false;
		return retVal;
	}
	
	/**
	 * Retrieves a user group with the provided name.
	 * @param userGrpName User group name
	 * @return User group or null if it's not associated with the tool.
	 */
	public LdapUserGroup getUserGrp(String userGrpName) {
		LdapUserGroup retVal = null;
		// Returns the first group with that name, or null if there is none.
		for(int index = 0; index < this.userGroups.size(); index++)
			if(this.userGroups.get(index).getName().equals(userGrpName)) {
				retVal = this.userGroups.get(index);
				break;
			}
		return retVal;
	}
	
	/**
	 * Retrieves a user group with the provided ID
	 * @param userGrpId User group id
	 * @return User group or null if it's not associated with the tool.
	 */
	public LdapUserGroup getUserGrp(Integer userGrpId) {
		LdapUserGroup retVal = null;
		for(int index = 0; index < this.userGroups.size(); index++)
			if(this.userGroups.get(index).getId() == userGrpId.intValue()) {
				retVal = this.userGroups.get(index);
				break;
			}
		return retVal;
	}
	
	/**
	 * This method associate a user group with this tool context
	 * @param userGrp User group to associate.
	 * @throws ContainerException Thrown if the user group is already associated.
	 */
	public void associateUserGrp(LdapUserGroup userGrp) throws ContainerException {
		// The loop body is empty. The update clause sets isPresent before advancing the index, so
		// the loop stops at the first group matching on ID or name. A clash on either field is
		// rejected.
		boolean isPresent = false;
		for (int index = 0; (index < this.userGroups.size() && isPresent == false); isPresent = ((this.userGroups.get(index).getId() == userGrp.getId()) || 
				(this.userGroups.get(index).getName().equals(userGrp.getName()))) ? true : false, index++);
		if(isPresent)
			throw new ContainerException("User group id or name already associated with this context!");
		else this.userGroups.add(userGrp);
	}
	
	/**
	 * Dissociate a user group from the context associated user groups.
	 * @param userGrp user group to dissociate.
	 */
	public void dissociateUserGrp(LdapUserGroup userGrp) {
		// Removes every group whose name matches, whatever its ID.
		int index = 0;
		// the index only advances when nothing was removed at its position
		while(index < this.userGroups.size())
			if(this.userGroups.get(index).getName().equals(userGrp.getName()))
				this.userGroups.remove(index);
			else
				index++;
	}

	
	/**
	 * Not static, so an instance needs an enclosing container.
	 */
	public class ContainerException extends Exception {
		private static final long serialVersionUID = 5368731571073092944L;
		
		public ContainerException(String message) {
			super(message);
		}
		
	}
	
}
