/*
 * Vertical scroll container with elastic edges: onMeasure sums the children's heights into
 * contentHeight and onLayout stacks them top to bottom, each centred horizontally.
 * onInterceptTouchEvent takes over a drag once it passes the touch slop, then onTouchEvent scrolls
 * by each finger step through scrollBy, which damps movement past the content bounds. On release,
 * a slow or out-of-bounds gesture springs back through springBack, otherwise the Scroller flings,
 * and computeScroll applies the Scroller's position on each draw. lastMotionY, dragState and
 * activePointerId are shared between the two touch methods.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

import com.aldenex.util.Logger;

import java.util.Locale;

public class WdgScrollView extends ViewGroup {

	/**
	 * Set by getListView during layout to the last ListView child, if there is one.
	 */
	ListView listView;
	VelocityTracker velocityTracker;
	/**
	 * 0 idle, 1 dragging; set by onInterceptTouchEvent and cleared on down, up and cancel.
	 */
	int dragState = 0;
	Scroller scroller;
	int touchSlop = 0;
	int lastMotionY = 0;
	/**
	 * Sum of the visible children's measured heights from the last onMeasure, without margins or
	 * padding; the scroll bounds are 0 to contentHeight - getHeight().
	 */
	int contentHeight = 0;
	int minFlingVelocity = 0;
	private int maxFlingVelocity;
	int activePointerId = 0;
	boolean dragStarted = false;

	public WdgScrollView(Context context) {
		super(context);
		initScroller();
	}

	void initScroller() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// The slop and velocity values come from the density-scaled configuration.
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		contentHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams params = child.getLayoutParams();
				boolean wrappedWidth = params.width == LayoutParams.WRAP_CONTENT;
				boolean wrappedHeight = params.height == LayoutParams.WRAP_CONTENT;
				int childWidthMeasureSpec, childHeightMeasureSpec;
				if (child.getLayoutParams() instanceof MarginLayoutParams) {
					MarginLayoutParams margins = (MarginLayoutParams) params;

					if (wrappedWidth) {
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
								MeasureSpec.UNSPECIFIED);
					} else {
						childWidthMeasureSpec = getChildMeasureSpec(
								widthMeasureSpec, getPaddingLeft()
										+ getPaddingRight() + margins.leftMargin
										+ margins.rightMargin,
								params.width);
					}
					if (wrappedHeight) {
						childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
								MeasureSpec.UNSPECIFIED);
					} else {
						childHeightMeasureSpec = getChildMeasureSpec(
								heightMeasureSpec, getPaddingTop()
										+ getPaddingBottom()
										+ margins.topMargin
										+ margins.bottomMargin, margins.height);
					}
				} else {
					if (wrappedWidth) {
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
								MeasureSpec.UNSPECIFIED);
					} else {
						childWidthMeasureSpec = getChildMeasureSpec(
								widthMeasureSpec, getPaddingLeft()
										+ getPaddingRight(), params.width);
					}
					if (wrappedHeight) {
						childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
								MeasureSpec.UNSPECIFIED);
					} else {
						childHeightMeasureSpec = getChildMeasureSpec(
								heightMeasureSpec, getPaddingTop()
										+ getPaddingBottom(), params.height);
					}
				}
				// a height spec of 0 is UNSPECIFIED, so the child takes its full height
				child.measure(childWidthMeasureSpec, 0);
				// Adds the height from this pass's measure call.
				contentHeight += child.getMeasuredHeight();
			}
		}
		// The view's own size comes from the parent's specs here, not from contentHeight, so
		// content taller than the view is what gives room to scroll.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getListView();
		final int count = getChildCount();
		if (count == 0)
			return;
		int top = getPaddingTop();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child == null || child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams params = child.getLayoutParams();
			final int childHeight = child.getMeasuredHeight();
			int margin_top = 0, margin = 0, margin_right = 0, margin_bottom = 0;
			if (params instanceof MarginLayoutParams) {
				MarginLayoutParams child_param = ((MarginLayoutParams) params);
				margin = child_param.leftMargin;
				margin_top = child_param.topMargin;
				margin_right = child_param.rightMargin;
				margin_bottom = child_param.bottomMargin;
			} else {
				margin_bottom = margin = margin_top = margin_right = 0;
			}
			top += margin_top;
			int childRight1 = 0;
			// Width left after the horizontal margins; e.g. width 1080, no margins and a 1000 px
			// child give left 40 and right 1040.
			childRight1 = getWidth() - margin - margin_right;
			// children are centered horizontally and stacked vertically
			child.layout(
					margin + (childRight1 - child.getMeasuredWidth()) / 2, top,
					child.getMeasuredWidth()
							+ margin
							+ (childRight1 - child.getMeasuredWidth()) / 2, top
							+ childHeight);
			top += (childHeight + margin_bottom);
		}
		top += getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Once a drag is under way, every move is taken at once without rechecking the slop.
		if (action == MotionEvent.ACTION_MOVE && dragState != 0) {
			return true;
		}
		int y = (int) e.getY();
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			activePointerId = e.getPointerId(e.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE: {
			int dy = lastMotionY - y;
			int yd = Math.abs(dy);
			// E.g. touchSlop 8, lastMotionY 100, finger at 120: dy is -20, past the slop, so
			// lastMotionY becomes 108 and the first scroll step is 12 px.
			if (yd > touchSlop) {
				if (!dragStarted) {
					dragStarted = true;
					// On the first drag step lastMotionY is moved touchSlop toward the
					// finger, so the slop itself is not scrolled.
					if (lastMotionY < y) {
						lastMotionY += touchSlop;
					} else {
						lastMotionY -= touchSlop;
					}
				}
				dragState = 1;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragState = 0;
			dragStarted = false;
			break;
		// A new touch stops any running fling or spring-back, so the content halts under the
		// finger.
		case MotionEvent.ACTION_DOWN:
			lastMotionY = y;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scroller.forceFinished(true);
			}
			dragState = 0;
			break;
		}
		// Returning true steals the rest of the gesture from the children and sends it to
		// onTouchEvent.
		return dragState != 0;
	}

	@SuppressLint({ "Recycle", "ClickableViewAccessibility" })
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final int actionIndex = e.getActionIndex();
		// Every event goes into the tracker, so it is never null when ACTION_UP reads it.
		addMovementToTracker(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			activePointerId = e.getPointerId(0);
			final int y = (int) e.getY();
			lastMotionY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int activePointerIndex = e.findPointerIndex(activePointerId);
			if (activePointerIndex < 0) {
				activePointerIndex = 0;
			}
			// Moving the finger up makes deltaY positive and scrolls the content up: last 300, now
			// 280 gives scrollBy(0, 20).
			int deltaY = (int) (lastMotionY - e.getY(activePointerIndex));
			scrollBy(0, deltaY);
			lastMotionY = (int) e.getY(activePointerIndex);
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			activePointerId = e.getPointerId(actionIndex);
			lastMotionY = (int) (e.getY(actionIndex) + 0.5f);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int pi = e.getPointerId(actionIndex);
			if (pi == activePointerId) {
				// When the tracked pointer lifts, tracking moves to index 1 if it was index 0,
				// otherwise to index 0, and lastMotionY resets to that pointer so the content does
				// not jump.
				final int index = actionIndex == 0 ? 1 : 0;
				activePointerId = e.getPointerId(index);
				lastMotionY = (int) (e.getY(index) + 0.5f);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Units of 1000 give velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			Log.v("ADDC",
					formatVelocity(
							velocityTracker.getXVelocity(activePointerId),
							velocityTracker.getYVelocity(activePointerId)));
			// A release at or below the minimum fling speed, or with the content pulled past an
			// edge, springs back; otherwise it flings with the velocity negated, since an upward
			// finger gives negative velocity but must raise scrollY, bounded to 0 through
			// contentHeight - getHeight().
			if (Math.abs(velocityTracker.getYVelocity(activePointerId)) <= minFlingVelocity || isOutOfBounds()) {
				springBack();
			} else {
				scroller.fling(getScrollX(), getScrollY(), 0,
						-(int) velocityTracker.getYVelocity(activePointerId), 0,
						0, 0, contentHeight - getHeight());
			}
			dragState = 0;
			recycleVelocityTracker();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			dragState = 0;
			recycleVelocityTracker();
			break;
		}
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	public String formatVelocity(float velocityX, float velocityY) {
		return String.format("velocityX=%f|velocityY=%f", velocityX, velocityY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void scrollBy(int x, int y) {
		Logger.log(String
				.format(Locale.ENGLISH,
						"- scroll y = %d\n- view group height = %d\n- totle height = %d",
						getScrollY(), getHeight(), contentHeight));
		// Damping applies only when the view already sits past an edge before this step.
		if (getScrollY() < 0 || getScrollY() + getHeight() > contentHeight) {
			// damp the scroll the further it is past the content bounds
			float factor;
			if (getScrollY() < 0) {
				// Overshoot is measured in units of 48 px; below 48 px the factor is clamped to 1
				// and the step is not reduced.
				factor = Math.abs(getScrollY()) / 48f;
			} else {
				factor = (getScrollY() + getHeight() - contentHeight) / 48f;
			}
			if (factor < 1) {
				factor = 1f;
			}
			// E.g. at scrollY -96 the factor is 2, so a step of 10 becomes Math.round(5) = 5 and a
			// step of -10 becomes (int)(-5.5) = -5, since the cast truncates toward zero.
			y = y < 0 ? (int) (y / factor - 0.5f) : Math.round(y / factor);
		}
		super.scrollBy(x, y);
	}

	@Override
	public void computeScroll() {
		// Runs on each draw while the Scroller is animating; postInvalidate asks for another draw,
		// and this stops once computeScrollOffset reports the animation finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	private boolean isOutOfBounds() {
		return getScrollY() < 0 || getScrollY() + getHeight() > contentHeight;
	}

	private void springBack() {
		final int scrollY = getScrollY();
		final int height = getHeight();
		int dy = 0;
		// Content scrolled above the top, or shorter than the view, animates back to scrollY 0.
		if (scrollY < 0 || height > contentHeight) {
			dy = -scrollY;
			scroller.startScroll(0, getScrollY(), 0, dy);
			invalidate();
		} else if (scrollY + height > contentHeight) {
			// E.g. contentHeight 2000, height 800, scrollY 1300: dy is -100 and the content
			// settles at 1200, its bottom aligned with the view's.
			dy = -(scrollY + height - contentHeight);
			scroller.startScroll(0, getScrollY(), 0, dy);
			invalidate();
		}
	}

	private void addMovementToTracker(MotionEvent e) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void getListView() {
		int count = getChildCount();
		if (count < 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof ListView) {
				listView = (ListView) v;
			}
		}
	}
}
