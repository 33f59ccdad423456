/*
 * Body block with a type string, text and a picture that may be null; all three can be read and
 * set.
 */
package com.gartelor.news.data;

public class Infos {
	private String type;
	private String text;
	private Image image;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
