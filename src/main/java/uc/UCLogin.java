package uc;

import mivoLio.ccsInputItem;
import mivoLio.ccsPhoneInput;
import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCLoginRequest;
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
 * Servlet implementation class UCLogin
 */
public class UCLogin extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
	/**
	 * Default constructor. 
	 */
	public UCLogin() {
		super();
	}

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

	/**
	 * If called with one parameter "PHONE" then the user will 
	 * be prompted to enter the UCName.
	 * If called with two parameters "PHONE" and "UCNAME" then 
	 * the user is prompted to enter the ucPassword.
	 * If called with "PHONE", "UCNAME" and "UCPASSWORD" then
	 * the login is sent to the UCManager.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    String ucName = request.getParameter("UCNAME");
	    String ucPass = request.getParameter("UCPASSWORD");
	    String language = request.getParameter("LANGUAGE"); // Optional Language
	    String phone = request.getParameter("PHONE"); 
	    
        PrintWriter servletOut = response.getWriter();
        response.setContentType("text/xml");

        ResourceBundle textbundle=null;
        try
        {
            Locale local = null;
            if (language != null)
            {
                local = new Locale(language.toLowerCase());
            } else
            {
                local = request.getLocale();
            }
            textbundle = ResourceBundle.getBundle("UCTexts", local);
        } catch (MissingResourceException e) {
            servletOut.println("<ERROR>UCTexts_" + escapeXml(language) + " properties file not found</ERROR>");
            return;
        }		
	    
		if (!UCUtil.isReqFromLocalhost(request))
		{
			ccsPhoneText error = new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_NOT_FROM_LOCALHOST", 10);
			servletOut.println(error.getXML());
            return;
		}
		// every call to UCLogin must at least hold
        // the phone parameter !!!
        if (phone == null)
        {
            ccsPhoneText error = new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_MISSING_PHONE", 10);
            servletOut.println(error.getXML());
            return;
        } 
	    
	    
		String scheme = request.getScheme();             // http
		String serverName = request.getServerName();     // hostname.com
		int serverPort = request.getServerPort();        // 80
		String contextPath = request.getContextPath();   // /ccs
	    
		// Reconstruct original requesting URL
		String ccsBaseUrl = scheme + "://" + serverName + ":" + serverPort + contextPath;
		
		// replace the + with the ascii encoding, 
	    // otherwise it will be shown in the webbrowser as a space and it can not be
	    // read again. 
	    phone = phone.replaceAll("\\+", "\\%2B");
		
	    String servletPath = ccsBaseUrl + "/UCLogin?PHONE="+phone;
		
		// if only the uc name is set, then the user is prompted for the
	    // uc password 
	    if(ucName != null && ucPass == null)
	    {
	    	// show input form for the ucPassword
	    	ccsPhoneInput input = new ccsPhoneInput(textbundle, "UC_LOGIN", "UC_DEVICE" ,servletPath+"&UCNAME="+ucName,"nosubmit");
	    	
	    	String defaultValue = null;
	    	ccsInputItem inputItem = new ccsInputItem(textbundle, "UC_LOGIN_PASSWORD", "UCPASSWORD", defaultValue, "AP" , "x");
	    	input.appendElement(inputItem.getCAPInputItem());
	    	servletOut.println(input.getXML());
	    }
	    else
        if(ucName != null && ucPass != null)
	    {
	        UCLoginRequest ucLogin = new UCLoginRequest();
	    	ucLogin.setAuthEncoded("defaultPass");
	    	ucLogin.setDevice(phone);
	        ucLogin.setUcName(ucName);
	        ucLogin.setUcPassword(ucPass);
	        ucLogin.setOriginator(UCOriginatorType.PHONE);
	    	
	        
	        // send the ucLogin request to the UCManager
	    	UCManagerClient  ucM = new UCManagerClient();
	    	
	    	Object ucMgrResponse = ucM.invoke(ucLogin);
			if (ucMgrResponse instanceof StatusResponse)
			{
            	ResponseType receivedRT = ((StatusResponse)ucMgrResponse).getAck();
            	if (receivedRT == ResponseType.OK ||
			        receivedRT == ResponseType.ALREADY_LOGGED_IN)
				{
					// successfull login - forward the user to the main Menu
			        response.sendRedirect(ccsBaseUrl+"/UCMenu?PHONE="+phone);
				}
				else // Login failed
				{
                    if (receivedRT ==  ResponseType.NOK &&
                        "Passphrase must be changed".equals(((StatusResponse)ucMgrResponse).getErrorMessage()))
                    {
                        ccsPhoneText error = new ccsPhoneText(textbundle, "UC_LOGIN", "UC_PASS_EXPIRED", 10);
                        servletOut.print(error.getXML());
                    } else
                    {
                        ccsPhoneText error = new ccsPhoneText(textbundle, "UC_LOGIN", "UC_LOGIN_FAILED", 10);
                        servletOut.print(error.getXML());
                    }
				}
			}
			else
		    {
		        ccsPhoneText error = new ccsPhoneText(textbundle, "UC_LOGIN", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
	            servletOut.println(error.getXML());
		    }
        } else
	    {
	        // The user is prompted for the UCName
	        ccsPhoneInput input = new ccsPhoneInput(textbundle, "UC_LOGIN", "UC_DEVICE" ,servletPath,"nosubmit");

	        String defaultValue = null;
	        ccsInputItem inputItem = new ccsInputItem(textbundle, "UC_LOGIN_NAME", "UCNAME", defaultValue, "A" , "x");

	        input.appendElement(inputItem.getCAPInputItem());
	        servletOut.println(input.getXML());
	    }
	}
}
