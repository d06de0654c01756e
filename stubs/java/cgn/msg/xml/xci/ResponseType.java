package cgn.msg.xml.xci;


/**
 * Stand-in for the maker's XCI message library (not served by any registry): the answer code of a StatusResponse.
 */
public enum ResponseType {
    OK, NOK, ALREADY_LOGGED_IN
}
