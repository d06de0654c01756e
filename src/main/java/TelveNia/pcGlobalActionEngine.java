/*
 * Looks up users for a list of phone numbers through a new LDAP connector built from the context,
 * disconnecting before returning the result.
 */
package TelveNia;

import java.util.ArrayList;

public class pcGlobalActionEngine {
	public pcGlobalActionEngine() {
		
	}
	
	
	public ArrayList getUsersInfo(contextContainer context, ArrayList PPHONES) throws Exception {
		ccsLDAPConnector LDAP = null;
		
		LDAP = new ccsLDAPConnector(context);
		
		ArrayList users = LDAP.getUsersByPhones( PPHONES );
		LDAP.disconnect();
		
		return users;
	}

}
