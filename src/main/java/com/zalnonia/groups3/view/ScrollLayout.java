/*
 * Lays child i at x = i * width and shows one child at a time by scrolling. Touches drag the
 * scroll directly; on release, a fling or the nearest page picks the target, and snapToScreen
 * animates to it with the Scroller, which computeScroll drives. curScreen is the page being shown
 * or scrolled to.
 */
package com.zalnonia.groups3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each; a horizontal drag or fling moves one screen.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Pixels per second, as computeCurrentVelocity(1000) reports them.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen;
	private int touchSlop;
	private float lastMotionX;
	private boolean dragging;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurScreen() {
		return curScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the layout's own specs, so it is measured as a full page.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aligning only when idle keeps the page in place after a resize without cutting a
		// running animation short.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to a real page; with no children, min gives -1 and max lifts it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration in ms equals distance in px: 480 px takes 480 ms, and an already aligned page
		// takes 0.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		curScreen = whichScreen;
		invalidate();
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: width 480 and scrollX 700 give (700 + 240) / 480 = 1, and
		// scrollX 730 gives 2; width 0 keeps curScreen and avoids dividing by zero.
		snapToScreen(width == 0 ? curScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch on a moving page is taken at once, so the drag in onTouchEvent can stop the
			// animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The scroll follows the finger: moving right by 20 px lowers scrollX by 20. Edges are
			// not bounded here, and the snap on release brings the page back.
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, toward the previous page.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
