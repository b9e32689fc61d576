/*
 * Builds a themed download progress dialog whose sizes all derive from a width of 320 dp. A title,
 * a message and a padded horizontal progress bar are stacked by weights summing to 414, and the
 * window height is 414/1014 of the width. Callers reset the bar with setStatus and advance it with
 * updateProgress, using percentages from 0 to 100.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.WeightLayoutUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;

import java.util.ArrayList;

public class ProgressDialog2 extends Dialog {
	
	public TextView titleView;
	public TextView messageView;		
	ProgressBar progressBar;
	
	/**
	 * Resets the bar to 0 when the title changes, so a new phase starts empty.
	 */
	public void setStatus(String content)
	{
		titleView.setText(content);
		progressBar.setProgress(0);
	}
	
	/**
	 * percentage is on the 0 to 100 scale fixed by setMax(100).
	 */
	public void updateProgress(int percentage, String content)
	{
		messageView.setText(content);
		progressBar.setProgress(percentage);
	}

	public ProgressDialog2(Context context) 
	{
		super(context, R.style.bubble_dialog);		
		
		// If dpToPx returns 640, padding is 32 and the text size is 22 px (224/10, truncated).
		final int w = UiUtils.dpToPx(context, 320);
		final int padding = w / 20;
		final int textSize = padding * 7 / 10;
		
		LinearLayout ll = new LinearLayout(context);
		// The background depends on brand and theme: two themed assets, or else the raw download
		// drawable decoded into a bitmap.
		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO){
			UiUtils.setBackgroundCompat(ll, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/download_red.png"));				
		}
		else{
			if (UiTheme.isZteMts())
			{
				UiUtils.setBackgroundCompat(ll, UiUtils.loadAssetDrawable(getContext(), "res/mts/download_red.png"));
			}
			else
			{
			    Bitmap bitmap = UiUtils.decodeRawResource(context, R.drawable.download);
			    ll.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		}
		ll.setOrientation(LinearLayout.VERTICAL);
		
		titleView = new TextView(context);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, padding, 0);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// progress bar
	    LinearLayout ll2 = new LinearLayout(getContext());
	    ll2.setOrientation(LinearLayout.HORIZONTAL);
	    
	    OccupyView view = new OccupyView(getContext(), true);
		view.setFixedWidth(padding);
		ll2.addView(view);
	    
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		// The bar is w minus two paddings wide, and a fixed-width spacer on each side brings the
		// row back to w.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w - padding * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(lp);
		progressBar.setMax(100);
		ll2.addView(progressBar);
		
		OccupyView view2 = new OccupyView(getContext(), true);		
		view2.setFixedWidth(padding);
		ll2.addView(view2);			
		
	    ArrayList<View> al = new ArrayList<View>();
	    al.add(titleView);
	    al.add(messageView);	    
	    al.add(ll2);
	    
	    // Seven weights go with three views; 130+47+17+47+17+47+109 adds up to 414, the same value
	    // given to setWeightSum.
	    ArrayList<Integer> weights = new ArrayList<Integer>();
	    weights.add(130);
	    weights.add(47);	    	   
	    weights.add(17);
	    weights.add(47);
	    weights.add(17);
	    weights.add(47);	    	   
	    weights.add(109);
	    ll.setWeightSum(414);
	    	     
	    WeightLayoutUtil.addVerticalWeighted(ll, al, weights);
		    
		setContentView(ll);
		
		Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = w;
        // Height keeps a 414:1014 ratio to width: 640 px wide gives 264960/1014 = 261 px after
        // integer division.
        wl.height = w * 414 / 1014;
        window.setAttributes(wl);
	}
}
