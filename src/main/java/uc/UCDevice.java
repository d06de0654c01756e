/*
 * Serves a phone's unified-communications device screen as XML and lets the user pick a preferred
 * device. Each GET first loads the UCTexts bundle for the language, then checks PHONE, the request
 * origin and the login status; any failure writes one text or menu and returns. Without PPHONE_ID
 * it asks the UCManager for the device list and renders a menu whose items link back here with the
 * chosen device. With PPHONE_ID it sends a set-preferred-device request and reports the
 * acknowledgement. The UCManagerClient is only created once the phone is known to be logged in.
 */
package uc;

import TelveNia.Parser;

import mivoLio.ccsMenuItem;
import mivoLio.ccsPhoneMenu;
import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.PreferredType;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCGetDeviceListRequest;
import cgn.msg.xml.xci.UCGetDeviceListResponse;
import cgn.msg.xml.xci.UCSetPreferredDeviceRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class UCDevice
 */
public class UCDevice extends HttpServlet {
	private static final long serialVersionUID = 1L;
    
        
	/**
	 * Default constructor. 
	 */
	public UCDevice() {
		super();
	}

	/**
	 * Replaces the five XML special characters with entities, so "a&b" becomes "a&amp;b". Null in
	 * gives null out, so the bundle error below reads "UCTexts_null" when no LANGUAGE was sent.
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
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Building the JAXB context here means it is created once at servlet start and not on the
		// first request.
		super.init(config);

		// initialize the JAXBContext up front
		Parser.getJAXBContext();
	}

	/**
	 * Incoming Provider URL is described here:
	 * <PROV_URL>/UCDevice?PHONE=<PHONE_NO>[&PPHONE_ID=<PPH_ID>][&PPHONE_ADDRESS=<PPH_ADDRESS][&PPHONE_NAME=<PPH_NAME>][&TYPE=<TYPE>]
	 * Optional:
	 * &LANGUAGE=<LANGUAGE>
	 * 
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
	    // Absent parameters come back as null; PPHONE_ID being null is what selects the
	    // device-list branch further down.
	    String phone = request.getParameter("PHONE");
	    String prefPhoneId = request.getParameter("PPHONE_ID");
	    String prefPhoneAddr = request.getParameter("PPHONE_ADDRESS");
	    String prefPhoneName = request.getParameter("PPHONE_NAME");
	    String language = request.getParameter("LANGUAGE"); // Optional Language
	    String preferredType = request.getParameter("TYPE");
	    	    	    
	    
	    PrintWriter servletOut = response.getWriter();
        response.setContentType("text/xml");

        ResourceBundle textbundle=null;
        try
        {
            Locale local = null;
            // An explicit LANGUAGE is lowercased, so "DE" becomes locale "de" and looks up
            // UCTexts_de. Otherwise the browser's locale is used. getBundle throws
            // MissingResourceException only when no candidate bundle, base included, can be found.
            if (language != null)
            {
                local = new Locale(language.toLowerCase());
            } else
            {
                local = request.getLocale();
            }
            textbundle = ResourceBundle.getBundle("UCTexts", local);
        } catch (MissingResourceException e) {
            // The bundle is loaded before any other check because every later message text comes
            // from it, so this error is written as raw XML.
            servletOut.println("<ERROR>UCTexts_" + escapeXml(language) + " properties file not found</ERROR>");
            return;
        }		
	    
	    // PHONE is checked before the localhost check here, so a missing phone is reported even
	    // for remote callers.
	    if (phone == null)
	    {
	    	servletOut.println(new ccsPhoneText(textbundle, "EASY_UC_ERROR", "UC_MISSING_PHONE").getXML());
	        return;
	    }
	    
		if (!UCUtil.isReqFromLocalhost(request))
		{
			ccsPhoneText error = new ccsPhoneText(textbundle, "UC_DEVICE", "UC_NOT_FROM_LOCALHOST", 10);
		    servletOut.println(error.getXML());
            return;
		}
	    
		// replace the + with the ascii encoding, 
	    // otherwise it will be shown in the webbrowser as a space and it can not be
	    // read again. 
	    phone = phone.replaceAll("\\+", "\\%2B");
	      
	    // create the url to ccs depending on the current request 
	    String scheme = request.getScheme();             // http
	    String serverName = request.getServerName();     // hostname.com
	    int serverPort = request.getServerPort();        // 80
	    String contextPath = request.getContextPath();   // /ccs
	      
	    // Reconstruct original requesting URL
	    String ccsUrl = scheme + "://" + serverName + ":" + serverPort + contextPath;
	    
	    
        // The status lookup receives the already encoded phone, for example "%2B4989" instead of
        // "+4989".
        UCUtil.UCLoginStatusType ucStatus = UCUtil.isPhoneUCLoggedIn(phone);
        if (ucStatus != UCUtil.UCLoginStatusType.LOGGED_IN)
        {
            if (ucStatus == UCUtil.UCLoginStatusType.LOGGED_OUT)
            {
                // A logged-out phone gets a one-item menu whose link starts the UCLogin dialog for
                // the same phone.
                ccsPhoneMenu menu = new ccsPhoneMenu(textbundle, "UC_USER_NOT_LOGGED_IN", null);
                ccsMenuItem cmd = new ccsMenuItem(textbundle, "UC_LOGIN?", ccsUrl + "/UCLogin?PHONE="+phone);
                menu.appendElement(cmd);
                servletOut.println(menu.getXML());
                return;
            } else if (ucStatus ==  UCUtil.UCLoginStatusType.UC_SERVER_NOT_AVAILABLE)
            {
                ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_DEVICE", "UC_SERVER_NOT_AVAILABLE", 10);
                servletOut.println(msg.getXML());
                return;
            } else if (ucStatus == UCUtil.UCLoginStatusType.CANNOT_BE_RETRIEVED)
            {
                ccsPhoneText msg = new ccsPhoneText(textbundle, "UC_DEVICE", "UC_STATUS_CANNOT_BE_RETRIEVED", 10);
                servletOut.println(msg.getXML());
                return;
            }
        }
		
	    UCManagerClient  ucM = new UCManagerClient();
		
		
	    // preferred phone Id is not transmitted,
	    // so we show a list of phones which the user can prefer
	    if(prefPhoneId == null)
	    {
	    	// send UCGetDevicelist Request to UCManager
	    	UCGetDeviceListRequest getDeviceListReq = new UCGetDeviceListRequest();
	    	// The device list is requested for the calling phone itself.
	    	getDeviceListReq.setDevice(phone);
	    	
	    	Object ucMgrResponse = ucM.invoke(getDeviceListReq);

			ccsPhoneMenu menu = null;
			// Any reply other than a UCGetDeviceListResponse, null included, ends in the
			// wrong-response-type text at the else branch.
			if (ucMgrResponse instanceof UCGetDeviceListResponse)
			{
				// create a ccsPhoneMenu with ccsMenuItems (name=phoneName, url=back to ccs)
				// create the menu with the corresponding menu text
				
				if(PreferredType.OUTGOING.toString().equalsIgnoreCase(preferredType))
			    {
			    	// TYPE is compared case-insensitively, so "outgoing" also selects this
			    	// outgoing-calls list, whose links carry TYPE=OUTGOING.
			    	menu = new ccsPhoneMenu(textbundle, "UC_OUTGOING_CALLS", null);

			    	List<cgn.msg.xml.xci.UCDevice> devices = ((UCGetDeviceListResponse)ucMgrResponse).getUcDeviceList();
					for (int i = 0; i < devices.size(); i++)
					{
					    String deviceName = devices.get(i).getName();
					    // Only the displayed label falls back to "<unknown name>"; the link still
					    // carries the device's own name, so an unnamed device sends "null" or an
					    // empty PPHONE_NAME back.
					    if (deviceName == null || deviceName.equals(""))
					    {
					        deviceName = "<unknown name>";
					    }
					    ccsMenuItem item = new ccsMenuItem(deviceName,  
						    						ccsUrl+"/UCDevice?PHONE="+phone+"&PPHONE_ID="+devices.get(i).getId()+"&PPHONE_ADDRESS="+devices.get(i).getAddress()+"&PPHONE_NAME="+devices.get(i).getName()+"&TYPE="+PreferredType.OUTGOING);
					    menu.appendElement(item);
					}
			    }
				else
				{
					// Any other or absent TYPE shows the general list; its links carry TYPE=BOTH.
					menu = new ccsPhoneMenu(textbundle, "UC_DEVICE_LIST", null);

					// create ccs menu items with the list
					List<cgn.msg.xml.xci.UCDevice> devices = ((UCGetDeviceListResponse)ucMgrResponse).getUcDeviceList();
					for (int i = 0; i < devices.size(); i++)
					{
					    String deviceName = devices.get(i).getName();
					    if (deviceName == null || deviceName.equals(""))
					    {
					        deviceName = "<unknown name>";
					    }
					    ccsMenuItem item = new ccsMenuItem(deviceName,  
						    						ccsUrl+"/UCDevice?PHONE="+phone+"&PPHONE_ID="+devices.get(i).getId()+"&PPHONE_ADDRESS="+devices.get(i).getAddress()+"&PPHONE_NAME="+devices.get(i).getName()+"&TYPE="+PreferredType.BOTH);
					    menu.appendElement(item);
					}
					
					// This extra item links back without PPHONE_ID, so following it re-enters the
					// device-list branch with TYPE=OUTGOING and shows the outgoing-only list.
					ccsMenuItem outCall = new ccsMenuItem(textbundle, "UC_OUTGOING_CALLS",  
							ccsUrl+"/UCDevice?PHONE="+phone+"&TYPE="+PreferredType.OUTGOING);
					menu.appendElement(outCall);
				}
				
				servletOut.println(menu.getXML());
			}
			else
			{
			    // The title key is UC_DEVICE_LIST even when the outgoing list was requested.
			    ccsPhoneText error = new ccsPhoneText(textbundle, "UC_DEVICE_LIST", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
			    servletOut.println(error.getXML());
			}
	    }
	    else // the preferred phone is set and must send to UCManager
	    {
	    	// Reached when a menu item was chosen; the device is rebuilt from the PPHONE_ID,
	    	// PPHONE_ADDRESS and PPHONE_NAME parameters carried in its link. The line type uses
	    	// PreferredType.valueOf on the uppercased TYPE, which throws IllegalArgumentException
	    	// for a value that names no constant.
	    	UCSetPreferredDeviceRequest setPrefDevReq = new UCSetPreferredDeviceRequest();
	    	setPrefDevReq.setDevice(phone);
	    	
	    	cgn.msg.xml.xci.UCDevice prefDev = new cgn.msg.xml.xci.UCDevice();
	    	prefDev.setId(prefPhoneId);
	    	prefDev.setAddress(prefPhoneAddr);
	    	prefDev.setName(prefPhoneName);
	    	setPrefDevReq.setPrefDevice(prefDev);
	    	// TYPE is optional: without it the device takes both kinds of calls, as in the device list
	    	setPrefDevReq.setLineType(preferredType == null ? PreferredType.BOTH : PreferredType.valueOf(preferredType.toUpperCase(Locale.ROOT)));
	    	
	    	Object ucMgrResponse = ucM.invoke(setPrefDevReq);
			
			// onlyOutGoing only picks the title key of the result text; the request itself was
			// already sent.
			boolean onlyOutGoing = false;
		    if(PreferredType.OUTGOING.toString().equalsIgnoreCase(preferredType))
			     onlyOutGoing = true;
		    
			if (ucMgrResponse instanceof StatusResponse)
			{
				// An acknowledgement other than OK is reported as UC_DEVICE_FAILED under the same
				// title.
				if(((StatusResponse)ucMgrResponse).getAck() == ResponseType.OK)
				{
					ccsPhoneText text = null;
					
					if(onlyOutGoing)
						text = new ccsPhoneText(textbundle, "UC_OUTGOING_CALLS", "UC_DEVICE_SET", 10);
					else
						text = new ccsPhoneText(textbundle, "UC_DEVICE_LIST", "UC_DEVICE_SET", 10);
						
					servletOut.println(text.getXML());
				}
				else
				{
					ccsPhoneText error = null;
					
					if(onlyOutGoing)
						error = new ccsPhoneText(textbundle, "UC_OUTGOING_CALLS", "UC_DEVICE_FAILED", 10);
					else
						error = new ccsPhoneText(textbundle, "UC_DEVICE_LIST", "UC_DEVICE_FAILED", 10);
					
					servletOut.println(error.getXML());
				}
			}
			else
			{
				// Any reply that is not a StatusResponse, null included, gets the
				// wrong-response-type text.
				ccsPhoneText error = new ccsPhoneText(textbundle, "UC_DEVICE_LIST", "UC_WRONG_RESPONSETYPE_FROM_UCM", 10);
				servletOut.println(error.getXML());
			}
	    }	  
	}

}
