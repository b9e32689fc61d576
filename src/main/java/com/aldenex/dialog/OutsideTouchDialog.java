/*
 * A Dialog that reports touches landing outside its window to an optional listener. Every touch is
 * still passed on to the standard Dialog handling. A point counts as outside when it lies beyond
 * the decor view bounds widened by the window touch slop.
 */
package com.aldenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 *  点击窗口外面对话框
 */
public class OutsideTouchDialog extends Dialog {
	private OnOutsideTouchListener listener;

	public interface OnOutsideTouchListener{
		public void onOutsideTouched();
	}
	public OutsideTouchDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(isTouchOutside(getContext(), event)){
			if(listener != null){
				listener.onOutsideTouched();
			}
		}
		// Called after the listener, so default Dialog touch handling still runs for outside
		// touches.
		return super.onTouchEvent(event);
	}
	
	/**
	 * 	判断触摸点是否在窗口之外
	 */
	private boolean isTouchOutside(Context context, MotionEvent event){
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    // Example: with a slop of 8 px and a 300 px wide decor view, x = -5 counts as inside and x
	    // = 309 counts as outside.
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = getWindow().getDecorView();
	    return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
	            || (y > (decorView.getHeight() + slop));
	}
	
	/**
	 * 设置监听
	 */
	public void setOnOutsideTouchedListener(OnOutsideTouchListener listener){
		this.listener = listener;
	}
}
