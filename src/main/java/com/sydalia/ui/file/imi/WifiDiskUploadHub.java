/*
 * Presents a remote disk's folders in a list, handles selection through an action mode, path
 * navigation and the breadcrumb dropdown, and sends rename, format and upload requests to the
 * device over HTTP. It also uploads locally cached photos, either to the device or to an HTTP
 * share server. For both photo routes it shows an upload progress dialog and then a popup that
 * opens the folder the photos went to. Worker threads do the network calls and return every view
 * change to the UI thread with runOnUiThread. The path fields, photoPaths, remotePath,
 * uploadDialog and uploadCancelled tie these flows together. showUploadDialog must be called
 * before any progress callback, because the dialog is created lazily on the UI queue.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.pages.other.utils.PortForwardDialog;
import com.sydalia.ui.CountHolder;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.download.UploadProgressDialog;
import com.sydalia.ui.openGl.WifiFileLoader;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.RouterSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallaVel.LoginDialog;
import zallaVel.MainMetro_Cpy;

import net.melbeZo.fexplorer.ActionModeHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import com.sydalia.ui.file.imi.FileViewInteractionHub;
import net.melbeZo.fexplorer.FileViewListener;
import net.melbeZo.fexplorer.IntentBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the click listener for its own popup and as the UiCallback that LoginDialog reports to
 * through onResult. FileUploader receives it as the TransferListener, so setTitleText,
 * updateProgress and isStopped are called from upload threads.
 */
public class WifiDiskUploadHub extends FileViewInteractionHub implements View.OnClickListener, UiCallback, TransferListener
{
	/**
	 * Guards the tag checks in the two list click handlers; while it is true those checks never
	 * throw, and the handlers cast the checkbox tag directly.
	 */
	static final boolean assertionsDisabled = true;
	/**
	 * The constructor overwrites this with the result of fitBoldTextSize for the screen width
	 * minus 10 dp. buildPopup then uses it for both popup lines and for the popup height.
	 */
	int textSize = 15; // in SP
	/**
	 * Records which menu prepareMenu last built, so that isPathMismatch can tell when the folder
	 * no longer matches that menu.
	 */
	enum OptionsMode
	{
		unknown,
		cache_options,
		other_options,
	}
	/**
	 * Until the first prepareMenu call this is unknown, so isPathMismatch returns true only while
	 * the current path is the picture directory.
	 */
	OptionsMode optionsMode=OptionsMode.unknown;

