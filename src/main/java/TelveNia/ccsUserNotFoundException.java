/*
 * Unchecked exception for a user that was not found, with an optional message.
 */
package TelveNia;

public class ccsUserNotFoundException extends RuntimeException{
	
	public ccsUserNotFoundException() {
	}

	public ccsUserNotFoundException(String string) {
		super(string);
	}
}
