package TelveNia;

import IxroZa.StatusServerConnector;
import IxroZa.StatusServerXMLMessage;
import IxroZa.StatusServerXMLMessageParser;

import mivoLio.ccsCommandItem;
import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneMenu;
import mivoLio.ccsPhoneText;
import mivoLio.ccsPhoneTextString;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.naming.SizeLimitExceededException;

public class ccsGlobalActionsEngine {

	/**
	 * Search actions
	 */
	protected static final String ACTION_SEARCH_IN_DEPARTMENT = "ACTION_SEARCH_IN_DEPARTMENT";
	protected static final String ACTION_SEARCH_IN_ROOM = "ACTION_SEARCH_IN_ROOM";
	/**
	 * Global application actions
	 */
	public static final String ACTION_SEARCH_BY_NUMBER = "ACTION_SEARCH_BY_NUMBER";
	public static final String ACTION_SEARCH_BY_NAME = "ACTION_SEARCH_BY_NAME";
	public static final String ACTION_SEARCH_BY_ROOM = "ACTION_SEARCH_BY_ROOM";
	public static final String ACTION_REDO_LAST_SEARCH = "ACTION_REDO_LAST_SEARCH";
	public static final String ACTION_DELETE_LAST_SEARCHES = "ACTION_DELETE_LAST_SEARCHES";
	public static final String ACTION_MAIL_ME = "ACTION_MAIL_ME";
	/**
	 * Global application info options
	 */
	public static final String OPTION_INFO = "OPTION_INFO";
	public static final String OPTION_ALL = "OPTION_ALL";
	public static final String OPTION_EXACT = "OPTION_EXACT";
	public static final String OPTION_MULTIUSERS = "OPTION_MULTIUSERS";
	/**
	 * maximum number of users we want to display due to call detail informations
	 */
	public static final int NB_MAX_OF_ENTRIES_DISPLAYABLE = 37;
	public static final int NB_MAX_OF_ENTRIES_ = 300;

	/**
	 * Connected partners
	 */
	private ArrayList connectedPartners = null;

	/**
	 * Object for number transformations
	 */
	private phoneNumberTransformer PNT = null;
	/**
	 * Resource bundle for country dependent labels
	 */
	private ResourceBundle RTexts = null;
	/**
	 * The application URL of this CCS
	 */
	private String CCSApplURL = null;

