package com.gartelor.news.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartelor.news.config.C_HTTP_SETTING;
import com.gartelor.news.tools.ImageSdCache;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.FileOutputStream;

/**
 * Fetches a picture into the image cache, where AsyncDownLoadImage and the others look for it.
 */
public class DownloadImage {

	public static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			C_HTTP_SETTING.setHttpHeader(httpGet);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				String fileName = ImageSdCache.convertUrlToFileName(url);
				FileOutputStream out = new FileOutputStream(fileName);
				response.getEntity().writeTo(out);
				out.close();
				bitmap = BitmapFactory.decodeFile(fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}
}
