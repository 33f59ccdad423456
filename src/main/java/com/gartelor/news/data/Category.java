/*
 * Groups a title, a TwoCategoryAdapter and a list of BaokanContentData entries. The no-argument
 * constructor starts with a fresh adapter, an empty ArrayList and a null title. The three-argument
 * constructor instead stores all three as given, so the caller and this object share the same list
 * and adapter.
 */
package com.gartelor.news.data;

import com.gartelor.news.adapter.TwoCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class Category {
	
	private TwoCategoryAdapter mAdapter = new TwoCategoryAdapter();
	private List<BaokanContentData> contents = new ArrayList<BaokanContentData>();
	private String mTitle;
	
	public Category() {
		super();
	}

	public Category(String mTitle, TwoCategoryAdapter mAdapter, List<BaokanContentData> contents) {
		super();
		this.mTitle = mTitle;
		this.mAdapter = mAdapter;
		this.contents = contents;
	}
	
	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public TwoCategoryAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(TwoCategoryAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public List<BaokanContentData> getContents() {
		return contents;
	}

	public void setContents(List<BaokanContentData> contents) {
		this.contents = contents;
	}
}
