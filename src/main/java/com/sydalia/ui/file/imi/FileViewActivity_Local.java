/*
 * Fragment that browses local storage with the same queue-and-callback pattern as the HTTP view.
 * It uses a FileLoadThread, a FileViewInteractionHub and File[] results. onCreateView starts the
 * thread, wires the hub and adapter, sets the root to the home directory, and calls reloadFiles.
 * onRefreshFileList disables the path panes while a task is pending and re-enables them on every
 * exit from the callback. The segment control and grid are hidden, so only the list is shown.
 */
package com.sydalia.ui.file.imi;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;
import com.sydalia.ui.openGl.CircularQueue;

import java.io.File;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.FileCategoryHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileViewHub;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileSortHelper;
import net.melbeZo.fexplorer.FileUtil;
import net.melbeZo.fexplorer.FileViewActivity;

public class FileViewActivity_Local extends FileViewActivity{

	SegmentView segmentView;
	LinearLayout fileBrowseFrame;

	/**
	 * The same object is assigned to viewHub. Its initialized flag decides whether a load attaches
	 * the adapter or only notifies it.
	 */
	FileViewInteractionHub browser;
	FileLoadThread loaderThread;
	AnimationHelper animator = new AnimationHelper();
	Handler handler;

	//the pane to show current path
	View currentPathPane;
	//the pane to show uplevel
	View pathPaneUpLevel;

	@Override
	public String getRealPath(String paramString) {
		// Paths starting with "<" are virtual entries such as "<Search>", and local paths
		// (starting with "/") are shown as they are; both pass through unchanged. Any other path
		// is appended to FileAct_Imi.currentPath.
		return (paramString.startsWith("<") || paramString.startsWith("/")) ? paramString 
				: FileAct_Imi.currentPath+paramString;
	}

	@Override
	public String getDisplayPath(String paramString) {
		if(paramString.indexOf("mobile.router")!=-1){
			paramString = paramString.replace("mobile.router", NetworkConfig.getRouterHost());
		}
		return paramString.startsWith("http://")?
				paramString.substring(FileAct_Imi.currentPathLength):paramString;
	}


	@Override
	public boolean onRefreshFileList(final String path, FileSortHelper sortHelper) {
		// Both panes stay disabled until the task's callback runs, so path navigation is blocked
		// while a load is pending.
		currentPathPane.setEnabled(false);
		pathPaneUpLevel.setEnabled(false);
		final FileTask task = new FileTask(1, path, handler);
		// Type 1 lists a folder. A path starting with "<Search>" switches the task to type 2.
		if(path.startsWith("<Search>")){			//搜索文件
			task.type = 2;
		}
		task.setCallback(new Runnable() {
			@Override
			public void run() {
				int index = getScrollPosition(path);
				// A null result is treated as access denied. The panes are re-enabled before the
				// early return so the view is not left locked.
				if (task.result == null) {
					DialogUtil.showMessageDialog(getActivity(), 
							getActivity().getResources()
							.getString(R.string.access_denied));
					viewHub.onLoadFailed();
					currentPathPane.setEnabled(true);
					pathPaneUpLevel.setEnabled(true);
					return;
				}
				if (task.result instanceof File[]) {
					File[] files = (File[]) task.result;
					fileList.clear();
					// Entries for which getFileItem returns null are left out, and the rest keep
					// the loader's order.
					for (int i = 0; i < files.length; i++) {
						FileItem e = FileUtil.getFileItem(
								(File) files[i],
								null, false);
						if (e != null)
							fileList.add(e);
					}
					showEmptyView(fileList.size() == 0);

					// Unlike the HTTP view, the list is updated directly in the callback rather
					// than posted through handler. The first result attaches the adapter and sets
					// initialized.
					browser.refresh();
					if(browser.initialized){
						adapter.notifyDataSetChanged();
					}else{
						fileListView.setAdapter(adapter);
						browser.initialized = true;
					}
					fileListView.setSelection(index);
				}
				currentPathPane.setEnabled(true);
				pathPaneUpLevel.setEnabled(true);
			}
		});

		// The queue is shared with the loader thread. Calling notify while holding its monitor
		// wakes a thread waiting on it.
		CircularQueue<FileTask> queue = loaderThread.taskQueue;
		synchronized (queue) {
			queue.addLast(task);
			queue.notify();
		}
		return true;
	}

	@Override
	public boolean shouldShowOperationPane() {
		// The segment is hidden here, so the result depends on its default selection, then on
		// pickMode and viewHub.
		return segmentView.isLeftSelected()?((pickMode || !viewHub
				.canShowOperationPane()))?false:true:false;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		Log.d("File ViewActivity onCreateView","FileView");

		loaderThread = new FileLoadThread();
		loaderThread.start();
		handler = new Handler();
		activity = getActivity();

		rootView = paramLayoutInflater
				.inflate(R.layout.file_explorer_list_imi, paramViewGroup, false);

		currentPathPane = rootView.findViewById(R.id.current_path_pane);
		pathPaneUpLevel = rootView.findViewById(R.id.path_pane_up_level);

		fileBrowseFrame = (LinearLayout) rootView.findViewById(R.id.file_browse_frame);

		segmentView = (SegmentView) rootView.findViewById(R.id.segment);
		// Local browsing has no category grid, so the segment switch is hidden.
		segmentView.setVisibility(View.GONE);

		if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			UiUtils.setBackgroundCompat((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);

		} else if (UiTheme.isZteMts()){
			UiTheme.applyBackground(rootView);
			UiUtils.setBackgroundCompat((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}


		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(localLayoutParams);

		categoryHelper = new FileCategoryHelper(activity);
		browser = new FileViewInteractionHub(this);
		// The loader thread receives the hub's imagePaths collection.
		loaderThread.setPaths(browser.imagePaths);
		viewHub = browser;
		viewHub.setMode(FileViewHub.Mode.View);
		fileListView = ((ListView) rootView.findViewById(R.id.file_path_list));


		iconHelper = new FileIconHelper(activity);
		adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi,
				fileList, viewHub, iconHelper);

		String storagePath = FileUtil.getHomeDirectory();
		// The root falls back to "/" when no home directory is found. It is also written to the
		// static UiUtils.rootPath.
		String root = (storagePath == null) ? "/" : storagePath;
		viewHub.setRootPath(root);
		UiUtils.rootPath = root;

		//如果进入新的目录源设置新目录的路径名
		String pathName = getActivity().getIntent().getStringExtra("PATH");
		// A "PATH" extra opens that folder instead of the root.
		if(pathName!=null){
			viewHub.setCurrentPath(pathName);
		}

		pickMode = false;
		viewHub.reloadFiles();

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The loader thread is interrupted before the inherited cleanUp runs.
		loaderThread.interrupt();
		cleanUp();
	}


}
