/*
 * Drives the remote file browser screen. It turns list taps and long-presses into navigation,
 * opening files, or multi-selection under an ActionMode held by the FileAct_Imi activity, and it
 * sends rename, format and upload requests to the device's HTTP server. The selection lives in two
 * places, the inherited checkedFiles list and each FileItem's selected flag, and every toggle
 * keeps both in step with the row's checkbox image. Network work runs on plain background threads
 * and returns through runOnUiThread, which shows toasts and usually calls reloadFiles. Uploads go
 * through FileUploader, which reports back through the TransferListener methods at the end of the
 * class. showUploadProgress must run before updateProgress, setTitleText or setProgress, because
 * it creates the progress dialog they use.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.PortForwardDialog;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.download.UploadProgressDialog;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melbeZo.fexplorer.ActionModeHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileViewHub;
import net.melbeZo.fexplorer.IntentBuilder;
import net.melbeZo.fexplorer.FileViewListener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FileViewInteractionHub extends FileViewHub
                                    implements TransferListener{

    /**
     * The single upload progress dialog. getProgressDialog creates it lazily on the UI thread, and
     * it is reused after that. updateProgress, setTitleText and setProgress all dereference it
     * without a null check.
     */
    UploadProgressDialog progressDialog;
    /**
     * Paths handed to the image viewer as its browse list. openFile looks up the tapped file's
     * index here, so it must hold filePath values exactly as FileItem stores them.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * The last path set that did not start with '<'. It is set by setRootPath and setCurrentPath,
     * and navigateUp returns here when the current path starts with '<'.
     */
    String lastValidPath;

    public FileViewInteractionHub(FileViewListener category) {
        super(category);
    }

    @Override
    public boolean isMultiSelectMode() {
        // Multi-select mode means the activity holds an ActionMode, so the mode ends as soon as
        // that ActionMode is finished and cleared in the activity.
        return ((FileAct_Imi)context).getActionMode() != null;
    }

    @Override
    public void handleActionMode(ActionMode m) {
        //no-op
    }

    public void refresh() {
        updatePathBar();
    }

    @Override
    protected void initListView() {
        listView = (ListView)fileViewListener.findViewById(R.id.file_path_list);
        listView.setLongClickable(true);
        // A long-press with no ActionMode open toggles the pressed row into the selection and
        // starts an ActionMode. With a mode already open, the long-press finishes that mode
        // instead. Returning true consumes the press, so no normal click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // The row's checkbox carries its FileItem in its tag. The tag is read here, not
                // the adapter item, so the checkbox and the selection stay on the same object.
                ImageView cb = (ImageView) v.findViewById(R.id.file_checkbox);
                assert(cb != null && cb.getTag() != null);
                FileItem mle = (FileItem) cb.getTag();
                
                // The flag is flipped first, and toggleSelection then adds or removes the item
                // according to the new value. Example: an unselected item becomes selected=true,
                // is added to checkedFiles, and its checkbox shows the on image.
                mle.selected = !mle.selected;
                ActionMode actionMode = ((FileAct_Imi)context).getActionMode();
                
                if (actionMode == null) {
                    if (toggleSelection(mle, v)) {
                        cb.setImageResource(mle.selected ? R.drawable.btn_check_on_holo_light
                                : R.drawable.btn_check_off_holo_light);
                    } else {
                        mle.selected = !mle.selected;
                    }
                                       
                    // The mode is started from the row view with a ModeCallback bound to this hub.
                    // It is then stored in the activity so that isMultiSelectMode and later clicks
                    // can find it. The title shows the selected count, for example 1 after the
                    // first long-press.
                    actionMode = v.startActionMode(
                            new FileListItem.ModeCallback(context, FileViewInteractionHub.this));
                    
                    ((FileAct_Imi)context).setActionMode(actionMode);
                    ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
                    
                } else {
                    actionMode.finish();
                    
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }
    
    @Override
    public boolean prepareMenu(Menu menu) {
        return super.prepareMenu(menu);
    }
    
    @Override
    public boolean toggleSelection(FileItem mle, View v) {
            // Mirrors the item's selected flag, which the caller has already flipped, into
            // checkedFiles. It always returns true, so callers always update the checkbox image.
            if (mle.selected) {
                checkedFiles.add(mle);
            } else {
                checkedFiles.remove(mle);
            }
        return true;  
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        FileItem mle = fileViewListener.getItem(position);
        showDropdown(false); 
        if (mle == null) {
            Log.e("FileViewInteractionHub", "file does not exist on position:"+ position);
            return;
        }
        
        // In multi-select mode a tap only toggles the row, as a long-press does. It then refreshes
        // the rename entry and the count in the title.
        if (isMultiSelectMode()) {
            // multi-select mode
            ImageView cb = (ImageView) v.findViewById(R.id.file_checkbox);
            assert (cb != null && cb.getTag() != null);
            FileItem mlenew = (FileItem) cb.getTag();
            
            mlenew.selected = !mlenew.selected;
            ActionMode actionMode = ((FileAct_Imi)context).getActionMode();
            
                if (toggleSelection(mlenew, v)) {
                    cb.setImageResource(mlenew.selected ? R.drawable.btn_check_on_holo_light
                            : R.drawable.btn_check_off_holo_light);
                } else {
                    mlenew.selected = !mlenew.selected;
                }
          // rename is only offered for a single selected file
          MenuItem renameItem = actionMode.getMenu().findItem(R.id.action_rename);
            if (renameItem != null) {
                if (checkedFiles.size() == 1) {
                    renameItem.setVisible(true);
                } else {
                    renameItem.setVisible(false);
                }
            }
                             
            ActionModeHelper.updateTitle(actionMode,context, getSelectedFiles().size());
        } else {
            // Outside multi-select, tapping a directory appends "/" and its name to currentPath
            // and reloads. For example, currentPath ".../sd" and folder "music" become
            // ".../sd/music". Any other item is opened.
            if (mle.isDir) {
                setCurrentPath(currentPath+"/" + mle.fileName);
                reloadFiles();
            } else {
                openFile(mle);
            }
        }
    }
    
    @Override
    protected void openFile(FileItem mle) {
        try {
            // Images open in ImageSwitcher with the whole imagePaths list and the tapped file's
            // position in it. If the path is not in the list, the index stays -1. Request code 2
            // keeps this result apart from the two pickers, which use codes 0 and 1.
            if (SdFileLoadThread.isImageFile(mle.fileName)) {
                Intent picturePage = new Intent(context, ImageSwitcher.class);
                int index = -1;
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (imagePaths.get(i).equals(mle.filePath)) {
                        index = i;
                        break;
                    }
                }
                picturePage.putStringArrayListExtra("LOCALFILE", imagePaths);
                picturePage.putExtra("index", index);
                BaseTheme.getInstance().startWithAnimForResult(context, picturePage, 2);
            } else {
                // Other files go to whatever app handles them. If no app does, the
                // ActivityNotFoundException is only logged.
                IntentBuilder.viewFile(context, mle.filePath);
            }
        }
        catch (ActivityNotFoundException e) {
            Log.e("FileViewInteractionHub", "fail to view file: " + e.toString());
        }
    }

    @Override
    public void hideDropdownAndExit() {
        // Closes the path dropdown if it is open and ends multi-select, so one call leaves the
        // screen in plain browse mode.
        if (dropdownNavigation.getVisibility() == View.VISIBLE) {  
            dropdownNavigation.setVisibility(View.GONE);
        }
         // for actionbar
        FileAct_Imi fileActivity=(FileAct_Imi) context;
        if (fileActivity.getActionMode() != null) {
            fileActivity.getActionMode().finish();
        }
    }

    @Override
    protected void updatePathBar() {
        View upLevel = fileViewListener.findViewById(R.id.path_pane_up_level);
        // The up-level button is hidden at the root and for any path starting with '<'. navigateUp
        // handles such a path by jumping back to lastValidPath rather than to a parent. The arrow
        // next to the path is hidden only at the root.
        if (currentPath.startsWith("<")) {
            upLevel.setVisibility(View.INVISIBLE);
        } else {
            upLevel.setVisibility(currentPath.equals(rootPath) ? View.INVISIBLE : View.VISIBLE);
        }
        fileViewListener.findViewById(R.id.path_pane_arrow).setVisibility(currentPath.equals(rootPath) ? View.GONE:View.VISIBLE);
        pathTextView.setText(fileViewListener.getDisplayPath(currentPath));
    }
    
    @Override
    protected void updatePathDropdown() {
        // Works as a toggle. An open dropdown is closed. A closed one is rebuilt from the current
        // display path and shown only if it got at least one entry.
        if (dropdownNavigation.getVisibility() != View.VISIBLE) {
            LinearLayout ll = (LinearLayout)dropdownNavigation.findViewById(R.id.dropdown_navigation_list);
            ll.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(context);
            String path = fileViewListener.getDisplayPath(currentPath);
            // Scanning starts right after the root's display path. Each '/' found ends one
            // segment, which gets an entry tagged with the real path up to that slash for
            // navigationClickListener. Example: root "/sd/" (length 4) and path "/sd/a/b/" give
            // entries "a" and "b", tagged with the real paths of "/sd/a" and "/sd/a/b". A final
            // segment with no slash after it gets no entry.
            int rootPathLen = fileViewListener.getDisplayPath(getRootPath()).length();
            int index = rootPathLen;
            int itemPadding = 0;
            // one entry per path segment below the root
            for (boolean first = true; index != -1;) {
                int indexEnd = path.indexOf("/", index);
                if (indexEnd == -1) {
                    break;
                } else if (indexEnd == 0) {
                    index++;
                    continue;
                }
                View v = mInflater.inflate(R.layout.dropdown_item, null);
                TextView tv = (TextView)v.findViewById(R.id.path_name);
                v.findViewById(R.id.list_item).setPadding(itemPadding, 0, 0, 0);
                // Each level is indented 20 more than the one above. The first entry gets the root
                // icon and the rest get the folder icon.
                itemPadding += 20;
                ImageView iv = (ImageView)v.findViewById(R.id.item_icon);
                int iconRes = first ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder;
                iv.setImageResource(iconRes);
                tv.setText(path.substring(index, indexEnd));
                v.setOnClickListener(navigationClickListener);
                v.setTag(fileViewListener.getRealPath(path.substring(0, indexEnd)));
                ll.addView(v);
                first = false;
                index = indexEnd + 1;
            }
            if (ll.getChildCount() > 0) {
                showDropdown(true);
            }
        } else {
            showDropdown(false);
        }
    }

    @Override
    public void reloadFiles() {
        // The selection is cleared before reloading, because the old FileItem objects are
        // replaced.
        clearSelection();

        fileViewListener.onRefreshFileList(currentPath, sortHelper);
    }
    
    @Override
    protected void showFormatDialog() {
        // Builds the format confirmation message. If a capacity fails to parse, the values parsed
        // so far stand. When the total stays 0, the message is just the format tip.
        String messageFormat="SD capacity:%s\nFree capacity:%s\n";
        String messageCont=context.getResources().getString(R.string.operation_format_tip);
        String messageString;
        int totalSD_M=0;
        int freeSD_M=0;
        String totalSD="";
        String usedSD="";
        try {
            totalSD_M=Integer.valueOf(FileAct_Imi.totalCapacity);
            freeSD_M=Integer.valueOf(FileAct_Imi.freeCapacity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(totalSD_M!=0){
            // The total is rounded up to a card size. For example, 3000 gives "4GB", 1023 gives
            // "1GB", and 32768 or more gives "Unknown".
            totalSD=(totalSD_M<1024?1+"GB":((totalSD_M<2048?2+"GB":
                (totalSD_M<4096?4+"GB":(totalSD_M<8192?8+"GB":
                    (totalSD_M<16384?16+"GB":(totalSD_M<32768?32+"GB":"Unknown")))))));
            // Free space under 1024 is shown as is in MB. Otherwise it is shown as whole GB plus
            // the leftover MB, so 2500 gives "2 GB 452 MB" and 2048 gives "2 GB".
            usedSD=freeSD_M<1024?FileAct_Imi.freeCapacity+" MB":(String.valueOf(freeSD_M/1024)+" GB"+(freeSD_M%1024==0?"":(" "+String.valueOf(freeSD_M%1024)+" MB")));
            messageString=String.format(messageFormat, totalSD,usedSD)+messageCont;
        }else{
            messageString=messageCont;
        }
        new AlertDialog.Builder(context).setMessage(messageString)
        .setPositiveButton(R.string.confirm, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
            	new Thread(new Runnable() {
					@Override
					public void run() {
						String qurl;
		        		// The request file has a "wxml/" prefix only in the prod_LTE environment.
		        		// The POST has an empty body and a 120000 ms timeout.
		        		if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
		        			qurl = FileAct_Imi.currentPath + "wxml/sd_format.xml";
		            	} else {
		            		qurl = FileAct_Imi.currentPath + "sd_format.xml";
		            	}
			    		HttpHelper.HttpResult r = HttpHelper.httpPost(qurl, "", 120000);
			    		// Success needs both result code 0 and a "<format>1</format>" marker in
			    		// the body. Anything else counts as failure.
			    		final boolean success = r.code == 0 && r.body.indexOf("<format>1</format>") != -1;
			    		((Activity)context).runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	if (success) {
			    					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
			    					// After a successful format the view goes back to the root and
			    					// reloads, which also clears the selection. The loader is
			    					// dismissed only on the failure branch.
			    					setCurrentPath(getRootPath());
									reloadFiles();
				    			} else {
				    				DialogUtil.dismissAll();
									Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				    			}
				            }
			    		});
					}
				}).start();
            }
        }).setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }
    
    @Override
    protected void pickFileToUpload() {
        // Paths starting with '<' are not treated as directories here, so nothing can be uploaded
        // into them.
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Lets the user pick a file of any openable type through the system chooser. Request code
        // 0 separates this result from the in-app picker below, which uses code 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        BaseTheme.getInstance().startPlainForResult(context,
                Intent.createChooser(intent, "File Chooser"), 0);
    }
    
    @Override
    protected void openFileActivity() {
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.operation_current_dir_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens another FileAct_Imi with type 2 as the picker, under request code 1.
        Intent i = new Intent(context, FileAct_Imi.class);
        i.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 2);
        BaseTheme.getInstance().startPlainForResult(context,
                    i, 1);
    }
    
    @Override
    public boolean navigateUp() {
        showDropdown(false);
        // If the listener handles operation 3 itself, navigation is skipped and false is returned.
        if (fileViewListener.onOperation(3)) {
            return false;
        }

        // Returns true when it moved, and false at the root so the caller can handle back itself.
        // From a '<' path it jumps to lastValidPath. That value is assigned directly, bypassing
        // setCurrentPath, so previousPath is not changed.
        if (currentPath.startsWith("<")) {
            currentPath = lastValidPath;
            reloadFiles();
            return true;
        } else if (!currentPath.equals(rootPath)) {
            setCurrentPath(PathUtils.getParentPath(currentPath));
            reloadFiles();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void uploadFiles(final ArrayList<String> paths) {
        // The dialog is requested before any progress update, because updateProgress uses the
        // dialog that showUploadProgress creates.
        showUploadProgress("");
        updateProgress(0, context.getString(R.string.please_wait));
        // The card root is taken from currentPath now, on the calling thread. Browsing on while
        // the upload runs therefore does not change the destination.
        final String sdRootPath = SdFileLoadThread.extractSdPath(currentPath);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // If the server reports that an upload is not idle, setProgress(3) shows the
                // other-instance message. Otherwise FileUploader posts to port 61726 and reports
                // back through this listener.
                if (HttpShareApi.isUploadIdle(FileAct_Imi.parentPath)) {
                    FileUploader.uploadFilesWithIds(FileAct_Imi.parentPath + ":61726/upload", paths, sdRootPath, FileViewInteractionHub.this);
                } else {
                    setProgress(3);
                }
            }
        }).start();
    }
    
    @Override
    public void uploadUri(final Uri uri) {
        // Follows the same flow as uploadFiles, but for one content Uri. The Uri is keyed in the
        // map by its display name, which is also the dialog title.
        final String displayName = UiUtils.getUriDisplayName(uri, context);
        showUploadProgress(displayName);
        updateProgress(0, context.getString(R.string.please_wait));
        final String sdRootPath = SdFileLoadThread.extractSdPath(currentPath);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (HttpShareApi.isUploadIdle(FileAct_Imi.parentPath)) {
                    String url = FileAct_Imi.parentPath + ":61726/upload";
                    Map<String, Uri> pathUriMap = new HashMap<String, Uri>();
                    pathUriMap.put(displayName, uri);
                    FileUploader.uploadFileMap(url, pathUriMap, sdRootPath, FileViewInteractionHub.this);
                } else {
                    setProgress(3);
                }
            }
        }).start();
    }

    @Override
    public void setRootPath(String rootPath) {
        // When iSinMainZallaVelSDcard returns 1, the given root is kept only as originalRootPath,
        // and the browser roots at FileAct_Imi.currentPath + "sd". Otherwise the given path is the
        // root. Either way, the current, previous and last valid paths all start at the root.
        if (FileAct_Imi.iSinMainZallaVelSDcard(context)==1) {
            originalRootPath=rootPath;
            currentPath = this.rootPath = FileAct_Imi.currentPath + "sd";
            previousPath = currentPath;
            lastValidPath = currentPath;
        } else {
            originalRootPath = rootPath;
            this.rootPath = rootPath;
            currentPath = rootPath;
            previousPath = rootPath;
            lastValidPath = rootPath;
        }
    }

    @Override
    public void setCurrentPath(String path) {
        // previousPath keeps the path being left. lastValidPath follows only paths not starting
        // with '<', so that navigateUp can leave a '<' path.
        previousPath = currentPath;
        currentPath = path;
        //navigate to cur_local and return to last path
        if(!path.startsWith("<")){
            lastValidPath=path;
        }
    }
    
    @Override
    public void setTitleText(final String title) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and needs the dialog created by showUploadProgress.
                progressDialog.titleView.setText(title);
            }
        });
    }
    
    @Override
    public void toggleSelectAll() {
        // Selects everything unless everything is already selected, in which case the selection is
        // cleared.
        if (!isAllSelected()) {
            selectAll();
        } else {
            clearSelection();
        }
    }

    @Override
    public void onRefresh() {
    	super.onRefresh();
    }
    
    @Override
    public void selectAll() {
        // The list is cleared first so that an already selected item is not added twice. Then each
        // file from the listener is flagged and added.
        checkedFiles.clear();
        for (FileItem mle : fileViewListener.getAllFiles()) {
            mle.selected = true;
            checkedFiles.add(mle);  
        }
        ActionMode actionMode = ((FileAct_Imi)context).getActionMode();

        if (actionMode == null) {
            // With no mode open, this starts one on the activity, as a long-press would, and
            // stores it there. onDataChanged at the end redraws the rows so every checkbox shows
            // the on image.
            actionMode =  ((FileAct_Imi)context).startActionMode(
                    new FileListItem.ModeCallback(context, FileViewInteractionHub.this));
            ((FileAct_Imi)context).setActionMode(actionMode);
            ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
        } else {
            ActionModeHelper.updateTitle(actionMode, context, getSelectedFiles().size());
        }
        // rename is only offered for a single selected file
        MenuItem renameItem = actionMode.getMenu().findItem(R.id.action_rename);
        if (renameItem != null) {
            if (checkedFiles.size() == 1) {
                renameItem.setVisible(true);
            } else {
                renameItem.setVisible(false);
            }
        }
        fileViewListener.onDataChanged();
    }


    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onPauseCustom() {
      super.onPauseCustom();
    }
    
    @Override
    public void showRenameDialog() {
        // Works on the first selected item only, and does nothing with an empty selection. The
        // item is read before exitActionMode, so leaving the mode cannot change which file is
        // renamed.
        if (getSelectedFiles().size()==0)
            return;
        final FileItem mle = getSelectedFiles().get(0);        
        exitActionMode();
        PortForwardDialog dialog = new PortForwardDialog(context);
        dialog.setTitle(context.getString(R.string.operation_rename));
        dialog.setHint(context.getString(R.string.operation_rename_message));
        dialog.setInputText(mle.fileName);
        dialog.setButtonClickListener(new DialogButtonListener() {

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                final String newName = ((PortForwardDialog) dialog).getInputText();
                // The name rules are: not empty, at most 32 bytes in UTF-8, and if it contains a
                // dot, something before the last dot. Examples: "a.txt" and "notes" pass, while
                // ".txt" fails. Eleven CJK characters take 33 bytes and are too long.
                boolean validName = false;
                if (newName.isEmpty()) {
                    Toast.makeText(context, R.string.operation_name_empty, Toast.LENGTH_SHORT).show();
                } else {
                    int nameByteCount = -1;
                    try {
                        nameByteCount = newName.getBytes("UTF-8").length;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (nameByteCount == -1) {
                        Toast.makeText(context, R.string.operation_name_invalid,
                                Toast.LENGTH_SHORT).show();
                    } else if (nameByteCount > 32) {
                        Toast.makeText(context, R.string.operation_name_too_long,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        int index = newName.lastIndexOf('.');
                        if (index != -1) {
                            if (!newName.substring(0, index).isEmpty()) {
                                validName = true;
                            } else {
                                Toast.makeText(context, R.string.operation_name_invalid,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            validName = true;
                        }
                    }
                }
                if (!validName) {
                    return;
                }

                DialogUtil.showCancelableLoader(context, "", context.getResources().getString(
                        R.string.please_wait));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A one-element array lets the UI runnable read the result set on this
                        // thread. It stays 0 unless the reply is HTTP 200 with a
                        // "<rename>1</rename>" marker (set to 1) or an "<exist>1</exist>" marker
                        // (set to -1).
                        final int[] result = new int[1];
        
                        String qurl;
                        if ((UiUtils.environment == UiUtils.ServerEnv.prod_LTE)) {
                            qurl = FileAct_Imi.currentPath + "wxml/sd_rename.xml";
                        } else {
                            qurl = FileAct_Imi.currentPath + "sd_rename.xml";
                        }
        
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        try {
                            HttpPost httpRequest = UiUtils.createHttpPost(qurl);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            // The server gets the file's path and both names as UTF-8 form fields.
                            // The client's connections are shut down in finally, whether or not
                            // the request succeeded.
                            params.add(new BasicNameValuePair("path", mle.filePath));
                            params.add(new BasicNameValuePair("old_name", mle.fileName));
                            params.add(new BasicNameValuePair("new_name", newName));
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse httpResponse = httpClient
                                    .execute(httpRequest);
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
        
                                if (strResult.indexOf("<rename>1</rename>") != -1) {
                                    result[0] = 1;
                                } else if (strResult.indexOf("<exist>1</exist>") != -1) {
                                    result[0] = -1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
        
                        ((Activity)context).runOnUiThread(new Runnable() {
        
                            @Override
                            public void run() {
                                // A result of 1 reloads the list. Results 0 and -1 close the
                                // loader and show the failure or duplicate-name message.
                                if (result[0] == 1) {
                                    Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT)
                                            .show();
                                    reloadFiles();
                                } else if (result[0] == 0) {
                                    Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT)
                                            .show();
                                    DialogUtil.dismissAll();
                                } else if (result[0] == -1) {
                                    Toast.makeText(context, R.string.operation_rename_duplicate, Toast.LENGTH_SHORT)
                                            .show();
                                    DialogUtil.dismissAll();
                                }
                            }
                        });
                    }
                }).start();
                // The input dialog closes at once, and the outcome arrives later as a toast.
                dialog.dismiss();
            }

            private void onDismiss(BaseDialog dialog) {
            }

        });

        dialog.show();
    }


    private UploadProgressDialog getProgressDialog() {
        // Cancelling the dialog sets canceled, which the uploader reads through isStopped. Touches
        // outside the dialog do not cancel it.
        if (progressDialog == null) {
            progressDialog = new UploadProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceled = true;
                }
            });
        }
        return progressDialog;
    }

    public void showUploadProgress(final String title) {
        // Reset before the dialog shows, so a cancel from an earlier upload does not stop this
        // one.
        canceled = false;
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getProgressDialog();
                progressDialog.showTitle(title);
                progressDialog.show();
            }
        });
    }
    
    @Override
    public void updateProgress(final int progress, final String status) {
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.updateProgress(progress, status);
            }
        });
    }
    
    /**
     * Written on the UI thread by the dialog's cancel listener and read by the upload thread
     * through isStopped. volatile makes the write visible across the two threads.
     */
    volatile boolean canceled;

    @Override
    public void setProgress(final int result) {
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // For every code, the dialog is closed and its progress reset to 0. Codes 0, -1, 1
                // and 2 reload the list and then show the succeeds, failed, cancelled and
                // wait-confirm messages. Code 3 shows the other-instance message without
                // reloading. Any other code only closes the dialog.
                progressDialog.dismiss();
                progressDialog.updateProgress(0, "");
                if (result == 0) {
                    reloadFiles();
                    Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                } else if (result == -1) {
                    reloadFiles();
                    Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                } else if (result == 1) {
                    reloadFiles();
                    Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
                } else if (result == 2) {
                    reloadFiles();
                    Toast.makeText(context, R.string.operation_upload_fialed_to_wait_confirm, Toast.LENGTH_SHORT).show();
                } else if (result == 3) {
                    Toast.makeText(context, R.string.operation_upload_fialed_other_instance, Toast.LENGTH_SHORT).show();
                }
            }
        });        
    }

    @Override
    public boolean isStopped() {
        // Polled by the uploader. It returns true after the user cancels the progress dialog,
        // until the next showUploadProgress.
        return canceled;
    }
}
