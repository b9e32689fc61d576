/*
 * Contract for computing an integer measurement of a given view.
 */
package com.sydalia.ui.Main;

import android.view.View;

public interface ViewMeasurer {
	public int measureView(View view);
}
