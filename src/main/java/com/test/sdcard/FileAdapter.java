/*
 * Binds FileItem rows to views built in code: an icon, the name, the size, and a check box shown
 * only in selection mode. setItems, setSelectionMode and toggleSelection each change checkedStates
 * and then redraw. Checked state is kept by row position, so changing the rows or the mode empties
 * it.
 */
package com.test.sdcard;

import android.content.Context;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.test.sd.files.FileItem;

import java.util.ArrayList;

/**
 * Rows of the Wi-Fi disk list: icon, name and size, plus a check box in selection mode.
 */
public class FileAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Never null, because setItems swaps a null argument for an empty list, so getCount and
	 * getView need no null check.
	 */
	private ArrayList<FileItem> items = new ArrayList<FileItem>();
	private boolean selectionMode;
	/**
	 * Keyed by position. A row toggled off stays in the array with the value false, so readers
	 * must test the value and not only the key.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	public FileAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<FileItem> getItems() {
		return items;
	}

	/** Replaces the rows; the selection is cleared. */
	public void setItems(ArrayList<FileItem> items) {
		this.items = items == null ? new ArrayList<FileItem>() : items;
		checkedStates.clear();
		notifyDataSetChanged();
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/** Turns the check boxes on or off; either way the selection starts empty. */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		checkedStates.clear();
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// get returns false for a position that was never put, so the first toggle of a row checks
		// it and a second toggle unchecks it.
		checkedStates.put(position, !checkedStates.get(position));
		notifyDataSetChanged();
	}

	/** Checked state by position. */
	public SparseBooleanArray getCheckedStates() {
		// Returns the live array, not a copy, so later toggles and clears show through it.
		return checkedStates;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow its row after setItems replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is built only when the list has no view to recycle. Its Holder rides in the tag,
		// so a reused row skips the lookups.
		if (convertView == null) {
			holder = new Holder();
			int pad = UiUtils.dpToPx(context, 10);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder.icon = new ImageView(context);
			int iconSize = UiUtils.dpToPx(context, 40);
			row.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, pad, 0);
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setSingleLine(true);
			holder.size = new TextView(context);
			holder.size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(holder.name);
			texts.addView(holder.size);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.check = new CheckBox(context);
			// The row handles the tap; the box only shows the state.
			holder.check.setClickable(false);
			holder.check.setFocusable(false);
			row.addView(holder.check);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		FileItem item = items.get(position);
		holder.name.setText(item.name);
		if (item.isDirectory()) {
			holder.icon.setImageResource(R.drawable.icon_folder_small);
			holder.size.setText("");
		} else {
			// Only category 1 of FileUtils.fileType (images) gets the picture icon; every other
			// file gets the generic one.
			holder.icon.setImageResource(FileUtils.fileType(item.name) == 1
					? R.drawable.hanicon_pic : R.drawable.file_manager);
			holder.size.setText(formatSize(item.size));
		}
		holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		// Set on every bind, because a recycled row still shows the state of the row it last drew.
		holder.check.setChecked(checkedStates.get(position));
		return convertView;
	}

	/** The size in bytes as text (e.g. "1.5 MB"); empty when not a number. */
	private String formatSize(String size) {
		// item.size is text. A value that is null or not a whole number makes parseLong throw, and
		// the row then shows no size.
		try {
			return Formatter.formatFileSize(context, Long.parseLong(size));
		} catch (Exception e) {
			return "";
		}
	}

	private static class Holder {
		ImageView icon;
		TextView name;
		TextView size;
		CheckBox check;
	}
}
