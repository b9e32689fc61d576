/*
 * Horizontal container that, when constructed, adds one full-width vertical child padded 10 dp on
 * each side with a nine-patch title background, and inside it an empty title row. buildContent
 * returns that inner layout, but the constructor ignores the return value, so only the view tree
 * holds it.
 */
package com.sydalia.ui.file;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

public class FileLayout extends LinearLayout {
	public FileLayout(Context context) {
		super(context);
		buildContent();
	}

	LinearLayout buildContent() {
		int leftPadding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(leftPadding, 0, leftPadding, 0);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundDrawable(UiUtils.loadNinePatch(getContext(),
				R.drawable.secondary_title_background));
		addView(layout);

		LinearLayout title = new LinearLayout(getContext());
		title.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		title.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(title);

		return layout;
	}
}
