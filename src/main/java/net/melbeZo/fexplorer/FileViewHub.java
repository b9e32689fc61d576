package net.melbeZo.fexplorer;

import android.content.Context;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.File;
import java.util.ArrayList;

/**
 * Drives one file list: the current and root path, the path bar with its dropdown of parent
 * folders, the selection, the options menu and the operations on the selected files. The list
 * itself is loaded and shown by the FileViewListener (the screen). Subclasses supply the
 * operations of their source (the router's card, local folders, the camera cache); here they do
 * nothing.
 */
public class FileViewHub {

	public static enum Mode {
		View, Pick
	}

	/** Options menu ids, shared by the hubs' menus. */
	protected static final int MENU_UPLOAD_ALL = 999;
	protected static final int MENU_REFRESH = 15;
	protected static final int MENU_SELECT_ALL = 16;
	protected static final int MENU_CREATE_FOLDER = 100;
	protected static final int MENU_UPLOAD_SINGLE = 1001;
	protected static final int MENU_UPLOAD_MULTI = 1002;
	protected static final int MENU_FORMAT = 1003;
	protected static final int MENU_GO_HOME = 1004;

	/** Operation id passed to FileViewListener.onOperation for "up one level". */
	public static final int OPERATION_UP_LEVEL = 3;

	protected Context context;
	protected FileViewListener fileViewListener;
	protected Mode mode = Mode.View;

	protected String rootPath;
	protected String currentPath;
	protected String previousPath;
	/** The root path as the screen gave it, before a subclass replaced it. */
	protected String originalRootPath;

	protected ListView listView;
	protected View dropdownNavigation;
	protected TextView pathTextView;
	protected View.OnClickListener navigationClickListener;

	protected ArrayList<FileItem> checkedFiles = new ArrayList<FileItem>();
	protected FileSortHelper sortHelper = new FileSortHelper();

	/** Set by the screen once the list adapter has been attached. */
	public boolean initialized;

	public FileViewHub(FileViewListener listener) {
		fileViewListener = listener;
		context = listener.getContext();
		setupNavigationPane();
		initListView();
	}

