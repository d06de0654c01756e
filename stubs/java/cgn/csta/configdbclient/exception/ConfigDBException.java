package cgn.csta.configdbclient.exception;

/**
 * Stand-in for the maker's ConfigDB client library (not served by any registry): the error a
 * ConfigDB call reports, for example for a component that does not exist.
 */
public class ConfigDBException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigDBException(String message) {
        super(message);
    }

    public ConfigDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
