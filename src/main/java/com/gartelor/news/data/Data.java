/*
 * Download entry that can pass between screens as a Parcelable. writeToParcel writes five strings
 * in a fixed order, and CREATOR reads them back in that same order. The picture is rebuilt as a
 * new Image that carries only its address.
 */
package com.gartelor.news.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Data implements Parcelable {
	private String id;
	private String title;
	private String downloadUrl;
	private Image image;
	private String description;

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

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(downloadUrl);
		// image must be set before writing because its address is read here. Width, height and
		// link are not written, so they do not survive the parcel.
		dest.writeString(image.getUrl());
		dest.writeString(description);
	}

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		public Data createFromParcel(Parcel in) {
			Data data = new Data();
			data.id = in.readString();
			data.title = in.readString();
			data.downloadUrl = in.readString();
			data.image = new Image();
			data.image.setUrl(in.readString());
			data.description = in.readString();
			return data;
		}

		public Data[] newArray(int size) {
			return new Data[size];
		}
	};
}
