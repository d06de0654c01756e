/*
 * Runs one directory search as a Callable and threads every hit through the post-process list.
 * Each result goes through every entry's processSingleSearchResult in list order, and the
 * collected list then goes through processAllSearchResults in the same order; the last output is
 * returned. The context is closed once the search ends, whether it succeeds or throws.
 */
package LdapUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class is run for every single LDAPSearch and executes it
 */
public class SingleLdapSeeker<T,E> implements Callable<Object> 
{
	private DirContext ctx;
	private String searchBase;
	private String searchFilter;
	private SearchControls ctls;
	
	private ArrayList<PostProcess<?,?>> postProcesses;
	
	public SingleLdapSeeker(DirContext ctx, String searchBase,String searchFilter, 
			SearchControls ctls, ArrayList<PostProcess<?, ?>> postProcesses)
	{
		this.ctx = ctx;
		this.searchFilter = searchFilter;
		this.ctls = ctls;
		this.searchBase = searchBase;
		this.postProcesses = postProcesses;
	}

	@Override
	public Object call()  throws NamingException, SizeLimitExceededException
	{
		// Stays null when nothing matches, so the whole-set post-processes receive null rather
		// than an empty list.
		ArrayList<Object> array = null;

		
		try 
		{
			boolean moreReferrals = true;
			while (moreReferrals) 
			{
				try 
				{
					NamingEnumeration<SearchResult> answer = 
							ctx.search(searchBase, searchFilter, ctls);
					while (answer.hasMore()) 
					{
						SearchResult sr = answer.next();
						Object tempResult = sr;
						
						//process each single result
						for(PostProcess pp : postProcesses)
						{
							tempResult = pp.processSingleSearchResult(tempResult);
						}

						if(array == null) array = new ArrayList<Object>();
						array.add(tempResult);
					}

					moreReferrals = false; // exit if we're done
				}
				catch (ReferralException e) 
				{
					System.out.println("Found referral, trying to resolve");
					// moreReferrals is still true here, so the loop reruns the same search on the
					// referral's context.
					if (moreReferrals) ctx = ((DirContext) e.getReferralContext());
				}
			}
		} catch (PartialResultException e) 
		{
			// A partial result ends the search but keeps the hits already collected; any other
			// NamingException propagates after the finally block.
			System.out.println("ccs: LDAP exception: ");
			e.printStackTrace();
		}
		finally
		{
			// The connection of this search is let go once its results are read.
			ctx.close();
		}


		Object retVal = array;
		
		//process the whole result set
		for(PostProcess postProcess : postProcesses)
		{
			retVal = postProcess.processAllSearchResults(retVal);
		}
		
		return retVal;
	}

}
