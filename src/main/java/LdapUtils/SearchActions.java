/*
 * Runs the directory user searches made on behalf of the device whose number is given to the
 * constructor. Each search method other than the single-number wrapper and the name counter
 * follows the same steps. It asks the shared CcsContextContainer for the LDAP contexts tied to
 * that number and creates one seek entry per context with a SearchResultToCcsUser post-process. It
 * then sets the entry's filter, either directly or through a SearchFor helper whose constructor
 * edits the entry. Finally it passes all entries and a SortCcsUsers instance to
 * MultipleLdapSeeker. The room and department searches first run a phone search and reuse the
 * first owner's attributes as their search values.
 */
package LdapUtils;

import TelveNia.CcsContextContainer;
import TelveNia.LdapContext;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.SizeLimitExceededException;

public class SearchActions {

	/**
	 * Shared container instance. Every search asks it for the contexts tied to
	 * requesterDevicesPhoneNumber, and the phone search also reads the general context from it.
	 */
	CcsContextContainer nccc = CcsContextContainer.getInstance();

	private static final String ACTION_SEARCH_IN_DEPARTMENT = "ACTION_SEARCH_IN_DEPARTMENT";
	private static final String ACTION_SEARCH_IN_ROOM = "ACTION_SEARCH_IN_ROOM";
	public static final String ACTION_SEARCH_BY_NUMBER = "ACTION_SEARCH_BY_NUMBER";
	public static final String ACTION_SEARCH_BY_NAME = "ACTION_SEARCH_BY_NAME";
	public static final String ACTION_SEARCH_BY_ROOM = "ACTION_SEARCH_BY_ROOM";
	public static final String ACTION_REDO_LAST_SEARCH = "ACTION_REDO_LAST_SEARCH";
	public static final String ACTION_DELETE_LAST_SEARCHES = "ACTION_DELETE_LAST_SEARCHES";
	public static final String ACTION_MAIL_ME = "ACTION_MAIL_ME";

	public static final String OPTION_INFO = "OPTION_INFO";
	public static final String OPTION_ALL = "OPTION_ALL";
	public static final String OPTION_EXACT = "OPTION_EXACT";
	public static final String OPTION_MULTIUSERS = "OPTION_MULTIUSERS";

	ArrayList<LdapSeekEntry> ldapSeekEntries;

	/**
	 * Selects which LDAP contexts are searched, because every method passes it to
	 * getAssociatedLdapContext.
	 */
	String requesterDevicesPhoneNumber;

	/**
	 * Given to every SearchResultToCcsUser. In searchUsersByPhoneAndName it is also the
	 * transformer applied to the searched number.
	 */
	phoneNumberTransformer PNT;

	public SearchActions(String requesterDevicesPhoneNumber, phoneNumberTransformer PNT) {
		this.requesterDevicesPhoneNumber = requesterDevicesPhoneNumber;
		this.PNT = PNT;
	}

	/**
	 * Finds the owners of any of the given numbers across all associated contexts. Each
	 * SearchForPhone is built with isOr true, so its phone filter is OR-combined with any filter
	 * the entry already holds.
	 */
	public Object searchUsersByAllPhoneNumbers(ArrayList<String> phoneNumbersToSearchFor)
			throws SizeLimitExceededException, Exception {
		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		// The contexts depend only on the requester's number, not on the numbers searched for.
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);

		for (LdapContext singleLdapContext : associatedLdapContexts) {
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");

			// The result converter is attached before SearchForPhone registers itself, so it is
			// added to the entry first.
			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);

			// Phone numbers are transformed with a transformer built from the general context
			@SuppressWarnings("unused")
			SearchForPhone sfp = new SearchForPhone(nccc.getGeneralContext(), ldapSeekEntry, phoneNumbersToSearchFor,
					new phoneNumberTransformer(nccc.getGeneralContext().getPHONE_COUNTRY_CODE(),
							nccc.getGeneralContext().getPHONE_CITY_CODE(), nccc.getGeneralContext().getPHONE_CITY_PREFIX(),
							nccc.getGeneralContext().getDIAL_OUTSIDE_LINE_ACCESS(),
							nccc.getGeneralContext().getDIAL_NATIONAL_PREFIX(),
							nccc.getGeneralContext().getDIAL_INTERNATIONAL_PREFIX()),
					true);

