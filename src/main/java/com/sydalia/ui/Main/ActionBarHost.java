/*
 * Contract for a screen that builds its views, binds an action bar and refreshes.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;

public interface ActionBarHost {
	public android.graphics.drawable.Drawable initViews();

	public void attachActionBar(ActionBar bar);

    public void refresh();

	public void prepare();

}
