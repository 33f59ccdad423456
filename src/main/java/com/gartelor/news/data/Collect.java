/*
 * A row of the favourites table as built by the article screen. It holds numeric category and
 * content ids, a title, and a text field that screen fills with the description. The image address
 * field is left unset by that screen.
 */
package com.gartelor.news.data;

public class Collect {
	private int category_id;
	private int content_id;
	private String title;
	private String info;
	private String img_url;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
