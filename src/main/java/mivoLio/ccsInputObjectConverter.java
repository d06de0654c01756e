package mivoLio;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class ccsInputObjectConverter
{
    /**
     * Convert Same typed objects (String or ArrayList<ccsPhoneTextString>) to
     * its String output with short version.
     * 
     * @param input String key or ArrayList of ccsPhoneTextString
     * @param textbundle The ResourceBundle containing names and translations
     * @return String[] of name and short name
     */
    public static String[] getString (Object input, ResourceBundle textbundle){
        
        // While false, the block below is skipped and the short name is looked up as a separate
        // value.
        boolean CMI_VERSION = false;  // controlled activation of the CMI special hack
        String shortOutput = null;
        String output = null;
        
        if (CMI_VERSION) {
			/*
			 * CMI special version:
			 *   entering SHORT_KEY of resource bundle
			 */

			if (input instanceof String) {

				/*
				 * Object is a string.
				 */

				try {
					output = textbundle.getString((String) input + "_SHORT");
				} catch (MissingResourceException e) {
					output = textbundle.getString((String) input);
				}

			} else { /* input object is no String but ArrayList */

				ArrayList line1 = (ArrayList) input;
				output = "";

				for (int i = 0; i < line1.size(); i++) {
					ccsPhoneTextString myString = (ccsPhoneTextString) line1.get(i);
					if (myString.type == ccsPhoneTextString.TYPE_STRING) {
						output += myString.field;
					} else {
						try {
							output += textbundle.getString(myString.field + "_SHORT");
						} catch (MissingResourceException e) {
							output += textbundle.getString(myString.field);
						}
					}
				}

			} /* else input object */

			// In this variant the short text replaces the full one and no short name is returned.
			String[] result = { output, null };
			return result;
		}
        
        
		/*
		 * Generic code:
		 *   entering XXX and looking for XXX_SHORT
		 */

		if (input instanceof String) {

			/*
			 * Object is a string. Since ArrayList is incompatible this type may be used
			 * exclusively.
			 */

			output = textbundle.getString((String) input);
			// A missing _SHORT key is not an error and leaves the short name null; the plain key
			// must exist.
			try {
				shortOutput = textbundle.getString(input + "_SHORT");
			} catch (MissingResourceException e) {
			}

		} else { /* input object is no String but ArrayList */

			// Any non-String input is cast to a list of ccsPhoneTextString; other types throw
			// ClassCastException and null throws NullPointerException.
			ArrayList line1 = (ArrayList) input;
			output = "";
			shortOutput = "";

			// Example: parts "Found " (literal) and key N, with N = "Users" and N_SHORT = "Usr",
			// give "Found Users" and "Found Usr".
			for (int i = 0; i < line1.size(); i++) {
				ccsPhoneTextString myString = (ccsPhoneTextString) line1.get(i);
				if (myString.type == ccsPhoneTextString.TYPE_STRING) {
					output += myString.field;
					shortOutput += myString.field;
				} else {
					output += textbundle.getString(myString.field);
					try {
						shortOutput += textbundle.getString(myString.field + "_SHORT");
					} catch (MissingResourceException e) {
						shortOutput += textbundle.getString(myString.field);
					}
				}
			}

			// If no part has its own _SHORT entry the two strings match and the short name becomes
			// null; an empty list gives "" and null.
			if (shortOutput.equals(output)) {
				shortOutput = null;
			}

		} /* else input object */

		// return String[] of name and short_name
		String[] result = { output, shortOutput, };
		return result;
	}

}
