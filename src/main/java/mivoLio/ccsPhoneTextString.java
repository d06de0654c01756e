package mivoLio;

/**
 * Represents a part of a phone text which is either a literal string or
 * a key into the application's resource bundle. This is
 * a storage container class, no further methods are neccessary.
 * 
 *
 */
public class ccsPhoneTextString{
    
    /**
     * Read directly by ccsInputObjectConverter, so both fields must stay visible within the
     * package.
     */
    protected String field;
    protected int    type;
    
    /**
     * Any type other than TYPE_STRING is treated as a bundle key by the converter, not only
     * TYPE_RSRCBNDL_NAME.
     */
    final public static int TYPE_STRING          = 1;  // use field as string
    final public static int TYPE_RSRCBNDL_NAME   = 2;  // use field as key into resource bundle
    
 /**
 * 
 * @param field Element can be either a String or a member in a resource 
 * bundle. 
 * @param type When this field is set to 1 then the field parameter is the 
 * literal string. When it is set to 2 the field is the name of a resource 
 * in the resource bundle.
 */
    public ccsPhoneTextString(String field, 
                              int type)
    {
        super();
        this.field = field;
        this.type = type;
    }


}
