/*
 * Draws one dot per page of a ScrollViewGroup. bindScrollViewGroup copies the group's child count
 * and current page and stores itself in the group's pageControl field. The group then calls
 * pageChanged, which redraws and notifies an optional OnPageChangeListener. The count is read only
 * at binding, so bind after the pages are added.
 */
package com.gartelor.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页广告的页码圆点，当前页为红点，其余为灰点。
 */
public class PageControlView extends View {

	public interface OnPageChangeListener {
		void onPageChange(int currentIndex);
	}

	private OnPageChangeListener onPageChangeListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int count, currentIndex;

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void bindScrollViewGroup(ScrollViewGroup scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		currentIndex = scrollViewGroup.getCurrentScreenIndex();
		scrollViewGroup.pageControl = this;
		invalidate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	void pageChanged(int index) {
		currentIndex = index;
		invalidate();
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChange(index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for four radii, e.g. 24 px at density 2; width takes what the parent offers.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dot centres are four radii apart and the row is centred: count 3, radius 6 and width 480
		// give centres at 216, 240 and 264.
		float left = (getWidth() - (count - 1) * radius * 4) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentIndex ? Color.RED : Color.GRAY);
			canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}
