package com.gartelor.news.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartelor.news.tools.ImageSdCache;

import org.apache.http.HttpStatus;

/**
 * Fetches a picture into the image cache, where AsyncDownLoadImage and the others look for it.
 */
public class DownloadImage {

	public static Bitmap downloadImage(String url) {
		String fileName = ImageSdCache.convertUrlToFileName(url);
		if (DownloadXmlFile.downloadXmlFile(url, fileName) == HttpStatus.SC_OK) {
			return BitmapFactory.decodeFile(fileName);
		}
		return null;
	}
}
