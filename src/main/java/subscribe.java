/*
 * Offers a subscription form and records each choice made in it as a line of a CSV file. doGet
 * writes the HTML page: a STNO field for the extension, shown after the configured country, city
 * and prefix, then 19 selects named BD_1 to BD_19 and four groups of 16 selects named AD1_1 to
 * AD4_16. Each select lists "x" for empty plus every URL id from the context. doPost keeps every
 * parameter except STNO whose value is not "x", wraps each in a ParameterMap and appends one line
 * per choice to /WEB-INF/subscribe.csv.
 */
import TelveNia.CcsContextContainer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class subscribe extends HttpServlet {

  /**
   * Set at the start of each request; doGet takes the URL id list from it.
   */
  private CcsContextContainer context;

  public void doGet(HttpServletRequest request,
      HttpServletResponse response)
  throws IOException, UnavailableException {

    try {
      // Boot context container, if it has not yet been constructed.
      context = CcsContextContainer.getInstance(
          getServletContext(), request);
    } catch (IOException e) {
        throw new UnavailableException("Couldn't read config file.");
    }
    // May be null, in which case every select offers only the empty choice.
    String [] UrlIds = context.getUrlIds();

    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    out.println("<html><head>");
    out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
    out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"../css/vi02.css\">");
    out.println("<title>Subscription page of CCS</title>");
    out.println("<script type=\"text/javascript\">");
    out.println("<!--");
    // The generated CheckInput rejects an empty STNO, then counts the form elements whose value is
    // not "x" and allows submission only when that count is above 3.
    out.println("function CheckInput() {");
    // Phone Number
    out.println("if (document.forms[0].STNO.value == \"\")");
    out.println("{ alert(\"Please enter your telephone number!\");");
    out.println("  document.forms[0].STNO.focus();");
    out.println("  return false;}");
    // Application Definitions
    out.println("counter=0;");
    out.println("for(i=0; i<document.forms[0].elements.length; ++i)");
    out.println("  if(document.forms[0].elements[i].value != \"x\")  {");
    out.println("    counter++; }");
    out.println("if (counter > 3) return true;");
    out.println("alert(\"Please choose one or more application(s)! \");");
    out.println("return false;");
    out.println("}");
    out.println("//-->");
    out.println("</script>");
    out.println("</head><body>");
    // The form posts to /ccs/subscribe, which reaches doPost below.
    out.println("<form action=\"/ccs/subscribe\" method=\"post\" onSubmit=\"return CheckInput();\">");
    out.println("Phone Number: ");
    out.println("+" + context.getPhoneCountryCode() + "(" + context.getPhoneCityCode() + ")" + context.getPhoneCityPrefix() + "-");
    out.println("<input type=\"text\" name=\"STNO\" size=\"6\" value=\"\"><BR><BR>");

    out.println("<TABLE CELLPADDING=10 BORDER=0><TR><TD ALIGN=CENTER>Basic Device</TD>");
    out.println("           <TD ALIGN=CENTER>Addon Device 1<BR>(optional)</TD>");
    out.println("           <TD ALIGN=CENTER>Addon Device 2<BR>(optional)</TD>");
    out.println("           <TD ALIGN=CENTER>Addon Device 3<BR>(optional)</TD>");
    out.println("           <TD ALIGN=CENTER>Addon Device 4<BR>(optional)</TD>");
    out.println("</TR><TR><TD VALIGN=TOP>");

    String pattern= "00";
    // Pads button numbers to two digits, e.g. 5 becomes "05" while 13 stays "13".
    DecimalFormat myFormater=new DecimalFormat (pattern);

    // Buttons for Basic Device
    out.println("<TABLE BORDER=1 CELLPADDING=5><TR><TD VALIGN=TOP>");
    // Buttons 1 to 4 of the basic device are stacked in a bordered box; 5 to 12 and the optional
    // 13 to 19 follow in a table next to it, all named BD_ plus the number.
    for ( int i = 1 ; i <= 4; i++) {

      out.println (myFormater.format(i) + "&nbsp;");
      out.println ("<select name=\"BD_" + i + "\">");
      out.println ("\t<option value=\"x\"> <BR>");

      if ( UrlIds != null)
      for (int y = 0; y < UrlIds.length ; y++)
        out.println("\t<option value=\"" + UrlIds[y] + "\">" + UrlIds[y] + "<BR>");

      out.println ("</select>&nbsp;<BR>");
    }
    out.println("</TD><TD VALIGN=TOP>");

    out.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    for ( int i = 5; i <= 12; i++) {
      out.println("<TR><TD VALIGN=LEFT>" + myFormater.format(i) + "&nbsp;</TD><TD>");
      out.println ("<select name=\"BD_" + i + "\">");
      out.println ("\t<option value=\"x\"> <BR>");
      if ( UrlIds != null)
      for (int y = 0; y < UrlIds.length ; y++)
        out.println("\t<option value=\"" + UrlIds[y] + "\">" + UrlIds[y] + "<BR>");
      out.println ("</select></TD></TR>");
    }

    for ( int i = 13; i <= 19; i++) {
      out.println("<TR><TD VALIGN=LEFT>" + myFormater.format(i) + "&nbsp;" + "(opt.)" + "&nbsp;</TD><TD>");
      out.println ("<select name=\"BD_" + i + "\">");
      out.println ("\t<option value=\"x\"> <BR>");
      if ( UrlIds != null)
        for (int y = 0; y < UrlIds.length ; y++)
          out.println("\t<option value=\"" + UrlIds[y] + "\">" + UrlIds[y] + "<BR>");
      out.println ("</select></TD></TR>");
    }
    out.println("</TD></TR></TABLE></TD></TR></TABLE>");


    out.println("</TD>");
    // One column per add-on device j, each with buttons 1 to 16 named ADj_i, e.g. AD2_7.
    for ( int j = 1; j <=4; j++) {
    	out.println("<TD VALIGN=TOP>");
	    out.println("<TABLE BORDER=1 CELLPADDING=5><TR><TD>");
	    for ( int i = 1; i <= 16; i++) {
	    	out.println (myFormater.format(i) + "&nbsp;");
	    	out.println ("<select name=\"AD" + j + "_" + i + "\">");
	    	out.println ("\t<option value=\"x\"> <BR>");
	    	if ( UrlIds != null)
	    		for (int y = 0; y < UrlIds.length ; y++)
	    			out.println("\t<option value=\"" + UrlIds[y] + "\">" + UrlIds[y] + "<BR>");
	    	out.println ("</select><BR>");
	    }
	    out.println("</TD></TR></TABLE>");
    	out.println("</TD>");
    }
    out.println("</TR></TABLE>");
    out.println("<CENTER><INPUT TYPE=\"submit\" value=\"Subscribe\">&nbsp;&nbsp;&nbsp;");
    out.println("<INPUT TYPE=\"reset\" value=\"Reset\"></CENTER>");
    out.println("</body></html>");
  }
  public void doPost(HttpServletRequest request,
                    HttpServletResponse response)
      throws IOException, UnavailableException {

    try {
      // Boot context container, if it has not yet been constructed.
      context = CcsContextContainer.getInstance(
          getServletContext(), request);
    } catch (IOException e) {
        throw new UnavailableException("Couldn't read config file.");
    }

    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    ArrayList Parameters = new ArrayList();
    String Name, Value;

    // Read once and copied into every record, so all lines of one submission share the same
    // number.
    String STNO = request.getParameter("STNO");
    Enumeration parameterNames = request.getParameterNames();
    while (parameterNames.hasMoreElements()) {
    	 Name = parameterNames.nextElement().toString();
    	 Value = request.getParameter(Name);
         // The "x" placeholder marks an unused select; the submit and reset inputs carry no name,
         // so they are not sent as parameters.
         if ( !Value.equals("x") && !Name.equals("STNO"))
        	 Parameters.add( new ParameterMap(STNO,Name,Value));
    }

    // build current filename.

    try {
      // getRealPath resolves the file inside the deployed web application, and FileWriter in
      // append mode adds to earlier submissions instead of replacing them.
      String FileName = this.getServletContext().getRealPath ("/WEB-INF/subscribe.csv");
      // append Parameters to file
      FileWriter file = new FileWriter (FileName, true);
      BufferedWriter fileOutput = new BufferedWriter (file);
      for (int i = 0; i < Parameters.size(); i++){
    	  fileOutput.write(Parameters.get(i).toString());
    	  fileOutput.newLine();
      }
      fileOutput.close();
      file.close();
    } catch (Exception e) {
        // Any exception while opening or writing is shown on the page with its text and ends the
        // request without the thank-you message.
        out.println("<BR>Subscription failed: File couldn't be written!");
        out.println(e.toString());
        return;
    }
    out.println("<BR><BR>Thank you for your subscription!");
  }

  /**
   * One chosen select: the phone number, the button number and device prefix taken from the
   * parameter name, and the chosen URL id.
   */
  class ParameterMap {

	// yyyy-mm-dd hh24:mi:ss
	String STNO, Button, Value, Device;

	ParameterMap(String s, String n, String v) {
		STNO=s; Value=v;
        // The name is split at "_": AD2_7 gives Button "7" and Device "AD2"; a name without "_"
        // makes index 1 throw ArrayIndexOutOfBoundsException, which doPost does not catch.
        Button=n.split("_")[1];
        Device=n.split("_")[0];
	}

    /**
     * Produces one CSV line STNO,Button,Device,Value,timestamp, with the time taken when the line
     * is written; e.g. STNO 1234 and AD2_7=foo give "1234,7,AD2,foo," followed by the time.
     */
    public String toString() {
  	  SimpleDateFormat fmt = new SimpleDateFormat();
  	  Calendar cal = Calendar.getInstance();
	  // Month and day carry no leading zero, and k counts hours 1 to 24, so midnight shows as 24.
	  fmt.applyPattern("yyyy-M-d k:mm:ss");
	  return (STNO + "," + Button + "," + Device + "," + Value + "," + fmt.format(cal.getTime()));
    }

  }
}
