package obroLin;

import java.util.HashMap;

/**
 * This is the main class for the history functionality.
 * The history is stored in a hash map with a phone number
 * as key and the value will be an object CcsHistoryList.
 * Within that object the search items are stored. 
 *
 */
public class CcsHistoryHandler
{
    private HashMap history = new HashMap();
    
    /**
     * Adds a new Search to the history of the given phone.
     * @param phone
     * @param searchItem the search string
     * @param searchQuery
     */
	public void addSearch(String phone,String searchItem,String searchQuery)
	{
		CcsHistoryList historyList = null;
		
		if(history.containsKey(phone))
			historyList = (CcsHistoryList) history.get(phone);
			else
				historyList = new CcsHistoryList();
					
		historyList.addSearch(searchItem,searchQuery);
		history.put(phone,historyList);
	}
	
	/**
	 * deletes the search history of a specified user
	 * @param phone
	 */
	public void deleteSearch(String phone)
	{
		history.remove(phone);
	}
	
	/**
	 * returns the number of last searches for a specified user
	 * @param phone
	 * @return number of stored searches, 0 if there is no history
	 */
	public int noOfLastSearches(String phone)
	{
        CcsHistoryList historyList = (CcsHistoryList) history.get(phone);
		
		if(historyList == null)
			return 0;
			else
				return historyList.noOfSearchesInHistory();
	}
	
    /**
     * returns the search string and the search query string of a specific user
     * @param phone, number how far the user wants to go back in the history
     * @return String Array with search item and search query
     */
    public String[] getSearchQueryString(String phone, int i)
    {
    	String[] result = {null,null};
    	CcsHistoryList historyList = null;
    	
        historyList = (CcsHistoryList) history.get(phone);
        
        if(historyList != null)
        {
        	result[0] = historyList.getSearchString(i);
        	result[1] = historyList.getQueryString(i);
        }
        	
    	return result;
    }

}
