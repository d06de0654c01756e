package uc;

import TelveNia.CcsContextContainer;
import TelveNia.Parser;

import ZenvoLio.MarionTrayServletConnector;

import mivoLio.ccsInputItem;
import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneInput;
import mivoLio.ccsPhoneMenu;
import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.CAPPhoneMenu;
import cgn.msg.xml.xci.MenuItemInfo;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCCommunicationEntry;
import cgn.msg.xml.xci.UCContactEntry;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSearchResponse;
import cgn.msg.xml.xci.UCSearchType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UCLookup extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private CcsContextContainer context;

	// LOGGING
	public static Logger logger = Logger.getLogger("uclookup");

	private static FileHandler fh = null;

	private final String ACTION_SEARCH_BY_NAME = "Search_by_name";
	private final String ACTION_SEARCH_BY_NUMBER = "Search_by_number";
	private final String ACTION_CHANGE_ADDRESSBOOK = "Change_addressbook";
	private final String ACTION_MAIL_ME = "Mail_me";

	/**
	 * Init the logger
	 */

	public void init() throws UnavailableException {
		try {
			fh = new FileHandler("%t/uclookup.log");
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
			logger.setLevel(Level.ALL);
			logger.info("uclookup: init()");
		} catch (SecurityException e1) {
		} catch (IOException e1) {
		}
	}

	// The logger is shared by the whole JVM, so the log file is let go when the servlet is taken out.
	public void destroy() {
		logger.removeHandler(fh);
		if (fh != null) fh.close();
	}

	@SuppressWarnings("null")
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			UnavailableException {

		try {
			// get the context
			context = CcsContextContainer.getInstance(getServletContext(),
					request);

		} catch (IOException e) {
			throw new UnavailableException("Couldn't read config file.");
		}

		String ACTION = request.getParameter(("ACTION"));
		String PHONE = request.getParameter(("PHONE"));
		String LANGUAGE = request.getParameter("LANGUAGE");
		String PPHONE = request.getParameter("PPHONE");
		String PNAME = request.getParameter("PNAME");
		String ADDRESSBOOK = request.getParameter("ADDRESSBOOK");

		String ID = request.getParameter("ID");

		String CONTACT_PHONES = request.getParameter("CONTACT_PHONES");
		String CONTACT_EMAILS = request.getParameter("CONTACT_EMAILS");

		String EMAIL = request.getParameter("EMAIL");

		String DIAL = request.getParameter("DIAL");
		String NUMTYPE = request.getParameter("NUMTYPE");

		// LOCALE STUFF

		ResourceBundle textbundle = null;

		PrintWriter out = response.getWriter();

		try {

			Locale local = null;

			if (LANGUAGE != null) {
				local = new Locale(LANGUAGE.toLowerCase());
			} else {
				// use client locale
				local = request.getLocale();
			}

			textbundle = ResourceBundle.getBundle("UCTexts", local);

		} catch (MissingResourceException mre) {
			out
					.println("<ERROR>UCTexts_" + escapeXml(LANGUAGE)
							+ " properties file not found</ERROR>");
			logger.severe("uclookup: " + LANGUAGE
					+ " properties file not found");
			return;
		}

		// permission check
		// only from localhost allowed
		if (!UCUtil.isReqFromLocalhost(request)) {
			ccsPhoneText error = new ccsPhoneText(textbundle, "UC_LOOKUP",
					"UC_NOT_FROM_LOCALHOST", 10);
			out.println(error.getXML());
			return;
		}

		// required phone number
		if (PHONE == null) {
			out.println(new ccsPhoneText(textbundle, "UC_LOOKUP",
					"UC_LOOKUP_MISSING_PHONE").getXML());
			logger
					.severe("uclookup: missing PHONE parameter in request");
			return;
		}

		// build a basic URL we need for the CAP-menu menu-items
		PHONE = PHONE.replaceAll("\\+", "\\%2B");

		String scheme = request.getScheme();
		String serverName = request.getServerName();
		int serverPort = request.getServerPort();
		String contextPath = request.getContextPath();

		String ccsUrl = scheme + "://" + serverName + ":" + serverPort
				+ contextPath;
		String servletPath = ccsUrl + "/UCLookup?PHONE=" + PHONE;

		// if phone not logged in present a menu with "UC-login" entry
		UCUtil.UCLoginStatusType ucStatus = UCUtil
				.isPhoneUCLoggedIn(PHONE);

		if (ucStatus != UCUtil.UCLoginStatusType.LOGGED_IN) {

			if (ucStatus == UCUtil.UCLoginStatusType.LOGGED_OUT) {

				// the login menu
				ccsPhoneMenu menu = new ccsPhoneMenu(textbundle,
						"UC_USER_NOT_LOGGED_IN", null);

				ccsMenuItem cmd = new ccsMenuItem(textbundle, "UC_LOGIN?",
						ccsUrl + "/UCLogin?PHONE=" + PHONE);
				menu.appendElement(cmd);

				out.println(menu.getXML());
				return;
			} else if (ucStatus == UCUtil.UCLoginStatusType.UC_SERVER_NOT_AVAILABLE) {
				ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOOKUP",
						"UC_SERVER_NOT_AVAILABLE", 10);
				out.println(msg.getXML());
				return;
			} else if (ucStatus == UCUtil.UCLoginStatusType.CANNOT_BE_RETRIEVED) {
				ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOOKUP",
						"UC_STATUS_CANNOT_BE_RETRIEVED", 10);
				out.println(msg.getXML());
				return;
			}
		}

		// append addressbook if present
		if (ADDRESSBOOK != null) {
			servletPath = servletPath + "&ADDRESSBOOK=" + ADDRESSBOOK;
		}

		// UCM command object
		UCManagerClient ucm = new UCManagerClient();

		if (CONTACT_EMAILS != null) {

			// if the user has selected the email addresses of a contact
			UCSearchRequest searchByID = new UCSearchRequest();

			searchByID.setDevice(PHONE);
			searchByID.setSearchInput(ID);
			searchByID.setSearchType(UCSearchType.SEARCH_BY_ID);
			searchByID.setAddressBook(ADDRESSBOOK);

			Object res = ucm.invoke(searchByID);

			if (res instanceof UCSearchResponse) {

				// check if it is really found

				if (((UCSearchResponse) res).getNumberOfResults() != 0) {

					// assert getNumberOfResults()==1

					UCContactEntry user = ((UCSearchResponse) res).getResult().get(0);

					// TODO possible null entries??

					// present menu with email addresses (of found user)

					// the email addresses menu
					ccsPhoneMenu contactMails = new ccsPhoneMenu(textbundle,
							"UC_LOOKUP_EMAILS", null);

					// for each email address in entry
					for (int i = 0; i < user.getEmails().size(); i++) {

						UCCommunicationEntry ucCEntry = user.getEmails().get(i);

						contactMails.appendElement(new ccsMenuItem(ucCEntry
								.getValue(), servletPath + "&" + "ACTION" + "="
								+ ACTION_MAIL_ME + "&" + "EMAIL" + "="
								+ (ucCEntry).getValue()));
					}

					out.println(contactMails.getXML());
					return;
				}

			}

		} else if (CONTACT_PHONES != null) {

			// if the user has selected the dial or dial with prompt option
			if (!CONTACT_PHONES.equals("SHOWNUMBER") || DIAL == null
					|| NUMTYPE == null) {

				// if the user has selected one of the phone numbers
				UCSearchRequest searchByID = new UCSearchRequest();

				searchByID.setDevice(PHONE);
				searchByID.setSearchInput(ID);
				searchByID.setSearchType(UCSearchType.SEARCH_BY_ID);
				searchByID.setAddressBook(ADDRESSBOOK);

				Object res = ucm.invoke(searchByID);

				if (res instanceof UCSearchResponse) {

					// check if it is really found

					if (((UCSearchResponse) res).getNumberOfResults() != 0) {

						// assert getNumberOfResults()==1

						UCContactEntry user = ((UCSearchResponse) res).getResult().get(0);

						// TODO possible null entries??

						// present menu with phone numbers (of found user)

						// the phone numbers menu
						CAPPhoneMenu capPhoneMenu = new CAPPhoneMenu();
						capPhoneMenu.setPrompt("Phone numbers");

						// for each phone number
						for (int i = 0; i < (user.getPhones()).size(); i++) {

							UCCommunicationEntry ucCEntry = user.getPhones().get(i);
							MenuItemInfo phoneEntryMenuItem = new MenuItemInfo();

							phoneEntryMenuItem.setName(ucCEntry.getName());
							phoneEntryMenuItem.setShortName(ucCEntry.getName());

							phoneEntryMenuItem
									.setUrl(servletPath
											+ "&"
											+ "CONTACT_PHONES"
											+ "="
											+ "SHOWNUMBER"
											+ "&"
											+ "DIAL"
											+ "="
											+ ucCEntry.getValue().replaceAll(
													"\\+", "\\%2B") + "&"
											+ "NUMTYPE" + "="
											+ ucCEntry.getName());

							capPhoneMenu.getCommandItem().add(phoneEntryMenuItem);

						}

						out.println(Parser.marshallObject(capPhoneMenu));
						return;

					}

				}

			} else {
				// show a CAPPhoneMenu object with only one element
				// the prompt is the "form" of number (fixed, mobile)
				// the name is the number itself and the URL is
				// "dial:"+parm_DIAL

				CAPPhoneMenu menu = new CAPPhoneMenu();
				menu.setPrompt(NUMTYPE);

				MenuItemInfo info = new MenuItemInfo();
				info.setName(DIAL.replaceAll("\\%2B", "\\+"));
				info.setShortName(DIAL.replaceAll("\\%2B", "\\+"));
				info.setUrl("dial:" + DIAL.replaceAll("\\%2B", "\\+"));
				menu.getCommandItem().add(info);

				out.println(Parser.marshallObject(menu));
				return;

			}

		}

		if (ID != null)

		{
			// a user has selected a search result menu-item (CCS-menu)

			UCSearchRequest searchByID = new UCSearchRequest();

			searchByID.setDevice(PHONE);
			searchByID.setSearchInput(ID);
			searchByID.setSearchType(UCSearchType.SEARCH_BY_ID);
			searchByID.setAddressBook(ADDRESSBOOK);

			Object res = ucm.invoke(searchByID);

			if (res instanceof UCSearchResponse) {
				// format (and present) search result
				String result = processUCSearchResponse((UCSearchResponse) res,
						textbundle, servletPath);

				out.println(result);
			} else {
				ccsPhoneText error = new ccsPhoneText(textbundle,
						"UC_LOOKUP_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM",
						10);
				out.println(error.getXML());
			}

		} else if (PPHONE != null)

		{
			// a user has selected the input field "search by phone number"
			// xml command for the UCClient
			UCSearchRequest searchReqByNumber = new UCSearchRequest();

			searchReqByNumber.setDevice(PHONE);
			searchReqByNumber.setSearchInput(PPHONE);
			searchReqByNumber.setSearchType(UCSearchType.SEARCH_BY_NUMBER);
			searchReqByNumber.setAddressBook(ADDRESSBOOK);

			Object res = ucm.invoke(searchReqByNumber);

			if (res instanceof UCSearchResponse) {
				// format (and present) search result
				String result = processUCSearchResponse((UCSearchResponse) res,
						textbundle, servletPath);

				out.println(result);
			} else {
				ccsPhoneText error = new ccsPhoneText(textbundle,
						"UC_LOOKUP_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM",
						10);
				out.println(error.getXML());
			}

		} else if (PNAME != null)

		{
			// a user has selected the input field "search by name"
			// xml command for the UCClient

			UCSearchRequest searchReqByName = new UCSearchRequest();

			searchReqByName.setDevice(PHONE);
			searchReqByName.setSearchInput(PNAME);
			searchReqByName.setSearchType(UCSearchType.SEARCH_BY_NAME);
			searchReqByName.setAddressBook(ADDRESSBOOK);

			Object res = ucm.invoke(searchReqByName);

			if (res instanceof UCSearchResponse) {
				// format (and present) search result
				String result = processUCSearchResponse((UCSearchResponse) res,
						textbundle, servletPath);

				out.println(result);
			} else {

				ccsPhoneText error = new ccsPhoneText(textbundle,
						"UC_LOOKUP_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM",
						10);

				out.println(error.getXML());
			}

		} else if (ACTION == null)

		{
			// PHONE only was given

			// get presence information from presence server to find out how
			// much call-partners are currently connected
		    try {
		        UCLookupUtil lookupUtil = new UCLookupUtil();
		        List users = lookupUtil.getAllConnectedPartnersPhones(logger,
		                UCLookupUtil.InvokeInterfaceURL + "?STNO=" + PHONE);

		        int allConnectedPartners = users.size();

		        if (allConnectedPartners != 1) {

		            // no partner or several partners connected - present menu

		            // the uclookup menu
		            ccsPhoneMenu menu = new ccsPhoneMenu(textbundle, "UC_LOOKUP",
		                    null);

		            menu.appendElement(new ccsMenuItem(textbundle,
		                    "UC_LOOKUP_SEARCH_BY_NAME", servletPath + "&"
		                            + "ACTION" + "=" + ACTION_SEARCH_BY_NAME));
		            menu.appendElement(new ccsMenuItem(textbundle,
		                    "UC_LOOKUP_SEARCH_BY_NUMBER", servletPath + "&"
		                            + "ACTION" + "=" + ACTION_SEARCH_BY_NUMBER));
		            menu.appendElement(new ccsMenuItem(textbundle,
		                    "UC_LOOKUP_CHANGE_ADDRESSBOOK", servletPath + "&"
		                            + "ACTION" + "=" + ACTION_CHANGE_ADDRESSBOOK));

		            out.println(menu.getXML());
		            return;
		        }

		        else if (allConnectedPartners == 1) {

		            // the number of the connected partner
		            String phoneNumber = (users.get(0).toString());

		            UCSearchRequest searchReqByNumber = new UCSearchRequest();

		            searchReqByNumber.setDevice(PHONE);
		            searchReqByNumber.setSearchInput(phoneNumber);
		            searchReqByNumber.setSearchType(UCSearchType.SEARCH_BY_NUMBER);
		            searchReqByNumber.setAddressBook(ADDRESSBOOK);

		            Object res = ucm.invoke(searchReqByNumber);

		            if (res instanceof UCSearchResponse) {
		                // format (and present) search result
		                String result = processUCSearchResponse(
		                        (UCSearchResponse) res, textbundle, servletPath);

		                out.println(result);
		                return;
		            } else {
		                ccsPhoneText error = new ccsPhoneText(textbundle,
		                        "UC_LOOKUP_ERROR",
		                        "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
		                out.println(error.getXML());
		            }
		        }
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		        out.println(new ccsPhoneText(textbundle, "UC_LOOKUP_ERROR", "SNAPSHOT_FAILED", 10).getXML());
		    }

		} else

		{
			// PHONE+ACTION given
			// check action
			// contact search by name

			if (ACTION.equals(ACTION_SEARCH_BY_NAME)) {

				// present input phone input to enter search name
				ccsPhoneInput input = new ccsPhoneInput(textbundle, "UC_LOOKUP",
						"UC_LOOKUP_NAME", servletPath, "nosubmit");

				// no default value
				String defaultValue = null;

				ccsInputItem inputItem = new ccsInputItem(textbundle,
						"UC_LOOKUP_NAME", "PNAME", defaultValue, "A", "x");

				input.appendElement(inputItem.getCAPInputItem());

				out.println(input.getXML());
			}

			// contact search by phone number
			else if (ACTION.equals(ACTION_SEARCH_BY_NUMBER)) {

				// present input phone input to enter search number
				ccsPhoneInput input = new ccsPhoneInput(textbundle, "UC_LOOKUP",
						"UC_LOOKUP_NUMBER", servletPath, "nosubmit");

				// no default value
				String defaultValue = null;

				ccsInputItem inputItem = new ccsInputItem(textbundle,
						"UC_LOOKUP_NUMBER", "PPHONE", defaultValue, "N", "x");

				input.appendElement(inputItem.getCAPInputItem());

				out.println(input.getXML());
			}

			else if (ACTION.equals(ACTION_CHANGE_ADDRESSBOOK)) {

				// show a menu with addressbook items to choose

				// the addressbooks menu
				ccsPhoneMenu addressBookMenu = new ccsPhoneMenu(textbundle,
						"UC_LOOKUP", null);

				// "global" addressbook
				addressBookMenu.appendElement(new ccsMenuItem(textbundle,
						"UC_LOOKUP_GLOBAL_ADDRESSBOOK", servletPath + "&"
								+ "ADDRESSBOOK" + "=" + UCLookupUtil.ADDRESSBOOK_GLOBAL));

				// "private" addressbook
				addressBookMenu.appendElement(new ccsMenuItem(textbundle,
						"UC_LOOKUP_PRIVATE_ADDRESSBOOK", servletPath + "&"
								+ "ADDRESSBOOK" + "=" + UCLookupUtil.ADDRESSBOOK_PRIVATE));

				out.println(addressBookMenu.getXML());

			} else if (ACTION.equals(ACTION_MAIL_ME)) {

				if (EMAIL != null) {

					try {

						MarionTrayServletConnector MTSC = new MarionTrayServletConnector(
								context.getTrayServletURL());

						logger.fine("uclookup: httpPost with mailto:" + EMAIL);

						String result = MTSC.doHttpPostRequest("mailto:"
								+ EMAIL, PHONE);

						logger.fine("uclookup: httpPost ok");

						Object res = Parser
								.unmarshallXml(result);

						if (!(res instanceof StatusResponse)) {
							// error
							out.println(new ccsPhoneText(textbundle,
									"UC_LOOKUP", "UC_LOOKUP_CLIENT_FAILED", 10)
									.getXML());
						} else if (((StatusResponse) res).getAck() != ResponseType.OK) {

							// error
							out.println(new ccsPhoneText(textbundle,
									"UC_LOOKUP", "UC_LOOKUP_CLIENT_FAILED", 10)
									.getXML());
						} else {
							out.println(new ccsPhoneText(textbundle,
									"UC_LOOKUP", "UC_LOOKUP_CLIENT_OPENED", 10)
									.getXML());
						}

					} catch (IOException ioe) {

						out.println(new ccsPhoneText(textbundle, "UC_LOOKUP",
								"UC_LOOKUP_CLIENT_FAILED", 10).getXML());
					}

				} else {
					// TODO log internal error

					out.println(new ccsPhoneText(textbundle, "UC_LOOKUP",
							"UC_LOOKUP_CLIENT_FAILED", 10).getXML());
				}

				return;
			}

			else {
				ccsPhoneText error = new ccsPhoneText(textbundle,
						"UC_LOOKUP_ERROR", "UC_WRONG_ACTION_TYPE", 10);
				out.println(error.getXML());
			}

		}
	}

	private String processUCSearchResponse(UCSearchResponse res,
			ResourceBundle textbundle, String baseURL) {

		if (res == null)
			return null;

		int numberOfResults = res.getNumberOfResults();

		if (numberOfResults == 0) {

			// no results - present text "no result found"
			return new ccsPhoneText(textbundle, "UC_LOOKUP",
					"UC_LOOKUP_NO_RESULT", 10).getXML();
		} else if (numberOfResults == 1 && res.getResult() != null) {

			// exactly one result - present Submenu structure with expandable
			// phone and email parts

			// get the single found entry
			UCContactEntry user = res.getResult().get(0);

			// we need a CAPPhoneMenu object for the title and submenus
			CAPPhoneMenu capPhoneMenu = new CAPPhoneMenu();

			// try getting the name as title, else use "unknown"

			if (user.getName() != null && !user.getName().equals("")) {
				capPhoneMenu.setTitle(user.getName());
			} else {
				capPhoneMenu.setTitle("Unknown");
			}

			// we need a menu item saying the current status (available,dnd)
			MenuItemInfo status = new MenuItemInfo();
			status.setName(convertStatusIdToString(user.getStatus()));
			// the status item gets an empty url
			status.setUrl("");
			capPhoneMenu.getMenuItem().add(status);

			// we need a menu item called "Phone numbers"
			MenuItemInfo phones = new MenuItemInfo();
			phones.setName("Phone numbers");
			phones.setUrl(baseURL + "&" + "ID" + "=" + user.getId()+"&"+ "CONTACT_PHONES"+ "=" +"1");
			capPhoneMenu.getCommandItem().add(phones);

			// we need a menu item called "Email addresses"
			MenuItemInfo emails = new MenuItemInfo();
			emails.setName("Email addresses");
			//CONTACT_EMAILS=1 separates this case in the servlet
			emails.setUrl(baseURL + "&" + "ID" + "=" + user.getId()+"&"+ "CONTACT_EMAILS"+ "=" +"1");
			capPhoneMenu.getCommandItem().add(emails);
			
			return Parser.marshallObject(capPhoneMenu);

		} else if (numberOfResults > 1 && res.getResult() != null
				&& res.getResult().size() != 0) {

			// several results - presents menu of results
			List<UCContactEntry> users = res.getResult();

			// the results menu
			ccsPhoneMenu menu = new ccsPhoneMenu(textbundle,
					numberOfResults);

			// for each entry give a menu item

			for (int i = 0; i < numberOfResults; i++) {

				UCContactEntry entry = users.get(i);

				// show name as menu-item
				menu.appendElement(new ccsMenuItem(entry.getName(), baseURL
						+ "&" + "ID" + "=" + entry.getId()));
			}

			return menu.getXML();
		} else {
			ccsPhoneText error = new ccsPhoneText(textbundle,
					"UC_LOOKUP", "UC_LOOKUP_TOO_MANY_RESULTS", 10);
			return error.getXML();
		}

	}

	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String convertStatusIdToString(Integer status) {

		// TODO access params from the table directly (instead hard coded "int"
		// values)
		if (status == null) {
			return "<unknown status>";
		} else if (status == 10) {
			return "Available";
		} else if (status == 3) {
			return "Unavailable";
		} else if (status == 1) {
			return "Do not disturb";
		} else if (status == 2) {
			return "Be right back";
		} else if (status == 4) {
			return "Busy";
		} else if (status == 5) {
			return "In meeting";
		} else {
			return "<unknown status>";
		}

	}
}
