/*
 * Answers a phone's HTTP requests with XML screens: menus, input forms, text messages and search
 * results. Each GET loads the shared context container and picks a text bundle. It then rejects
 * callers that are not localhost and checks the parameters. Which parameters are present decides
 * the branch: room search, phone or name search, a named ACTION, or, with none of these, a start
 * menu built from the caller's connected parties. Most results come from GlobalActionsEngine,
 * which is given a base URL with the caller's phone filled in. The context keeps the no-dial flag
 * and each caller's saved searches, which the redo and delete actions read back.
 */
import TelveNia.CcsContextContainer;
import TelveNia.GeneralContext;
import TelveNia.GlobalActionsEngine;
import TelveNia.Parser;
import TelveNia.ccsAreaCityMainCode;

import ZenvoLio.MarionTrayServletConnector;

import mivoLio.ccsInputItem;
import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneInput;
import mivoLio.ccsPhoneMenu;
import mivoLio.ccsPhoneText;
import mivoLio.ccsPhoneTextString;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uc.UCUtil;

public class ccs extends HttpServlet {
	/**
	 * Shared with everything else in the JVM that asks for the "ccs" logger; init adds the file
	 * handler and destroy removes it.
	 */
	public static Logger logger = Logger.getLogger("ccs");
	private static final org.apache.log4j.Logger log4jLogger = org.apache.log4j.Logger
			.getLogger(ccs.class);
	/**
	 * Static, so every instance of the servlet writes through the handler created by the most
	 * recent init.
	 */
	private static FileHandler fh = null;
	private CcsContextContainer context;
	
	/**
	 * "%t" in the FileHandler pattern is the system temporary directory. If the file cannot be
	 * opened, init still completes and the logger simply has no file handler.
	 */
	public void init() throws UnavailableException {
		try {
			fh = new FileHandler("%t/ccs.log");
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
			logger.setLevel(Level.ALL);
			logger.info("ccs: init()");
		} catch (SecurityException e1) {
		} catch (IOException e1) {
		}
	}

	// The logger is shared by the whole JVM, so the log file is let go when the servlet is taken out.
	public void destroy() {
		// Detaching before closing stops further records from reaching a closed handler.
		logger.removeHandler(fh);
		if (fh != null) fh.close();
	}

	private String getOsName() {
	   return System.getProperty("os.name");
	}
	
	/**
	 * Used only to decide whether PNAME needs re-decoding.
	 */
	private boolean isWindows() {
		return getOsName().startsWith("Windows");
	}

