/*
 * Builds a bordered vertical panel with a colored "Battery" heading and a status text line beneath
 * it, both inside an inner margined container. The constructor first measures a bold label string
 * to set the shared labelWidth, then adds the container, the heading and the status view in that
 * order, so statusView always sits under the heading.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class BatteryLayout extends LinearLayout {
    LinearLayout container;
    public TextView statusView;

	// Width in px of the widest label text
	public static int labelWidth = 20;
	public BatteryLayout(Context c) {
		super(c);
		// Calculate label width:
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), 15));
		// Adding 0.5 before truncating rounds the measured width to the nearest pixel; for
		// example, 118.6 becomes 119.
		labelWidth = (int) (p.measureText("Network Status:") + .5f);
		// Add padding:
		int pad = UiUtils.dpToPx(getContext(), 10); 
		// Orentation and border:
		this.setOrientation(LinearLayout.VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Half of the 10dp padding goes on each side, leaving 5dp between the border and the
		// content.
		params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
		container.setLayoutParams(params);
		BaseTheme.applyBorder(this);
		addView(container);
        // Add battery label
        addBatteryLabel();
        // Add status text
		statusView = new TextView(getContext());
		statusView.setTextColor(Color.BLACK);
		statusView.setTextSize(15);
		statusView.setGravity(Gravity.LEFT);
        // Assemble
		container.addView(statusView);
	}

    private void addBatteryLabel() {
        TextView label = new TextView(getContext());
        styleLabel(label);
        // styleLabel sets size 15 and black text first, and these lines override them with 13 and
        // white, so that call must stay before them.
        label.setTextSize(13);
        UiUtils.applyMatchWidthWrapHeight(label);
        label.setBackgroundColor(BaseTheme.getButtonColor(getContext()));
        label.setTextColor(Color.WHITE);
        label.setText("Battery");        
        container.addView(label);
    }
	/*
	 * Styles:
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(15);
		label.setGravity(Gravity.LEFT);
	}	

};
