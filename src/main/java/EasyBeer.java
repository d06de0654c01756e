/*
 * Answers a GET with an XML phone menu holding one dial entry. doGet first requires a PHONE
 * parameter, then loads the UCTexts bundle for the LANGUAGE parameter or the request locale, and
 * rejects callers that are not on the local host with a localized status text. The menu is built
 * from CAPPhoneMenu and MenuItemInfo objects and marshalled through Parser. init prepares Parser's
 * JAXB context before any request is served.
 */
import TelveNia.Parser;

import mivoLio.ccsPhoneText;

import cgn.msg.xml.xci.CAPPhoneMenu;
import cgn.msg.xml.xci.MenuItemInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uc.UCUtil;

/**
 * Servlet implementation class EasyBeer
 */
public class EasyBeer extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // causes initialization of the JAXBContext
        Parser.getJAXBContext();
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String phone = request.getParameter("PHONE");
        String language = request.getParameter("LANGUAGE");
        PrintWriter servletOut = response.getWriter();

        // This reply is plain text, not XML: the check runs before the locale lookup and before
        // the content type is set.
        if (phone == null) {
            servletOut.println("PHONE is missing");
            return;
        }

        ResourceBundle textbundle = null; 
        try {
            Locale local = null;
            if (language != null) {
                // LANGUAGE is lowercased, so "DE" and "de" pick the same bundle. An explicit
                // language takes precedence over the locale the request carries.
                local = new Locale(language.toLowerCase());
            } else {
                local = request.getLocale();
            }
            textbundle = ResourceBundle.getBundle("UCTexts", local);
            
            
        } catch (MissingResourceException e) {
            // The message embeds the LANGUAGE parameter, which reads "null" when the locale came
            // from the request.
            servletOut.println("<ERROR>UCTexts_" + language + " properties file not found</ERROR>");
            return;
        }
        
        response.setContentType("text/xml");
        // The bundle must be loaded before this check so that the rejection text can be localized.
        if(!UCUtil.isReqFromLocalhost(request)) {
        	ccsPhoneText error = new ccsPhoneText(textbundle, "UC_STATUS",
    				"UC_NOT_FROM_LOCALHOST", 10);
    		servletOut.println(error.getXML());
    		return;
        }
        
        CAPPhoneMenu capPhoneMenu = new CAPPhoneMenu();
        capPhoneMenu.setPrompt("Easy Bier");
        
        MenuItemInfo phoneEntryMenuItem = new MenuItemInfo();
        phoneEntryMenuItem.setName("Ruf Kai fuer ein Bier an");
        phoneEntryMenuItem.setShortName("Easy Beer");
        phoneEntryMenuItem.setUrl("dial:+49(00)5550-10000");
        
        capPhoneMenu.getCommandItem().add(phoneEntryMenuItem);
        
        // The menu is marshalled with the shared Parser context that init prepared.
        servletOut.println(Parser.marshallObject(capPhoneMenu));
    }
	
}
