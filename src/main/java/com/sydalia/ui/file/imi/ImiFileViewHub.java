/*
 * Drives a file browser over a device's SD card that is reached through HTTP, extending the shared
 * interaction hub with remote navigation, selection, create, rename, delete, format, upload and
 * download. UI handlers start worker threads that post form requests or call FileUploader and
 * FileDownloader. Those workers report back through the listener methods here, which always hop to
 * the UI thread through runOnUiThread. Paths starting with "<" are treated as non-browsable views,
 * and lastValidPath keeps the last real directory so navigation can return to it. Two lazily built
 * progress dialogs are used: operationDialog for downloads and downloadDialog for uploads, each
 * with its own cancel flag that the workers poll.
 */
package com.sydalia.ui.file.imi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.PortForwardDialog;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.download.DownloadListener;
import com.sydalia.ui.file.download.FileDownloader;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressDialog2;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.download.UploadProgressDialog;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallaVel.MainMetro_Cpy;

import net.melbeZo.fexplorer.ActionModeHelper;
import net.melbeZo.fexplorer.FileViewListener;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import com.sydalia.ui.file.imi.FileViewInteractionHub;
import net.melbeZo.fexplorer.IntentBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ImiFileViewHub extends FileViewInteractionHub implements View.OnClickListener,DownloadListener,TransferListener {
	private TextView tipText;
	private PopupWindow tipPopup;
	/**
	 * Full paths (directory plus name) of remote files; openFile looks up a tapped image's
	 * position here and passes the whole list to the image viewer.
	 */
	public  ArrayList<String> httpFiles =new ArrayList<String>();
	
	/**
	 * Progress dialog for downloads; created by getOperationDialog before the download thread
	 * starts, so the listener callbacks that touch it can assume it exists.
	 */
	ProgressDialog2 operationDialog;
	/**
	 * Progress dialog used for uploads in this class, built lazily by getDownloadDialog on the UI
	 * thread.
	 */
	UploadProgressDialog downloadDialog;
	
	/**
	 * Set when the upload dialog is cancelled, cleared by showDownloadDialog; isStopped reports it
	 * to the uploader.
	 */
	boolean downloadCancelled;
	
	/**
	 * Set when the download dialog is cancelled, cleared at the start of each download;
	 * isCancelled reports it to the downloader.
	 */
	boolean operationCancelled;
	
	
	/**
	 * Last current path that did not start with "<"; navigateUp returns here when leaving such a
	 * view.
	 */
	String lastValidPath;
	/**
	 * Tip text size in sp, shared by both tip lines and by the measurement that sizes the popup,
	 * so the text fits the computed height.
	 */
	int tipTextSize=15;
	public ImiFileViewHub(FileViewListener activity) {
		super(activity);
	}
	
	@Override
	public void onClick(View v){
		if(tipPopup!=null){
			tipPopup.dismiss();
			Intent intent =new Intent(context,FileAct_Imi.class);
			intent.putExtra(FileAct_Imi.EXTRA_TYPE,(byte) 3);
			intent.putExtra("PATH",FileDownloader.downloadDir);
			BaseTheme.getInstance().startWithAnim((FileAct_Imi)context, intent);
		}
	}
	/**
	 * Reuses one popup: a showing popup is dismissed first so it reappears with the new text. It
	 * is not focusable, so key events stay with the activity, and with outside touches allowed and
	 * touch-modal off the list behind it keeps taking touches.
	 */
	private void showTip(String tip){
		createTipPopup();
		if (tipPopup.isShowing())
			tipPopup.dismiss();
		tipText.setText(tip);
		tipPopup.setFocusable(false);
		tipPopup.setTouchable(true);
		// Anchored to the bottom-right of the activity content, raised 30 dp from the bottom edge.
		tipPopup.showAtLocation(UiUtils.getContentView((Activity)context), Gravity.RIGHT|Gravity.BOTTOM, 0, UiUtils.dpToPx(context, 30f));
		 tipPopup.setOutsideTouchable(true);
		 UiUtils.setPopupTouchModal(tipPopup,false);
		 tipPopup.update();
	}
	
	/**
	 * Builds the tip popup and the runnable that hides it, each only once; later calls only
	 * return. The layout holds two white bold single-line texts: the first (kept in tipText) is
	 * replaced by showTip, the second is fixed.
	 */
	private void createTipPopup(){
		
		if(tipPopup==null){
			int space=UiUtils.dpToPx(context, 10);
			int textspace=UiUtils.dpToPx(context, 5);
			
			LinearLayout tl = new LinearLayout(context);
			tl.setClickable(true);
			tl.setOnClickListener(this);
			
			ViewGroup.LayoutParams layparam=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tl.setLayoutParams(layparam);
			tl.setOrientation(LinearLayout.VERTICAL);
			
			{
				TextView mText = new TextView(context);
				tipText = mText;
				mText.setTextSize(tipTextSize);
				mText.setText(context.getResources().getString(R.string.w_downloadsuceess));
				mText.setSingleLine();
				mText.setTextColor(Color.WHITE);
				ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				mText.setLayoutParams(tvlp);
				mText.setGravity(Gravity.LEFT);
				
				// The first line gets top padding and the second gets double bottom padding, so
				// together they frame the text block evenly inside the accent-coloured box.
				mText.setPadding(space, space, textspace, textspace);
				mText.getPaint().setFakeBoldText(true);
				tl.addView(mText);
			}
			{
				TextView mText = new TextView(context);
				mText.setTextSize(tipTextSize);
				mText.setText(context.getResources().getString(R.string.w_clicktoviewfile));
				mText.setSingleLine();
				mText.setTextColor(Color.WHITE);
				ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				mText.setLayoutParams(tvlp);
				mText.setGravity(Gravity.LEFT);
				
				mText.setPadding(space, 0, textspace, space*2);
				mText.getPaint().setFakeBoldText(true);
				tl.addView(mText);
			}
			
			Paint pTextPaint=new Paint();
			Rect bounds=new Rect();
			pTextPaint.setTextSize(UiUtils.spToPx(context, (float) tipTextSize));
			// "Lg" covers a tall capital and a descender, so its bounds give the full height of
			// one text line at the tip size.
			pTextPaint.getTextBounds("Lg", 0, "Lg".length(), bounds);
			// Height is two lines plus 50 dp of padding; width keeps a fixed 279:66 ratio, e.g. a
			// height of 200 px gives 200*279/66 = 845 px.
			int height=2*bounds.height()+UiUtils.dpToPx(context, 50);
			int width= height * 279 / 66;

			
			context.getResources().getDisplayMetrics();
			tipPopup = new PopupWindow(tl, width,height );
			ColorDrawable dw = new ColorDrawable(MainMetro_Cpy.accentColor);
			tipPopup.setBackgroundDrawable(dw);
			tipPopup.setAnimationStyle(R.style.slideRightInWindowAnim);
		}
		
		// Hides the popup when posted; showDownloadResult posts it 5 s after each tip.
		if(dismissTipRunnable==null)
			dismissTipRunnable=new Runnable(){

				@Override
				public void run() {
					tipPopup.dismiss();
				}
			};
	}
	
	@Override
	public void hideDropdownAndExit(){
		if(dropdownNavigation.getVisibility()==View.VISIBLE)
			dropdownNavigation.setVisibility(View.GONE);
		
		FileAct_Imi at = (FileAct_Imi)context;
		
		if(at.getActionMode() != null)
			at.getActionMode().finish();
	}

	@Override
	protected void updatePathDropdown(){
		
		if(dropdownNavigation.getVisibility()!=View.VISIBLE){
			LinearLayout dropdownNavigationList = (LinearLayout) dropdownNavigation
					.findViewById(R.id.dropdown_navigation_list);

			dropdownNavigationList.removeAllViews();
			// Scanning starts at the end of the root's display path, so folders above the root
			// never get an entry.
			String home=fileViewListener.getDisplayPath(getRootPath());
			int index=home.length();
			String tjp = fileViewListener.getDisplayPath(currentPath);
			int left = 0;
			boolean root = true;
			int tindex;
			// One entry is added for each '/' found from index onward; its label is the text
			// between the previous cut and that slash, and its tag is the real path of everything
			// before the slash. Text after the last slash gets no entry. A slash at position 0
			// (only possible when the scan starts at 0) is skipped and the scan resumes at 1.
			while(index!=-1&&((tindex=tjp.indexOf("/", index ))!=-1)){
				if(tindex==0){//如果是根目录
					index=1;
					continue;
				}
				View v = LayoutInflater.from(context).inflate(
						R.layout.dropdown_item, null);

				View listitem = v.findViewById(R.id.list_item);
				// Each deeper level is indented 20 px more, and only the first entry gets the root
				// icon.
				listitem.setPadding(left, 0, 0, 0);
				left += 20;
				ImageView im = (ImageView) v.findViewById(R.id.item_icon);
				if (root)
					im.setImageResource(R.drawable.dropdown_icon_root);
				else {

					im.setImageResource(R.drawable.dropdown_icon_folder);
				}
				root=false;
				TextView name = (TextView) v.findViewById(R.id.path_name);
				name.setText(tjp.substring(index, tindex));
				v.setOnClickListener(navigationClickListener);
				v.setTag(fileViewListener.getRealPath(tjp.substring(0,tindex)));
				index=tindex+1;
				dropdownNavigationList.addView(v);
			}
			// An empty list leaves the dropdown hidden.
			if (dropdownNavigationList.getChildCount() > 0)
				showDropdown(true);
		}
		else{
			showDropdown(false);
		}
	}
	@Override
	public void uploadFiles(final ArrayList<String> files){//上传文件
		showDownloadDialog("");
		updateProgress(0, context.getString(R.string.please_wait));
	    final String remoteDir=SdFileLoadThread.extractSdPath(currentPath);
		new Thread(new Runnable(){

			@Override
			public void run() {
				// When the server reports that an upload is already running, code 3 closes the
				// dialog with the "other instance" message and nothing is sent.
				if(!HttpShareApi.isUploadIdle(FileAct_Imi.parentPath)){
					setProgress(3);
					return;
				}
				// The uploader calls back into this object as TransferListener (updateProgress,
				// setProgress, isStopped).
				FileUploader.uploadFilesWithIds(FileAct_Imi.parentPath+":61726/upload",files, remoteDir,ImiFileViewHub.this);
			}			
		}).start();
	}

	@Override
	public void uploadUri(final Uri uri){//上传文件url
		final String displayName=UiUtils.getUriDisplayName(uri,context);
		showDownloadDialog(displayName);
		updateProgress(0, context.getString(R.string.please_wait));
	    final String remoteDir=SdFileLoadThread.extractSdPath(currentPath);
		new Thread(new Runnable(){

			@Override
			public void run() {
				if(!HttpShareApi.isUploadIdle(FileAct_Imi.parentPath)){
					setProgress(3);
					return;
				}
				Map<String, Uri> files = new HashMap<String, Uri>();
				files.put(displayName, uri);
				FileUploader.uploadFileMap(FileAct_Imi.parentPath+":61726/upload", files, remoteDir, ImiFileViewHub.this);
			}
			
		}).start();
		
		
	}
	@Override
	public void setRootPath(String tag){
		if(FileAct_Imi.iSinMainZallaVelSDcard(context)==1){
			originalRootPath=tag;
			rootPath =FileAct_Imi.currentPath + "sd";
			currentPath = rootPath;
			previousPath=currentPath;
			lastValidPath=currentPath;
		}else{
			originalRootPath=tag;
			rootPath ="~";
			currentPath = "~";
			previousPath=currentPath;
		}
	}
	@Override
	public boolean isMultiSelectMode(){
		return ((FileAct_Imi)this.context).getActionMode() != null;
	}


	@Override
	public void setCurrentPath(String path){
		previousPath=currentPath;
		currentPath=path;
		if(!path.startsWith("<"))lastValidPath=path;
	}
	
	
	@Override
	protected void initListView(){ 
		 listView = (ListView) fileViewListener.findViewById(R.id.file_path_list);
		 
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			// Fixed at true, so the condition below short-circuits and never throws.
			boolean assertionsOff=true;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				Log.v("ADDC", "------------onlongclick");
				ImageView cb = (ImageView) view.findViewById(R.id.file_checkbox);
				if(!assertionsOff&&(cb == null || cb.getTag() == null)){
					throw new AssertionError();
				}
				
				FileItem tag = (FileItem) cb.getTag();
				// The item's selection flips before the mode check, so it is counted when a new
				// mode starts.
				tag.selected=!tag.selected;
				Log.v("ADDC","------------tag.Selected="+tag.selected+"/FileAct_Imi.MACRO_MATERIAL=false");
				
				ActionMode mode=((FileAct_Imi)context).getActionMode();
				// Without an action mode, a long press selects the item, shows its checkbox (and
				// the checkbox's parent if still hidden), starts the mode and titles it with the
				// selection count; with a mode already active it only ends that mode.
				if(mode==null){
				if(ImiFileViewHub.this.toggleSelection(tag, view)){
					cb.setImageResource(tag.selected?R.drawable.btn_check_on_holo_light:R.drawable.btn_check_off_holo_light);
					if(!cb.isShown())
						cb.setVisibility(View.VISIBLE);
					if(!cb.isShown())
						((View)cb.getParent()).setVisibility(View.VISIBLE);
				} else {
					// Reverts the flip when toggleSelection refuses; toggleSelection here always
					// returns true, so this runs only if an override changes it.
					tag.selected=!tag.selected;
				}
				Log.v("ADDC", "------------set");
				mode=view.startActionMode(new FileListItem.ModeCallback(ImiFileViewHub.this.context,ImiFileViewHub.this));
		        ((FileAct_Imi)ImiFileViewHub.this.context).setActionMode(mode);
		        
		        ActionModeHelper.updateTitle(mode,context,ImiFileViewHub.this.getSelectedFiles().size());
				}else{
					mode.finish();
				}

				
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImiFileViewHub.this.onListItemClick(parent, view, position, id);
			}
		});
		
	}
	
	
	@Override
	public boolean prepareMenu(Menu menu){
		menu.clear();
		showDropdown(false);
		
		addMenuItem(menu, 16, 0 ,  R.string.operation_selectall, R.drawable.ic_menu_select_all);
		addMenuItem(menu, 100, 3, R.string.operation_create_folder, R.drawable.ic_menu_new_folder).
			setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		addMenuItem(menu, 15, 6, R.string.operation_refresh, R.drawable.ic_menu_refresh);
		addMenuItem(menu, 1001, 8,R.string.operation_upload_single, R.drawable.mini_upload).
		   	setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		addMenuItem(menu, 1002, 9, R.string.operation_upload_multi, 0);	
		addMenuItem(menu, 1003, 10, R.string.operation_format, 0);
		addMenuItem(menu, 1004, 11,R.string.go_to_home, 0);
		return true;
	}
	
	public void reload(){
		// Refreshes only the path bar; the file list is not reloaded.
		updatePathBar();
	}
	
	@Override
	public void reloadFiles(){
		// Selection is cleared first so checkedFiles never holds items from the old listing.
		clearSelection();
		fileViewListener.onRefreshFileList(currentPath, sortHelper);
		
	}
	
	@Override
	public boolean navigateUp(){
		showDropdown(false);
        if (fileViewListener.onOperation(3)){
			return false;
        }
		// A "<" view has no real parent, so going up returns to the last real directory instead.
		if(currentPath.startsWith("<")){
			currentPath=lastValidPath;
			reloadFiles();
			return true;
		}
		if (!currentPath.equals(rootPath)) {
			setCurrentPath(PathUtils.getParentPath(currentPath));
			reloadFiles();
			return true;
		} else {
			return false;
		}
	}
	@Override
	protected void updatePathBar() {
		View levelButton=fileViewListener.findViewById(R.id.path_pane_up_level);// 获取上一层按钮
		if(currentPath.startsWith("<")){
			levelButton.setVisibility(View.INVISIBLE);
		}else{
			levelButton.setVisibility(currentPath.equals(rootPath) ? View.INVISIBLE
					: View.VISIBLE);
		}
			
		fileViewListener.findViewById(R.id.path_pane_arrow).setVisibility(currentPath.equals(rootPath) ? View.GONE
				: View.VISIBLE);
		
		pathTextView.setText(fileViewListener.getDisplayPath(currentPath));
	}
	
	/**
	 * Created once; cancelling it only sets operationCancelled, which the download worker reads
	 * through isCancelled and must act on itself.
	 */
	private ProgressDialog2 getOperationDialog(){
		if(operationDialog==null){
			operationDialog=new ProgressDialog2(context);
			operationDialog.setCanceledOnTouchOutside(false);
			operationDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					operationCancelled=true;
				}
			});
		}
		return operationDialog;
	}
	
	@Override
	public void showProgress(final int progress,final String fileName){
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				operationDialog.updateProgress(progress, fileName);
			}
		});
	}
	@Override
	public void setFileName(final String name){
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				operationDialog.titleView.setText(name);
			}
		});
	}
	@Override
	public void setTitleText(final String name){
		((Activity)context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				downloadDialog.titleView.setText(name);
			}
			
		});
	}
	@Override
	public void onStatus(final int status){
		((Activity)context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				FileAct_Imi at=(FileAct_Imi) context;
				ActionMode action=at.getActionMode();
				// When an action mode is open it is finished first and the dialog is closed 500 ms
				// later on the activity's handler; otherwise it is closed at once.
				if(action!=null){
					action.finish();
					at.getHandler().postDelayed(new Runnable(){

						@Override
						public void run() {
							operationDialog.dismiss();
							operationDialog.updateProgress(0, "");
							if(status==-1){
								Toast.makeText(context, R.string.operation_failed,Toast.LENGTH_SHORT).show();
							}else if(status==1){
								Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
							}
			
						}}, 500);
				}else{
				operationDialog.dismiss();
				operationDialog.updateProgress(0, "");
				if(status==-1){
					Toast.makeText(context, R.string.operation_failed,Toast.LENGTH_SHORT).show();
				}else if(status==1){
					Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
		
	}
	@Override
	public void onFinished(final int status,final int count){
		((Activity)context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				FileAct_Imi at=(FileAct_Imi) context;
				ActionMode action=at.getActionMode();
				if(action!=null){
					action.finish();
					at.getHandler().postDelayed(new Runnable(){

						@Override
						public void run() {
							operationDialog.dismiss();
							operationDialog.updateProgress(0, "");
							if(status==0){
								showDownloadResult(count);
							}else if(status==-1){
								Toast.makeText(context, R.string.operation_failed,Toast.LENGTH_SHORT).show();
							}else if(status==1){
								Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
							}
			
						}}, 500);
				}else{
				operationDialog.dismiss();
				operationDialog.updateProgress(0, "");
				if(status==0){
					showDownloadResult(count);
				}else if(status==-1){
					Toast.makeText(context, R.string.operation_failed,Toast.LENGTH_SHORT).show();
				}else if(status==1){
					Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
	}
	
	private void showDownloadResult(int count){
		// A count of 1 gives "1 " plus the singular text; any other count, e.g. 3, gives "3" plus
		// the plural text directly, with no space added.
		String text=null;
		if(count==1)
			text="1 "+ context.getResources().getString(R.string.w_singlefiledownloaded)+".";
		else
			text=count+context.getResources().getString(R.string.w_mutifiledownloaded)+".";
		
		Handler handler=getHandler();
		
		// Any pending hide is cancelled so a new tip always stays the full 5 s.
		handler.removeCallbacks(dismissTipRunnable);
		reloadFiles();
		showTip(text);
		if(!handler.postDelayed(dismissTipRunnable, 5000))
			Log.d("________", "false");
	}
	
	@Override
	public boolean isCancelled(){
		return operationCancelled;
	}
	@Override
	protected void openFile(FileItem file) {
		try{
			
			
			if(file.type==2){
				if(SdFileLoadThread.isImageFile(file.fileName)){
					Intent intent = new Intent(context, ImageSwitcher.class);
					
					int i;
					// Finds the tapped image in httpFiles by full path; when absent the index is
					// -1 and the viewer still receives the full list.
					for(i=0;i<httpFiles.size();i++){
						if(httpFiles.get(i).equals(file.filePath+file.fileName)){
							break;
						}		
					}
					if(i>=httpFiles.size())i=-1;
					intent.putStringArrayListExtra("HTTPFILE", httpFiles);
					intent.putExtra("index",i);
					BaseTheme.getInstance().startWithAnimForResult((Activity)context,intent,2);
					return;
					}else{
						String sofarDir=file.filePath;
						// The file URL is the share base plus "sd" plus the percent-encoded path
						// and name, and its MIME type is derived from that URL.
						String serverAdress=FileAct_Imi.currentPath+"sd"+Uri.encode(sofarDir+file.fileName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
		            intent.setDataAndType(Uri.parse(serverAdress), getMimeType(serverAdress)); 
		            BaseTheme.getInstance().startWithAnim((Activity)context, Intent.createChooser(intent,"")   );
				}
			}else{
				IntentBuilder.viewFile(context, file.filePath);
			}
			
		}catch(ActivityNotFoundException e){
			Log.e("FileViewInteractionHub",
					"fail to view file: " + e.toString());
		}
	}
	
	@Override
	public boolean toggleSelection(FileItem file, View view){
		if(file.selected){
			checkedFiles.add(file);
		} else {
			checkedFiles.remove(file);
		}
		return true;
	}
	
	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem file = fileViewListener.getItem(position);
		showDropdown(false);
		if (file == null) {
			Log.e("FileViewInteractionHub",
					"file does not exist on position:" + position);
			return;
		}
		Log.v("ADDC", "isMultiSelectMode()--->"+isMultiSelectMode());
		// In multi-select mode a tap flips the item's checkbox and refreshes the action mode
		// title; the rename action is shown only when exactly one file is checked.
		if (isMultiSelectMode()) {
			// If in selection select files.
			ImageView cb = (ImageView) view
					.findViewById(R.id.file_checkbox);
			if(!assertionsDisabled&&(cb == null || cb.getTag() == null)){
				throw new AssertionError();
			}
			FileItem fc = (FileItem) cb.getTag();
		    fc.selected=!fc.selected;
			if (toggleSelection(fc, view)) {
				cb.setImageResource(fc.selected?R.drawable.btn_check_on_holo_light:R.drawable.btn_check_off_holo_light);
				if(!cb.isShown())cb.setVisibility(View.VISIBLE);
			} else {
				fc.selected =!fc.selected;
			}
			ActionMode action = ((FileAct_Imi) context).getActionMode();
			MenuItem item = action.getMenu().findItem(R.id.action_rename);
			if(item!=null){
				if(checkedFiles.size()==1)item.setVisible(true);
				else item.setVisible(false);
			}
			ActionModeHelper.updateTitle(action, context,
					this.getSelectedFiles().size());
			
		}else{
			// Outside multi-select, files are opened and directories are entered by building the
			// share path from the base, "sd", the item's directory and its name.
			if(!file.isDir){
				openFile(file);
				return;
			}
			setCurrentPath(FileAct_Imi.currentPath+"sd"+file.filePath+file.fileName);
			reloadFiles();
		}
	}
	
	@Override
	protected void showFormatDialog() {
		// Get current card capacity
		String cur_capacity = context.getResources().getString(R.string.operation_format_tip);
		int tol_size = 0;
		int free_size = 0;
		// Both capacities are parsed from the activity's strings; if parsing fails they stay 0,
		// and a zero total leaves the message as just the format tip.
		try{
			tol_size = Integer.valueOf(FileAct_Imi.totalCapacity);
			free_size = Integer.valueOf(FileAct_Imi.freeCapacity);
		} catch(Exception e){
			e.printStackTrace();
		}
		if(tol_size!=0){
			// 1. total
			cur_capacity = context.getResources().getString(R.string.w_sdcardcapacity)+":";
			// The total is rounded up to a card size, e.g. 3000 falls under 4096 and shows "4GB";
			// 32768 or more shows "Unknown".
			if(tol_size<1024)
				cur_capacity += "1GB";
			else if(tol_size<2048)
				cur_capacity += "2GB";
			else if(tol_size<4096)
				cur_capacity += "4GB";
			else if(tol_size<8192)
				cur_capacity += "8GB";
			else if(tol_size<16384)
				cur_capacity += "16GB";
			else if(tol_size<32768)
				cur_capacity += "32GB";
			else
				cur_capacity += "Unknown";
			cur_capacity += "\n";
			// 2. free
			cur_capacity += context.getResources().getString(R.string.w_freecapacity)+":";
			// Free space under 1024 prints the raw string with " MB"; otherwise whole units of
			// 1024 are shown as GB with any remainder in MB, e.g. 2500 gives "2 GB 452 MB".
			if(free_size<1024)
				cur_capacity += FileAct_Imi.freeCapacity+" MB";
			else{
				cur_capacity += String.valueOf(free_size/1024) + " GB";
				int remain = free_size % 1024;
				if(remain!=0)
					cur_capacity += " " + String.valueOf(remain) + " MB";
			}
			cur_capacity += "\n";
			// 3. tips
			cur_capacity += context.getResources().getString(R.string.operation_format_tip);
		}
		
		new AlertDialog.Builder(context)
				.setMessage(cur_capacity)
				.setPositiveButton(
						R.string.confirm,
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
								new Thread(new Runnable(){

									@Override
									public void run() {
										String url = null;
										// The prod_LTE environment places the request pages under
										// "wxml/"; other environments use the share base directly.
										if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
											url = FileAct_Imi.currentPath+"wxml/sd_format.xml";
										}else{
											url = FileAct_Imi.currentPath+"sd_format.xml";
										}
										// Waits up to 120000 ms, and the format counts as done
										// only when the result code is 0 and the body contains the
										// success tag.
										HttpHelper.HttpResult res = HttpHelper.httpPost(url, "",120000);
										final boolean flag = (res.code == 0 
												&& res.body.indexOf("<format>1</format>") != -1);
										((Activity)context).runOnUiThread(new Runnable(){

											@Override
											public void run() {
												if(flag){
													Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
													// After a format the old directory is gone, so the
													// view returns to the root before reloading.
													setCurrentPath(getRootPath());// 1. 进入根目录
													reloadFiles();	// 2. 刷新
												} else {
													DialogUtil.dismissAll();
													Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
												}
											}
											
										});
									}
									
								}).start();
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}
	
	@Override
	protected void pickFileToUpload() {
		if(currentPath.startsWith("<")){
			Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
			return ;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		BaseTheme.getInstance().startWithAnimForResult((Activity)context, Intent.createChooser(intent, "File Chooser"), 0);
	}
	
	@Override
	protected void openFileActivity(){
		if(currentPath.startsWith("<")){
			Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
			return ;
		}
		Intent intent = new Intent(context, FileAct_Imi.class);
		intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 2);
		BaseTheme.getInstance().startWithAnimForResult((Activity)context, intent, 1);
	}
	@Override
	public void toggleSelectAll() {
        if (!isAllSelected()) 
        	selectAll();
        else 
        	clearSelection();
	}
	// 删除选中文件，每次请求最多5个
	@Override
	public void onOperationDelete(){
		// The selection is copied now, so clearing it later (for example by reloadFiles) cannot
		// change what the worker deletes.
		final List<FileItem> selected = new ArrayList<FileItem>(getSelectedFiles());
		
		final MessageDialog dlg = new MessageDialog(context);
		dlg.setMessage2(context.getString(R.string.operation_delete_confirm_message));
		dlg.showCancelButton();
		dlg.setButtonClickListener(new DialogButtonListener(){
			@Override
			public void onConfirm(BaseDialog dialog) {
				DialogUtil.showLoader(context, context.getResources().getString(R.string.please_wait));
				new Thread(new Runnable(){
					

					@Override
					public void run(){
						String url = null;
						if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
							url = FileAct_Imi.currentPath+"wxml/sd_del.xml";
						}else{
							url = FileAct_Imi.currentPath+"sd_del.xml";
						}
						boolean succeed = true;
						// Selected files are removed in batches of at most five per request; 12
						// items give k = 0, 1, 2 (5, 5, 2), and an exact multiple such as 10 gives
						// two full batches.
						for(int k=0; k<(selected.size()+4)/5; k++){
							List<FileItem> delete = new ArrayList<FileItem>();
							
							// A full batch needs five items from index k*5 onward; otherwise the
							// tail from k*5 to the end is taken.
							if(selected.size()>=k*5+5){
								delete.add(selected.get(k*5));
								delete.add(selected.get(k*5+1));
								delete.add(selected.get(k*5+2));
								delete.add(selected.get(k*5+3));
								delete.add(selected.get(k*5+4));
							}else{
								for(int i=k*5; i<selected.size(); i++)
									delete.add(selected.get(i));
							}
							
							try{
								HttpPost h = UiUtils.createHttpPost(url); 
								List <NameValuePair> params = new ArrayList <NameValuePair> (); 
						        
									for(int i=0; i<delete.size(); i++){
										FileItem ftemp = delete.get(i);
										if(i==0){
											// Each file in a batch is sent as a numbered pair of
											// path and name fields, starting at 1.
											params.add(new BasicNameValuePair("path1", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file1", ftemp.fileName)); 
										}else if(i==1){
											params.add(new BasicNameValuePair("path2", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file2", ftemp.fileName)); 
										}else if(i==2){
											params.add(new BasicNameValuePair("path3", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file3", ftemp.fileName)); 
										}else if(i==3){
											params.add(new BasicNameValuePair("path4", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file4", ftemp.fileName)); 
										}else if(i==4){
											params.add(new BasicNameValuePair("path5", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file5", ftemp.fileName)); 
										}else if(i==5){
											params.add(new BasicNameValuePair("path6", ftemp.filePath)); 
											params.add(new BasicNameValuePair("file6", ftemp.fileName)); 
										}
									}
						        h.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
						        DefaultHttpClient hc = new DefaultHttpClient(); 
						        HttpResponse rp = hc.execute(h); 
						        if (rp.getStatusLine().getStatusCode() == 200){ 
						            //  取出应答字符串 
						            String re = EntityUtils.toString(rp.getEntity());
						            // The loop looks for one success tag per file in the batch,
						            // each search starting after the previous match; with 3 files
						            // and only 2 tags in the reply, the third search returns -1
						            // and the batch fails.
						            int index = -1;
						            
						            for(int i=0; i<delete.size(); i++){
						            	if(i==0)
						            		index = re.indexOf("<del>1</del>");
						            	else
						            		index = re.indexOf("<del>1</del>", index + 1);
						            	if(index==-1)
						            		break;
						            }
						            	
									// A batch succeeds only with a 200 reply holding one success
									// marker per file; a non-200 status is a failure.
									if(index == -1)
										succeed = false;
									else
										succeed = true; 
						        } else
						        	succeed = false;
						    } catch(Exception e){
						        e.printStackTrace();
						        succeed = false;
						    }
							// The first failed batch stops the run; batches already sent are not
							// undone, which is why both outcomes reload the list.
							if(!succeed) break;
						}
						
						final boolean succeed_2 = succeed;
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run(){
								if(succeed_2){
									Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
									reloadFiles();
								} else {
									Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
									reloadFiles();
								}
							}});
		               
                      }
				}).start();
				
	            // The confirm dialog closes right after the worker starts; the loader shown above
	            // stays up while the requests run.
	            dialog.dismiss();
				
			}
			@Override
			public void onCancel(BaseDialog dialog) {}
			private void onNeutral(BaseDialog dialog) {}
		});
		dlg.show();
	}
	
	@Override
	public void selectAll(){
		//全选
		checkedFiles.clear();
		for(FileItem f:fileViewListener.getAllFiles()){
			f.selected=true;
			checkedFiles.add(f);
		}
		FileAct_Imi activity = (FileAct_Imi)context;
		ActionMode action= activity.getActionMode();
		if(action==null){
			action = activity.startActionMode(new FileListItem.ModeCallback(context,this));
	        activity.setActionMode(action);
			ActionModeHelper.updateTitle(action,context,getSelectedFiles().size());
		}else{
			ActionModeHelper.updateTitle(action,context,getSelectedFiles().size());
		}
			MenuItem item = action.getMenu().findItem(R.id.action_rename);
		if(item!=null){
			if(checkedFiles.size()==1)item.setVisible(true);
			else item.setVisible(false);
		}
		fileViewListener.onDataChanged();
	}
	// 建立文件夹
	@Override
	public void onOperationCreateFolder(){
		
		if(currentPath.startsWith("<")){
			Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
			return ;
		}
		PortForwardDialog dlg = new PortForwardDialog(context);
		dlg.setTitle(context.getString(R.string.operation_create_folder));
		dlg.setHint(context.getString(R.string.operation_create_folder_message));
		dlg.setInputText(context.getString(R.string.new_folder_name));
		dlg.setButtonClickListener(new DialogButtonListener(){
			@Override
			public void onCancel(BaseDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(final BaseDialog dialog) {
				final String folder_name = ((PortForwardDialog)dialog).getInputText();
				
				boolean legal = true;
				// Names are limited by UTF-8 byte length, not characters: 11 characters of 3 bytes
				// each give 33 bytes and are rejected. An encoding failure leaves the length at -1
				// and reports an invalid name.
				if(folder_name.isEmpty()){
					Toast.makeText(context, R.string.operation_name_empty, Toast.LENGTH_SHORT).show();
					legal = false;
				}else{
					int length = -1;
					try{
						byte[] bytes=folder_name.getBytes("UTF-8");
						length = bytes.length;
					} catch(Exception e){
						e.printStackTrace();
					}
					if(length==-1){
						legal = false;
						Toast.makeText(context, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();
					}else if(length>32){
						legal = false;
						Toast.makeText(context, R.string.operation_name_too_long, Toast.LENGTH_SHORT).show();
					}
					
				}
				
				if(!legal) return;
	            
	            DialogUtil.showCancelableLoader(context, "", context.getResources().getString(R.string.please_wait));
				new Thread(new Runnable(){
				@Override
                public void run(){
					String url = null;
					if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
						url = FileAct_Imi.currentPath+"wxml/sd_new.xml";
					}else{
						url = FileAct_Imi.currentPath+"sd_new.xml";
					}
					// 1: created, 0: failed, -1: already exists
		    		int result = 0;
						try{
							HttpPost h = UiUtils.createHttpPost(url); 
							List <NameValuePair> params = new ArrayList <NameValuePair> (); 
					        // The remote path is taken from currentPath inside the worker, so it
					        // reflects the directory at the time the request is sent.
					        String remotePath = SdFileLoadThread.extractSdPath(currentPath);
						    params.add(new BasicNameValuePair("path", remotePath)); 
					        params.add(new BasicNameValuePair("name", folder_name)); 
					        h.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
					        DefaultHttpClient hc = new DefaultHttpClient(); 
					        HttpResponse rp = hc.execute(h); 
					        if (rp.getStatusLine().getStatusCode() == 200){ 
					            //  取出应答字符串 
					            String re = EntityUtils.toString(rp.getEntity());
					            // A body with the created tag counts as success, one with the
					            // exists tag counts as a duplicate, and anything else, including a
					            // non-200 status or an exception, leaves the result at 0.
					            if (re.indexOf("<new>1</new>") != -1)
									result = 1; 
					            else if(re.indexOf("<exist>1</exist>") != -1){
					            	result = -1;
					            	Toast.makeText(context, R.string.operation_mkdir_already_exist, Toast.LENGTH_SHORT).show();
					            }
					            
					        }
					    } catch(Exception e){
					        e.printStackTrace();
					    }
		    	
		    		final int result_2 = result;
		    		((Activity)context).runOnUiThread(new Runnable(){
		    			@Override
		    			public void run(){
		    	    		// Success reloads the list; both failure cases close all loaders and
		    	    		// show their own message.
		    	    		if(result_2==1){
		    	    			Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
		    	    			reloadFiles();
		    	    		}else if(result_2==0){
			    	    		Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
			    	    	    DialogUtil.dismissAll();
		    	    		}else if(result_2==-1){
		    	    			Toast.makeText(context, R.string.operation_mkdir_already_exist, Toast.LENGTH_SHORT).show();
			    	    	    DialogUtil.dismissAll();
		    	    		}
		    			}
		    		});
				}
				}).start();
				dialog.dismiss();
			}

			private void onNeutral(BaseDialog dialog) {}
		});
		dlg.show();
	}
	
	@Override
	public void showRenameDialog(){
		//重命名
		if(getSelectedFiles().size()==0)
			return;
		// The file is captured before exitActionMode, so the rename target is fixed before the
		// mode is left.
		final FileItem file = getSelectedFiles().get(0);
		
		exitActionMode();
		
		PortForwardDialog dlg = new PortForwardDialog(context);
		dlg.setTitle(context.getString(R.string.operation_rename));
		dlg.setHint(context.getString(R.string.operation_rename_message));
		String editText = file.fileName;
		// A name over 32 characters is shortened to 32 while keeping its extension, e.g. a
		// 40-character name ending ".jpg" keeps its first 28 characters plus ".jpg".
		if(editText.length()>32){
			int point = editText.lastIndexOf(".");
			String exte = point != -1 ? editText.substring(point) : "";
			editText = editText.substring(0, 32-exte.length())+exte;
		}
		dlg.setInputText(editText);
		dlg.setButtonClickListener(new DialogButtonListener(){
			@Override
			public void onCancel(BaseDialog dialog) {
				dialog.dismiss();
			}
			@Override
			public void onConfirm(final BaseDialog dialog) {
				final String folder_name = ((PortForwardDialog)dialog).getInputText();
				
				boolean legal = true;
				if(folder_name.isEmpty()){
					Toast.makeText(context, R.string.operation_name_empty, Toast.LENGTH_SHORT).show();
					legal = false;
				}else{
					int length = -1;
					try{
						byte[] bytes=folder_name.getBytes("UTF-8");
						length = bytes.length;
					} catch(Exception e){
						e.printStackTrace();
					}
					if(length==-1){
						legal = false;
						Toast.makeText(context, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();
					}else if(length>32){
						legal = false;
						Toast.makeText(context, R.string.operation_name_too_long, Toast.LENGTH_SHORT).show();
					}
					else{
						// Besides the empty and 32-byte checks, a name whose part before the last
						// dot is empty, such as ".txt", is rejected.
						int point = folder_name.lastIndexOf('.');
	            		if(point!=-1){
		            		if(folder_name.substring(0, point).isEmpty()){
		            			legal = false;
		            			Toast.makeText(context, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();
		            		}
	            		}
					}
					
				}
				
				if(!legal) return;
				
				DialogUtil.showCancelableLoader(context, "", context.getResources().getString(R.string.please_wait));
				new Thread(new Runnable(){
				@Override
	              public void run(){
						String url = null;
						if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
							url = FileAct_Imi.currentPath+"wxml/sd_rename.xml";
						}else{
							url = FileAct_Imi.currentPath+"sd_rename.xml";
						}
						// 1: renamed, 0: failed, -1: name already exists
			          int result = 0;
						try{
							HttpPost h = UiUtils.createHttpPost(url); 
							List <NameValuePair> params = new ArrayList <NameValuePair> (); 
							
					        // The server gets the directory, the current name and the new name; a
					        // body with the renamed tag means success and one with the exists tag
					        // means the name is taken.
					        params.add(new BasicNameValuePair("path", file.filePath)); 
					        params.add(new BasicNameValuePair("old_name", file.fileName)); 
					        params.add(new BasicNameValuePair("new_name", folder_name)); 
					        h.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
					        DefaultHttpClient hc = new DefaultHttpClient();
					        
					        HttpResponse rp = hc.execute(h); 
					        if (rp.getStatusLine().getStatusCode() == 200){ 
					            //  取出应答字符串 
					            String re = EntityUtils.toString(rp.getEntity());
					            if (re.indexOf("<rename>1</rename>") != -1){
									result = 1;
					            }else if (re.indexOf("<exist>1</exist>") != -1){
					            	result = -1;
					            }
					        }
					    } catch(Exception e){
					        e.printStackTrace();
					    }
		    		final int result_2 = result;
		    		((Activity)context).runOnUiThread(new Runnable(){
		    			@Override
		    			public void run(){
		    	    		// Success reloads the list; failure and duplicate close all loaders
		    	    		// and show their own message.
		    	    		if(result_2==1){
		    	    			Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
		    			reloadFiles();
		    	    		}else if(result_2==0){
		    	    			Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
		    	    	    	DialogUtil.dismissAll();
		    	    		}else if(result_2==-1){
		    	    			Toast.makeText(context, R.string.operation_rename_duplicate, Toast.LENGTH_SHORT).show();
		    	    	    	DialogUtil.dismissAll();
		    	    		}
		    			}
		    		});
				}
				}).start();
				dialog.dismiss();
			}
			private void onNeutral(BaseDialog dialog) {}
		});
		dlg.show();
	}
	
	/**
	 * Always true from the static initializer below, so the checkbox check in onListItemClick
	 * never throws.
	 */
	static final boolean assertionsDisabled;
    
    static {
        assertionsDisabled = true;
       
    }

	/**
	 * Same flow as onOperationDownload, for the support-library action mode.
	 */
	public void onOperationDownloadCompat(android.support.v7.view.ActionMode mode) {
		operationCancelled=false;
		getOperationDialog();
		operationDialog.setStatus("");
		operationDialog.show();
		Toast.makeText(context,R.string.operation_down_tips,Toast.LENGTH_SHORT).show();
		// The selection is cloned so the worker's list is fixed while the UI keeps changing;
		// progress and the final result come back through the DownloadListener methods.
		final ArrayList<FileItem> selected =(ArrayList<FileItem>) getSelectedFiles().clone(); 
		new Thread(new Runnable(){
			@Override
			public void run() {
				FileDownloader.downloadFiles(selected, ImiFileViewHub.this);
			}}).start();
		
	}
	/**
	 * Built by createTipPopup on first use and reposted by showDownloadResult for each tip.
	 */
	private Runnable dismissTipRunnable; 
	
	@SuppressLint("NewApi")
	@Override
	public void onOperationDownload(ActionMode mode) {
		// Resets the cancel flag and shows the dialog on the UI thread before the worker starts,
		// so its callbacks always find a live dialog.
		operationCancelled=false;
		getOperationDialog();
		operationDialog.setStatus("");
		operationDialog.show();
		Toast.makeText(context,R.string.operation_down_tips,Toast.LENGTH_SHORT).show();
		final ArrayList<FileItem> selected =(ArrayList<FileItem>) getSelectedFiles().clone(); 
		new Thread(new Runnable(){
			@Override
			public void run() {
				FileDownloader.downloadFiles(selected, ImiFileViewHub.this);
			}}).start();
	}

	/**
	 * The activity's handler, used to time the tip and the delayed dialog dismissals.
	 */
	public Handler getHandler() {
		return ((FileAct_Imi)context).getHandler();
	}
	
	@Override
	public Context getContext(){
		return context;
	}
	
	/**
	 * Cancelling this dialog only sets downloadCancelled; the uploader sees it through isStopped.
	 */
	private UploadProgressDialog getDownloadDialog(){
		if(downloadDialog==null){
			downloadDialog=new UploadProgressDialog(context);
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					downloadCancelled=true;
				}
			});
		}
		return downloadDialog;
	}
	
	public void showDownloadDialog(final String titleText){
		// The flag is cleared at once on the caller's thread, while the dialog is built on the UI
		// thread; when called from the UI thread, runOnUiThread runs it immediately, so the
		// progress update that follows finds the dialog in place.
		downloadCancelled=false;
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				getDownloadDialog();
				downloadDialog.showTitle(titleText);
				downloadDialog.show();
			}
		});
	
	}

	@Override
	public void updateProgress(final int progress,final String finishedFile) {
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				downloadDialog.updateProgress(progress, finishedFile);
			}
		});
	}

	@Override
	public void setProgress(final int result) {
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				downloadDialog.dismiss();
				downloadDialog.updateProgress(0, "");
				if(result == 0){
					reloadFiles();
					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
				}else if(result == -1){
					reloadFiles();
					Toast.makeText(context, R.string.operation_failed,Toast.LENGTH_SHORT).show();
				}else if(result == 1){
					reloadFiles();
					Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
				}else if(result == 2){
					reloadFiles();
					Toast.makeText(context,R.string.operation_upload_fialed_to_wait_confirm,Toast.LENGTH_SHORT).show();
				}else if(result == 3){// another upload is in progress
					Toast.makeText(context,R.string.operation_upload_fialed_other_instance,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public boolean isStopped() {
		return downloadCancelled;
	}
}
