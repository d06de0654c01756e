/*
 * Turns directory searches and call-status data into the XML screens a phone shows: result menus,
 * detail menus for one user, error texts, plus small EMAIL and Wiki XML fragments. Each public
 * method runs one query through SearchActions, usually returns a ccsPhoneMenu or ccsPhoneText
 * rendered with getXML(), and maps search exceptions to error texts instead of throwing. Single
 * hits are handed to getCAPPhoneMenu, which builds one menu row per phone number through
 * setCapMenuByPhoneNumber. An engine holds one phoneNumberTransformer, shared with its
 * SearchActions, and caches the connected-party numbers after the first successful status-server
 * read.
 */
package TelveNia;

import LdapUtils.SearchActions;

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

/**
 * Holds the per-request settings (text bundle, base URL, caller phone, no-dial flag) and builds
 * every screen from them, so one instance serves one phone's view of the directory.
 */
public class GlobalActionsEngine {

    //Actions
    protected static final String ACTION_SEARCH_IN_DEPARTMENT = "ACTION_SEARCH_IN_DEPARTMENT";
    /**
     * Not public: these two actions are produced only by the department and room links that
     * getCAPPhoneMenu builds, and are accepted by getUsersFromDepartmentOrRoom.
     */
    protected static final String ACTION_SEARCH_IN_ROOM = "ACTION_SEARCH_IN_ROOM";
    /**
     * The three search actions below are the only ones getParameter and getFormat recognise.
     */
    public static final String ACTION_SEARCH_BY_NUMBER = "ACTION_SEARCH_BY_NUMBER";
    public static final String ACTION_SEARCH_BY_NAME = "ACTION_SEARCH_BY_NAME";
    public static final String ACTION_SEARCH_BY_ROOM = "ACTION_SEARCH_BY_ROOM";
    public static final String ACTION_REDO_LAST_SEARCH = "ACTION_REDO_LAST_SEARCH";
    public static final String ACTION_DELETE_LAST_SEARCHES = "ACTION_DELETE_LAST_SEARCHES";
    public static final String ACTION_MAIL_ME = "ACTION_MAIL_ME";

    //OPTIONS
    public static final String OPTION_INFO = "OPTION_INFO";
    /**
     * OPTION_INFO and OPTION_EXACT are written into menu links by getUsersByName; OPTION_EXACT is
     * also the value getUsersForOneName tests for.
     */
    public static final String OPTION_ALL = "OPTION_ALL";
    public static final String OPTION_EXACT = "OPTION_EXACT";
    public static final String OPTION_MULTIUSERS = "OPTION_MULTIUSERS";

    //Constants
    public static final int NB_MAX_OF_ENTRIES_DISPLAYABLE = 37;
    /**
     * Result lists shorter than NB_MAX_OF_ENTRIES_DISPLAYABLE are listed in full; at 37 or more
     * the methods show a refine prompt instead, so 36 users give 36 rows and 37 give one PRECISE
     * row.
     */
    public static final int NB_MAX_OF_ENTRIES_ =  300;

    //Connected partners
    private ArrayList connectedPartners = null;
    /**
     * Read by getUsersInfo and getUserInfoByPhone; getCAPPhoneMenu instead reads the no-dial flag
     * from the shared general context.
     */
    public boolean noDial = false;

    // Common Context
    private CcsContextContainer nccc = CcsContextContainer.getInstance();

    /**
     * Resource bundle passed to every ccsPhoneText, ccsPhoneMenu and ccsMenuItem, so keys such as
     * NO_RESULT or PRECISE must exist in it.
     */
    private ResourceBundle RTexts;
    /**
     * Base link for menu items; most items append "&NAME=value" pairs to it, while getUsersInfo
     * appends ";PPHONE=" pairs.
     */
    private String CCSApplURL;
    /**
     * Converts numbers for display, for dialing and for storage of connected-party numbers; also
     * handed to SearchActions.
     */
    private phoneNumberTransformer PNT;
    private String PHONE;

    /**
     * Created once in the constructor and used for every directory query of this engine.
     */
    private SearchActions searchActions;

