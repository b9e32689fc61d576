/*
 * Hosts a scrollable mobile-settings screen. onCreate registers a broadcast receiver, builds a
 * SetMobileLayout, wraps it in a full-height ScrollView and enables swipe-back. The home button,
 * the back key and destruction each call stopLayout, which signals the layout through its
 * LoadListener callback so it can stop. Any of three broadcast actions dismisses open dialogs and
 * closes the screen.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class SetMobileAct extends Activity {
	/**
	 * Typed as LoadListener but added to the ScrollView as a View, so any object assigned here
	 * must be both.
	 */
	LoadListener layout;
	BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; the field holds the single receiver instance
		// that was registered.
		unregisterReceiver(receiver);
		// Home and back also call stopLayout before the activity finishes, so onLoaded can run
		// twice for one screen and must tolerate a repeat call.
		stopLayout();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = this.getActionBar();
		if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
			setTitle("CONNECTION");
		}
		registerActionReceiver();
		UiUtils.enableHomeButton(actionBar);
		if (UiUtils.environment == UiUtils.ServerEnv.prod_6600) {
			layout = new SetMobileLayout(this);
		} else {
			layout = new SetMobileLayout(this);
		}
		ScrollView scroll = new ScrollView(this);
		// Fill-viewport stretches a short layout to the full screen height.
		scroll.setFillViewport(true);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView((View) layout);
		BaseTheme.getInstance().enableSwipeBack(this, null);
		setContentView(scroll);

	}

	@Override
	public void finish() {
		super.finish();
		// An enter animation of 0 means none; the closing screen slides out to the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 标题栏按钮点击方法

		switch (item.getItemId()) {
		case android.R.id.home:
			stopLayout();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		stopLayout();
		super.onBackPressed();
	}

	private void stopLayout() {
		layout.onLoaded();
	}

	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		// Priority only orders delivery of ordered broadcasts; for normal broadcasts every
		// matching receiver gets the intent.
		filter.setPriority(1000);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					DialogUtil.dismissAll();
					SetMobileAct.this.finish();
				}
			};
		}
		registerReceiver(receiver, filter);
	}
}
