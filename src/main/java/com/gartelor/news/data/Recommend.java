/*
 * Recommended entry with a nullable Integer id, a title, a link address and a picture. The id can
 * only be set; the other three can be read back.
 */
package com.gartelor.news.data;

public class Recommend {
	private Integer id;
	private String title;
	private String link_url;
	private Image image;

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
