/*
 * Looks up the phone number given as "scdid" in the directory and hands the result to a JSP. The
 * lookup uses dialing rules taken from the shared context. The matched user, or null unless there
 * is exactly one match, is stored in the session together with the number. The request is then
 * redirected to html/d4w.jsp. Errors are written as plain text.
 */
import TelveNia.CcsContextContainer;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import LdapUtils.SearchActions;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class d4w extends HttpServlet {
	private CcsContextContainer context;
	private static Logger logger = Logger.getLogger(d4w.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, UnavailableException {
		
		// Only an IOException is turned into UnavailableException here.
		try {
			context = CcsContextContainer.getInstance(getServletContext(), request);
		} catch (IOException e) {
			logger.error("Error at d4w",e);
			throw new UnavailableException("Couldn't read config file.");
		}
		
		// The transformer is built from the configured country, city code and prefix, outside-line
		// access, and national and international dial prefixes.
		phoneNumberTransformer PNT = new phoneNumberTransformer(context
				.getPhoneCountryCode(), context.getPhoneCityCode(), context
				.getPhoneCityPrefix(), context.getDialOutsideLineAccess(),
				context.getDialNationalPrefix(), context
						.getDialInternationalPrefix());
		String PHONE = request.getParameter("scdid");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		
		if (PHONE == null) {
			out.println("parameter scdid missing");
			return;
		}

		SearchActions searchActions = new SearchActions(PHONE, PNT);

		try {
			ccsUser user = null;
			ArrayList<ccsUser> result = (ArrayList<ccsUser>) searchActions.searchSinglePhoneNumber(PHONE);
			// No match or several matches leave user null. Per the servlet API, setting a null
			// attribute removes any user stored by an earlier request in the same session.
			if (result != null && result.size() == 1) {
				user = result.get(0);
			}
			request.getSession().setAttribute("user", user);
			request.getSession().setAttribute("PHONE", PHONE);
			// The relative path is resolved against this request's URL.
			response.sendRedirect("html/d4w.jsp");
		} catch (Exception e) {
			logger.error("Error at d4w",e);
			out.println("directory search failed");
			return;
		}
	}
	
}
