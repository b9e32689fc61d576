/*
 * One grid cell: a vertical LinearLayout holding a FrameLayout, with the check box over a 100dp
 * square image, and a small centred label below. PicAdapter sets the image, text and check state
 * through the public fields.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class ViewHolder extends LinearLayout
{
	public ImageView image;
	public TextView label;
	public CheckBox checkBox;

	public ViewHolder(Context context)
	{
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		
		checkBox = new CheckBox(context);
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		checkBox.setLayoutParams(lp3);
		// With focus and clicks turned off, the check box takes no touches, so taps reach the
		// grid's item listener, which toggles it.
		checkBox.setFocusable(false);
		checkBox.setFocusableInTouchMode(false);
		checkBox.setClickable(false);
		checkBox.setPadding(-UiUtils.dpToPx(context, 5), 0, 0, 0);
		
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int w = UiUtils.dpToPx(context, 100);
		image.setLayoutParams(new FrameLayout.LayoutParams(w, w, Gravity.CENTER));

		FrameLayout f = new FrameLayout(context);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		f.setLayoutParams(lp);
		f.setPadding(0, UiUtils.dpToPx(context, 5), 0, 0);
		f.addView(image);
		// Added after the image, so it is drawn over the image at the bottom right.
		f.addView(checkBox);
		
		this.addView(f);
	
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		this.addView(label);
	}
}
