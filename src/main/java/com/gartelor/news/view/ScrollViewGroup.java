/*
 * Places its children side by side, each at the group's full size, and pages between them by
 * scrolling. On release a step of -1, 0 or +1 is chosen, and snapToScreen animates there through
 * the Scroller, which computeScroll advances frame by frame. snapToScreen also clamps the index
 * and reports a new page to the bound PageControlView. A release without a drag goes to the
 * activity as a tap, so that activity must be a Main.
 */
package com.gartelor.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.gartelor.news.activity.Main;

/**
 * 首页横向翻页的广告条。事件按 getRawX 计算：Main 从子 ImageView 转来的 DOWN 与父控件自己收到的 DOWN
 * 只是重设起点，之后的 MOVE/UP 只到这里一次。一次手势最多翻一页。
 */
public class ScrollViewGroup extends ViewGroup {

	/**
	 * Pixels per second, since velocity is computed per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Activity activity;
	private Scroller scroller;
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	private int touchSlop;
	private float downX, lastX;
	private boolean moved;
	private int currentScreenIndex = 0;
	private int imageSingleTapUp = 0;
	PageControlView pageControl;

	public ScrollViewGroup(Context context) {
		this(context, null);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	public void setImageSingleTapUp(int index) {
		imageSingleTapUp = index;
	}

	/**
	 * Jumps without animation: abortAnimation leaves the scroller at its final X, which scrollTo
	 * applies at once.
	 */
	public void setCurrentScreenIndex(int index) {
		snapToScreen(index);
		scroller.abortAnimation();
		scrollTo(scroller.getFinalX(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
		}
		// Re-aligns to the current page after a size change, but not while an animation is
		// running.
		if (scroller.isFinished()) {
			scrollTo(currentScreenIndex * (r - l), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			velocityTracker.clear();
			downX = lastX = x;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once set, moved stays true for the whole gesture, so jitter within the slop never
			// scrolls.
			moved |= Math.abs(x - downX) > touchSlop;
			if (moved) {
				scrollBy((int) (lastX - x), 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float v = velocityTracker.getXVelocity();
			// A fast fling wins over distance. At width 480, v = -800 gives +1, a slow drag from
			// 400 to 150 (250 > 240) also gives +1, and a slow 200 px drag snaps back.
			int step = !moved ? 0 : Math.abs(v) > SNAP_VELOCITY ? (v < 0 ? 1 : -1)
					: Math.abs(downX - x) > getWidth() / 2 ? (downX > x ? 1 : -1) : 0;
			snapToScreen(currentScreenIndex + step);
			// CANCEL never counts as a tap.
			if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
				((Main) activity).mainImageClick(imageSingleTapUp);
			}
			return true;
		}
		velocityTracker.addMovement(event);
		return true;
	}

	private void snapToScreen(int index) {
		// Clamps the index, e.g. -1 becomes 0 and anything past the last child becomes the last.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		scroller.startScroll(getScrollX(), 0, index * getWidth() - getScrollX(), 0);
		invalidate();
		if (index != currentScreenIndex) {
			currentScreenIndex = index;
			if (pageControl != null) {
				pageControl.pageChanged(index);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
