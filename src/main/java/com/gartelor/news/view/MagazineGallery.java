/*
 * A Gallery with no added behavior; its constructors pass straight to Gallery's, so it works from
 * code and from inflated layouts.
 */
package com.gartelor.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 网上报刊的封面画廊。
 */
public class MagazineGallery extends Gallery {

	public MagazineGallery(Context context) {
		super(context);
	}

	public MagazineGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagazineGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
