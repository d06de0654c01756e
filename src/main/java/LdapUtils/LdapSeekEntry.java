/*
 * Bundles everything one directory search needs. That is the JNDI environment for the connection,
 * the search base and filter, the SearchControls, and the LdapContext the values came from. An
 * optional list of post-processors rides along. MultipleLdapSeeker reads the environment, base,
 * filter, controls and post-processor list from each entry and runs one search per entry.
 */
package LdapUtils;

import TelveNia.LdapContext;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.directory.SearchControls;

public class LdapSeekEntry {

	/**
	 * JNDI Context keys mapped to their values, later passed to InitialDirContext to open the
	 * connection.
	 */
	protected Hashtable<String, String> environment;
	protected String searchBase;
	protected String searchFilter;
	protected SearchControls ctls;
	/**
	 * Stays null until addPostProcess or setPostProcessArray runs, so getPostProcessArray can
	 * return null.
	 */
	protected ArrayList<PostProcess> postProcessArray;
	protected LdapContext ldapContext;

	public LdapSeekEntry(Hashtable<String, String> environment, String searchBase, String searchFilter, SearchControls ctls, LdapContext ldapContext) {
		super();
		this.environment = environment;
		this.searchBase = searchBase;
		this.searchFilter = searchFilter;
		this.ctls = ctls;
		this.ldapContext = ldapContext;
	}
	
	/**
	 * Creates the list on first use, then appends, so processors keep the order they were added
	 * in.
	 */
	public void addPostProcess(PostProcess postProcess) {		
		if (this.postProcessArray == null) {
			this.postProcessArray = new ArrayList<PostProcess>();
		}
		this.postProcessArray.add(postProcess);	
	}

	public ArrayList<PostProcess> getPostProcessArray() {
		return postProcessArray;
	}

	public void setPostProcessArray(ArrayList<PostProcess> postProcessArray) {
		this.postProcessArray = postProcessArray;
	}

	public Hashtable<String, String> getEnvironment() {
		return environment;
	}

	public void setEnvironment(Hashtable<String, String> environment) {
		this.environment = environment;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	public SearchControls getCtls() {
		return ctls;
	}

	public void setCtls(SearchControls ctls) {
		this.ctls = ctls;
	}


}
