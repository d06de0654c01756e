package mivoLio;

import TalteNo.CAPItem;
import TalteNo.CAPMenuItem;

import java.util.ResourceBundle;

import org.jdom2.Element;

/**
 * 
 * Container class for CAPMenuItem. Provides methods accepting ResourceBundle 
 * typed objects or simple Strings. Offers the better handling for translating 
 * MsgCat or similiar Message Catalogs by providing a add string to CAPMenuItem
 *
 */
public class ccsMenuItem implements CAPItem
{
    /**
     * Stays null when the item is built from raw text.
     */
    private ResourceBundle textbundle;
    private CAPMenuItem capMenuItem;

    /**
     * Creates an Instance of a MenuItem
     * 
     * @param text Raw String which contains the Name of the MenuItem.
     * @param URL URL
     */
    public ccsMenuItem(String text, String URL)
    {
        // Raw text is used as the name without any bundle lookup and with no short name.
        this.capMenuItem = new CAPMenuItem(text, null, URL);
    }

    /**
     * Creates an Instance of a MenuItem
     * 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pname Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Name of the Menu 
     * @param URL URL
     */
    public ccsMenuItem(ResourceBundle textbundle, Object pname, String URL)
    {
        String name = "";
        String shortName = "";
        String[] result = null;
        
        this.textbundle = textbundle;
  
        // Title and short title come from the converter; a missing plain key throws
        // MissingResourceException, a missing _SHORT key leaves the short name null.
        result = ccsInputObjectConverter.getString(pname, this.textbundle);
        name = result[0];
        if (result.length > 1)
            shortName = result[1];
        
        capMenuItem = new CAPMenuItem(name, shortName, URL);
    }
    
    
    /**
     * Creates an Instance of a MenuItem
     * 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pname Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Name of the Menu 
     * @param URL URL
     * @param parseUrl passed on to CAPMenuItem
     */
    public ccsMenuItem(ResourceBundle textbundle, Object pname, String URL, boolean parseUrl)
    {
        // Same as the three-argument constructor except that parseUrl is passed on.
        String name = "";
        String shortName = "";
        String[] result = null;
        
        this.textbundle = textbundle;
  
        result = ccsInputObjectConverter.getString(pname, this.textbundle);
        name = result[0];
        if (result.length > 1)
            shortName = result[1];
        
        // parseUrl is only forwarded; what it changes is decided in CAPMenuItem.
        capMenuItem = new CAPMenuItem(name, shortName, URL, parseUrl);
    }

    
    /**
     * Get the XML representation of the menu item.
     *
     * @return            XML representation of the menu item.
     */
    public String getXML()
    {
        return capMenuItem.getXML();
    }

    
    /**
     * Get the DOM representation of the menu item.
     *
     * @return  DOM representation of the menu item.
     */
    public Element getDOM()
    {
        return capMenuItem.getDOM();
    }

    
    /**
     * Fetch the internal presentation of the MenuItem
     * @return The CAPMenuItem represented by this object
     */
    public CAPMenuItem getCAPMenuItem(){
        // Needed by ccsPhoneMenu.appendElement, which appends the wrapped CAP item rather than
        // this object.
        return this.capMenuItem;
    }
}
