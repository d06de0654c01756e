package cgn.msg.xml.xci;


/**
 * Stand-in for the maker's XCI message library (not served by any registry): where a UC login or logout comes from.
 */
public enum UCOriginatorType {
    PHONE
}
