package obroLin;

/**
 * History object. It can store a number of ccsSearch objects
 *
 */
public class CcsHistoryList {
    CcsSearch[] historyList = new CcsSearch[10];

    public CcsHistoryList() 
    {
    	for(int i=0; i<historyList.length; i++)
    	{
    		historyList[i] = null;
    	}
    }

    /**
     * Inserts a new search element at the first place of the list.
     * An existing element with the same search item is removed first.
     * @param searchItem
     * @param searchQuery
     */
    public void addSearch(String searchItem, String searchQuery)
    {
    	// remove an existing entry with the same search item
    	// by moving the following entries one place up
    	for(int i=0; i<historyList.length; i++)
    	{
    		if(historyList[i] != null && historyList[i].getSearchItem().equals(searchItem))
    		{
    			for(int j=i; j<historyList.length-1; j++)
    			{
    				historyList[j]=historyList[j+1];
    			}

    			historyList[historyList.length-1] = null;
    		}
    	}
    	
    	for(int i=historyList.length-1; i>0; i--)
    	{
    		historyList[i] = historyList[i-1];
    	}
    	
    	historyList[0] = new CcsSearch(searchItem, searchQuery);
    }

    /**
     * returns the whole history list with the search items and search querys
     * @return CcsSearch Array
     */
    public CcsSearch[] getHistory() 
    {
        return historyList;
    }

    public int noOfSearchesInHistory()
    {
    	int no=0;
    	for(int i=0;i<historyList.length;i++)
    	{
    		if(historyList[i] != null)
    			no++;
    	}
    	return no;
    }
    
    /**
     * returns the search item
     * @param index of the history Array
     * @return search item or null
     */
    public String getSearchString(int i)
    {
    	if(i<historyList.length && historyList[i] != null)
    		return historyList[i].getSearchItem();
    	else
    		return null;
    }
    
    /**
     * returns the query item of the search
     * @param index of the history Array
     * @return query string or null
     */
    public String getQueryString(int i)
    {
    	if(i<historyList.length && historyList[i] != null)
    		return historyList[i].getSearchQuery();
    	else
    		return null;
    }
}
