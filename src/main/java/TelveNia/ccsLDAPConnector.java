/*
 * Looks up people in one or more LDAP directories by phone number, name, department, room or a raw
 * filter, and returns them as ccsUser objects. The constructor opens a DirContext for each
 * configured server and copies the attribute names and match settings from the context container.
 * Each public lookup builds a filter string and hands it to obtainUsersByLdapSearch, which runs it
 * through searchAllDirContexts, sorts the hits by name, drops adjacent repeated names and maps
 * each entry through createCcsUser. The phone lookups then keep only users whose hasPhoneNumber
 * accepts the requested number. disconnect() closes the contexts opened by the constructor.
 */
package TelveNia;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ccsLDAPConnector {
	
	/**
	 * Holds only the contexts that opened successfully, so it can be empty, and then every search
	 * returns no entries.
	 */
	private ArrayList<DirContext> ctxList;
	private String STR_NAME;
	/**
	 * Attribute that every phone filter matches against; it is not in the list of returned
	 * attributes.
	 */
	private String STR_SEARCH_PHONE;
	private String STR_EMAIL;
	private String STR_COMPANY;
	private String STR_BUILDING;
	private String STR_DEPARTMENT;
	private String STR_ROOM;
	private String STR_COUNTRY;
	private String STR_LOCATION;
	private String STR_SCDID;
	private String STR_GIVENNAME;
	private String STR_SURNAME;
	private String STR_DISPLAY_NAME;
	private String STR_FAX;
	private String STR_POBOX;
	private String STR_DESCRPT;
	private String searchBase;
	/**
	 * "1" selects exact phone matching; any other value selects a leading-wildcard match on the
	 * last MaxLengthCIWildcardNumber characters of the number.
	 */
	private String TelePhoneNumberMatch;
	private int MaxLengthCIWildcardNumber;
	/**
	 * Parallel to STR_PHONE_ARY_SEARCHABLE: attribute j is added to phone filters only when slot j
	 * of that array is "yes" in any case, and its value is stored in phone slot j of the user, so
	 * the searchable array must be at least as long.
	 */
	private String [] STR_PHONE_ARY;
	private String [] STR_PHONE_ARY_SEARCHABLE;
	/**
	 * Stays null unless the two-argument constructor is used; every log call checks for null
	 * first.
	 */
	private Logger logger=null;
	
	/**
	 * Returns null rather than an empty list when nothing is found or no entry has a phone, so
	 * callers test for null.
	 */
	private ArrayList obtainUsersByLdapSearch(String searchFilter) throws Exception {
		
		SearchControls ctls = new SearchControls();
		String[] tmpAttributes = { STR_NAME, STR_EMAIL, STR_COMPANY, STR_DEPARTMENT, STR_ROOM, STR_BUILDING, STR_LOCATION, STR_COUNTRY, STR_SCDID, STR_GIVENNAME, STR_SURNAME, STR_DISPLAY_NAME, STR_FAX, STR_POBOX, STR_DESCRPT };

        // Specify the attributes to return
        ArrayList attributeArray = new ArrayList();
        // Null or empty attribute names are left out so unconfigured fields are not requested from
        // the server.
        for (int i =0; i < tmpAttributes.length; i++) {
			if (tmpAttributes[i] != null && tmpAttributes[i].compareTo("")!=0) {
				attributeArray.add(tmpAttributes[i]);
			}
        }
        for (int i =0; i < STR_PHONE_ARY.length; i++) {
        	if (STR_PHONE_ARY[i] != null && STR_PHONE_ARY[i].compareTo("")!=0) {
				attributeArray.add(STR_PHONE_ARY[i]);
			}
        }
        String helpString = "";
        for (int i =0 ; i < attributeArray.size(); i++) {
        	helpString = helpString + attributeArray.get(i) + ",";
        }
        // The names are joined with commas and split again, which drops the trailing comma; at
        // least one attribute name must be configured, because an empty list makes substring(0,
        // -1) throw.
        String[] helpStringArray = helpString.substring(0, helpString.length() - 1).split(",");
        ctls.setReturningAttributes(helpStringArray);
        // Only the attributes are read. An entry object would keep the connection open after
        // disconnect().
        ctls.setReturningObjFlag(false);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Caps the number of entries each directory search may return at 35.
        ctls.setCountLimit(35);
        ctls.setDerefLinkFlag(true);
        
        // Search for entries based on LDAP search filter
        ArrayList array = searchAllDirContexts(searchFilter, ctls);
        
        // sort the results by name
    	Object[] sortedResults = array.toArray();
    	// Sorting puts equal names next to each other, which the duplicate skipping below depends
    	// on.
    	Arrays.sort(sortedResults, myComparator);
        
        // to be returned values
        ArrayList users = new ArrayList();
        
        if (sortedResults.length>0) {
    		SearchResult firstEntry = null;
    		firstEntry = (SearchResult) sortedResults[0];
    		ccsUser firstUser = createCcsUser(firstEntry);
    		// Entries without any configured phone value are dropped here and in the loop below.
    		if (firstUser.getPhoneUnformated() != null) {
        		users.add(firstUser);
    		}
    		// Tracks the last name seen; it is set even when the first entry was dropped for
    		// having no phone.
    		String userSTRNAME = (firstEntry.getAttributes().get(STR_NAME) != null ? (String) firstEntry.getAttributes().get(STR_NAME).get(): null);
    		// Iterate over the remaining entries, skipping repeated names
    		for (int j = 1; j < sortedResults.length;j++) {
        		SearchResult nextEntry = null;
                nextEntry = (SearchResult) sortedResults[j]; 
            	String nextSTRNAME = (nextEntry.getAttributes().get(STR_NAME) != null ? (String) nextEntry.getAttributes().get(STR_NAME).get(): null);
            	// The comparison is case-sensitive, so "Smith" and "SMITH" are both kept. An entry
            	// without a name is kept too.
            	if (nextSTRNAME == null || !nextSTRNAME.equals(userSTRNAME)) {
                	// For sorted names Ann, Ann, Bob the second Ann is skipped and Bob is kept;
                	// the second Ann is skipped even if the first was dropped for lacking a phone,
                	// because the name was still recorded.
                	userSTRNAME = nextSTRNAME;
                	
        			ccsUser user = createCcsUser(nextEntry);
       				if (user.getPhoneUnformated() != null) {
                		users.add(user);
       				}
                }
    		}
        } else {
        	return null;
        }
        if (users.size() == 0) return null;
        return users;
	}
	
	/**
	 * Copies the first value of each configured attribute that the entry carries; attributes the
	 * entry lacks leave the user field unset, and phone attribute i goes to phone slot i.
	 */
	private ccsUser createCcsUser(SearchResult nextEntry) throws NamingException {
		ccsUser user = new ccsUser();
	    if (nextEntry.getAttributes().get(STR_NAME) != null) {
	    	user.setName((String) nextEntry.getAttributes().get(STR_NAME).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_EMAIL) != null) {
	    	user.setEmail((String) nextEntry.getAttributes().get(STR_EMAIL).get());
	    }
	    if (nextEntry.getAttributes().get(STR_COMPANY) != null) {
	    	user.setCompany((String) nextEntry.getAttributes().get(STR_COMPANY).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_DEPARTMENT) != null) {
	    	user.setDepartment((String) nextEntry.getAttributes().get(STR_DEPARTMENT).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_ROOM) != null) {
	    	user.setRoom((String) nextEntry.getAttributes().get(STR_ROOM).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_BUILDING) != null) {
	    	user.setBuilding((String) nextEntry.getAttributes().get(STR_BUILDING).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_SCDID) != null) {
	    	user.setScdid((String) nextEntry.getAttributes().get(STR_SCDID).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_COUNTRY) != null) {
	    	user.setCountry((String) nextEntry.getAttributes().get(STR_COUNTRY).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_LOCATION) != null) {
	    	user.setLocation((String) nextEntry.getAttributes().get(STR_LOCATION).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_COUNTRY) != null) {
	    	user.setCountry((String) nextEntry.getAttributes().get(STR_COUNTRY).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_GIVENNAME) != null) {
	    	user.setGivenName((String) nextEntry.getAttributes().get(STR_GIVENNAME).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_SURNAME) != null) {
	    	user.setSurname((String) nextEntry.getAttributes().get(STR_SURNAME).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_DISPLAY_NAME) != null) {
	    	user.setDisplayName((String) nextEntry.getAttributes().get(STR_DISPLAY_NAME).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_FAX) != null) {
	    	user.setFax((String) nextEntry.getAttributes().get(STR_FAX).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_POBOX) != null) {
	    	user.setPOBox((String) nextEntry.getAttributes().get(STR_POBOX).get());
	    }
 	    if (nextEntry.getAttributes().get(STR_DESCRPT) != null) {
	    	user.setDescription((String) nextEntry.getAttributes().get(STR_DESCRPT).get());
	    }
	    for (int i = 0; i < STR_PHONE_ARY.length; i++) {
			if (nextEntry.getAttributes().get(STR_PHONE_ARY[i]) != null) {
		        user.setPhoneArray((String) nextEntry.getAttributes().get(STR_PHONE_ARY[i]).get(),i);
			}
	    }
	    return user;
	}
	
	public ccsLDAPConnector(contextContainer context) throws ccsNoLDAPConnectionException {
		// Any contextContainer that is not a MultiContextContainer makes this cast throw
		// ClassCastException.
		MultiContextContainer mc = (MultiContextContainer) context; 
		int numOfContexts = mc.contexts.size();
		ctxList = new ArrayList<DirContext>();
		for (int index = 0; index < numOfContexts; index++) {
			// Environment
			Hashtable env = new Hashtable();
			//Set Environment
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL,"ldap://" + mc.contexts.get(index).getLDAPServerURL() + ":" + mc.contexts.get(index).getLDAPServerPort() + "/");
			String userName = mc.contexts.get(index).getLDAPUsername();
			// A simple bind is used only when a user name is configured; otherwise the context is
			// opened without credentials.
			if (userName != null && !userName.equals("")) {
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, userName);
				env.put(Context.SECURITY_CREDENTIALS, mc.contexts.get(index).getLDAPPassword());
			}
			// The provider chases referrals itself; searchAllDirContexts still handles a
			// ReferralException if one reaches it.
			env.put(Context.REFERRAL, "follow");
			// When the shared container asks to ignore LDAPS certificates, connections are made
			// through the custom socket factory class named here.
			if (CcsContextContainer.getInstance() != null && CcsContextContainer.getInstance().isIgnoreLdapsCertificate())
				env.put("java.naming.ldap.factory.socket", "LdapUtils.LdapSSLSocketFactory");
	        //Create the initial context; unreachable servers are skipped
			try {
				// Creating the InitialDirContext connects to the server; a server that fails here
				// is left out of ctxList without any message.
				ctxList.add(new InitialDirContext(env));
			} catch (NamingException e) {
				continue;
			}
		} 
		// Set all the global variables to the ones from the contextContainer
		STR_NAME 					= context.getLDAPName();
		STR_SEARCH_PHONE 			= context.getLDAPSearchPhone();
		STR_PHONE_ARY 				= context.getLDAPPhoneAry();
		STR_PHONE_ARY_SEARCHABLE 	= context.getLDAPPhoneSearchableAry();
		STR_EMAIL 					= context.getLDAPeMail();
		STR_COMPANY 				= context.getLDAPCompany();
		STR_DEPARTMENT 				= context.getLDAPDepartment();
		STR_ROOM 					= context.getLDAPRoom();
		STR_BUILDING 				= context.getLDAPBuilding();
		STR_COUNTRY 				= context.getLDAPCountry();
		STR_LOCATION 				= context.getLDAPLocation();
		STR_SCDID 					= context.getLDAPSCDID();
		STR_GIVENNAME 				= context.getLDAPgivenName();
		STR_SURNAME 				= context.getLDAPSurname();
		STR_DISPLAY_NAME 			= context.getLDAPdisplayName();
		STR_FAX 					= context.getLDAPFax();
		STR_POBOX 					= context.getLDAPPOBox();
		STR_DESCRPT 				= context.getLDAPDescrpt();
		searchBase 					= context.getLDAPBaseDN();
		TelePhoneNumberMatch 		= context.getTelePhoneNumberMatch();
		MaxLengthCIWildcardNumber 	= context.getMaxLengthCIWildcardNumber();
		
	}

	/**
	 * Same as the single-argument constructor, but search progress and errors are also sent to the
	 * given logger.
	 */
	public ccsLDAPConnector(contextContainer context, java.util.logging.Logger logger) throws ccsNoLDAPConnectionException {
		this(context);
		this.logger=logger;
	}
	
	// Orders search results by their name attribute
    Comparator myComparator = new Comparator() {
        // Orders by the first value of the name attribute using case-sensitive String.compareTo;
        // if either entry lacks the name, the exception is printed and the pair is treated as
        // equal.
        public int compare(Object o1, Object o2) {
        	try {
        		SearchResult sr1 = (SearchResult)o1;
        		SearchResult sr2 = (SearchResult)o2;
        		String s1 = (String)sr1.getAttributes().get(STR_NAME).get(0);
        		String s2 = (String)sr2.getAttributes().get(STR_NAME).get(0);
        		return s1.compareTo(s2);
        	} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
            
        }
    };

    /**
     * Counts runs of adjacent users with the same name, ignoring case, keyed by the upper-cased
     * name with the count as a string. For Ann, ANN, Bob the result is ANN mapped to "2" and BOB
     * mapped to "1"; a name that reappears later after a different one is reset to "1". Every user
     * must have a name, or getName().equalsIgnoreCase throws.
     */
    public Hashtable getNumbersOfUsersPerName(ArrayList users) {
		String tmp_name = "";
		Hashtable filteredTable = new Hashtable();
		for (int i=0; i < users.size(); i++) {
			if (((ccsUser)users.get(i)).getName().equalsIgnoreCase(tmp_name)) {
				String userName = ((ccsUser)users.get(i)).getName().toUpperCase();
				String helpString = (String)filteredTable.get(userName);
				int value = Integer.parseInt(helpString);
				filteredTable.put(((ccsUser)users.get(i)).getName().toUpperCase(), String.valueOf(value + 1));
			} else {
				filteredTable.put(((ccsUser)users.get(i)).getName().toUpperCase(), String.valueOf(1));
			}
			tmp_name = ((ccsUser)users.get(i)).getName();
		}
        return filteredTable;
    }
	
	public ArrayList getUsersByName(String cn) throws Exception {
		
		// Several names are separated by ",,"; for "Ann,,Bob" the filter is an OR of one equality
		// term per name on STR_NAME, and empty pieces are skipped. The values are escaped, so a *
		// in a name is matched literally.
		String[] names = cn.split(",,");
		String searchString = "";
		
		for (int i = 0; i < names.length; i++) {
			if (names[i].compareTo("")!=0) {
				searchString += "(" + STR_NAME + "=" + escapeFilterValue(names[i]) + ")";
			}
		}
		
		return obtainUsersByLdapSearch("(|" + searchString + ")");
	}
	
	public ArrayList getUsersByFilter(String Filter) throws Exception {
        
        // Filter is inserted unescaped between "(&(" and "))", so callers must escape any values
        // themselves.
        String searchFilter = "(&("+ Filter + "))";
        
        return obtainUsersByLdapSearch(searchFilter);
        
	}
	
	public ArrayList getUsersFromSameDepartment(String PPHONE) throws Exception {
		// The reference user comes from the phone lookup; when none matches,
		// ccsUserNotFoundException is thrown.
		ccsUser tmp_user = getUserByPhone(PPHONE);
		    if (tmp_user == null) {
		      throw new ccsUserNotFoundException();
		    } 
		    // A user without a department yields a null from escapeFilterValue, which string
		    // concatenation turns into the literal text null.
		    String searchFilter = "(" + STR_DEPARTMENT + "=" + escapeFilterValue(tmp_user.getDepartment())+ ")";
		    return getUsersByFilter(searchFilter);
	}
	
	public ArrayList getUsersFromSameRoom(String PPHONE) throws Exception {
	    ccsUser tmp_user = getUserByPhone(PPHONE);
	    if (tmp_user == null) {
	      throw new ccsUserNotFoundException();
	    } 
	    String searchFilter = "";
	    // STR_BUILDING must not be null here; a non-empty building attribute adds a building term
	    // to the country, location and room terms.
	    if (!STR_BUILDING.equals("")) { // a building attribute is configured, so filter on it as well
	    	searchFilter = "(" +
				STR_COUNTRY + "=" + escapeFilterValue(tmp_user.getCountry()) + //Country
	    	")(" +
				STR_LOCATION + "=" + escapeFilterValue(tmp_user.getLocation())+ //location
	    	")(" +
				STR_BUILDING + "=" + escapeFilterValue(tmp_user.getBuilding())+ // building
			")(" + 
		    	STR_ROOM + "=" + escapeFilterValue(tmp_user.getRoom()) + // room
	    	")";
	    } else { // no building attribute: filter on country, location and room only
		searchFilter = "(" +
			STR_COUNTRY + "=" + escapeFilterValue(tmp_user.getCountry()) + //Country
		")(" +
			STR_LOCATION + "=" + escapeFilterValue(tmp_user.getLocation()) + //location
		")(" + 
			STR_ROOM + "=" + escapeFilterValue(tmp_user.getRoom()) + // room
		")";
	    }
	    return getUsersByFilter(searchFilter);
	}
    
	/**
	 * Builds one OR filter over all phone attributes for all numbers, skipping entries equal to
	 * "unknown". The OR wrapper is applied after each number, so two numbers give an outer OR that
	 * contains the first number's OR followed by the second number's terms.
	 */
	public ArrayList getUsersByPhones(ArrayList PPHONES) throws Exception {
	    String searchFilter = "";
	    if (TelePhoneNumberMatch.equals("1")) {
	    	for (int i=0; i < PPHONES.size(); i++) {
	    		if (!PPHONES.get(i).toString().equals("unknown")) {
	    			searchFilter +=  "(" + STR_SEARCH_PHONE + "=" + escapeFilterValue(PPHONES.get(i).toString()) + ")";
	    			for (int j = 0; j < STR_PHONE_ARY.length; j++) {
	    			    if (!STR_PHONE_ARY[j].equals("") && STR_PHONE_ARY_SEARCHABLE[j].toLowerCase().equals("yes")) { //check if configuration is set correcty
	    			    	searchFilter +=  "(" + STR_PHONE_ARY[j] + "=" + escapeFilterValue(PPHONES.get(i).toString()) + ")";
	    			    }
	    			}    			
		    	    searchFilter = "(|" + searchFilter + ")";
	    		}
	    	}
	    } else {
	    	for (int i=0; i < PPHONES.size(); i++) {
	    		String tmpPhone = PPHONES.get(i).toString(); 
	    		if (!tmpPhone.equals("unknown")) {
	    			// With MaxLengthCIWildcardNumber 8, "+49891234567" has length 12, so
	    			// substring(4) gives "91234567" and the filter value becomes *91234567;
	    			// shorter numbers are used whole.
	    			String searchPhone = escapeFilterValue(tmpPhone.substring(Math.max(0, tmpPhone.length() - MaxLengthCIWildcardNumber), tmpPhone.length()));
	    			searchFilter +=  "(" + STR_SEARCH_PHONE + "=*" + searchPhone + ")";
	    			for (int j = 0; j < STR_PHONE_ARY.length; j++) {
	    			    if (!STR_PHONE_ARY[j].equals("") && STR_PHONE_ARY_SEARCHABLE[j].toLowerCase().equals("yes")) { //check if configuration is set correcty
	    			    	searchFilter +=  "(" + STR_PHONE_ARY[j] + "=*" + searchPhone + ")";
	    			    }
	    			}
		    	    searchFilter = "(|" + searchFilter + ")";
	    		}
	    	}
	    }	
	    // An empty list, or one holding only "unknown", produces no filter and returns null
	    // without searching.
	    if (searchFilter.equals("")) {
	    	return null;
	    }	
	    // LDAP-Search 
	    ArrayList users = obtainUsersByLdapSearch(searchFilter);
	    ArrayList returnUsers = new ArrayList();

	    // obtainUsersByLdapSearch never returns an empty list, so null here means no usable entry
	    // was found.
	    if (users == null || users.get(0) == null) {
	    	//there are no reults in the users Array so we can avoid all the heavy calculations below...
	    	return null;	    	
	    } else {
		    // A user is added once for every requested number it holds, so a user matching two
		    // numbers appears twice; the result can be an empty list when the directory hits all
		    // fail hasPhoneNumber.
		    for (int i=0; i < users.size(); i++) {
		    	ccsUser tmpUser = (ccsUser) users.get(i);
		    	for (int j=0; j < PPHONES.size(); j++) {
		    		if (tmpUser.hasPhoneNumber(PPHONES.get(j).toString())) {
		    			returnUsers.add(tmpUser);
		    		}
		    	}
		    }
		    return returnUsers;
	    }	    
	}

    /*
     * This methode makes an ldap-search based on a single Phone-number
     * 
     */
	
	public ccsUser getUserByPhone(String PPHONE) throws Exception {
	    String searchFilter = "";
	    String searchPhone = "";
	    
	    if (TelePhoneNumberMatch.equals("1")) {
	    	// "unknown" leaves searchPhone empty, which returns null below.
	    	if(!PPHONE.equals("unknown")) {
	    		searchPhone = escapeFilterValue(PPHONE);
	    	}
	    } else {
	    	if (!PPHONE.equals("unknown")) {
    			searchPhone = "*" + escapeFilterValue(PPHONE.substring(Math.max(0, PPHONE.length() - MaxLengthCIWildcardNumber), PPHONE.length()));
	    	}
	    }	
	    if (searchPhone.equals("")) {
	    	return null;
	    }	
	    //Create Search-Filter
	    searchFilter = "(" + STR_SEARCH_PHONE + "=" + searchPhone + ")";
		// The same value, a wildcard pattern or the exact number, is matched against
		// STR_SEARCH_PHONE and every searchable phone attribute.
		for (int j = 0; j < STR_PHONE_ARY.length; j++) {
		    if (!STR_PHONE_ARY[j].equals("") && STR_PHONE_ARY_SEARCHABLE[j].toLowerCase().equals("yes")) { //check if configuration is set correcty
		    	searchFilter +=  "(" + STR_PHONE_ARY[j] + "=" + searchPhone + ")";
		    }
		}    			
	    searchFilter = "(|" + searchFilter + ")";
	    if (searchFilter.equals("")) {
	    	return null;
	    }	
	    // LDAP-Search 
	    ArrayList users = obtainUsersByLdapSearch(searchFilter);
	    // Check the correctness of the search-results
	    if (users != null) {
		    // Returns the first user, in name order, whose numbers pass hasPhoneNumber for the
		    // original unshortened number, so a wildcard hit on a different full number is
		    // rejected.
		    for (int i=0; i < users.size(); i++) {
		    	ccsUser tmpUser = (ccsUser) users.get(i);
	    		if (tmpUser.hasPhoneNumber(PPHONE)) {
	    			// Found correct user -> return it
	    			return tmpUser;
	    		}
		    }
	    }
	    // No correct User found -> Return null 
	    return null;	    	    
	}

	/**
	 * Unlike getUserByPhone, "unknown" is not filtered out, and all users passing hasPhoneNumber
	 * are returned, which may be an empty list.
	 */
	public ArrayList getUserByPhoneAndName(String PPHONE, String PNAME) throws Exception {
		String searchFilter = "";
		String searchPhone = "";
		
		if (TelePhoneNumberMatch.equals("1")) {
			searchPhone = escapeFilterValue(PPHONE);
		} else {
			searchPhone = "*" + escapeFilterValue(PPHONE.substring(Math.max(0, PPHONE.length() - MaxLengthCIWildcardNumber), PPHONE.length()));
		}	
	    //Create Search-Filter
	    searchFilter = "(" + STR_SEARCH_PHONE + "=" + searchPhone + ")";
		for (int i = 0; i < STR_PHONE_ARY.length; i++) {
		    if (!STR_PHONE_ARY[i].equals("") && STR_PHONE_ARY_SEARCHABLE[i].toLowerCase().equals("yes")) { //check if configuration is set correcty
		    	searchFilter +=  "(" + STR_PHONE_ARY[i] + "=" + searchPhone + ")";
		    }
		}    			
		searchFilter = "(|" + searchFilter + ")";
		// A non-null name is ANDed with the phone OR, so both must match; null searches by phone
		// only.
		if (PNAME != null) {
		searchFilter = "(&" + searchFilter + "(" + STR_NAME + "=" + escapeFilterValue(PNAME) +  "))";
		}
		// LDAP-Search 
		ArrayList users = obtainUsersByLdapSearch(searchFilter);  
		ArrayList returnUsers = new ArrayList();
	    // Check the correctness of the search-results
	    if (users != null) {
		    for (int i=0; i < users.size(); i++) {
		    	ccsUser tmpUser = (ccsUser) users.get(i);
		    	if (tmpUser.hasPhoneNumber(PPHONE)) {
		    		returnUsers.add(tmpUser);
		    	}
		    }
		    return returnUsers;
	    }
	    // No correct User found -> Return null 
	    return null;	    	    			
	}
	
	/**
	 * Escapes the filter special characters as backslash plus two hex digits, so "a*(b)" becomes
	 * a\2a\28b\29; other characters pass through unchanged.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void disconnect() {
		// Each context is closed in turn; a failure is printed and the remaining contexts are
		// still closed.
		for (DirContext ctx : ctxList) {
			try {
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Appends the hits of every context in ctxList to one list, in context order, so results from
	 * several directories are merged before sorting.
	 */
	private ArrayList<SearchResult> searchAllDirContexts(String searchFilter, SearchControls ctls) throws NamingException {
		
		ArrayList<SearchResult> array = new ArrayList<SearchResult>();
		
		NamingEnumeration answer;
		
		for (DirContext ctx : ctxList) {
			// iterate over all referrals if they exist...
			boolean moreReferrals = true;
			try {
				// On a ReferralException, ctx is switched to the referral context and the search
				// is repeated there until one run completes. Only the local loop variable changes,
				// so the referral context is not added to ctxList and disconnect() does not close
				// it.
				while (moreReferrals) {
					try {
						if (logger != null) logger.info("Starting search in context: "+ctx.getEnvironment().get(Context.PROVIDER_URL));
						// searchBase is applied as the same base name in every context.
						answer = ctx.search(searchBase, searchFilter, ctls);
						if (logger != null) logger.info("Search done in: "+ctx.getEnvironment().get(Context.PROVIDER_URL));
						if (logger != null) logger.info("Starting to fetch the elements.");
						// iterate over the result set and prepare the output...
						while (answer.hasMore()) {
							// If this loop throws partway through, entries already added stay in
							// the list.
							SearchResult sr = (SearchResult) answer.next();
							array.add(sr);
						}
						if (logger != null) logger.info("All elements recieved.");
						// Set only after the enumeration is fully read, so a referral raised
						// during reading also causes a retry.
						moreReferrals=false;
					} catch(ReferralException e) {
						System.out.println("Found referral, trying to resolve");
						if (logger != null) {
							logger.severe("Found referral, trying to resolve:");
							logger.severe((String) e.getReferralInfo());
						}
						if (moreReferrals)
							ctx = (DirContext)e.getReferralContext();
					}
				}
			} catch (PartialResultException e) {
				  System.out.println("ccs: LDAP exception: ");
				  if (logger != null) {
					  logger.severe("ccs: LDAP exception:");
					  StringWriter sw = new StringWriter();
					  PrintWriter pw = new PrintWriter(sw);
					  e.printStackTrace(pw);
					  logger.severe(sw.toString());
				  }
				  e.printStackTrace();
			}
		}
		return array;
	}
}
