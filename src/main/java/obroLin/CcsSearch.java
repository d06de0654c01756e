package obroLin;

/**
 * This object stores the search item and the related search query
 *
 */
public class CcsSearch {
	private String searchItem = "";
	private String searchQuery = "";

	public CcsSearch(String searchItem, String searchQuery)
	{
		this.searchItem = searchItem;
		this.searchQuery = searchQuery;
	}
	
	public String getSearchItem()
	{
		return searchItem;
	}
	
	public String getSearchQuery()
	{
		return searchQuery;
	}
}
