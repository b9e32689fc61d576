/*
 * Shows the HTTP share login screen. It reads the mark-mode extra, picks a title and builds a
 * vertical root with a warning text above the HTTPShareLayout form, which is placed among weighted
 * columns. The mode extra is an int ordinal of Mode, so callers pass Mode.ordinal() under
 * EXTRA_MARK_MODE. Home, back and destroy each call clearState before the activity goes away.
 */
package com.sydalia.ui.file.HTTPShare;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.WeightLayoutUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;

public class HttpShareLoginAct  extends Activity {
	HTTPShareLayout layout;
	public static String EXTRA_HTTP_SHARE = "http_share";
	public static String EXTRA_URL = "data_url";
	public static String EXTRA_USER = "data_usr";
	public static String EXTRA_PASSWORD = "data_pass";
	public static String EXTRA_MARK_MODE = "MARK_MODE";
	public static enum Mode
	{	
		mode_normal,
		mode_config_access
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UiUtils.enableHomeButton(getActionBar());
        // A missing extra falls back to mode_normal. Any value other than the mode_config_access
        // ordinal gets the normal title and layout.
        int mode = this.getIntent().getIntExtra(EXTRA_MARK_MODE, Mode.mode_normal.ordinal());
        if(mode==Mode.mode_config_access.ordinal()){
			setTitle("Config HTTP Share Access");
		}else{
	        String title = getResources().getString(R.string.httpshare);
	        setTitle(title);
		}		
        
        // The boolean tells the layout whether it is in config-access mode.
        layout = new HTTPShareLayout(this, mode==Mode.mode_config_access.ordinal());                
        
        LinearLayout ll = wrapLayout(layout);  
                    
        int padding = UiUtils.dpToPx(this, 10);  
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        
        TextView warning = new TextView(this);
	    warning.setTextSize(13);
	    warning.setGravity(Gravity.BOTTOM|Gravity.LEFT);
	    warning.setPadding(padding, 0, padding, 0);
	    warning.setTextColor(0xffffffff);	 
	    warning.setText(getResources().getString(R.string.httpshare_warning));
	    // Both children get zero height with weights 0.3 and 0.7, so the warning fills the top 30%
	    // of the root and the form the remaining 70%.
	    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);	       
	    warning.setLayoutParams(lp);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.7f);	       
        ll.setLayoutParams(lp);
 		// add views
        root.addView(warning);
 		root.addView(ll);
                
		// background
 		if(BaseTheme.brand==BaseTheme.Brand.HAIER_SMARTFREN_OPENGL){
			UiUtils.setBackgroundCompat(root, UiUtils.loadAssetDrawable(this, "res/smartfren_haier/sydalia_data_black.jpg"));
		}
		else if(BaseTheme.brand==BaseTheme.Brand.HAIER_SMARTFREN_METRO){
			DisplayMetrics metrics = getResources().getDisplayMetrics();
		    int width; 
		    int height;

		    width = metrics.widthPixels>=800 ? 800 : metrics.widthPixels;
		    height = metrics.heightPixels>=1200 ? 1200 : metrics.heightPixels;
		    root.setBackgroundResource(R.drawable.login_802);
		}
		else{
			UiUtils.setBackgroundCompat(ll, UiUtils.loadAssetDrawable(this, "res/sydalia/sydalia_data_black.jpg"));
		}
        
        
        BaseTheme.getInstance().enableSwipeBack(this, null);	
        setContentView(root);
    }

	/**
	 * Gives the child full-size params and puts it in a vertical container. That one container is
	 * handed to WeightLayoutUtil with weights 1, 2 and 1, inside a horizontal container that fills
	 * its parent.
	 */
	private LinearLayout wrapLayout(LinearLayout child)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		child.setLayoutParams(lp);
		
		LinearLayout vertical = new LinearLayout(this);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.addView(child);
		ArrayList<View> viewList = new ArrayList<View>();	
		viewList.add(vertical);
		ArrayList<Integer> weights = new ArrayList<Integer>();	
		weights.add(1);
		weights.add(2);
		weights.add(1);
		   
		LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WeightLayoutUtil.addHorizontalWeighted(ll, viewList, weights);
        
        return ll;
	}
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int itemId = item.getItemId();
		// The action-bar home button, enabled in onCreate, calls clearState and closes the
		// activity.
		if (itemId == android.R.id.home) {
			clearState();
			finish();			
			return true;
		} 
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override	
	public void onBackPressed () 
	{
		clearState();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() 
	{
		clearState();		
		super.onDestroy();
	}
	
	private void clearState()
	{
		
	}
}
