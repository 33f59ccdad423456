/*
 * Declares one callback, refresh, which receives a string together with a bitmap.
 */
package com.gartelor.news.tools;

import android.graphics.Bitmap;

public interface ProfileImageCacheCallback {
		public void refresh(String string,Bitmap bitmap) ;
	}
