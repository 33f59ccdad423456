package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

/**
 * Gets a request token and opens the authorization address; the manifest routes its callback to
 * OAuthActivity, which finishes this screen.
 */
public class SinaWeiboOauth extends Activity {

	public static Activity sinaOauth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sinaOauth = this;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		// The request token is fetched off the UI thread; the authorization address opens when it
		// is in.
		new AsyncTask<Void, Void, RequestToken>() {

			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					return OAuthConstant.getInstance().getWeibo()
							.getOAuthRequestToken("weibo4android://OAuthActivity");
				} catch (WeiboException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken requestToken) {
				if (requestToken == null) {
					Toast.makeText(SinaWeiboOauth.this, "获取数据失败!", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				OAuthConstant.getInstance().setRequestToken(requestToken);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
			}
		}.execute();
	}
}