			// addPostProcess returns the entry the helper was built with, so ldapSeekEntry still
			// refers to the entry created above.
			ldapSeekEntry = sfp.addPostProcess();
			searchThese.add(ldapSeekEntry);
		}
		SortCcsUsers scu = new SortCcsUsers();
		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		// The Object from search() is returned unchanged; callers in this class cast it to an
		// ArrayList of ccsUser.
		Object result = multipleLdapSeeker.search();
		return result;
	}

	/**
	 * Wraps one number in a list so the multi-number search can be reused, for example by the room
	 * and department searches below.
	 */
	public Object searchSinglePhoneNumber(String phoneNumberToSearchFor) throws SizeLimitExceededException, Exception {
		ArrayList<String> searchThis = new ArrayList<String>();

		searchThis.add(phoneNumberToSearchFor);
		return searchUsersByAllPhoneNumbers(searchThis);
	}

	/**
	 * Runs two directory searches: first the owner of the number, then everyone sharing that
	 * owner's room.
	 */
	public Object searchUsersFromSameRoom(String phoneNumberToSearchFor)
			throws SizeLimitExceededException, Exception {
		Object rawPhoneOwners = searchSinglePhoneNumber(phoneNumberToSearchFor);
		// A number without owner finds nobody. Otherwise only the first owner returned is used,
		// and the room search uses that owner's country, location, building and room.
		if (rawPhoneOwners == null) {
			return null;
		}
		// The raw ArrayList cast relies on the phone search yielding ccsUser elements.
		ccsUser owner = (ccsUser) ((ArrayList) rawPhoneOwners).get(0);

		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		// The room search is built fresh for each context, independent of the entries used for the
		// owner lookup.
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);

		for (LdapContext singleLdapContext : associatedLdapContexts) {
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");

			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);

			@SuppressWarnings("unused")
			SearchForRoom sfr = new SearchForRoom(ldapSeekEntry, owner.getCountry(), owner.getLocation(), owner.getBuilding(),
					owner.getRoom(), true);

			searchThese.add(ldapSeekEntry);
		}

		SortCcsUsers scu = new SortCcsUsers();
		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		Object result = multipleLdapSeeker.search();
		return result;
	}

	/**
	 * Runs two directory searches: first the owner of the number, then everyone in that owner's
	 * department.
	 */
	public Object searchUsersFromSameDepartment(String phoneNumberToSearchFor) throws SizeLimitExceededException, Exception {
		
		Object rawPhoneOwners = searchSinglePhoneNumber(phoneNumberToSearchFor);
		// A number without owner finds nobody. Otherwise only the first owner returned is used,
		// and only that owner's department is searched for.
		if (rawPhoneOwners == null) {
			return null;
		}
		ccsUser owner = (ccsUser) ((ArrayList) rawPhoneOwners).get(0);
		
		    ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		    
		    ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);
			
			for (LdapContext singleLdapContext : associatedLdapContexts) {
			
				LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");

			    SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			    ldapSeekEntry.addPostProcess(srtcu);

			    // The constructor adds the department filter to the seek entry
			    @SuppressWarnings("unused")
			    SearchForDepartment sfd = new SearchForDepartment(ldapSeekEntry,
			        owner.getDepartment(), true);

			    searchThese.add(ldapSeekEntry);
			}

			SortCcsUsers scu = new SortCcsUsers();
			@SuppressWarnings("unchecked")
			MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
			Object result = multipleLdapSeeker.search();
			return result;
	}

	/**
	 * The three flags are passed straight to SearchForName. It is built with isOr true, so its
	 * name filter is OR-combined with any filter already on the entry.
	 */
	public Object searchUsersByName(String nameToSearchFor, boolean withEndingWildcard, boolean modifyName, boolean exactMatchRequested)
			throws SizeLimitExceededException, Exception {

		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);

		for (LdapContext singleLdapContext : associatedLdapContexts) {
			// Unlike the other searches, this one uses the three-argument create, with 36 as its
			// extra argument.
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "", 36);

			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);

			@SuppressWarnings("unused")
			SearchForName sfn = new SearchForName(ldapSeekEntry, nameToSearchFor, true, modifyName, withEndingWildcard, exactMatchRequested);

			searchThese.add(ldapSeekEntry);
		}

		SortCcsUsers scu = new SortCcsUsers();

		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		Object result = multipleLdapSeeker.search();
		// A result of 36 or more users is emptied and reported as SizeLimitExceededException,
		// while 35 users are still returned. A null result skips the check.
		if (result != null) {
			int resultSize = ((ArrayList) result).size();
			if (resultSize > 35) {
				((ArrayList) result).clear();
				throw new SizeLimitExceededException();
			}
		}
		return result;
	}

	/**
	 * Requires both the name and the number to match.
	 */
	public Object searchUsersByPhoneAndName(String phoneNumberToSearchFor, String nameToSearchFor)
			throws SizeLimitExceededException, Exception {
		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);
		ArrayList<String> pntsf = new ArrayList<String>();
		pntsf.add(phoneNumberToSearchFor);
		for (LdapContext singleLdapContext : associatedLdapContexts) {
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");

			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);

			// The name filter is added first with modify true and no wildcard or exact-match
			// options, so the number is matched only against entries already narrowed by name.
			@SuppressWarnings({ "unused" })
			SearchForName sfn = new SearchForName(ldapSeekEntry, nameToSearchFor, false, true, false, false);

			// Built with isOr false, so the phone filter is joined with the name filter already on
			// the entry by &. Unlike searchUsersByAllPhoneNumbers, it transforms with PNT rather
			// than a general-context transformer.
			SearchForPhone sfp = new SearchForPhone(nccc.getGeneralContext(), ldapSeekEntry, pntsf, PNT, false);
			ldapSeekEntry = sfp.addPostProcess();

			searchThese.add(ldapSeekEntry);
		}

		SortCcsUsers scu = new SortCcsUsers();

		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		Object result = multipleLdapSeeker.search();
		return result;
	}

	/**
	 * The caller's filter string replaces whatever create set on each entry and is used as given.
	 * No SearchFor helper or phone post-process is added.
	 */
	public Object searchUserByFilter(String filter) throws SizeLimitExceededException, Exception {
		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);
		for (LdapContext singleLdapContext : associatedLdapContexts) {
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");
			ldapSeekEntry.searchFilter = filter;
			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);
			searchThese.add(ldapSeekEntry);
		}
		SortCcsUsers scu = new SortCcsUsers();

		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		Object result = multipleLdapSeeker.search();
		return result;
	}

	/**
	 * Searches all associated contexts for users in the given room and building, using the
	 * room-and-building SearchForRoom constructor.
	 */
	public Object searchUserByRoom(String room, String building) throws SizeLimitExceededException, Exception {
		ArrayList<LdapSeekEntry> searchThese = new ArrayList<LdapSeekEntry>();
		ArrayList<LdapContext> associatedLdapContexts = nccc.getAssociatedLdapContext(requesterDevicesPhoneNumber, true);

		for (LdapContext singleLdapContext : associatedLdapContexts) {
			LdapSeekEntry ldapSeekEntry = LdapSeekEntryCreator.create(singleLdapContext, "");

			SearchResultToCcsUser srtcu = new SearchResultToCcsUser(ldapSeekEntry, PNT);
			ldapSeekEntry.addPostProcess(srtcu);

			@SuppressWarnings("unused")
			SearchForRoom sfr = new SearchForRoom(ldapSeekEntry, room, building, true);

			searchThese.add(ldapSeekEntry);
		}

		SortCcsUsers scu = new SortCcsUsers();
		@SuppressWarnings("unchecked")
		MultipleLdapSeeker multipleLdapSeeker = new MultipleLdapSeeker(searchThese, scu);
		Object result = multipleLdapSeeker.search();

		return result;
	}

	// Selects from an arraylist, filled with ccsuser, the number of occurences per distinct name
	public Hashtable getNumbersOfUsersPerName(ArrayList users) {

		// Counts only runs of adjacent names, so it gives per-name totals only when equal names
		// sit next to each other, as in a list sorted by name. For Ann, ann, Bob, Ann, the last
		// Ann restarts ANN at 1 and the table ends as ANN=1, BOB=1.
		String tmp_name = "";
		Hashtable filteredTable = new Hashtable();
		for (int i = 0; i < users.size(); i++) {
			// Names are compared to the previous user's name case-insensitively, and keys are
			// upper-cased, so Ann and ANN share one count.
			if (((ccsUser) users.get(i)).getName().equalsIgnoreCase(tmp_name)) {

				String userName = ((ccsUser) users.get(i)).getName().toUpperCase();
				String helpString = (String) filteredTable.get(userName);
				// Counts are stored as String values and parsed back before each increment. An
				// empty list gives an empty table.
				int value = Integer.parseInt(helpString);
				filteredTable.put(((ccsUser) users.get(i)).getName().toUpperCase(), String.valueOf(value + 1));
			} else {
				// create new Entry in hashtable
				filteredTable.put(((ccsUser) users.get(i)).getName().toUpperCase(), String.valueOf(1));

			}
			tmp_name = ((ccsUser) users.get(i)).getName();
		}

		return filteredTable;
	}
}
