/*
 * Builds an LDAP filter that matches a room, optionally narrowed by building, country and
 * location, and merges it into the searchFilter of the shared LdapSeekEntry while the constructor
 * runs. Each constructor escapes the values and reads the attribute names from
 * ldapSeekEntry.ldapContext before calling its filter builder, which needs those fields set. As a
 * PostProcess it passes search results through untouched.
 */
package LdapUtils;

import java.util.ArrayList;

public class SearchForRoom implements PostProcess<Object, ArrayList<Object>>
{
	private LdapSeekEntry ldapSeekEntry;
	/**
	 * Escaped values; the four-argument constructor leaves country and location null, so their
	 * clauses never appear.
	 */
	private String country, location, building, room; 
	/**
	 * Attribute names from the context; a null or empty name switches off the clause for that
	 * attribute.
	 */
	private String STR_BUILDING,STR_COUNTRY, STR_LOCATION, STR_ROOM; 
	/**
	 * Chooses | instead of & when joining this filter with one already on the entry.
	 */
	private boolean isOr;
	
	public SearchForRoom(LdapSeekEntry ldapSeekEntry, String country, String location,
			String building, String room, boolean isOr)
	{
		this.ldapSeekEntry = ldapSeekEntry;
		this.room = escapeFilterValue(room);
		this.building = escapeFilterValue(building);
		this.location = escapeFilterValue(location);
		this.country = escapeFilterValue(country);
		
		this.STR_BUILDING = ldapSeekEntry.ldapContext.getSTR_BUILDING();
		this.STR_COUNTRY = ldapSeekEntry.ldapContext.getSTR_COUNTRY();
		this.STR_LOCATION = ldapSeekEntry.ldapContext.getSTR_LOCATION();
		this.STR_ROOM = ldapSeekEntry.ldapContext.getSTR_ROOM();
		this.isOr = isOr;
		
		addFilter();
		
	}
	private void addFilter()
	{
		String searchFilter =""; 
		
		searchFilter =  "("+STR_ROOM+"="+room+")";
		
		// A clause is added only when both the attribute name and the value are non-empty. With
		// room attribute r, building attribute b, room 101 and building B1, the wrap below yields
		// (&(r=101)(b=B1)).
		if(STR_BUILDING != null && !STR_BUILDING.equals("") && building!=null && !building.equals(""))
		{
			searchFilter += "("+STR_BUILDING+"="+building+")";
		}

		if(STR_COUNTRY != null && !STR_COUNTRY.equals("") && country!=null && !country.equals(""))
		{
			searchFilter += "("+STR_COUNTRY+"="+country+")";
		}

		if(STR_LOCATION != null && !STR_LOCATION.equals("") && location!=null && !location.equals(""))
		{
			searchFilter += "("+STR_LOCATION+"="+location+")";
		}
		
		// The AND wrap is applied even when only the room clause exists, giving (&(r=101)).
		searchFilter = "(&"+searchFilter+")";
		
		// if we have a book, add it with logic (AND or OR)
		if(ldapSeekEntry.searchFilter!= null && !ldapSeekEntry.searchFilter.equals(""))
		{
			String logicalMark = "&";
			
			if(isOr)
				logicalMark = "|";
			
			// The new filter goes first, so an existing (x=1) with isOr gives
			// (|(&(r=101)(b=B1))(x=1)).
			ldapSeekEntry.searchFilter = "("+logicalMark+searchFilter+ldapSeekEntry.searchFilter+")";
		}
		else ldapSeekEntry.searchFilter = searchFilter;
	}
	
	/**
	 *  Alt. 2: search for room of a certain building
	 * @param ldapSeekEntry
	 * @param room
	 * @param building
	 * @param isOr
	 */
	public SearchForRoom(LdapSeekEntry ldapSeekEntry,String room, String building, boolean isOr)
	{
		this.ldapSeekEntry = ldapSeekEntry;
		this.room = escapeFilterValue(room);
		this.building = escapeFilterValue(building);
		
		this.STR_BUILDING = ldapSeekEntry.ldapContext.getSTR_BUILDING();
		this.STR_COUNTRY = ldapSeekEntry.ldapContext.getSTR_COUNTRY();
		this.STR_LOCATION = ldapSeekEntry.ldapContext.getSTR_LOCATION();
		this.STR_ROOM = ldapSeekEntry.ldapContext.getSTR_ROOM();
		this.isOr = isOr;
		
		addRoomInBuildingFilter();
	}
	private void addRoomInBuildingFilter()
	{
		String searchFilter =""; 
		
		searchFilter =  "("+STR_ROOM+"="+room+")";
		
		if(STR_BUILDING != null && !STR_BUILDING.equals("") && building!=null && !building.equals(""))
		{
			// Unlike addFilter, the room clause stays bare as (r=101) unless a building clause
			// joins it.
			searchFilter = "(&"+searchFilter+"("+STR_BUILDING+"="+building+"))";
		}
		
		// if we have a book, add it with logic (AND or OR)
		if(ldapSeekEntry.searchFilter!= null && !ldapSeekEntry.searchFilter.equals(""))
		{
			String logicalMark = "&";
			
			if(isOr)
				logicalMark = "|";
			
			ldapSeekEntry.searchFilter = "("+logicalMark+searchFilter+ldapSeekEntry.searchFilter+")";
		}
		else ldapSeekEntry.searchFilter = searchFilter;
	}

	/**
	 * Escapes a value for use in an LDAP search filter (RFC 4515)
	 */
	private static String escapeFilterValue(String value)
	{
		// Null passes through, so the builders' null checks still see a missing value. Otherwise
		// backslash, asterisk, parentheses and NUL each become a backslash plus two hex digits, so
		// A(1) becomes A\281\29.
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public ArrayList<Object> processAllSearchResults(Object object) {
		// The whole result set is returned unchanged; the cast is unchecked.
		return (ArrayList<Object>)object;
	}

	@Override
	public Object processSingleSearchResult(Object object) {
		return object;
	}

}
