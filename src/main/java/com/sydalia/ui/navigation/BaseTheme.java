/*
 * Selects per-brand look and navigation behaviour from the constant brand. The static initializer
 * sets shared static flags and UiUtils.environment. It calls MetroTheme.useLteBrand for the three
 * Haier brands or UiTheme.setDefaultBrand for ZTE_MTS, and any other brand leaves them at their
 * defaults. getInstance lazily returns a MetroTheme for HAIER_SMARTFREN_METRO and a plain
 * BaseTheme otherwise; the plain theme's start methods launch activities without animation. The
 * static helpers switch on brand to pick buttons, colours and borders from HaierTheme, MetroTheme
 * or UiTheme.
 */
package com.sydalia.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.MyButton;

public class BaseTheme { 
	
	public static enum Brand {
		SYDALIA,
		HAIER_SMARTFREN_METRO,
		HAIER_SMARTFREN_OPENGL,
		ZTE_MTS,
		COMMON1_HAIER_SMART,
		RELIANCE
	}
	
	public static final Brand brand = Brand.HAIER_SMARTFREN_METRO;
	
	static {
		// Runs once when BaseTheme is first initialized, so the flags below are already set the
		// first time any code reads them through this class.
		if (BaseTheme.brand == Brand.HAIER_SMARTFREN_METRO || BaseTheme.brand == Brand.HAIER_SMARTFREN_OPENGL ||BaseTheme.brand == Brand.COMMON1_HAIER_SMART) {
			MetroTheme.useLteBrand();
		} else if (BaseTheme.brand == Brand.ZTE_MTS) {
			UiTheme.setDefaultBrand();
		}
	}
	
	/**
	 * Filled in by the static initializer through MetroTheme.useLteBrand or
	 * UiTheme.setDefaultBrand; they stay false for SYDALIA and RELIANCE.
	 */
	public static boolean isLte;	
	public static boolean showTitleBar;
	public static boolean showBackButton;
	public static boolean isDebug;
	
	public static void reset() {
	}
	
	public void startPlain(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public void startPlainForResult(Context context, Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	public void applyEnterTransition(Context context, int overrideVersion) {
    }
	
	public void startWithAnim(Context context, Intent intent) {
		context.startActivity(intent);
	}
	/**
	 * Only an Activity can start for a result, so a non-Activity context starts nothing here,
	 * unlike startWithAnim.
	 */
	public void startWithAnimForResult(Context context, Intent intent, int requestCode) {
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}


	static BaseTheme instance;
	
	public static BaseTheme getInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (instance == null) {
			if (brand==Brand.HAIER_SMARTFREN_METRO) {
				instance = new MetroTheme();
			} else {
				instance = new BaseTheme();
			}
		}
		return instance;
	}
	
	public static void setActionBarTitle(String text,Context mContext) {
		CommonActNewActionBarWay.launchActivity(text,mContext);
	}
	
	/**
	 * Returns null for SYDALIA, HAIER_SMARTFREN_OPENGL and RELIANCE, so callers must handle null.
	 */
	public static MyButton createButton(Context context) {
		if (brand==Brand.COMMON1_HAIER_SMART) {
			return HaierTheme.createButton(context);
		} else if (brand==Brand.HAIER_SMARTFREN_METRO) {
			return MetroTheme.createSmartButton(context);
		} else if (brand==Brand.ZTE_MTS) {
			return UiTheme.createButton(context);
		}
		return null;
	}
	
	public void enableSwipeBack(Activity activity, View listView) {
		
    }
	
	/**
	 * Brands without a dedicated colour get a fixed opaque ARGB value.
	 */
	public static int getButtonColor(Context context) {
		if (brand==Brand.COMMON1_HAIER_SMART) {
			return HaierTheme.getTertiaryColor();
		} else if (brand == Brand.HAIER_SMARTFREN_METRO) {
			return context.getResources().getColor(R.color.smart_blue);
		} else if (brand == Brand.ZTE_MTS) {
			return UiTheme.getDarkGrayColor();
		}
		return 0xffe0e0e0;
	}
	
	/**
	 * For brands other than the three handled here, the view's background is left unchanged.
	 */
	public static void applyBorder(View view) {
		if (brand==Brand.COMMON1_HAIER_SMART) {
			HaierTheme.applyBorder(view);
		} else if (brand == Brand.HAIER_SMARTFREN_METRO) {
			view.setBackgroundResource(R.drawable.border_light_red_content_trans);
		} else if (brand==Brand.ZTE_MTS) {
			UiTheme.applyRedBorder(view);
		}
	}
	
	
}
