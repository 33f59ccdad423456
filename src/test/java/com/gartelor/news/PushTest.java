/*
 * Tests the push path: a boot broadcast starting App_service, the popup activity that shows a
 * push, and fetching and parsing a push from the stub server. The service package's AlertDialog
 * imported here is that popup activity, while android.app.AlertDialog is the framework dialog that
 * asks before exiting. push() starts the popup from the application context, which needs
 * FLAG_ACTIVITY_NEW_TASK, with the text in the "pushData" extra.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gartelor.news.activity.AdvImage;
import com.gartelor.news.activity.Loading;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.R;
import com.gartelor.news.data.PushData;
import com.gartelor.news.net.DownloadXmlFile;
import com.gartelor.news.parser.PushParser;
import com.gartelor.news.service.AlertDialog;
import com.gartelor.news.service.App_service;
import com.gartelor.news.tools.XmlSdBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String TEXT = "《中国能源》2012年第3期已出版，欢迎下载阅读。";

	static void bootCompleted() {
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.follow();
	}

	/** The push popup as App_service opens it; returns its text view. */
	static View push(String text) {
		Intent i = new Intent(Host.app(), AlertDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Host.app().startActivity(i.putExtra("pushData", text));
		return Host.follow().findViewById(R.id.content);
	}

	@Test
	public void receiverStartsServiceOnlyWhenNotRunning() throws Exception {
		Host.boot();
		bootCompleted();
		// A second boot broadcast while isrun is set must not start the service again, so the
		// start count stays at one; destroying the service clears the flag.
		assertTrue(App_service.isrun);
		bootCompleted();
		assertEquals(1, Host.serviceStarts);
		Host.services.get(App_service.class.getName()).destroy();
		assertFalse(App_service.isrun);
	}

	@Test
	public void tapOnPushClosesItOrRestartsLeftApp() throws Exception {
		Host.boot();
		Host.startApp();
		View text = push(TEXT);
		assertEquals(TEXT, Host.texts(text).get(0));
		// While the app is open a tap on the push text leads to Main; after back and the exit
		// confirmation nothing is on top, and a tap on a new push starts Loading, which goes on to
		// AdvImage.
		assertTrue(Host.tap(text) instanceof Main);
		Host.back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(Host.follow());
		push(TEXT).performClick();
		assertEquals(Loading.class.getName(), shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.follow() instanceof AdvImage);
	}

	@Test
	public void serverPushParsesToIdAndText() throws Exception {
		Host.boot();
		Host.startApp();
		// The download goes to a temp file and is then saved as the push.xml backup, the same path
		// the parser reads.
		String temp = XmlSdBackup.getXmlTempFileName();
		assertEquals(200, DownloadXmlFile.downloadXmlFile("http://push.example/api/post.php", temp));
		XmlSdBackup.saveBackUpFile(temp, "push.xml");
		PushData push = PushParser.XMLParser(new FileInputStream(XmlSdBackup.getBackUpFile("push.xml")));
		assertEquals("1", push.getId());
		assertEquals(TEXT, push.getText());
	}
}
