package com.sydalia.ui;

import android.graphics.Bitmap;

import zallaVel.MetroMainAct;

/**
 * A home screen that shows the router status pushed by the heartbeat (MetroMainAct). The home
 * screen keeps part of its state in statics, which outlive one activity: init() starts that state
 * fresh once per process (App.onCreate, after the theme reset), and HomeState.release() drops it
 * when the home screen is destroyed, so the next one starts clean.
 */
public interface HomeStatusListener {

	static void init() {
		HomeState.release();
	}

	/** The static state of the home screen. */
	class HomeState {
		public static void release() {
			MetroMainAct.isExtender = false;
			MetroMainAct.networkChangeFlag = 0;
			MetroMainAct.placeholderBitmap = recycle(MetroMainAct.placeholderBitmap);
			MetroMainAct.backgroundBitmap = recycle(MetroMainAct.backgroundBitmap);
		}

		private static Bitmap recycle(Bitmap bitmap) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return null;
		}
	}
}
