/*
 * Fragment that browses files served over HTTP by a router or share, with a category grid beside
 * the list, chosen through a segment control. onCreateView starts an SdFileLoadThread, wires an
 * ImiFileViewHub (browser, also held as viewHub) to the adapter, and calls reloadFiles.
 * onRefreshFileList queues a FileTask on the thread's shared queue; the task's callback reads
 * task.result and posts list and dialog updates through handler. browser.initialized separates the
 * first load, which uses the local progressDialog, from later loads, which use the DialogUtil
 * loader. A non-null startPath marks a sub-source view with no grid, no options menu and no
 * operation pane.
 */
package com.sydalia.ui.file.imi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.pages.other.FileSorter;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.PortForwardDialog;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;
import com.sydalia.ui.openGl.CircularQueue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.FileCategoryHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileViewHub;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileSortHelper;
import net.melbeZo.fexplorer.FileUtil;
import net.melbeZo.fexplorer.FileViewActivity;

public class FileViewActivity_HTTP extends FileViewActivity{

	MyGridView gridView;
	SegmentView segmentView;
	LinearLayout fileBrowseFrame;
	/**
	 * The labels are filled from string resources in onCreateView, and the grid click listener
	 * compares the tapped label against them. Being static, each new view overwrites them.
	 */
	public static String allImagesLabel;
	public static String allVideosLabel;
	public static String allAudiosLabel;
	public static String allPackagesLabel;
	public static String allDocumentsLabel;
	public static String searchFileLabel;
	/**
	 * Null for the main view. When set, the grid is never built and the value is passed to
	 * viewHub.setRootName.
	 */
	public String startPath;

	/**
	 * The same object is assigned to viewHub. Its initialized flag decides which progress UI a
	 * refresh uses.
	 */
	ImiFileViewHub browser;
	SdFileLoadThread loaderThread;
	AnimationHelper animator = new AnimationHelper();
	Handler handler;
	/**
	 * Used only until the first list is shown. It is created on demand and set back to null 500 ms
	 * after the adapter is attached.
	 */
	AlertDialog progressDialog;

