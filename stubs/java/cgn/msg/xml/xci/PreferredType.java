package cgn.msg.xml.xci;


/**
 * Stand-in for the maker's XCI message library (not served by any registry): which calls a preferred device takes.
 */
public enum PreferredType {
    BOTH, OUTGOING
}
