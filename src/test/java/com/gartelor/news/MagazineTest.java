/*
 * Runs the magazine screens end to end under Robolectric against the NewsServer stub. It covers
 * the issue gallery, and subscribing and downloading zips through DownloadManager, including
 * pause, resume and stop on exit. It also covers the three-per-row bookshelf with search and
 * delete, reading an unpacked issue, trimming old issues, and the fifty-issue limit. Helpers seed
 * shelf rows in the DB, read status from the manager's list and from stored rows, and rebuild the
 * stub's data set when records must be removed. The After method restores the default set.
 * midDownload freezes a download at its first post to the main looper.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartelor.news.activity.BaoKan;
import com.gartelor.news.activity.BaoKanContent;
import com.gartelor.news.activity.Info;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.NetBaoKan;
import com.gartelor.news.activity.R;
import com.gartelor.news.adapter.CategoryAdapter;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.stub.NewsServer;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.SettingUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MagazineTest {
	/**
	 * Base URL of the stub's files; ISSUE1 and ISSUE2 are the titles the first two issues show.
	 */
	static final String FILES = "http://news.example/files/", ISSUE1 = "中国能源 2012年第1期", ISSUE2 = "中国能源 2012年第2期";

	static Activity shelf() {
		return Host.tap(Host.startApp().findViewById(R.id.bottom_baokan));
	}

	static Activity net(Activity shelf, int issue) {
		// The gallery selection is set before follow, so the returned screen shows the selected
		// issue's title and button state.
		Activity net = Host.tap(shelf.findViewById(R.id.more));
		((Gallery) net.findViewById(R.id.moremagazinegallery)).setSelection(issue);
		return Host.follow();
	}

	static Activity subscribe(Activity shelf, int issue) {
		return Host.tap(net(shelf, issue).findViewById(R.id.dingyue_btn));
	}

	/**
	 * status reads the manager's in-memory list by index; stored reads the DB row by zip file
	 * name.
	 */
	static String status(int i) {
		return DownloadManager.baoKanDownManager.getUpdateMagzineData().get(i).getStatus();
	}

	static String stored(String name) {
		return DB.getInstance(Host.app()).getBookshelfDataByMagazinepath(name).getStatus();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Unlike DataTest.await, the condition is checked first and the looper is idled only while
		// it is false; fails after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static byte[] server(String name) throws Exception {
		try (InputStream in = new URL(FILES + name).openStream()) {
			return in.readAllBytes();
		}
	}

	static File file(String name) {
		return new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_DATUM + name);
	}

	static View book(Activity shelf, int row, int id) {
		ListView list = shelf.findViewById(R.id.list_baokan);
		// Builds the row view fresh from the adapter, so no layout pass is needed; row n holds the
		// n-th group of three books.
		return list.getAdapter().getView(row, null, list).findViewById(id);
	}

	static List<String> row(Activity shelf, int row) {
		ListView list = shelf.findViewById(R.id.list_baokan);
		return Host.texts(list.getAdapter().getView(row, null, list));
	}

	/**
	 * Seeds shelf row i. The time is "2012" plus i padded to ten digits, e.g. i = 7 gives
	 * "20120000000007", so a larger i sorts as newer and trimming removes low i first.
	 */
	static void row(int i, int status, int len, int size, String name) {
		new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_DATUM).mkdirs();
		DB.getInstance(Host.app()).saveBookshelf(0, FILES + name, len, size, "c" + i + ".jpg", name, status, "报刊" + i,
				String.format("2012%010d", i));
	}

	/** The stub server on a copy of its data set without the records of the given kinds. */
	static void serverWithout(String kinds) throws Exception {
		// Copies stubs/data/news.txt without the lines whose first |-separated field matches
		// kinds, a regex alternation such as "feat|ad". It then restarts the stub on the copy
		// through the news.data property.
		Path data = Files.createTempDirectory("news");
		List<String> lines = Files.readAllLines(Paths.get("stubs/data/news.txt"));
		lines.removeIf(l -> l.matches("(" + kinds + ")\\|.*"));
		Files.write(data.resolve("news.txt"), lines);
		NewsServer.stop();
		System.setProperty("news.data", data.toString());
		NewsServer.start();
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Following after the click lets the dialog's action complete.
		Host.follow();
	}

	/** Subscribes; the download stops at its first report of bytes (held on the main queue) while then runs. */
	static void midDownload(Activity shelf, int issue, Runnable then) throws Exception {
		// The subscribe click starts an activity that is launched by hand, and then queued
		// background jobs run until none is left.
		net(shelf, issue).findViewById(R.id.dingyue_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.launch(shadowOf(Host.app()).getNextStartedActivity());
		while (Host.background.runNext()) {
		}
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			// Idling here, with the lock already held, runs what was posted so far before waiting
			// for the download thread to block.
			shadowOf(Looper.getMainLooper()).idle();
			// Indexing by issue assumes the downloads were started in the order 0, 1, as these
			// tests do.
			Thread t = DownloadManager.baoKanDownManager.getThreadList().get(issue);
			waitFor(() -> {
				LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
				return lock != null && lock.getIdentityHashCode() == System.identityHashCode(queue);
			});
			then.run();
		}
		// Releasing the lock lets the held post through; follow then runs what it triggered.
		Host.follow();
	}

	@Test
	public void downloadPausesResumesAndStopsOnExit() throws Exception {
		Host.boot();
		// Clicking the book while its download is held pauses it.
		midDownload(shelf(), 0, () -> book(Host.top(), 0, R.id.book1).performClick());
		assertEquals("暂停下载此资料！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "1".equals(stored("nengyuan201201.zip")));
		ProgressBar bar = (ProgressBar) book(Host.top(), 0, R.id.downloadbar1);
		byte[] bytes = server("nengyuan201201.zip");
		assertEquals(bytes.length, bar.getMax());
		// The bar's maximum is the file size and its progress lies strictly between 0 and that
		// size, so the pause kept a partial download.
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < bytes.length);
		Host.tap(book(Host.top(), 0, R.id.book1));
		assertEquals("开始下载此资料！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "3".equals(status(0)));
		// A finished download hides its bar.
		assertEquals(View.INVISIBLE, book(Host.top(), 0, R.id.downloadbar1).getVisibility());
		assertArrayEquals(bytes, Files.readAllBytes(file("nengyuan201201.zip").toPath()));

		// The second download is held while both screens are backed out of and the exit dialog is
		// confirmed. This stops it at status "1" and finishes every activity.
		midDownload(Host.top(), 1, () -> {
			Host.back();
			Host.back();
			button(DialogInterface.BUTTON_POSITIVE);
		});
		waitFor(() -> "1".equals(stored("nengyuan201202.zip")));
		assertTrue(Host.stack.isEmpty());
	}

	@Test
	public void shelfShowsSearchesDeletesAndGoesBack() throws Exception {
		Host.boot();
		Activity shelf = subscribe(shelf(), 0);
		shelf = subscribe(shelf, 1);
		waitFor(() -> "3".equals(status(0)) && "3".equals(status(1)));
		// The newest subscription comes first, so issue 2 leads row 0.
		assertEquals(Arrays.asList(ISSUE2, ISSUE1), row(shelf, 0));
		assertNotNull(((ImageView) book(shelf, 0, R.id.book2)).getDrawable());
		TextView title = ((ListView) shelf.findViewById(R.id.list_baokan)).getChildAt(0).findViewById(R.id.tv_title1);
		assertEquals(ISSUE2, title.getText().toString());
		// The title's last line must not be ellipsized.
		assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1));
		EditText search = shelf.findViewById(R.id.search_edit);
		// Search narrows the shelf to matching titles; an empty text restores all.
		search.setText("第1期");
		Host.follow();
		assertEquals(Arrays.asList(ISSUE1), row(shelf, 0));
		search.setText("");
		Host.follow();
		// book1 of row 0 is the newest issue, so deleting it removes nengyuan201202.zip from the
		// DB and the disk.
		book(shelf, 0, R.id.book1).performLongClick();
		assertEquals("是否要删除此资料？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(ISSUE1), row(shelf, 0));
		assertNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("nengyuan201202.zip"));
		assertFalse(file("nengyuan201202.zip").exists());
		assertTrue(Host.back() instanceof Main);
		// Without the feat and ad records, going back from the shelf lands on Info rather than
		// Main.
		serverWithout("feat|ad");
		Host.boot();
		shelf();
		assertTrue(Host.back() instanceof Info);
	}

	@Test
	public void serverIssuesInAGallery() throws Exception {
		Host.boot();
		Activity net = net(shelf(), 1);
		Gallery gallery = net.findViewById(R.id.moremagazinegallery);
		// The stub offers three issues.
		assertEquals(3, gallery.getCount());
		assertEquals(ISSUE2, ((TextView) net.findViewById(R.id.baokan_text)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
		int h = BitmapFactory.decodeFile(ImageSdCache.getImageCacheFile("http://news.example/img/cover201202.jpg")).getHeight();
		// The shown bitmap is the cached cover plus a fifteenth of its height, e.g. 300 px tall
		// shows as 320.
		assertEquals(h + h / 15, shown.getHeight());
		Activity shelf = Host.tap(net.findViewById(R.id.dingyue_btn));
		assertEquals(Arrays.asList(ISSUE2), row(shelf, 0));
		// An issue already subscribed has a disabled subscribe button, while other issues keep it
		// enabled.
		assertFalse(net(shelf, 1).findViewById(R.id.dingyue_btn).isClickable());
		Host.tap(Host.top().findViewById(R.id.shujia_btn));
		assertTrue(net(shelf, 0).findViewById(R.id.dingyue_btn).isClickable());
		Host.tap(Host.top().findViewById(R.id.shujia_btn));
		// Wait for the in-memory download to finish before the stub is replaced.
		waitFor(() -> "3".equals(status(0)));
		serverWithout("mag");
		Host.tap(shelf.findViewById(R.id.more));
		// With no issues on the server, "more" only toasts and stays on the shelf.
		assertEquals("没有新报刊！", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() instanceof BaoKan);
	}

	@Test
	public void subscribeWithoutIssueList() throws Exception {
		Host.boot();
		Host.startApp();
		Host.launch(new Intent(Host.app(), NetBaoKan.class));
		// Subscribing with no issue list loaded leaves the issue screen on top.
		assertTrue(Host.tap(Host.top().findViewById(R.id.dingyue_btn)) instanceof NetBaoKan);
	}

	@Test
	public void readsAnIssue() throws Exception {
		Host.boot();
		Activity shelf = subscribe(shelf(), 2);
		waitFor(() -> "3".equals(status(0)));
		Host.tap(book(shelf, 0, R.id.book1));
		// follow is repeated until the zip has been unpacked and the reader is on top.
		waitFor(() -> Host.follow() instanceof BaoKanContent);
		Activity issue = Host.top();
		ListView list = issue.findViewById(R.id.baokan_list1);
		assertEquals(Arrays.asList("封面故事", "新能源的机遇与挑战", "新能源产业在快速发展中面临并网、成本等挑战。", "光伏企业如何过冬",
				"光伏企业普遍面临产能过剩压力。", "储能产业起步", "储能示范项目陆续落地。", "更多", "图片"), Host.texts(list));
		assertNotNull(((ImageView) list.getChildAt(6).findViewById(R.id.baokan_image)).getDrawable());
		ImageView pic = list.getChildAt(1).findViewById(R.id.info_image);
		assertTrue(pic.isShown() && pic.getWidth() > 0);
		assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
		list.performItemClick(list.getChildAt(4), 4, -1);
		Host.follow();
		assertTrue(Host.texts(list).contains("生物质发电新政"));
		Host.tap(issue.findViewById(R.id.baokan_more));
		ListView jump = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_baokan);
		// The popup lists only the section headers; picking the second scrolls the list down to
		// it.
		assertEquals(Arrays.asList("封面故事", "图片"), Host.texts(jump));
		jump.performItemClick(null, 1, 1);
		Host.follow();
		assertTrue(list.getFirstVisiblePosition() > 0);
		((EditText) issue.findViewById(R.id.baokan_edit)).setText("储能");
		// Filtering keeps the section headers around the matching article; the wait covers the
		// filter's asynchronous publish.
		waitFor(() -> Host.texts(list).equals(Arrays.asList("封面故事", "储能产业起步", "储能示范项目陆续落地。", "图片")));
		list.performItemClick(list.getChildAt(1), 1, 6304);
		assertTrue(Host.texts(Host.follow().getWindow().getDecorView()).contains("多个储能示范项目今年陆续投运。"));
		Host.back();
		assertTrue(Host.back() instanceof BaoKan);
		// With the zip gone, tapping the book shows a dialog instead of opening the reader.
		file("nengyuan201203.zip").delete();
		Host.tap(book(shelf, 0, R.id.book1));
		assertEquals("下载的报刊已被删除！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void readsAnIssueWithASubfolder() throws Exception {
		Host.boot();
		row(1, 3, 1, 1, "x1.zip");
		// The zip has an explicit "more/" directory entry before the file inside it, so unpacking
		// must create the folder and put the file there.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file("x1.zip")))) {
			for (String n : new String[] {"list.xml", "more/", "more/6301.xml"}) {
				z.putNextEntry(new ZipEntry(n));
				// Directory entries get no bytes; files take the stub issue's XML, with "more/"
				// dropped from the source path.
				z.write(n.endsWith("/") ? new byte[0] : Files.readAllBytes(Paths.get("stubs/data/magazines/nengyuan201203", n.replace("more/", ""))));
			}
		}
		Host.tap(book(shelf(), 0, R.id.book1));
		waitFor(() -> Host.follow() instanceof BaoKanContent);
		assertTrue(file("x1/more/6301.xml").exists());
	}

	@Test
	public void searchShowsTheMatchesOfItsOwnText() throws Exception {
		Host.boot();
		row(1, 3, 1, 1, "x1.zip");
		// The real issue is saved under another name, so the shelf row seeded just before opens
		// it.
		Files.write(file("x1.zip").toPath(), server("nengyuan201203.zip"));
		Host.tap(book(shelf(), 0, R.id.book1));
		waitFor(() -> Host.follow() instanceof BaoKanContent);
		ListView list = Host.top().findViewById(R.id.baokan_list1);
		Filter filter = ((CategoryAdapter) list.getAdapter()).getFilter();
		// a phone's filter thread may take the next text before the first results are published
		Object first = callInstanceMethod(filter, "performFiltering", from(CharSequence.class, "储能"));
		callInstanceMethod(filter, "performFiltering", from(CharSequence.class, "光伏"));
		callInstanceMethod(filter, "publishResults", from(CharSequence.class, "储能"), from(Class.forName("android.widget.Filter$FilterResults"), first));
		// The results computed for the first text are published with that text while a later
		// filtering has already run. Only rows matching the first text may show.
		assertEquals(Arrays.asList("储能产业起步", "储能示范项目陆续落地。"), Host.texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void galleryWithoutTheCacheFolder() throws Exception {
		Host.boot();
		Activity shelf = shelf();
		// Removing the image cache folder must not stop the gallery from showing the issue title.
		assertTrue(FileUtil.Dir_del(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_IMG_CACHE));
		assertEquals(ISSUE2, ((TextView) net(shelf, 1).findViewById(R.id.baokan_text)).getText().toString());
	}

	@Test
	public void trimsOldIssuesAtStart() throws Exception {
		Host.boot();
		// Twelve shelf rows, each with its zip, unpacked folder and cover file.
		for (int i = 1; i <= 12; i++) {
			row(i, 3, 1, 1, "x" + i + ".zip");
			new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_DATUM + "x" + i).mkdirs();
			assertTrue(file("x" + i + ".zip").createNewFile() && file("c" + i + ".jpg").createNewFile());
		}
		Activity more = Host.tap(Host.startApp().findViewById(R.id.bottom_gengduo));
		Activity setting = Host.tap(more.findViewById(R.id.seting));
		Host.tap(setting.findViewById(R.id.bt_start_auto_clear_newspapers));
		// Turns auto-clear on and picks the keep-ten option through the settings screens; the trim
		// applies at the next start.
		Host.tap(Host.tap(setting.findViewById(R.id.rl_auto_clear_newspapers)).findViewById(R.id.rl_del_10));
		Host.boot();
		Host.startApp();
		assertEquals(10, DB.getInstance(Host.app()).CountBookshelfData());
		// The files of a trimmed row (x2) go with it, while those of x3 stay.
		for (String f : new String[] {"x2.zip", "c2.jpg", "x2"}) {
			assertFalse(file(f).exists());
			assertTrue(file(f.replace('2', '3')).exists());
		}
	}

	@Test
	public void trimsToTheNewestTenThirtyOrFifty() throws Exception {
		Host.boot();
		for (int i = 1; i <= 51; i++) {
			row(i, 3, 1, 1, "x" + i + ".zip");
		}
		SettingUtil.saveStartAutoClear(Host.app(), true);
		// Each pair is a stored setting and the count left after the next start, and each pass
		// trims the previous pass's result. With 51 rows and k kept, x(52-k) is the oldest left,
		// so k = 30 keeps x22 to x51. Setting 0 leaves the ten from the pass before.
		for (int[] keep : new int[][] {{3, 50}, {2, 30}, {1, 10}, {0, 10}}) {
			SettingUtil.saveAutoClear(Host.app(), keep[0]);
			Host.boot();
			Host.startApp();
			assertEquals(keep[1], DB.getInstance(Host.app()).CountBookshelfData());
			assertNotNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("x" + (52 - keep[1]) + ".zip"));
			assertNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("x" + (51 - keep[1]) + ".zip"));
		}
	}

	@Test
	public void shelfHoldsFifty() throws Exception {
		Host.boot();
		for (int i = 1; i <= 49; i++) {
			row(i, 3, 1, 1, "x" + i + ".zip");
		}
		// The 49 seeded rows plus one subscription fill the shelf to fifty.
		Activity shelf = subscribe(shelf(), 0);
		assertEquals(50, DB.getInstance(Host.app()).CountBookshelfData());
		Host.tap(net(shelf, 1).findViewById(R.id.dingyue_btn));
		// A further subscription shows the tip dialog. Confirming returns to the shelf without
		// adding a row, and the first download still completes.
		assertEquals(Host.app().getString(R.string.tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		assertSame(shelf, Host.top());
		assertEquals(50, DB.getInstance(Host.app()).CountBookshelfData());
		waitFor(() -> "3".equals(stored("nengyuan201201.zip")));
	}

	@Test
	public void downloadStatuses() throws Exception {
		Host.boot();
		// While the download is held, its DB row reads "2".
		midDownload(shelf(), 0, () -> assertEquals("2", stored("nengyuan201201.zip")));
		waitFor(() -> "3".equals(stored("nengyuan201201.zip")));
		View subscribe = net(Host.top(), 1).findViewById(R.id.dingyue_btn);
		NewsServer.stop();
		subscribe.performClick();
		// With the server down, the DB row starts at "0" and the in-memory entry at "4"; after the
		// pending work runs, the row is "5".
		assertEquals("0", stored("nengyuan201202.zip"));
		assertEquals("4", status(1));
		Host.follow();
		assertEquals("5", stored("nengyuan201202.zip"));
		NewsServer.start();
		// Tapping the failed book restarts it from the shelf.
		Host.tap(book(Host.top(), 0, R.id.book1));
		assertEquals("开始下载此资料！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "3".equals(stored("nengyuan201202.zip")));
		assertArrayEquals(server("nengyuan201202.zip"), Files.readAllBytes(file("nengyuan201202.zip").toPath()));
	}

	@Test
	public void threeToARowNewestFirstAndSearch() throws Exception {
		Host.boot();
		for (int i = 1; i <= 13; i++) {
			row(i, 3, 1, 1, "x" + i + ".zip");
		}
		Activity shelf = shelf();
		// Thirteen books at three per row give five rows, newest first, and the last row holds
		// only 报刊1.
		assertEquals(5, ((ListView) shelf.findViewById(R.id.list_baokan)).getAdapter().getCount());
		assertEquals(Arrays.asList("报刊13", "报刊12", "报刊11"), row(shelf, 0));
		assertEquals(Arrays.asList("报刊1"), row(shelf, 4));
		EditText search = shelf.findViewById(R.id.search_edit);
		// Search "1" keeps 报刊13, 12, 11, 10 and 1, and applies without a follow.
		search.setText("1");
		assertEquals(Arrays.asList("报刊13", "报刊12", "报刊11"), row(shelf, 0));
		assertEquals(Arrays.asList("报刊10", "报刊1"), row(shelf, 1));
		// book2 of row 1 is 报刊1, so deleting it removes x1.zip from the DB.
		book(shelf, 1, R.id.book2).performLongClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("报刊10"), row(shelf, 1));
		assertNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("x1.zip"));
		search.setText("第");
		// No title contains "第", so the list is empty.
		assertEquals(0, ((ListView) shelf.findViewById(R.id.list_baokan)).getAdapter().getCount());
	}

	@Test
	public void resumesFromTheStoredLength() throws Exception {
		Host.boot();
		byte[] bytes = server("nengyuan201203.zip");
		row(1, 1, 1000, bytes.length, "nengyuan201203.zip");
		// The stored length is 1000 and the file holds 1000 zero bytes.
		Files.write(file("nengyuan201203.zip").toPath(), new byte[1000]);
		Activity shelf = shelf();
		ProgressBar bar = (ProgressBar) book(shelf, 0, R.id.downloadbar1);
		assertEquals(1000, bar.getProgress());
		assertEquals(bytes.length, bar.getMax());
		Host.tap(book(shelf, 0, R.id.book1));
		waitFor(() -> "3".equals(stored("nengyuan201203.zip")));
		byte[] got = Files.readAllBytes(file("nengyuan201203.zip").toPath());
		assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
		// The zero prefix stays, and only the server's bytes from offset 1000 on are appended, so
		// the download resumed at the stored length rather than restarting.
		assertArrayEquals(Arrays.copyOfRange(bytes, 1000, bytes.length), Arrays.copyOfRange(got, 1000, got.length));
	}

	@Test
	public void deletesAnIssueWhileAnotherReportsProgress() throws Exception {
		Host.boot();
		row(1, 1, 1, server("nengyuan201203.zip").length, "nengyuan201203.zip");
		row(2, 3, 1, 1, "x2.zip");
		Activity shelf = shelf();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// Newest first puts x2 at book1 and the partial issue at book2. book2's resumed download
		// is held at its first post while x2 is deleted, and it must still finish.
		synchronized (queue) {
			book(shelf, 0, R.id.book2).performClick();
			Thread t = DownloadManager.baoKanDownManager.getThreadList().get(0);
			waitFor(() -> {
				LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
				return lock != null && lock.getIdentityHashCode() == System.identityHashCode(queue);
			});
			book(shelf, 0, R.id.book1).performLongClick();
			button(DialogInterface.BUTTON_POSITIVE);
		}
		waitFor(() -> "3".equals(stored("nengyuan201203.zip")));
	}

	@After
	public void defaultServer() {
		// clearProperty returns the previous value. A non-null result means a test swapped the
		// data set, so that stub is stopped before the default one starts.
		if (System.clearProperty("news.data") != null) {
			NewsServer.stop();
		}
		NewsServer.start();
	}
}
