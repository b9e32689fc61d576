/*
 * Builds a full-size LinearLayout and a GridView bound to a new PicAdapter. The adapter is both
 * the grid's data source and its tap and long-press listener. The grid uses as many 120dp columns
 * as fit, stretched to fill the width, with 10dp padding and gaps.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

public class PicLayout extends LinearLayout
{
	private GridView gridView;
	public PicAdapter adapter;
	Context context;

	public PicLayout(Context con)
	{
		super(con);
		context = con;

		setup(context);
	}

	public void setup(Context con)
	{
		// Each call creates a new adapter, which rescans the picture folder and decodes its
		// thumbnails again.
		adapter = new PicAdapter(context);
		
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setBackgroundColor(0xFFDDF1FB);
		setLayoutParams(params);

		gridView = new GridView(context);	
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(lp);

		int mySpacing = UiUtils.dpToPx(context, 10);
		gridView.setBackgroundColor(0xFFDDF1FB);
		gridView.setPaddingRelative(mySpacing, mySpacing, mySpacing, mySpacing);
		gridView.setVerticalSpacing(mySpacing);
		gridView.setHorizontalSpacing(mySpacing);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(UiUtils.dpToPx(context, 120));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);

		gridView.setAdapter(adapter);	
		gridView.setOnItemClickListener(adapter);
		gridView.setOnItemLongClickListener(adapter);
	}

	public GridView getGridView()
	{
		return gridView;
	}

}
