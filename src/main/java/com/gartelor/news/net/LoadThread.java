/*
 * The thread is created with the address, the bytes already saved, the file name, the total length
 * and an index, given a listener, then started. run requests the rest of the file with a Range
 * header starting at downLength, seeks the local file to that offset and writes each block there.
 * A later thread built with the saved downLength therefore continues where this one stopped. The
 * listener runs on this thread, not on the UI thread.
 */
package com.gartelor.news.net;

import com.gartelor.news.config.C_HTTP_SETTING;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.tools.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads one file into the download folder, resuming at downLength. The listener hears the
 * bytes so far after each read of up to 1 KB, then 0 when the file is complete, or -1 when it was
 * stopped or failed.
 */
public class LoadThread extends Thread {

	private String downPath;
	private int downLength;
	private String fileName;
	private int fileLength;
	private int index;
	private boolean downlode = true;
	private threadListen threadDownListen = null;

	public LoadThread(String downUrl, int downLength, String fileName, int fileLength, int index) {
		this.downPath = downUrl;
		this.downLength = downLength;
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.index = index;
	}

	public interface threadListen {
		public void threadDownloadLength(int result, String url);
	}

	public void setThreadDownListen(threadListen threadDownListen) {
		this.threadDownListen = threadDownListen;
	}

	public String getDownPath() {
		return downPath;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getDownLength() {
		return downLength;
	}

	public void setDownlode(boolean downlode) {
		this.downlode = downlode;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void run() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// When the saved length already reaches the total, no request is made and the listener
			// hears 0 straight away.
			if (downLength < fileLength) {
				HttpGet httpGet = new HttpGet(downPath);
				C_HTTP_SETTING.setHttpHeader(httpGet);
				httpGet.addHeader("Range", "bytes=" + downLength + "-");
				HttpResponse response = client.execute(httpGet);
				// Only 206 is accepted, because a 200 would resend the file from byte 0 while the
				// file is being written at downLength.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new Exception("status " + response.getStatusLine().getStatusCode());
				}
				InputStream is = response.getEntity().getContent();
				RandomAccessFile file = new RandomAccessFile(FileUtil.getSdDir()
						+ C_SYSTEM_SETTING.DIR_DATUM + fileName, "rw");
				file.seek(downLength);
				byte[] buffer = new byte[1024];
				int len;
				// downlode is checked before each read, so a stop takes effect after the current
				// block is written. For example, starting at 2048 with three full reads, the
				// listener hears 3072, 4096 and 5120.
				while (downlode && (len = is.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					downLength += len;
					sendResult(downLength);
				}
				file.close();
				httpGet.abort();
			}
			// Sends 0 when complete and -1 when the loop stopped early or the stream ended short.
			// For example, fileLength 5120 with downLength 4096 after a stop gives -1.
			sendResult(downLength >= fileLength ? 0 : -1);
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(-1);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private void sendResult(int result) {
		// The listener is read once into a local, so clearing it from another thread cannot take
		// effect between the check and the call.
		threadListen listen = threadDownListen;
		if (listen != null) {
			listen.threadDownloadLength(result, downPath);
		}
	}
}
