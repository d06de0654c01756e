package TalteNo;

public class CAPURLParser {

	/**
	 * For example, "a+b c&d=1" becomes "a%2Bb+c;d=1". A null input throws.
	 */
	public static String parse(String URL){
		// encode '+' and spaces, and use ';' instead of '&' between parameters
		String newURL = URL.replaceAll("\\+", "\\%2B");
		// This must come after the '+' encoding, or the new '+' signs would become %2B.
		URL = newURL.replaceAll(" ", "\\+");
		URL = URL.replace('&', ';');
		return URL;
	}
}
