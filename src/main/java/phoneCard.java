/*
 * Looks up the people attached to one or more comma-separated phone numbers, then sends the
 * browser either to a result page or straight to one person's card. doGet loads the shared
 * CcsContextContainer and splits the PHONE parameter. It then runs an LDAP search through
 * SearchActions, using a phoneNumberTransformer built from the context's dialing settings. Results
 * reach html/phoneCard.jsp through session attributes: resultText, users, scdURL, phoneForSearch,
 * connectedPartners and notFoundInLDAP. A single match answers with its own 302 to the SCD URL
 * plus that user's id; the other normal paths end in a redirect to the JSP.
 */
import TelveNia.CcsContextContainer;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import LdapUtils.SearchActions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

 /**
 * This class invokes search component to find User(s), connected to 
 * a phone. In case of more than one connected partners, a list of
 * available in LDAP users builted. The configured SCD URL is used to redirect 
 * user to his/her profile.
 */

public class phoneCard extends HttpServlet {
  /**
   * Reassigned on every request from CcsContextContainer.getInstance; it supplies the dialing
   * settings and the SCD URL used below.
   */
  private CcsContextContainer context;
  private static Logger logger = Logger.getLogger(phoneCard.class);

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
      throws ServletException, IOException {


    try {
      // Boot context container, if it has not yet been constructed.
      context = CcsContextContainer.getInstance(
          getServletContext(), request);
    } catch (IOException e) {
      // A config read failure is logged and turned into UnavailableException, so the container
      // reports the servlet unavailable instead of serving a page.
      logger.error("Error at phoneCard", e);
      throw new UnavailableException("Couldn't read config file.");
    }

    response.setContentType("text/html");

    String PHONE = request.getParameter("PHONE");

    // Check if the phone number is properly entered
    PHONE = PHONE == null ? "" : PHONE.trim();
    // Null and whitespace-only input both arrive here as an empty string, which is reported as
    // nobody connected without any LDAP search.
    if (PHONE.equals("")) {

      request.getSession().setAttribute("resultText", "Currently nobody is connected to your phone");
      response.sendRedirect("html/phoneCard.jsp");
      logger.debug("Nobody Connected");
      return;
    }

    ArrayList phones = new ArrayList();
    // Each comma separates one number, e.g. "4711,4712" gives two entries; split drops trailing
    // empties, so a value made only of commas gives an empty array and a count of 0, for which
    // neither branch below runs and only the final redirect happens.
    String [] phonesString = PHONE.split(",");
    for ( int i = 0; i < phonesString.length; i++)
      phones.add (phonesString[i]);

    // The whole comma string goes to the constructor, while the searches below receive the split
    // list.
    SearchActions searchActions = new SearchActions ( PHONE,
        new phoneNumberTransformer ( context.getPhoneCountryCode(),
                                    context.getPhoneCityCode(),
                                    context.getPhoneCityPrefix(),
                                    context.getDialOutsideLineAccess(),
                                    context.getDialNationalPrefix(),
                                    context.getDialInternationalPrefix()));


    try {    // failures of the LDAP search are reported below

      int connectedPartners = phones.size();
      request.getSession().setAttribute("connectedPartners", connectedPartners);
      logger.debug("ConnectedPartners " + connectedPartners);

      // With several numbers the user list is stored for the JSP even when it is shorter than the
      // number list; the numbers left over are worked out afterwards.
      if (connectedPartners > 1) {
       ArrayList users = (ArrayList) searchActions.searchUsersByAllPhoneNumbers(phones);
       if (users != null) {

          // Save the retrieved users in the session
          request.getSession().setAttribute("users", users);
          request.getSession().setAttribute("scdURL", context.getScdURL());
          // phoneForSearch is true only when the configured SCD URL contains "ccs/d4w".
          if (context.getScdURL().indexOf("ccs/d4w") >= 0) {
          	request.getSession().setAttribute("phoneForSearch", true);
          } else {
          	request.getSession().setAttribute("phoneForSearch", false);
          }
          logger.debug("users size " + users.size());
          
          // Only when fewer users than numbers came back is each number tested against every user
          // with hasPhoneNumber; e.g. three numbers and two users who hold only the first two
          // leave the third in notFoundInLDAP.
          if (connectedPartners > users.size()) {
            logger.debug("More connected partners than users.");
            List<String> notFoundInLDAP = new ArrayList<String>();
            for (int j = 0; j < connectedPartners; j++) {
              boolean found = false;
              for (int i = 0; i < users.size(); i++) {
                ccsUser user = (ccsUser) users.get(i);
                if (user.hasPhoneNumber( phones.get(j).toString()))
                  found = true;
              }
              if (!found)
                notFoundInLDAP.add(phones.get(j).toString());
            }
            request.getSession().setAttribute("notFoundInLDAP", notFoundInLDAP); 
          }

        } else {
          logger.debug("No information about connected numbers.");
          // phones.toString() gives the list form, e.g. "[4711, 4712]", which is escaped before it
          // goes into the HTML message.
          request.getSession().setAttribute("resultText",
              "found <b>0</b> entries for them in SCD. <br>No information about connected number(s) " +
              escapeHtml(phones.toString()) + " found in LDAP.");
          response.sendRedirect("html/phoneCard.jsp");
          return;
        }
      }
      else if (connectedPartners == 1) {
        ArrayList users = (ArrayList) searchActions.searchUsersByAllPhoneNumbers(phones);
        // One number but several owners: the message names the first user's phone and the count,
        // and the list is stored as in the multi-number case.
        if (users != null && users.size() > 1 ) {
          request.getSession().setAttribute("resultText",
                                            "Connected only one phone number: <b>" + ((ccsUser) users.get(0)).getPhone() +
                                            "</b>, " + "but we have found <b>" + users.size() +
                                            "</b> persons assotiated with it");

          // Save the retrieved users in the session
          request.getSession().setAttribute("users", users );
          request.getSession().setAttribute("scdURL", context.getScdURL());
          if (context.getScdURL().indexOf("ccs/d4w") >= 0) {
          	request.getSession().setAttribute("phoneForSearch", true);
          } else {
          	request.getSession().setAttribute("phoneForSearch", false);
          }
          logger.debug("1 connected partner, more users");

        } else if (users != null && users.size() == 1) {
          // Correct phone number, forward client to personal card in SCD
          logger.debug("1 connected partner, d4w page.");

          response.setContentType("text/html");
          // A single match is answered directly: Expires 0 keeps the reply out of caches, and
          // Location plus status 302 send the browser to the SCD URL followed by that user's SCD
          // id; the return skips the JSP redirect at the end.
          response.setDateHeader("Expires", 0);
          response.setHeader("Location", context.getScdURL() + ((ccsUser) users.get(0)).getScdid());
          response.setStatus(HttpServletResponse.SC_FOUND);
          return;
        } else {
          // Reached when the search gives null or an empty list.
          logger.debug("1 connected partner, no info");
          request.getSession().setAttribute("resultText",
                                            "No information about connected number " + escapeHtml(phones.toString()) +
                                            " found in LDAP.");
        }
      } //else "Nobody is connected to the Phone Number

    } catch (Exception e) {   //Error with LDAP
      // Any exception in the search or while building the messages lands here and leaves only this
      // error text for the JSP.
      logger.debug("LDAP not available", e);
      request.getSession().setAttribute("resultText", "Error: LDAP Server not available at the moment.");
    }

    response.sendRedirect("html/phoneCard.jsp");

  }

  /**
   * Replaces the five HTML-special characters with entities and copies the rest, e.g. "<a&b>"
   * becomes "&lt;a&amp;b&gt;"; s must not be null.
   */
  private static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
