/*
 * Full-screen waiting animation whose static fields are shared with the code that opens and closes
 * it. If closed is already set at creation, the screen finishes at once. Otherwise it records
 * itself in activity and starts the frame animation in a pre-draw listener, once the view is
 * attached.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.gartelor.news.net.AsyncDownLoadXml;

/**
 * The waiting animation that NetUtil shows over a screen while a download runs.
 */
public class WaitingDialog extends Activity {

	public static AsyncDownLoadXml asyncDownLoad;
	public static Activity activity;
	public static AnimationDrawable animation;
	// Set by NetUtil.destroyNetWaiting: the work ended before this screen was created.
	public static boolean closed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (closed) {
			finish();
			return;
		}
		setContentView(R.layout.waiting);
		ImageView imageView = (ImageView) findViewById(R.id.gif);
		animation = (AnimationDrawable) imageView.getBackground();
		activity = this;
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						animation.start();
						return true;
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back drops the download's listener, so the finished task does not act on a screen the
		// user has left.
		if (keyCode == KeyEvent.KEYCODE_BACK && asyncDownLoad != null) {
			asyncDownLoad.setAsynDownLoadResult(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared reference is cleared only if it still points to this instance, so a newer
		// instance is not forgotten.
		if (activity == this) {
			activity = null;
		}
	}
}
