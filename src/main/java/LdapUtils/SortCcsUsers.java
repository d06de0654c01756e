package LdapUtils;

import TelveNia.ccsUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Unite all LDAP results and sort them alphabetically by name
 */
public class SortCcsUsers extends PostProcessMultiple<Object, Object>
{

	/**
	 * Null lists and null users are skipped. When nothing remains, null is returned instead of an
	 * empty list.
	 */
	@Override
	public Object postProcessAll(ArrayList<Object> dataToProcess) 
	{
		ArrayList<ccsUser> retVal = new ArrayList<ccsUser>();

		// simply write all results into one big array list
		if (dataToProcess != null) 
		{
			for (Object resultFromOneSearch : dataToProcess) 
			{
				if (resultFromOneSearch != null) 
				{
					ArrayList<ccsUser> castedResult 
						= (ArrayList<ccsUser>) resultFromOneSearch;
					
					for (ccsUser singleUser : castedResult) 
					{
						if (singleUser != null)
							retVal.add(singleUser);
					}
				}
			}
		}

		if (retVal.isEmpty()) return null;

		//sort the list alphabetically (by name)
		Collections.sort(retVal, new ccsUserComparator());

		return (Object)retVal;
	}
	
	/**
	 * Compares two ccsUsers based on their name ---> ALPHABETICALLY
	 */
	public class ccsUserComparator implements Comparator<ccsUser> 
	{
		@Override
		public int compare(ccsUser o1, ccsUser o2) 
		{
			// The comparison ignores case, so "alice" and "Alice" are equal. Collections.sort is
			// stable, so such users keep their merged order.
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}

}
