/*
 * Serves a WAP phone menu in steps chosen by the PHONE and ACTION parameters. Without PHONE it
 * returns a WML card that asks for the caller's number and links back here with it. With PHONE and
 * no ACTION it fetches the XMLConverter WMLService on this server, pointed at this servlet with
 * ACTION=REPLACE, and passes that output through. The REPLACE request loads /ccs/menu.xml from the
 * same server and replaces each %phone% with the escaped number.
 */
import TelveNia.CcsContextContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class wapmenu extends HttpServlet {

  private CcsContextContainer context;

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
      throws ServletException, IOException {

    try {
      // Boot context container, if it has not yet been constructed.
      context = CcsContextContainer.getInstance(
          getServletContext(), request);
    } catch (IOException e) {
        throw new UnavailableException("Couldn't read config file.");
    }

    String PHONE = request.getParameter("PHONE");
    String ACTION = request.getParameter("ACTION");

    // Server for loading menu.xml into xmlConverter
    String Server =  request.getLocalName() + ":" + request.getLocalPort();

    PrintWriter out = response.getWriter();
    if ( PHONE != null) {
      // Only the first '+' or space becomes %2B; a space is covered because a '+' left unencoded
      // in a query string decodes to a space, e.g. " 4711" and "+4711" both become "%2B4711".
      PHONE = PHONE.replaceFirst("[\\+ ]", "\\%2B" );
      String URL;
      if (ACTION == null) {
    	// Let the XML converter load this servlet again with ACTION=REPLACE. The number goes in as
    	// the phone sent it, encoded; the REPLACE request escapes its '+' again.
        response.setContentType("text/vnd.wap.wml");
    	// The inner URL is encoded twice, once as the PHONE value and once as the converter's url
    	// parameter, and it uses ';' between its parameters.
    	URL = "http://" + Server + "/XMLConverter/WMLService?url=" + URLEncoder.encode("http://" + Server + "/ccs/wapmenu?PHONE=" + URLEncoder.encode(request.getParameter("PHONE"), "UTF-8") + ";ACTION=REPLACE", "UTF-8");
      }
      else if (ACTION.equals("REPLACE")) {
    	// Load menu.xml, %phone% is replaced by the phone number
        URL="http://" + Server + "/ccs/menu.xml";
      } else
        URL=null;

      if (URL != null) {
      URL XMLConverterURL = new URL(URL);
      URLConnection conn = XMLConverterURL.openConnection();
      conn.setDoInput(true);

      // try to get response
      BufferedReader in = new BufferedReader(
          new InputStreamReader(conn.getInputStream()));
      String inputLine;
      String responseMessage="";
      try {
        // Lines are joined without separators, so the fetched document's line breaks are dropped.
        while((inputLine = in.readLine()) != null)
          responseMessage += inputLine;
      } finally {
        in.close();
      }
      if (ACTION != null && ACTION.equals("REPLACE"))
        out.print(responseMessage.replaceAll("%phone%", Matcher.quoteReplacement(escapeXml(PHONE))));
      else
        out.print(responseMessage);
      }
    }
    else if (PHONE == null){
      response.setContentType("text/vnd.wap.wml");
	  out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	  out.println("<!DOCTYPE WML PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://localhost/wml_1_1.dtd.xml\" >");
	  out.println("<wml>");
	  out.println("<card title=\"XML Applications\">");
	  out.println("<p>");
	  out.println("<b>XML Applications</b><br/>");
	  out.println("Enter own Phonenumber:");
	  out.println("<input name=\"PHONE\" value=\"+" + context.getPhoneCountryCode() + "(" + context.getPhoneCityCode() + ")" + context.getPhoneCityPrefix() + "-\" size=\"24\" maxlength=\"24\" format=\"*M\"/>");
	  // The link uses the host and port the client addressed, while the fetches above use the
	  // server's local name and port; the WAP browser fills $(PHONE) from the input field.
	  out.println("<a href=\"http://" + request.getServerName() + ":" + request.getServerPort() + "/ccs/wapmenu?PHONE=$(PHONE)\">");
	  out.println("Continue");
	  out.println("</a>");
	  out.println("</p>");
	  out.println("</card>");
	  out.println("</wml>");
    }
  }

  /**
   * Escapes the same five characters as in phoneCard, applied to the number before it goes into
   * menu.xml.
   */
  private static String escapeXml(String s) {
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
