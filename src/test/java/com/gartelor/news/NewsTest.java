/*
 * Robolectric tests of the news list, the article reader and the favourites screen, fed by the
 * stub server. info() boots the app and opens the news screen from the bottom bar. list() measures
 * and lays out a ListView so it builds child rows that rows(), titleColor() and openRow() can
 * read; rows() gives every text in the list, so each news row adds a title and, when present, a
 * summary. favourites() opens the given rows, adds each one to favourites and returns the
 * favourites screen. Several tests stop and start NewsServer midway to reach the toast, dialog and
 * cached-file paths.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.news.activity.CollectActivity;
import com.gartelor.news.activity.Info;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.R;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Collect;
import com.gartelor.news.db.DB;
import com.gartelor.news.stub.NewsServer;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.tools.XmlSdBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	static final String T1 = "上半年全国能源消费平稳增长", T2 = "能源行业“十二五”规划发布", T3 = "煤炭价格连续六周下跌";

	static Activity info() throws Exception {
		Host.boot();
		return Host.tap(Host.startApp().findViewById(R.id.bottom_zixun));
	}

	/**
	 * Under Robolectric a ListView that has not been laid out has no child views and getChildAt
	 * returns null; the fixed 480 by 4000 px size gives it room to build its rows.
	 */
	static ListView list(Activity a, int id) {
		ListView lv = a.findViewById(id);
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	static List<String> rows(Activity a, int id) {
		return Host.texts(list(a, id));
	}

	/**
	 * Passes the row's view, position and adapter id to performItemClick as a real tap would, then
	 * follows whatever activity that started.
	 */
	static Activity openRow(Activity a, int row) {
		ListView lv = list(a, R.id.info_list);
		lv.performItemClick(lv.getChildAt(row), row, lv.getAdapter().getItemId(row));
		return Host.follow();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static float bodySize(Activity a) {
		// Reads the size from the first child of content_layout, so that child must be a TextView.
		return ((TextView) ((LinearLayout) a.findViewById(R.id.content_layout)).getChildAt(0)).getTextSize();
	}

	static int titleColor(ListView lv, int row) {
		return ((TextView) lv.getChildAt(row).findViewById(R.id.info_adtext1)).getCurrentTextColor();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * After each favourite is added, back returns to the list, so the next row index refers to the
	 * same list.
	 */
	static Activity favourites(int... rows) throws Exception {
		Activity a = info();
		for (int r : rows) {
			Host.tap(openRow(a, r).findViewById(R.id.content_increase));
			a = Host.back();
		}
		return Host.tap(a.findViewById(R.id.bottom_shoucang));
	}

	@Test
	public void newsList() throws Exception {
		Activity a = info();
		LinearLayout tabs = a.findViewById(R.id.tab_layout);
		assertEquals(Arrays.asList("能源要闻", "电力", "新能源"), Host.texts(tabs));
		assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		// Row 0 has a title and a summary, so the third text is already row 1's title.
		assertEquals(Arrays.asList(T1, "上半年全国能源消费总量同比增长5.1%，结构继续优化。", T2), rows(a, R.id.info_list).subList(0, 3));
		ListView lv = list(a, R.id.info_list);
		assertNotNull(((ImageView) lv.getChildAt(0).findViewById(R.id.info_image)).getDrawable());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.info_image).getVisibility());
		View scroll = a.findViewById(R.id.tab_ScrollView);
		Host.tap(a.findViewById(R.id.rarrow));
		// Idling the looper for a second lets the scroll started by the arrow run, and one draw of
		// the window applies it to scrollX.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		assertTrue(scroll.getScrollX() > 0);

		Host.tap(tabs.getChildAt(1));
		assertEquals("全国发电量同比增长3.7%", rows(a, R.id.info_list).get(0));
		// 2004 has no summary: its row shows the first text of the cached article
		assertEquals("居民阶梯电价7月1日起在全国范围内实施。", rows(a, R.id.info_list).get(7));
		assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// With the server down the tab already loaded falls back to its cached copy with a toast,
		// while tab 2, not loaded before, shows a dialog.
		NewsServer.stop();
		Host.tap(tabs.getChildAt(0));
		assertEquals("网络下载失败！加载缓存文件！", toast());
		assertEquals(T1, rows(a, R.id.info_list).get(0));
		Host.tap(tabs.getChildAt(2));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void unreadableCachedArticleOrMainFile() throws Exception {
		Host.boot();
		// A directory named 2004.xml in the article cache cannot be read as a file.
		new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_XML_CACHE + "2004.xml").mkdirs();
		Activity a = Host.tap(Host.startApp().findViewById(R.id.bottom_zixun));
		Host.tap(((LinearLayout) a.findViewById(R.id.tab_layout)).getChildAt(1));
		// 2004.xml can't be opened: its row shows the title alone
		assertEquals("居民阶梯电价7月起全面实施", rows(a, R.id.info_list).get(6));
		assertEquals(7, rows(a, R.id.info_list).size());
		a = Host.back();
		// With the main file's backup deleted, each of two taps shows the network-error dialog;
		// resetting after each check keeps the second check from passing on the first dialog.
		new File(XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE)).delete();
		for (int i = 0; i < 2; i++) {
			Host.tap(a.findViewById(R.id.bottom_zixun));
			assertEquals("网络连接异常，请检查网络！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void readArticle() throws Exception {
		Host.boot();
		View strip = Host.startApp().findViewById(R.id.main_adv);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point with no movement count as a tap on the home strip,
		// which opens the first article.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity a = Host.follow();
		assertEquals(Arrays.asList("能源要闻", T1, "2012-07-20 09:30", "本报记者 王明", "上半年全国能源消费总量同比增长5.1%，结构继续优化。",
				"国家能源局20日发布，上半年全国能源消费总量同比增长5.1%，增速比去年同期回落。", "其中煤炭消费比重下降，天然气和非化石能源消费比重提高。"),
				Host.texts(a.getWindow().getDecorView()).subList(0, 7));
		LinearLayout body = a.findViewById(R.id.content_layout);
		assertNotNull(((ImageView) body.getChildAt(1)).getDrawable());
		assertEquals(16, bodySize(a), 0);
		// Right moves to the next article and left moves back; left from the first article stays
		// put and shows a toast instead.
		Host.tap(a.findViewById(R.id.content_right));
		assertEquals(T2, text(a, R.id.content_title));
		Host.tap(a.findViewById(R.id.content_left));
		assertEquals(T1, text(a, R.id.content_title));
		Host.tap(a.findViewById(R.id.content_left));
		assertEquals("没有了！", toast());
	}

	@Test
	public void favourite() throws Exception {
		Activity a = openRow(info(), 1);
		Host.tap(a.findViewById(R.id.content_increase));
		assertEquals("收藏成功！", toast());
		a = Host.tap(Host.back().findViewById(R.id.bottom_shoucang));
		// The list shows title and summary of the one favourite, row 1 of the news list.
		assertEquals(Arrays.asList(T2, "规划提出到2015年非化石能源占一次能源消费比重达到11.4%。"), rows(a, R.id.collect_listview));
		a = Host.tap(list(a, R.id.collect_listview).getChildAt(0));
		assertEquals(T2, text(a, R.id.content_title));
		assertTrue(Host.back() instanceof CollectActivity);
		assertTrue(Host.back() instanceof Main);
	}

	@Test
	public void moreRowAppendsNextPageUntilTheLast() throws Exception {
		Activity a = info();
		List<String> rows = rows(a, R.id.info_list);
		// Four news rows of two texts each make eight texts, and the last text, at index 8,
		// belongs to the load-more row, so list row 4 is that row.
		assertEquals(9, rows.size());
		assertEquals("加载更多数据", rows.get(8));
		rows = rows(openRow(a, 4), R.id.info_list);
		// After row 4 is tapped, the next page adds two more news rows and the load-more row is
		// gone: six rows of two texts each make twelve.
		assertEquals(12, rows.size());
		assertEquals(T1, rows.get(0));
		assertEquals("天然气价格改革试点扩大", rows.get(8));
		assertEquals("能源企业加大研发投入", rows.get(10));
	}

	@Test
	public void failedMoreAndCacheFallbackKeepThePage() throws Exception {
		Activity a = info();
		NewsServer.stop();
		// The failed load shows a toast, and the retry after restart still appends the page.
		openRow(a, 4);
		assertEquals("网络异常", toast());
		NewsServer.start();
		List<String> all = rows(openRow(a, 4), R.id.info_list);
		assertEquals(12, all.size());
		assertEquals(Arrays.asList(T1, T2, T3, "成品油价格调整机制有望完善", "天然气价格改革试点扩大", "能源企业加大研发投入"),
				Arrays.asList(all.get(0), all.get(2), all.get(4), all.get(6), all.get(8), all.get(10)));
		NewsServer.stop();
		// Tapping tab 0 while offline reloads the first page from the cache, so the load-more row
		// is back at text 8 and tapping it again gives the same twelve texts.
		Host.tap(((LinearLayout) a.findViewById(R.id.tab_layout)).getChildAt(0));
		assertEquals("加载更多数据", rows(a, R.id.info_list).get(8));
		NewsServer.start();
		assertEquals(all, rows(openRow(a, 4), R.id.info_list));
	}

	@Test
	public void listWithoutCachedListLoadsOnTabTap() throws Exception {
		Host.boot();
		Host.startApp();
		File cached = new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_BACKUP_XML + "info0.xml");
		// no list, an empty one and one cut short
		for (String list : new String[] { null, "", "<channel><more url=\"x\">true</more><contentlist><content>" }) {
			if (list != null) {
				Files.write(cached.toPath(), list.getBytes());
			}
			Host.launch(new Intent(Host.app(), Info.class).putExtra("getdata", "0"));
			Activity a = Host.top();
			assertTrue(rows(a, R.id.info_list).isEmpty());
			Host.tap(((LinearLayout) a.findViewById(R.id.tab_layout)).getChildAt(0));
			assertEquals(T1, rows(a, R.id.info_list).get(0));
		}
	}

	@Test
	public void readArticlesShownAsRead() throws Exception {
		Activity a = info();
		// Row 1 is opened and the reader then moves on to row 2's article; both rows turn gray,
		// while rows 0 and 3 stay black.
		Host.tap(openRow(a, 1).findViewById(R.id.content_right));
		a = Host.back();
		ListView lv = list(a, R.id.info_list);
		assertEquals(Color.BLACK, titleColor(lv, 0));
		assertEquals(Color.GRAY, titleColor(lv, 1));
		assertEquals(Color.GRAY, titleColor(lv, 2));
		assertEquals(Color.BLACK, titleColor(lv, 3));
	}

	@Test
	public void fontSizeStepsWithinThreeSizesAndIsKept() throws Exception {
		Activity a = openRow(info(), 0);
		// Starting from the default 16: small gives 14, a second small stays at 14, then big gives
		// 16 and 18, and a third big stays at 18.
		int[] taps = { R.id.content_small, R.id.content_small, R.id.content_big, R.id.content_big, R.id.content_big };
		float[] sizes = { 14, 14, 16, 18, 18 };
		for (int i = 0; i < taps.length; i++) {
			Host.tap(a.findViewById(taps[i]));
			assertEquals(sizes[i], bodySize(a), 0);
		}
		assertEquals(18, SettingUtil.getFontSize(a));
		assertEquals(18, C_SYSTEM_SETTING.FONT_SIZE);
		// A different article opened afterwards starts at the stored 18.
		assertEquals(18, bodySize(openRow(Host.back(), 2)), 0);
	}

	@Test
	public void favouriteAddedOnce() throws Exception {
		Activity a = openRow(info(), 0);
		Host.tap(a.findViewById(R.id.content_increase));
		Host.tap(a.findViewById(R.id.content_increase));
		assertEquals("已经收藏过了！", toast());
		// A second add shows a toast and leaves one database entry; the saved article file is
		// named after the content id of row 0.
		assertEquals(1, DB.getInstance(a).count());
		assertNotNull(XmlSdBackup.getCollectFile("1001.xml"));
	}

	@Test
	public void filterByTitleOrSummary() throws Exception {
		Activity a = favourites(0, 1, 2);
		EditText search = a.findViewById(R.id.search_edit);
		List<String> rows = rows(a, R.id.collect_listview);
		// The newest favourite comes first, so the order is the reverse of the order they were
		// added, with titles at every second text.
		assertEquals(Arrays.asList(T3, T2, T1), Arrays.asList(rows.get(0), rows.get(2), rows.get(4)));
		// One matching row gives two texts; "煤" matches a title and "11.4%" matches only a
		// summary, and clearing the filter restores all three rows.
		search.setText("煤");
		assertEquals(T3, rows(a, R.id.collect_listview).get(0));
		assertEquals(2, rows(a, R.id.collect_listview).size());
		search.setText("11.4%");
		assertEquals(T2, rows(a, R.id.collect_listview).get(0));
		assertEquals(2, rows(a, R.id.collect_listview).size());
		search.setText("");
		assertEquals(6, rows(a, R.id.collect_listview).size());
	}

	@Test
	public void deleteRemovesRowEntryAndFile() throws Exception {
		Activity a = favourites(0, 1);
		Host.tap(a.findViewById(R.id.iv_edit));
		// Edit mode shows a delete icon on each row; deleting row 0, the latest favourite with
		// content id 1002, removes it from the list, the database and the file store.
		View del = list(a, R.id.collect_listview).getChildAt(0).findViewById(R.id.iv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		Host.tap(del);
		assertEquals(T1, rows(a, R.id.collect_listview).get(0));
		assertEquals(2, rows(a, R.id.collect_listview).size());
		assertFalse(DB.getInstance(a).check("1002"));
		assertNull(XmlSdBackup.getCollectFile("1002.xml"));

		// Edit mode is switched off again so the tap opens the row; with its file deleted by hand,
		// the tap shows a dialog instead.
		Host.tap(a.findViewById(R.id.iv_edit));
		new File(XmlSdBackup.getCollectFile("1001.xml")).delete();
		Host.tap(list(a, R.id.collect_listview).getChildAt(0));
		assertEquals("收藏的文件已被删除！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void favouriteWithoutInfoOrFile() throws Exception {
		Host.boot();
		// A favourite stored with only an id and a title, no summary or saved file, shows its
		// title alone, and the filter must not match it.
		Collect c = new Collect();
		c.setContent_id(2004);
		c.setTitle(T1);
		DB.getInstance(Host.app()).insert(c);
		Activity a = Host.tap(Host.startApp().findViewById(R.id.bottom_shoucang));
		assertEquals(Arrays.asList(T1), rows(a, R.id.collect_listview));
		((EditText) a.findViewById(R.id.search_edit)).setText("煤");
		assertEquals(0, rows(a, R.id.collect_listview).size());
	}
}
