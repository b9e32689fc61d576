/*
 * Builds one SMS row as a vertical stack: an inner vertical layout holding a bold title and a
 * right-aligned date, followed by a full-width body. The three TextViews are public so callers can
 * fill in text after construction.
 */
package com.sydalia.ui.SMS;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class SMSListItem extends LinearLayout {
	
	public TextView titleView;
	public TextView dateView;
	public TextView bodyView;
	
	public SMSListItem(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		// The title rows are added before the body, so the header sits above the message text.
		initTitleRows();
		initBody();
	}
	
	private void initTitleRows() {
		
		LinearLayout ll = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(ll);
		ll.setOrientation(LinearLayout.VERTICAL);
		addView(ll);
		
		{
			
			{
				
				titleView = new TextView (getContext());
				titleView.getPaint().setFakeBoldText(true);
				titleView.setTextSize(15);
				UiUtils.applyWrapContent(titleView);
				ll.addView(titleView);
			} 
			
			{
				dateView = new TextView (getContext());
				dateView.setTextSize(15);
				UiUtils.applyMatchWidthWrapHeight(dateView);
				// The date view spans the full width, which lets right gravity push its text to
				// the right edge.
				dateView.setGravity(Gravity.RIGHT);
				ll.addView(dateView);
			} 
		} 
	}

	private void initBody() {
		
		bodyView = new TextView(getContext());
		UiUtils.applyMatchWidthWrapHeight(bodyView);
		addView(bodyView);
		
	}

}
