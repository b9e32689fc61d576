/*
 * Holds the ZTE_MTS brand's styling. setDefaultBrand sets BaseTheme's flags for a non-LTE setup
 * and points UiUtils.environment at prod_6600. The other members supply fixed colours, a red
 * border, a translucent asset background, a cached asset font and a padded button with white text.
 */
package com.sydalia.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public class UiTheme {  

	static Typeface typeface;

	public static void setDefaultBrand() {
		BaseTheme.isDebug=false;		
		BaseTheme.isLte=false;
		BaseTheme.showTitleBar=true;
		BaseTheme.showBackButton=true;
		UiUtils.environment= UiUtils.ServerEnv.prod_6600;		
	}
	 
	public static void applyRedBorder(View view) {
		
		// Transparent fill with a one-pixel stroke in the mts_loght_red resource colour.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0);
		gd.setStroke(1, view.getResources().getColor(R.color.mts_loght_red));
		
		UiUtils.setBackgroundCompat(view, gd);
	}

	public static void applyBackground(View view) {
		UiUtils.setBackgroundCompat(view, loadBackgroundDrawable(view.getContext()));

	}

	public static BitmapDrawable loadBackgroundDrawable(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = 0;
		if (dm.widthPixels<480)
			width = dm.widthPixels;
		int height = 0;
		if (dm.heightPixels<830)
			height = dm.heightPixels;

		BitmapDrawable drawable = UiUtils.loadAssetDrawable(context, "res/mts/bk2.png");

		// Alpha 130 out of 255 leaves the background roughly half transparent.
		drawable.setAlpha(130);
		return drawable;
	}



	public static Typeface getTypeface(Context context) { 
		// The font is loaded from assets on the first call and reused after that, so the Context
		// argument matters only on that first call.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "font/mainfont.ttf");	
		}
		return typeface;
	}

	public static boolean isZteMts() {
		return BaseTheme.brand==BaseTheme.Brand.ZTE_MTS;	
	}
	
	public static int getDarkGrayColor() {
		return 0xff666666;
	}	
	
	public static int getAccentColor() {
		return 0xffd70100;
	}	
	
	public static int getRedButtonColor() {
		return 0xffc53030;
	}
	
	public static int getYellowColor() {
		return 0xfff33b3b;
	}
	
	public static int getSlateColor() {
		return 0xff444444;
	}

	public static MyButton createButton(Context context) {
		int pressed = getYellowColor();
		MyButton button = new MyButton(context, pressed, getRedButtonColor(), true);
		button.setMinWidth(0);
		button.setMinHeight(0);

		// The padding matches HaierTheme's buttons: 10dp vertically and 15dp horizontally.
		int hPadding = UiUtils.dpToPx(context, 10);
		int wPadding = UiUtils.dpToPx(context, 15);
		
		button.setPadding(wPadding, hPadding, wPadding, hPadding);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		return button;
	}

}
