/*
 * Builds a statistics card as a horizontal row: an orange title block taking one third of the
 * width and a padded column of four label and value rows taking two thirds. Callers fill the
 * public TextView fields directly and set the title through setTitle; the value views start empty.
 */
package com.zennora.set;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;

public class StatisticLayout extends LinearLayout {

	int textSize = 15;
	int titleTextSize = 18;
	int labelTextSize = 14;
	public static int cellWidth = 20;

	public TextView titleView;
	public TextView downloadView;
	public TextView uploadView;
	public TextView totalView;
	public TextView duringView;

	Context context;
	int titleTextColor = 0xffffffff;
	int labelTextColor = 0xff999999;

	public StatisticLayout(Context context) {
		super(context);
		this.context = context;
		setOrientation(HORIZONTAL);

		setBackgroundResource(R.drawable.bg_shadow_layout_around);

		// The same 5 dp size pads the info column and separates each row from the one above.
		int padding = ScreenDimens.getInstance(context).size5dp;
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(titleTextSize);
		titleView.setTextColor(titleTextColor);
		titleView.setText("");
		titleView.setBackgroundColor(0xfff78f1e);
		// Zero widths with weights 1 and 2 split the row 1:2 between the title and the info
		// column.
		LinearLayout.LayoutParams lp = new LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		addView(titleView, lp);

		LinearLayout l_infolayout = new LinearLayout(context);
		l_infolayout.setOrientation(VERTICAL);
		l_infolayout.setPadding(padding, padding, padding, padding);
		lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 2;
		addView(l_infolayout, lp);

		downloadView = createRow(l_infolayout,
				context.getString(R.string.connection_currentdownload));
		uploadView = createRow(l_infolayout,
				context.getString(R.string.connection_currentupload));
		totalView = createRow(l_infolayout,
				context.getString(R.string.connection_currenttotal));
		duringView = createRow(l_infolayout,
				context.getString(R.string.connection_currentduring));
	}

	public void setTitle(String title) {
		// Splits on single spaces and puts each word on its own line; e.g. "Total Data" becomes
		// Total and Data on two lines, while two spaces in a row give an empty middle line.
		String s[] = title.split(" ");

		if (s == null)
			return;

		String result = s[0];
		if (s.length > 1) {
			for (int i = 1; i < s.length; i++) {
				result += "\n" + s[i];
			}
		}
		titleView.setText(result);
	}

	/**
	 * Adds one label and value row to parent and returns the empty value view for the caller to
	 * fill.
	 */
	private TextView createRow(LinearLayout parent, String line) {

		int padding = ScreenDimens.getInstance(context).size5dp;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);

		LinearLayout.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding;
		parent.addView(row, lp);

		TextView labelView = new TextView(context);
		labelView.setTextSize(labelTextSize);
		labelView.setTextColor(labelTextColor);
		labelView.setText(line);
		// Weights 3 and 5 give the label 3/8 and the value 5/8 of the row width.
		lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 3;
		lp.gravity = Gravity.CENTER_VERTICAL;
		row.addView(labelView, lp);

		TextView answerView = new TextView(context);
		answerView.setGravity(Gravity.LEFT);
		answerView.setTextSize(labelTextSize);
		answerView.setTextColor(labelTextColor);
		answerView.setText("");
		lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 5;
		lp.gravity = Gravity.CENTER_VERTICAL;
		row.addView(answerView, lp);

		return answerView;
	};
}
