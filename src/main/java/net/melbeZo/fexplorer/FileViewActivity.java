package net.melbeZo.fexplorer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.id.parastar.mv007.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Base of the file list screens (fragments of FileAct_Imi). It holds the list and its adapter,
 * answers the hub (FileViewListener) and hands the options menu to the hub. Subclasses build
 * the view in onCreateView, create the hub and load the list in onRefreshFileList.
 */
public abstract class FileViewActivity extends Fragment implements FileViewListener {

	protected Activity activity;
	protected View rootView;
	protected ListView fileListView;
	protected FileListBaseAdapter adapter;
	protected ArrayList<FileItem> fileList = new ArrayList<FileItem>();

	public FileViewHub viewHub;
	protected FileCategoryHelper categoryHelper;
	protected FileIconHelper iconHelper;
	protected FileFilterHelper filterHelper;

	/** True while the screen is used to pick files; no operations are offered then. */
	protected boolean pickMode;
	/** True when back closes the screen instead of going up a folder. */
	protected boolean exitOnBack;

	/** First visible row of each folder that was left, to come back to it. */
	private final HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
	private String shownPath;

	@Override
	public View findViewById(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	@Override
	public FileItem getItem(int position) {
		if (position < 0 || position >= fileList.size())
			return null;
		return fileList.get(position);
	}

	@Override
	public ArrayList<FileItem> getAllFiles() {
		return fileList;
	}

	@Override
	public void onDataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/** Up one level is taken by the screen itself (nothing happens) when back closes it. */
	@Override
	public boolean onOperation(int id) {
		return id == FileViewHub.OPERATION_UP_LEVEL && exitOnBack;
	}

	/** True when back should go up a folder rather than close the screen. */
	public boolean canGoUp() {
		return !exitOnBack && viewHub != null && viewHub.canNavigateUp();
	}

	/**
	 * Returns the row to scroll to when path is shown: the first visible row it had when it was
	 * left, 0 for a folder not shown before. The row of the folder being left is kept.
	 */
	public int getScrollPosition(String path) {
		if (shownPath != null && fileListView != null)
			scrollPositions.put(shownPath, fileListView.getFirstVisiblePosition());
		shownPath = path;
		Integer pos = scrollPositions.get(path);
		return pos == null ? 0 : pos;
	}

	public void showEmptyView(boolean show) {
		View empty = findViewById(R.id.empty_view);
		if (empty != null)
			empty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void applySort(FileSortHelper sortHelper) {
		Collections.sort(fileList, sortHelper.getComparator());
		onDataChanged();
	}

	/** Whether the options menu offers the hub's operations. */
	public boolean shouldShowOperationPane() {
		return !pickMode && viewHub != null && viewHub.canShowOperationPane();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (viewHub != null)
			viewHub.prepareMenu(menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean show = shouldShowOperationPane();
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setVisible(show);
		if (viewHub != null)
			viewHub.onPrepareMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (viewHub != null && viewHub.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (viewHub != null)
			viewHub.onPauseCustom();
	}

	/**
	 * Ends the view: the selection mode is left and the fragment's own view teardown runs.
	 * Subclasses call it from onDestroyView.
	 */
	protected void cleanUp() {
		if (viewHub != null)
			viewHub.hideDropdownAndExit();
		super.onDestroyView();
	}
}
