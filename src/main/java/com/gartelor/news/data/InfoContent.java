/*
 * Parsed article as the article screen uses it: header strings, the previous and next article ids,
 * and the ordered body blocks. That screen parses catId with Integer.parseInt when saving a
 * favourite. It treats a null or empty prevId or nextId as nothing to open. It loops over
 * infoTypeList directly, so the list must be set before the article is shown.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class InfoContent {
	private String id;
	private String catId;
	private String description;
	private String title;
	private String catname;
	private String dataTime;
	private String author;
	private String prevId;
	private String nextId;
	private ArrayList<InfosType> infoTypeList;

	public void setId(String id) {
		this.id = id;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPrevId() {
		return prevId;
	}

	public void setPrevId(String prevId) {
		this.prevId = prevId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public ArrayList<InfosType> getInfoTypeList() {
		return infoTypeList;
	}

	public void setInfoTypeList(ArrayList<InfosType> infoTypeList) {
		this.infoTypeList = infoTypeList;
	}
}
