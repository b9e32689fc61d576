/*
 * Supplies the COMMON1_HAIER_SMART brand's fixed colours, a one-pixel border drawable, and a
 * padded button with white text built from its primary and secondary colours.
 */
package com.sydalia.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public class HaierTheme {
	
	public static void applyBorder(View view) {
		GradientDrawable gd = new GradientDrawable();
		// Colour 0 is fully transparent, so only the one-pixel stroke in the primary colour is
		// drawn.
		gd.setColor(0);
		gd.setStroke(1, getPrimaryColor());
		UiUtils.setBackgroundCompat(view, gd);
	}

	public static MyButton createButton(Context context) {
		MyButton button = new MyButton(context, getPrimaryColor(), getSecondaryColor(), true);
		button.setMinWidth(0);
		button.setMinHeight(0);
		// Padding is 10dp vertically and 15dp horizontally, converted to pixels for the screen
		// density.
		int hPadding = UiUtils.dpToPx(context, 10);
		int wPadding = UiUtils.dpToPx(context, 15);
		button.setPadding(wPadding, hPadding, wPadding, hPadding);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		return button;
	}
	
	public static int getPrimaryColor() {
		return 0xff388e3a;
	}
	
	public static int getSecondaryColor() {
		return 0xff277d2b;
	}
	
	public static int getTertiaryColor() {
		return 0xff517d8a;
	}
}
