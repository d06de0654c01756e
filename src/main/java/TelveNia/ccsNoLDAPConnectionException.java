package TelveNia;

/**
 * 
 *  This exception gets thrown when we can't establish a new connection to the ldap-server!
 */
public class ccsNoLDAPConnectionException extends Exception {
    /**
     * Constructs a new ccsNoLDAPConnectionException with no detail message. 
     */
    public ccsNoLDAPConnectionException() {
    }
    /**
     * Constructs a new ccsNoLDAPConnectionException with specified detail message.
     * 
     * @param	PMSG - the detail message.
     */
    public ccsNoLDAPConnectionException(java.lang.String PMSG) {
        // Keeps the message for getMessage(). The no-argument constructor leaves it null.
        super(PMSG);
    }
}