	/**
	 * Built once by buildPopup and reused; showPopupMessage only swaps the first line's text.
	 */
	private PopupWindow popupWindow;
	private TextView messageView;
	/**
	 * The folder of the most recently uploaded photos, set by the two photo-upload flows and sent
	 * as HTTP_PATH when the popup is tapped.
	 */
	private String remotePath;
	/**
	 * Created lazily on the UI thread by getUploadDialog. updateProgress, setTitleText and the
	 * failure runnables dereference it, so showUploadDialog has to be queued first.
	 */
	UploadProgressDialog uploadDialog;
	/**
	 * Written on the UI thread by the dialog's cancel listener and read by upload threads through
	 * isStopped, hence volatile.
	 */
	volatile boolean uploadCancelled;
	/**
	 * Posted with a 5000 ms delay after each popup, and removed before reposting so only one
	 * pending dismiss exists.
	 */
	Runnable dismissTask;
	/**
	 * The last path that did not start with "<"; navigateUp jumps back to it from such paths.
	 */
	String lastLocalPath;
	/**
	 * The login dialog shown before a LAN upload when checkDeviceAndUpload finds a login is
	 * required; onResult forwards the outcome to it.
	 */
	LoginDialog progressDialog;
	/**
	 * Upload flows walk this list in order and stop at the first failure; openFile passes the same
	 * list to ImageSwitcher and looks up the tapped file's index in it.
	 */
	public ArrayList<String> photoPaths = new ArrayList<>();
	/**
	 * Needs context from the superclass before measuring, so the fit calculation runs only after
	 * super().
	 */
	public WifiDiskUploadHub(FileViewListener fileViewActivity)
	{
		super(fileViewActivity);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		textSize = TextSizeUtil.fitBoldTextSize(this.context, textSize, dm.widthPixels-UiUtils.dpToPx(this.context, 10.0F), "upload success");
	}
    @Override
    public void onClick(View view)
    {
    	// A tap can only come from a built popup; this returns early if buildPopup has not run.
    	if(popupWindow==null)
    		return;
    	popupWindow.dismiss();
    	// sourceType is compared with the ordinal of src_lan_camera, so any other value takes the
    	// HTTP share route.
    	if(this.sourceType==FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal())
    	{
	    	Intent intent = new Intent(context, FileAct_Imi.class);
	        intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
	        intent.putExtra("HTTP_PATH", remotePath);
	        BaseTheme.getInstance().startWithAnim((FileAct_Imi)context, intent);
    	}
    	else
    	{
    		if(!UiUtils.isNetworkAvailable(context))
    		{
    			Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
    			return;
    		}
    		// This loader stays up during the login and is closed by dismissAll in both result
    		// runnables.
    		DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
    		new Thread(new Runnable()
    		{
				@Override
				public void run()
				{
	    			SharedPreferences sharedpreferences = context.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE, 0);
	    			String url = sharedpreferences.getString(HttpShareLoginAct.EXTRA_URL, "");
	    			String user = sharedpreferences.getString(HttpShareLoginAct.EXTRA_USER, "");
	    			String password = sharedpreferences.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
	    			if(! url.startsWith("http://"))
	    				url = "http://" + url;
	    			final RequestInfo info = new RequestInfo();
	    			// login blocks the worker thread, and info.text receives the text that the
	    			// failure toast appends after the operation-failed message.
	    			if(HttpShareApi.login(url, user, password, info))
	    			{
	    				// url is reassigned above, so a final copy is needed for the inner
	    				// runnable to capture it.
	    				final String finalUrl = url;
	    				((Activity)context).runOnUiThread(new Runnable()
	    				{
							@Override
							public void run()
							{
						        DialogUtil.dismissAll();
						    	Intent intent = new Intent(context, FileAct_Imi.class);
						        intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						        intent.putExtra("HTTP_PATH", remotePath);
						        intent.putExtra("url", finalUrl);
						        BaseTheme.getInstance().startWithAnim((FileAct_Imi)context, intent);
							}
	    				});
	    			}
	    			else
	    				((Activity)context).runOnUiThread(new Runnable()
	    				{
							@Override
							public void run()
							{
								Toast.makeText(context, NetworkConfig.getStringRes(context, R.string.operationfailed) + ". " + info.text, Toast.LENGTH_LONG).show();
						        DialogUtil.dismissAll();
							}
	    				});
				}    			
    		}).start();
    	}
    }
    /**
     * Builds the popup once: a clickable vertical layout holding two white, bold, single-line
     * rows, the success message and a "click to view" hint. The whole layout routes taps to
     * onClick.
     */
    private void buildPopup()
    {
    	if(popupWindow==null)
    	{
        	int dp10 = UiUtils.dpToPx(context, 10.0F);
        	int dp5 = UiUtils.dpToPx(context, 5.0F);
    		LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setClickable(true);
            linearLayout.setOnClickListener(this);
            ViewGroup.LayoutParams layoutparams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutparams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

	        messageView = new TextView(context);
	        messageView.setTextSize(textSize);
	        messageView.setText(NetworkConfig.getStringRes(context, R.string.uploadsuccess));
	        messageView.setSingleLine();
	        messageView.setTextColor(Color.WHITE);
	        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        messageView.setLayoutParams(lp);
	        messageView.setGravity(Gravity.LEFT);
	        messageView.setPadding(dp10, dp10, dp5, dp5);
	        messageView.getPaint().setFakeBoldText(true);
	        linearLayout.addView(messageView);
	        
	        TextView tt = new TextView(context);
	        tt.setTextSize(textSize);
	        tt.setText(NetworkConfig.getStringRes(context, R.string.clicktoviewphoto));
	        tt.setSingleLine();
	        tt.setTextColor(Color.WHITE);
	        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        tt.setLayoutParams(lp);
	        tt.setGravity(Gravity.LEFT);
	        tt.setPadding(dp10, 0, dp5, dp10 * 2);
	        tt.getPaint().setFakeBoldText(true);
	        linearLayout.addView(tt);

	    	// The height comes from measured text rather than layout: the bounds of "Lg" cover
	    	// both the ascender and the descender.
	    	Paint paint = new Paint();
	        Rect rect = new Rect();
	    	paint.setTextSize(UiUtils.spToPx(context, (float) textSize));
	    	paint.getTextBounds("Lg", 0, "Lg".length(), rect);
	        // Two text lines plus 50 dp of padding; the width keeps a fixed 279:66 ratio. For
	        // example, a 40 px text height and 50 dp = 150 px give h = 230 and w = 230*279/66 =
	        // 972 by integer division.
	        int h = rect.height() * 2 + UiUtils.dpToPx(context, 50.0F);
	        int w = h * 279 / 66;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        
	        popupWindow = new PopupWindow(linearLayout, w, h);
	        ColorDrawable color = new ColorDrawable(MainMetro_Cpy.accentColor);
	        popupWindow.setBackgroundDrawable(color);
	        popupWindow.setAnimationStyle(R.style.slideRightInWindowAnim);
    	}
    	// Created in the same call that guarantees popupWindow exists, so the runnable's dismiss
    	// never sees a null popup.
    	if(dismissTask==null)
    	{
			dismissTask = new Runnable()
			{
				@Override
				public void run()
				{
					popupWindow.dismiss();
				}
			};
    	}
    }
    /**
     * Must run on the UI thread. Dismissing a popup that is already showing lets showAtLocation
     * place it again, 30 dp above the bottom-right corner of the activity's content view.
     */
    public void showPopupMessage(String message)
    {
    	buildPopup();
    	if(popupWindow.isShowing())
    		popupWindow.dismiss();

    	messageView.setText(message);

        // The popup is not focusable, so it does not take focus from the activity; it stays
        // touchable so taps reach onClick.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        
        popupWindow.showAtLocation(UiUtils.getContentView((Activity)context), Gravity.RIGHT | Gravity.BOTTOM, 0, UiUtils.dpToPx(context, 30.0F));
    
        // The flags changed after showAtLocation take effect only through the update() call that
        // follows.
        popupWindow.setOutsideTouchable(true);
		UiUtils.setPopupTouchModal(popupWindow, false);
        popupWindow.update();
    }

	/**
	 * Holds a SourceType ordinal and selects the LAN route or the HTTP share route in onClick,
	 * uploadPhotos and onResult.
	 */
	int sourceType = FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal();
	public void setSourceType(int type)
	{
		sourceType = type;
	}

	/**
	 * For example, after prepareMenu built the cache menu in the picture directory, opening a
	 * subfolder makes this return true. Once the other menu is built, returning to the picture
	 * directory also returns true.
	 */
	public boolean isPathMismatch()
	{
		// Whether the current folder no longer matches the menu that was built for it.
		if(optionsMode==OptionsMode.cache_options)
		{
			if(!currentPath.equals(UiUtils.getPicDir()))
				return true;
		}
		else if(currentPath.equals(UiUtils.getPicDir()))
			return true;
		return false;
	}

	@Override
	public void hideDropdownAndExit()
    {
    	if(dropdownNavigation.getVisibility() == View.VISIBLE)
    		dropdownNavigation.setVisibility(View.GONE);
    	// Get out of the action mode
    	FileAct_Imi dq = (FileAct_Imi)context;
    	if(dq.getActionMode() != null)
    	{
    		dq.getActionMode().finish();
    	}
    }

	@Override
	protected void updatePathDropdown()
	{
		if(dropdownNavigation.getVisibility() == View.VISIBLE)
		{
			showDropdown(false);
		}
		else
		{
			LinearLayout navigationList = (LinearLayout) dropdownNavigation.findViewById(R.id.dropdown_navigation_list);
			boolean isRoot = true;
			navigationList.removeAllViews();

	    	String rootPath = fileViewListener.getDisplayPath(getRootPath());
	    	String fullPath = fileViewListener.getDisplayPath(currentPath);
	    	// Scanning starts just past the display root. Only segments followed by a slash get an
	    	// item, so the current folder after the last slash is never listed. For a zero-length
	    	// root and "/a/b/c", the leading slash is skipped and the items are "a" and "b".
	    	int lastSplit = rootPath.length();
			int nextSplit = 0;
			int margin = 0;
			while (lastSplit != -1)
			{
				nextSplit = fullPath.indexOf("/", lastSplit);
				if (nextSplit == -1)
					break;
				// A slash at index 0 can occur only when the root display path is empty; the scan
				// moves past it without adding an item.
				if(nextSplit==0)
				{
					lastSplit = nextSplit+1;
					continue;
				}

				LayoutInflater inflater = LayoutInflater.from(context);
				View navigationItem = inflater.inflate(R.layout.dropdown_item, null);
				// Each deeper level is indented 20 px more than the previous one, and only the
				// first item gets the root icon.
				navigationItem.findViewById(R.id.list_item).setPadding(margin, 0, 0, 0);
				margin += 20;
				((ImageView) navigationItem.findViewById(R.id.item_icon)).setImageResource(isRoot ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder);
				((TextView) navigationItem.findViewById(R.id.path_name)).setText(fullPath.substring(lastSplit, nextSplit));
				navigationItem.setOnClickListener(navigationClickListener);
				// The tag holds the real path up to this segment, which navigationClickListener
				// uses to jump there.
				navigationItem.setTag(fileViewListener.getRealPath(fullPath.substring(0,nextSplit)));
				lastSplit = nextSplit + 1;
				isRoot = false;
				navigationList.addView(navigationItem);
			}
			// With no ancestors to show, the dropdown stays hidden.
			if (navigationList.getChildCount() > 0)
				showDropdown(true);
		}
	}
	@Override
	public void uploadFiles(ArrayList<String> fileArray)
    {
		showUploadDialog("");
		updateProgress(0, context.getString(R.string.please_wait));
    	// The remote target folder is derived from currentPath on the calling thread, before any
    	// later navigation can change it.
    	final String remoteDir = SdFileLoadThread.extractSdPath(currentPath);
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{	                	
			    // When the device reports it is not idle, setProgress(3) is called and nothing is
			    // uploaded.
			    if(!HttpShareApi.isUploadIdle(FileAct_Imi.parentPath))
			    {
			    	setProgress(3);
			        return;
			    }
				String uploadUrl = FileAct_Imi.parentPath + ":61726/upload";
				FileUploader.uploadFilesWithIds(uploadUrl, fileArray, remoteDir, WifiDiskUploadHub.this);
			}
		}).start();
    }
	@Override
    public void uploadUri(Uri uri)
    {
    	// The display name is both the dialog title and the upload name.
    	final String displayName = UiUtils.getUriDisplayName(uri, context);
		showUploadDialog(displayName);
		updateProgress(0, context.getString(R.string.please_wait));
    	final String remoteDir = SdFileLoadThread.extractSdPath(currentPath);
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
			    if(!HttpShareApi.isUploadIdle(FileAct_Imi.parentPath))
			    {
			    	setProgress(3);
			        return;
			    }
				String uploadUrl = FileAct_Imi.parentPath + ":61726/upload";
				Map<String, Uri> reqMap = new HashMap<String, Uri>();
				reqMap.put(displayName, uri);
				FileUploader.uploadFileMap(uploadUrl, reqMap, remoteDir, WifiDiskUploadHub.this);
			}
		}).start();
    }

	@Override
    public void setRootPath(String path)
    {
    	// When this returns 1, the root is forced to the device's "sd" folder and the given path
    	// is kept only as originalRootPath.
    	if(FileAct_Imi.iSinMainZallaVelSDcard(context)==1)
    	{
			originalRootPath = path;
			currentPath = rootPath = FileAct_Imi.currentPath + "sd";
			previousPath = currentPath;
			lastLocalPath=currentPath;	
    	}
    	else
    		originalRootPath = currentPath = rootPath = previousPath = path;
    }
		
	@Override
	public boolean isMultiSelectMode()
	{
		return (((FileAct_Imi)context).getActionMode() != null);	
	}

	@Override
	public void setCurrentPath(String fullpath)
	{
		previousPath = currentPath;
		currentPath = fullpath;
		if(!fullpath.startsWith("<"))
			lastLocalPath = fullpath;
	}
	
	@Override
	protected void initListView()
	{
		listView = (ListView) fileViewListener.findViewById(R.id.file_path_list);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
       		@Override
       		public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id)
       		{
       			ImageView fileImage = (ImageView) v.findViewById(R.id.file_checkbox);
       			if(!assertionsDisabled&&(fileImage==null || fileImage.getTag()==null))
       				throw new AssertionError();    		
       			FileItem listItem = (FileItem) fileImage.getTag();
       			// The flag is flipped before toggleSelection, which reads it to decide whether to
       			// add the item to checkedFiles or remove it.
       			listItem.selected = ! listItem.selected;
       			FileAct_Imi dq = (FileAct_Imi)context;
       			ActionMode actionMode = (dq).getActionMode();
       			if(actionMode == null)
       			{
       				boolean state = toggleSelection(listItem, v);
       				if(state)
       				{
	    				Log.v("ADDC", "-----xxxx");
	           			// The checkbox icon is made to match the new flag. If it is still not
	           			// shown, its parent row is made visible as well.
	           			fileImage.setImageResource(listItem.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
	           			if(! fileImage.isShown())
	           				fileImage.setVisibility(View.VISIBLE);
	           			if(! fileImage.isShown())
	           				((View)fileImage.getParent()).setVisibility(View.VISIBLE);
       				}
       				else
       				{
	    				Log.v("ADDC", "-----nnnn");
       					listItem.selected = ! listItem.selected;
       				}
           			// The action mode is started from the row view with a callback bound to this
           			// hub and stored on the activity. Its title shows the selected count.
           			actionMode = v.startActionMode(new FileListItem.ModeCallback(context, WifiDiskUploadHub.this));
           			(dq) .setActionMode(actionMode);
           			ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());        			
       			}
       			else
       			{
       				actionMode.finish();
       			}
       			return true;
       		}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
       		@Override
       		public void onItemClick(AdapterView<?> l, View v, int position, long id)
       		{
				Log.v("ADDC", "+++++++++++++++3");
       			onListItemClick(l, v, position, id);
       		}
        });
	}

	/**
	 * Builds the picture-directory menu: upload-all (id 999, shown in the bar if there is room),
	 * select-all (16) and refresh (15), with orders 0, 1 and 6.
	 */
	private void addCacheMenuItems(Menu m)
	{
    	MenuItem mi = addMenuItem(m, 999, 0, R.string.menu_upload_all, 0);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        addMenuItem(m, 16, 1, R.string.operation_selectall, R.drawable.ic_menu_select_all);
        addMenuItem(m, 15, 6, R.string.operation_refresh, R.drawable.ic_menu_refresh);
	}
	private void addOtherMenuItems(Menu m)
	{
		super.prepareMenu(m);
	}	
	/**
	 * Rebuilds the whole menu on every call and records the chosen mode, so isPathMismatch can
	 * later compare it with currentPath.
	 */
	@Override
	public boolean prepareMenu(Menu menu)
	{
		menu.clear();
		showDropdown(false);
		if(this.currentPath.equals(UiUtils.getPicDir()))
		{
			optionsMode=OptionsMode.cache_options;
			addCacheMenuItems(menu);
		}
		else
		{
			optionsMode=OptionsMode.other_options;
			addOtherMenuItems(menu);
		}
		return true;
	}
	
	public void refreshPathBar()
	{
		updatePathBar();
	}
	@Override
	public void reloadFiles()
	{
		// Clears the selection first so checked items from the old listing do not carry over into
		// the reloaded one.
		clearSelection();
		fileViewListener.onRefreshFileList(currentPath, sortHelper);
	}
	@Override
	public boolean navigateUp()
	{
		showDropdown(false);
		if (fileViewListener.onOperation(3))
			return false;
		// A path starting with "<" jumps straight to lastLocalPath and bypasses setCurrentPath, so
		// previousPath is left unchanged.
		if(currentPath.startsWith("<"))
		{
			currentPath = lastLocalPath;
			reloadFiles();
			return true;
		}
		if(!currentPath.equals(rootPath))
		{
			// Moves to the parent given by PathUtils.getParentPath, recording previousPath through
			// setCurrentPath.
			setCurrentPath(PathUtils.getParentPath(currentPath));
			reloadFiles();
			return true;
		}
		return false;
	}

	@Override
	protected void updatePathBar()
	{
		View upPane = fileViewListener.findViewById(R.id.path_pane_up_level);
		if(currentPath.startsWith("<"))
			upPane.setVisibility(View.INVISIBLE);
		else
			upPane.setVisibility(currentPath.equals(rootPath) ? View.INVISIBLE : View.VISIBLE);
		View root = fileViewListener.findViewById(R.id.path_pane_arrow);
		root.setVisibility(currentPath.equals(rootPath) ? View.GONE : View.VISIBLE);
    	pathTextView.setText(fileViewListener.getDisplayPath(currentPath));
	}
	
	/**
	 * Created once and not cancelable. Each time it is shown, its content view is refreshed.
	 */
	private LoginDialog getProgressDialog()
	{
		if(progressDialog==null)
		{
			progressDialog = new LoginDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					progressDialog.contentView.refresh();
				}
			});
		}
		return progressDialog;
	}

	@Override
	public void setTitleText(final String text)
	{
		((Activity)context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				uploadDialog.titleView.setText(text);
			}
		});
	}
	@Override
	protected void openFile(FileItem f)
	{
	    try { 
	    	if(SdFileLoadThread.isImageFile(f.fileName))
	        {
	    		Intent intent =new Intent();  
	         	intent.setClass(context, ImageSwitcher.class);
	         	int index = -1;
	         	for(int i=0;i<photoPaths.size();i++)
	         	{
	         		if(photoPaths.get(i).equals(f.filePath))
	         		{
	         			index = i;
	         			break;
	         		}
	         	}
	         	intent.putStringArrayListExtra("LOCALFILE", photoPaths);
	        	intent.putExtra("index", index);
				BaseTheme.getInstance().startWithAnimForResult((Activity) context, intent, 2);
	        }
	        else
	        {
		        IntentBuilder.viewFile(context, f.filePath);
	        }
	    } catch (ActivityNotFoundException e) {
	        Log.e("FileViewInteractionHub", "fail to view file: " + e.toString());
	    } 
	}
	@Override
    public boolean toggleSelection(FileItem entry, View v)
    {
    	if(entry.selected)
    		checkedFiles.add(entry);
    	else
    		checkedFiles.remove(entry);
        return true;
    }
	
	@Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id)
    {
        final FileItem f = fileViewListener.getItem(position);
        showDropdown(false);
        if (f == null)
        {
            Log.e("FileViewInteractionHub", "file does not exist on position:"+ position);
            return;
        }
        // Read before the branch; it is used only inside the multi-select branch, where
        // isMultiSelectMode has confirmed it is not null.
        final ActionMode actionMode = ((FileAct_Imi)context).getActionMode();

        if (isMultiSelectMode())
        {
			ImageView fileImage=(ImageView)v.findViewById(R.id.file_checkbox);
			if(!assertionsDisabled&&(fileImage==null || fileImage.getTag()==null))
				throw new AssertionError();    		
			FileItem listItem = (FileItem) fileImage.getTag();
			listItem.selected = ! listItem.selected;
			boolean state = toggleSelection(listItem, v);
			if(state)
			{
       			fileImage.setImageResource(listItem.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
       			if(! fileImage.isShown())
       				fileImage.setVisibility(View.VISIBLE);
			}
			else
				listItem.selected = ! listItem.selected;
			MenuItem mi=actionMode.getMenu().findItem(R.id.action_rename);
			if(mi!=null)
			{
				// Renaming is only offered for a single selected file
				if(checkedFiles.size()==1)
					mi.setVisible(true);
				else
					mi.setVisible(false);
			}

        	ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
       }
        else
        {
   			if(f.isDir)
   			{
   				setCurrentPath(currentPath+"/"+f.fileName);
   				reloadFiles();
   			}
   			else
   				openFile(f);
        }
    }    
	@Override
	protected void showFormatDialog()
	{
		String message = context.getResources().getString(R.string.operation_format_tip);
		int total=0;
		try
		{
			total = Integer.valueOf(FileAct_Imi.totalCapacity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		int free = 0;
		try
		{
			free = Integer.valueOf(FileAct_Imi.freeCapacity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// A total of 0, which is also the result when totalCapacity does not parse, leaves out the
		// capacity summary and shows only the warning text.
		if(total!=0)
		{
			// The total is rounded up to a card size: 7800 gives "8GB", and 32768 or more gives
			// "Unknown".
			String card = total<1024 ? "1GB" : total<2048 ? "2GB" : total<4096 ? "4GB" : (total<8192 ? "8GB" : total<16384 ? "16GB" : total<32768 ? "32GB" : "Unknown");
			// Free space under 1024 is shown in MB. Larger values become GB plus leftover MB: 2600
			// shows "2 GB 552 MB", while 2048 shows "2 GB".
			String fc = free<1024 ? ""+FileAct_Imi.freeCapacity+" MB" : String.valueOf(free/1024) + " GB" + (free%1024==0 ? "" : " "+String.valueOf(free%1024)+" MB");
			String sum= context.getResources().getString(R.string.w_sdcardcapacity) +":"+card+"\n"
					   +context.getResources().getString(R.string.w_freecapacity) +":"+fc+"\n";
			message=sum+message;
		}

        new AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
    		{
    			DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
	    		new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The prod_LTE environment puts the endpoint under "wxml/". The POST has
						// an empty body and a 120000 ms timeout.
						String url = UiUtils.environment==UiUtils.ServerEnv.prod_LTE?FileAct_Imi.currentPath + "wxml/sd_format.xml":FileAct_Imi.currentPath + "sd_format.xml";
						HttpHelper.HttpResult hr = HttpHelper.httpPost(url, "", 120000);
						// Success needs both result code 0 and the literal "<format>1</format>" in
						// the body; anything else goes to the failure toast.
						final boolean ok = hr.code==0 && hr.body.indexOf("<format>1</format>")!=-1;
						((Activity)context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if(ok)
								{
									Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
									// After a successful format the view returns to the root and
									// reloads.
									setCurrentPath(getRootPath());
									reloadFiles();
								}
								else
								{
									DialogUtil.dismissAll();
									Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}    			
	    		}).start();
	        }
          })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
        .create()
        .show();
	}

	@Override
	protected void pickFileToUpload()
	{
    	if(currentPath.startsWith("<"))
    	{
    		Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
    		return;
    	}
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("*/*");
	    BaseTheme.getInstance().startWithAnimForResult(context, Intent.createChooser(intent, "File Chooser"), 0);
	}

	@Override
    protected void openFileActivity()
    {
    	if(currentPath.startsWith("<"))
    	{
    		Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
    		return;
    	}
		Intent intent = new Intent(context, FileAct_Imi.class);
        intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 2);
        BaseTheme.getInstance().startWithAnimForResult(context, intent, 1);
    }
	@Override
    public void toggleSelectAll()
	{
		if(!isAllSelected())
			selectAll();
		else
			clearSelection();
	}
	@Override
    public void onRefresh()
    {
    	super.onRefresh();
    }
	@Override
    public void selectAll()
    {
    	checkedFiles.clear();
		for (FileItem entry : fileViewListener.getAllFiles())
		{
			entry.selected = true;
			checkedFiles.add(entry);
		}
       	FileAct_Imi dq = (FileAct_Imi)context;
       	ActionMode actionMode = dq.getActionMode();
       	if(actionMode == null)
       	{    			
       		actionMode = dq.startActionMode(new FileListItem.ModeCallback(context, WifiDiskUploadHub.this));
	       	dq.setActionMode(actionMode);
	       	ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
	    }
	    else
	    {
	       	ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
	    }
		MenuItem mi=actionMode.getMenu().findItem(R.id.action_rename);
		if(mi!=null)
		{
			if(checkedFiles.size()==1)
				mi.setVisible(true);
			else
				mi.setVisible(false);
		}

		// The listener is told the data changed so the rows redraw with their checkboxes set.
		fileViewListener.onDataChanged();
    }
	@Override
    public void clearSelection()
    {
    	super.clearSelection();
    }
	@Override
	public void showRenameDialog()
	{
		if(getSelectedFiles().size()==0)
			return;
		final FileItem target = getSelectedFiles().get(0);
 		exitActionMode();
        final PortForwardDialog newDialog = new PortForwardDialog(context);
        newDialog.setTitle(context.getString(R.string.operation_rename));
        newDialog.setHint(context.getString(R.string.operation_rename_message));
        newDialog.setInputText(target.fileName);
        newDialog.setButtonClickListener(new DialogButtonListener()
        {
			@Override
			public void onCancel(BaseDialog dialog)
			{
				dialog.dismiss();
			}
			
			private void onDismiss(BaseDialog dialog)
			{
				
			}
			
			@Override
			public void onConfirm(BaseDialog dialog)
			{
				String path = ((PortForwardDialog)dialog).getInputText();
				// Names are checked in order: not empty, at most 32 bytes in UTF-8, and not empty
				// before the last dot. "照片.jpg" is 10 bytes and passes; ".jpg" fails; 33 ASCII
				// characters are too long.
				if(path.isEmpty())
				{
					Toast.makeText(context, R.string.operation_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				int length = -1;
				try
				{
					// Length is measured in UTF-8 bytes, not characters, so each CJK character
					// counts 3 toward the 32 limit. If encoding throws, length stays -1 and the
					// invalid-name toast is shown.
					byte[] bytes = path.getBytes("UTF-8");
					length = bytes.length;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if(length==-1)
				{
					Toast.makeText(context, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();		
					return;
				}
				if(length>32)
				{
					Toast.makeText(context, R.string.operation_name_too_long, Toast.LENGTH_SHORT).show();		
					return;
				}
				int ext = path.lastIndexOf('.');
				if(ext!=-1)
				{
			        String name = path.substring(0, ext);
			        if(name.isEmpty())
			        {
			        	Toast.makeText(context, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();		
			        	return;
					}
				}
				DialogUtil.showCancelableLoader(context, "", context.getResources().getString(R.string.please_wait));
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The endpoint follows the same prod_LTE rule as format. rs stays 0 on a
						// non-200 status, an exception or a body matching neither tag, and 0 leads
						// to the failure toast.
						String newUrl = UiUtils.environment==UiUtils.ServerEnv.prod_LTE ? FileAct_Imi.currentPath + "wxml/sd_rename.xml" : FileAct_Imi.currentPath + "sd_rename.xml";
						int rs = 0;
						DefaultHttpClient client = new DefaultHttpClient();
						try
						{
					        HttpPost  httpRequest = UiUtils.createHttpPost(newUrl);
					        List httpparams =new ArrayList();
							httpparams.add(new BasicNameValuePair("path", target.filePath));
							httpparams.add(new BasicNameValuePair("old_name", target.fileName));
							httpparams.add(new BasicNameValuePair("new_name", path));
							// The form carries the file path, the old name and the new name,
							// encoded as UTF-8.
							httpRequest.setEntity(new UrlEncodedFormEntity(httpparams, "UTF-8"));
							HttpResponse httpResponse=client.execute(httpRequest);
							if(httpResponse.getStatusLine().getStatusCode()==200)
							{
								String result=EntityUtils.toString(httpResponse.getEntity());
								if(result.indexOf("<rename>1</rename>")!=-1)
									rs=1;//success
								else if(result.indexOf("<exist>1</exist>")!=-1)
									rs=-1;//exists with same name
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// The connection manager is shut down on every outcome, including
							// exceptions.
							client.getConnectionManager().shutdown();
						}
						final int finalResult = rs;
						((Activity)context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if(finalResult==1)
								{
									Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
									reloadFiles();
								}
								else if(finalResult==0)
								{
									Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
								}
								else if(finalResult==-1)
								{
									Toast.makeText(context, R.string.operation_rename_duplicate, Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
								}
							}
						});
		    		}
				}).start();		
				// The input dialog closes as soon as the request thread starts; the loader shown
				// above remains until the result arrives.
				dialog.dismiss();
			}
		});
        newDialog.show();		
	}

	@Override
	public Context getContext()
	{
		return context;
	}
    /**
     * Created once. Cancelling it sets uploadCancelled, which FileUploader reads through
     * isStopped.
     */
    private UploadProgressDialog getUploadDialog()
    {
    	if(uploadDialog==null)
    	{
    		uploadDialog = new UploadProgressDialog(context);
    		uploadDialog.setCanceledOnTouchOutside(false);
    		uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    		{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					uploadCancelled = true;
				}
    		});
    	}
    	return uploadDialog;
    }
	/**
	 * The flag is reset on the calling thread before the dialog is queued, so a cancel left over
	 * from an earlier upload cannot stop the new one.
	 */
	public void showUploadDialog(final String title)
	{
		uploadCancelled = false;
		((Activity)context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		    	getUploadDialog();
		    	uploadDialog.showTitle(title);
		    	uploadDialog.show();
			}    			
		});
	}
	@Override
	public void updateProgress(final int value, final String rateText)
	{
		((Activity)context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				uploadDialog.updateProgress(value, rateText);
			}
		});
	}
	@Override
	public void setProgress(final int progressType)
	{
		((Activity)context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});		
	}
	@Override
	public boolean isStopped()
	{
		return uploadCancelled;
	}
	@Override
	protected void uploadPhotos()
	{
		if(photoPaths.isEmpty())
		{
			Toast.makeText(context, context.getString(R.string.takephoto_nophoto), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(sourceType==FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal())
		{
			String strCamera = context.getString(R.string.components_item_lancamera);
			String strDisk = context.getString(R.string.wifidisk_lan);
			String s = context.getString(R.string.wifidisk_uploadfromcachewarning, strCamera, strDisk);			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog ad = builder.setMessage(s).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	        		checkDeviceAndUpload();
	            }
	          })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	          })
	        .create();
			ad.show();			
		}
		else
		{
			String strCamera = context.getString(R.string.components_item_wancamera);
			String strDisk = context.getString(R.string.wifidisk_wan);
			String s = context.getString(R.string.wifidisk_uploadfromcachewarning, strCamera, strDisk);			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog ad = builder.setMessage(s).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	uploadPhotosViaHttp();
	            }
	          })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	          })
	        .create();
			ad.show();						
		}
	}
    private void checkDeviceAndUpload()
    {
		if(!UiUtils.isNetworkAvailable(context))
		{
			Toast.makeText(context, context.getString(R.string.networknotavailable), Toast.LENGTH_LONG).show();
			return;
		}
		DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
		        HttpHelper.HttpResult hr = HttpHelper.httpGet(MainActivity.getServerUrl()+"mark_title.w.xml");
		        boolean ok = false, sd = false;
		        boolean login=false;
		        if(hr.code==0)
		        {
		            String resp = hr.body;
		        	// The response counts as valid only when both the <sd_st> and <login> tags
		        	// appear. A card is present when the sd_st value is anything but "0".
		        	if(resp.indexOf("<sd_st>")!=-1 && resp.indexOf("<login>")!=-1)
		        	{
			            String status = UiUtils.extractBetween(resp, "<sd_st>", "</sd_st>");
			            ok = true;
			            if(!status.equals("0"))
			            {
			            	sd = true;
		            		String brand = UiUtils.extractBetween(resp, "<login>", "</login>");
		            		// A login is required when isSignalOk rejects the <login> value. For
		            		// example, "<sd_st>1</sd_st>" with an accepted login value uploads
		            		// directly.
		            		if(!RouterSettings.isSignalOk(brand))
		            			login=true;
			            }
		        	}
		        }
		        final boolean finalOK = ok,finalSD=sd,finalLogin=login;
		        ((Activity)context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
				        if(!finalOK)
				        {
	    					Toast.makeText(context, R.string.devicenotconnect, Toast.LENGTH_LONG).show();
	    	    			DialogUtil.dismissAll();
	    					return;
				        }
				        if(!finalSD)
				        {
	    					Toast.makeText(context, R.string.sdcardnotexist, Toast.LENGTH_LONG).show();
	    	    			DialogUtil.dismissAll();
	    					return;
				        }
				        DialogUtil.dismissAll();
						// When a login is needed, the upload waits: the login dialog reports
						// through onResult, which starts uploadLocalPhotos on success.
						if(finalLogin)
						{
							progressDialog = getProgressDialog();
							progressDialog.show();
						}
						else
							uploadLocalPhotos();
					}
				});
			}    			
		}).start();				
    }
	private void uploadLocalPhotos()
	{
		showUploadDialog(context.getString(R.string.please_wait));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<String> paths = photoPaths;
				ArrayList<String> uploadedPhotos = new ArrayList<>();
				for(int i=0;i<paths.size();i++)
				{
					boolean ok = uploadPhotoLocal(paths.get(i));
					if(!ok)
						break;
					uploadedPhotos.add(paths.get(i));
				}				
				((Activity)context).runOnUiThread(new Runnable()
				{					
					@Override
					public void run()
					{
						uploadDialog.dismiss();
						uploadDialog.updateProgress(0, "");
					}
				});
				if(!uploadedPhotos.isEmpty())
				{
					String s;
					// One photo sets remotePath to its folder. With several, remotePath is their
					// common folder or, as soon as two differ, the photos root; for example, a
					// second photo in another folder stops the loop at the root.
					if(uploadedPhotos.size()==1)
					{
						s = context.getString(R.string.takephoto_uploadok1);
						remotePath = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(0));
					}
					else
					{
						s = context.getString(R.string.takephoto_uploadokmuti, ""+uploadedPhotos.size());
						// All uploaded to the same folder?
						remotePath = null;
						for(int i=0;i<uploadedPhotos.size();i++)
						{
							if(remotePath==null)
								remotePath = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(i));
							else
							{
								String path = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(i));
								if(!remotePath.equals(path))
								{
									remotePath = "/" + WifiFileLoader.photosFolderName + "/";
									break;
								}
							}
						}			
					}
					final String finalMessage = s;
					((Activity)context).runOnUiThread(new Runnable()
					{			
						@Override
						public void run()
						{
							// Any pending dismiss is removed before the new popup appears and a
							// fresh 5000 ms one is posted, so an earlier timer cannot close this
							// popup early.
							Handler handler = getHandler();
							handler.removeCallbacks(dismissTask);					
							reloadFiles();
							showPopupMessage(finalMessage);
							handler.postDelayed(dismissTask, 5000);
						}
					});
				}				
			}
		}).start();
		
	}
	/**
	 * Uploads one photo to the HTTP share in steps: check the share's directory, create the
	 * photo's folder (which fills ri.text), confirm the share is idle, then upload into strPre +
	 * ri.text. Each failed step closes the dialog, shows a toast and returns false.
	 */
	private boolean uploadPhotoToUrl(String photoPath, String server)
	{
		String strPre="/" + WifiFileLoader.photosFolderName + "/";
		final CountHolder counter=new CountHolder();
		final RequestInfo ri = new RequestInfo();
		ri.text = null;
		final Activity ac = (Activity)context;
		if(! HttpShareApi.checkDirectoryExists(server))
		{
			ac.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, R.string.takephoto_newdirfailed, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
			return false;
		}
		boolean ok = HttpShareApi.createDirectory(server, photoPath, ri);
		if(!ok)
		{
			ac.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, R.string.takephoto_newdirfailed, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
			return false;			
		}
	    if(!HttpShareApi.isUploadIdle(server))
	    {
	    	ac.runOnUiThread(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			Toast.makeText(context, R.string.takephoto_waittoupload, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
	    		}
	    	});
	    	return false;
	    }
	    if(server.endsWith("/"))
	    	server = server.substring(0, server.length()-1) + ":61726/upload";
	    else
	    	server = server + ":61726/upload";
	    // Preset to -1 so that a count left unchanged by the uploader is treated as a failure.
	    counter.count = -1;
	    if(ri.text.equals(WifiFileLoader.Other))
	    	FileUploader.upload(server, photoPath,
					strPre + ri.text, this, counter);
	     else
	    	FileUploader.upload(server, photoPath,
					strPre + ri.text, this, counter);	    	
		final String p = new String(photoPath);
		// A count of 0 means success: the local copy is deleted, the thread pauses 100 ms, and
		// true is returned. If the pause is interrupted, the interrupt flag is set again.
		if(counter.count==0)
		{
			File f = new File(p);
			if(f.exists())
				f.delete();
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return true;
		}
		UiUtils.runOnUi(context, new Runnable()
		{
			@Override
			public void run()
			{
				// Other counts choose the toast: -1 failed, 1 cancelled, 2 confirmation failed.
				// Any other value shows nothing and still returns false.
				if(counter.count==-1)
					Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				else if(counter.count==1)
					Toast.makeText(context, R.string.operationcanceled, Toast.LENGTH_SHORT).show();
				else if(counter.count==2)
					Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
	/**
	 * The device-side counterpart of uploadPhotoToUrl. It creates the photos folder and the
	 * per-photo folder through WifiFileLoader and requires isUploadDone before uploading. Success
	 * and failure are handled through the same counter rules.
	 */
	private boolean uploadPhotoLocal(String photoPath)
	{
		String strPre="/" + WifiFileLoader.photosFolderName + "/";
		final RequestInfo ri = new RequestInfo();
		ri.text = null;
		final Activity ac = (Activity)context;
		if(! WifiFileLoader.createPhotosFolder())
		{
			ac.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, R.string.takephoto_newdirfailed, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
			return false;
		}
		boolean ok = WifiFileLoader.createFolder(photoPath, ri);
		if(!ok)
		{
			ac.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, R.string.takephoto_newdirfailed, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
			return false;			
		}
	    if(!WifiFileLoader.isUploadDone())
	    {
	    	ac.runOnUiThread(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			Toast.makeText(context, R.string.takephoto_waittoupload, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
	    		}
	    	});
	    	return false;
	    }
	    String server = MainActivity.getServerUrl();
	    server = server.substring(0, server.length()-1) + ":61726/upload";
		final CountHolder counter=new CountHolder();
	    counter.count = -1;
	    if(ri.text.equals(WifiFileLoader.Other))
	    	FileUploader.upload(server, photoPath,
					strPre + ri.text, this, counter);
	     else
	    	FileUploader.upload(server, photoPath,
					strPre + ri.text, this, counter);	    	
		final String p = new String(photoPath);
		if(counter.count==0)
		{
			File f = new File(p);
			if(f.exists())
				f.delete();
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return true;
		}
		ac.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(counter.count==-1)
					Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				else if(counter.count==1)
					Toast.makeText(context, R.string.operationcanceled, Toast.LENGTH_SHORT).show();
				else if(counter.count==2)
					Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
	/**
	 * Logs in to the HTTP share with the saved credentials and, on success, swaps the loader for
	 * the upload dialog. It then uploads photoPaths in order to the login URL, stopping at the
	 * first failure, and builds the same summary and popup as the LAN flow.
	 */
	private void uploadPhotosViaHttp()
	{
		if(!UiUtils.isNetworkAvailable(context))
		{
			Toast.makeText(context, context.getString(R.string.networknotavailable), Toast.LENGTH_LONG).show();
			return;
		}
		DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
    			SharedPreferences sharedpreferences = context.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE, 0);
    			String url = sharedpreferences.getString(HttpShareLoginAct.EXTRA_URL, "");
    			String user = sharedpreferences.getString(HttpShareLoginAct.EXTRA_USER, "");
    			String password = sharedpreferences.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
    			if(! url.startsWith("http://"))
    				url = "http://" + url;
    			final RequestInfo info = new RequestInfo();
    			if(HttpShareApi.login(url, user, password, info))
    			{
    	    		ArrayList<String> paths = photoPaths;
    	    		ArrayList<String> uploadedPhotos = new ArrayList<>();
    				UiUtils.runOnUi(context, new Runnable()
    				{
						@Override
						public void run()
						{
							DialogUtil.dismissAll();
							showUploadDialog(context.getString(R.string.please_wait));
						}
    				});
    				String server = url;
    	    		for(int i=0;i<paths.size();i++)
    	    		{
    	    			boolean ok = uploadPhotoToUrl(paths.get(i), server);
    	    			if(!ok)
    	    				break;
    	    			uploadedPhotos.add(paths.get(i));
    	    		}
    				((Activity)context).runOnUiThread(new Runnable()
    				{					
    					@Override
    					public void run()
    					{
    						uploadDialog.dismiss();
    						uploadDialog.updateProgress(0, "");
    					}
    				});
    	    		if(!uploadedPhotos.isEmpty())
    	    		{
    					String s;
    					if(uploadedPhotos.size()==1)
    					{
    						s = context.getString(R.string.takephoto_uploadok1);
        					remotePath = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(0));
    					}
    					else
    					{
    						s = context.getString(R.string.takephoto_uploadokmuti, ""+uploadedPhotos.size());
    						// All uploaded to the same folder?
    						remotePath = null;
    						for(int i=0;i<uploadedPhotos.size();i++)
    						{
    							if(remotePath==null)
    								remotePath = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(i));
    							else
    							{
    								String path = WifiFileLoader.buildPhotoPath(uploadedPhotos.get(i));
    								if(!remotePath.equals(path))
    								{
    									remotePath = "/" + WifiFileLoader.photosFolderName + "/";
    	    							break;
    	    						}
    							}
    						}			
    					}
    					final String finalMessage = s;
    					((Activity)context).runOnUiThread(new Runnable()
    					{			
    						@Override
    						public void run()
    						{
    							reloadFiles();
    							showPopupMessage(finalMessage);
    							// Use a timer to dismiss the popup
    							Handler handler = getHandler();
    							// This runs on the UI thread after showPopupMessage has built the
    							// popup, and the dismiss itself runs on the handler's thread.
    							handler.removeCallbacks(dismissTask);
    							handler.postDelayed(dismissTask, 5000);
    						}
    					});
    	    		}
    	    		
    			}
    			else
    				((Activity)context).runOnUiThread(new Runnable()
    				{
						@Override
						public void run()
						{
							// On a failed login, the toast shows only the text that login put in
							// info.text.
							Toast.makeText(context, info.text, Toast.LENGTH_LONG).show();
					        DialogUtil.dismissAll();
						}
    				});
			}    			
		}).start();
	}

	@Override
	public void onResult(boolean success, String message)
	{
		progressDialog.onLoginResult(success, message);
		if(success && sourceType==FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal())
			uploadLocalPhotos();
	}

	@Override
	public Handler getHandler()
	{
		return ((FileAct_Imi)context).getHandler();
	}

	@Override
	public void handleActionMode(ActionMode actionMode)
	{
	}	
}
