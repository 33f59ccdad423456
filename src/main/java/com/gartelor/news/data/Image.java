/*
 * Picture reference with address, width, height and link kept as strings. Width and height can
 * only be set, not read back.
 */
package com.gartelor.news.data;

public class Image {
	private String url;
	private String width;
	private String height;
	private String link;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
