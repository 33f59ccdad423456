/*
 * Shows a Sina Weibo status list, getting an access token first when no client exists yet. Without
 * a client in NewsEnergyApplication.mApi, a worker thread exchanges the callback's verifier for an
 * access token, then saves the token, publishes the client and fetches statuses. With a client,
 * the thread only fetches. The worker sends message 1 or 2 to UIHandler, which fills the list or
 * closes this screen. The back key and the failure path also finish the activity held in
 * SinaWeiboOauth.sinaOauth and clear that static reference.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.gartelor.news.adapter.OAuthAdapater;
import com.gartelor.news.tools.SettingUtil;

import java.io.File;
import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthActivity extends Activity {

	Weibo weibo = null;
	Context cxt;
	/**
	 * Written on the worker thread and read on the UI thread only after message 1.
	 */
	private List<Status> friendsTimeline;
	private ListView outhlist;
	private Uri uri;
	private OAuthAdapater oauthDapater;

	String reforword;

	private ProgressDialog progressDialog;
	private static final int REFORWARD = 100;

	private Handler handler = new UIHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oauth);

		cxt =getApplicationContext();//获取application的context对象

		// Cancelable, and dismissed on any handler message or on back key release.
		progressDialog = ProgressDialog.show(OAuthActivity.this, null,
				getResources().getString(R.string.content), true, true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

		outhlist = (ListView) findViewById(R.id.outhlist);

		// Used only in the exchange branch. A missing URI or verifier throws inside the worker's
		// try, which sends message 2.
		uri = getIntent().getData();

		weibo = NewsEnergyApplication.mApi;
		// No restored client: the request token and the callback's oauth_verifier are exchanged
		// for an access token off the UI thread. If the exchange fails, nothing is saved and
		// message 2 reports the failure.
		if (weibo == null) {
			final RequestToken requestToken = OAuthConstant.getInstance()
					.getRequestToken();
			// The network calls run off the UI thread. friendsTimeline is written there and read
			// in the handler only after message 1 (success); 2 means failure.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						AccessToken accestoken = requestToken
								.getAccessToken(uri
										.getQueryParameter("oauth_verifier"));
						// The token pair is stored in OAuthConstant, read back for the client, and
						// saved through SettingUtil.
						OAuthConstant.getInstance().setAccessToken(accestoken);

						weibo = OAuthConstant.getInstance().getWeibo();
						String token = OAuthConstant.getInstance().getToken();
						String tokenSecret = OAuthConstant.getInstance().getTokenSecret();
						weibo.setToken(token, tokenSecret);
						SettingUtil.saveSinaAccount(OAuthActivity.this,token, tokenSecret);
						// Publishing the client makes later launches take the fetch-only branch.
						NewsEnergyApplication.mApi = weibo;
						// First page, 30 statuses per page.
						friendsTimeline = weibo.getCatStatus("2011593450",new Paging(1, 30));
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {

						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						friendsTimeline = weibo.getCatStatus("2011593450",new Paging(
								1, 30));
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {

						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	boolean isAvailable(String s) {
		if (s != null && !"".equals(s)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Deletes the files directly inside "weiboImage" on external storage; non-empty
		// subdirectories are not removed.
		File femp = new File(Environment.getExternalStorageDirectory(),
				"weiboImage");
		if (femp.exists()) {
			File[] files = femp.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes this screen and the authorization activity, and returns true so the key is
		// consumed. Other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(SinaWeiboOauth.sinaOauth != null){
				SinaWeiboOauth.sinaOauth.finish();
				SinaWeiboOauth.sinaOauth = null;
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing back also closes the progress dialog if it is still showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回键按下

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				progressDialog.dismiss();

				// The adapter is built only after the worker has filled friendsTimeline.
				oauthDapater = new OAuthAdapater(friendsTimeline,
						getApplicationContext());
				outhlist.setAdapter(oauthDapater);
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(OAuthActivity.this, "获取数据失败!",
						Toast.LENGTH_LONG).show();

				// On failure this screen and the authorization activity both close after the
				// toast.
				finish();
				if(SinaWeiboOauth.sinaOauth != null){
					SinaWeiboOauth.sinaOauth.finish();
					SinaWeiboOauth.sinaOauth = null;
				}
				break;
			case REFORWARD:
				progressDialog.dismiss();
				try {
					// Opens the activity whose class name is in reforword, then finishes this
					// screen. If the class is not found, the error is logged and this screen stays
					// open.
					Intent intent = new Intent(
							OAuthActivity.this,
							Class.forName(reforword));
					startActivity(intent);
					finish();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
