package com.sydalia.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A check box drawn as a text glyph, so it takes the text colour and size of the page around it
 * (a ballot box, ticked or empty). A tap toggles it.
 */
public class FontCheckBox extends TextView {
	private static final String TICKED = "\u2611";
	private static final String UNTICKED = "\u2610";

	private boolean ticked = false;

	public FontCheckBox(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setText(UNTICKED);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTicked(!ticked);
			}
		});
	}

	public boolean isTicked() {
		return ticked;
	}

	public void setTicked(boolean ticked) {
		this.ticked = ticked;
		setText(ticked ? TICKED : UNTICKED);
	}
}
