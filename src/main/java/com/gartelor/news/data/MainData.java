/*
 * Carries three lists, of NewScategory, Image and Content entries, filled through setters; each
 * stays null until set, so callers must check before iterating.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class MainData {
	private ArrayList<NewScategory> scategoryList = null;
	private ArrayList<Image> adList = null;
	private ArrayList<Content> contentList = null;

	public MainData() {

	}

	public ArrayList<NewScategory> getScategoryList() {
		return scategoryList;
	}

	public void setScategoryList(ArrayList<NewScategory> scategoryList) {
		this.scategoryList = scategoryList;
	}

	public ArrayList<Image> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<Image> adList) {
		this.adList = adList;
	}

	public ArrayList<Content> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<Content> contentList) {
		this.contentList = contentList;
	}

}
