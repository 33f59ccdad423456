/*
 * Sets up process-wide state at application start and exposes it through static fields for
 * activities. It saves the application context, creates the profile image cache, and rebuilds a
 * Sina Weibo client if the "Setting" preferences hold both a token and a token secret. mApi stays
 * null when either value is empty, and OAuthActivity then runs the authorization exchange. Finally
 * it obtains the DB singleton.
 */
package com.gartelor.news.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.gartelor.news.db.DB;
import com.gartelor.news.tools.ImageManager;
import com.gartelor.news.tools.ProfileImageCacheManager;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;

public class NewsEnergyApplication extends Application{

	public static final String TAG = "NewsCarApplication";

	public static Context mContext;

	public static ImageManager mImageManager;
	public static ProfileImageCacheManager mProfileImageCacheManager;

	/**
	 * OAuthActivity reads this: null sends it through the token exchange, non-null reuses this
	 * client.
	 */
	public static Weibo mApi = null;

	public static boolean mIsDisplayMain = false;
	
	public static boolean exitApp = true;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext =getApplicationContext();//获取Application Context 对象
		
		SharedPreferences sp = getSharedPreferences("Setting", MODE_PRIVATE);
		//初始化用户头像库
		mProfileImageCacheManager = new ProfileImageCacheManager();

		// Missing preferences default to empty strings, which isAvailable treats as absent.
		String sinatoken = sp.getString("sinaToken", "");
		String sinatokenSecret = sp.getString("sinatokenSecret", "");
		if(isAvailable(sinatoken) && isAvailable(sinatokenSecret)){
			try {
				AccessToken accestoken=new AccessToken(sinatoken,sinatokenSecret);
				OAuthConstant.getInstance().setAccessToken(accestoken);
				// Consumer key and secret are set as system properties before the client is
				// obtained from OAuthConstant.
				System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
				System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
				mApi = OAuthConstant.getInstance().getWeibo();
				mApi.setToken(sinatoken, sinatokenSecret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The first call to the database singleton here passes the application context.
		DB.getInstance(mContext);
		
	}

	/**
	 * True for any non-null, non-empty string; whitespace-only values count as available.
	 */
	boolean isAvailable(String s) {
		if (s != null && !"".equals(s)) {
			return true;
		}
		return false;
	}
	

}
