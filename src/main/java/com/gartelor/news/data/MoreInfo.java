/*
 * Holder for an item with id, title, date string and a list of content blocks. The id can only be
 * set; the other three can be read back.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class MoreInfo {
	private String id;
	private String title;
	private String datetime;
	private ArrayList<Infos> infos;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public ArrayList<Infos> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<Infos> infos) {
		this.infos = infos;
	}
}
