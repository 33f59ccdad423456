/*
 * Holder for one list entry with id, title and description strings. It keeps a picture two ways,
 * as an Image object and as a plain address string. The two are set independently, and nothing
 * here keeps them in step.
 */
package com.gartelor.news.data;

public class Content {
	private String id;
	private String title;
	private String description;
	private Image image;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
