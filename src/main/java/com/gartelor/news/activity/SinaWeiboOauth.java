package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
		try {
			RequestToken requestToken = OAuthConstant.getInstance().getWeibo()
					.getOAuthRequestToken("weibo4android://OAuthActivity");
			OAuthConstant.getInstance().setRequestToken(requestToken);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
		} catch (WeiboException e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
