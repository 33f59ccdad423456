/*
 * Sends HTTP requests straight to the stub news server, through the app's own download, parser and
 * file-size classes as well as plain HttpURLConnection. setUp boots the host and picks one
 * cache-dir path that every download in the test writes to. Covers a list page past the last one,
 * byte-range requests for a stored PDF, and an unknown article id.
 */
package com.gartelor.news;

import static org.junit.Assert.*;

import com.gartelor.news.data.InfoList;
import com.gartelor.news.net.AsynGetFileSize;
import com.gartelor.news.net.DownloadXmlFile;
import com.gartelor.news.parser.InfoListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsServerTest {
	static final String API = "http://news.example/api/", PDF = "http://news.example/files/report2011.pdf";
	String file;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		file = Host.app().getCacheDir() + "/got.xml";
	}

	/**
	 * Builds the connection but does not send it; a non-null range goes out as the Range header,
	 * such as "bytes=10-".
	 */
	static HttpURLConnection get(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	@Test
	public void pagePastTheEndHasNoMoreAndNoContent() throws Exception {
		assertEquals(200, DownloadXmlFile.downloadXmlFile(API + "informationlist.php?page_id=3&catid=1", file));
		InfoList page = InfoListParser.XMLParser(new FileInputStream(file));
		assertEquals("false", page.getMore().getValue());
		assertTrue(page.getContentList().isEmpty());
	}

	@Test
	public void rangeFromAnOffsetAndPastTheEnd() throws Exception {
		// A one-element array lets the lambda store the result; Host.follow() runs before the read
		// so the async task's callback has already set it.
		int[] size = { -1 };
		AsynGetFileSize length = new AsynGetFileSize(PDF);
		length.setAsynGetFileSizeFun((result, url) -> size[0] = result);
		length.execute();
		Host.follow();
		int n = size[0];
		byte[] full = get(PDF, null).getInputStream().readAllBytes();
		assertEquals(n, full.length);
		HttpURLConnection part = get(PDF, "bytes=10-");
		assertEquals(206, part.getResponseCode());
		// For a file of n bytes, "bytes=10-" must give 206 with the range 10 to n-1 of n and
		// exactly those bytes, while a start of n, one past the last byte, gives 416.
		assertEquals("bytes 10-" + (n - 1) + "/" + n, part.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(full, 10, n), part.getInputStream().readAllBytes());
		assertEquals(416, get(PDF, "bytes=" + n + "-").getResponseCode());
	}

	@Test
	public void unknownIdIs404() throws Exception {
		assertEquals(404, DownloadXmlFile.downloadXmlFile(API + "information.php?id=9999", file));
	}
}
