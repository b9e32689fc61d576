/*
 * Two side-by-side text segments act as a single-choice toggle, with the left one selected at
 * start. Clicking the unselected segment swaps the selected states and reports index 0 (left) or 1
 * (right) to the listener; clicking the selected one does nothing. Text colour comes from a
 * selector resource that follows the selected state. BaseTheme.brand picks the resources, bold
 * text and text size.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.navigation.BaseTheme;

public class SegmentView extends LinearLayout {

	private OnSegmentViewClickListener listener;
	
	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SegmentView(Context context) {
		super(context);
		initViews();
	}

	private TextView leftSegment;
	private TextView rightSegment;
	
	/**
	 * Exactly one segment is selected at any time, so false means the right segment is selected.
	 */
	public boolean isLeftSelected()
	{
		return leftSegment.isSelected();
	}
	
	private void initViews() {

		leftSegment = new TextView(getContext());
		rightSegment = new TextView(getContext());
		// 0 width so weight will decide size
		leftSegment.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// 0 width so weight will decide size
		rightSegment.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		leftSegment.setText( getContext().getResources().getString(R.string.w_allfiles) );
		rightSegment.setText( getContext().getResources().getString(R.string.w_filefilter) );
		
		// The two listed brands get fake-bold text at 14dip with their own selector and
		// backgrounds; every other brand gets the default selector, normal weight and 16dip.
		if( BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO || BaseTheme.brand == BaseTheme.Brand.ZTE_MTS) 
		{
			XmlResourceParser xml = null;
			
			// These two branches cover both brands admitted above, so xml is set before the try
			// below uses it.
			if( BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO )
				xml = getResources().getXml(R.drawable.seg_text_color_selector);
			else if ( BaseTheme.brand == BaseTheme.Brand.ZTE_MTS)
				xml = getResources().getXml(R.drawable.seg_text_color_selector_mts);
			
			leftSegment.getPaint().setFakeBoldText(true);
			rightSegment.getPaint().setFakeBoldText(true);
			// If parsing the selector fails, the exception is swallowed and the default text
			// colour stays; the parser is closed either way.
			try {
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xml);
				leftSegment.setTextColor(csl);
				rightSegment.setTextColor(csl);
			} catch (Exception e) {
			} finally {
				xml.close();
				
			}
			
			leftSegment.setGravity(Gravity.CENTER);
			rightSegment.setGravity(Gravity.CENTER);
			
			leftSegment.setPadding(3, 6, 3, 6);
			rightSegment.setPadding(3, 6, 3, 6);
			
			setSegmentTextSize( 14 );
			
			if( BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO ) {
				leftSegment.setBackgroundResource(R.drawable.seg_left);
				rightSegment.setBackgroundResource(R.drawable.seg_right);
			}else if ( BaseTheme.brand == BaseTheme.Brand.ZTE_MTS) {
				leftSegment.setBackgroundResource(R.drawable.seg_left_mts);
				rightSegment.setBackgroundResource(R.drawable.seg_right_mts);
			}
		}else {
			XmlResourceParser xml = getResources().getXml(R.drawable.seg_text_color_selector);
			try {
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xml);
				leftSegment.setTextColor(csl);
				rightSegment.setTextColor(csl);	
			} catch (Exception e) {
			} finally {
				xml.close();
				
			}
			
			leftSegment.setGravity(Gravity.CENTER);
			rightSegment.setGravity(Gravity.CENTER);
			
			leftSegment.setPadding(3, 6, 3, 6);
			rightSegment.setPadding(3, 6, 3, 6);
			
			setSegmentTextSize( 16 );
			
			leftSegment.setBackgroundResource(R.drawable.seg_left);
			rightSegment.setBackgroundResource(R.drawable.seg_right);
		}
		
		
		// Set before the click listeners are attached, so this initial selection fires no
		// callback.
		leftSegment.setSelected(true);
		
		// Clearing first leaves exactly the two segments, left then right, sharing the width
		// equally through their weights of 1.
		removeAllViews();
		addView(leftSegment);
		addView(rightSegment);
		invalidate();

		leftSegment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Returning early keeps a repeated click on the selected segment from notifying
				// the listener again.
				if (leftSegment.isSelected())
					return;

				leftSegment.setSelected(true);
				rightSegment.setSelected(false);
				
				if (listener != null)
					listener.onSegmentClick(leftSegment, 0);
			}
		});

		rightSegment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (rightSegment.isSelected())
					return;
				
				rightSegment.setSelected(true);
				leftSegment.setSelected(false);
				
				if (listener != null)
					listener.onSegmentClick(rightSegment, 1);
				
			}
		});

	}
	
	public void setSegmentTextSize(int size)
	{
		// Sizes are in dip units and are applied to both segments alike.
		leftSegment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		rightSegment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	public void setOnSegmentViewClickListener(
			OnSegmentViewClickListener segmentListener)
	{
		// A null listener is allowed; clicks then still switch the selection.
		this.listener = segmentListener;
	}

	public static interface OnSegmentViewClickListener
	{
		/**
		 * Called when a segment in {@link SegmentView} is clicked.
		 * 
		 * @param v
		 *            the view that is clicked
		 * @param index
		 *            the new selected segment index
		 */
		public void onSegmentClick(View v, int index);
	}

}
