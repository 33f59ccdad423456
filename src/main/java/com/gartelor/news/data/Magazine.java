/*
 * Magazine entry with id, title, price, order, download address and cover. Every field is
 * set-only, so the class gives no way to read values back.
 */
package com.gartelor.news.data;

public class Magazine {
	private String id;
	private String title;
	private String price;
	private String order;
	private String downloadUrl;
	private Image coverImage;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setCoverImage(Image coverImage) {
		this.coverImage = coverImage;
	}
}
