/*
 * Wraps an activity's window content in a FrameLayout so that a rightward drag slides the whole
 * screen away. Down and move events are intercepted only when the drag starts within edgeWidth,
 * moves beyond the touch slop, and stays near horizontal. On release the content either settles
 * off screen, then the activity finishes, or scrolls back. A quick rightward fling finishes at
 * once. A touch inside a ViewPager that is past its first page is left for the pager to handle.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.id.parastar.mv007.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private Activity activity;

    private final static String TAG = "SwipeBackLayout";
    private View contentView;

    private Drawable shadow;

    /**
     * Set once the horizontal move passes touchSlop; content only scrolls while it is true.
     */
    private boolean isDragging;

    private int touchSlop;

    /**
     * Raw screen coordinates of the down event, shared by intercept, touch and fling handling.
     */
    private int downX;
    private int downY;

    /**
     * Previous raw x, used to get the per-move delta.
     */
    private int lastX;

    private Scroller scroller;

    /**
     * Width taken from the last changed layout, used as the finish threshold and the settle
     * distance.
     */
    private int contentWidth;

    private GestureDetector gestureDetector;

    private int edgeWidth;

    private boolean isFinishing;

    /**
     * Filled in onLayout by walking the child tree.
     */
    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        shadow = this.getResources().getDrawable(R.drawable.shadow_left);
        // Drags must start in the left three quarters, e.g. 810 px on a 1080 px screen.
        edgeWidth = (context.getResources().getDisplayMetrics().widthPixels) * 3 / 4;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            // slide = end - start
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null, so the recorded down point is used instead.
                float startX = downX;
                float startY = downY;
                if (e1 != null) {
                    startX = e1.getX();
                    startY = e1.getY();
                }
                // vertical drift must stay small
                if (Math.abs(startY - e2.getY()) > maxVerticalDrift) {
                    return false;
                }

                // slide enough range and velocity
                if (e2.getX() - startX > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
                    activity.finish();
                    activity.overridePendingTransition(0, R.anim.base_slide_right_out);
                    return true;
                } else if (startX - e2.getX() > minFlingDistance && Math.abs(velocityX) < minFlingVelocity) {
                    // reverse slide: ignored
                }

                return false;
            }

        });
    }

    /**
     * Unlike the one-argument constructor, this one creates no gesture detector and leaves
     * edgeWidth at 0.
     */
    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        shadow = this.getResources().getDrawable(R.drawable.shadow_left);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Moves the activity's decor content into this layout.
     *
     * @param activity the activity to wrap
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The theme's window background is applied to the moved child so that the area behind it
        // is covered.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.windowBackground
        });
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // The child must leave the decor before addView, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    private void setContentView(View child) {
        // After addView the child's parent is this layout, so contentView is this layout;
        // scrolling it shifts the wrapped content.
        contentView = (View) child.getParent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewPager touchedViewPager = findPagerAt(viewPagers, ev);
        // A pager that is not on its first page keeps its own horizontal swipes.
        if (touchedViewPager != null && touchedViewPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) ev.getRawX();
                if (downX > edgeWidth) {
                    return false;
                }
                // E.g. with a slop of 16 px, a move of 20 px right and 10 px vertically (under 32)
                // is intercepted.
                if ((currentX - downX > touchSlop) && Math.abs((int) ev.getRawY() - downY) < touchSlop * 2) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that started past edgeWidth are not handled.
        if (downX > edgeWidth) {
            return false;
        }

        // The null check covers constructors that create no detector; a fling it consumes ends
        // handling here.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) ev.getRawX();
                // E.g. lastX 300, currentX 320 gives dx -20, and scrollBy(-20) moves the content
                // 20 px right.
                int dx = lastX - currentX;
                lastX = currentX;
                if ((currentX - downX > touchSlop) && Math.abs((int) ev.getRawY() - downY) < touchSlop * 2) {
                    isDragging = true;
                }

                // Content follows only while the finger is at or right of the down point.
                if (currentX - downX >= 0 && isDragging) {
                    contentView.scrollBy(dx, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                isDragging = false;
                // E.g. at width 1080 the content must be scrolled to -540 or further left to
                // finish.
                if (contentView.getScrollX() <= -contentWidth / 2) {
                    isFinishing = true;
                    settleOpen();
                } else {
                    scrollBack();
                    isFinishing = false;
                }
                break;
        }
        // Always returns true, so this view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * collect all ViewPagers in my view hierarchy
     */
    private void collectViewPagers(List<ViewPager> viewPagers, ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // A ViewPager is recorded and its own children are not searched.
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                collectViewPagers(viewPagers, (ViewGroup) child);
            }
        }
    }

    /**
     * find which ViewPager contains (x,y)
     */
    private ViewPager findPagerAt(List<ViewPager> viewPagers, MotionEvent ev) {
        // Null or empty list means no pager can be hit.
        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }

        Rect hitRect = new Rect();
        int[] location = new int[2];
        for (ViewPager pager : viewPagers) {
            pager.getLocationOnScreen(location);
            // Hit rect in screen coordinates, matching the raw event coordinates tested below.
            hitRect.set(location[0], location[1], location[0] + pager.getWidth(), location[1] + pager.getHeight());
            if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return pager;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The pager list is refilled on each changed layout.
            contentWidth = getWidth();

            collectViewPagers(viewPagers, this);
            Log.i(TAG, "ViewPager size = " + viewPagers.size());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && contentView != null) {
            // The shadow sits just left of the content's left edge and spans its full height.
            int left = contentView.getLeft() - shadow.getIntrinsicWidth();
            int right = left + shadow.getIntrinsicWidth();
            int top = contentView.getTop();
            int bottom = contentView.getBottom();
            shadow.setBounds(left, top, right, bottom);
            shadow.draw(canvas);
        }
    }

    private void settleOpen() {
        // E.g. width 1080 and scrollX -600 give distanceX 480, so the scroll ends at -1079 over
        // 480 ms.
        int distanceX = contentView.getScrollX() + contentWidth;
        scroller.startScroll(contentView.getScrollX(), 0, -distanceX + 1, 0, Math.abs(distanceX));
        postInvalidate();
    }

    private void scrollBack() {
        int distanceX = contentView.getScrollX();
        // Returns to scrollX 0 with a duration in ms equal to the distance in px.
        scroller.startScroll(contentView.getScrollX(), 0, -distanceX, 0, Math.abs(distanceX));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the content to the scroller's position and asks for another frame until
        // the scroll ends.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // The activity finishes only after a settle that was started by a release past the
            // threshold.
            if (scroller.isFinished() && isFinishing) {
                activity.finish();
                activity.overridePendingTransition(0, R.anim.base_slide_right_out);
            }
        }
    }

    /** 滑动距离超过此值后执行finish() */
    private final int minFlingDistance = 120;
    /** 滑动允许的垂直误差 */
    private final int maxVerticalDrift = 250;
    /** 最小的滑动速度 */
    private final int minFlingVelocity = 400;

}
