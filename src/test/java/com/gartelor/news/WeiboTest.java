/*
 * Robolectric tests that drive the app's Sina Weibo features through Host, with the local news
 * server as backend. Each test first calls Host.boot(), which resets the app's statics, because
 * one class loader serves every test. Host.tap and Host.follow run the main looper and the paused
 * background tasks, and push each started activity onto Host.stack. The tests cover five cases:
 * sign-in showing the timeline, sharing an article, the token surviving a simulated restart until
 * sign-out, sign-in network calls kept off the main thread across a rotation, and the height of
 * the generated share picture.
 */
package com.gartelor.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartelor.news.activity.NewsContent;
import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.OAuthActivity;
import com.gartelor.news.activity.OAuthConstant;
import com.gartelor.news.activity.R;
import com.gartelor.news.activity.Setting;
import com.gartelor.news.activity.SinaWeiboOauth;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.data.InfosType;
import com.gartelor.news.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	/**
	 * Opens the bt_sina button's screen by two taps: the bottom_gengduo tab on the launcher
	 * screen, then the seting entry; each tap returns the top activity once no work is left.
	 */
	static Activity setting() {
		Activity a = Host.tap(Host.startApp().findViewById(R.id.bottom_gengduo));
		return Host.tap(a.findViewById(R.id.seting));
	}

	/** Waits for the timeline thread and shows its answer. */
	static Activity timeline() throws Exception {
		Activity a = Host.follow();
		// Polls at most 250 times with 20 ms sleeps (about 5 s) while the top is still an
		// OAuthActivity whose list has no adapter, because follow alone does not wait for the
		// thread; after the bound it returns whatever is on top, and it returns at once if the top
		// is another screen.
		for (int i = 0; i < 250 && a instanceof OAuthActivity && ((ListView) a.findViewById(R.id.outhlist)).getAdapter() == null; i++) {
			Thread.sleep(20);
			a = Host.follow();
		}
		return a;
	}

	static Activity share(Activity a) {
		Host.tap(a.findViewById(R.id.content_share));
		// The share button shows a popup window rather than an activity, so the xin_liang entry is
		// taken from the application's latest popup window.
		return Host.tap(shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.xin_liang));
	}

	/** The next start of the app: a new process that restores what was saved. */
	static void restart() {
		// Clearing mApi before Application.onCreate runs again means any mApi seen afterwards came
		// from what onCreate restored.
		NewsEnergyApplication.mApi = null;
		Host.app().onCreate();
	}

	@Test
	public void signInShowsTimeline() throws Exception {
		Host.boot();
		Activity a = Host.tap(setting().findViewById(R.id.bt_sina));
		assertTrue(a instanceof OAuthActivity);
		a = timeline();
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		assertTrue(texts.containsAll(List.of("能源资讯微博", "4月20日9:30", "国家能源局发布一季度能源经济形势，全国发电量同比增长7.2%。",
				"转发：光伏产业如何走出寒冬？", "多家光伏企业一季度亏损，业内呼吁开拓国内市场。")));
		ListView list = a.findViewById(R.id.outhlist);
		// The timeline must show exactly four rows, with a picture in row 0 and an image in row 2.
		assertEquals(4, list.getChildCount());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.conten_pic)).getDrawable());
		assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.weibo_image)).getDrawable());
		assertTrue(Host.back() instanceof Setting);
		assertNull(SinaWeiboOauth.sinaOauth);
	}

	@Test
	public void shareArticle() throws Exception {
		Host.boot();
		// Weibo.posted collects what the app sends, so it is cleared here and get(0) below is this
		// test's post.
		Weibo.posted.clear();
		View page = ((ViewGroup) Host.startApp().findViewById(R.id.main_adv)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A tap sent as raw touch events: a down and an up 50 ms apart at (10, 10) on the first
		// page of main_adv.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity a = Host.follow();
		assertTrue(a instanceof NewsContent);
		// With no account yet, sharing opens sign-in, and nothing is posted while the timeline
		// loads.
		assertTrue(share(a) instanceof OAuthActivity);
		assertTrue(timeline() instanceof OAuthActivity);
		assertTrue(Weibo.posted.isEmpty());
		// Back returns to the article, and sharing again now posts directly.
		a = share(Host.back());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Status s = Weibo.posted.get(0);
		assertEquals("上半年全国能源消费平稳增长", s.getText());
		// original_pic is a file URI, and the picture it names must decode to 480 px wide.
		assertEquals(480, BitmapFactory.decodeFile(new File(new URI(s.getOriginal_pic())).getPath()).getWidth());
	}

	@Test
	public void tokenKeptUntilSignOut() throws Exception {
		Host.boot();
		Activity a = setting();
		Host.tap(a.findViewById(R.id.bt_sina));
		timeline();
		assertSame(a, Host.back());
		restart();
		// After the restart the saved token is still there, so the tap opens no screen and asks to
		// confirm sign-out instead.
		assertSame(a, Host.tap(a.findViewById(R.id.bt_sina)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出新浪微博账号吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before checking that mApi was cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(NewsEnergyApplication.mApi);
		restart();
		// After another restart the tap opens sign-in again, so the sign-out was saved.
		assertTrue(Host.tap(a.findViewById(R.id.bt_sina)) instanceof OAuthActivity);
	}

	static void offMain() {
		// A thread without a looper gets null from myLooper(), which differs from the main looper,
		// so only the main thread throws.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
	}

	/** The platform refuses the network on the main thread; a screen rotated while loading takes its dialog along. */
	@Test
	public void signInOffTheMainThreadAndRotation() throws Exception {
		Host.boot();
		CountDownLatch slow = new CountDownLatch(1);
		Activity a = setting();
		// Swaps the private weibo field of the OAuthConstant singleton by reflection. Both token
		// calls throw if they run on the main thread, and getAccessToken blocks on the latch so
		// that sign-in is still loading when the screen is recreated.
		Field weibo = OAuthConstant.class.getDeclaredField("weibo");
		weibo.setAccessible(true);
		weibo.set(OAuthConstant.getInstance(), new Weibo() {
			@Override
			public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
				offMain();
				return new RequestToken(callbackUrl) {
					@Override
					public AccessToken getAccessToken(String verifier) throws WeiboException {
						offMain();
						try {
							slow.await();
						} catch (InterruptedException e) {
						}
						return super.getAccessToken(verifier);
					}
				};
			}
		});
		assertTrue(Host.tap(a.findViewById(R.id.bt_sina)) instanceof OAuthActivity);
		Dialog d = ShadowDialog.getLatestDialog();
		// Recreates the top activity, as a rotation does; the dialog shown before must then be
		// gone, and releasing the latch must still let the timeline load.
		Host.stack.get(Host.stack.size() - 1).recreate();
		assertFalse(d.isShowing());
		slow.countDown();
		assertTrue(Host.texts(timeline().getWindow().getDecorView()).contains("能源资讯微博"));
	}

	/**
	 * Builds an article with a title and one text block of `chars` repeated characters, renders it
	 * with Util.createLWeiboPic, and decodes the returned path to read the height.
	 */
	static int pictureHeight(int chars) throws Exception {
		InfoContent c = new InfoContent();
		c.setTitle("标题");
		InfosType text = new InfosType();
		text.setText("能".repeat(chars));
		c.setInfoTypeList(new ArrayList<InfosType>(List.of(text)));
		return BitmapFactory.decodeFile(Util.createLWeiboPic(Host.app(), c)).getHeight();
	}

	@Test
	public void pictureGrowsWithText() throws Exception {
		Host.boot();
		int one = pictureHeight(10), two = pictureHeight(50), three = pictureHeight(90);
		assertTrue(two > one);
		// Steps of 40 characters (10, 50, 90) must each add the same height, so for these lengths
		// the height grows linearly with the text.
		assertEquals(two - one, three - two);
		// Points external storage at a directory the test never creates, so creating the picture
		// must fail with IOException.
		ShadowEnvironment.setExternalStorageDirectory(new File(Host.app().getCacheDir(), "nosd").toPath());
		assertThrows(IOException.class, () -> pictureHeight(10));
	}
}
