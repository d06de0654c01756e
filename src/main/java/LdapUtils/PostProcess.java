/*
 * Declares two conversions over untyped input: one search result into T, and all results into E.
 */
package LdapUtils;

public interface PostProcess<T, E> {
	
	public T processSingleSearchResult(Object object);
	public E processAllSearchResults(Object object);
}
