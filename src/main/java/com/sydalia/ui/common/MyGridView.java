package com.sydalia.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

/**
 * Grid of the file categories of the router's card (all images, videos, audios, packages,
 * documents) and the file search. Cell i shows labels[i], so a click at position i means
 * labels[i].
 */
public class MyGridView extends GridView {

	public String[] labels;

	public MyGridView(Context context) {
		super(context);
		labels = new String[] {
				context.getString(R.string.w_allimages),
				context.getString(R.string.w_allvideos),
				context.getString(R.string.w_allaudios),
				context.getString(R.string.w_allpackages),
				context.getString(R.string.w_alldocuments),
				context.getString(R.string.w_searchfile) };
		int space = UiUtils.dpToPx(context, 10);
		setNumColumns(2);
		setHorizontalSpacing(space);
		setVerticalSpacing(space);
		setPadding(space, space, space, space);
		setGravity(Gravity.CENTER);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
	}
}
