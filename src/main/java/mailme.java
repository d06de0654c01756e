/*
 * Answers a phone's request by finding the partners it is connected to, collecting their e-mail
 * addresses, and asking a tray servlet to open a mail message addressed to them, replying with
 * localized XML text. init attaches a file log handler that destroy removes. doGet loads the
 * context, picks a text bundle, rejects requests not from the local host and PHONE values without
 * a digit, then fetches partner numbers from the PBX status URL. Partner numbers go through a user
 * search, addresses are joined with ';' and posted as a "mailto:" target, and the parsed status
 * response selects the message printed.
 */
import TelveNia.CcsContextContainer;
import TelveNia.GlobalActionsEngine;
import TelveNia.Parser;
import TelveNia.ccsAreaCityMainCode;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import LdapUtils.SearchActions;

import ZenvoLio.MarionTrayServletConnector;

import mivoLio.ccsPhoneText;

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

public class mailme extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced at the start of every doGet and then read for the status, tray and dialing settings
	 * used later in that call.
	 */
	private CcsContextContainer context;
	public static Logger logger = Logger.getLogger("mailme");
	/**
	 * Stays null when the file cannot be opened, which destroy checks before closing.
	 */
	private static FileHandler fh=null;
		
	public void init() throws UnavailableException 
    {
        try {   
        	    // "%t" is the java.util.logging token for the system temp directory; a security or
        	    // I/O failure is swallowed so the servlet still starts, logging only through the
        	    // parent handlers.
        	    fh=new FileHandler("%t/mailme.log");
        	    fh.setFormatter(new SimpleFormatter());             
        	    logger.addHandler(fh);
        	    logger.setLevel(Level.ALL);
        	    logger.info("mailme: init()");
        } catch (SecurityException e) {
        } catch (IOException e) {
        }
    }

	// The logger is shared by the whole JVM, so the log file is let go when the servlet is taken out.
	public void destroy()
    {
        logger.removeHandler(fh);
        if (fh != null) fh.close();
    }
	

	/**
	 * Replaces the five XML special characters with entities so a request value can sit inside an
	 * element, e.g. "de<b" gives "de&lt;b"; null gives the text "null", as plain concatenation
	 * would.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, UnavailableException
	{
		try
        {
            // A failure to read the configuration is reported to the container as
            // UnavailableException rather than as an XML reply.
            context = TelveNia.CcsContextContainer.getInstance(getServletContext(), req);
        } catch (IOException e)
        {
            throw new UnavailableException("Couldn't read config file.");
        }
		res.setContentType("text/xml");
        logger.info("mailme: doGet() with " + req.getQueryString());
		String PHONE = req.getParameter("PHONE");
		String LANGUAGE = req.getParameter("LANGUAGE");
		PrintWriter out = res.getWriter();
        ResourceBundle textbundle = null;
	    try {
			Locale local = null;
			// LANGUAGE is lowercased into a language-only locale, so "DE" becomes "de"; without it
			// the request's Accept-Language locale is used, and getBundle falls back to broader
			// bundles before throwing.
			if (LANGUAGE!=null) 
			{
				local = new Locale(LANGUAGE.toLowerCase());
			}
			else
			{	
				local = req.getLocale();
			}
			textbundle = ResourceBundle.getBundle("CCSTexts", local);
		} catch (MissingResourceException mre) {
	       		     out.println("<ERROR>CCSTexts_" + escapeXml(LANGUAGE) + " properties file not found</ERROR>");
	       		     logger.severe("mailme: " + LANGUAGE + " properties file not found");
	       		     return;
		}
	    
        // Callers other than the local host get a localized refusal before any PBX or user lookup.
        if(!UCUtil.isReqFromLocalhost(req))
        {
            ccsPhoneText error = new ccsPhoneText(textbundle, "CCS_ERROR", "REQ_NOT_FROM_LOCALHOST", 10);
            out.println(error.getXML());
            return;
        }

	    // matches() needs the whole string to fit, so this accepts any value with at least one
	    // digit anywhere: "ext 12" passes, "ext" fails.
	    Pattern pattern=Pattern.compile(".*\\d+.*");
		if (PHONE == null)
		{
			out.println(new ccsPhoneText(textbundle, "MAILME_ERROR", "MISSING_PHONE", 10).getXML());
			logger.severe("mailme: missing PHONE parameter in request");
			return;
		}
		else if (!pattern.matcher(PHONE).matches())
		{
			out.println(new ccsPhoneText(textbundle, "MAILME_ERROR", "WRONG_SETTING", 10).getXML());
			logger.severe("mailme: wrong telephone number");
			return;
		}
		
		ccsAreaCityMainCode numberingPlan=new ccsAreaCityMainCode(PHONE, context);

		try
		{
				GlobalActionsEngine GAE = new GlobalActionsEngine(numberingPlan, "", textbundle, PHONE,context.noDial());
				// Each '+' becomes %2B so a number such as "+4930" is sent as "%2B4930" in the URL
				// query instead of being read as a space.
				ArrayList PPHONES=GAE.getAllConnectedPartnersPhones(logger, context.getPBXStatusServerURL() + PHONE.replaceAll("\\+","\\%2B"));
				logger.info("mailme: " + PPHONES.size() + " partners connected");
                                        
				// Remains null when no partner is connected, which later marks the no-partner
				// case; two partners 201 and 202 give "201,202".
				String PPHONES_str=null;
				for (int i=0; i<PPHONES.size(); i++)
				{
					if (PPHONES_str == null) {
						PPHONES_str = PPHONES.get(i).toString();
					} else {
						PPHONES_str = PPHONES_str.concat("," +  PPHONES.get(i).toString());
					}
				}

				SearchActions searchActions = null;
				// Stays "" when there are no partners; with partners it is reset to null, meaning
				// no address collected yet.
				String EMAILS="";
				java.util.ArrayList users=null;
				try {
					if (PPHONES.size()>0) {
						EMAILS=null;
						searchActions = new SearchActions(context.getPBXStatusServerURL() + PHONE.replaceAll("\\+","\\%2B"),  new phoneNumberTransformer(context.getPhoneCountryCode(),
                                                                                                                                                                    context.getPhoneCityCode(),
                                                                                                                                                                    context.getPhoneCityPrefix(),
                                                                                                                                                                    context.getDialOutsideLineAccess(),
                                                                                                                                                                    context.getDialNationalPrefix(),
                                                                                                                                                                    context.getDialInternationalPrefix()));
						logger.info("mailme: LDAP connection established");
						users=(ArrayList)searchActions.searchUsersByAllPhoneNumbers(PPHONES);
						logger.info("mailme: got user data");

						logger.info("mailme: LDAP disconnected");
						if (users!=null)
						{
							// Users without an address are skipped and the rest joined with ';',
							// so three users of whom one lacks an address give "a@x;b@x".
							for (int i=0; i<users.size(); i++)
							{
								ccsUser user=(ccsUser)users.get(i);
								if (user.getEmail() != null) 
								{
									if (EMAILS == null) {
										EMAILS = user.getEmail();
									} else {
										 EMAILS = EMAILS + ";" + user.getEmail();
									}
								}
							}
						}
					}
					try {
						MarionTrayServletConnector MTSC=new MarionTrayServletConnector(context.getTrayServletURL());

						if (EMAILS==null)
							EMAILS="";

						// After null becomes "", a user list with no addresses is sent as
						// "@nomailfound" and partners with no user list as "@nouserinLDAP"; with
						// no partners the target stays "", giving a bare "mailto:".
						if ((users!=null)&&(EMAILS.equals("")) && PPHONES_str!=null)
							EMAILS="@nomailfound";
						else if (users==null && PPHONES_str!=null)
							EMAILS="@nouserinLDAP";
                                                                                
						String result = MTSC.doHttpPostRequest("mailto:" + EMAILS, PHONE.replaceAll("\\+","\\%2B"));
						// Only a StatusResponse with an OK ack counts as delivered; any other
						// parsed object is reported as the tray servlet being unavailable.
						Object resp = Parser.unmarshallXml(result);
						if (resp instanceof StatusResponse)
						{
							if (((StatusResponse)resp).getAck()==ResponseType.OK)
							{
								// The message is chosen in this order: no partners, then no user
								// list, then an empty address string, otherwise the mail client
								// was opened.
								if (PPHONES_str == null) 
								{
									out.println(new ccsPhoneText(textbundle, "MAILME_NAME", "NO_PARTNERS", 10).getXML());
								}
								else if (users==null)
								{
									out.println(new ccsPhoneText(textbundle, "MAILME_NAME", "USER_NOT_FOUND", 10).getXML());
								}
								else if (EMAILS.equals(""))
								{
									out.println(new ccsPhoneText(textbundle, "MAILME_NAME", "EMPTY_MAIL", 10).getXML());
								}
								else 
								{
									out.println(new ccsPhoneText(textbundle, "MAILME_NAME", "CLIENT_OPENED", 10).getXML());
								}
							}
							else
							{
								out.println(new ccsPhoneText(textbundle, "MAILME_ERROR_NO", "NOT_REACHED", 10).getXML());
							}
						}
						else
						{
							out.println(new ccsPhoneText(textbundle, "MAILME_ERROR_MTS", "SERVLET_UNAVAIL", 10).getXML());
						}
					}
					catch (IOException ioe)
					{
						logger.severe("Exception: IOException: " + ioe);
						out.println(new ccsPhoneText(textbundle, "MAILME_ERROR_MTS", "SERVLET_UNAVAIL", 10).getXML());
					}
				} catch (Exception e)
				{
						logger.severe("Exception: LDAPException: " + e);
						out.println(new ccsPhoneText(textbundle, "MAILME_LDAP_ERROR1", "LDAP_ERROR2", 10).getXML());
				}
				return;
		}
		catch (Exception e)
        {
                logger.severe("Exception: Exception: " + e.getStackTrace());
                out.println(new ccsPhoneText(textbundle, "MAILME_PBX_STATUS_ERROR1", "PBX_STATUS_ERROR2", 10).getXML());
                return;
        }
	}
}
