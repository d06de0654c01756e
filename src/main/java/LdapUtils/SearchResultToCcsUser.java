/*
 * Turns each LDAP SearchResult into a ccsUser by looking up attribute names in
 * ldapSeekEntry.ldapContext and copying each present attribute into the matching setter.
 * processSingleSearchResult wraps the conversion and yields null when a NamingException occurs,
 * while processAllSearchResults hands the collected list on unchanged. Phone numbers are either
 * copied as stored or passed through the phoneNumberTransformer, depending on a context setting.
 */
package LdapUtils;

import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import java.util.ArrayList;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class SearchResultToCcsUser implements PostProcess<ccsUser, ArrayList<ccsUser>>
{
	/**
	 * Supplies the context that names every attribute read below.
	 */
	LdapSeekEntry ldapSeekEntry;
	/**
	 * Used only for phone numbers when the directory setting is not canonical.
	 */
	phoneNumberTransformer PNT;
	public SearchResultToCcsUser(LdapSeekEntry ldapSeekEntry,phoneNumberTransformer PNT)
	{
		this.ldapSeekEntry = ldapSeekEntry;
		this.PNT = PNT;
	}
	@Override
	public ArrayList<ccsUser> processAllSearchResults(Object data) 
	{
		// The list is returned as is; the cast is unchecked, so an element of another type fails
		// only when it is later read as a ccsUser.
		return (ArrayList<ccsUser>)data;
	}

	@Override
	public ccsUser processSingleSearchResult(Object object) {
		// The cast requires a raw SearchResult, which SingleLdapSeeker hands only to the first
		// post-process in its list; later ones receive the previous step's output.
		SearchResult searchResult = (SearchResult)object;
		try {
			return searchResultToCcsUser(searchResult);
		} catch (NamingException ne) {
			// A failed conversion becomes a null element, and SortCcsUsers skips null users when
			// it merges the lists.
			return null;
		}
		
	}
	
	/**
	 * Converts a SearchResult to a corresponding ccsUser
	 * @param searchResult
	 * @return
	 * @throws NamingException
	 */
	public ccsUser searchResultToCcsUser(SearchResult searchResult) throws NamingException
	{				
		// Every attribute is optional. An absent one leaves the matching field of the new user at
		// its default, and get() on a present one returns only its first value, cast to String.
		ccsUser user =  new ccsUser();
		// Add actual ldap results
		if (searchResult.getAttributes().get(ldapSeekEntry.ldapContext.getSTR_NAME()) != null) 
		{//Add name
			user.setName((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_NAME()).get());
		}
		
		if (searchResult.getAttributes().get(ldapSeekEntry.ldapContext.getSTR_EMAIL()) != null) 
		{//Add email
			user.setEmail((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_EMAIL()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_COMPANY()) != null) 
		{//Add company
			user.setCompany((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_COMPANY()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_DEPARTMENT()) != null) 
		{//Add department
			user.setDepartment((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_DEPARTMENT()).get());
		}
		
		if (searchResult.getAttributes().get(ldapSeekEntry.ldapContext.getSTR_ROOM()) != null) 
		{//Add room
			user.setRoom((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_ROOM()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_BUILDING()) != null) 
		{//Add building
			user.setBuilding((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_BUILDING()).get());
		}
		
		if (searchResult.getAttributes().get(ldapSeekEntry.ldapContext.getSTR_SCDID()) != null) 
		{//Add scd-id
			user.setScdid((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_SCDID()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_COUNTRY()) != null) 
		{//Add country
			user.setCountry((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_COUNTRY()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_LOCATION()) != null) 
		{//Add location
			user.setLocation((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_LOCATION()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_COUNTRY()) != null) 
		{//Add country
			user.setCountry((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_COUNTRY()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_GIVENNAME()) != null) 
		{//Add givenname
			user.setGivenName((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_GIVENNAME()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_SURNAME()) != null) 
		{//Add surname
			user.setSurname((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_SURNAME()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_DISPLAY_NAME()) != null) 
		{//Add display name
			user.setDisplayName((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_DISPLAY_NAME()).get());
		}
		
		if ((searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_FAX()) != null)) 
		{//Add fax
			user.setFax((String) 
					searchResult.getAttributes().get(ldapSeekEntry.ldapContext.getSTR_FAX()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_POBOX()) != null) 
		{//Add PO-Box
			user.setPOBox((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_POBOX()).get());
		}
		
		if (searchResult.getAttributes()
				.get(ldapSeekEntry.ldapContext.getSTR_DESCRPT()) != null)
		{//Add description
			user.setDescription((String) searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_DESCRPT()).get());
		}

		// Phone attributes are matched by position. The value of the i-th configured phone
		// attribute goes into slot i of the user's phone array, so with three names and only the
		// second present, only slot 1 is set.
		for (int i = 0; i < ldapSeekEntry.ldapContext.getSTR_PHONE_ARY().length; i++)
		{ //Add phone numbers
			if (searchResult.getAttributes()
					.get(ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[i]) != null)
			{
				// Only the exact, case-sensitive string canonical keeps the stored value; any
				// other setting converts it with transformToDialable.
				if (ldapSeekEntry.ldapContext.getCanonicalNumbersInLdap()
						.equals("canonical")) 
					user.setPhoneArray(
							(String) searchResult.getAttributes()
							.get(ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[i]).get(), 
							i);
				else 
					user.setPhoneArray(
							PNT.transformToDialable((String) searchResult.getAttributes()
							.get(ldapSeekEntry.ldapContext.getSTR_PHONE_ARY()[i]).get()), 
							i);
			}
		}
			
		return user;
	}

}
