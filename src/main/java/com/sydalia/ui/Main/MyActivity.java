/*
 * Activity base whose finish also applies the BaseTheme enter transition with argument 0.
 */
package com.sydalia.ui.Main;

import android.app.Activity;

import com.sydalia.ui.navigation.BaseTheme;

public class MyActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
		BaseTheme.getInstance().applyEnterTransition(this, 0);
	}
}
