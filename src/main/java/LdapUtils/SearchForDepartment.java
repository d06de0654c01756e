/*
 * Narrows a seek entry to users of one department. Constructing the object is what edits the
 * entry: it reads the department attribute name from the entry's LDAP context, then builds an
 * equality filter with the escaped department value. It joins that filter to any existing one with
 * | or & as isOr chooses. Both PostProcess methods return null.
 */
package LdapUtils;

import java.util.ArrayList;

public class SearchForDepartment implements PostProcess<Object, ArrayList<Object>> {

  private LdapSeekEntry ldapSeekEntry;
  private String department;
  private String STR_DEPARTMENT;
  private boolean isOr;

  /**
   * Must be built after the entry's context is set, since the attribute name is read from it.
   */
  public SearchForDepartment(LdapSeekEntry ldapSeekEntry, String department, boolean isOr) {
    this.ldapSeekEntry = ldapSeekEntry;
    this.department = department;
    STR_DEPARTMENT = this.ldapSeekEntry.ldapContext.getSTR_DEPARTMENT();
    this.isOr = isOr;
    addFilter();
  }

  private void addFilter() {
    // With attribute department, value R&D (West) and existing filter (objectClass=person) with
    // isOr false, this becomes (&(department=R&D \28West\29)(objectClass=person)). A null existing
    // filter or an empty one means the department filter is used alone.
    String searchFilter = "(" + STR_DEPARTMENT + "=" + escapeFilterValue(department) + ")";

    if ((ldapSeekEntry.searchFilter != null) && !ldapSeekEntry.searchFilter.equals("")) {
      String logicalMark = "&";
      if (isOr) {
        logicalMark = "|";
      };
      ldapSeekEntry.searchFilter = "(" + logicalMark + searchFilter + ldapSeekEntry.searchFilter + ")";
    } else {
      ldapSeekEntry.searchFilter = searchFilter;
    }
  }

  // Escapes the characters that have a special meaning in an LDAP filter value
  private static String escapeFilterValue(String value) {
    // null passes through as null, which string concatenation in addFilter turns into the text
    // null.
    if (value == null) {
      return null;
    }
    // Uses the RFC 4515 hex escapes, one character at a time, so a backslash added here is never
    // escaped again. Example: a*b becomes a\2ab.
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          escaped.append("\\5c");
          break;
        case '*':
          escaped.append("\\2a");
          break;
        case '(':
          escaped.append("\\28");
          break;
        case ')':
          escaped.append("\\29");
          break;
        case '\0':
          escaped.append("\\00");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }
  
  /**
   * Method processAllSearchResults.
   * @param object Object
   * @return ArrayList<Object>
   */
  public ArrayList<Object> processAllSearchResults(Object object) {
    // Always returns null, so this class contributes nothing when results are processed.
    return null;
  }

  /**
   * Method processSingleSearchResult.
   * @param object Object
   * @return Object
   */
  public Object processSingleSearchResult(Object object) {
    return null;
  }

}
