/*
 * Turns a list of phone numbers into a filter on a seek entry and registers itself as a
 * post-process of that entry. Both happen in the constructor: filter first, then registration. The
 * context decides whether numbers are first rewritten to canonical form, and whether they are
 * matched in full or by their trailing digits against the main search attribute and every
 * searchable phone attribute. In trailing-digit mode, processSingleSearchResult returns a user
 * only if it has one of the full numbers; in full-match mode it returns every non-null user.
 */
package LdapUtils;

import TelveNia.GeneralContext;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import java.util.ArrayList;

public class SearchForPhone implements PostProcess<ccsUser, ArrayList<ccsUser>> {

  private GeneralContext gc;
  private LdapSeekEntry ldapSeekEntry;
  /**
   * This is the caller's list, and in canonical mode its elements are replaced in place by their
   * transformed form.
   */
  private ArrayList<String> PPHONES;
  /**
   * Holds the numbers as given before transformation; it stays empty unless the context is in
   * canonical mode.
   */
  private ArrayList<String> canonicalPPHONES;
  private phoneNumberTransformer pnt;
  private boolean isOr;

  /**
   * pnt is used only when the context reports canonical numbers.
   */
  public SearchForPhone(GeneralContext gc, LdapSeekEntry ldapSeekEntry, ArrayList<String> PPHONES,
      phoneNumberTransformer pnt, boolean isOr) {
	  
    this.gc = gc;
    this.ldapSeekEntry = ldapSeekEntry;
    this.PPHONES = PPHONES;
    this.pnt = pnt;
    this.isOr = isOr;
    addFilter();
    // Registration follows filter building, so the entry already has its filter when this object
    // is attached.
    addPostProcess();
  }

	/**
	 * Adds this object to the entry's post-processes and returns the same entry, which lets
	 * callers chain on it.
	 */
	protected LdapSeekEntry addPostProcess() {
		ldapSeekEntry.addPostProcess(this);
		return this.ldapSeekEntry;
	}

	public LdapSeekEntry getLdapSeekEntry() {
		return ldapSeekEntry;
	}

	private void addFilter() {
		canonicalPPHONES = new ArrayList<String>();
		
		// Only the exact value canonical enables the transformation.
		if (this.ldapSeekEntry.ldapContext.getCanonicalNumbersInLdap().equals
				("canonical")) {
			for (int index = 0; index < this.PPHONES.size(); index++) {
				
				canonicalPPHONES.add(this.PPHONES.get(index));
				this.PPHONES.set(index, this.pnt.transform(this.PPHONES.get(index)));				
			}
		}		

		String searchFilter = "";
		// Mode 1 matches whole numbers by equality; any other value matches by trailing digits
		// with a leading wildcard.
		if (this.ldapSeekEntry.ldapContext.getTelePhoneNumberMatch().equals(
				"1")) {
			for (int i = 0; i < PPHONES.size(); i++) {
				// Numbers equal to unknown are skipped. If every number is skipped, searchFilter
				// stays empty and only the existing filter remains in effect.
				if (!PPHONES.get(i).toString().equals("unknown")) {
					searchFilter = searchFilter + "("
							+ this.ldapSeekEntry.ldapContext.getSTR_SEARCH_PHONE()
							+ "=" + escapeFilterValue(PPHONES.get(i).toString()) + ")";
					// STR_PHONE_ARY and STR_PHONE_ARY_SEARCHABLE are read as parallel arrays. An
					// attribute is searched only when its name is non-empty and its flag is yes,
					// in any letter case.
					for (int j = 0; j < this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY().length; j++) {
						if (!"".equals(this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[j])) {

							if (this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY_SEARCHABLE()[j]
									.toLowerCase().equals("yes")) {
								searchFilter = searchFilter
										+ "("
										+ this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[j]
										+ "=" + escapeFilterValue(PPHONES.get(i).toString()) + ")";
							}
						}
					}

					// The OR wraps everything built so far, so a second number nests the first:
					// (|(|(p=1)(m=1))(p=2)(m=2)), which still ORs all tests.
					searchFilter = "(|" + searchFilter + ")";
				}
            }
         } else {

             String tmpPhone;
             // Match only the trailing digits of each number
             for (int i = 0; i < PPHONES.size(); i++) {
                  tmpPhone = PPHONES.get(i).toString();                 
                  if (!tmpPhone.equals("unknown")) {
                       // Keeps at most getMaxLengthCIWildcardNumber trailing characters. With 7
                       // and 0301234567, the start index is 10-7=3, giving the filter value
                       // *1234567. Math.max keeps shorter numbers whole.
                       String searchPhone = tmpPhone.substring(Math.max(0, tmpPhone.length() -
                    	   this.ldapSeekEntry.ldapContext.getMaxLengthCIWildcardNumber()), tmpPhone.length());
                       searchPhone = escapeFilterValue(searchPhone);
                       
                       // Escaping leaves * alone, and the =* prefix makes this a suffix match.
                       searchFilter = searchFilter + "(" + this.ldapSeekEntry.ldapContext.getSTR_SEARCH_PHONE() + "=*" + searchPhone + ")";                                              
                       for (int j = 0; j < this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY().length; j++) {
                           if (!"".equals(this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[j])) {
    
                               if (this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY_SEARCHABLE()[j].toLowerCase().equals("yes")) {
                                   searchFilter = searchFilter + "(" + this.ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[j] + "=*" + searchPhone + ")";
                               }
                           }                                                      
                       }
                       searchFilter = "(|" + searchFilter + ")";                                      
                  }
             }
         }
		// The phone filter goes first, followed by the existing filter, joined by | when isOr is
		// set and by & otherwise.
		if ((this.ldapSeekEntry.searchFilter != null)
				&& !this.ldapSeekEntry.searchFilter.equals("")) {
			String logicalMark = "&";
			if (isOr) {
				logicalMark = "|";
			}
			this.ldapSeekEntry.searchFilter = "(" + logicalMark + searchFilter
					+ this.ldapSeekEntry.searchFilter + ")";
		} else {
			this.ldapSeekEntry.searchFilter = searchFilter;
		}
	}

	// Escapes the characters that would change the structure of an LDAP filter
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

  public ArrayList<ccsUser> processAllSearchResults(Object object) {
    // Passes the list through unchanged; the cast is unchecked.
    return object != null ? (ArrayList<ccsUser>) object : null;
  }

  public ccsUser processSingleSearchResult(Object object) {
    ccsUser user;
    if (object != null) {
      user = (ccsUser) object;
      // Whole-number matches are already exact in the directory, so no further check is made.
      if (this.ldapSeekEntry.ldapContext.getTelePhoneNumberMatch().equals("1")) {
        return user;
      }
      // Trailing-digit matches are checked against PPHONES, which in canonical mode hold the
      // transformed numbers. null is returned when none match or the input is null.
      for (int j = 0; j < PPHONES.size(); j++) {
        if (user.hasPhoneNumber(PPHONES.get(j).toString())) {
          return user;
        }
      }
    }
    return null;
  }
}
