/*
 * Builds LdapSeekEntry objects from an LdapContext. It derives the JNDI connection environment and
 * a SearchControls that requests only the configured attribute names. Each create overload takes
 * the base DN from the context and differs only in how the controls are made. They are either the
 * default with a count limit of 35, supplied by the caller, or the default with a custom limit.
 * The global CcsContextContainer is consulted only to decide whether a custom socket factory is
 * set.
 */
package LdapUtils;

import TelveNia.CcsContextContainer;
import TelveNia.LdapContext;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.SearchControls;

public class LdapSeekEntryCreator {

	/**
	 * @param ldapContext
	 * @param searchFilter
	 * @return LdapSeekEntry
	 */
	public static LdapSeekEntry create(LdapContext ldapContext, String searchFilter) {
		// Uses the default controls, so the search requests the configured attributes and returns
		// at most 35 entries.
		LdapSeekEntry retVal = new LdapSeekEntry(getEnvironmentFromLdapContext(ldapContext),
                                                 ldapContext.getLDAP_BASE_DN(),
				                                 searchFilter,
				                                 getSearchControlsFromLdapContext(ldapContext), 
				                                 ldapContext);		
		return retVal;
	}

	/**
	 * @param ldapContext
	 * @param searchFilter
	 * @param searchControls
	 * @return LdapSeekEntry
	 */
	public static LdapSeekEntry create(LdapContext ldapContext, String searchFilter, SearchControls searchControls) {
		// The caller's controls are used as given, so no attribute list or count limit is applied
		// here.
		LdapSeekEntry retVal = new LdapSeekEntry(getEnvironmentFromLdapContext(ldapContext), 
                                                 ldapContext.getLDAP_BASE_DN(),
                                                 searchFilter, 
                                                 searchControls, 
                                                 ldapContext);
		return retVal;
	}

	/**
	 * @param ldapContext
	 * @param searchFilter
	 * @param customCountLimit
	 * @return LdapSeekEntry
	 */
	public static LdapSeekEntry create(LdapContext ldapContext,	String searchFilter, int customCountLimit) {
		// Same as the first overload, except the count limit comes from the caller.
		LdapSeekEntry retVal = new LdapSeekEntry(getEnvironmentFromLdapContext(ldapContext), 
				                                ldapContext.getLDAP_BASE_DN(),
				                                searchFilter, 
				                                getSearchControlsFromLdapContext(ldapContext, customCountLimit), 
				                                ldapContext);
		return retVal;
	}

