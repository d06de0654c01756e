/*
 * Pairs a filter string with a list of post-processors. The list may start null and is created on
 * the first addPostProcess. The getters return the stored values themselves.
 */
package LdapUtils;

import java.util.ArrayList;

public class PrePostFilter {

	private String preFilter;
	private ArrayList<PostProcess<?, ?>> postProcessList;

	public PrePostFilter(String preFilter, ArrayList<PostProcess<?, ?>> postProcessList) {
		super();
		this.preFilter = preFilter;
		this.postProcessList = postProcessList;
	}

	/**
	 * Creates the list on first use and keeps processors in the order they were added.
	 */
	public void addPostProcess(PostProcess<?, ?> postProcess) {
		if (this.postProcessList == null) {
			this.postProcessList = new ArrayList<PostProcess<?,?>>();
		}
		this.postProcessList.add(postProcess);
	}

	public String getPreFilter() {
		return preFilter;
	}

	public void setPreFilter(String preFilter) {
		this.preFilter = preFilter;
	}

	public ArrayList<PostProcess<?, ?>> getPostProcessList() {
		return postProcessList;
	}

	public void setPostProcessList(ArrayList<PostProcess<?, ?>> postProcessList) {
		this.postProcessList = postProcessList;
	}
}
