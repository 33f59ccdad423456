/*
 * Pairs a TwoString with a list of BaokanContentData entries; both start as fresh empty objects,
 * so the getters return non-null until a setter stores null.
 */
package com.gartelor.news.data;

import java.util.ArrayList;
import java.util.List;

public class Menu {

	private TwoString twoStr = new TwoString();
	private List<BaokanContentData> infoContents = new ArrayList<BaokanContentData>();
	
	public TwoString getTwoStr() {
		return twoStr;
	}

	public void setTwoStr(TwoString twoStr) {
		this.twoStr = twoStr;
	}

	public List<BaokanContentData> getInfoContents() {
		return infoContents;
	}

	public void setInfoContents(List<BaokanContentData> infoContents) {
		this.infoContents = infoContents;
	}
}
