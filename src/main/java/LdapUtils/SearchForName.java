/*
 * Builds the name filter for a seek entry as soon as the object is constructed. The context's
 * automatic wildcard option decides whether * is prepended or appended. The context's name order
 * decides whether the two name parts are swapped. Single words may be looked up in the surname or
 * given-name attribute instead of the general name attribute. Alternatives separated by ",,"
 * become an OR of equality tests, and that OR is joined to the entry's existing filter with | or
 * &. The escaping here leaves * untouched so callers can still use wildcards.
 */
package LdapUtils;

import TelveNia.ccsUser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SearchForName implements PostProcess<ccsUser, ArrayList<ccsUser>> {

  private LdapSeekEntry ldapSeekEntry;
  private String nameToSearchFor;
  private boolean isOr;
  private String STR_NAME;
  private boolean modify;
  private static final Logger logger = Logger.getLogger(SearchForName.class);

  /**
   * endingWildcard and exactMatchRequested are used only while the filter is built. The field
   * nameToSearchFor ends up holding the rewritten value, not the caller's input.
   */
  public SearchForName(LdapSeekEntry ldapSeekEntry, String nameToSearchFor, boolean isOr, boolean modify,
      boolean endingWildcard, boolean exactMatchRequested) {
    this.ldapSeekEntry = ldapSeekEntry;
    this.nameToSearchFor = nameToSearchFor;
    this.isOr = isOr;
    STR_NAME = this.ldapSeekEntry.ldapContext.getSTR_NAME();
    this.modify = modify;
    addFilter(endingWildcard, exactMatchRequested);
  }

  // Method to create the filter
  private void addFilter(boolean endingWildcard, boolean exactMatchRequested) {
      // Recognised values are both, endingWildcard and startingWildcard; any other value adds no
      // wildcard.
      String wildcardOption =  ldapSeekEntry.ldapContext.getAutomaticWildcardOption();
      boolean oneWordSearch = false;
      
      // A null name leaves the entry's filter untouched and logs nothing.
      if (nameToSearchFor != null) {

          // Escaping happens before the wildcards are added, so the added * characters are not
          // escaped.
          nameToSearchFor = escapeFilterValue(nameToSearchFor);

          // With option both, Smith,,Jones becomes *Smith,,Jones*: the stars reach only the outer
          // ends, so after splitting the parts are *Smith and Jones*.
          if ((endingWildcard) && (!exactMatchRequested) && (wildcardOption.equals("both") || wildcardOption.equals("endingWildcard"))){
              nameToSearchFor = nameToSearchFor + "*";              
          }
          // The leading star does not depend on endingWildcard; only an exact-match request
          // suppresses it.
          if ((!exactMatchRequested) && (wildcardOption.equals("both") || wildcardOption.equals("startingWildcard"))){
              nameToSearchFor = "*" + nameToSearchFor;
          }
          // Swap the two name parts when the LDAP stores names as firstname surname
          if ((this.ldapSeekEntry.ldapContext.getFirstnameSurname().equalsIgnoreCase("firstnameSurname")) && (modify)){                  
                  // A separator at index 0 is ignored, and only the first two parts are kept. With
                  // both wildcards, "*Smith#John*" becomes "John* *Smith", and "a b c" becomes "b
                  // a". A trailing separator leaves an empty first name: "*Smith " becomes " *Smith".
                  if (nameToSearchFor.indexOf("#") > 0) {
                          String[] tmpNameAry = nameToSearchFor.split("#", -1);
                          nameToSearchFor = tmpNameAry[1] + " " + tmpNameAry[0]; 
                  } else if (nameToSearchFor.indexOf(" ") > 0) {
                          String[] tmpNameAry = nameToSearchFor.split(" ", -1);
                          nameToSearchFor = tmpNameAry[1] + " " + tmpNameAry[0];                         
                  } else {
                          // oneWordSearch can only be set here, that is, when the context stores
                          // names as firstname surname and modify is true.
                          oneWordSearch = true;
                  }
          } 
          
          // String.split drops trailing empty parts. Empty parts elsewhere are skipped below, so
          // input that leaves no non-empty part yields the filter (|).
          String[] names = nameToSearchFor.split(",,");
          String searchString = "";
          // A single word with option endingWildcard is matched against the surname attribute.
          // With startingWildcard or no wildcard option, it is matched against the given-name
          // attribute. The whole word is used without splitting on ",,".
          if (((oneWordSearch)) && (!wildcardOption.equals("both"))) {
              if (wildcardOption.equals("endingWildcard")) {
                   searchString = searchString + "(" + ldapSeekEntry.ldapContext.getSTR_SURNAME() + "=" + nameToSearchFor + ")";
              } else {
                   searchString = searchString + "(" + ldapSeekEntry.ldapContext.getSTR_GIVENNAME() + "=" + nameToSearchFor + ")";
              }
          } else {
              // With STR_NAME being cn and no wildcards, Smith,,Jones gives (cn=Smith)(cn=Jones).
              for (int i = 0; i < names.length; i++) {
                  if (names[i].compareTo("") != 0) {
                      searchString = searchString + "(" + STR_NAME  + "=" + names[i] + ")";
                  }                  
              }
          }
                   
          // The alternatives are always wrapped in an OR, even when there is only one.
          String searchFilter = "(|" + searchString + ")"; 
          
          if ((ldapSeekEntry.searchFilter != null) && !ldapSeekEntry.searchFilter.equals("")) {
            String logicalMark = "&";
            if (isOr) {
              logicalMark = "|";
            }
            // The new name filter goes first, followed by the existing filter.
            ldapSeekEntry.searchFilter = "(" + logicalMark + searchFilter + ldapSeekEntry.searchFilter + ")";
          } else {
            ldapSeekEntry.searchFilter = searchFilter;
          }

          String ldapConfig = ldapSeekEntry.ldapContext.getLDAP_CONFIG_NAME();      
          // Logs only the name part, not the combined filter stored on the entry.
          logger.debug("addFilter(): Querying " + ldapConfig + " with filter -> " + searchFilter);
      }
      
  }

  // Escapes the characters that would change the structure of an LDAP filter; '*' keeps its wildcard meaning
  private static String escapeFilterValue(String value) {
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          escaped.append("\\5c");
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

  // Nothing to do here
  public ArrayList<ccsUser> processAllSearchResults(Object object) {
    return null;
  }

  // Nothing to do here
  public ccsUser processSingleSearchResult(Object object) {
    return null;
  }

}
