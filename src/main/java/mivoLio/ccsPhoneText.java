package mivoLio;

import TalteNo.CAPCommandItem;
import TalteNo.CAPPhone;
import TalteNo.CAPPhoneText;

import java.util.ResourceBundle;

  public class ccsPhoneText implements CAPPhone
  {

    CAPPhoneText capPhoneText;
    ResourceBundle textbundle;

    
    /**
     * Creates an Instance of an a text which is displayed as text on the phones screen. 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pTitle Either an ArrayList of ccsPhoneTextString or a String which contains
     *               the title of the text 
     * @param pText Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the text to be displayed 
     */
    public ccsPhoneText(ResourceBundle textbundle, 
                        Object pTitle, 
                        Object pText)
    {
       
        // A timer of 0 means no timer value is sent.
        this(textbundle, pTitle, pText, 0);
    }

    
    /**
     * Creates an Instance of an a text which is displayed as text on the phones screen. 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pTitle Either an ArrayList of ccsPhoneTextString or a String which contains
     *               the title of the text 
     * @param pText Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the text to be displayed 
     * @param pTimer Timer value of the text screen; 0 for none. 
     */
    public ccsPhoneText(ResourceBundle textbundle, 
                        Object pTitle, 
                        Object pText, 
                        int pTimer)
    {
        

        String title = "";
        String text = "";
        String shortTitle = "";
        String shortText = "";
        String[] result = null;
        
        this.textbundle = textbundle;
  
       
        // Title and text are both required; a null for either fails in the converter with
        // NullPointerException.
        result = ccsInputObjectConverter.getString(pTitle, this.textbundle);
        title = result[0];
        if (result.length > 1)
            shortTitle = result[1];
        
        result = ccsInputObjectConverter.getString(pText, this.textbundle);
        text = result[0];
        if (result.length > 1)
            shortText = result[1];
       
        // A timer of 0 is sent as null; any other value, negative included, is sent as its decimal
        // string, e.g. 30 as "30".
        if  (pTimer != 0) {
            // Here both full strings come before both short strings, unlike the other screens; the
            // fifth argument is always null.
            capPhoneText = new CAPPhoneText(title, text, shortTitle, shortText, null, new Integer(pTimer).toString() );
        } else
            capPhoneText = new CAPPhoneText(title, text, shortTitle, shortText, null, null );
        
    }


    /**
     * Get the XML representation of the text screen.
     *
     * @return XML representation of the text screen.
     */
    public String getXML()
    {
        return capPhoneText.getXML();
    }


    /**
     * Append an appropriate element to the text screen.
     *
     * @param element A new instance of Command can be added.
     */
    public void appendElement(CAPCommandItem element)
    {
        // A text screen accepts only command items.
        capPhoneText.appendElement(element);
    }
}
