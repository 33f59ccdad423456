/*
 * Robolectric tests of the screen opened from the main screen's bottom_gengduo button, and of the
 * settings screens behind it. more() and setting() boot the host, start the app and tap through to
 * their screen, so each test begins from a fresh app. ticked() turns a row of checkboxes into a
 * string of "x" and "-", and only() builds the string expected when exactly one box is ticked, so
 * one string compare checks a single choice. Some tests stop and restart the stub NewsServer to
 * reach the error-dialog and cached-file paths.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.news.activity.AutoClear;
import com.gartelor.news.activity.FineInfo;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.MoreActivity;
import com.gartelor.news.activity.R;
import com.gartelor.news.activity.SetFontSize;
import com.gartelor.news.activity.Setting;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.db.DB;
import com.gartelor.news.stub.NewsServer;
import com.gartelor.news.tools.SettingUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Row ids and box ids are parallel arrays: tapping the row at index i should tick the box at
	 * the same index.
	 */
	static final int[] FONT_ROWS = {R.id.rl_font_size_little, R.id.rl_font_size_mid, R.id.rl_font_size_big};
	static final int[] FONT_BOXES = {R.id.cb_font_size_little, R.id.cb_font_size_mid, R.id.cb_font_size_big};
	static final int[] CLEAR_ROWS = {R.id.rl_never_del, R.id.rl_del_10, R.id.rl_del_30, R.id.rl_del_50};
	static final int[] CLEAR_BOXES = {R.id.cb_never_del, R.id.cb_del_10, R.id.cb_del_30, R.id.cb_del_50};

	/**
	 * The value returned by Host.tap is used as the screen on top after the tap.
	 */
	static Activity more() throws Exception {
		Host.boot();
		return Host.tap(Host.startApp().findViewById(R.id.bottom_gengduo));
	}

	static Activity setting() throws Exception {
		return Host.tap(more().findViewById(R.id.seting));
	}

	static boolean pictured(View v) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * One character per box in array order; with the middle of three boxes ticked the result is
	 * "-x-".
	 */
	static String ticked(Activity a, int[] boxes) {
		String s = "";
		for (int id : boxes) {
			s += ((CheckBox) a.findViewById(id)).isChecked() ? "x" : "-";
		}
		return s;
	}

	/**
	 * Builds i dashes, an "x", then n-i-1 dashes, each run cut from a four-dash string, so both i
	 * and n-i-1 must be at most 4 or substring throws; only(1, 3) is "-x-" and only(2, 4) is
	 * "--x-".
	 */
	static String only(int i, int n) {
		return "----".substring(0, i) + "x" + "----".substring(0, n - i - 1);
	}

	@Test
	public void moreShowsSitesAndItemsOnlineOrCached() throws Exception {
		Host.boot();
		Activity main = Host.startApp();
		// With the server down the tap leaves the main screen on top (assertSame) and shows the
		// network-error dialog instead of opening the screen.
		NewsServer.stop();
		assertSame(main, Host.tap(main.findViewById(R.id.bottom_gengduo)));
		assertEquals("网络连接异常，请检查网络！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		NewsServer.start();
		Activity a = Host.tap(main.findViewById(R.id.bottom_gengduo));
		assertTrue(a instanceof MoreActivity);
		assertTrue(Host.texts(a.getWindow().getDecorView()).containsAll(List.of("国家能源局", "中国电力企业联合会",
				"智能电网示范工程通过验收", "2012-07-12", "核电安全规划即将出台", "2012-07-02")));
		// Tapping the first gallery picture must send an outside ACTION_VIEW intent, which is read
		// back as the newest entry in Host.external.
		ImageView site = ((Gallery) a.findViewById(R.id.gallery)).getChildAt(0).findViewById(R.id.iv_recommend);
		assertTrue(pictured(site));
		Host.tap(site);
		Intent web = Host.external.get(Host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/nea", web.getDataString());
		assertTrue(Host.back() instanceof Main);
		// The server is stopped again after one good load; the screen now opens anyway, with a
		// toast, and the list shows the three items read from what that load cached.
		NewsServer.stop();
		a = Host.tap(main.findViewById(R.id.bottom_gengduo));
		assertTrue(a instanceof MoreActivity);
		assertEquals("网络下载失败！加载缓存文件！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void moreOpensWithoutCachedFile() throws Exception {
		Host.boot();
		// Started directly after boot, before any load has cached a file; the list must still come
		// up, just empty.
		Host.launch(new Intent(Host.app(), MoreActivity.class));
		assertEquals(0, ((ListView) Host.top().findViewById(R.id.listview)).getCount());
	}

	@Test
	public void industryItemShowsTextsAndPicturesInOrder() throws Exception {
		// Row 0 opens its detail screen, whose body holds one view per part in document order:
		// here text, picture, text.
		Activity a = Host.tap(((ListView) more().findViewById(R.id.listview)).getChildAt(0));
		assertTrue(a instanceof FineInfo);
		assertEquals("智能电网示范工程通过验收", ((TextView) a.findViewById(R.id.more_title)).getText().toString());
		assertEquals("2012-07-12", ((TextView) a.findViewById(R.id.more_time)).getText().toString());
		LinearLayout body = a.findViewById(R.id.more_layout);
		assertEquals(3, body.getChildCount());
		assertEquals("国家电网公司智能电网示范工程日前通过验收。", ((TextView) body.getChildAt(0)).getText().toString());
		assertTrue(pictured(body.getChildAt(1)));
		assertEquals("该工程涵盖发电、输电、变电、配电、用电和调度各环节。", ((TextView) body.getChildAt(2)).getText().toString());
	}

	@Test
	public void settingsOpenFontSizeAndAutoClear() throws Exception {
		Activity a = setting();
		// Before any change the font size label shows the middle size.
		assertEquals("中", ((TextView) a.findViewById(R.id.font_size)).getText().toString());
		a = Host.tap(a.findViewById(R.id.rl_font_size_set));
		assertTrue(a instanceof SetFontSize);
		Host.tap(a.findViewById(R.id.rl_font_size_big));
		a = Host.back();
		assertEquals("大", ((TextView) a.findViewById(R.id.font_size)).getText().toString());
		a = Host.tap(a.findViewById(R.id.rl_auto_clear_newspapers));
		assertTrue(a instanceof AutoClear);
		Host.tap(a.findViewById(R.id.rl_del_30));
		// Going back and reopening the auto-clear screen shows that the choice was stored and not
		// only ticked on screen: the third of four boxes.
		a = Host.tap(Host.back().findViewById(R.id.rl_auto_clear_newspapers));
		assertEquals("--x-", ticked(a, CLEAR_BOXES));
	}

	@Test
	public void oneFontSizeTickedAndStored() throws Exception {
		Activity a = Host.tap(setting().findViewById(R.id.rl_font_size_set));
		// Parallel to FONT_ROWS; index 1, the middle size, is the starting choice.
		int[] sizes = {C_SYSTEM_SETTING.FONT_LITTLE_SIZE, C_SYSTEM_SETTING.FONT_MID_SIZE, C_SYSTEM_SETTING.FONT_BIG_SIZE};
		assertEquals(only(1, 3), ticked(a, FONT_BOXES));
		// Index 0 comes twice, so tapping the row that is already ticked must keep it the only
		// tick; every tap must update both the stored setting and the static
		// C_SYSTEM_SETTING.FONT_SIZE.
		for (int i : new int[] {2, 0, 0, 1}) {
			Host.tap(a.findViewById(FONT_ROWS[i]));
			assertEquals(only(i, 3), ticked(a, FONT_BOXES));
			assertEquals(sizes[i], SettingUtil.getFontSize(a));
			assertEquals(sizes[i], C_SYSTEM_SETTING.FONT_SIZE);
		}
	}

	@Test
	public void oneAutoClearChoiceAndItsCode() throws Exception {
		Activity a = Host.tap(setting().findViewById(R.id.rl_auto_clear_newspapers));
		assertEquals(only(0, 4), ticked(a, CLEAR_BOXES));
		// The stored auto-clear code equals the row index, 0 for the first row through 3 for the
		// last; the repeated 3 checks a second tap on the same row.
		for (int i : new int[] {1, 3, 3, 2, 0}) {
			Host.tap(a.findViewById(CLEAR_ROWS[i]));
			assertEquals(only(i, 4), ticked(a, CLEAR_BOXES));
			assertEquals(i, SettingUtil.getAutoClear(a));
		}
	}

	@Test
	public void startTrimsTheShelfOnlyWithTheSwitchOn() throws Exception {
		Host.boot();
		// Twelve shelf entries, m10.zip through m21.zip, and code 1 (the rl_del_10 row) is stored
		// before the screen opens, yet the switch starts off and no entry is removed.
		for (int i = 10; i < 22; i++) {
			DB.getInstance(Host.app()).saveBookshelf(0, "d" + i, 0, 100, "c" + i + ".jpg", "m" + i + ".zip", 1, "t" + i, "2012-01-" + i);
		}
		SettingUtil.saveAutoClear(Host.app(), 1);
		CheckBox onOff = setting().findViewById(R.id.bt_start_auto_clear_newspapers);
		assertEquals(12, DB.getInstance(Host.app()).CountBookshelfData());
		assertFalse(onOff.isChecked());
		Host.tap(onOff);
		assertTrue(SettingUtil.getStartAutoClear(Host.app()));
		// The trim only takes effect on the next start with the switch on: twelve entries drop to
		// ten, m11.zip is gone and m12.zip stays.
		Host.boot();
		Host.startApp();
		assertEquals(10, DB.getInstance(Host.app()).CountBookshelfData());
		assertNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("m11.zip"));
		assertNotNull(DB.getInstance(Host.app()).getBookshelfDataByMagazinepath("m12.zip"));
	}
}
