/*
 * Contract for screens that build their views, bind a support Toolbar and refresh.
 */
package com.sydalia.ui.Main;

import android.support.v7.widget.Toolbar;

public interface ToolbarHost {
	public android.graphics.drawable.Drawable initViews();
	public void attachToolbar(Toolbar toolbar);
    public void refresh();
}