	// One request at a time: the no-dial flag, the base URL and the last searches of a request
	// are kept in the shared context container.
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnavailableException {
		
		try {
			// Looked up again on every request. A failure becomes UnavailableException, which
			// tells the container the servlet cannot serve.
			context = CcsContextContainer.getInstance(getServletContext(),request);
		} catch (Exception e) {
			log4jLogger.error("",e);
			throw new UnavailableException("Couldn't read config file.");
		}

		response.setContentType("text/xml; charset=UTF-8");
		
		String PHONE = request.getParameter("PHONE");
		String PPHONE = request.getParameter("PPHONE");
		String PNAME = null;
		String pnTemp = request.getParameter("PNAME");
		if (pnTemp != null) {
			// On Windows the container's characters are turned back into ISO-8859-1 bytes and
			// re-read as UTF-8. For example, "ü" sent as two UTF-8 bytes arrives as "Ã¼" and comes
			// out as "ü".
			if (isWindows()) PNAME = new String(pnTemp.getBytes("ISO-8859-1"), "UTF8");
			else PNAME = pnTemp;
		}
		String ACTION = request.getParameter("ACTION");
		String EMAIL = request.getParameter("EMAIL");
		String OPTION = request.getParameter("OPTION");
		String LANGUAGE = request.getParameter("LANGUAGE");
		String NAME = request.getParameter("NAME");
		String NODIAL = request.getParameter("NODIAL");
		String ROOM = request.getParameter("PROOM");
		String BUILDING = request.getParameter("PBUILDING");
		String adjustedCCSBaseUrl = null;
		
		PrintWriter out = response.getWriter();
		ResourceBundle textbundle = null;

		try {
			Locale local = null;
			// Lowercasing makes "DE" and "de" both look up CCSTexts_de. getBundle falls back to
			// the default locale and the base bundle, so the error below appears only when no
			// bundle at all is found.
			if (LANGUAGE != null) local = new Locale(LANGUAGE.toLowerCase());
			else {
				local = request.getLocale();
			}
			textbundle = ResourceBundle.getBundle("CCSTexts", local);
		} catch (MissingResourceException mre) {
			// LANGUAGE comes from the request, so escape it before writing it into the XML
			String escapedLanguage = String.valueOf(LANGUAGE).replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;");
			// String.valueOf turns a missing LANGUAGE into the text "null" rather than failing.
			out.println("<ERROR>CCSTexts_" + escapedLanguage
					+ " properties file not found</ERROR>");
			logger.severe("ccs: " + LANGUAGE + " properties file not found");
			return;
		}

		// Allow requests only from localhost
		if (!UCUtil.isReqFromLocalhost(request)) {
			ccsPhoneText error = new ccsPhoneText(textbundle,
					"CCS_ERROR", "REQ_NOT_FROM_LOCALHOST", 10);
			out.println(error.getXML());
			return;
		}
		
		// Only the presence of NODIAL matters, not its value. The flag is reset on every request
		// because the context outlives the request.
		if (NODIAL != null)
			context.setNoDial();
		else
			context.resetNoDial();
		
		logger.info("ccs: doGet() with " + request.getQueryString());
		log4jLogger.info("ccs: doGet() with " + request.getQueryString()+", PNAME="+PNAME);
		// Must run before getBaseCcsApplURL is read further down.
		context.setBaseCcsApplURL(request);

		// If PHONE is missing, nothing we can do!
		if (PHONE == null) {
			// Checked after the localhost check, so an outside caller gets the localhost error
			// even when PHONE is missing.
			out.println(new ccsPhoneText(textbundle, "CCS_ERROR",
					"MISSING_PHONE").getXML());
			logger.severe("ccs: missing PHONE parameter in request");
			return;
		}

		// An empty search parameter was given: show a menu with only an exit item
		if (PNAME != null)
			PNAME = PNAME.replaceAll("\\+", " ");

		// A parameter given with no value ("PNAME=") is "", while an absent one is null. Only the
		// given-but-empty case leads to the exit-only menu. After the '+' replacement, a PNAME of
		// "+" becomes " ", which is not empty, so it does not trigger this menu.
		if ((PPHONE != null && PPHONE.equals(""))
				|| (PNAME != null && PNAME.equals(""))
				|| (ROOM != null && ROOM.equals(""))) {
			ccsPhoneMenu CAPPM = new ccsPhoneMenu(textbundle, null, null);
			CAPPM.appendElement(new ccsMenuItem(textbundle, "EXIT", "exit"));
			out.println(CAPPM.getXML());
			return;
		}
		
		// Phone parameters must contain at least one digit
		Pattern pattern = Pattern.compile(".*\\d+.*");
		// matches() needs the whole string to fit, and ".*\d+.*" means "contains a digit
		// anywhere". So "+49 30 1" passes and "abc" fails. PHONE cannot be null at this point.
		if ((PHONE != null && !pattern.matcher(PHONE).matches())
				|| (PPHONE != null && !pattern.matcher(PPHONE).matches())) {
			out.println(new ccsPhoneText(textbundle, "CCS_ERROR",
				"WRONG_SETTING").getXML());
			return;
		}


		// Escape the PHONE
		PHONE = PHONE.replaceFirst("[\\+ ]", "\\%2B");
		// Only the first '+' or space was replaced. "+49 301" becomes "%2B49 301", and the later
		// space stays as it is. The escaped value is what goes into URLs, the numbering plan and
		// every context key below.
		logger.fine("changed PHONE="+PHONE);
		
		// Put the caller's phone into the base URL
		adjustedCCSBaseUrl = context.getBaseCcsApplURL().replaceAll("%phone%", PHONE);
	
		// The numbering plan and the engine both get the escaped PHONE. The base URL has every
		// %phone% placeholder replaced, so links built from it bring this caller's number back.
		ccsAreaCityMainCode numberingPlan = new ccsAreaCityMainCode(PHONE,
				context);
		
		GlobalActionsEngine GAE = new GlobalActionsEngine(numberingPlan,
				adjustedCCSBaseUrl, textbundle, PHONE, context.noDial());
		
		if (ROOM != null) {
			// An empty LDAP building setting means a room alone identifies a search. Otherwise a
			// building is needed too.
			if (context.getLDAPBuilding().equals("")) {
				context.setLastSearch(PHONE, ROOM, request.getQueryString());
				out.println(GAE.getUsersByRoom(ROOM, null, null));
				return;
			}
			else {
				if (BUILDING == null) {
					// Building is needed also and we show input form for that
					ACTION = "ACTION_SEARCH_BY_ROOM";
					ArrayList<ccsPhoneTextString> line1 = new ArrayList<ccsPhoneTextString>();
					line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
					line1.add(new ccsPhoneTextString("SEARCH", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
					
					// The form's URL carries PROOM, so the submitted building comes back together
					// with the room and reaches the branch below.
					ccsPhoneInput CAPPI = new ccsPhoneInput(textbundle, line1, null,
							adjustedCCSBaseUrl + "&PROOM=" + ROOM, "nosubmit");
					CAPPI.appendElement(new ccsInputItem(textbundle, "BUILDING",
							"PBUILDING", "", GAE.getFormat(ACTION), "x")
							.getCAPInputItem());
					out.println(CAPPI.getXML());
					return;
				}
				else {
					// The saved search label joins building and room, for example "B2/101".
					context.setLastSearch(PHONE, BUILDING + "/" + ROOM, request.getQueryString());
					out.println(GAE.getUsersByRoom(ROOM, BUILDING, null));
					return;
				}
			}
			
		}
		
		// Store query string for re-using it later
		if (PPHONE != null && !PPHONE.equals("") && PNAME == null
				&& ACTION == null) {
			// A search is saved only when it is a plain phone or name search with no ACTION. It is
			// keyed by the caller's PHONE, and the raw query string is kept so the search can be
			// replayed.
			String queryString = request.getQueryString();
			context.setLastSearch(PHONE, PPHONE, queryString);
		}
		if (PNAME != null && !PNAME.equals("") && PPHONE == null
				&& ACTION == null) {
			String queryString = request.getQueryString();
			// The stored query is later appended to the base URL for redo. Turning '+' into %20
			// keeps spaces in the name intact in that URL.
			queryString = queryString.replaceAll("\\+", "%20");
			context.setLastSearch(PHONE, PNAME, queryString);
		}

		// If PPHONE and PNAME are given, we show the info for the searched user
		
		if (PPHONE != null && PNAME != null) {
			// The empty-value check above means both values here are non-empty.
			out.println(GAE.getUserInfoByName(PNAME, PPHONE));
			return;
		}

		// 1. Phone number was given for searching
		if (PPHONE != null) {
			if (ACTION != null) {
				// GETWIKIINFO is matched exactly. Any other ACTION, in any case, goes to the
				// department or room search.
				if (ACTION.equals("GETWIKIINFO")) {
					out.println(GAE.getWikiInfoByPhone(PPHONE));
				}
					
				else { // department and room search
					out.println(GAE.getUsersFromDepartmentOrRoom(ACTION, PPHONE));
				}
			} else {
				// 0 is the connected-party count; the single-partner branch at the end passes 1.
				out.println(GAE.getUserInfoByPhone(PPHONE, PNAME, 0));
			}
			return;
		}

		// Name was given for searching	
		if (PNAME != null) {
			// OPTION values are compared ignoring case. Anything not listed falls through to the
			// "not supported" text.
			if (OPTION != null) {
				// for several users
				if (OPTION.equalsIgnoreCase("OPTION_MULTIUSERS")
						|| OPTION.equalsIgnoreCase("OPTION_ALL")
						|| OPTION.equalsIgnoreCase("OPTION_EXACT")) {
					// Show all found users for PNAME on the menu

					out.println(GAE.getUsersForOneName(logger, PNAME, OPTION));

				}
				// One user
				else if (OPTION.equalsIgnoreCase("OPTION_INFO")) {
					// Show detailed info for the searched user
					out.println(GAE.getUserInfoByName(PNAME, PPHONE));
				}

				else
					// unknown option
					out.println(new ccsPhoneText(textbundle,
							"CCS_ERROR_OPTION", "OPTION_NOT_SUPPORTED")
							.getXML());
			}
			else {
				// Merge all users we find for PNAME into menu without a check
				out.println(GAE.getUsersByName(logger, PNAME, PPHONE));
			}
			return;
		}

		// Reached only when PPHONE, PNAME and PROOM are all absent. The three search actions map
		// to bundle keys and give an input form. The form's field name comes from
		// GAE.getParameter, and NAME pre-fills the field, with "" when absent.
		if (ACTION != null) {
			String ActionText = null;
			if (ACTION.equalsIgnoreCase("ACTION_SEARCH_BY_NAME"))
				ActionText = "NAME";
			if (ACTION.equalsIgnoreCase("ACTION_SEARCH_BY_NUMBER"))
				ActionText = "NUMBER";
			if (ACTION.equalsIgnoreCase("ACTION_SEARCH_BY_ROOM")) 
				ActionText = "ROOMSEARCH";
			
			if (ActionText != null) {
				ArrayList<ccsPhoneTextString> line1 = new ArrayList<ccsPhoneTextString>();
				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("SEARCH", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				
				ccsPhoneInput CAPPI = new ccsPhoneInput(textbundle, line1, null,
						adjustedCCSBaseUrl, "nosubmit");
				if (NAME == null)
					NAME = "";
				CAPPI.appendElement(new ccsInputItem(textbundle, ActionText,
						GAE.getParameter(ACTION), NAME, GAE
								.getFormat(ACTION), "x").getCAPInputItem());
				out.println(CAPPI.getXML());
				return;
			}
			// Each saved search is a pair: a label, and a query string appended to the base URL.
			// Pairs with either part null are skipped. A delete item always ends the menu.
			if (ACTION.equalsIgnoreCase("ACTION_REDO_LAST_SEARCH")) {
				ArrayList<ccsPhoneTextString> line1 = new ArrayList<ccsPhoneTextString>();
				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("SEARCH", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				
				ccsPhoneMenu CAPPM = new ccsPhoneMenu(textbundle,
						line1, null);
				int savedSearches = context.noOfLastSearchesSaved(PHONE);
				for (int i = 0; i < savedSearches; i++) {
					String[] lastSearchQueryString = context.getSearchQueryString(PHONE, i);
					if (lastSearchQueryString[0] != null && lastSearchQueryString[1] != null)
						CAPPM.appendElement(new ccsMenuItem(lastSearchQueryString[0],
							adjustedCCSBaseUrl + lastSearchQueryString[1]));
				}
				
				CAPPM.appendElement(new ccsMenuItem(textbundle,
						"DELETE_SEARCH", adjustedCCSBaseUrl + "&ACTION="
								+ "ACTION_DELETE_LAST_SEARCHES"));
				out.println(CAPPM.getXML());
				return;
			}
			if (ACTION.equalsIgnoreCase("ACTION_MAIL_ME")) {
				if (EMAIL != null) {
					try {
						// Posts "mailto:" plus EMAIL, with the caller's PHONE, to the tray
						// servlet. An OK ack gives CLIENT_OPENED. Any other ack gives NOT_REACHED.
						// A reply that is not a StatusResponse, or an IOException, gives
						// SERVLET_UNAVAIL.
						MarionTrayServletConnector MTSC = new MarionTrayServletConnector(
								context.getTrayServletURL());
						logger.fine("ccs: httpPost with mailto:+ EMAIL");
						String result = MTSC.doHttpPostRequest("mailto:"
								+ EMAIL, PHONE);
						logger.fine("ccs: httpPost ok");
						Object resp = Parser.unmarshallXml(result);
						if (resp instanceof StatusResponse) {
							if (((StatusResponse) resp).getAck() == ResponseType.OK) {
								out
										.println(new ccsPhoneText(textbundle, "CCS_NAME",
												"CLIENT_OPENED", 10).getXML());
							} else {
								out
										.println(new ccsPhoneText(textbundle, "CCS_ERROR_NO",
												"NOT_REACHED", 10).getXML());
							}
						} else {
							out
									.println(new ccsPhoneText(textbundle, "CCS_ERROR_MTS",
											"SERVLET_UNAVAIL", 10).getXML());
						}
					} catch (IOException ioe) {
						out.println(new ccsPhoneText(textbundle, "CCS_ERROR_MTS",
							"SERVLET_UNAVAIL", 10).getXML());
						logger
							.severe("ccs: problem with connecting to MTS:"
									+ ioe.toString());
					}
				} else {
					// A missing EMAIL parameter gives EMPTY_MAIL.
					out.println(new ccsPhoneText(textbundle, "CCS_ERROR",
							"EMPTY_MAIL", 10).getXML());
				}
				return;
			}
			
			if (ACTION.equalsIgnoreCase("ACTION_DELETE_LAST_SEARCHES")) {
				// Clears only this caller's saved searches.
				context.deleteLastSearches(PHONE);
				out.println(new ccsPhoneText(textbundle, "CCS_NAME",
						"DELETE_DONE", 10).getXML());
				return;
			}
			
			out.println(new ccsPhoneText(textbundle, "CCS_ERROR_ACTION",
					"ACTION_NOT_SUPPORTED", 10).getXML());
			return;
		}
	
		// Now we know that the call to CCS is without parameters and build the initial menu 
		try {
			// Start menu: no search parameter and no ACTION were given. The status URL is the PBX
			// status server URL with the escaped PHONE appended.
			int allConnectedPartners = 0;
			String URL = context.getPBXStatusServerURL() + PHONE;
			
			if (OPTION == null)	OPTION = "";
			// No need to check if there are connected parties in case of restart 
			if (OPTION.compareTo("RESTART") != 0) {
				ArrayList users = GAE.getAllConnectedPartnersPhones(logger, URL);
				if (users != null)
					allConnectedPartners = users.size();
				logger.fine("ccs: number of allConnectedPartners="+allConnectedPartners);
			}
			
			// No connected parties - we show the search menu
			if (allConnectedPartners == 0) {
				// No connected party, or a null list from the engine, leads to the search menu.
				ArrayList<ccsPhoneTextString> line1 = new ArrayList<ccsPhoneTextString>();
				line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				line1.add(new ccsPhoneTextString("SEARCH_CONTACT", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
				ccsPhoneMenu CAPPM = new ccsPhoneMenu(textbundle,
						line1, null);

				// SHOWREVERSE gives name then number, SHOWNORMAL number then name, and SHOWNAMEONLY
				// name only. Any other value adds no search items, only the redo item if searches
				// are saved.
				if (context.showReverseMenu() == GeneralContext.SHOWREVERSE) {
					CAPPM.appendElement(new ccsMenuItem(textbundle,
							"NAME_SEARCH", adjustedCCSBaseUrl + "&ACTION="
									+ "ACTION_SEARCH_BY_NAME"));
					CAPPM.appendElement(new ccsMenuItem(textbundle,
						"NUMBER_SEARCH", adjustedCCSBaseUrl + "&ACTION="
								+ "ACTION_SEARCH_BY_NUMBER"));
					// The room item is offered when the LDAP building or the LDAP room setting is
					// non-empty.
					if (!context.getLDAPBuilding().equals("") || !context.getLDAPRoom().equals(""))
						CAPPM.appendElement(new ccsMenuItem(textbundle,
							"ROOM_SEARCH", adjustedCCSBaseUrl + "&ACTION="
								+ "ACTION_SEARCH_BY_ROOM"));
				} else if (context.showReverseMenu() == GeneralContext.SHOWNORMAL) {
					CAPPM.appendElement(new ccsMenuItem(textbundle,
							"NUMBER_SEARCH", adjustedCCSBaseUrl + "&ACTION="
									+ "ACTION_SEARCH_BY_NUMBER"));
					CAPPM.appendElement(new ccsMenuItem(textbundle,
							"NAME_SEARCH", adjustedCCSBaseUrl + "&ACTION="
									+ "ACTION_SEARCH_BY_NAME"));
					if (!context.getLDAPBuilding().equals("") || !context.getLDAPRoom().equals(""))
						CAPPM.appendElement(new ccsMenuItem(textbundle,
							"ROOM_SEARCH", adjustedCCSBaseUrl + "&ACTION="
								+ "ACTION_SEARCH_BY_ROOM"));

				} else if (context.showReverseMenu() == GeneralContext.SHOWNAMEONLY) {
					CAPPM.appendElement(new ccsMenuItem(textbundle,
							"NAME_SEARCH", adjustedCCSBaseUrl + "&ACTION="
									+ "ACTION_SEARCH_BY_NAME"));

				}
				// The redo item appears only when this caller has saved searches.
				if (context.noOfLastSearchesSaved(PHONE) > 0) {
					CAPPM.appendElement(new ccsMenuItem(textbundle,
							"REDO_LAST_SEARCH", adjustedCCSBaseUrl + "&ACTION="
									+ "ACTION_REDO_LAST_SEARCH"));
				}
				out.println(CAPPM.getXML());
				return;
			}
			// Exactly one connected party: show its info
			else if (allConnectedPartners == 1) {
				// The partner list is fetched from the status server again. Its first entry's
				// string form is taken as the phone to show.
				context.setNoDial();
				out.println(GAE.getUserInfoByPhone(GAE
						.getAllConnectedPartnersPhones(logger, URL).get(0).toString(), PNAME, allConnectedPartners));
				return;
			} else {
				// For two or more parties, no-dial is set and the full list, fetched again, is
				// shown.
				context.setNoDial();
				out.println(GAE.getUsersInfo(GAE
						.getAllConnectedPartnersPhones(logger, URL)));
				return;
			}
		} catch (Exception e) {
			// Any exception in the start-menu block, such as a failed status-server query, ends
			// with the PBX_STATUS_ERROR2 text.
			logger.severe("ccs: Exception="+e.toString());
			out.println(new ccsPhoneText(textbundle,
					"CCS_ERROR_CANNOT", "PBX_STATUS_ERROR2", 10).getXML());
			return;
		}
	}
}