    public GlobalActionsEngine(ccsAreaCityMainCode numberingPlan, String CCSApplURL, ResourceBundle textbundle, String PHONE, boolean noDial){

        // The transformer combines the numbering plan's country, city code and city prefix with
        // the outside-line, national and international dial prefixes from the general context.
        this.PNT = new phoneNumberTransformer(numberingPlan.getPhoneCountryCode(), numberingPlan.getPhoneCityCode(), numberingPlan.getPhoneCityPrefix(), nccc.getGeneralContext().getDIAL_OUTSIDE_LINE_ACCESS(), nccc.getGeneralContext().getDIAL_NATIONAL_PREFIX(), nccc.getGeneralContext().getDIAL_INTERNATIONAL_PREFIX());
        this.RTexts = textbundle;
        this.CCSApplURL = CCSApplURL;
        this.PHONE = PHONE;
        this.noDial = noDial;
        // Built after PNT so the search layer formats numbers with the same rules as the menus.
        searchActions = new SearchActions(PHONE, PNT);
    }

    
    /**
     * Lists the colleagues sharing PPHONE's department or room, as menu rows linking to each
     * colleague by unformatted phone and common name; any other ACTION yields an
     * ACTION_NOT_SUPPORTED text.
     */
    public String getUsersFromDepartmentOrRoom(String ACTION, String PPHONE) {

           // The action match ignores case, so "action_search_in_room" is accepted too.
           if (ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_DEPARTMENT) || ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_ROOM)) {

                ccsPhoneMenu CAPMenu = null;

                
                try {

                    ArrayList users = null;

                    // Anything that passed the outer check but is not the department action is
                    // treated as the room action.
                    if (ACTION.equalsIgnoreCase(ACTION_SEARCH_IN_DEPARTMENT)) {
                        users = (ArrayList) searchActions.searchUsersFromSameDepartment(PPHONE);
                    } else {
                        //ACTION is ACTION_SEARCH_IN_ROOM
                        users = (ArrayList) searchActions.searchUsersFromSameRoom(PPHONE);
                    }

                    // A null list from SearchActions stands for no match and shows the same
                    // NO_RESULT text as ccsUserNotFoundException.
                    if (users == null) {
                        return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
                    }

                    // Example: 36 colleagues produce 36 rows; 37 or more fall to the else branch.
                    if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {

                        CAPMenu = new ccsPhoneMenu(RTexts, users.size());

                        for (int i = 0;i < users.size();i++) {
                            ccsUser user = (ccsUser) users.get(i);
                            CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() + "&PNAME=" + user.getCommonName()));
                        }

                    } else {

                        // The menu still receives the full count, but its only row sends the same
                        // ACTION back so the user can narrow the search.
                        CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                        CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION));
                    }

                    return CAPMenu.getXML();

                } catch (ccsUserNotFoundException ccsE) {
                    return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
                } catch (javax.naming.SizeLimitExceededException e1) {
                    return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TOO_MANY_USERS", 10).getXML();
                } catch (Exception e) {
                    return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "LDAP_ERROR2", 10).getXML();
                }

            } else {
                return new ccsPhoneText(RTexts, "CCS_ERROR_ACTION", "ACTION_NOT_SUPPORTED", 10).getXML();
            }

    }

    /**
     * Runs a filter query and returns either the detail menu for one hit, a list of hits, or a
     * refine prompt pointing to ACTION_SEARCH_BY_NAME.
     */
    public String getUsersByFilter(String Filter, String pphone) {

        try {

            ccsPhoneMenu CAPMenu = null;
            ArrayList<ccsUser> users = null;
        
            users = (ArrayList) searchActions.searchUserByFilter(Filter);

            if (users == null) {
                return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
            }

            if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {

                // With one hit the count 1 is passed as the connected-users argument, so the
                // detail menu ends with MANUAL_SEARCH rather than RESTART.
                if (users.size() == 1) {
                    ccsUser user = users.get(0);
                    return getCAPPhoneMenu(user, users.size(), pphone);
                }

                CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                for (int i = 0; i < users.size(); i++) {
                    ccsUser user = users.get(i);
                    CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() + "&PNAME=" + user.getCommonName()));
                }

            } else {
                // At 37 or more hits, the refine link names ACTION_SEARCH_BY_NAME whatever the
                // filter was.
                CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME));
            }

            return CAPMenu.getXML();
        } catch (ccsUserNotFoundException ccsE) {
            return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
        } catch (javax.naming.SizeLimitExceededException e1) {
            return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TO_MANY_USERS", 10).getXML();
        } catch (Exception e) {
            return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "LDAP_ERROR2", 10).getXML();
        }
    }


    /**
     * Same flow as getUsersByFilter but searches by room and building, and the refine link carries
     * ACTION_SEARCH_BY_ROOM.
     */
    public String getUsersByRoom(String room, String building, String pphone) {
            
        try {

                ccsPhoneMenu CAPMenu = null;
                ArrayList<ccsUser> users = null;

                users = (ArrayList) searchActions.searchUserByRoom(room, building);               
                
                if (users == null) {
                    return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
                }

                if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {

                    // A single occupant opens the detail menu directly; the count 1 makes its last
                    // row MANUAL_SEARCH.
                    if (users.size() == 1) {
                        ccsUser user = users.get(0);
                        return getCAPPhoneMenu(user, users.size(), pphone);
                    }

                    CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                    for (int i = 0; i < users.size(); i++) {
                        ccsUser user = users.get(i);
                        CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() + "&PNAME=" + user.getCommonName()));
                    }

                } else {
                    CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_ROOM));
                }

                return CAPMenu.getXML();

            } catch (ccsUserNotFoundException ccsE) {
                return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
            } catch (javax.naming.SizeLimitExceededException e1) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TO_MANY_USERS", 10).getXML();
            } catch (Exception e) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "LDAP_ERROR2", 10).getXML();
            }
                

    }


    /**
     * Builds the menu for the numbers of the parties in a call; its header reads CONNECTED, the
     * count of PPHONES, then USERS.
     */
    public String getUsersInfo(ArrayList PPHONES) {

            try {
                ArrayList<ccsUser> users = (ArrayList) searchActions.searchUsersByAllPhoneNumbers(PPHONES);

                // When no number maps to a user, each raw number is listed in dialable form with a
                // link carrying it, followed by a MANUAL_SEARCH row.
                if (users == null) {
                    ArrayList line1 = new ArrayList();
                    line1.add(new ccsPhoneTextString("CONNECTED", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
                    // The header counts the given numbers, not the users found, so two numbers
                    // with one match still read as 2.
                    line1.add(new ccsPhoneTextString((new Integer(PPHONES.size())).toString(), ccsPhoneTextString.TYPE_STRING));
                    line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
                    line1.add(new ccsPhoneTextString("USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);
                    for (int i = 0; i < PPHONES.size(); i++) {
                        CAPMenu.appendElement(new ccsMenuItem(PNT.transformToDialable(PPHONES.get(i).toString()), CCSApplURL + "&PPHONE=" + PPHONES.get(i).toString()));
                    }
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH", CCSApplURL + "&OPTION=RESTART"));
                    return CAPMenu.getXML();
                }

                ArrayList line1 = new ArrayList();
                line1.add(new ccsPhoneTextString("CONNECTED", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
                line1.add(new ccsPhoneTextString((new Integer(PPHONES.size())).toString(), ccsPhoneTextString.TYPE_STRING));
                line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
                line1.add(new ccsPhoneTextString("USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

                for (int i = 0; i < users.size(); i++) {
                    ccsUser user = users.get(i);

                    // Uses the engine's own noDial field; when set, the row link gets ";NODIAL"
                    // appended after the phone.
                    if (noDial) {
                        CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + ";PPHONE=" + user.getPhoneUnformated() + ";NODIAL"));
                    } else {
                        CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + ";PPHONE=" + user.getPhoneUnformated()));
                    }
                }
                // Numbers without a user are only added when fewer users than numbers were found;
                // e.g. three numbers with two matching users adds the third number as a dialable
                // row.
                if (users.size() < PPHONES.size()) {
                    for (int i = 0; i < PPHONES.size(); i++) {
                        // "unknown" parties are never listed as rows, although they still count in
                        // the header.
                        if (PPHONES.get(i).toString().compareTo("unknown") != 0) {
                            boolean found = false;
                            for (int j = 0; j < users.size(); j++) {
                                ccsUser user = users.get(j);
                                // hasPhoneNumber is checked against every user, so a number held
                                // by any user of the list is skipped.
                                if (user.hasPhoneNumber(PPHONES.get(i).toString())) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                CAPMenu.appendElement(new ccsMenuItem(PNT.transformToDialable(PPHONES.get(i).toString()), CCSApplURL + "&PPHONE=" + PPHONES.get(i).toString()));
                            }
                        }
                    }
                }
                CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH", CCSApplURL + "&OPTION=RESTART"));
                return CAPMenu.getXML();

            } catch (Exception e) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "NO_LDAP_SERVER", 10).getXML();
            }

        
    }

    /**
     * Looks a party up by phone and name; noOfConParties picks the closing rows, with 0 meaning
     * the caller is not in a call.
     */
    public String getUserInfoByPhone(String PPHONE, String PNAME, int noOfConParties) {
        
            try {
                ArrayList<ccsUser> tmpUsers = (ArrayList) searchActions.searchUsersByPhoneAndName(PPHONE, PNAME);

                // No match gives a USER_NOT_FOUND FOR <number> text instead of a menu.
                if (tmpUsers == null) {
                    ArrayList line1 = new ArrayList();
                    ArrayList line2 = new ArrayList();
                    line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line1.add(new ccsPhoneTextString("USER_NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line2.add(new ccsPhoneTextString("FOR", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line2.add(new ccsPhoneTextString(PPHONE + " ", ccsPhoneTextString.TYPE_STRING));
                    ccsPhoneText phoneText = new ccsPhoneText(RTexts, line1, line2);

                    // Outside a call, a DIAL_ANYWAY command is offered unless the number is
                    // "unknown" or noDial is set; RESTART is always added.
                    if (noOfConParties == 0) {
                        if ((PPHONE.equals("unknown")) || (noDial)) {
                            //NOTHING
                        } else {
                            ccsCommandItem command = null;
                            // With SAT active the number is dialed as given; otherwise it is first
                            // converted to its dialable form.
                            if (nccc.getGeneralContext().getSAT().equals("SatActive")) {
                                command = new ccsCommandItem(RTexts, "DIAL_ANYWAY", "dial:" + PPHONE);
                            } else {
                                command = new ccsCommandItem(RTexts, "DIAL_ANYWAY", "dial:" + PNT.transformToDialable(PPHONE));
                            }
                            phoneText.appendElement(command.getCAPCommandItem());
                        }
                        phoneText.appendElement((new ccsCommandItem(RTexts, "RESTART", CCSApplURL)).getCAPCommandItem());
                    } else {
                        // In a call only MANUAL_SEARCH is offered, with no dial command.
                        phoneText.appendElement((new ccsCommandItem(RTexts, "MANUAL_SEARCH", CCSApplURL + "&OPTION=RESTART")).getCAPCommandItem());
                    }
                    return phoneText.getXML();
                }

                // One hit goes to the detail menu, passing noOfConParties and the searched number
                // so matching rows follow the no-dial rule.
                if (tmpUsers.size() == 1) {
                    ccsUser user = tmpUsers.get(0);
                    return getCAPPhoneMenu(user, noOfConParties, PPHONE);
                } else {

                    // With 37 or more hits this method returns null rather than XML, so callers
                    // must handle a null result.
                    if (tmpUsers.size() >= NB_MAX_OF_ENTRIES_DISPLAYABLE) {
                        return null;
                    } else {
                        ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, tmpUsers.size());
                        for (int i = 0; i < tmpUsers.size(); i++) {
                            ccsUser user = tmpUsers.get(i);
                            CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() + "&PNAME=" + user.getCommonName()));
                        }
                        return CAPMenu.getXML();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "NO_LDAP_SERVER", 10).getXML();
            }
      
    }

    
    /**
     * Expects one user for the name: none gives a NOT_FOUND text, more than one a SEARCH_PROBLEM /
     * MORE_ENTRIES text, one the detail menu.
     */
    public String getUserInfoByName(String PNAME, String pphone) {

            try {
                
                // The three boolean search flags here differ from those used by getUsersForOneName
                // and getUsersByName, so the three methods can return different sets for the same
                // name.
                ArrayList<ccsUser> users = (ArrayList) searchActions.searchUsersByName(PNAME, false, false, true);

                if (users == null) {
                    ArrayList line2 = new ArrayList();
                    line2.add(new ccsPhoneTextString(PNAME + " ", ccsPhoneTextString.TYPE_STRING));
                    line2.add(new ccsPhoneTextString("NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    return new ccsPhoneText(RTexts, "USER_FOR_NAME", line2).getXML();
                }

                if (users.size() > 1) {
                    ArrayList line1 = new ArrayList();
                    ArrayList line2 = new ArrayList();
                    line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line1.add(new ccsPhoneTextString("SEARCH_PROBLEM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line2.add(new ccsPhoneTextString("MORE_ENTRIES", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    return new ccsPhoneText(RTexts, line1, line2).getXML();
                }

                // Passing 0 connected users makes the detail menu end with RESTART.
                return getCAPPhoneMenu(users.get(0), 0, pphone);

        } catch (javax.naming.SizeLimitExceededException e1) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TO_MANY_USERS", 10).getXML();
            } catch (Exception e) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_CANNOT", "NO_LDAP_SERVER", 10).getXML();
            }
       
    }

    /**
     * Reads the call snapshot from the status server at URL once and caches the transformed party
     * numbers; later calls return the cached list without a new request.
     */
    public ArrayList getAllConnectedPartnersPhones(Logger logger, String URL) throws Exception {

        // If the parsed message has no phones, the field stays null, so the next call asks the
        // server again.
        if (connectedPartners == null) {
                StatusServerConnector ssc = new StatusServerConnector(URL);
                StatusServerXMLMessageParser ssXMLParser = new StatusServerXMLMessageParser();
                String response = ssc.doRequest();
                logger.severe("ccs: SnapshotCall response: " + response);
                StatusServerXMLMessage ssXMLMessage = ssXMLParser.parseStatusServerXMLMessage(response);
                ArrayList tmpConnectedPartners = ssXMLMessage.getPhones();
                logger.severe("ccs tmpConnectedPartners:" + tmpConnectedPartners);
                if (tmpConnectedPartners != null) {
                    connectedPartners = new ArrayList();
                    for (int i = 0; i < tmpConnectedPartners.size(); i++) {
                        // "unknown" parties are dropped; every other number is stored after
                        // PNT.transform, so cached entries are in transformed form.
                        if (tmpConnectedPartners.get(i).toString().equals("unknown")) {
                            logger.fine("ccs: thrown away unknown party");
                        } else {
                            logger.info("ccs after transform:" + PNT.transform(tmpConnectedPartners.get(i).toString()));
                            connectedPartners.add(PNT.transform(tmpConnectedPartners.get(i).toString()));
                        }
                    }
                }
                    
        }
        return connectedPartners;
    }

    /**
     * Lists all users with a given name, showing each user's department; OPTION_EXACT selects a
     * stricter search than any other option value.
     */
    public String getUsersForOneName(Logger logger, String PNAME, String OPTION) {
            
            try {
                
                ArrayList<ccsUser> users;
                // A null OPTION throws here and ends in the generic catch, which shows
                // LDAP_UNREACHABLE.
                if (OPTION.equals(OPTION_EXACT)) {
                    users = (ArrayList) searchActions.searchUsersByName(PNAME, true, false, true);
                } else {
                    users = (ArrayList) searchActions.searchUsersByName(PNAME, true, true, false);
                }

                if (users == null) {
                    ArrayList line1 = new ArrayList();
                    ArrayList line2 = new ArrayList();
                    line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line1.add(new ccsPhoneTextString("USER_FOR_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line2.add(new ccsPhoneTextString(PNAME + " ", ccsPhoneTextString.TYPE_STRING));
                    line2.add(new ccsPhoneTextString("NOT_FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    return new ccsPhoneText(RTexts, line1, line2, 10).getXML();
                }

                // The header shows the count and the first user's name, e.g. "3 Anna Meier" for
                // three hits, since all rows are meant to share that name.
                if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {
                    ArrayList line1 = new ArrayList();
                    line1.add(new ccsPhoneTextString(new Integer(users.size()).toString(), ccsPhoneTextString.TYPE_STRING));
                    line1.add(new ccsPhoneTextString(" ", ccsPhoneTextString.TYPE_STRING));
                    line1.add(new ccsPhoneTextString(users.get(0).getName(), ccsPhoneTextString.TYPE_STRING));

                    ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);
                    for (int i = 0; i < users.size(); i++) {
                        ccsUser user = users.get(i);
                        ArrayList line = new ArrayList();
                        line.add(new ccsPhoneTextString("DEPARTMENT", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                        line.add(new ccsPhoneTextString(user.getDepartment(), ccsPhoneTextString.TYPE_STRING));
                        CAPMenu.appendElement(new ccsMenuItem(RTexts, line, CCSApplURL + "&PPHONE=" + user.getPhoneUnformated() + "&PNAME=" + user.getCommonName()));
                    }
                    return CAPMenu.getXML();
                } else {
                    ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                    // The refine link keeps the name via "&NAME=" so the next search starts from
                    // it.
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME + "&NAME=" + PNAME));
                    return CAPMenu.getXML();
                }

            } catch (javax.naming.SizeLimitExceededException e1) {
                return new ccsPhoneText(RTexts, "CCS_ERROR_LDAP", "TO_MANY_USERS", 10).getXML();
            } catch (Exception e) {
                // The stack trace is written into the log through a StringWriter as well as to
                // standard error.
                logger.severe("Unknown Exception 1:");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);   
                logger.severe(sw.toString());
                e.printStackTrace();
                return new ccsPhoneText(RTexts, "CCS_ERROR", "LDAP_UNREACHABLE", 10).getXML();
            }

        
    }

    
    
    /**
     * Searches by name and groups users whose upper-case names match into one row, so namesakes
     * are chosen in a second step through getUsersForOneName-style OPTION_EXACT links.
     */
    public String getUsersByName(Logger logger, String PNAME, String pphone) {

        try {
            logger.severe("trying to connection to LDAP");

            logger.severe("new LDAPConnector done");
               
            ArrayList<ccsUser> users = (ArrayList) searchActions.searchUsersByName(PNAME, true, true, false);
            logger.severe("getUsersByName done");

            logger.severe("LDAP disconnected");

            if (users == null) {
                return new ccsPhoneText(RTexts, "CCS_ERROR", "NO_RESULT", 10).getXML();
            }
            
            /* number of users found per (upper-case) name */
            Hashtable MapOfNamesAndNumbers = searchActions.getNumbersOfUsersPerName(users);

            // A single hit skips grouping and opens the detail menu with RESTART as its last row.
            if (users.size() == 1) {
                return getCAPPhoneMenu(users.get(0), 0, pphone);
            }

            if (users.size() < NB_MAX_OF_ENTRIES_DISPLAYABLE) {

                ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());
                int i = 0;

                // Grouping assumes users with equal upper-case names lie next to each other,
                // because i jumps by the group size; e.g. [Anna, Bob, Bob, Carl] with Bob counted
                // 2 gives rows Anna, "Bob ...", Carl.
                while (i < users.size()) {
                    ccsUser user = users.get(i);
                    // The map holds counts as strings; a count of "1" gives a direct row with
                    // OPTION_INFO for that common name.
                    if (MapOfNamesAndNumbers.get(user.getName().toUpperCase()).equals("1")) {
                        CAPMenu.appendElement(new ccsMenuItem(user.getName(), CCSApplURL + "&PNAME=" + user.getCommonName() + "&OPTION=" + OPTION_INFO));
                        i += 1;
                    } else {
                        int noOfUsers = Integer.parseInt((String) MapOfNamesAndNumbers.get(user.getName().toUpperCase()));
                        ArrayList commonNames = new ArrayList();
                        commonNames.add(user.getCommonName());
                        // Collects the distinct common names of the group's next noOfUsers - 1
                        // entries; duplicates are kept once.
                        for (int j = i + 1; j < i + noOfUsers; j++) {
                            String commonName = users.get(j).getCommonName();
                            if (!commonNames.contains(commonName)) {
                                commonNames.add(commonName);
                            }
                        }
                        String cn = "";
                        for (int j = 0; j < commonNames.size(); j++) {
                            // Common names are joined with ",," after each one, e.g. "cn2,,cn3,,",
                            // and sent as PNAME with OPTION_EXACT.
                            cn = cn + (String) commonNames.get(j) + ",,";
                        }
                        CAPMenu.appendElement(new ccsMenuItem(user.getName() + " ...", CCSApplURL + "&PNAME=" + cn + "&OPTION=" + OPTION_EXACT));
                        i += noOfUsers;
                    }
                }

                return CAPMenu.getXML();
            } else {
                // For 37 or more hits both a PRECISE refine row and an EXACT_MATCH row on the
                // typed name are offered.
                ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, users.size());
			CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME + "&NAME=" + PNAME));
                        CAPMenu.appendElement(new ccsMenuItem(RTexts, "EXACT_MATCH", CCSApplURL + "&PNAME=" + PNAME + "&OPTION=" + OPTION_EXACT));
                        return CAPMenu.getXML();
            }
        } catch (javax.naming.SizeLimitExceededException e1) {
                // Hitting the directory size limit shows the same two refine rows under a
                // TOO_MANY_USERS header instead of an error text.
                ArrayList line1 = new ArrayList();
                line1.add(new ccsPhoneTextString("CCS_NAME", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                line1.add(new ccsPhoneTextString("TOO_MANY_USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);
                CAPMenu.appendElement(new ccsMenuItem(RTexts, "PRECISE", CCSApplURL + "&ACTION=" + ACTION_SEARCH_BY_NAME + "&NAME=" + PNAME));
                CAPMenu.appendElement(new ccsMenuItem(RTexts, "EXACT_MATCH", CCSApplURL + "&PNAME=" + PNAME + "&OPTION=" + OPTION_EXACT));
                return CAPMenu.getXML();
        } catch (Exception e) {
                logger.severe("Unknown Exception 2:");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);   
                logger.severe(sw.toString());
                e.printStackTrace();
                return new ccsPhoneText(RTexts, "CCS_ERROR", "LDAP_UNREACHABLE", 10).getXML();
        }

    }
    
    /** Get Email Address of a user based on the given number
     * @param pphone the number to use as a key for search
     */
    public String getUserEMailAddress(String pphone)  
    {
        // Returns an empty EMAIL element when no user matches, when more than one matches, or when
        // the search fails, so callers always get a well-formed element.
        try {
            ArrayList<ccsUser> tmpUsers = (ArrayList) searchActions.searchUsersByPhoneAndName(pphone,null);
            
            if(tmpUsers == null) {
                return "<EMAIL></EMAIL>";
            }			
            if(tmpUsers.size() != 1) {
                return "<EMAIL></EMAIL>";
            }	
            ccsUser user = tmpUsers.get(0);
            return "<EMAIL>" + escapeXml(user.getEmail()) + "</EMAIL>";
	} catch (Exception e) {
            return "<EMAIL></EMAIL>";
	}
    }

    /** Get XML describing the Wiki Information of the users found for the given phone number
     * @param PPHONE the number to use as a key for search
     */
    public String getWikiInfoByPhone(String PPHONE) {

        // Each matching user becomes one user element with surname, first name and company; every
        // value passes through escapeXml so markup characters in directory data cannot break the
        // result.
        try {
				
            ArrayList<ccsUser> tmpUsers = (ArrayList) searchActions.searchUsersByPhoneAndName(PPHONE, null);			
            
            // No match and a failed search give different Error texts, letting the caller tell
            // them apart.
            if(tmpUsers == null) {
                return "<Wiki><Error>no user found</Error></Wiki>";
            }
              
	    String result = "<Wiki>";

            for(int i=0;i<tmpUsers.size();i++) {
                ccsUser user = tmpUsers.get(i);
				
                result += "<user>" +
				"<surname>" + escapeXml(user.getSurname()) + "</surname>" +
				"<firstname>" + escapeXml(user.getGivenName()) + "</firstname>" +
				"<company>" + escapeXml(user.getCompany()) + "</company>" +
					  "</user>";
            }
            return result + "</Wiki>";
        } catch (Exception e) {
            e.printStackTrace();
            return "<Wiki><Error>no LDAP connection</Error></Wiki>";
        }
    }

    /**
     * Replaces the five XML special characters. For example, "A&B <x>" becomes "A&amp;B
     * &lt;x&gt;". A null value becomes the text "null" through String.valueOf.
     */
    static String escapeXml(Object value) {
        String text = String.valueOf(value);
        // Sized to the input length; escaped characters make the builder grow past it.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    


    /**
     * Builds the detail menu for one user: name as header, one row per phone number, then e-mail,
     * department, location and room rows, and a closing RESTART or MANUAL_SEARCH row.
     */
    public String getCAPPhoneMenu(ccsUser user, int noOfConUsers, String pphone) {

		String PhoneUnform = null;
                
		// An empty string stands in for a missing searched number so the equality test in
		// setCapMenuByPhoneNumber does not throw.
		if (pphone == null)
			pphone = "";
		ArrayList line1 = new ArrayList();

		line1.add(new ccsPhoneTextString(user.getName(), ccsPhoneTextString.TYPE_STRING));
		ccsPhoneMenu CAPMenu = new ccsPhoneMenu(RTexts, line1, null);

		String Phone = user.getPhone();
		String Mobile = user.getMobile();
		String AltNo1 = user.getAlternateNumber1();
		String AltNo2 = user.getAlternateNumber2();
		String eMail = user.getEmail();

		String Department = (new ccsConvertUmlauts()).convert(user.getDepartment());
		String Building = (new ccsConvertUmlauts()).convert(user.getBuilding());

		String Room =     (new ccsConvertUmlauts()).convert(user.getRoom());
                String Location = (new ccsConvertUmlauts()).convert(user.getLocation());

		// SAT and no-dial flags come from the shared general context here, not from the engine's
		// noDial field.
		boolean isSat = nccc.getGeneralContext().satActivated();
		boolean isNodial = nccc.getGeneralContext().noDial();
		String userName = user.getCommonName();

		PhoneUnform = user.getPhoneUnformated();
		// PHONE and MOBILE rows are compared with the searched number; the alternate numbers pass
		// false, so they are always treated as the searched number and follow the no-dial rule
		// whenever it is on.
		setCapMenuByPhoneNumber(CAPMenu, isSat, isNodial, "PHONE", Phone, user.getPhoneUnformated(), PhoneUnform, pphone, userName, true);
    		setCapMenuByPhoneNumber(CAPMenu, isSat, isNodial, "MOBILE", Mobile, user.getMobileUnformated(), PhoneUnform, pphone, userName, true);
    		setCapMenuByPhoneNumber(CAPMenu, isSat, isNodial, "ALTERNATE_NO1", AltNo1, user.getAlternateNumber1Unformated(), PhoneUnform, pphone, userName, false);
    		setCapMenuByPhoneNumber(CAPMenu, isSat, isNodial, "ALTERNATE_NO2", AltNo2, user.getAlternateNumber2Unformated(), PhoneUnform, pphone, userName, false);


		if (eMail != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("EMAIL", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(eMail, ccsPhoneTextString.TYPE_STRING));
			// The row carries the raw address and ACTION_MAIL_ME.
			CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL + "&EMAIL=" + eMail + "&ACTION=" + ACTION_MAIL_ME));
		}

		if (Department != null) {
			line1 = new ArrayList();
			line1.add(new ccsPhoneTextString("DEPARTMENT", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
			line1.add(new ccsPhoneTextString(Department + "...", ccsPhoneTextString.TYPE_STRING));
			// The link carries the user's unformatted phone and ACTION_SEARCH_IN_DEPARTMENT, the
			// pair getUsersFromDepartmentOrRoom takes.
			CAPMenu.appendElement(new ccsMenuItem(RTexts,line1, CCSApplURL + "&PPHONE=" + PhoneUnform + "&ACTION=" + ACTION_SEARCH_IN_DEPARTMENT));
		}
                
                if (Location != null) {
                    ArrayList line = new ArrayList();
                    line.add(new ccsPhoneTextString("LOCATION", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                    line.add(new ccsPhoneTextString(Location, ccsPhoneTextString.TYPE_STRING));
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, line, CCSApplURL + "&PPHONE=" + PhoneUnform + "&PNAME=" + user.getCommonName()));
                }

                // With both values the row shows "Building/Room..."; with only a room it shows
                // "Room..."; a building alone adds no row.
                if ((Room != null) && (Building != null)) {
                        line1 = new ArrayList();
                        line1.add(new ccsPhoneTextString("ROOM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                        line1.add(new ccsPhoneTextString(Building + "/" + Room + "...", ccsPhoneTextString.TYPE_STRING));
                        CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL + "&PPHONE=" + PhoneUnform + "&ACTION=" + ACTION_SEARCH_IN_ROOM));
                }
                else {
                        if (Room != null) {
                                line1 = new ArrayList();
                                line1.add(new ccsPhoneTextString("ROOM", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                                line1.add(new ccsPhoneTextString(Room + "...", ccsPhoneTextString.TYPE_STRING));
                                CAPMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL + "&PPHONE=" + PhoneUnform + "&ACTION=" + ACTION_SEARCH_IN_ROOM));
                        }
                }


		// 0 means not in a call and gives RESTART; any other count gives MANUAL_SEARCH with
		// OPTION=RESTART.
		if (noOfConUsers == 0) {
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, "RESTART", CCSApplURL));
		} else {
                    CAPMenu.appendElement(new ccsMenuItem(RTexts, "MANUAL_SEARCH", CCSApplURL + "&OPTION=RESTART"));
		}

		return CAPMenu.getXML();

    }

    /**
     * Appends one row for a phone number, or nothing when phoneAdd is null; pphone must be
     * non-null when checkForEquality is true, since equals is called on it.
     */
    public void setCapMenuByPhoneNumber(ccsPhoneMenu ccsMenu,boolean isSat,boolean isNodial,String phoneType,String phoneAdd,
			                               String phoneAddUniform,String mainPhoneUniform,String pphone,String userName,boolean checkForEquality)
	    {
		boolean isSearchedNumber = true;
		if (checkForEquality) {
			isSearchedNumber = pphone.equals(phoneAddUniform);
		}
		if (phoneAdd != null) {
			ArrayList line1 = new ArrayList();
			line1.add(new ccsPhoneTextString(phoneType, ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
                        line1.add(new ccsPhoneTextString(PNT.transformToDisplay(phoneAdd), ccsPhoneTextString.TYPE_STRING));
			// Example: searched "1234" equal to phoneAddUniform "1234" with no-dial on gives a
			// link back to the user with ";NODIAL" instead of a dial command.
			if (isNodial && isSearchedNumber) {
				ccsMenu.appendElement(new ccsMenuItem(RTexts, line1, CCSApplURL + "&PPHONE=" + mainPhoneUniform + "&PNAME=" + userName + ";NODIAL"));
			} else {
				// With SAT active the formatted number is dialed as stored, with the extra false
				// argument; otherwise the unformatted number is converted to dialable form first.
				if (isSat) {
						ccsMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:" + phoneAdd, false));
				} else {
	
						ccsMenu.appendElement(new ccsMenuItem(RTexts, line1, "dial:" + PNT.transformToDialable(phoneAddUniform)));
				}
			}
		}
	}



    /**
     * Maps a search action, ignoring case, to the request parameter that carries its input: number
     * to PPHONE, name to PNAME, room to PROOM; other actions give null.
     */
    public String getParameter(String ACTION) {

		if (ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_NUMBER))
			return "PPHONE";
		if (ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_NAME))
                    return "PNAME";
		if (ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_ROOM))
                    return "PROOM";

	return null;
    }
    
     /**
      * Maps number search to "N" and name or room search to "A", ignoring case; other actions give
      * null.
      */
     public String getFormat(String ACTION) {

		if (ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_NUMBER))
			return "N";
		if (ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_NAME) ||
			ACTION.equalsIgnoreCase(this.ACTION_SEARCH_BY_ROOM))
			return "A";

	return null;
    }
}
