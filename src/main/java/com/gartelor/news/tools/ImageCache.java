package com.gartelor.news.tools;

import android.graphics.Bitmap;

import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.R;

/**
 * Contract for bitmap caches keyed by string, plus a shared default bitmap. That bitmap is built
 * from a drawable when the interface is first initialized, which needs
 * NewsEnergyApplication.mContext to be set by then.
 */
public interface ImageCache {
	public Bitmap get(String key);

	public void put(String key, Bitmap bmp);
		
	/**
	 * Interface fields are implicitly static and final, so this bitmap is built once and shared by
	 * every implementation.
	 */
	public static Bitmap mDefaultBitmap = Util.drawableToBitmap(NewsEnergyApplication.mContext.getResources().getDrawable(R.drawable.user_default_photo));
	
}
