/*
 * Looks up which partners the given phone is connected to. When there is exactly one, it finds
 * that partner's contact by number and asks the UC manager to start a fastviewer session with the
 * contact's first email address. doGet loads the UCTexts bundle, checks PHONE, and gets the
 * partner list from UCLookupUtil. It then sends a UCSearchRequest and an Execute through one
 * UCManagerClient, and each outcome is written as localized ccsPhoneText XML. init attaches a file
 * handler to the static logger, and destroy removes it.
 */
import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.Execute;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCCommunicationEntry;
import cgn.msg.xml.xci.UCContactEntry;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSearchResponse;
import cgn.msg.xml.xci.UCSearchType;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

import uc.UCLookupUtil;
import uc.UCManagerClient;

public class WCServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Logger.getLogger returns the same instance for the name "wcservlet" anywhere in the JVM.
	 */
	public static Logger logger = Logger.getLogger("wcservlet");

	private static FileHandler fh = null;

	public void init() throws UnavailableException {
        try {
            // In a FileHandler pattern, %t stands for the system temp directory. Failures are
            // swallowed, so the servlet still starts without file logging and fh stays null.
            fh = new FileHandler("%t/wcservlet.log");
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            logger.setLevel(Level.ALL);
            logger.info("uclookup: init()");
        } catch (SecurityException e1) {} catch (IOException e1) {}
    }

    // The logger is shared by the whole JVM, so the log file is let go when the servlet is taken out.
    public void destroy() {
        logger.removeHandler(fh);
        // fh is null when init could not open the file, hence the guard before close.
        if (fh != null) fh.close();
    }

    protected void doPost(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {

    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String LANGUAGE = request.getParameter("LANGUAGE");
        String PHONE = request.getParameter("PHONE");
        
        // The bundle is resolved before PHONE is checked, so even the missing-phone message is
        // localized.
        ResourceBundle textbundle = null;
        
        PrintWriter out = response.getWriter();
        try {
            Locale local = null;
            if (LANGUAGE != null) {
                local = new Locale(LANGUAGE.toLowerCase());
            } else {
                local = request.getLocale();
            }
            textbundle = ResourceBundle.getBundle("UCTexts", local);
        } catch (MissingResourceException mre) {
            out.println("<ERROR>UCTexts_" + LANGUAGE + " properties file not found</ERROR>");
            return;
        }
        
        if (PHONE == null) {
            out.println(new ccsPhoneText(textbundle, "WC",
                    "UC_LOOKUP_MISSING_PHONE").getXML());
            return;
        }
        
        UCLookupUtil lookupUtil = new UCLookupUtil();
        java.util.List users = null;
        try {
        	
            // PHONE is URL-encoded as UTF-8 into the STNO parameter. For example, "+49 1" becomes
            // STNO=%2B49+1.
            users = lookupUtil.getAllConnectedPartnersPhones(null,
                    UCLookupUtil.InvokeInterfaceURL + "?STNO=" + URLEncoder.encode(PHONE, "UTF-8"));
        } catch (Exception e) {
        	// Any exception from the lookup and a null list both yield the same SNAPSHOT_FAILED
        	// text.
        	ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "SNAPSHOT_FAILED", 10);
            out.println(error.getXML());
            return;
        }
        if (users == null) {
        	ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "SNAPSHOT_FAILED", 10);
        	out.println(error.getXML());
            return;
        }
        
        int allConnectedPartners = users.size();
        
        
        if (allConnectedPartners == 0) {
            // No partners is reported under "WC" rather than "WC_ERROR".
            out.println(new ccsPhoneText(textbundle, "WC",
                    "WC_NO_CONNECTED_PARTNER").getXML());
            return;
        }
        
        if (allConnectedPartners == 1) {
            // The single partner's number is taken from the element's toString, since the list is
            // raw.
            String phoneNumber = users.get(0).toString();
            UCSearchRequest searchReqByNumber = new UCSearchRequest();
            searchReqByNumber.setDevice(PHONE);
            // The search looks up that number in the "global" address book, with the caller's
            // PHONE as the device.
            searchReqByNumber.setSearchType(UCSearchType.SEARCH_BY_NUMBER); 
            searchReqByNumber.setAddressBook("global");
            searchReqByNumber.setSearchInput(phoneNumber);
            
            UCManagerClient ucm = new UCManagerClient();
            Object res = ucm.invoke(searchReqByNumber);
            
            // This instanceof test also rejects a null result from invoke.
            if (!(res instanceof UCSearchResponse)) {
                ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR",
                        "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
                out.println(error.getXML());
                return;
            }

            List<UCContactEntry> result = ((UCSearchResponse)res).getResult();
            
            if (result == null || result.size() == 0) {
                ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "UC_LOOKUP_NO_RESULT", 10);
                out.println(error.getXML());
                return;
            }
            
            for(UCContactEntry entry : result)
            {
                // An entry without an email writes an error and the loop moves to the next entry,
                // so one response can hold several error elements.
                if (entry.getEmails().size() == 0)  {
                    ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "WC_MISSING_EMAIL", 10);
                    out.println(error.getXML());
                    continue;
                }
                
                // Only the first email of the entry is used.
                UCCommunicationEntry email = entry.getEmails().get(0);
                
                Execute fastviewer = new Execute();
                fastviewer.setPhone(PHONE);
                
                // The command is "fastviewer:" followed by four fields separated by "&", with the
                // email second. The %CONFIG_...% placeholders are sent literally.
                fastviewer.setCmd("fastviewer:%CONFIG_FV_SERVER_LIST%&" + 
                		email.getValue() + 
                		"&%CONFIG_FV_MAIL_SUBJECT%&%CONFIG_FV_MAIL_BODY%");
                Object resp = ucm.invoke(fastviewer);
                if (!(resp instanceof StatusResponse)) {
                    ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
                    out.println(error.getXML());
                    return;
                }
                
                StatusResponse statres = (StatusResponse)resp;
                // Any acknowledgement other than OK gets the same UC_WRONG_RESPONSETYPE_FROM_UCM
                // text as a wrong response type.
                if (statres.getAck() == ResponseType.OK) {
                    out.println(new ccsPhoneText(textbundle, "WC", "WC_FASTVIEWER_STARTED", 10).getXML());
                    // The first entry that has an email ends the request whatever the status is,
                    // so later entries are never tried.
                    return;
                }
                
                ccsPhoneText error = new ccsPhoneText(textbundle, "WC_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
                out.println(error.getXML());
                return;
            }
	    }
	}
}
