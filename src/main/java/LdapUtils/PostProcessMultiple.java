/*
 * Merges the list of per-search results into one value of type T. MultipleLdapSeeker calls it once
 * with everything collected.
 */
package LdapUtils;

import java.util.ArrayList;

public abstract class PostProcessMultiple<T, U> {

	public abstract T postProcessAll(ArrayList<U> retVal);
}
