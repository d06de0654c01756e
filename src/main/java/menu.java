/*
 * Builds an XML phone menu for the requesting phone with five entries, each pointing back into
 * this web application at a servlet path with a %phone% placeholder for the number. The text
 * bundle comes from LANGUAGE or the request locale, and the base URL is rebuilt from the request,
 * so the links follow whatever host, port and context path the phone used.
 */
import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneMenu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class menu extends HttpServlet 
{
	
	/**
	 * Entity escaping for the error element; null yields "null", so a missing LANGUAGE appears as
	 * "UCTexts_null".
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

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String LANGUAGE = req.getParameter("LANGUAGE"); 
	        PrintWriter servletOut = res.getWriter(); 
 		res.setContentType("text/xml");
		ResourceBundle textbundle = null;
	   	
		try {
			Locale local = null;
			// A given LANGUAGE is lowercased to a language-only locale; otherwise the request
			// locale picks the bundle.
			if (LANGUAGE!=null)
			{
				local = new Locale(LANGUAGE.toLowerCase());
			}
			else
			{
				local = req.getLocale();
			}
    			 textbundle = ResourceBundle.getBundle("UCTexts", local); 
		} 
		catch (MissingResourceException mre) 
		{
			servletOut.println("<ERROR>UCTexts_" + escapeXml(LANGUAGE) + " properties file not found</ERROR>"); 
			return;
		}
		// ermitteln der URL
		String scheme = req.getScheme();
		String serverName = req.getServerName();
		int serverPort = req.getServerPort();
		String contextPath = req.getContextPath();

		String ccsUrl = scheme + "://" + serverName + ":" + serverPort + contextPath;
		ccsPhoneMenu mainMenu = new ccsPhoneMenu(textbundle, "ON_A_BUTTON_SUITE", null);
		ccsMenuItem easyLookup = new ccsMenuItem(textbundle, "EASY_LOOKUP", ccsUrl + "/ccs?PHONE=%phone%");
		mainMenu.appendElement(easyLookup);
		ccsMenuItem easySee = new ccsMenuItem(textbundle, "EASY_SEE", ccsUrl + "/pc?PHONE=%phone%");
		mainMenu.appendElement(easySee);
		ccsMenuItem easyMail = new ccsMenuItem(textbundle, "EASY_MAIL", ccsUrl + "/mailme?PHONE=%phone%");
		mainMenu.appendElement(easyMail);
		ccsMenuItem easyUC = new ccsMenuItem(textbundle, "EASY_UC", ccsUrl + "/UCMenu?PHONE=%phone%");
		mainMenu.appendElement(easyUC);
		ccsMenuItem wc = new ccsMenuItem(textbundle, "WC", ccsUrl + "/WCServlet?PHONE=%phone%");
		mainMenu.appendElement(wc);
		servletOut.println(mainMenu.getXML());
	}
}
