/*
 * Runs the document screens end to end under Robolectric against the NewsServer stub. It covers
 * the online list and detail, downloading a PDF through DataDownloadManager, failing, pausing and
 * resuming, opening it in a viewer and deleting it. The helpers chain Host navigation calls and
 * compare the manager's in-memory list with the stored DB rows. await polls while draining the
 * main looper, so callbacks posted by download threads run. Two tests hold the main MessageQueue's
 * monitor to freeze a download thread at its first post and act while it waits.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcel;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gartelor.news.activity.DataActivity;
import com.gartelor.news.activity.R;
import com.gartelor.news.data.Data;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.DataDownloadManager;
import com.gartelor.news.stub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * The one PDF the stub serves here; file() is where its download is saved.
	 */
	static final String PDF = "http://news.example/files/analysis2012q1.pdf";

	static Activity gallery() {
		Host.startApp();
		return Host.tap(Host.top().findViewById(R.id.bottom_shuju));
	}

	/** The list's first row: iv_data_img shows the last document (analysis2012q1), iv_data_img1 the first. */
	static View row(Activity list) {
		ListView lv = list.findViewById(R.id.gridview);
		// Makes the ListView create its row views under Robolectric, so getChildAt(0) is not null.
		shadowOf(lv).populateItems();
		return lv.getChildAt(0);
	}

	static Activity detail(Activity g, int slot) {
		return Host.tap(row(Host.tap(g.findViewById(R.id.gall_image))).findViewById(slot));
	}

	static Activity download() throws Exception {
		Host.boot();
		// Tapping download on the detail leads back to the downloads gallery, which is returned
		// once the bean reaches status "3".
		Activity g = Host.tap(detail(gallery(), R.id.iv_data_img).findViewById(R.id.iv_download));
		await(() -> "3".equals(bean().getStatus()));
		return g;
	}

	static LocalMagazineBean bean() {
		// bean reads the manager's in-memory list and dbRow reads the stored rows, so a test can
		// check that both agree.
		return DataDownloadManager.baoKanDownManager.updateMagzineData().get(0);
	}

	static LocalMagazineBean dbRow() {
		return DB.getInstance(Host.app()).getDataList().get(0);
	}

	static File file() {
		return new File(Environment.getExternalStorageDirectory(), "energynews/baokan/analysis2012q1.pdf");
	}

	static byte[] served() throws Exception {
		try (InputStream in = new URL(PDF).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Checks before idling and returns only after that idle, so UI updates posted up to the check
	 * are applied. Polls every 5 ms and fails after 10 s.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(5)) {
			boolean d = done.getAsBoolean();
			shadowOf(Looper.getMainLooper()).idle();
			if (d) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static Gallery gal(Activity g) {
		return g.findViewById(R.id.Gallery01);
	}

	static View item(Activity g) {
		return gal(g).getChildAt(0);
	}

	static void tapItem(Activity g) {
		gal(g).performItemClick(item(g), 0, 0);
	}

	static Bitmap bitmap(View image) {
		// Fails with ClassCastException if the image holds anything but a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseListAndDetail() throws Exception {
		Host.boot();
		Activity g = gallery();
		// A fresh boot has nothing downloaded.
		assertEquals(0, gal(g).getCount());
		NewsServer.stop();
		Host.tap(g.findViewById(R.id.gall_image));
		assertEquals("网络连接异常，请检查网络！", dialog());
		NewsServer.start();
		ImageView cover = row(Host.tap(g.findViewById(R.id.gall_image))).findViewById(R.id.iv_data_img1);
		assertNotNull(bitmap(cover));
		Activity d = Host.tap(cover);
		assertEquals(List.of("2011年电力工业统计快报", "下载", "全国电力工业2011年主要统计数据。"), Host.texts(d.getWindow().getDecorView()));
		assertNotNull(bitmap(d.findViewById(R.id.iv_coverimage)));
		assertTrue(d.findViewById(R.id.iv_download).isClickable());
		Host.back();
		Host.back();
		// With a list already fetched, a failed fetch still opens the list and toasts that the
		// cache is loaded.
		NewsServer.stop();
		assertTrue(Host.tap(g.findViewById(R.id.gall_image)) instanceof DataActivity);
		assertEquals("网络下载失败！加载缓存文件！", toast());
	}

	@Test
	public void deleteWhileAnotherReportsProgress() throws Exception {
		Host.boot();
		// Seeds the PDF and a second, unrelated row.
		DB.getInstance(Host.app()).saveData(0, PDF, 1, served().length, "c.jpg", "analysis2012q1.pdf", 1, "a", "1");
		DB.getInstance(Host.app()).saveData(0, PDF + "x", 1, 1, "d.jpg", "x.pdf", 3, "b", "2");
		Activity g = gallery();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// Android's MessageQueue synchronizes on itself when enqueuing, so a download thread
		// posting to the main looper blocks here.
		synchronized (queue) {
			gal(g).performItemClick(null, 1, 0);
			Thread t = DataDownloadManager.baoKanDownManager.getThreadList().get(0);
			await(() -> {
				// The thread counts as stopped only when it waits for this very queue's monitor,
				// matched by identity hash code.
				LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
				return lock != null && lock.getIdentityHashCode() == System.identityHashCode(queue);
			});
			gal(g).getOnItemLongClickListener().onItemLongClick(gal(g), null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The main thread already owns the monitor, and Java monitors are re-entrant, so its
			// own posts still go through.
			Host.follow();
		}
		// After release the held progress post is delivered, and deleting the other row must not
		// stop this download from finishing.
		await(() -> "3".equals(dbRow().getStatus()));
	}

	@Test
	public void downloadEndsEqualToTheServersFile() throws Exception {
		Activity g = download();
		assertEquals(1, gal(g).getCount());
		await(() -> item(g).findViewById(R.id.downloadbar1).getVisibility() == View.INVISIBLE);
		assertNotNull(bitmap(item(g).findViewById(R.id.image)));
		assertArrayEquals(served(), Files.readAllBytes(file().toPath()));
		assertEquals("3", dbRow().getStatus());
	}

	@Test
	public void openInAViewerAndDelete() throws Exception {
		Activity g = download();
		tapItem(g);
		// No app handles PDFs yet.
		assertEquals("你没有安装pdf阅读工具！", dialog());
		ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
		ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents carry CATEGORY_DEFAULT when started, so the viewer's filter must list
		// it to match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		pm.addIntentFilterForActivity(viewer, filter);
		tapItem(g);
		Host.follow();
		Intent view = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(file()), view.getData());
		gal(g).getOnItemLongClickListener().onItemLongClick(gal(g), item(g), 0, 0);
		assertEquals("是否要删除此资料？", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertEquals("删除成功", toast());
		assertFalse(file().exists());
		// Deleting removes the file, the DB record and the gallery item.
		assertFalse(DB.getInstance(g).isDownload(PDF));
		assertEquals(0, gal(g).getCount());
	}

	@Test
	public void detailGetsDataThroughAParcelAndMarksItDownloaded() throws Exception {
		Activity g = download();
		row(Host.tap(g.findViewById(R.id.gall_image))).findViewById(R.id.iv_data_img).performClick();
		// Round-tripping the started intent through a Parcel unmarshals its extras as on a device,
		// so the Data extra must survive parceling. The class loader lets Data be read back.
		Parcel p = Parcel.obtain();
		shadowOf(Host.app()).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent sent = Intent.CREATOR.createFromParcel(p);
		sent.setExtrasClassLoader(Data.class.getClassLoader());
		Host.launch(sent);
		Activity d = Host.follow();
		assertEquals(List.of("2012年一季度能源形势分析", "下载", "2012年一季度能源经济形势分析报告。"), Host.texts(d.getWindow().getDecorView()));
		ImageView button = d.findViewById(R.id.iv_download);
		// A downloaded document shows a bitmap on a button that is not clickable, and tapping it
		// stays on the same screen.
		assertTrue(button.getDrawable() instanceof BitmapDrawable);
		assertFalse(button.isClickable());
		assertSame(d, Host.tap(button));
	}

	@Test
	public void statusChangesOfADownload() throws Exception {
		Host.boot();
		Activity d = detail(gallery(), R.id.iv_data_img);
		NewsServer.stop();
		Activity g = Host.tap(d.findViewById(R.id.iv_download));
		// A download started with the server down ends at status "5" both in memory and in the DB.
		assertEquals("5", bean().getStatus());
		assertEquals("5", dbRow().getStatus());
		NewsServer.start();
		// The status trail runs as follows. Tapping the "5" item gives "4" and the start toast,
		// and tapping again pauses. The pending work then leaves "1" with the real size stored. A
		// further tap gives "2" until the file completes at "3".
		tapItem(g);
		assertEquals("4", bean().getStatus());
		assertEquals("开始下载此资料！", toast());
		tapItem(g);
		assertEquals("暂停下载此资料！", toast());
		Host.follow();
		assertEquals("1", bean().getStatus());
		assertEquals("1", dbRow().getStatus());
		assertEquals(String.valueOf(served().length), dbRow().getFilesize());
		tapItem(g);
		assertEquals("2", bean().getStatus());
		await(() -> "3".equals(bean().getStatus()));
		assertArrayEquals(served(), Files.readAllBytes(file().toPath()));
	}

	@Test
	public void pausedDownloadResumesFromItsLength() throws Exception {
		Host.boot();
		byte[] pdf = served();
		file().getParentFile().mkdirs();
		// A 200-byte prefix and a row recording 200 bytes make the item open with a visible bar at
		// 200 of the full length.
		Files.write(file().toPath(), Arrays.copyOf(pdf, 200));
		DB.getInstance(Host.app()).saveData(0, PDF, 200, pdf.length, "coveranalysis2012q1.jpg", "analysis2012q1.pdf", 1, "", "");
		Activity g = gallery();
		ProgressBar bar = item(g).findViewById(R.id.downloadbar1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(200, bar.getProgress());
		assertEquals(pdf.length, bar.getMax());
		tapItem(g);
		await(() -> "3".equals(bean().getStatus()));
		assertArrayEquals(pdf, Files.readAllBytes(file().toPath()));
	}
}
