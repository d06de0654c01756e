/*
 * Logs a phone out of unified communications and answers with a single XML text. The GET handler
 * loads the UCTexts bundle, rejects requests that are not from localhost or lack PHONE, then asks
 * UCUtil for the phone's login status. Only a logged-in phone causes a UCLogoutRequest to the
 * UCManager; the other statuses shown here each produce their own message without contacting it.
 */
package uc;

import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCLogoutRequest;
import cgn.msg.xml.xci.UCOriginatorType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class UCLogout
 */
public class UCLogout extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public UCLogout() {
		super();
	}

	/**
	 * Entity-escapes &, <, >, " and ' so the language value can be embedded in the error element;
	 * null yields null.
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return null;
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


	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String PHONE = request.getParameter("PHONE");
		String LANGUAGE = request.getParameter("LANGUAGE"); // Optional Language
		
        ResourceBundle textbundle=null;
        PrintWriter out = response.getWriter();
	    // Get the requested Language
        try
        {
            Locale local = null;
            // A given LANGUAGE is lowercased into a locale, for example "EN" gives "en"; without
            // it the request locale chooses the UCTexts bundle.
            if (LANGUAGE != null)
            {
                local = new Locale(LANGUAGE.toLowerCase());
            } else
            {
                local = request.getLocale();
            }
            textbundle = ResourceBundle.getBundle("UCTexts", local);
        } catch (MissingResourceException mre)
        { 
            out.println("<ERROR>UCTexts_" + escapeXml(LANGUAGE) + " properties file not found</ERROR>");
            return;
        }
		// The origin is checked before PHONE, so remote callers get this error even without a
		// phone.
		if (!UCUtil.isReqFromLocalhost(request))
		{
			ccsPhoneText error = new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_NOT_FROM_LOCALHOST", 10);
			out.println(error.getXML());
            return;
		}
		
		// The phone is used as received here, without the "+" to "%2B" encoding applied by
		// UCDevice and UCLogin.
		if (PHONE == null)
		{
			out.println(new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_LOOKUP_MISSING_PHONE").getXML());
			return;
		}
		
		// we need to test if phone is not already logged out
		UCUtil.UCLoginStatusType ucStatus = UCUtil.isPhoneUCLoggedIn(PHONE);
		// Checking the status first avoids sending a logout for a phone that is already logged out
		// or whose status is unknown.
		if (ucStatus == UCUtil.UCLoginStatusType.LOGGED_IN)
		{
		    UCLogoutRequest logout = new UCLogoutRequest();
            logout.setDevice(PHONE);
            logout.setAuthEncoded("defaultPass");
            logout.setOriginator(UCOriginatorType.PHONE);
		    
		    UCManagerClient  ucM = new UCManagerClient();
            Object resp = ucM.invoke(logout);
		    
            if (resp instanceof StatusResponse)
            {
                // A StatusResponse whose acknowledgement is not OK is reported with the same
                // wrong-response-type text as a reply of another type.
                if (((StatusResponse)resp).getAck() == ResponseType.OK)
                {
                    ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOGOUT", "UC_USER_LOGGED_OUT", 10);
                    out.println(msg.getXML());
                } else
                {
                    ccsPhoneText error = new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
                    out.println(error.getXML());
                }
            } else
            {
                ccsPhoneText error = new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
                out.println(error.getXML());
            }
		} else if (ucStatus == UCUtil.UCLoginStatusType.LOGGED_OUT)
		{
		    // An already logged-out phone gets a notice under the logout title rather than an
		    // error.
		    ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOGOUT", "UC_USER_ALREADY_LOGGED_OUT", 10);
            out.println(msg.getXML());
		} else if (ucStatus ==  UCUtil.UCLoginStatusType.UC_SERVER_NOT_AVAILABLE)
        {
		    ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOGOUT", "UC_SERVER_NOT_AVAILABLE", 10);
            out.println(msg.getXML());
        } else if (ucStatus == UCUtil.UCLoginStatusType.CANNOT_BE_RETRIEVED)
        {
            ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_LOGOUT", "UC_STATUS_CANNOT_BE_RETRIEVED", 10);
            out.println(msg.getXML());
        }
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	}	
}
