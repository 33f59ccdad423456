package com.gartelor.news.net;

import com.gartelor.news.config.C_HTTP_SETTING;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.FileOutputStream;

/**
 * Fetches one document (an XML file, or a picture for DownloadImage) into toFile and returns the
 * HTTP status; -1 on any failure.
 */
public class DownloadXmlFile {

	public static int downloadXmlFile(String url, String toFile) {
		int status = -1;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			C_HTTP_SETTING.setHttpHeader(httpGet);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				FileOutputStream out = new FileOutputStream(toFile);
				response.getEntity().writeTo(out);
				out.close();
			}
			status = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return status;
	}
}