	private void setupNavigationPane() {
		pathTextView = (TextView) fileViewListener.findViewById(R.id.current_path_view);
		dropdownNavigation = fileViewListener.findViewById(R.id.dropdown_navigation);
		View pathPane = fileViewListener.findViewById(R.id.current_path_pane);
		if (pathPane != null) {
			pathPane.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePathDropdown();
				}
			});
		}
		View upLevel = fileViewListener.findViewById(R.id.path_pane_up_level);
		if (upLevel != null) {
			upLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateUp();
				}
			});
		}
		// Each dropdown row carries the real path of its folder in its tag.
		navigationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = (String) v.getTag();
				showDropdown(false);
				if (path == null || path.equals(currentPath))
					return;
				setCurrentPath(path);
				reloadFiles();
			}
		};
	}

	/** Looks up the list view and sets its listeners; each hub does it for its list. */
	protected void initListView() {
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public boolean canShowOperationPane() {
		return mode == Mode.View;
	}

	public void setRootPath(String path) {
		originalRootPath = path;
		rootPath = path;
		currentPath = path;
		previousPath = path;
	}

	/**
	 * Makes name (a category or search pseudo-path) the root and the current path of the list.
	 */
	public void setRootName(String name) {
		rootPath = name;
		currentPath = name;
		previousPath = name;
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String path) {
		previousPath = currentPath;
		currentPath = path;
	}

	public FileItem getItem(int position) {
		return fileViewListener.getItem(position);
	}

	/** In Pick mode the listing leaves out the paths that the explorer does not show. */
	public boolean isPathFilterEnabled() {
		return mode == Mode.Pick;
	}

	public boolean isPathExcluded(String path) {
		return !FileUtil.isNormalFile(path) || !FileUtil.shouldShowFile(path);
	}

	public static String joinPath(String dir, String name) {
		return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
	}

	public String getMimeType(String fileName) {
		return IntentBuilder.getMimeType(fileName);
	}

	/** The list is reloaded from the screen; the old rows and their selection are dropped. */
	public void reloadFiles() {
		clearSelection();
		fileViewListener.onRefreshFileList(currentPath, sortHelper);
		updatePathBar();
	}

	public void onRefresh() {
		reloadFiles();
	}

	/** A load failed: the path goes back to the one shown before. */
	public void onLoadFailed() {
		currentPath = previousPath;
		updatePathBar();
	}

	public boolean canNavigateUp() {
		return !currentPath.equals(rootPath);
	}

	/**
	 * Goes to the parent folder and returns true; returns false at the root or when the screen
	 * takes the up action itself.
	 */
	public boolean navigateUp() {
		showDropdown(false);
		if (fileViewListener.onOperation(OPERATION_UP_LEVEL))
			return false;
		if (!canNavigateUp())
			return false;
		String parent = new File(currentPath).getParent();
		setCurrentPath(parent == null ? rootPath : parent);
		reloadFiles();
		return true;
	}

	protected void updatePathBar() {
		if (pathTextView != null)
			pathTextView.setText(fileViewListener.getDisplayPath(currentPath));
		View upLevel = fileViewListener.findViewById(R.id.path_pane_up_level);
		if (upLevel != null)
			upLevel.setVisibility(canNavigateUp() ? View.VISIBLE : View.INVISIBLE);
		View arrow = fileViewListener.findViewById(R.id.path_pane_arrow);
		if (arrow != null)
			arrow.setVisibility(currentPath.equals(rootPath) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Opens or closes the dropdown of parent folders; the hubs fill it with one row per folder.
	 * Here it only closes.
	 */
	protected void updatePathDropdown() {
		showDropdown(false);
	}

	public void showDropdown(boolean show) {
		if (dropdownNavigation != null)
			dropdownNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Closes the dropdown and leaves the selection mode. */
	public void hideDropdownAndExit() {
		showDropdown(false);
		exitActionMode();
	}

	public void onPauseCustom() {
		hideDropdownAndExit();
	}

	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	protected void openFile(FileItem item) {
	}

	// ---- selection ----

	public boolean isMultiSelectMode() {
		return false;
	}

	/**
	 * Takes item into or out of the selection, by its selected flag, which the caller has set.
	 * Returns false when the change is refused.
	 */
	public boolean toggleSelection(FileItem item, View v) {
		if (item.selected)
			checkedFiles.add(item);
		else
			checkedFiles.remove(item);
		return true;
	}

	public ArrayList<FileItem> getSelectedFiles() {
		return checkedFiles;
	}

	/** Entries that select-all takes: folders are not picked in Pick mode. */
	private boolean isSelectable(FileItem item) {
		return mode != Mode.Pick || !item.isDir;
	}

	public boolean isAllSelected() {
		int count = 0;
		for (FileItem f : fileViewListener.getAllFiles()) {
			if (isSelectable(f))
				count++;
		}
		return count != 0 && checkedFiles.size() == count;
	}

	public void selectAll() {
		checkedFiles.clear();
		for (FileItem f : fileViewListener.getAllFiles()) {
			if (isSelectable(f)) {
				f.selected = true;
				checkedFiles.add(f);
			}
		}
		fileViewListener.onDataChanged();
	}

	public void clearSelection() {
		for (FileItem f : checkedFiles)
			f.selected = false;
		checkedFiles.clear();
		fileViewListener.onDataChanged();
	}

	public void toggleSelectAll() {
		if (!isAllSelected())
			selectAll();
		else
			clearSelection();
	}

	/** Called with the selection action mode when it starts. */
	public void handleActionMode(ActionMode mode) {
	}

	/** Finishes the selection action mode of the screen, if one is active. */
	public void exitActionMode() {
		if (context instanceof FileAct_Imi) {
			ActionMode actionMode = ((FileAct_Imi) context).getActionMode();
			if (actionMode != null)
				actionMode.finish();
		}
	}

	// ---- options menu ----

	public MenuItem addMenuItem(Menu menu, int itemId, int order, int titleRes, int iconRes) {
		MenuItem item = menu.add(0, itemId, order, titleRes);
		if (iconRes > 0)
			item.setIcon(iconRes);
		return item;
	}

	/** Builds the options menu. */
	public boolean prepareMenu(Menu menu) {
		menu.clear();
		showDropdown(false);
		addMenuItem(menu, MENU_SELECT_ALL, 0, R.string.operation_selectall, R.drawable.ic_menu_select_all);
		addMenuItem(menu, MENU_REFRESH, 6, R.string.operation_refresh, R.drawable.ic_menu_refresh);
		return true;
	}

	/** Called each time before the options menu shows. */
	public boolean onPrepareMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SELECT_ALL:
			toggleSelectAll();
			return true;
		case MENU_REFRESH:
			onRefresh();
			return true;
		case MENU_CREATE_FOLDER:
			onOperationCreateFolder();
			return true;
		case MENU_UPLOAD_SINGLE:
			pickFileToUpload();
			return true;
		case MENU_UPLOAD_MULTI:
			openFileActivity();
			return true;
		case MENU_FORMAT:
			showFormatDialog();
			return true;
		case MENU_GO_HOME:
			setCurrentPath(getRootPath());
			reloadFiles();
			return true;
		case MENU_UPLOAD_ALL:
			uploadPhotos();
			return true;
		}
		return false;
	}

	// ---- operations, supplied by the hubs of each source ----

	public void showRenameDialog() {
	}

	public void onOperationDelete() {
	}

	public void onOperationCreateFolder() {
	}

	public void onOperationDownload(ActionMode mode) {
	}

	protected void showFormatDialog() {
	}

	/** Lets the user pick one file to upload (the result comes back as request 0). */
	protected void pickFileToUpload() {
	}

	/** Opens the local file picker to upload several files (the result comes back as request 1). */
	protected void openFileActivity() {
	}

	public void uploadFiles(ArrayList<String> paths) {
	}

	public void uploadUri(Uri uri) {
	}

	protected void uploadPhotos() {
	}
}
