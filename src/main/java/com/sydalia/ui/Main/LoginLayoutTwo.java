/*
 * Connecting screen that waits until its first size is known before building its views. It then
 * stacks spacer views, an asset logo and a status line over an asset background, with spacing
 * chosen by BaseTheme.brand. tick cycles the status line through four dotted variants of the
 * connecting message. It can be called before the views exist, and in that case only the index
 * advances.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.BaseTheme.Brand;
import com.sydalia.ui.navigation.UiTheme;

import style2.Style2Act;

public class LoginLayoutTwo extends LinearLayout implements Tickable {

	
	TextView statusText;
	String[] messages = { "Connecting Device", "Connecting Device.",
			"Connecting Device..", "Connecting Device...", };
	/**
	 * Index into messages, kept within 0..3 by both branches of tick.
	 */
	int messageIndex = 0;
	String themeName;
	String logoName;

	public LoginLayoutTwo(Context context, String logoName, String theme) {
		super(context);
		this.themeName = theme;
		this.logoName = logoName;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Build the views only once, when the size is first known.
		if (statusText != null) {
			return;
		}
		setOrientation(LinearLayout.VERTICAL);

		UiUtils.setBackgroundCompat(LoginLayoutTwo.this,
				UiUtils.loadAssetDrawable(getContext(), themeName));

		if (BaseTheme.brand == Brand.COMMON1_HAIER_SMART) {
			// Centers the logo vertically. With h = 1600 the logo is 200 px tall and the top
			// spacer is 800 - 100 = 700 px.
			int logoDisplayHeight = h / 8;
			addView(new OccupyView(getContext(), 1, h/2 - logoDisplayHeight / 2));
			Bitmap logo = UiUtils.loadAssetBitmap(getContext(), logoName);
			ImageView logoImage = new ImageView(getContext());
			UiUtils.applyFixedHeight(logoImage, logoDisplayHeight);
			logoImage.setImageBitmap(logo);
			logoImage.setScaleType(ScaleType.FIT_CENTER);
			addView(logoImage);
			addView(new OccupyView(getContext(), 1, h / 6));
		} else {
			// Other brands place a logo of h/8 between two spacers of h/3 each, for example 533 px
			// above and below when h = 1600.
			int top = h / 3;
			addView(new OccupyView(getContext(), 1, top));

			Bitmap logo = UiUtils.loadAssetBitmap(getContext(), logoName);
			ImageView logoImage = new ImageView(getContext());
			UiUtils.applyFixedHeight(logoImage, h / 8);
			logoImage.setImageBitmap(logo);
			logoImage.setScaleType(ScaleType.FIT_CENTER);
			addView(logoImage);
			addView(new OccupyView(getContext(), 1, top));
		}
		statusText = new TextView(getContext());
		if (BaseTheme.brand == Brand.ZTE_MTS) {
			statusText.setTypeface(UiTheme.getTypeface(getContext()));
			statusText.setTextSize(12.0F * Style2Act.scaleHeight(getContext()));
		}
		statusText.setText(messages[0]);
		if (BaseTheme.brand == Brand.COMMON1_HAIER_SMART) {
			statusText.setTextColor(0xff000000);
		} else {
			statusText.setTextColor(0xffffffff);
		}
		statusText.setGravity(Gravity.CENTER);
		UiUtils.applyMatchParent(statusText);
		// Replaces messages[0] with whichever message tick has reached, so ticks counted before
		// layout carry over.
		statusText.setText(messages[messageIndex]);
		addView(statusText);
	}

	@Override
	public void tick() {
		if (statusText == null) {
			messageIndex = (messageIndex + 1) % messages.length;
		} else {
			// Shows the current message and then advances. From index 3 it wraps to 0, so the text
			// cycles through all four entries.
			statusText.setText(messages[messageIndex]);
			messageIndex++;
			if (messageIndex > 3) {
				messageIndex = 0;
			}
		}
	}
}
