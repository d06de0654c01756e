/*
 * Asks a tray servlet to open a URL made of the configured application base followed by the
 * phone's connected partner numbers, and replies with localized XML text on the outcome. doGet
 * loads the context, picks a text bundle, checks that PHONE is present and holds a digit, fetches
 * partner numbers from the PBX status URL, posts the built URL, and parses the reply as a status
 * response. init and destroy add and remove the log file handler.
 */
import TelveNia.CcsContextContainer;
import TelveNia.GlobalActionsEngine;
import TelveNia.Parser;
import TelveNia.ccsAreaCityMainCode;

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

public class pc extends HttpServlet 
{
	private CcsContextContainer context;
	/**
	 * Logger "pc", but its handler writes to the same "%t/ccs.log" pattern used with the "ccs"
	 * logger.
	 */
	public static Logger logger = Logger.getLogger("pc");
	private static FileHandler fh=null;
		
	public void init() throws UnavailableException 
    {
        try {   
        	    fh=new FileHandler("%t/ccs.log");
        	    fh.setFormatter(new SimpleFormatter());             
        	    logger.addHandler(fh);
        	    logger.setLevel(Level.ALL);
        	    logger.info("ccs: init()");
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
	 * Replaces the five XML special characters with entities; null gives the text "null".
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
            context = TelveNia.CcsContextContainer.getInstance(getServletContext(), req);
        } catch (IOException e)
        {
            throw new UnavailableException("Couldn't read config file.");
        }
		res.setContentType("text/xml");
		String PHONE = req.getParameter("PHONE");
		String LANGUAGE = req.getParameter("LANGUAGE");  
       		ResourceBundle textbundle = null;
       		PrintWriter out                     = res.getWriter();
       		try {
			Locale local = null;
			if (LANGUAGE!=null)
			{
				local = new Locale(LANGUAGE.toLowerCase());
			}
			else
			{
				local = req.getLocale();
			}
    			 textbundle = ResourceBundle.getBundle("CCSTexts", local); 
    		} 
    		catch (MissingResourceException mre) 
    		{
       		     out.println("<ERROR>CCSTexts_" + escapeXml(LANGUAGE) + " properties file not found</ERROR>"); 
       		     return;
    		}
		
		// Missing PHONE and a PHONE with no digit get separate texts, e.g. "ext" is refused while
		// "ext 12" passes.
		if (PHONE == null)
		{
			out.println(new ccsPhoneText(textbundle, "PC_ERROR", "MISSING_PHONE", 10).getXML());
			return;
		}
		Pattern pattern=Pattern.compile(".*\\d+.*");
		if(!pattern.matcher(PHONE).matches())
		{
			out.println(new ccsPhoneText(textbundle, "PC_ERROR", "WRONG_SETTING", 10).getXML());
			return;
		}


		ccsAreaCityMainCode numberingPlan=new ccsAreaCityMainCode(PHONE, context);
		GlobalActionsEngine GAE;
		try
		{
			GAE = new GlobalActionsEngine(numberingPlan, "", textbundle, PHONE,context.noDial());
			// '+' becomes %2B so "+4930" stays a literal plus in the status query.
			String URL = context.getPBXStatusServerURL() + PHONE.replaceAll("\\+","\\%2B");
            String phoneCardURL = context.getPcApplURL();
                          
            try
        	{
            	   ArrayList PPHONES=GAE.getAllConnectedPartnersPhones(logger, URL);
				   
				   // Each partner is appended followed by a comma, so base B with partners 201 and
				   // 202 gives "B201,202,"; with none the bare base is posted.
				   for (int i=0; i<PPHONES.size(); i++)
				   {
				       phoneCardURL = phoneCardURL + PPHONES.get(i) + ",";
				   }
			 }	 
			 catch (Exception e)
        	 {
                   e.printStackTrace();
                   out.println(new ccsPhoneText(textbundle, "PC_ERROR", "PBX_STATUS_ERROR2", 10).getXML());
                   return;
        	 }
	                	 
			MarionTrayServletConnector MTSC=new MarionTrayServletConnector(context.getTrayServletURL()); 
			String result = MTSC.doHttpPostRequest(phoneCardURL, PHONE.replaceAll("\\+","\\%2B"));
			Object resp = Parser.unmarshallXml(result);
			// Only a StatusResponse with an OK ack reports the card as opened; a non-OK ack means
			// not reached, and any other parsed object means the tray servlet is unavailable.
			if (resp instanceof StatusResponse)
			{
				if (((StatusResponse)resp).getAck()==ResponseType.OK)
				{
					out.println(new ccsPhoneText(textbundle, "PC_NAME", "PC_OPENED", 10).getXML());			
				}
				else
				{
					out.println(new ccsPhoneText(textbundle, "PC_ERROR", "NOT_REACHED", 10).getXML());			
				}
			}
			else
			{
				out.println(new ccsPhoneText(textbundle, "PC_ERROR_MTS", "SERVLET_UNAVAIL", 10).getXML());
			}
		}				
		catch (IOException ioe)
		{
			out.println(new ccsPhoneText(textbundle, "PC_ERROR_MTS", "SERVLET_UNAVAIL", 10).getXML());
		}
	}

}