	/**
	 * @param ldapContext
	 * @return Hashtable
	 */
	public static Hashtable<String, String> getEnvironmentFromLdapContext(LdapContext ldapContext) {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		// Scheme is ldaps when isSsl is true and ldap otherwise, followed by server, a colon, the
		// port and a trailing slash.
		env.put(Context.PROVIDER_URL,(ldapContext.isSsl() ? "ldaps://" : "ldap://") + ldapContext.getLDAP_SERVER_URL() + ":" + ldapContext.getLDAP_SERVER_PORT() + "/");
		String userName  = ldapContext.getLDAP_USERNAME();
		// Only a non-empty username adds simple-bind principal and credentials. With a null or
		// empty one, no security keys are set.
		if(userName != null && !userName.equals("")) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, userName);
			env.put(Context.SECURITY_CREDENTIALS,ldapContext.getLDAP_PASSWORD());
		}
		// Makes JNDI follow referrals itself instead of raising ReferralException to the caller.
		env.put(Context.REFERRAL, "follow");
		
		// The socket factory class is named only when the container exists, its
		// isIgnoreLdapsCertificate flag is on, and the connection uses SSL. JNDI loads that class
		// by name.
		if (CcsContextContainer.getInstance() != null && CcsContextContainer.getInstance().isIgnoreLdapsCertificate() && ldapContext.isSsl()) {
			env.put("java.naming.ldap.factory.socket", "LdapUtils.LdapSSLSocketFactory");
		}

		return env;
	}

	/**
	 * @param ldapContext
	 * @return SearchControls
	 */
	public static SearchControls getSearchControlsFromLdapContext(LdapContext ldapContext) {
		// The requested attributes are the fifteen configured names plus every entry of the phone
		// array.
		SearchControls ctls = new SearchControls();
		String[] tmpAttributes = {ldapContext.getSTR_NAME(),
				                  ldapContext.getSTR_EMAIL(),
				                  ldapContext.getSTR_COMPANY(),
				                  ldapContext.getSTR_DEPARTMENT(),
				                  ldapContext.getSTR_ROOM(),
				                  ldapContext.getSTR_BUILDING(),
				                  ldapContext.getSTR_LOCATION(),
				                  ldapContext.getSTR_COUNTRY(),
				                  ldapContext.getSTR_SCDID(),
				                  ldapContext.getSTR_GIVENNAME(),
				                  ldapContext.getSTR_SURNAME(),
				                  ldapContext.getSTR_DISPLAY_NAME(),
				                  ldapContext.getSTR_FAX(),
				                  ldapContext.getSTR_POBOX(),
				                  ldapContext.getSTR_DESCRPT()
			                    };

		final ArrayList<String> attributeArray = new ArrayList<String>();
		for (int i = 0; i < tmpAttributes.length; i++) {
			// Null or empty names are skipped, so unconfigured attributes are not requested.
			if(tmpAttributes[i] != null &&  tmpAttributes[i].compareTo("") != 0) {
				attributeArray.add(tmpAttributes[i]);
			}
		}
		// The phone array getter is called on every pass. A null array throws
		// NullPointerException.
		for (int i = 0; i < ldapContext.getSTR_PHONE_ARY().length; i++) {
			
			if(ldapContext.getSTR_PHONE_ARY()[i] != null && ldapContext.getSTR_PHONE_ARY()[i].compareTo("") != 0) {
				attributeArray.add(ldapContext.getSTR_PHONE_ARY()[i]);
			}
		}

		// Joins the names with commas, then cuts the final comma and splits them back. For
		// example, cn and mail become "cn,mail," then "cn,mail", then {"cn","mail"}. If no name is
		// configured, helpString is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String helpString = "";
		for (int i = 0; i < attributeArray.size(); i++) {
			helpString += attributeArray.get(i) + ",";
		}
		String[] helpStringArray = helpString.substring(0, helpString.length()-1).split(",");
		ctls.setReturningAttributes(helpStringArray);
		// Only the attributes are read. An entry object would keep the connection open after the
		// search closes its context.
		ctls.setReturningObjFlag(false);
		// Subtree scope searches the base entry and everything below it.
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// A search matching more than 35 entries raises SizeLimitExceededException, which
		// MultipleLdapSeeker passes on to its caller.
		ctls.setCountLimit(35);
		ctls.setDerefLinkFlag(true); //we should follow links!
		return ctls;
	}

	/**
	 * @param ldapContext
	 * @param customCountLimit
	 * @return SearchControls
	 */
	
	public static SearchControls getSearchControlsFromLdapContext(LdapContext ldapContext,	int customCountLimit)	 {
		// Builds the same attribute list as the default version. Only the count limit differs.
		SearchControls ctls = new SearchControls();
		String[] tmpAttributes = {ldapContext.getSTR_NAME(),
				                  ldapContext.getSTR_EMAIL(),
				                  ldapContext.getSTR_COMPANY(),
				                  ldapContext.getSTR_DEPARTMENT(),
				                  ldapContext.getSTR_ROOM(),
				                  ldapContext.getSTR_BUILDING(),
				                  ldapContext.getSTR_LOCATION(),
				                  ldapContext.getSTR_COUNTRY(),
				                  ldapContext.getSTR_SCDID(),
				                  ldapContext.getSTR_GIVENNAME(),
				                  ldapContext.getSTR_SURNAME(),
				                  ldapContext.getSTR_DISPLAY_NAME(),
				                  ldapContext.getSTR_FAX(),
				                  ldapContext.getSTR_POBOX(),
				                  ldapContext.getSTR_DESCRPT()
								};
		
		final ArrayList<String> attributeArray = new ArrayList<String>();
		for (int i = 0; i < tmpAttributes.length; i++) {
			if(tmpAttributes[i] != null && tmpAttributes[i].compareTo("") != 0) {
				attributeArray.add(tmpAttributes[i]);
			}
		}
		for (int i = 0; i < ldapContext.getSTR_PHONE_ARY().length; i++) {
			
			if(ldapContext.getSTR_PHONE_ARY()[i] != null  && ldapContext.getSTR_PHONE_ARY()[i].compareTo("") != 0) {
				attributeArray.add(ldapContext.getSTR_PHONE_ARY()[i]);
			}
		}

		String helpString = "";
		for (int i = 0; i < attributeArray.size(); i++) {
			helpString += attributeArray.get(i) + ",";
		}
		String[] helpStringArray = helpString.substring(0, helpString.length()-1).split(",");
		ctls.setReturningAttributes(helpStringArray);
		ctls.setReturningObjFlag(false);
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		// Per SearchControls, a limit of 0 means no limit on returned entries.
		ctls.setCountLimit(customCountLimit);
		ctls.setDerefLinkFlag(true); //we should follow links!
		return ctls;
	}

}
