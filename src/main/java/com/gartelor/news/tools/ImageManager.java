/*
 * Holds bitmaps in a HashMap with no eviction; get returns null for unknown keys, and put replaces
 * an earlier bitmap.
 */
package com.gartelor.news.tools;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory ImageCache keyed by URL.
 */
public class ImageManager implements ImageCache {

	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public Bitmap get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Bitmap bmp) {
		mCache.put(key, bmp);
	}
}
