/*
 * Robolectric tests of start-up: the Loading screen, the AdvImage ad screen, the home screen with
 * its swipeable strip and page dots, the exit prompt, and where Loading leads with or without
 * network and data. setUp boots the host; tearDown stops the stub server and clears the news.data
 * property, so a test that points the stub at another data folder does not affect the next one.
 * Field t is the running clock for the touch events swipe() sends. waitFor() polls in real time
 * while running main-looper tasks, for screens that move on by themselves.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.gartelor.news.activity.AdvImage;
import com.gartelor.news.activity.Info;
import com.gartelor.news.activity.Loading;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.NewsContent;
import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.R;
import com.gartelor.news.activity.WaitingDialog;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.service.App_service;
import com.gartelor.news.stub.NewsServer;
import com.gartelor.news.view.PageControlView;
import com.gartelor.news.view.ScrollViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	long t;

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	@After
	public void tearDown() {
		NewsServer.stop();
		System.clearProperty("news.data");
	}

	static String texts(Activity a) {
		return Host.texts(a.getWindow().getDecorView()).toString();
	}

	/** Down at xs[0], moves, up at the last x; one event every ms milliseconds. */
	void swipe(View v, long ms, int... xs) {
		long down = t;
		for (int i = 0; i < xs.length; i++, t += ms) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(down, t, action, xs[i], 50, 0));
		}
		t += 1000;
	}

	/** The colour of the i-th dot. */
	static int dot(PageControlView p, int i) {
		Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
		p.draw(new Canvas(b));
		// Takes the dots to have a radius of 3 dp and to sit 4r apart, centred, and samples the
		// middle of dot i; at density 1 and a width of 100, x is 38, 50 and 62 for dots 0 to 2.
		float r = 3 * p.getResources().getDisplayMetrics().density;
		return b.getPixel((int) ((p.getWidth() - 2 * r * 4) / 2 + i * r * 4), p.getHeight() / 2);
	}

	static long waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks every 20 ms for up to 8 s, running due looper tasks each time, and fails if the
		// condition is still false; it returns the time the condition held so callers can measure
		// gaps.
		long end = System.currentTimeMillis() + 8000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
		return System.currentTimeMillis();
	}

	static void launchLoading() {
		Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
	}

	static Activity startAt(Class<?> screen) {
		Activity a = Host.startApp();
		assertEquals(screen, a.getClass());
		return a;
	}

	@Test
	public void start() {
		launchLoading();
		Activity loading = Host.top();
		// Idling runs the posted step that starts the animation.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AnimationDrawable) loading.findViewById(R.id.gif).getBackground()).isRunning());
		Activity main = Host.follow();
		assertEquals(Main.class, main.getClass());
		assertTrue(texts(main).contains("上半年全国能源消费平稳增长"));
	}

	@Test
	public void ads() throws Exception {
		startAt(Main.class);
		AdvImage adv = (AdvImage) startAt(AdvImage.class);
		ViewFlipper flipper = adv.findViewById(R.id.adv_flipper);
		assertEquals(2, flipper.getChildCount());
		Host.tap(flipper.getCurrentView());
		assertEquals("http://www.example.com/ad/1", Host.external.get(0).getDataString());
		assertNotNull(((ImageView) flipper.getChildAt(1)).getDrawable());
		long shown = waitFor(() -> flipper.getDisplayedChild() == 1);
		// After the switch to the second image, the ad screen must stay at least 1.5 s before
		// moving on to Main.
		assertTrue(waitFor(() -> Host.follow() instanceof Main) - shown > 1500);
	}

	@Test
	public void homePage() {
		Main main = (Main) startAt(Main.class);
		assertTrue(App_service.isrun);
		assertEquals(1, Host.serviceStarts);
		ScrollViewGroup strip = main.findViewById(R.id.main_adv);
		PageControlView dots = main.findViewById(R.id.pageControl);
		assertEquals(3, strip.getChildCount());
		assertNotNull(((ImageView) strip.getChildAt(0)).getDrawable());
		assertEquals(Color.RED, dot(dots, 0));
		// A fast fling left from 250 to 160 moves to page 1, turning dot 1 red and showing that
		// page's title; the slow 180 px drag right goes back to page 0, and a down and up at 100
		// is a tap that opens WaitingDialog, which then leads to NewsContent.
		swipe(strip, 10, 250, 220, 190, 160, 160);
		assertEquals(Color.RED, dot(dots, 1));
		assertTrue(texts(main).contains("全国发电量同比增长3.7%"));
		swipe(strip, 300, 60, 150, 240, 240);
		assertTrue(texts(main).contains("上半年全国能源消费平稳增长"));
		swipe(strip, 10, 100, 100);
		assertEquals(WaitingDialog.class.getName(), shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName());
		Activity content = Host.follow();
		assertEquals(NewsContent.class, content.getClass());
		assertTrue(texts(content).contains("本报记者 王明"));
	}

	@Test
	public void firstLaunchWithoutDataAndHomeWithoutItems() throws Exception {
		Host.launch(new Intent(Host.app(), AdvImage.class));
		// With no data yet, the ad screen leads to Info.
		waitFor(() -> Host.follow() instanceof Info);
		Path main = Path.of(Environment.getExternalStorageDirectory() + "/energynews/backup/main.xml");
		Files.createDirectories(main.getParent());
		// A main file with one category and an empty content list gives a home strip with no
		// pages.
		Files.writeString(main, "<index><newscategorylist><newscategory><id>1</id><title>能源要闻</title></newscategory>"
				+ "</newscategorylist><contentlist></contentlist></index>");
		Host.launch(new Intent(Host.app(), Main.class));
		assertEquals(0, ((ScrollViewGroup) Host.top().findViewById(R.id.main_adv)).getChildCount());
	}

	@Test
	public void leaving() {
		startAt(Main.class);
		Host.back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出程序？", shadowOf(ask).getMessage());
		assertEquals(Main.class, Host.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE)).getClass());
		// With external storage unmounted, confirming exit leaves nothing on top, sets exitApp and
		// clears baoKanDownManager.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Host.back();
		assertNull(Host.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));
		assertTrue(NewsEnergyApplication.exitApp);
		assertNull(DownloadManager.baoKanDownManager);
	}

	@Test
	public void loadingRoutes() throws Exception {
		NewsServer.stop();
		Activity loading = startAt(Loading.class);
		AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接异常，请检查网络！", shadowOf(err).getMessage());
		Host.tap(err.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(loading.isFinishing());
		Path data = Files.createTempDirectory("news");
		// Copies the stub data without the lines starting with "feat|" and points the stub at the
		// copy; with that data Loading goes to Info.
		Files.write(data.resolve("news.txt"), Files.readAllLines(Path.of("stubs/data/news.txt")).stream()
				.filter(l -> !l.startsWith("feat|")).collect(Collectors.toList()));
		System.setProperty("news.data", data.toString());
		NewsServer.start();
		assertTrue(texts(startAt(Info.class)).contains("上半年全国能源消费平稳增长"));
		startAt(AdvImage.class);
		waitFor(() -> Host.follow() instanceof Info);
		NewsServer.stop();
		startAt(Info.class);
		assertEquals("网络下载失败！加载缓存文件！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A main file with one item whose 15-character title shows on Main as its first 14
		// characters followed by "......".
		Files.writeString(Path.of(Environment.getExternalStorageDirectory() + "/energynews/backup/main.xml"), "<index>"
				+ "<newscategorylist><newscategory><id>1</id><title>能源要闻</title></newscategory></newscategorylist>"
				+ "<contentlist><content><id>1001</id><title>一二三四五六七八九十一二三四五</title><description>摘要</description>"
				+ "<image url=\"\" width=\"40\" height=\"30\"/></content></contentlist></index>");
		assertTrue(texts(startAt(Main.class)).contains("一二三四五六七八九十一二三四......"));
		assertEquals("网络下载失败！加载缓存文件！", ShadowToast.getTextOfLatestToast());
		// With the stack cleared, Loading started fresh leaves nothing behind when backed out of.
		Host.stack.clear();
		launchLoading();
		assertNull(Host.back());
	}

	@Test
	public void pages() {
		// Three pages in a 300 by 100 px group: the drag right on page 0 and a third fling left on
		// page 2 change nothing, a slow 110 px drag left on page 2 changes nothing, a slow 160 px
		// drag right returns to page 1, and index 7 is clamped to 2, so the listener receives 1,
		// 2, 1, 2.
		ScrollViewGroup g = new ScrollViewGroup(Host.app());
		for (int i = 0; i < 3; i++) {
			g.addView(new View(Host.app()));
		}
		g.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 300, 100);
		PageControlView p = new PageControlView(Host.app());
		p.bindScrollViewGroup(g);
		List<Integer> told = new ArrayList<>();
		p.setOnPageChangeListener(told::add);
		swipe(g, 10, 50, 80, 110, 140, 140);
		for (int i = 0; i < 3; i++) {
			swipe(g, 10, 250, 220, 190, 160, 160);
		}
		swipe(g, 300, 250, 200, 140, 140);
		swipe(g, 300, 50, 150, 210, 210);
		g.setCurrentScreenIndex(7);
		assertEquals(2, g.getCurrentScreenIndex());
		assertEquals(List.of(1, 2, 1, 2), told);
	}
}
