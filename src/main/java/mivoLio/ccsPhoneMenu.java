package mivoLio;

import TalteNo.CAPPhone;
import TalteNo.CAPPhoneMenu;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * 
 * Container class for CAPPhoneMenu. Provides methods accepting ResourceBundle 
 * typed objects or simple Strings. Offers the better handling for translating 
 * MsgCat or similiar Message Catalogs by providing a add string to CAPPhoneMenu
 *
 */
public class ccsPhoneMenu implements CAPPhone{

    CAPPhoneMenu capPhoneMenu;
    ResourceBundle textbundle;

    
    /**
     * Instantiate a new phone menu screen. 
     * @param textbundle The ResourceBundle containing names and translations
     * @param pTitle Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Title of the menu 
     * @param pPrompt Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Prompt String 
     * @see ccsPhoneMenu#appendElement(ccsMenuItem)
     */
    public ccsPhoneMenu(ResourceBundle textbundle, 
                        Object pTitle, 
                        Object pPrompt){
     
        // Both title and prompt may be null here and then become empty strings.
        constructorHelper(textbundle, pTitle, pPrompt);      
    }
    
    
    /**
     * Instantiate a new phone menu screen whose title shows the number of users found
     * @param textbundle The ResourceBundle containing names and translations
     * @param users Number of users found
     * @see ccsPhoneMenu#appendElement(ccsMenuItem)
     */
    public ccsPhoneMenu(ResourceBundle textbundle, int users){
       
        // Example: users = 3, CCS_NAME_OPT = "Name " and USERS_FOUND = "users found" give the
        // title "Name 3 users found"; without _SHORT keys the short title is null.
        ArrayList line1 = new ArrayList();
       
        // Construct title string.
        line1.add(new ccsPhoneTextString("CCS_NAME_OPT",ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
        // The count is inserted literally, not looked up in the bundle.
        line1.add(new ccsPhoneTextString(new Integer(users).toString(),ccsPhoneTextString.TYPE_STRING));
        line1.add(new ccsPhoneTextString(" ",ccsPhoneTextString.TYPE_STRING));
        // Both keys must exist in the bundle; the prompt stays empty.
        line1.add(new ccsPhoneTextString("USERS_FOUND",ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
       
        // Call helper for this class.
        constructorHelper(textbundle, line1, null);
    }
 
    /**
     * Helper for this class.
     * @param textbundle The ResourceBundle containing names and translations
     * @param pTitle Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Title of the menu 
     * @param pPrompt Either an ArrayList of ccsPhoneTextString or a String which contains
     *              the Prompt String 
     */
    private void constructorHelper(ResourceBundle textbundle, 
                                   Object pTitle, 
                                   Object pPrompt){
   
        this.textbundle = textbundle;
        String title = "";
        String prompt = "";
        String shortTitle = "";
        String shortPrompt = "";
        String[] result = null;
        
        // Unlike the input and text screens, a null title is accepted and gives an empty title.
        if (pTitle != null) {
            result = ccsInputObjectConverter.getString(pTitle, this.textbundle);
            title = result[0];
            if (result.length > 1)
                shortTitle = result[1];
        }
        
        if (pPrompt != null) {
            result = ccsInputObjectConverter.getString(pPrompt, this.textbundle);
            prompt = result[0];
            if (result.length > 1)
                shortPrompt = result[1];
        }
         
        // Argument order is title, short title, prompt, short prompt; the short values may be
        // null.
        capPhoneMenu = new CAPPhoneMenu(title, shortTitle, prompt, shortPrompt); 
    }
    
     
    
    
    /**
     * Get the XML representation of the menu screen.
     *
     * @return XML representation of the menu screen.
     */
    public String getXML()
    {
        return capPhoneMenu.getXML();
    }

    /**
     * Append a menu item to the menu screen.
     *
     * @param element A new instance of ccsMenuItem
     */
    public void appendElement(ccsMenuItem element)
    {
        // Only ccsMenuItem is accepted; the wrapped CAP item is appended.
        capPhoneMenu.appendElement(element.getCAPMenuItem());
    }
}
