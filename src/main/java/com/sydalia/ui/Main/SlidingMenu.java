/*
 * Lays out a fixed-width left menu, a narrow right panel and a full-size center view, and reveals
 * a side by scrolling the center view horizontally, not by moving the panels.
 * onInterceptTouchEvent decides from the drag direction whether to claim a gesture. onTouchEvent
 * then drags the center view within clamped limits and, on release, picks an open or closed target
 * from fling speed or position. animateTo starts a Scroller, and computeScroll applies its frames.
 * All three views must be set before the first touch, because the touch code dereferences them.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.id.parastar.mv007.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

public class SlidingMenu extends RelativeLayout {
    /**
     * The center view's scroll X when it rests closed; drag and settle logic treat any scroll
     * below it as the left menu being open. Because it is static, every instance shares it.
     */
    private static int menuOffset = -1; // 中间的offset
    /**
     * Set only by setLeftView, so it stays 0 until then, and every open target and half-way
     * threshold is 0 as well.
     */
    private int menuWidth;
    private View leftView; // 左边布局
    private View rightView;
    private View centerView; // 中间的布局
    private int centerWidth,
            centerHeight;
    private Scroller scroller; // 滚动控制类
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    /**
     * Becomes true once the current gesture is claimed for dragging and is reset on each
     * ACTION_DOWN; onTouchEvent scrolls the center view only while it is true.
     */
    private boolean intercepting = true;
    private int touchSlop; // 判断是否为滑动事件的临界值
	private boolean leftVisibleOnSettle = true;
	private boolean rightVisibleOnSettle = false;
     
    private Context context;

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenu(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    	this.context = context;
    	
    	this.scroller = new Scroller(getContext());
    	final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }
    
    public void setLeftView(View view) {
    	// The 250 dp width is also the fully open scroll position (-menuWidth) and sets the
    	// half-way threshold used on release.
    	menuWidth = UiUtils.dpToPx(getContext(), 250.0F);
        LayoutParams lp = new LayoutParams(menuWidth,LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) lp;
        lp2.addRule(ALIGN_PARENT_LEFT);
        view.setLayoutParams(lp);
        addView(view);
        leftView = view;
    }

    public View getLeftView(){
    	return leftView;
    }

    public View getRightView() { 
        return rightView; 
    }

    public void setRightView(View view) {
    	// The right panel is 10 px wide; getDetailViewWidth reads its laid-out width, so that
    	// width is 0 before the first layout pass.
    	LayoutParams params = new LayoutParams(10, LayoutParams.MATCH_PARENT);
    	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) params;
    	params2.addRule(ALIGN_PARENT_RIGHT);
        addView(view,params2);
        rightView = view;
    }

    public void setCenterView(View view) {
    	setBackgroundResource(R.drawable.winter_cut);
    	// The center view fills the layout.
    	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) lp;
    	lp2.addRule(CENTER_IN_PARENT);
        addView(view, lp2);
        centerView = view;
        // scrollBy adds to the current scroll, so a fresh view at 0 ends at menuOffset, the closed
        // position.
        centerView.scrollBy(menuOffset, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // postInvalidate only schedules a redraw, so it may be called from any thread.
        postInvalidate();
    }
    
    @Override
    public void computeScroll() {
        // Counts as done when the animation has ended or computeScrollOffset reports no further
        // frame; otherwise that call has already advanced the scroller's current position.
        boolean done = scroller.isFinished();
        if (!done) {
  	          done = !scroller.computeScrollOffset();
        }
        if (!done) {
        	int cx = centerView.getScrollX();
            int cy = centerView.getScrollY();
            int curX = scroller.getCurrX();
            int curY = scroller.getCurrY();
            if ((cx != curX || cy != curY) && centerView != null)
            	centerView.scrollTo(curX, curY);
        }
        // The left view gets a layout request in both branches; needsLayout, which animateTo sets,
        // is cleared on the first frame that is still running.
        if (!done && needsLayout) {
        	leftView.requestLayout();
            needsLayout = false;
        } else {
        	leftView.requestLayout();
        }
    }
    
    private boolean leftAllowed = true;
    private boolean rightAllowed = false;
    /**
     * leftAllowed gates drag interception and release settling, and rightAllowed adds a lower
     * bound of 0 while dragging; both also choose which panel is shown on each ACTION_DOWN.
     */
    public void setEnabledSides(boolean left, boolean right){
    	leftAllowed = left;
    	rightAllowed = right;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
           lastX = x;
           lastY = y;
           intercepting = false;
           // If both sides are allowed, the right branch runs last and wins, leaving only the
           // right panel visible.
           if(leftAllowed){
        	   leftView.setVisibility(View.VISIBLE);
        	   rightView.setVisibility(View.INVISIBLE);
           }
           if(rightAllowed){
        	   leftView.setVisibility(View.INVISIBLE);
        	   rightView.setVisibility(View.VISIBLE);
           }
           break;
        case MotionEvent.ACTION_MOVE:
           float dx = x - lastX;
           float xDiff = Math.abs(dx);
           float yDiff = Math.abs(y - lastY);
           // Claims the move only when horizontal travel exceeds touchSlop and also exceeds
           // vertical travel. With the left side allowed, it claims the move if the menu is
           // already partly open or the finger moves right. Example: touchSlop 16, dx +30, dy 4
           // from closed claims the drag.
           if (xDiff > touchSlop && xDiff > yDiff) {
        	   if(leftAllowed){
        		   if ((float)centerView.getScrollX() < menuOffset) {
        			   intercepting = true;
        			   // Resetting lastX here makes the first drag step in onTouchEvent start at
        			   // this point instead of jumping by the slop distance.
        			   lastX = x;
        		   }else if (dx > 0) {
        			   intercepting = true;
        			   lastX = x;
        		   }
        	   }
           }
           break;
        }
        return intercepting;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained on first use and kept, and it collects every event so the fling
        // speed can be read on release.
        if (velocityTracker == null) {
     	  velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
           // A new touch stops any running settle, so the finger takes over from the current
           // position.
           if (!scroller.isFinished()) {
        	  scroller.abortAnimation();
           }
           lastX = x;
           lastY = y;
           // When the center view sits at -menuWidth + menuOffset and the touch lands left of
           // menuWidth + menuOffset, returning false means this layout does not take the rest of
           // the gesture.
           if(centerView.getScrollX() == -getMenuViewWidth() + menuOffset && lastX < getMenuViewWidth() + menuOffset)
        	   return false;   
           break;
        case MotionEvent.ACTION_MOVE:
           if (intercepting) {
              // dx is positive when the finger moves left, which raises scroll X toward closed;
              // lastX advances on each move, so the steps are incremental.
              float dx = lastX - x;
              lastX = x;
              float cx = centerView.getScrollX();
              float scrollTo = cx + dx; // border detection
              // Keeps scroll X at or below menuOffset when left is allowed, and at or above 0 when
              // right is allowed.
              if(leftAllowed && scrollTo > menuOffset)
            	  scrollTo = menuOffset;
              if(rightAllowed && scrollTo < 0)
            	  scrollTo = 0;
              // Dragging right with the menu already open clamps scroll X to [-menuWidth, 0].
              // Example: menuWidth 750, cx -700, finger moves right 100 px, so scrollTo -800
              // becomes -750.
              if (dx < 0 && cx < menuOffset) {
            	  float op1 = -getMenuViewWidth();
                 	if (scrollTo > 0){
                 		scrollTo = 0;
                 	}
                 	else if (scrollTo < op1){
                 		scrollTo = op1;                		
                 	}
              }else if(dx > 0 && cx > menuOffset) {
            	  // Dragging left from right of menuOffset clamps scroll X to [0, right panel
            	  // width].
            	  float op1 = getDetailViewWidth();
                  if (scrollTo < 0) 
          		  	scrollTo = 0;                                
                  else if (scrollTo > op1)
           		  	scrollTo = op1;                	   
              }
              if (centerView != null)
            	  centerView.scrollTo((int)(scrollTo), centerView.getScrollY());
           }
           break;
        // The context is cast to MainActivity, so release handling works only inside that
        // activity; a touch-up reaches its GL view before any settling.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
           ((MainActivity)getContext()).glView.getMainLayer().getController().onTouchUp(0,0,0f);
           ((MainActivity)getContext()).glView.requestRender();
           if (intercepting) {
              final VelocityTracker tracker = velocityTracker;
              // Velocity is measured in pixels per 100 ms, and beyond ±50 the release counts as a
              // fling.
              tracker.computeCurrentVelocity(100);
              float initialVelocity = tracker.getXVelocity();
              int cx = centerView.getScrollX();
              int dx = 0;
              // Settles only at or left of the closed position with left allowed; otherwise dx
              // stays 0 and animateTo runs with no distance. Flings choose a side, and slow
              // releases snap to the nearer end. Example: menuWidth 750, cx -400, velocity 10;
              // -400 is below -375, so dx = -750 + 400 = -350, which opens the menu fully.
              if(cx <= menuOffset && leftAllowed){
            	  if(initialVelocity > 50){
            		  if (leftAllowed)
            			  dx = -getMenuViewWidth() - cx;
            	  }else if(initialVelocity < -50){
            		  if (leftAllowed)
            			  dx = menuOffset - cx;
						if (settlePending) {
							settlePending = false;
							this.setEnabledSides(leftVisibleOnSettle, rightVisibleOnSettle);
						}
            	  }else if(cx < -getMenuViewWidth() / 2){
            		  if (leftAllowed)
            			  dx = -getMenuViewWidth() - cx;
            	  }else if(cx >= -getMenuViewWidth() / 2){
            		  if (leftAllowed)
            			  dx = menuOffset - cx;
					  if (settlePending) {
						  settlePending = false;
						  this.setEnabledSides(leftVisibleOnSettle, rightVisibleOnSettle);
					  }
            	  }
              }
              animateTo(dx);
           }
           break;
        }
        return true;
    }

    public int getMenuViewWidth() { 
    	return menuWidth;
    }

    public int getDetailViewWidth() {
        if(rightView == null)
            return 0;
        return rightView.getWidth();
    }

    private boolean needsLayout = false;
    
    /**
     * Records which side the settle ends on. From a negative scroll, leftVisible means opening
     * further or holding; from 0 or above, rightVisible means moving right or holding. invalidate
     * then drives computeScroll frame by frame.
     */
    void animateTo(int dx) {
        int cx = centerView.getScrollX();
        needsLayout = true;
        // Starts a 200 ms settle animation; the fourth argument is the y delta, so the vertical
        // scroll on the center view is kept.
        scroller.startScroll(cx, centerView.getScrollY(), dx, 0, 200);
        if(cx < 0){
        	if(dx <= 0)
        		leftVisible = true;
        	else 
        		leftVisible = false;
        }
        else{
        	if(dx >= 0)
        		rightVisible = true;
        	else 
        		rightVisible = false;
        }
        invalidate();
    }

    /**
     * Returns the flag from the last animateTo call, not the view's actual visibility.
     */
    public boolean getLeftVisbility(){
    	return leftVisible;
    }

    public boolean getRightVisbility(){
    	return rightVisible;
    }
    
    public boolean leftVisible = false, rightVisible = false;

	private boolean settlePending = false;

	/**
	 * Left empty, so the layout paints only its background and children.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}
}
