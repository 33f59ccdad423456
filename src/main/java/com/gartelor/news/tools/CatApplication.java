package com.gartelor.news.tools;

import android.app.Application;

import com.gartelor.news.data.BaokanContentData;

import java.util.ArrayList;

/**
 * Application subclass holding a process-wide static list of BaokanContentData, created empty when
 * the class loads. The setter replaces the shared reference, so code still holding the old list
 * does not see later changes.
 */
public class CatApplication extends Application {
	
	public static ArrayList<BaokanContentData> baokans;
	static {
		baokans = new ArrayList<BaokanContentData>();
	}
	
	public static ArrayList<BaokanContentData> getBaokans() {
		return baokans;
	}

	public static void setBaokans(ArrayList<BaokanContentData> baokans) {
		CatApplication.baokans = baokans;
	}
	
}
