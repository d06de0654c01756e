/*
 * Answers a phone's GET with an XML menu of three UC entries (lookup, device list and logout),
 * each linking to a servlet under the same scheme, host, port and context path with the phone
 * number as PHONE. Texts come from the UCTexts bundle in the LANGUAGE locale or else the request
 * locale. A missing bundle, a caller that is not on a loopback address, or a missing PHONE each
 * end the response with an error message instead of the menu.
 */
package uc;

import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneMenu;
import mivoLio.ccsPhoneText;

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
 * Servlet implementation class UCMenu: the UC menu of a phone, with UCLookup, UCDevice and
 * UCLogout.
 */
public class UCMenu extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String phone = request.getParameter("PHONE");
		String language = request.getParameter("LANGUAGE"); // Optional Language

		PrintWriter servletOut = response.getWriter();
		response.setContentType("text/xml");

		ResourceBundle textbundle = null;
		try
		{
			Locale local = null;
			if (language != null)
			{
				// The LANGUAGE parameter overrides the request locale and is lowercased, so "DE"
				// selects the bundle for "de".
				local = new Locale(language.toLowerCase());
			} else
			{
				local = request.getLocale();
			}
			textbundle = ResourceBundle.getBundle("UCTexts", local);
		} catch (MissingResourceException e) {
			servletOut.println("<ERROR>UCTexts properties file not found</ERROR>");
			return;
		}

		// The caller check runs after the bundle is loaded so that the refusal itself is shown in
		// the phone's language.
		if (!UCUtil.isReqFromLocalhost(request))
		{
			servletOut.println(new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_NOT_FROM_LOCALHOST", 10).getXML());
			return;
		}
		if (phone == null)
		{
			servletOut.println(new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_MISSING_PHONE", 10).getXML());
			return;
		}

		// replace the + with the ascii encoding, as the other UC servlets do
		phone = phone.replaceAll("\\+", "\\%2B");

		// Reconstruct original requesting URL
		String ccsUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();

		ccsPhoneMenu menu = new ccsPhoneMenu(textbundle, "EASY_UC", null);
		menu.appendElement(new ccsMenuItem(textbundle, "UC_LOOKUP", ccsUrl + "/UCLookup?PHONE=" + phone));
		menu.appendElement(new ccsMenuItem(textbundle, "UC_DEVICE_LIST", ccsUrl + "/UCDevice?PHONE=" + phone));
		menu.appendElement(new ccsMenuItem(textbundle, "UC_LOGOUT", ccsUrl + "/UCLogout?PHONE=" + phone));
		servletOut.println(menu.getXML());
	}
}
