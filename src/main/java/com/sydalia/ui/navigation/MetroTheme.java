/*
 * Theme used when brand is HAIER_SMARTFREN_METRO. It adds slide transitions and swipe-back on top
 * of BaseTheme's plain navigation. startWithAnim and startWithAnimForResult mark the outgoing
 * intent with the boolean extra anim_ed and play an entry animation. They skip this for chooser
 * intents and for non-Activity contexts. applyEnterTransition reads anim_ed from an Activity's own
 * intent, so only screens opened through those methods play its translate pair. useLteBrand sets
 * BaseTheme's static flags and switches UiUtils.environment to prod_LTE.
 */
package com.sydalia.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.SwipeBackLayout;
import com.sydalia.ui.UiUtils;

import zallaVel.LoginPageLayout;

public class MetroTheme extends BaseTheme {
	
	
	public enum ThemeMode {
		UNKNOWN,
		TIME_HAIER_SMARTFREN_711,
		TIME_HAIER_SMARTFREN_9X07_START
	}
	public static ThemeMode themeMode = ThemeMode.UNKNOWN;
	
	public static void useLteBrand(){
		isDebug=false;		
		isLte=true;
		showTitleBar=true;
		showBackButton=true;
		UiUtils.environment= UiUtils.ServerEnv.prod_LTE;	
	}

	@Override
    public void enableSwipeBack(Activity activity, View listView) {
	    // Creates a SwipeBackLayout and attaches it to the given activity.
	    SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(activity);
	    mSwipeBackLayout.attachToActivity(activity);
    }
	
	@Override
    public void applyEnterTransition(Context context, int overrideVersion) {
	    if (context instanceof Activity) {
	    	Activity activity = (Activity) context;
	    	Intent intent = activity.getIntent();
	    	// getBooleanExtra defaults to false, so an activity whose intent lacks anim_ed keeps
	    	// its default transition.
	    	if (intent != null && intent.getBooleanExtra("anim_ed", false)) {
	    		activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	    	}
	    }
    }
	
	@Override
	public void startWithAnim(Context context, Intent intent) {
		
		boolean hasAnim = false;
		if (context instanceof Activity) {
			hasAnim = true;
			// Chooser intents get neither the extra nor the animation; an intent with any other
			// action, or with no action, gets both.
			String action = intent.getAction();				
			if (action != null) {
				if (action.equals(Intent.ACTION_CHOOSER)) {
					hasAnim = false;
				} else {
					intent.putExtra("anim_ed", true);
				}
			} else {
				intent.putExtra("anim_ed", true);
			}
		}
		// overridePendingTransition has to come right after startActivity to apply to this launch.
		context.startActivity(intent);
		
		if (hasAnim) {
			((Activity) context).overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
		}		
	}
	
	@Override
	public void startWithAnimForResult(Context context, Intent intent, int requestCode) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			boolean hasAnim = true;
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_CHOOSER)) {
					hasAnim = false;
				} else {
					intent.putExtra("anim_ed", true);
				}
			} else {
				intent.putExtra("anim_ed", true);
			}
			// For-result launches use the base_slide pair rather than the translate pair used by
			// startWithAnim; a non-Activity context starts nothing.
			activity.startActivityForResult(intent, requestCode);
			
			if (hasAnim) {
				activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		}
	}
	
	public static boolean isHaierSmartfren() {
		// True for both Smartfren brands but not for COMMON1_HAIER_SMART.
		return brand == Brand.HAIER_SMARTFREN_METRO || brand == Brand.HAIER_SMARTFREN_OPENGL;
	}
	
	public static MyButton createSmartButton(Context context) {
		// The button's two colours come from the smart_button_red resource and
		// LoginPageLayout.buttonPressedColor. Its vertical padding is 4dp, against 10dp in the
		// other themes' buttons.
		int color = context.getResources().getColor(R.color.smart_button_red);
		MyButton button = new MyButton(context, color, LoginPageLayout.buttonPressedColor, true);
		button.setMinWidth(0);
		button.setMinHeight(0);

		int hPadding = UiUtils.dpToPx(context, 4);
		int wPadding = UiUtils.dpToPx(context, 15);
		
		button.setPadding(wPadding, hPadding, wPadding, hPadding);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		return button;
	}
	
}
