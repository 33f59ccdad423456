/*
 * Holder for a downloadable item with an id, title, download address, a cover Image and a list of
 * description blocks. The id and the block list have setters only, and the class gives no way to
 * read them back.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class Datum {
	private String id;
	private String title;
	private String downloadUrl;
	private Image coverImage;
	private ArrayList<InfosType> descriptionList;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public Image getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(Image coverImage) {
		this.coverImage = coverImage;
	}

	public void setDescriptionList(ArrayList<InfosType> descriptionList) {
		this.descriptionList = descriptionList;
	}
}
