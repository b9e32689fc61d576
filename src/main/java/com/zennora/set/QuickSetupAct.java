/*
 * Shows a QuickSetupLayout as the whole screen, with the action-bar home arrow enabled as an up
 * button. Leaving through home or back, and destruction, each call refreshLayout, which calls
 * stopThreads on the layout.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

public class QuickSetupAct extends Activity {
    QuickSetupLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	ActionBar actionBar = getActionBar();
    	// setHomeButtonEnabled exists only from API 14, hence the check for a version above 13.
    	if(Build.VERSION.SDK_INT>13){
            actionBar.setHomeButtonEnabled(true);
    	}
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        layout = new QuickSetupLayout(this);  
        setContentView(layout);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	refreshLayout();
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
    	refreshLayout();
    	super.onBackPressed();
    }
    /**
     * Can run more than once for a single close; for example, a back press runs it and onDestroy
     * runs it again.
     */
    private void refreshLayout() {
    	layout.stopThreads();
    }
    @Override
    protected void onDestroy() {
    	refreshLayout();
    	super.onDestroy();
    }
}