	@Override
	public String getRealPath(String paramString) {
		// Entries starting with "<" pass through unchanged. Anything else is appended to
		// FileAct_Imi.currentPath, so "sd/a" becomes currentPath + "sd/a".
		return (paramString.startsWith("<")) ? paramString 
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
		// Later loads use the shared DialogUtil loader. The first load builds its own dialog: 15dp
		// normal text, with no dimming behind it.
		if(browser.initialized){
			DialogUtil.showLoader(getActivity(),  
					getActivity().getResources().getString(R.string.please_wait));
		}else{
			if(progressDialog==null){
				progressDialog = new AlertDialog.Builder(activity).create();
				SpannableString spanString = 
						new SpannableString(getResources().getString(R.string.please_wait));
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 
						0, spanString.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
				spanString.setSpan(ass, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog.setMessage(spanString);
			}
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			progressDialog.show();
		}
		// Type 1 lists a folder. Paths starting with App.searchFileLabel switch the task to type
		// 2.
		final FileTask task = new FileTask(1, path, handler);
		if(path.startsWith(App.searchFileLabel)){			//搜索文件
			task.type = 2;
		}
		task.setCallback(new Runnable() {
			@Override
			public void run() {
				// The scroll position for path is read first, so the list can return to it after
				// the new items replace the old ones.
				int index = getScrollPosition(path);
				// A String result is a status code. Only the two codes below get a dialog, and any
				// other string is ignored here.
				if(task.result instanceof String){
					String result = (String)task.result;
					// UI work is posted through handler, which is bound to the thread that ran
					// onCreateView.
					if(result.equals("ADMIN_FROM_WAN_OK_BUT_INT_NO")){
						handler.post(
								new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
										showInternetRequiredDialog();
									}
								});
					}else if (result.equals("SD_NEED_LOGIN")) {
						handler.post(
								new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
										// Confirming the lost-authorisation dialog finishes the
										// activity.
										Runnable ok_action=new Runnable() {
											@Override
											public void run() {
												getActivity().finish();
											}
										};
										TextSizeUtil.showConfirmDialog(getContext()
												.getString(R.string.auth_lost), getContext(), ok_action);
									}
								});
					}
				}else if(task.result instanceof ArrayList){
					// The result holds several arrays. Each array is sorted on its own and
					// appended in list order, so the groups keep their order.
					ArrayList<FileInfo[]> fileInfos = (ArrayList<FileInfo[]>)task.result;
					// An empty list is treated as access denied. The dialog closed here matches
					// the one opened by the first-load or later-load branch above.
					if(fileInfos.isEmpty()){
						if(browser.initialized){
							DialogUtil.dismissAll();
						}else{
							if(progressDialog!=null)
								progressDialog.dismiss();
						}
						DialogUtil.showMessageDialog(getActivity(), 
								getActivity().getResources()
								.getString(R.string.access_denied));
						viewHub.onLoadFailed();
						return;
					}

					fileList.clear();
					FileInfo fileInfo[];
					for (int i = 0; i < fileInfos.size(); i++) {
						fileInfo = fileInfos.get(i);
						FileSorter.sortFiles(fileInfo);
						for (FileInfo f : fileInfo) {
							// Entries for which getFileItem returns null are skipped.
							FileItem e = FileUtil.getFileItem(f, null, false);
							if (e != null)
								fileList.add((e));
						}
					}
					showEmptyView(fileList.size() == 0);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// On the first result the adapter is attached and initialized is set,
							// so every later refresh takes the DialogUtil branches.
							browser.reload();
							if(browser.initialized){	
								adapter.notifyDataSetChanged();
								DialogUtil.dismissAll();
							}else{
								fileListView.setAdapter(adapter);
								browser.initialized = true;
								// The first-load dialog is closed 500 ms later and cleared so it
								// is not reused.
								handler.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												progressDialog = null;
											}
										}, 500);
							}
							fileListView.setSelection(index);
						}
					});
				}
			}
		});

		// The queue is shared with the loader thread. Adding and calling notify while holding its
		// monitor wakes a thread waiting on that monitor.
		CircularQueue<FileTask> queue = loaderThread.taskQueue;
		synchronized (queue) {
			queue.addLast(task);
			queue.notify();
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu paramMenu) {
		super.onPrepareOptionsMenu(paramMenu);
	}

	public boolean hasStartPath(){
		return startPath!=null;
	}

	@Override
	public boolean shouldShowOperationPane() {
		// False for a sub-source view. Otherwise true only while the left segment is selected,
		// pickMode is off, and viewHub allows the pane.
		return (startPath!=null)?false:
			segmentView.isLeftSelected()?
					((pickMode || !viewHub.canShowOperationPane()))?false:true:false;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {

		// The thread starts before it has paths; setPaths is called further down, once browser
		// exists.
		loaderThread = new SdFileLoadThread();
		loaderThread.start();
		handler = new Handler();
		activity = getActivity();

		allAudiosLabel = activity.getResources().getString(R.string.w_allaudios);
		searchFileLabel = activity.getResources().getString(R.string.w_searchfile);
		allDocumentsLabel = activity.getResources().getString(R.string.w_alldocuments);
		allImagesLabel = activity.getResources().getString(R.string.w_allimages);
		allPackagesLabel = activity.getResources().getString(R.string.w_allpackages);
		allVideosLabel = activity.getResources().getString(R.string.w_allvideos);

		rootView = paramLayoutInflater
				.inflate(R.layout.file_explorer_list_imi, paramViewGroup, false);

		fileBrowseFrame = (LinearLayout) rootView.findViewById(R.id.file_browse_frame);

		// The category grid exists only for the main view and starts hidden behind the file list.
		if(startPath==null){

			// 网格菜单
			gridView = new MyGridView(getContext());
			gridView.setVisibility(View.GONE);
			ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			gridView.setLayoutParams(lps);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the tapped position in gridView.labels. Each category reopens
					// FileAct_Imi with EXTRA_TYPE 1, the host as "url", and an "httpsrc" code: 0
					// images, 1 videos, 2 audio, 3 packages, 4 documents, 5 search.
					String lebelTitle = gridView.labels[arg2];
					if(lebelTitle.equals(FileViewActivity_HTTP.allImagesLabel)){
						Intent intent = new Intent(activity, FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						intent.putExtra("httpsrc", (byte) 0);
						intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						BaseTheme.getInstance().startWithAnim(activity, intent);
					}else if(lebelTitle.endsWith(FileViewActivity_HTTP.allVideosLabel)){
						Intent intent = new Intent(activity, FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						intent.putExtra("httpsrc", (byte) 1);
						intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						BaseTheme.getInstance().startWithAnim(activity, intent);
					}else if(lebelTitle.equals(FileViewActivity_HTTP.allAudiosLabel)){
						Intent intent = new Intent(activity, FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						intent.putExtra("httpsrc", (byte) 2);
						intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						BaseTheme.getInstance().startWithAnim(activity, intent);
					}else if(lebelTitle.equals(FileViewActivity_HTTP.allPackagesLabel)){
						Intent intent = new Intent(activity, FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						intent.putExtra("httpsrc", (byte) 3);
						intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						BaseTheme.getInstance().startWithAnim(activity, intent);
					}else if(lebelTitle.equals(FileViewActivity_HTTP.allDocumentsLabel)){
						Intent intent = new Intent(activity, FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						intent.putExtra("httpsrc", (byte) 4);
						intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						BaseTheme.getInstance().startWithAnim(activity, intent);
					}else if(lebelTitle.equals(FileViewActivity_HTTP.searchFileLabel)){
						final PortForwardDialog searchKeyWordDialog = 
								new PortForwardDialog(activity);
						searchKeyWordDialog.setTitle(FileViewActivity_HTTP.searchFileLabel);
						searchKeyWordDialog.setHint(activity.getString(R.string.operation_search_input_key_word));
						searchKeyWordDialog.setInputText("");
						searchKeyWordDialog.setButtonClickListener(new DialogButtonListener() {
							private void onNeutralClick(BaseDialog baseDialog) {}
							@Override
							public void onConfirm(BaseDialog baseDialog) {
								PortForwardDialog dialog1 = (PortForwardDialog) baseDialog;
								String text = dialog1.getInputText();
								// The keyword is checked by its UTF-8 byte count, not its
								// character count. Eleven 3-byte CJK characters make 33 bytes and
								// are rejected, while 32 ASCII letters pass. len stays -1 only if
								// UTF-8 encoding throws.
								if(text.isEmpty()){
									dialog1.setError(activity.getString(R.string.operation_name_empty));
									return;
								}
								int len = -1;
								try {
									len = text.getBytes("UTF-8").length;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								if (len == -1) {
									dialog1.setError(activity.getString(R.string.operation_name_invalid));
									return;
								}
								if (len > 32) {
									dialog1.setError(activity.getString(R.string.operation_name_too_long));
									return;
								}
								Intent intent = new Intent(activity, FileAct_Imi.class);
								intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
								intent.putExtra("httpsrc", (byte) 5);
								intent.putExtra("http_search", text);
								intent.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
								BaseTheme.getInstance().startWithAnim(activity, intent);
								baseDialog.dismiss();
							}
							@Override
							public void onCancel(BaseDialog baseDialog) {
								baseDialog.dismiss();
							}
						});
						searchKeyWordDialog.show();
					}
				}
			});
			((ViewGroup)rootView).addView(gridView);

		}


		// Segment
		segmentView = (SegmentView) rootView.findViewById(R.id.segment);
		if(startPath==null){
			segmentView.setVisibility(View.VISIBLE);
		}
		segmentView.setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener() {
			@Override
			public void onSegmentClick(View view,int position) {
				// Position 0 shows the file list with the options menu. Any other position clears
				// the selection, drops the menu and shows the grid. Visibility changes right after
				// the 500 ms slide animations start.
				if(position==0){
					setHasOptionsMenu(true);
					animator.slideOutToRight(gridView, 500, 0);
					gridView.setVisibility(View.GONE);
					fileBrowseFrame.setVisibility(View.VISIBLE);
					animator.slideInFromLeft(fileBrowseFrame, 500, 0);
				}else{
					viewHub.clearSelection();
					setHasOptionsMenu(false);
					animator.slideOutToLeft(fileBrowseFrame, 500, 0);
					fileBrowseFrame.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					animator.slideInFromRight(gridView, 500, 0);
				}
			}
		});

		// Two brands get their own background, and the navigation bar background is removed for
		// both.
		if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			UiUtils.setBackgroundCompat((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);

		} else if (BaseTheme.brand == BaseTheme.Brand.ZTE_MTS){
			UiTheme.applyBackground(rootView);
			UiUtils.setBackgroundCompat((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}

		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(localLayoutParams);

		initLayout();

		categoryHelper = new FileCategoryHelper(activity);
		browser = new ImiFileViewHub(this);
		// The loader thread receives the hub's httpFiles collection.
		loaderThread.setPaths(browser.httpFiles);
		viewHub = browser;
		viewHub.setMode(FileViewHub.Mode.View);
		fileListView = ((ListView) rootView.findViewById(R.id.file_path_list));

		iconHelper = new FileIconHelper(activity);
		adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi,
				fileList, viewHub, iconHelper);

		String root = "/";
		// The browsed root is "/". It is also written to the static UiUtils.rootPath.
		viewHub.setRootPath(root);
		UiUtils.rootPath = root;

		//如果进入新的目录源设置新目录的路径名
		if(startPath!=null){
			viewHub.setRootName(startPath);				
		}

		// An optional HTTP_PATH extra opens a folder under the /sd path of the browsed host (the
		// router, or the HTTP share given as "url") instead of the root.
		String httpSDPath =  getActivity().getIntent().getStringExtra("HTTP_PATH");
		if(httpSDPath!=null){
			viewHub.setCurrentPath(FileAct_Imi.currentPath+"sd"+httpSDPath);
		}

		// pickMode is reset before the first reloadFiles, which leads to onRefreshFileList.
		pickMode = false;
		viewHub.reloadFiles();

		// Only the main view offers an options menu.
		if(startPath!=null)
			setHasOptionsMenu(false);
		else
			setHasOptionsMenu(true);
		return rootView;
	}

	private void initLayout(){}

	public void setEditMode(boolean paramBoolean) {}

	@Override
	public void onDestroyView() {
		// The loader thread is interrupted before the inherited cleanUp runs.
		loaderThread.interrupt();
		cleanUp();
	}
	
	//当网络没有联通的时候
	private void showInternetRequiredDialog() {
		// Shown for the "ADMIN_FROM_WAN_OK_BUT_INT_NO" result. Confirming finishes the hosting
		// activity.
		AlertDialog.Builder dialog=new AlertDialog.Builder(getContext());
		dialog.setMessage(getContext().getResources()
				.getString(R.string.w_needinternetstorage)+"!");
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileViewActivity_HTTP.this.getActivity().finish();
					}
				});
		dialog.create().show();
	}
}
