/*
 * Builds a search screen entirely in code: a text field and a search button sit above five
 * tappable category rows, all in one vertical layout. Each tap ends the activity with a result for
 * the caller's onActivityResult. A category row returns its filter as the result code and sends no
 * data. The search button returns RESULT_SEARCH and puts the trimmed text in the intent under
 * "search_name".
 */
package com.test.sdcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

/**
 * Search page of the Wi-Fi disk. A category tap returns its filter as the result code (1 images,
 * 2 music, 4 videos, 8 documents, 16 packages); a name search returns 1000 with "search_name".
 */
public class searchViewActivity extends Activity {
	/**
	 * 1000 is outside the category codes 1 to 16 and also differs from RESULT_CANCELED (0) and
	 * RESULT_OK (-1), so the caller can tell a name search apart from a category tap or a back
	 * press.
	 */
	public static final int RESULT_SEARCH = 1000;

	private EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView further down, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = UiUtils.dpToPx(this, 12);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout searchBar = new LinearLayout(this);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		searchInput = new EditText(this);
		searchInput.setSingleLine(true);
		searchInput.setHint(R.string.operation_search_input_key_word);
		// A width of 0 with weight 1 gives the field all the width the button leaves free.
		searchBar.addView(searchInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button searchButton = new Button(this);
		searchButton.setText(R.string.w_searchfile);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Empty or blank input is not rejected; it still returns 1000 with an empty
				// string.
				data.putExtra("search_name", searchInput.getText().toString().trim());
				setResult(RESULT_SEARCH, data);
				finish();
			}
		});
		searchBar.addView(searchButton);
		root.addView(searchBar);

		// Each filter is a single bit, so the codes never overlap and could be combined as a mask.
		addCategory(root, R.string.page_wifi_disk_all_image, 1);
		addCategory(root, R.string.page_wifi_disk_all_music, 2);
		addCategory(root, R.string.page_wifi_disk_all_video, 4);
		addCategory(root, R.string.page_wifi_disk_all_decument, 8);
		addCategory(root, R.string.page_wifi_disk_all_package, 16);
		setContentView(root);
	}

	private void addCategory(LinearLayout root, int label, final int filter) {
		int pad = UiUtils.dpToPx(this, 14);
		TextView item = new TextView(this);
		item.setText(label);
		item.setPadding(pad, pad, pad, pad);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No data intent is set, so the caller receives null data for a category result.
				setResult(filter);
				finish();
			}
		});
		root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
