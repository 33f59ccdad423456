/*
 * Holder for an item with a nullable Integer id, a title, a date string and a list of content
 * blocks. The block list can be set, but the class offers no getter for it.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class Fine {
	private Integer id;
	private String title;
	private String datetime;
	private ArrayList<Infos> fineContent;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public void setFineContent(ArrayList<Infos> fineContent) {
		this.fineContent = fineContent;
	}
}
