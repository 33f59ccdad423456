/*
 * The task is created with the file address, given a listener, then executed. doInBackground sends
 * a GET and takes the content length the response declares. onPostExecute passes that number back
 * together with the same address, so one listener can tell several files apart.
 */
package com.gartelor.news.net;

import android.os.AsyncTask;

import com.gartelor.news.config.C_HTTP_SETTING;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asks the server for a file's length; the listener hears it on the UI thread, -1 on failure.
 */
public class AsynGetFileSize extends AsyncTask<Object, Integer, Integer> {

	String fileUrl;

	AsynGetFileSizeListen asynGetFileSizeFun = null;

	public AsynGetFileSize(String url) {
		fileUrl = url;
	}

	public interface AsynGetFileSizeListen {
		public void AsynDownloadResult(int result, String fileUrl);
	}

	public void setAsynGetFileSizeFun(AsynGetFileSizeListen asynGetFileSizeFun) {
		this.asynGetFileSizeFun = asynGetFileSizeFun;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int size = -1;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(fileUrl);
			C_HTTP_SETTING.setHttpHeader(httpGet);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A missing length comes back as -1, the same value as a failure, and the cast
				// keeps only the low 32 bits of the long.
				size = (int) response.getEntity().getContentLength();
			}
			// Aborting releases the connection without reading the body, since only the header is
			// needed.
			httpGet.abort();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return size;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (asynGetFileSizeFun != null) {
			asynGetFileSizeFun.AsynDownloadResult(result, fileUrl);
		}
	}
}
