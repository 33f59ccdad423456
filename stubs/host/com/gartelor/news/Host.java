// Plays the phone's part under Robolectric, for the start command and the tests; it adds nothing to
// the app. It mounts the external storage, grants what the manifest asks for, starts the stub news
// server, starts each activity from the intent that the app starts (explicit, or resolved through
// the manifest's filters), keeps the back stack, creates and starts each service that the app starts,
// runs the app's background tasks, presses Back and reads the texts on a screen. Intents for other
// apps are kept in `external`.
package com.gartelor.news;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartelor.news.activity.CollectActivity;
import com.gartelor.news.activity.Main;
import com.gartelor.news.activity.NewsContent;
import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.OAuthConstant;
import com.gartelor.news.activity.WaitingDialog;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.DataDownloadManager;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.service.App_service;
import com.gartelor.news.stub.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Host {
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public static final List<Intent> external = new ArrayList<>();
	public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	public static boolean print = false;
	static PausedExecutorService background;
	static int serviceStarts;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Boots the phone: storage mounted, permissions granted, the news server up. Robolectric keeps
	 * one class loader for all tests, so the statics that a new process would start with are set
	 * back first, and the application's database is opened again on this test's files.
	 */
	public static void boot() throws Exception {
		Field db = DB.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		DB.getInstance(app());
		Field oauth = OAuthConstant.class.getDeclaredField("instance");
		oauth.setAccessible(true);
		oauth.set(null, null);
		DownloadManager.baoKanDownManager = null;
		DataDownloadManager.baoKanDownManager = null;
		NewsEnergyApplication.mIsDisplayMain = false;
		NewsEnergyApplication.exitApp = true;
		NewsEnergyApplication.mApi = null;
		App_service.isrun = false;
		WaitingDialog.activity = null;
		NewsContent.contentIds.clear();
		Main.scategoryList = null;
		CollectActivity.isEdit = false;
		C_SYSTEM_SETTING.FONT_SIZE = C_SYSTEM_SETTING.FONT_LITTLE_SIZE;
		stack.clear();
		external.clear();
		services.clear();
		serviceStarts = 0;
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		NewsServer.start();
	}

	/** Starts the app from its launcher and follows the screens it opens. */
	public static Activity startApp() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return follow();
	}

	/** Runs the app's posted and background work, starting each screen as soon as it is asked for. */
	public static Activity follow() {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric hands out the newest intent first; the phone starts them in the order asked
			List<Intent> started = new ArrayList<>();
			for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
				started.add(0, next);
			}
			boolean service = false;
			for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; service = true) {
				startService(next);
			}
			if (!started.isEmpty()) {
				started.forEach(Host::launch);
			} else if (!service && !background.runNext()) {
				break;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stack.remove(i).pause().stop().destroy();
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
			}
		}
		return top();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	static void launch(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
				external.add(intent);
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		boolean cleared = false;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
					while (stack.size() > i + 1) {
						stack.get(stack.size() - 1).get().finish();
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						stack.get(i).newIntent(intent).restart().resume();
						return;
					}
					// standard launch mode without SINGLE_TOP: the phone finishes it and starts a new one
					stack.get(i).get().finish();
					stack.remove(i).pause().stop().destroy();
					cleared = true;
					break;
				}
			}
		}
		if (!stack.isEmpty() && !cleared) {
			if (print) {
				show(top());
			}
			stack.get(stack.size() - 1).pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the service the first time it is started, then hands it each start, as the phone does. */
	static void startService(Intent intent) {
		if (app().getPackageManager().resolveService(intent, 0) == null) {
			return;
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		try {
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		service.startCommand(0, ++serviceStarts);
	}

	/** Presses Back on the top screen, as the phone's key does. */
	public static Activity back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return follow();
	}

	/** Taps a view and follows what opens. */
	public static Activity tap(View v) {
		v.performClick();
		return follow();
	}

	/** The texts shown in a view tree, in drawing order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	public static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}
}