	private String getCAPPhoneMenu(ccsUser user, contextContainer context,
			int noOfConUsers, String pphone) {
		String PhoneUnform = null;

		if (pphone == null)
			pphone = "";

		// create a CAP menu for this user
		ArrayList line1 = new ArrayList();
		line1.add(new ccsPhoneTextString(user.getName(), ccsPhoneTextString.TYPE_STRING));
		ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

		/**
		 * now read all items set by the user in the LDAP
		 */
		String Phone = user.getPhone();
		String Mobile = user.getMobile();
		String AltNo1 = user.getAlternateNumber1();
		String AltNo2 = user.getAlternateNumber2();
		String eMail = user.getEmail();
		String Department = new ccsConvertUmlauts().convert(user
				.getDepartment());
		String Building = new ccsConvertUmlauts().convert(user.getBuilding());
		String Room = new ccsConvertUmlauts().convert(user.getRoom());
		String Location = new ccsConvertUmlauts().convert(user.getLocation());

		/**
		 * will be shortend menu items, but this will now include a unique code,
		 * to get away from the too-many-colliding-users-problem
		 */
		if (Phone != null) {
			line1 = new ArrayList();
			// first store completly the number as it is (unformated)
			PhoneUnform = user.getPhoneUnformated();
			// then show the displayformatted one
			line1.add(new ccsPhoneTextString("PHONE", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			if (context.canonicalNumbersInLdap()) {
				line1.add(new ccsPhoneTextString(PNT.transformToDisplay(Phone),
						ccsPhoneTextString.TYPE_STRING));
			} else {
				line1.add(new ccsPhoneTextString(Phone, ccsPhoneTextString.TYPE_STRING));
			}
			if (context.noDial() && pphone.equals(PhoneUnform)) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
						+ "&PPHONE=" + PhoneUnform + "&PNAME="
						+ user.getCommonName() + ";NODIAL"));
			} else if (context.satActivated()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:"
						+ user.getPhone(), false));
			} else {
				if (context.canonicalNumbersInLdap()) {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:" + PNT.transformToDialable(PhoneUnform)));
				} else {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:" + PhoneUnform));
				}
			}
		}
		if (Mobile != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("MOBILE", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			if (context.canonicalNumbersInLdap()) {
				line1.add(new ccsPhoneTextString(PNT.transformToDisplay(Mobile),
						ccsPhoneTextString.TYPE_STRING));
			} else {
				line1.add(new ccsPhoneTextString(Mobile, ccsPhoneTextString.TYPE_STRING));
			}
			if (context.noDial() && pphone.equals(user.getMobileUnformated())) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
						+ "&PPHONE=" + PhoneUnform + "&PNAME="
						+ user.getCommonName() + ";NODIAL"));
			} else if (context.satActivated()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:"
						+ user.getMobile(), false));
			} else {
				if (context.canonicalNumbersInLdap()) {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:"
									+ PNT.transformToDialable(user
											.getMobileUnformated())));
				} else {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:" + user.getMobileUnformated()));
				}
			}
		}
		if (AltNo1 != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("ALTERNATE_NO1", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			if (context.canonicalNumbersInLdap()) {
				line1.add(new ccsPhoneTextString(PNT.transformToDisplay(AltNo1),
						ccsPhoneTextString.TYPE_STRING));
			} else {
				line1.add(new ccsPhoneTextString(AltNo1, ccsPhoneTextString.TYPE_STRING));
			}
			if (context.noDial()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
						+ "&PPHONE=" + PhoneUnform + "&PNAME="
						+ user.getCommonName() + ";NODIAL"));
			} else if (context.satActivated()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:"
						+ user.getAlternateNumber1(), false));
			} else {
				if (context.canonicalNumbersInLdap()) {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:"
									+ PNT.transformToDialable(user
											.getAlternateNumber1Unformated())));
				} else {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:"
									+ user.getAlternateNumber1Unformated()));
				}
			}
		}
		if (AltNo2 != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("ALTERNATE_NO2", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			if (context.canonicalNumbersInLdap()) {
				line1.add(new ccsPhoneTextString(PNT.transformToDisplay(AltNo2),
						ccsPhoneTextString.TYPE_STRING));
			} else {
				line1.add(new ccsPhoneTextString(AltNo2, ccsPhoneTextString.TYPE_STRING));
			}
			if (context.noDial()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
						+ "&PPHONE=" + PhoneUnform + "&PNAME="
						+ user.getCommonName() + ";NODIAL"));
			} else if (context.satActivated()) {
				CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:"
						+ user.getAlternateNumber2(), false));
			} else {
				if (context.canonicalNumbersInLdap()) {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:"
									+ PNT.transformToDialable(user
											.getAlternateNumber2Unformated())));
				} else {
					CAPMenu.appendElement(new ccsMenuItem(RTexts, line1,
							"dial:"
									+ user.getAlternateNumber2Unformated()));
				}
			}
		}
		if (eMail != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("EMAIL", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(eMail, ccsPhoneTextString.TYPE_STRING));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
					+ "&EMAIL=" + eMail + "&ACTION=" + ACTION_MAIL_ME));
		}

		if (Department != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("DEPARTMENT", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(Department + "...", ccsPhoneTextString.TYPE_STRING));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
					+ "&PPHONE=" + PhoneUnform + "&ACTION="
					+ ACTION_SEARCH_IN_DEPARTMENT));
		}
		if (Location != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("LOCATION", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(Location, ccsPhoneTextString.TYPE_STRING));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
					+ "&PPHONE=" + PhoneUnform + "&PNAME="
					+ user.getCommonName()));
		}
		if (Room != null && Building != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("ROOM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(Building + "/" + Room + "...", ccsPhoneTextString.TYPE_STRING));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
					+ "&PPHONE=" + PhoneUnform + "&ACTION="
					+ ACTION_SEARCH_IN_ROOM));
		} else if (Room != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("ROOM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(Room + "...", ccsPhoneTextString.TYPE_STRING));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL
					+ "&PPHONE=" + PhoneUnform + "&ACTION="
					+ ACTION_SEARCH_IN_ROOM));
		}

		if (noOfConUsers == 0) {
			/**
			 * simply restart, as we got valid user data, but no details
			 */
			CAPMenu
					.appendElement(new ccsMenuItem(RTexts, "RESTART", CCSApplURL));
		} else {
			/**
			 * show the new OPTION menu in which we can perform just calls
			 * -manually (MANUAL_SEARCH)
			 */
			CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH",
					CCSApplURL + "&OPTION=RESTART"));
		}
		// give back the CAP_Page
		return CAPMenu.getXML();
	}

	/**
	 * Constructor
	 * 
	 * @param numberingPlan
	 *            the numbering plan used for number transformations
	 * @param context
	 *            the context container of this CCS
	 * @param CCSApplURL
	 *            the application URL of this CCS
	 * @param textbundle
	 *            the resource bundle with the labels
	 */
	public ccsGlobalActionsEngine(ccsAreaCityMainCode numberingPlan,
			contextContainer context, String CCSApplURL, ResourceBundle textbundle) {
		this.PNT = new phoneNumberTransformer(numberingPlan
				.getPhoneCountryCode(), numberingPlan.getPhoneCityCode(),
				numberingPlan.getPhoneCityPrefix(), context
						.getDialOutsideLineAccess(), context
						.getDialNationalPrefix(), context
						.getDialInternationalPrefix());
		this.RTexts = textbundle;
		this.CCSApplURL = CCSApplURL;
	}

	/**
	 * Method to get the parameter out of the given Action
	 * 
	 * @param ACTION
	 *            the Action
	 * @return The Parameter for the given Action
	 */
	public String getParameter(String ACTION) {
		if (ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_NUMBER)) {
			return "PPHONE";
		} else if (ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_NAME)) {
			return "PNAME";
		} else if (ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_ROOM)) {
			return "PROOM";
		} else {
			return null;
		}
	}

	/**
	 * Method to get the Inputformat out of the given Action
	 * 
	 * @param ACTION
	 *            The Action
	 * @return The Input Format (N for numeric, A for alphabetical)
	 */
	public String getFormat(String ACTION) {
		if (ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_NUMBER)) {
			return "N";
		} else if (ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_NAME)
				|| ACTION.equalsIgnoreCase(ACTION_SEARCH_BY_ROOM)) {
			return "A";
		} else {
			return null;
		}
	}

	/**
	 * This method collects all users in the same department or room and creates
	 * a CAP menu with the results
	 * 
	 * @param ACTION
	 *            the name of the action for restarting the search within the
	 *            actual department/room
	 * @param context
	 *            the context container of this CCS
	 * @param PPHONE
	 *            the phone number of the user which is to get all the
	 *            colleagues from the same department
	 * @return the CAP menu
	 */
	public String getUsersFromDepartmentOrRoom(String ACTION,
			contextContainer context, String PPHONE) {
		// check if the departmentAction is supported
		if (ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_DEPARTMENT)
				|| ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_ROOM)) {
			// NOTHING TODO, BUT EVERYTHING IS FINE
		} else {
			return new ccsPhoneText(RTexts, "CCS_ERROR_ACTION",
					"ACTION_NOT_SUPPORTED", 10)
					.getXML();
		}

		ccsLDAPConnector LDAP = null; // connector to LDAP
		ccsPhoneMenu CAPMenu = null; // the menu to create later

		try {
			// create new connection to the LDAP
			LDAP = new ccsLDAPConnector(context);
			// collect all users
			ArrayList users = null;
			if (ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_DEPARTMENT)) {
				// perform the LDAP request and get all users from same
				// department
				if (context.canonicalNumbersInLdap()) {
					users = LDAP
							.getUsersFromSameDepartment(PNT.transform(PPHONE));
				} else {
					users = LDAP.getUsersFromSameDepartment(PPHONE);
				}
			} else {
				// perform the LDAP request and get all users from same room
				if (context.canonicalNumbersInLdap()) {
					users = LDAP.getUsersFromSameRoom(PNT.transform(PPHONE));
				} else {
					users = LDAP.getUsersFromSameRoom(PPHONE);
				}
			}
			// don't forget to close the LDAP connection
			LDAP.disconnect();

			// now check the result
			if (users == null) {
				// nobody found, this is not plausible, tell it
				return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT",
						10).getXML();
			} else if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {
				// now create the menu item
				CAPMenu = new ccsPhoneMenu(RTexts, users.size());
				// add all users to the item menu
				for (int i = 0; i < users.size(); i++) {
					// get the next user
					ccsUser user = (ccsUser) users.get(i);
					// create a new menu item for it and add it to the menu
					CAPMenu.appendElement((new ccsMenuItem(
							user.getName(), CCSApplURL + "&PPHONE="
									+ user.getPhoneUnformated() + "&PNAME="
									+ user.getCommonName())));
				}

				return CAPMenu.getXML();
			} else {
				// if more we have a problem and create a message
				CAPMenu = new ccsPhoneMenu(RTexts, users.size());
				CAPMenu.appendElement((new ccsMenuItem(RTexts, "PRECISE",
						CCSApplURL + "&ACTION=" + ACTION)));
				return CAPMenu.getXML();
			}
		}// end try
		catch (ccsUserNotFoundException ccsE) {
			// nobody found in the same department or room
			return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT",
					10).getXML();
		}// end catch
		catch (SizeLimitExceededException ce) {
			// we want to get more than the CAP can display
			return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP",
					"TOO_MANY_USERS", 10)
					.getXML();
		}// end catch
		catch (Exception e) {
			// any other LDAP problem
			return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT",
					"LDAP_ERROR2", 10).getXML();
		}
	}// end method getUsersFromDepartmentOrRoom
	
	
	public String getUsersByFilter(contextContainer context, String Filter, String pphone){
		ccsLDAPConnector LDAP = null; // connector to LDAP
		try{
			// create new connection to the LDAP
			LDAP = new ccsLDAPConnector(context);
			ccsPhoneMenu CAPMenu = null;
			ArrayList users = null;
			users = LDAP.getUsersByFilter(Filter);
			LDAP.disconnect();
			// now check the result
			if (users == null) {
				return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT",10).getXML();
			}else if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE){
				if(users.size() == 1){
					// exactly one user found, show the users details in a CAP menu
					ccsUser user =(ccsUser)users.get(0);
					return getCAPPhoneMenu(user, context, users.size(), pphone);
				}else{
					// create the menu item
					CAPMenu = new ccsPhoneMenu(RTexts, users.size());
					// add all users to the item menu
					for(int i=0;i<users.size();i++){
						// get the next user
						ccsUser user = (ccsUser)users.get(i);
						// create a new menu item for it and add it to the menu
						CAPMenu.appendElement((new ccsMenuItem(user.getName(),
								CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() 
								+ "&PNAME=" + user.getCommonName())));
					}
					return CAPMenu.getXML();
				}
			}else{
				// if more we have a problem and create a message
				CAPMenu = new ccsPhoneMenu(RTexts, users.size());
				CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE",
						CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME));
				return CAPMenu.getXML();
			}
		}catch(ccsUserNotFoundException ccsE){
			// nothing found
			return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT",
					10).getXML();
		}catch(SizeLimitExceededException ce){
			// we want to get more than we define
			return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TO_MANY_USERS",
					10).getXML();
		}catch(Exception e){
			// we can't even connect to LDAP Server
			return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "LDAP_ERROR2",
					10).getXML();
		}
	}

	/**
	 * This method retrieves information about the users involved in a call
	 * searching for them in the LDAP server
	 * 
	 * @param context
	 *            The context container of application
	 * @param PPHONES
	 *            ArrayList of phones in the call
	 * @return CAPMenu
	 */
	public String getUsersInfo(contextContainer context, ArrayList PPHONES) {
		// connector to LDAP
		ccsLDAPConnector LDAP = null;

		try {
			ArrayList tmp_PPHONES = new ArrayList();

			for (int i = 0; i < PPHONES.size(); i++) {
				if (context.canonicalNumbersInLdap()) {
					tmp_PPHONES.add(PNT.transform(PPHONES.get(i).toString()));
				} else {
					tmp_PPHONES.add(PPHONES.get(i).toString());
				}
			}
			// create new connection to the LDAP
			LDAP = new ccsLDAPConnector(context);

			// get all users from LDAP
			ArrayList users = LDAP.getUsersByPhones(tmp_PPHONES);

			// don't forget to close the LDAP connection
			LDAP.disconnect();

			if (users == null) {
				ArrayList line1 = new ArrayList();
				line1.add(new ccsPhoneTextString("CONNECTED", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(new Integer(PPHONES.size())
						.toString(), ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString("USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));

				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

				// add numbers only
				for (int i = 0; i < PPHONES.size(); i++) {
					if (context.canonicalNumbersInLdap()) {
						CAPMenu.appendElement(new ccsMenuItem(PNT
								.transformToDialable(PPHONES.get(i)
										.toString()), CCSApplURL + "&PPHONE="
								+ PPHONES.get(i).toString()));
					} else {
						CAPMenu.appendElement(new ccsMenuItem(PPHONES.get(i)
								.toString(), CCSApplURL + "&PPHONE="
								+ PPHONES.get(i).toString()));
					}
				}

				// add restart of manual search menu item
				CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH",
						CCSApplURL + "&OPTION=RESTART"));

				return CAPMenu.getXML();
			} else {
				ArrayList line1 = new ArrayList();
				line1.add(new ccsPhoneTextString("CONNECTED", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(new Integer(PPHONES.size())
						.toString(), ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString("USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));

				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

				// add users with names
				for (int i = 0; i < users.size(); i++) {
					ccsUser user = (ccsUser) users.get(i);

					if (context.noDial()) {
						CAPMenu.appendElement(new ccsMenuItem(user.getName(),
								CCSApplURL + ";PPHONE="
										+ user.getPhoneUnformated()
										+ ";NODIAL"));
					} else {
						CAPMenu.appendElement(new ccsMenuItem(user.getName(),
								CCSApplURL + ";PPHONE="
										+ user.getPhoneUnformated()));
					}
				}

				// add unknown numbers
				if (users.size() < PPHONES.size()) {
					for (int i = 0; i < PPHONES.size(); i++) {
						if (PPHONES.get(i).toString().compareTo("unknown") != 0) {
							boolean found = false;
							for (int j = 0; j < users.size(); j++) {
								ccsUser user = (ccsUser) users.get(j);
								if (user.hasPhoneNumber(PPHONES.get(i)
										.toString()))
									found = true;
							}
							if (!found)
								if (context.canonicalNumbersInLdap()) {
									CAPMenu
											.appendElement(new ccsMenuItem(
													PNT
															.transformToDialable(PPHONES
																	.get(i)
																	.toString()),
													CCSApplURL + "&PPHONE="
															+ PPHONES.get(i)
																	.toString()));
								} else {
									CAPMenu
											.appendElement(new ccsMenuItem(
													PPHONES.get(i).toString(),
													CCSApplURL + "&PPHONE="
															+ PPHONES.get(i)
																	.toString()));

								}
						}
					}
				}

				// add restart of manual search menu item
				CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH",
						CCSApplURL + "&OPTION=RESTART"));

				return CAPMenu.getXML();
			}
		} catch (Exception e) {
			return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT",
					"NO_LDAP_SERVER", 10)
					.getXML();
		}
	}

	/**
	 * This method retrives all users for a given phone number, or if more than
	 * one user with different names, all for a given phonenumber and name (if
	 * given)
	 * 
	 * @param context
	 *            the context container of this CCS
	 * @param PPHONE
	 *            the phone number or unknown
	 * @param PNAME
	 *            the name of the user or empty for not known
	 * @param noOfConParties
	 *            the number of parties in the call
	 * @return the CAP menu or null if too many users were found
	 */
	public String getUserInfoByPhone(contextContainer context, String PPHONE,
			String PNAME, int noOfConParties) {
		try {
			// Canonize the CLIP arriving from switch
			String canonicalPPHONE = PPHONE;
                        if (context.canonicalNumbersInLdap()) {
            			PPHONE = PNT.transform(PPHONE);
			}

			// get the LDAP manager
			ccsLDAPConnector LDAP = new ccsLDAPConnector(context);
			// get all entries for phonenumber and name if given
			ArrayList tmpUsers = LDAP.getUserByPhoneAndName(PPHONE, PNAME);
			LDAP.disconnect();

			// results
			if (tmpUsers == null) {
				// number not found in the LDAP
				ArrayList line1 = new ArrayList();
				ArrayList line2 = new ArrayList();
				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("USER_NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line2
						.add(new ccsPhoneTextString("FOR", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line2.add(new ccsPhoneTextString(PPHONE + " ", ccsPhoneTextString.TYPE_STRING));
				ccsPhoneText phoneText = new ccsPhoneText(RTexts, line1, line2);

				if (noOfConParties == 0) {
					// ... we will only be given with some restart and perform
					// call buttons, but not in case we are already in call
					if (!PPHONE.equals("unknown")) {
						if (context.canonicalNumbersInLdap()) {
							// very easy, we can only dial, as the number is not
							// available
							if (!context.noDial()) {
								// now check whether we should build up a SAT or
								// an outgoing call
								ccsCommandItem command = null;
								if (context.satActivated()) {
									command = new ccsCommandItem(RTexts,
											"DIAL_ANYWAY", "dial:"
													+ canonicalPPHONE);
								} else {
									command = new ccsCommandItem(RTexts,
											"DIAL_ANYWAY", "dial:"
													+ PNT
															.transformToDialable(PPHONE));
								}

								phoneText.appendElement(command
										.getCAPCommandItem());
							}
						} else {
							// now check whether we should build up a SAT or an
							// outgoing call
							if (!context.noDial()) {
								ccsCommandItem command = null;
								if (context.satActivated()) {
									command = new ccsCommandItem(RTexts,
											"DIAL_ANYWAY", "dial:"
													+ canonicalPPHONE);
								} else {
									command = new ccsCommandItem(RTexts,
											"DIAL_ANYWAY", "dial:" + PPHONE);
								}
								phoneText.appendElement(command
										.getCAPCommandItem());
							}
						}
					}// end if
					phoneText.appendElement(new ccsCommandItem(RTexts,
							"RESTART", CCSApplURL).getCAPCommandItem());
				} else {
					phoneText.appendElement(new ccsCommandItem(RTexts,
							"MANUAL_SEARCH", CCSApplURL + "&OPTION=RESTART")
							.getCAPCommandItem());
				}
				return phoneText.getXML();
			} else if (tmpUsers.size() == 1) {
				// exactly one user found, show the users details in a CAP menu
				ccsUser user = (ccsUser) tmpUsers.get(0);
				return getCAPPhoneMenu(user, context, noOfConParties, PPHONE);
			} else if (tmpUsers.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {
				// we have a menu of users with different names for the same
				// phone number
				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, tmpUsers.size());
				// add all users we got now
				for (int i = 0; i < tmpUsers.size(); i++) {
					ccsUser user = (ccsUser) tmpUsers.get(i);
					// add next user as new menu item and link it to restart
					// action with new values
					CAPMenu.appendElement((new ccsMenuItem(user.getName(),
							CCSApplURL + "&PPHONE="
									+ user.getPhoneUnformated() + "&PNAME="
									+ user.getCommonName())));
				}
				return CAPMenu.getXML();
			} else {
				return null;
			}
		}// end try
		catch (Exception e) {
			e.printStackTrace();
			return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "NO_LDAP_SERVER",
					10).getXML();
		}// end catch
	}// end method getUserInfoByPhone

	/**
	 * This method retrieves information about a user searching for him in the
	 * LDAP server
	 * 
	 * @param context
	 *            The context container of application
	 * @param PNAME
	 *            The name of the user
	 * @return CAPMenu
	 */
	public String getUserInfoByName(contextContainer context, String PNAME, String pphone) {
		try {
			// create a connection to the LDAP
			ccsLDAPConnector LDAP = new ccsLDAPConnector(context);
			// get all users having the same name and close the LDAP connection
			// again
			ArrayList users = LDAP.getUsersByName(PNAME);
			LDAP.disconnect();
			// check the result now
			if (users == null) {
				ArrayList line2 = new ArrayList();

				line2.add(new ccsPhoneTextString(PNAME + " ", ccsPhoneTextString.TYPE_STRING));
				line2.add(new ccsPhoneTextString("NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				// return just a simple message with a hint how to restart
				return new ccsPhoneText(RTexts, "USER_FOR_NAME", line2)
						.getXML();
			} else if (users.size() > 1) {
				// more than one user found for this name
				ArrayList line1 = new ArrayList();
				ArrayList line2 = new ArrayList();
				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("SEARCH_PROBLEM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line2.add(new ccsPhoneTextString("MORE_ENTRIES", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				return new ccsPhoneText(RTexts, line1, line2).getXML();
			} else {
				// exactly one user found --> menu
				return getCAPPhoneMenu((ccsUser) users.get(0), context, 0, pphone);
			}
		} catch (SizeLimitExceededException ce) {
			// we want to get more than the CAP can display
			return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP",
					"TO_MANY_USERS", 10)
					.getXML();
		}// end catch
		catch (Exception e) {
			return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT",
					"NO_LDAP_SERVER", 10)
					.getXML();
		}// end catch
	}

	public ArrayList getAllConnectedPartnersPhones(Logger logger, String URL,
			contextContainer context) throws Exception {
		if (connectedPartners == null) {
			StatusServerConnector ssc = new StatusServerConnector(URL);
			StatusServerXMLMessageParser ssXMLParser = new StatusServerXMLMessageParser();
			String response = ssc.doRequest();
			logger.severe("ccs: SnapshotCall response: " + response);

			StatusServerXMLMessage ssXMLMessage = ssXMLParser
					.parseStatusServerXMLMessage(response);

			ArrayList tmpConnectedPartners = ssXMLMessage.getPhones();
			logger.severe("ccs tmpConnectedPartners:"
					+ tmpConnectedPartners);

			if (tmpConnectedPartners != null) {
				connectedPartners = new ArrayList();
				for (int i = 0; i < tmpConnectedPartners.size(); i++) {
					if (tmpConnectedPartners.get(i).toString().equals("unknown")) {
						logger.fine("ccs: thrown away unknown party");
					} else if (context.canonicalNumbersInLdap()) {
						logger.info("ccs after transform:"
								+ PNT.transform(tmpConnectedPartners.get(i)
										.toString()));
						connectedPartners.add(PNT.transform(
								tmpConnectedPartners.get(i).toString()));
					} else {
						logger
								.info("ccs no transform necessary:"
										+ tmpConnectedPartners.get(i).toString());
						connectedPartners.add(tmpConnectedPartners.get(i)
								.toString());
					}
				}
			}
		}

		return connectedPartners;
	}

	public String getUsersForOneName(Logger logger, contextContainer context,
			String PNAME, String OPTION) {
		// all methods to the LDAP are in one method, connector
		// to LDAP
		ccsLDAPConnector LDAP = null;

		try {
			// create new connection to the LDAP
			LDAP = new ccsLDAPConnector(context);
			ArrayList users = null;

			// search for this name
			if (OPTION.equals(OPTION_EXACT)) {
				users = LDAP.getUsersByName(PNAME);
			} else {
				users = LDAP.getUsersByName(PNAME + "*");
			}
			// don't forget to close the LDAP connection
			LDAP.disconnect();

			if (users == null) {
				ArrayList line1 = new ArrayList();
				ArrayList line2 = new ArrayList();

				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("USER_FOR_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line2.add(new ccsPhoneTextString(PNAME + " ", ccsPhoneTextString.TYPE_STRING));
				line2.add(new ccsPhoneTextString("NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));

				return new ccsPhoneText(RTexts, line1, line2, 10)
						.getXML();
			} else if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {
				ArrayList line1 = new ArrayList();
				line1.add(new ccsPhoneTextString(new Integer(users.size())
						.toString(), ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
				line1.add(new ccsPhoneTextString(((ccsUser) users.get(0))
						.getName(), ccsPhoneTextString.TYPE_STRING));

				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

				for (int i = 0; i < users.size(); i++) {
					ccsUser user = (ccsUser) users.get(i);
					ArrayList line = new ArrayList();

					line.add(new ccsPhoneTextString("DEPARTMENT", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));

					line.add(new ccsPhoneTextString(user.getDepartment(), ccsPhoneTextString.TYPE_STRING));

					CAPMenu.appendElement(new ccsMenuItem(RTexts, line,
							CCSApplURL + "&PPHONE="
									+ user.getPhoneUnformated() + "&PNAME="
									+ user.getCommonName()));
				}

				return CAPMenu.getXML();
			} else {
				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());

				CAPMenu.appendElement((new ccsMenuItem(RTexts, "PRECISE",
						CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME
								+ "&NAME=" + PNAME)));

				return CAPMenu.getXML();
			}
		}// end try
		catch (SizeLimitExceededException ce) {
			// we want to get more than the CAP can display
			return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP",
					"TO_MANY_USERS", 10)
					.getXML();
		}// end catch
		catch (Exception e) {
			logger.severe("Unknown Exception 1:");

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logger.severe(sw.toString());

			e.printStackTrace();
			return new ccsPhoneText(RTexts, "CCS_ERROR",
					"LDAP_UNREACHABLE", 10)
					.getXML();
		}// end catch
	}// end method

	/**
	 * This method retrives all users for a given name and afterwards creates an
	 * CAP menu that looks like an overview menu over the entered name
	 * Information need to be retrieved with an extra action "OPTION_INFO" (no
	 * restart here !!!)
	 * 
	 * @param logger
	 *            The logger
	 * @param context
	 *            The context container of application
	 * @param PNAME
	 *            The name of the user
	 * @param pphone
	 *            The phone number of the requesting phone
	 * @return the CAP menu
	 */
	public String getUsersByName(Logger logger, contextContainer context,
			String PNAME, String pphone) {
		// all methods to the LDAP are in one method, connector
		// to LDAP
		ccsLDAPConnector LDAP = null;

		try {
			logger.severe("trying to connection to LDAP");
			// create new connection to the LDAP
			LDAP = new ccsLDAPConnector(context, logger);
			logger.severe("new LDAPConnector done");
			// searching for the users with name beginning by PNAME
			ArrayList users = LDAP.getUsersByName(PNAME + "*");
			logger.severe("getUsersByName done");

			// don't forget to close the LDAP connection
			LDAP.disconnect();

			logger.severe("LDAP disconnected");
			if (users == null) {
				// we found noone
				return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT",
						10).getXML();
			}

			Hashtable MapOfNamesAndNumbers = LDAP.getNumbersOfUsersPerName(users);

			if (users.size() == 1) {
				// exactly one user found --> menu
				return getCAPPhoneMenu((ccsUser) users.get(0), context, 0, pphone);
			} else if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {
				// not too many users, create the menu to continue
				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());

				for (int i = 0; i < users.size();) {
					ccsUser user = (ccsUser) users.get(i);
					// if there was only one user for the username set
					// OPTION_INFO and i+=1
					if (MapOfNamesAndNumbers.get(user.getName()
							.toUpperCase()).equals("1")) {
						CAPMenu.appendElement(new ccsMenuItem(user.getName(),
								CCSApplURL + "&PNAME="
										+ user.getCommonName()
										+ "&OPTION=" + OPTION_INFO));
						i++;
					} else { // if there was more than one user with this name
								// i+= number of users
								// concatenate the commonName for uniqueness and
								// submit it
						int NoOfUsers = Integer
								.parseInt((String) MapOfNamesAndNumbers
										.get(user.getName().toUpperCase()));
						ArrayList commonNames = new ArrayList();
						commonNames.add(user.getCommonName());
						for (int j = i + 1; j < (i + NoOfUsers); j++) {
							String commonName = ((ccsUser) users.get(j))
									.getCommonName();
							if (!commonNames.contains(commonName))
								commonNames.add(commonName);
						}
						String cn = "";
						for (int j = 0; j < commonNames.size(); j++) {
							cn += commonNames.get(j) + ",,";
						}
						// submit it
						CAPMenu.appendElement(new ccsMenuItem(user.getName() + " ...", CCSApplURL + "&PNAME=" + cn + "&OPTION=" + OPTION_EXACT));
						i += NoOfUsers;
					}
				}// end for
				return CAPMenu.getXML();
			} else {
				// too many users, create the menu to continue
				ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());

				CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE",
						CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME
								+ "&NAME=" + PNAME));
				CAPMenu.appendElement(new ccsMenuItem(RTexts, "EXACT_MATCH",
						CCSApplURL + "&PNAME=" + PNAME + "&OPTION="
								+ OPTION_EXACT));
				return CAPMenu.getXML();
			}
		}// end try
		catch (SizeLimitExceededException ce) {
			// we want to get more than the CAP can display
			ArrayList line1 = new ArrayList();

			line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString("TOO_MANY_USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));

			ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

			CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE",
					CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME
							+ "&NAME=" + PNAME));
			CAPMenu.appendElement(new ccsMenuItem(RTexts, "EXACT_MATCH",
					CCSApplURL + "&PNAME=" + PNAME + "&OPTION="
							+ OPTION_EXACT));

			return CAPMenu.getXML();
		}// end catch
		catch (Exception e) {
			logger.severe("Unknown Exception 2:");

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logger.severe(sw.toString());

			e.printStackTrace();
			return new ccsPhoneText(RTexts, "CCS_ERROR",
					"LDAP_UNREACHABLE", 10)
					.getXML();
		}// end catch
	}// end method

	/**
	 * This method retrieves the mail address of user
	 * 
	 * @param context
	 *            The context container of application
	 * @param pphone
	 *            The phone of the user
	 * @return the email address in mail tag or empty mail tag
	 */
	public String getUserEMailAddress(contextContainer context, String pphone) {
		try {
			// Canonize the CLIP arriving from switch
			if (context.canonicalNumbersInLdap()) {
				pphone = PNT.transform(pphone);
			}
			// create a connection to the LDAP
			ccsLDAPConnector LDAP = new ccsLDAPConnector(context);
			// get all users having this phone number
			ArrayList tmpUsers = LDAP.getUserByPhoneAndName(pphone, null);
			LDAP.disconnect();
			if (tmpUsers == null) {
				return "<EMAIL></EMAIL>";
			} else if (tmpUsers.size() == 1) {
				// exactly one user found
				ccsUser user = (ccsUser) tmpUsers.get(0);

				return "<EMAIL>" + user.getEmail() + "</EMAIL>";
			} else {
				return "<EMAIL></EMAIL>";
			}
		} catch (Exception e) {
			return "<EMAIL></EMAIL>";
		}
	}// end method getUserEMailAddress

	public String getWikiInfoByPhone(contextContainer context, String PPHONE) {
		try {
			// Canonize the CLIP arriving from switch
			if (context.canonicalNumbersInLdap()) {
				PPHONE = PNT.transform(PPHONE);
			}
			// get the LDAP manager
			ccsLDAPConnector LDAP = new ccsLDAPConnector(context);
			// get all entries for phonenumber
			ArrayList tmpUsers = LDAP.getUserByPhoneAndName(PPHONE, null);
			LDAP.disconnect();

			// results
			if (tmpUsers == null) {
				return "<Wiki><Error>no user found</Error></Wiki>";
			} else { // 1 or more users found
				String result = "<Wiki>";
				for (int i = 0; i < tmpUsers.size(); i++) {
					ccsUser user = (ccsUser) tmpUsers.get(i);
					result += "<user>"
							+ "<surname>" + GlobalActionsEngine.escapeXml(user.getSurname()) + "</surname>"
							+ "<firstname>" + GlobalActionsEngine.escapeXml(user.getGivenName()) + "</firstname>"
							+ "<company>" + GlobalActionsEngine.escapeXml(user.getCompany()) + "</company>"
							+ "</user>";
				}
				return result + "</Wiki>";
			}
		}// end try
		catch (Exception e) {
			e.printStackTrace();
			return "<Wiki><Error>no LDAP connection</Error></Wiki>";
		}// end catch
	}// end method getWikiInfoByPhone
}// END class ccsGlobalActionsEngine
