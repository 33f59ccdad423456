/*
 * Splits a string into lines by adding up the rounded width of each character, then draws the
 * lines downward from a settable position. getHeight gives the block's height so callers can place
 * what follows.
 */
package com.gartelor.news.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

/**
 * Text wrapped per character to the 480 px picture less 10 px each side, drawn line by line.
 */
public class TextUtil {
	private int mTextPosx = 0;
	private int mTextPosy = 0;
	private int mTextWidth = 480 - 10 * 2;
	private int mFontHeight = 0;
	private Vector<String> mString = new Vector<String>();
	private Paint mPaint = new Paint();

	public TextUtil(String text, int textSize) {
		mPaint.setTextSize(textSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// top is negative, so descent - top is the full glyph height; 2 px of spacing is added.
		mFontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		// Author or time can be missing: no lines.
		if (text == null) {
			return;
		}
		int istart = 0;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			w += (int) Math.ceil(mPaint.measureText(String.valueOf(text.charAt(i))));
			if (w > mTextWidth) {
				mString.addElement(text.substring(istart, i));
				istart = i;
				// Stepping i back makes the overflowing character start the next line.
				i--;
				w = 0;
			}
		}
		if (istart < text.length()) {
			mString.addElement(text.substring(istart));
		}
	}

	public int getHeight() {
		return mFontHeight * mString.size();
	}

	public void setmTextPosx(int mTextPosx) {
		this.mTextPosx = mTextPosx;
	}

	public void setmTextPosy(int mTextPosy) {
		this.mTextPosy = mTextPosy;
	}

	public void DrawText(Canvas canvas) {
		for (int j = 0; j < mString.size(); j++) {
			// mTextPosy is the first line's baseline, since drawText takes a baseline y.
			canvas.drawText(mString.elementAt(j), mTextPosx, mTextPosy + mFontHeight * j, mPaint);
		}
	}
}
