/*
 * Runs several LDAP searches in parallel, one thread per LdapSeekEntry, then hands every result to
 * a PostProcessMultiple to merge. For each entry it opens a DirContext from the entry's
 * environment and skips the entry if that fails. Otherwise it submits a SingleLdapSeeker built
 * from the entry's base, filter, controls and post-processors. It waits for the futures in
 * submission order. Failures are collected, and a size-limit failure takes precedence when
 * rethrowing.
 */
package LdapUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

public class MultipleLdapSeeker<T, E> {
	private static final Logger log4jLogger = 
        Logger.getLogger(MultipleLdapSeeker.class);
	
	private ArrayList<LdapSeekEntry> ldapSeekEntries;
	private PostProcessMultiple postProcessMultiple;
	
	public MultipleLdapSeeker(ArrayList<LdapSeekEntry> ldapSeekEntries, PostProcessMultiple postProcessMultiple) {
		super();
		this.ldapSeekEntries = ldapSeekEntries;
		this.postProcessMultiple = postProcessMultiple;
	}

	public Object search() throws SizeLimitExceededException, Exception {
		final ArrayList<Object> arrayList = new ArrayList<Object>();
		// One thread per entry. The max with 1 keeps an empty entry list from failing, since
		// newFixedThreadPool rejects a size of 0.
		final ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, ldapSeekEntries.size()));

		try {
			final List<Future<Object>> list = new ArrayList<Future<Object>>();
			for (LdapSeekEntry ldapSeekEntry : ldapSeekEntries) {
				DirContext dirContext = this.constructDirContext(ldapSeekEntry.getEnvironment());
				// A failed connection was already logged in constructDirContext. The entry is
				// dropped, with no result and no exception.
				if (dirContext == null) {
					continue;
				}
				Callable<Object> thread = (new SingleLdapSeeker(dirContext, 
						                                         ldapSeekEntry.getSearchBase(),
						                                         ldapSeekEntry.getSearchFilter(), 
						                                         ldapSeekEntry.getCtls(), 
						                                         ldapSeekEntry.getPostProcessArray()));
				Future<Object> submit = executor.submit(thread);
				list.add(submit);
			}
			ArrayList<Throwable> exceptions = new ArrayList<Throwable>();
			// Results are added in entry order, counting only entries that got a context. An
			// interrupted wait is printed and its result dropped.
			for (final Future<Object> future : list) {
				try {
					arrayList.add(future.get());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					log4jLogger.error("Error in future result", e);
					// Keeps the underlying cause so it can be rethrown with its own type.
					exceptions.add(e.getCause());
				}

			}
			
			// Throws only when nothing succeeded or something failed. If both lists are empty, for
			// example when every context failed, the empty list still goes to post-processing.
			if (arrayList.isEmpty() || !exceptions.isEmpty()) {
				for (Throwable t : exceptions) {
					if (t instanceof SizeLimitExceededException) {
						throw (SizeLimitExceededException) t;
					}
				}
				//there was other exception than SizeLimit
				if (!exceptions.isEmpty() && exceptions.get(0) instanceof Exception) {
					// Rethrows the first collected cause. If that cause is an Error rather than an
					// Exception, nothing is thrown here.
					throw (Exception) exceptions.get(0);
				}
			}
		} finally {
			// Runs in finally so the pool's threads are released even when an exception escapes.
			executor.shutdown();
		}

		// Reached only when nothing was thrown. The merged value is whatever postProcessAll
		// returns.
		return this.postProcessMultiple.postProcessAll(arrayList);
	}

	/**
	 * Returns null instead of throwing when the connection cannot be made, so callers must check
	 * for null.
	 */
	protected DirContext constructDirContext(Hashtable<String, String> env) {
		DirContext retVal = null;
		
		try {
			retVal = new InitialDirContext(env);
		} catch (NamingException e) {
			log4jLogger.error("failed to construct dircontext", e);
		}

		return retVal;
	}
}
