package uc;

import IxroZa.StatusServerConnector;
import IxroZa.StatusServerXMLMessage;
import IxroZa.StatusServerXMLMessageParser;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Helper class for all utility methods needed for the UCLookup servlet.
 */
public class UCLookupUtil {

    public static final String InvokeInterfaceURL = "http://localhost:3102/InvokeInterface/SSC";

    public final static String ADDRESSBOOK_GLOBAL="global";
    public final static String ADDRESSBOOK_PRIVATE="private";
    
    /**
     * Default constructor to use if UCLookupUtil functions should be used outside UCLookup servlet 
     */
    public UCLookupUtil()
    
    {        
        
    }

    /**
     * Contacts the status server to get the phone numbers of all connected
     * partners of a phone.
     * 
     * @param URL : status server URL including the phone number
     * @return ArrayList of partners phone numbers (Strings)
     */
    public ArrayList getAllConnectedPartnersPhones(Logger logger, String URL) throws Exception{
        StatusServerConnector ssc = new StatusServerConnector(URL);
        StatusServerXMLMessageParser ssXMLParser = new StatusServerXMLMessageParser();
        String response = ssc.doRequest();
        StatusServerXMLMessage ssXMLMessage = ssXMLParser.parseStatusServerXMLMessage(response);
        return ssXMLMessage.getPhones();
    }
}
