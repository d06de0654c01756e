package mivoLio;

import TalteNo.CAPCommandItem;
import TalteNo.CAPInputItem;
import TalteNo.CAPPhone;
import TalteNo.CAPPhoneInput;

import java.util.ResourceBundle;

/**
 * 
 * Container class for CAPPhoneInput. Provides methods accepting ResourceBundle 
 * typed objects or simple Strings. Offers the better handling for translating 
 * MsgCat or similiar Message Catalogs by providing a add string to CAPPhoneInput
 *
 */
public class ccsPhoneInput implements CAPPhone {

    CAPPhoneInput capPhoneInput;
    ResourceBundle textbundle;
 
    /**
     * Creates an Instance of an input box to show the end user.  
     * 
     * @param textbundle The ResourceBundle containing names and translations
     * @param ptitle Either an ArrayList of ccsPhoneTextString or a String which contains
     *               the text of the title 
     * @param pprompt Either an ArrayList of ccsPhoneTextString or a String which contains
     *                the prompt; may be null
     * @param URL URL or URI the input is posted to
     * @param Flags Optional attributes etc.
     */
    public ccsPhoneInput(
        ResourceBundle textbundle, 
        Object ptitle, 
        Object pprompt, 
        String URL, 
        String Flags)
    {
        String title = "";
        String prompt = "";
        String shortTitle = "";
        String shortPrompt = "";
        String[] result = null;

        this.textbundle = textbundle;

        // The title is required: a null ptitle is treated as a list and fails with
        // NullPointerException.
        result = ccsInputObjectConverter.getString(ptitle, this.textbundle);
        title = result[0];
        if (result.length > 1)
            shortTitle = result[1];
        
        // A null prompt is allowed and leaves prompt and short prompt as empty strings.
        if (pprompt != null) {
            result = ccsInputObjectConverter.getString(pprompt, this.textbundle);
            prompt = result[0];
            if (result.length > 1)
                shortPrompt = result[1];
        }
         
        // Argument order is title, short title, prompt, short prompt, URL, flags; the short values
        // may be null.
        capPhoneInput = new CAPPhoneInput(title, shortTitle, prompt, shortPrompt, URL, Flags);
    }

    /**
     * Get the XML representation of the input screen.
     *
     * @return            XML representation of the input screen.
     */
    public String getXML()
    {

        return capPhoneInput.getXML();

    }

    /**
     * Append a new input screen item to the input screen.
     *
     * @param element           A new instance of InputItem.
     */
    public void appendElement(CAPInputItem element)
    {
        // Takes the CAP item, not the ccs wrapper; pass getCAPInputItem() of a ccsInputItem.
        capPhoneInput.appendElement(element);
    }

    /**
     * Append a new input screen item to the input screen.
     *
     * @param element           A new instance of Command.
     */
    public void appendElement(CAPCommandItem element)
    {
        // Takes the CAP item; pass getCAPCommandItem() of a ccsCommandItem.
        capPhoneInput.appendElement(element);
    }
}
