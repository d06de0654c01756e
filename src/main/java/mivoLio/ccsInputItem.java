package mivoLio;

import TalteNo.CAPInputItem;
import TalteNo.CAPItem;

import java.util.ResourceBundle;

import org.jdom2.Element;

/**
 * 
 * Container class for CAPInputItem. Provides methods accepting ResourceBundle 
 * typed objects or simple Strings. Offers the better handling for translating 
 * MsgCat or similiar Message Catalogs by providing a add string to CAPInputItem
 *
 */
public class ccsInputItem implements CAPItem {

    private ResourceBundle textbundle;
    private CAPInputItem capInputItem;

    /**
     * Instantiate a CAPInputItem 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pName Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Name of the Inputbox 
     * @param queryParam The query parameter name of the item
     * @param defaultValue The default value for the item.
     * @param inputFlags Input constraints of the element.
     * @param inputMask Input mask used together with inputFlags.
     */
    public ccsInputItem(ResourceBundle textbundle, 
                        Object pName, 
                        String queryParam, 
                        String defaultValue, 
                        String inputFlags,
                        String inputMask ){
        
        // A null bundle only works when pName is a list made solely of TYPE_STRING parts; any key
        // lookup needs the bundle.
        this.textbundle = textbundle;
        String name = "";
        String shortName = ""; 
        String[] result = null;
        
        // Name and short name come from the converter; missing plain keys throw
        // MissingResourceException, missing _SHORT keys only leave the short name null.
        result = ccsInputObjectConverter.getString(pName, this.textbundle);
        name = result[0];
        if (result.length > 1)
            shortName = result[1];
    
        // queryParam, defaultValue, inputFlags and inputMask are forwarded unchanged; only the
        // name is translated.
        this.capInputItem = new CAPInputItem(name, shortName, queryParam, defaultValue, inputFlags, inputMask);
    }
    
    /**
     * Get the XML representation of the input item.
     *
     * @return            XML representation of the input item.
     */
    public String getXML() {
        return this.capInputItem.getXML();
    }


    /**
     * Get the DOM representation of the input item.
     *
     * @return  DOM representation of the input item.
     */
    public Element getDOM() {
        return this.capInputItem.getDOM();
    }
    
    /**
     * Fetch the internal presentation of the ccsInputItem
     * @return The CAPInputItem represented by this object
     */
    public CAPInputItem getCAPInputItem(){
        return this.capInputItem;
    }

}
