/*
 * A ListView whose rows can be swiped sideways and removed. dispatchTouchEvent records the touched
 * row and marks a swipe once the finger passes the touch slop horizontally or the x velocity
 * passes 600 px/s. onTouchEvent then scrolls that row's content and, on release, picks either a
 * slide-out or a return to zero. The Scroller runs the animation through computeScroll. After a
 * slide-out the row's height collapses, and then the RemoveListener gets the direction and adapter
 * position.
 */
package com.pages.other.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideCutListView extends ListView {

	public static enum Direction {
		RIGHT, LEFT;
	}

	public interface RemoveListener {
		void onRemove(Direction direction, int position);
	}

	private boolean swiping = false;
	private Direction swipeDirection;
	private int downX, downY;
	private int screenWidth;

	private Scroller scroller;
	private RemoveListener removeListener;

	private int downPosition;
	private View swipedView;
	protected long animDuration = 120;// ms
	boolean removing = false;
	private int touchSlop;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		scroller = new Scroller(context);
		
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	// Measure at full content height so every item is laid out
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits within MeasureSpec's 30 size bits, so it can be packed with
		// AT_MOST without clobbering the mode bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private VelocityTracker velocityTracker;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			trackVelocity(ev);
			// While a slide animation runs, a new touch does not replace downPosition or
			// swipedView, since computeScroll is still moving that row.
			if (!scroller.isFinished()) {
				return super.dispatchTouchEvent(ev);
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			
			downPosition = pointToPosition(downX, downY);
			if (downPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// The list only holds children for visible rows, so the child index is the adapter
			// position minus the first visible position.
			swipedView = getChildAt(downPosition - getFirstVisiblePosition());

			break;

		case MotionEvent.ACTION_MOVE:			
			if (!swiping) {
				trackVelocity(ev);
			}
			// && binds tighter than ||. A swipe starts on x velocity over 600 px/s, or on a
			// horizontal move past the slop while the vertical move stays under it.
			if (Math.abs(getScrollVelocity()) > 600|| 
				Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY()- downY) < touchSlop)
			{
				swiping = true;
			}
			
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) velocityTracker.getXVelocity();
		return velocity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping || downPosition == -1) {
			return super.onTouchEvent(ev);
		}
		requestDisallowInterceptTouchEvent(true);
		trackVelocity(ev);

		int actionMasked = ev.getAction();
		int x = (int) ev.getX();
		switch (actionMasked) {
		case MotionEvent.ACTION_MOVE:
			// A copy of the event is turned into ACTION_CANCEL and passed back through this
			// method. No case matches it, so it reaches ListView's own handler and ends the list's
			// scrolling and press state for this gesture.
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent
					.setAction(MotionEvent.ACTION_CANCEL
							| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			onTouchEvent(cancelEvent);
			cancelEvent.recycle();
			// Moves are incremental: a finger moving 15 px right gives deltaX −15, scrollX drops
			// by 15 and the row content shifts right. downX is then reset, so the next move is
			// measured from here.
			int deltaX = downX - x;
			downX = x;
			swipedView.scrollBy(deltaX, 0);
			return true;
		case MotionEvent.ACTION_UP:
			int velocity = getScrollVelocity();
			// computeCurrentVelocity(1000) gives pixels per second, and a positive value means
			// moving right.
			if (velocity > 600) {
				slideOutRight();
			} else if (velocity < -600) {
				slideOutLeft();
			} else {
				settle();
			}
			recycleVelocityTracker();
			swiping = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			swipedView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// A listener must be set by the time a slide-out finishes, or this throws.
			if (scroller.isFinished() && removing) {
				if (removeListener == null) {
					throw new NullPointerException(
							"RemoveListener is null, we should called setRemoveListener()");
				}

				// Rows other than the last collapse their height first. The last row is reported
				// at once and its scroll is reset.
				if (downPosition + 1 < getCount()) {
					animateRemove(swipedView, downPosition);
				} else {
					removeListener.onRemove(swipeDirection, downPosition);
					swipedView.scrollTo(0, 0);
				}
			}
			postInvalidate();
		}
	}

	private void slideOutRight() {
		removing = true;
		swipeDirection = Direction.RIGHT;
		// The scroll always ends at −screenWidth. Example: from scrollX −100 on a 1080-wide
		// screen, distance is 980 and the end is −1080, which puts the content fully off to the
		// right. slideOutLeft mirrors this and ends at +screenWidth.
		int distance = screenWidth + swipedView.getScrollX();
		int duration = 200;
		scroller.startScroll(swipedView.getScrollX(), 0, -distance, 0,
				Math.abs(duration));
		postInvalidate();
	}

	private void slideOutLeft() {
		removing = true;
		swipeDirection = Direction.LEFT;
		int distance = screenWidth - swipedView.getScrollX();
		int duration = 200;
		scroller.startScroll(swipedView.getScrollX(), 0, distance, 0,
				Math.abs(duration));
		postInvalidate();
	}

	private void settle() {
		int duration = 100;
		// Past half the screen width, the row keeps going out that way. Example with width 1080:
		// scrollX 600 slides out left, −600 slides out right, and 200 scrolls back by −200 over
		// 100 ms.
		if (swipedView.getScrollX() >= screenWidth / 2) {
			slideOutLeft();
		} else if (swipedView.getScrollX() <= -screenWidth / 2) {
			slideOutRight();
		} else {
			removing = false;
			int delta = -swipedView.getScrollX();
			Log.v("XX", "delta->" + delta);
			scroller.startScroll(swipedView.getScrollX(), 0, delta, 0, duration);
			postInvalidate();
		}
	}

	private void animateRemove(final View v, final int position) {
		// The height animates from the row's current height to 0 over animDuration. At the end the
		// listener is told, then the scroll and height are put back so ListView can reuse the same
		// view for another item.
		final ViewGroup.LayoutParams params = v.getLayoutParams();
		final int originalHeight = v.getHeight();
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0)
				.setDuration(animDuration);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (removeListener != null) {
					removeListener.onRemove(swipeDirection, position);
				}
				v.scrollTo(0, 0);
				ViewGroup.LayoutParams endParams = v.getLayoutParams();
				endParams.height = originalHeight;
				v.setLayoutParams(endParams);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				params.height = (Integer) valueAnimator.getAnimatedValue();
				v.setLayoutParams(params);
			}
		});
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}
}
