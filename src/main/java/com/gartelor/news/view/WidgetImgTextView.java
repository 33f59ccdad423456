/*
 * Lays out text beside a 120-pixel image on the right of a fixed 480-pixel width and draws both
 * into a bitmap. setText makes the inner TextUtil split the text into lines by measuring each
 * character. Lines next to the image are narrow and lines below it use the full width. The minimum
 * size, the measured size and getImgHeight all come from that line count. Call setBitmapSrc and
 * the screen size setters before getBitmap.
 */
package com.gartelor.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gartelor.news.activity.R;

import java.util.Vector;

public class WidgetImgTextView extends View{
	
	public WidgetImgTextView(Context context) {
		super(context);
	}
	public WidgetImgTextView(Context context,AttributeSet att) {
		super(context, att);
	}
	int textSize;
	private TextUtil mTextUtil = new TextUtil();
	Bitmap cache;
	int imgWidth;
	int imgHight;
	String textString;
	int screenWidth;
	int screenHight;
	/**
	 * This is static, so every instance shares whichever height setText or getImgHeight computed
	 * last.
	 */
	public static int min_img_high;
	
	/**
	 * The text starts at x 0 with its first baseline at y 20. If the text has fewer lines than the
	 * image spans, the height is 110; otherwise it is font height times line count. Width is
	 * always 480.
	 */
	public void setText(String txt, int size)
	{
		mTextUtil.SetText(txt, 0, 20, size);
		if( mTextUtil.ImageLine > mTextUtil.mRealLine)
		{
			this.setMinimumHeight(110);
			this.setMinimumWidth(480);
		}
		else
		{
			min_img_high = mTextUtil.mFontHeight * mTextUtil.mRealLine;
			this.setMinimumHeight(mTextUtil.mFontHeight * mTextUtil.mRealLine);
			this.setMinimumWidth(480);
		}
	}
	
	public void setBitmapSrc(Bitmap mBitmap){
		cache = mBitmap;
	}
	
	/**
	 * Ignores the parent's measure specs and reports exactly the minimum sizes set in setText.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getSuggestedMinimumWidth(),getSuggestedMinimumHeight());
	}
	
	public void setScreenWidth(int width){
		screenWidth = width;
	}
	public void setScreenHeight(int height){
		screenHight = height;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("WidgetImgTextView", "onTouchEvent()");
		return super.onTouchEvent(event);
	}
	Bitmap bitmap;
	public Bitmap getBitmap(){
        // Creates a new ARGB_8888 bitmap on every call. The image is drawn after the text, at x
        // screenWidth - 128 (8 padding plus 120 width) and y 10.
        bitmap=Bitmap.createBitmap(screenWidth,screenHight, Bitmap.Config.ARGB_8888);                
        Canvas canvasTemp = new Canvas(bitmap);
        canvasTemp.drawColor(Color.WHITE); 
        mTextUtil.DrawText(canvasTemp);
        canvasTemp.drawBitmap(cache, screenWidth-8-120, 10, new Paint());
    return bitmap;
	}
	public int getImgHeight(){
		if(mTextUtil.ImageLine>mTextUtil.mRealLine)
		{
			min_img_high = 110;
		}
		else
		{
			min_img_high = mTextUtil.mFontHeight * mTextUtil.mRealLine;
		}
		
		return min_img_high;
	}
	
	public class TextUtil
	{
		private int mTextPosx = 0;
		private int mTextPosy = 0;
		private int mTextWidth = 0;
		private int mFontHeight = 0;
		private int mRealLine = 0;
		private int ImageLine = 0;
		private int mCurrentLine = 0;
		private int mTextSize = 0;
		private String mStrText = "";
		private Vector mString = null;
		private Paint mPaint = null;
		private int imgWidth = 120;
		private int imgHight = 120;
		private int padingWidth = 8;
		
		public TextUtil()
		{
			mPaint = new Paint();
			mString = new Vector();
		}
		
		public void SetText(String StrText, int x, int y, int textsize)
		{
			mStrText = StrText;
			mTextPosx = x;
			mTextPosy = y;
			mTextSize = textsize;
			mString.clear();
			mPaint.setTextSize(mTextSize);
			mPaint.setColor(getResources().getColor(R.color.black));
			
			GetTextIfon();
		
		}
		
		// Splits the text into lines; the first lines leave room for the image on the right
		public void GetTextIfon()
		{
			int count;
			int istart = 0;
			mRealLine = 0;
			
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			mFontHeight =  (int) (Math.ceil(fm.descent - fm.top) + 2);
			Log.v("font test", "mFontHeight="+mFontHeight);
			// Gives the number of lines beside the image, ceil(120 / font height). For example, a
			// font height of 22 gives 5 remainder 10, so 6 lines.
			ImageLine = imgHight/mFontHeight;
			if(imgHight%mFontHeight != 0)
				ImageLine+=1;
			count = mStrText.length();
			// 480 - 120 - 16 = 344 pixels for lines beside the image. Once ImageLine lines are
			// filled, the width grows to 464.
			mTextWidth=480 - imgWidth -padingWidth*2;

			int w = 0;
			for(int i=0; i<count; i++)
			{
				char ch = mStrText.charAt(i);
				float[] widths = new float[1];
				String charText = String.valueOf(ch);
				mPaint.getTextWidths(charText, widths);
				w += (int)(Math.ceil(widths[0]));
				if(w > mTextWidth)
				{
					mRealLine += 1;
					mString.addElement(mStrText.substring(istart, i));
					istart = i;
					// Stepping back makes the character that overflowed get measured again as the
					// first character of the new line.
					i--;
					w = 0;
					if(mRealLine==ImageLine)
						mTextWidth = 480 -padingWidth*2;
				}
				else
				{
					// If the last character fits, the remaining text becomes the final line. Empty
					// text produces no lines, so mRealLine stays 0.
					if(i==count-1)
					{
						mRealLine += 1;
						mString.addElement(mStrText.substring(istart, count));
					}
				}
			}
		}
		
		public void DrawText(Canvas canvas)
		{
			int j=0;
			// mCurrentLine stays 0 here, so every line is drawn, each one font height below the
			// one before.
			for (int i = mCurrentLine; i < mRealLine; i++)
			{
				canvas.drawText((String) mString.elementAt(i), mTextPosx, mTextPosy + mFontHeight*j, mPaint);
				j++;
			}
		}
	
	}
}
