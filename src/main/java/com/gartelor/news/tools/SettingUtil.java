/*
 * Reads and writes display and cache options and two pairs of account tokens, all kept in one
 * private SharedPreferences file named Setting. Each save opens an editor, puts its values and
 * commits. Each getter supplies its own default for a missing key, so reads work before anything
 * has been saved.
 */
package com.gartelor.news.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.config.C_SYSTEM_SETTING;

public class SettingUtil {
	public static void saveFontSize(Context cxt,int font_size){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit blocks until the write finishes, and its boolean result is discarded.
		editor.putInt("font_size", font_size);	
		editor.commit();
	}
	public static int getFontSize(Context cxt){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		// Until saveFontSize runs, the font size falls back to C_SYSTEM_SETTING.FONT_MID_SIZE.
		int font_size = preferences.getInt("font_size", C_SYSTEM_SETTING.FONT_MID_SIZE);
		return font_size;
	}
	public static void saveAutoClear(Context cxt,int auto_clear){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// There is no range check, so any int is stored exactly as given.
		editor.putInt("auto_clear", auto_clear);
		editor.commit();
	}
	public static int getAutoClear(Context cxt){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		// A missing auto_clear value reads as 0.
		int auto_clear = preferences.getInt("auto_clear", 0);
		return auto_clear;
	}
	/**
	 * 
	 * 存储是否自动启动自动清空缓存
	 * @param cxt
	 * @param start_auto_clear
	 */
	public static void saveStartAutoClear(Context cxt,boolean start_auto_clear){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("start_auto_clear", start_auto_clear);
		editor.commit();
	}
	public static boolean getStartAutoClear(Context cxt){
		SharedPreferences settings = cxt.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// start_auto_clear reads false until a value is saved.
		boolean start_auto_clear = settings.getBoolean("start_auto_clear", false);
		return start_auto_clear;
	}
	/**
	 * 
	 * 存储是否自动隐藏导航栏
	 * @param cxt
	 * @param auto_hide_nav
	 */
	public static void saveAutoHideNav(Context cxt,boolean auto_hide_nav){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("auto_hide_nav", auto_hide_nav);
		editor.commit();
	}
	public static boolean getAutoHideNav(Context cxt){
		SharedPreferences settings = cxt.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// Unlike the other boolean settings here, auto_hide_nav defaults to true.
		boolean auto_hide_nav = settings.getBoolean("auto_hide_nav", true);
		return auto_hide_nav;
	}
	/**
	 * 
	 * 存储是否启动自动刷新栏目
	 * @param cxt
	 * @param autoflush
	 */
	public static void saveAutoFlush(Context cxt,boolean autoflush){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("autoflush", autoflush);
		editor.commit();
	}
	public static boolean getAutoFlush(Context cxt){
		SharedPreferences settings = cxt.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		boolean autoflush = settings.getBoolean("autoflush", false);
		return autoflush;
	}
	
	public static void saveSinaAccount(Context cxt,String token,String tokenSecret){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Token and secret go under separate keys in a single commit, so both change together.
		editor.putString("sinaToken", token);
		editor.putString("sinatokenSecret", tokenSecret);
		editor.commit();
	}
	public static void loginOutSinaAct(Context cxt){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Logout writes empty strings instead of removing the keys, so later reads return ""
		// rather than a getter's default.
		editor.putString("sinaToken", "");
		editor.putString("sinatokenSecret", "");
		editor.commit();
		// Also clears the static API object held in NewsEnergyApplication.
		NewsEnergyApplication.mApi = null;
	}

	
	
	public static void saveTecentAccount(Context cxt,String token,String tokenSecret){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tecentToken", token);
		editor.putString("tecenttokenSecret", tokenSecret);
		editor.commit();
	}
	public static void loginOutTecentAct(Context cxt){
		SharedPreferences preferences = cxt.getSharedPreferences ("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clears the Tencent pair the same way as the Sina pair, but resets no static field.
		editor.putString("tecentToken", "");
		editor.putString("tecenttokenSecret", "");
		editor.commit();
	}

}
