/*
 * Shows a file list whose listing is loaded off the UI thread. onCreateView starts a
 * FileLoadThread, hands it the photo paths of a WifiDiskUploadHub that serves as the view hub, and
 * triggers the first reload. Each refresh builds a FileTask, appends it to the worker's shared
 * CircularQueue while holding that queue's lock, and notifies the queue. The task's callback then
 * fills fileList from the result and updates the adapter. The path controls stay disabled between
 * queuing and the callback, and onDestroyView interrupts the worker before cleanup.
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
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.openGl.CircularQueue;
import com.sydalia.ui.navigation.BaseTheme;

import java.io.File;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.FileFilterHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileSortHelper;
import net.melbeZo.fexplorer.FileUtil;
import net.melbeZo.fexplorer.FileViewHub;

public class FileViewActivity_Local_Camera_Cache extends net.melbeZo.fexplorer.FileViewActivity {
	SegmentView segment;
	public static enum  SourceType{
		src_lan_camera,src_wan_camera
	}
	FileLoadThread worker;
	WifiDiskUploadHub fileBrowser;
	AnimationHelper animHelper = new AnimationHelper();

	Handler handler;
	/**
	 * Starts as the LAN camera ordinal; onCreateView overwrites it with the "src" intent extra.
	 */
	int sourceType = SourceType.src_lan_camera.ordinal();
	View currentPathPane;
	View pathPaneUp;
	@Override
	public String getRealPath(String path) {
		return path;
	}
	
	@Override
	public String getDisplayPath(String path) {
		if(path.startsWith("<"))
		{
		}
		return path;
	}


	LinearLayout fileBrowseFrame;
	@Override
	public boolean onRefreshFileList(final String path, final FileSortHelper listener) {
		// Both path controls stay disabled until the queued task's callback runs, and each branch
		// of that callback enables them again, so the user cannot navigate while a load is
		// pending.
		currentPathPane.setEnabled(false);
		pathPaneUp.setEnabled(false);

		FileTask task = new FileTask(1, path, handler);

		// search paths are handled as task type 2
		if(path.startsWith("<Search>")){
			task.type = 2;
		}

		task.setCallback(new Runnable() {
			@Override
			public void run() {
				// The saved scroll position is read when the callback runs, not when the task is
				// queued.
				int pos = getScrollPosition(path);

				Object result = task.result;

				// A null result counts as access denied: a message is shown and the hub moves up
				// one level, and the previous list contents are left as they were.
				if(result == null){
					DialogUtil.showMessageDialog(getActivity(),getActivity().getResources().getString(R.string.access_denied));
					viewHub.navigateUp();
					currentPathPane.setEnabled(true);
					pathPaneUp.setEnabled(true);

					return;
				}
				// A result of any other type skips the list update but still reaches the
				// re-enabling of the path controls below.
				if (result instanceof  File[])
				{
					File[] files = (File[]) result;
					fileList.clear();

					for (int i = 0; i < files.length; i++) {
						// Entries for which no FileItem can be built are skipped, so the shown
						// list can be shorter than the array.
						FileItem f = FileUtil.getFileItem(files[i], null,false);
						if (f != null) {
							fileList.add(f);
						}
					}

					showEmptyView(fileList.size() == 0?true:false);
					fileBrowser.refreshPathBar();

					// The adapter is attached to the ListView only on the first successful load
					// and is just notified after that; the flag is kept on the hub.
					if(fileBrowser.initialized)
					{
						adapter.notifyDataSetChanged();
					}
					else{
						fileListView.setAdapter(adapter);
						fileBrowser.initialized = true;
					}

					fileListView.setSelection(pos);
				}

				currentPathPane.setEnabled(true);
				pathPaneUp.setEnabled(true);

				// When the hub reports a path mismatch, the options menu is invalidated so it gets
				// rebuilt.
				if (fileBrowser.isPathMismatch()) {
					getActivity().invalidateOptionsMenu();
				}

			}
		});

		CircularQueue<FileTask> queue = worker.taskQueue;
		// Appending and notifying must happen while holding the queue's monitor; calling notify
		// outside the lock throws IllegalMonitorStateException.
		synchronized (queue) {
			queue.addLast(task);
			queue.notify();
		}
		return true;
	}
	@Override
	public boolean canGoUp() {
		// Going up is allowed only while the left segment is selected, back is not set to exit,
		// and the hub can navigate up; the segment is hidden in onCreateView, but its selection
		// still decides this.
		if (segment.isLeftSelected()) {
			if (!exitOnBack && viewHub.canNavigateUp()) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ADDC","FileView");

		// The worker and the handler are created first, before anything can queue a FileTask that
		// uses them.
		worker = new FileLoadThread();
		worker.start();
		handler = new Handler();

		activity = getActivity();

		rootView = inflater.inflate(R.layout.file_explorer_list_imi, container, false);
		currentPathPane = rootView.findViewById(R.id.current_path_pane);
		pathPaneUp = rootView.findViewById(R.id.path_pane_up_level);

		fileBrowseFrame = (LinearLayout) rootView.findViewById(R.id.file_browse_frame);

		segment = (SegmentView) rootView.findViewById(R.id.segment);

			segment.setVisibility(View.GONE);

		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			LinearLayout navigation_bar = (LinearLayout) rootView.findViewById(R.id.navigation_bar);
			UiUtils.setBackgroundCompat(navigation_bar, null);
		}
		ViewGroup.LayoutParams paramss = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(paramss);

		filterHelper = new FileFilterHelper(activity);

		fileBrowser = new WifiDiskUploadHub(this);
		// The worker receives the hub's photo path list.
		worker.setPaths(fileBrowser.photoPaths);
		viewHub = fileBrowser;

		viewHub.setMode(FileViewHub.Mode.View);
		fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
		iconHelper = new FileIconHelper(activity);
		adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi, fileList, viewHub, iconHelper);

		// Falls back to "/" when there is no home directory; a "PATH" extra then overrides both
		// the root and the current path.
		String homeDir = FileUtil.getHomeDirectory();
		if (homeDir == null)
			homeDir = "/";

		viewHub.setRootPath(homeDir);
		UiUtils.rootPath = homeDir;


		String s = getActivity().getIntent().getStringExtra("PATH");
		if(s!=null)
		{
			viewHub.setRootPath(s);
			viewHub.setCurrentPath(s);
		}
		exitOnBack = false;

		viewHub.reloadFiles();
		setHasOptionsMenu(true);

		// The source type is read after reloadFiles, so the hub only gets it once the first reload
		// has been requested.
		sourceType = getActivity().getIntent().getIntExtra("src",SourceType.src_lan_camera.ordinal());
		fileBrowser.setSourceType(sourceType);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Interrupts the worker started in onCreateView and then runs cleanup; a later
		// onCreateView starts a new worker.
		worker.interrupt();
		cleanUp();
	}

}
