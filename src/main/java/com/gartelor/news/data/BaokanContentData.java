/*
 * Plain holder for one magazine content entry: an id, a list display value, a title, a description
 * and a url. Each is a string, read and written through paired getters and setters with no checks.
 */
package com.gartelor.news.data;

public class BaokanContentData {
	private String id;
	private String listshowmaode;
	private String title;
	private String description;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getListshowmaode() {
		return listshowmaode;
	}

	public void setListshowmaode(String listshowmaode) {
		this.listshowmaode = listshowmaode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
