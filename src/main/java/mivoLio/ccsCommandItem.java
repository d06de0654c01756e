package mivoLio;

import TalteNo.CAPCommandItem;
import TalteNo.CAPItem;

import java.util.ResourceBundle;

import org.jdom2.Element;

/**
 * 
 * Container class for CAPCommandItem. Provides methods accepting ResourceBundle 
 * typed objects or simple Strings. Offers the better handling for translating 
 * MsgCat or similiar Message Catalogs by providing a add string to CAPCommandItem
 *
 */
public class ccsCommandItem implements CAPItem {

    private ResourceBundle textbundle;
    private CAPCommandItem capCommandItem;

    /**
     * Instantiate a new command item.
     * @param textbundle The ResourceBundle containing names and translations
     * @param pName Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Name of the command 
     * @param URL URL or URI of the command
     */
    public ccsCommandItem(ResourceBundle textbundle, Object pName, String URL) {

        
        // Every key named by pName must exist in the bundle, otherwise MissingResourceException
        // reaches the caller.
        this.textbundle = textbundle;
        String name = "";
        String shortName = ""; 
        String[] result = null;
        
        // The converter gives the full name first and the short name second; the short name can be
        // null when no _SHORT entry exists or it equals the full name.
        result = ccsInputObjectConverter.getString(pName, this.textbundle);
        name = result[0];
        if (result.length > 1)
            shortName = result[1];
    
        // A null short name is passed on unchanged to CAPCommandItem.
        this.capCommandItem = new CAPCommandItem(name, shortName, URL);
    }

    
    /**
     * Get the XML representation of the command item.
     *
     * @return            XML representation of the command item.
     */
    public String getXML() {
        return this.capCommandItem.getXML();
    }


    /**
     * Get the DOM representation of the command item.
     *
     * @return  DOM representation of the command item.
     */
        public Element getDOM() {
            return this.capCommandItem.getDOM();
        }
    
    /**
     * Fetch internal representation of the CAPCommandItem
     * @return CAPCommandItem representing the CommandItem
     */
    public CAPCommandItem getCAPCommandItem(){
        return this.capCommandItem;
    }
}
