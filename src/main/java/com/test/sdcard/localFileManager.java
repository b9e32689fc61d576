/*
 * Shows one folder of shared storage at a time and keeps a selection of files that lasts across
 * folders. showDir rebuilds the rows for a folder and marks each one from the checked list by
 * path. Taps toggle entries in that list and redraw. The path line and the back key walk up the
 * tree but stop at the storage root.
 */
package com.test.sdcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The phone's files, for the Wi-Fi disk upload. Folders open on tap, files are checked on tap and
 * opened on a long tap; "upload" returns the checked files as the "uploadfiles" list
 * (LocalFileInfo) with RESULT_OK.
 */
public class localFileManager extends Activity {
	/**
	 * Rows of the folder on screen, rebuilt with new objects by each showDir.
	 */
	private final ArrayList<LocalFileInfo> files = new ArrayList<LocalFileInfo>();
	/**
	 * Selected files from every folder visited. They are matched by path, because showDir makes
	 * new objects for the same files.
	 */
	private final ArrayList<LocalFileInfo> checked = new ArrayList<LocalFileInfo>();
	private String currentDir;
	private TextView pathView;
	private FilesAdapter adapter;

	/** Root of the phone's shared storage. */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = UiUtils.dpToPx(this, 10);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		pathView = new TextView(this);
		pathView.setPadding(pad, pad, pad, pad);
		pathView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUp();
			}
		});
		root.addView(pathView);

		ListView listView = new ListView(this);
		adapter = new FilesAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalFileInfo info = files.get(position);
				if (info.isDirectory()) {
					showDir(info.path);
				} else {
					toggle(info);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LocalFileInfo info = files.get(position);
				// True only when a viewer was started. Folders and files with no viewer give
				// false, which leaves the long tap unconsumed.
				return !info.isDirectory() && open(info);
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText(R.string.sd_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button upload = new Button(this);
		upload.setText(R.string.upload);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// A copy of the selection. An empty selection still returns RESULT_OK, with an
				// empty list.
				bundle.putParcelableArrayList("uploadfiles", new ArrayList<LocalFileInfo>(checked));
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(upload, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		// Starts at the storage root, which goUp and onBackPressed treat as the top.
		showDir(getSdPath());
	}

	private void showDir(String dir) {
		currentDir = dir;
		// The path is shown relative to the root. With root /storage/emulated/0, the folder
		// /storage/emulated/0/DCIM shows as "< /DCIM" and the root itself as "/". The substring
		// relies on dir lying under the root.
		pathView.setText(dir.equals(getSdPath()) ? "/" : "< " + dir.substring(getSdPath().length()));
		files.clear();
		// listFiles gives null for a folder that cannot be read; the list then shows empty instead
		// of failing.
		File[] list = new File(dir).listFiles(new LocalFileFilter());
		if (list != null) {
			for (File f : list) {
				LocalFileInfo info = new LocalFileInfo();
				info.setName(f.getName());
				info.setPath(f.getAbsolutePath());
				info.setSize(f.length());
				info.setDirectory(f.isDirectory());
				info.setFileType(f.isDirectory() ? 0 : FileUtils.fileType(f.getName()));
				// Status comes from the selection, so files checked earlier keep their mark when
				// their folder is shown again.
				info.setStatus(isChecked(info) ? 1 : 0);
				files.add(info);
			}
		}
		Collections.sort(files, new FileSortComparator());
		adapter.notifyDataSetChanged();
	}

	private void goUp() {
		if (currentDir.equals(getSdPath())) {
			return;
		}
		showDir(new File(currentDir).getParent());
	}

	@Override
	public void onBackPressed() {
		// At the root, or before any folder has been shown, the key leaves the screen as usual.
		if (currentDir != null && !currentDir.equals(getSdPath())) {
			goUp();
		} else {
			super.onBackPressed();
		}
	}

	private boolean isChecked(LocalFileInfo info) {
		for (LocalFileInfo c : checked) {
			if (c.path.equals(info.path)) {
				return true;
			}
		}
		return false;
	}

	private void toggle(LocalFileInfo info) {
		if (isChecked(info)) {
			// Walks backward so that removing an element does not skip the next one. Every entry
			// with this path is dropped.
			for (int i = checked.size() - 1; i >= 0; i--) {
				if (checked.get(i).path.equals(info.path)) {
					checked.remove(i);
				}
			}
			info.setStatus(0);
		} else {
			checked.add(info);
			info.setStatus(1);
		}
		adapter.notifyDataSetChanged();
	}

	/** Opens a file with a viewer app, through the app's FileProvider. */
	private boolean open(LocalFileInfo info) {
		Intent intent;
		String name = info.name.toLowerCase(Locale.ENGLISH);
		// The FileUtils fileType bits pick the viewer: 1 image, 2 audio, 4 video. Other files open
		// only when named .xls or .xlsx.
		if (info.fileType == 1) {
			intent = FileOpener.getImageIntent(this, info.path);
		} else if (info.fileType == 2) {
			intent = FileOpener.getAudioIntent(this, info.path);
		} else if (info.fileType == 4) {
			intent = FileOpener.getVideoIntent(this, info.path);
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			intent = FileOpener.getExcelIntent(this, info.path);
		} else {
			return false;
		}
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private class FilesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public LocalFileInfo getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			// A new row holds the check box at child 0 and the text at child 1. The binding below
			// finds them by those indexes.
			if (convertView == null) {
				int pad = UiUtils.dpToPx(localFileManager.this, 10);
				row = new LinearLayout(localFileManager.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				CheckBox box = new CheckBox(localFileManager.this);
				box.setClickable(false);
				box.setFocusable(false);
				row.addView(box);
				TextView text = new TextView(localFileManager.this);
				row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			} else {
				row = (LinearLayout) convertView;
			}
			LocalFileInfo info = files.get(position);
			CheckBox box = (CheckBox) row.getChildAt(0);
			TextView text = (TextView) row.getChildAt(1);
			// INVISIBLE rather than GONE keeps the box's space, so folder names line up with file
			// names.
			box.setVisibility(info.isDirectory() ? View.INVISIBLE : View.VISIBLE);
			box.setChecked(info.status == 1);
			text.setText(info.isDirectory() ? info.name + "/"
					: info.name + "  " + Formatter.formatFileSize(localFileManager.this, info.size));
			return row;
		}
	}
}
