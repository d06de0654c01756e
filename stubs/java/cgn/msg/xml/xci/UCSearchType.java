package cgn.msg.xml.xci;


/**
 * Stand-in for the maker's XCI message library (not served by any registry): what a UCSearchRequest looks for.
 */
public enum UCSearchType {
    SEARCH_BY_NAME, SEARCH_BY_NUMBER, SEARCH_BY_ID
}
