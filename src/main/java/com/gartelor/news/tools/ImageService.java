package com.gartelor.news.tools;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image over HTTP GET into saveDir and returns a file Uri, reusing the file when it
 * already exists. The file name is the MD5 of the URL plus its extension, or the fixed name
 * "logo.jsp" when fixedName is non-null; the value of fixedName is not used. A response other than
 * 200 returns null. A failed copy deletes the partial file and rethrows. Only getImage disconnects
 * the connection afterward.
 */
public class ImageService {
	
	public static Uri getImage(String path, File saveDir, String fixedName) throws Exception {
		String filename;
		if (fixedName != null) {
			// 指定固定名称时使用固定文件名
			filename = "logo.jsp";
		} else {
			// Example: a path ending in "pic.png" gives the MD5 of the path plus ".png". A path
			// with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
			filename = MD5.getMD5(path) + path.substring(path.lastIndexOf("."));
		}
		File imageFile = new File(saveDir, filename);
		// A file already present is returned without any network request, so it is never
		// refreshed.
		if (imageFile.exists()) {
			return Uri.fromFile(imageFile);
		}

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout of 5 seconds is set; reads use the connection's default.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					copyStream(conn.getInputStream(), new FileOutputStream(imageFile));
				} catch (Exception e) {
					// Deleting the partial file stops a later call from taking it as a cached hit.
					imageFile.delete();
					throw e;
				}
				return Uri.fromFile(imageFile);
			}
		} finally {
			// Disconnect runs on every path, including a non-200 response and a rethrown copy
			// failure.
			conn.disconnect();
		}
		
		return null;
	}
	
	public static Uri getBitMapImage(String path, File saveDir, String fixedName) throws Exception {
		String filename;
		if (fixedName != null) {
			// 指定固定名称时使用固定文件名
			filename = "logo.jsp";
		} else {
			filename = MD5.getMD5(path) + path.substring(path.lastIndexOf("."));
		}
		File imageFile = new File(saveDir, filename);
		if (imageFile.exists()) {
			return Uri.fromFile(imageFile);
		}

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		
		// Unlike getImage, this variant leaves the connection open after it returns.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			try {
				copyStream(conn.getInputStream(), new FileOutputStream(imageFile));
			} catch (Exception e) {
				imageFile.delete();
				throw e;
			}
			return Uri.fromFile(imageFile);
		}
		
		return null;
	}
	
	/**
	 * Closes both streams when done or failed, so callers must not reuse them.
	 */
	private static void copyStream(InputStream inputStream, OutputStream outStream) throws Exception {
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
			outStream.close();
		}
	}
}
