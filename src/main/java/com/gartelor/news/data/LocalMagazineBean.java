/*
 * Holds one row of the baokan or shuju tables, with every column kept as a String, plus a list
 * index, a Bitmap and a progress step derived from the file size. getBitmapPath turns the relative
 * imagepath into a full path under the directory FileUtil.getSdDir returns.
 */
package com.gartelor.news.data;

import android.graphics.Bitmap;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.tools.FileUtil;

import java.io.File;

public class LocalMagazineBean {
	private String flag;
	
	private String threadId;
	private String downpath;
	private String downlength;
	private String filesize;
	private String imagepath;
	private String magazinepath;
	private String status;
	private String title;
	private String date;
	private int index;

	/**
	 * Looked up once when each bean is built; getBitmapPath returns null when it is null.
	 */
	private File sdDir = FileUtil.getSdDir();
	private int UiUpdateLen;

	private Bitmap bitmap;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getDownpath() {
		return downpath;
	}

	public void setDownpath(String downpath) {
		this.downpath = downpath;
	}

	public String getDownlength() {
		return downlength;
	}

	public void setDownlength(String downlength) {
		this.downlength = downlength;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {

		this.filesize = filesize;
		// Sets the progress step to 2% of the size using integer math: "5000" gives 5000*2/100 =
		// 100, and "40" gives 1. A null or non-numeric size makes Integer.parseInt throw
		// NumberFormatException, and very large sizes overflow int in the multiplication.
		this.UiUpdateLen = Integer.parseInt(filesize) * 2 / 100;
	}

	public int getUpdateFilesize() {
		return UiUpdateLen;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getMagazinepath() {
		return magazinepath;
	}

	public void setMagazinepath(String magazinepath) {
		this.magazinepath = magazinepath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBitmapPath() {
		String bitmapFullPath = null;

		// Prefers the copy under DIR_BAOKAN and falls back to DIR_IMG_CACHE; the fallback path is
		// returned without checking that it exists.
		if (sdDir != null) {
			String sdPath = sdDir.toString();
			// 书架里的数据
			bitmapFullPath = sdPath.toString() + C_SYSTEM_SETTING.DIR_BAOKAN + imagepath;
			if (!FileUtil.isFileExist(bitmapFullPath)) {

				bitmapFullPath = sdPath.toString() + C_SYSTEM_SETTING.DIR_IMG_CACHE + imagepath;
			}
		}
		return bitmapFullPath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
