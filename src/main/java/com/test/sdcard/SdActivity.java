/*
 * Browses the files served behind FileUtils.baseUrl and works on them: it lists folders, opens
 * files, searches, renames, deletes, creates folders, formats, downloads to the phone's Download
 * folder and uploads local files. A listing starts in loadDirectory, which calls fetchPage on a
 * worker thread; fetchPage asks for every 100-entry page in turn, and the sorted result reaches
 * the adapter on the UI thread. fetchPage also sets the navigation state (currentPath, parentPath,
 * rootTitle, fileCount) that the back button, the popup menu and later refreshes read. Transfers
 * run on plain threads and report through OperationCallback and the TransferDialog via
 * runOnUiThread. The UI thread stops a transfer by setting the cancelDownload or cancelUpload
 * flag, which the worker loops check.
 */
package com.test.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.id.parastar.mv007.R;
import com.mv007.check.permission.PermissionHelper;
import com.mv007.widget.MessageDialog;
import com.mv007.widget.WarningDialog;
import com.aldenex.util.Logger;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ScreenMetrics;
import com.test.sd.files.FileItem;
import com.test.sd.files.FileList;
import com.test.sd.files.FileRecord;
import com.aldenex.dialog.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

/**
 * One screen of the file browser. Its fields are touched from the UI thread and from the worker
 * threads that load listings and run transfers.
 */
public class SdActivity extends Activity{
	
	private Context context;
    private SwipeMenuListView listView;
    private FileAdapter adapter;
    /**
     * Picture entries of the last listing or search, in display order. The picture viewer is given
     * this list together with the index of the tapped file.
     */
    private ArrayList<FileItem> pictureList;
    private ArrayList<FileItem> selectedList;
    /**
     * Local files picked on the local file screen. onActivityResult replaces this list with the
     * one the screen returns.
     */
    private ArrayList<LocalFileInfo> uploadFiles =  new ArrayList<LocalFileInfo>();
    /**
     * Set from each page that fetchPage parses. fileCount decides between the list and the empty
     * view, and the two sizes feed showStorageInfo.
     */
    private int fileCount, totalSize, freeSize;
    /**
     * Page totals that the first page works out. Later recursive calls read them to know when to
     * stop fetching.
     */
    private int pageCount, searchPageCount;
    /**
     * Server-side root that showWifiDiskDirRoot lists. isRootPath also treats "/" and the empty
     * string as root.
     */
    public static String sdRoot = "sd/";
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set to 255 for ordinary listings, to 1, 2, 4, 8 or 16 for category results and to 22 for
     * keyword search. The current value is also passed on when a download collects folder
     * contents.
     */
    private int filter;//用来区分文件显示类别，压缩文件，文档等
    /**
     * Replaced by the path the server reports in the first page of each listing, so it may differ
     * from the path that was asked for.
     */
    private String currentPath = "/";//当前路径，进行刷新需要此变量
    private String parentPath;//上一级路径
    private String rootTitle;//标题栏显示的路径
    private RelativeLayout emptyView;
    private RelativeLayout titleBar;
    private boolean dataLoaded;//数据是否加载完成，操作项菜单是否可用
    /**
     * Written by the dialog's cancel button on the UI thread and polled by the download loops on
     * worker threads. Once true, it also makes a partial file get deleted.
     */
    private boolean cancelDownload;
    private boolean cancelUpload;
    /**
     * The upload call in progress, kept so that the dialog button can cancel it.
     */
    private Call current;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView moreButton;
    private ImageView deleteButton;
    private ImageView downloadButton;
    private TextView cancelFilesButton;
    private TextView titleText;
    private TextView titleView;
    private SwipeMenuCreator creator;
    private TransferDialog tDialog;
    private ImageView searchButton;
    private int searchRequestCode = 17;//搜索框请求码
    private int localRequestCode = 16;//手机文件管理界面请求码
    private boolean firstVisit = true;
    //标记是否从搜索切换到全部文件
    private boolean inSearchResult = false;
    private boolean isActive = true;
    private String downloadPath;
    private String renamePath;//重命名文件所在路径
	/**
	 * The download request in progress, kept so that the dialog button can cancel it before the
	 * worker moves on.
	 */
	private RequestCall mRequestCall ;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_disk);
		pictureList = new ArrayList<FileItem>();
        selectedList = new ArrayList<FileItem>();
        dataLoaded = false;
        downloadPath = getDownloadDir();
        tDialog = new TransferDialog(this);
        filter = 0;
        initViews();
	}

	/**
	 * Wires every button and list callback and then starts the first load of the root. The
	 * listeners depend on adapter, which is created here before any of them can fire.
	 */
	private void initViews(){
    	int result[] = getScreenSize(this);
    	screenWidth = result[0];
    	screenHeight = result[1];
		listView = (SwipeMenuListView) findViewById(R.id.lv_main);
		emptyView = (RelativeLayout) findViewById(R.id.iv_nofile);
		titleBar = (RelativeLayout)findViewById(R.id.bolck_titlebar);
		backButton = (ImageView)findViewById(R.id.txt_left_title);
		closeButton = (ImageView)findViewById(R.id.close_activity);
		titleView = (TextView)findViewById(R.id.txt_title);
		titleView.setText("WiFi Disk");
		titleText = (TextView)findViewById(R.id.txt_main_title);
		searchButton = (ImageView)findViewById(R.id.txt_right_title);
		moreButton = (ImageView)findViewById(R.id.more);
		cancelFilesButton = (TextView)findViewById(R.id.cancel_files);
		deleteButton = (ImageView)findViewById(R.id.shanchu);
		downloadButton = (ImageView)findViewById(R.id.xiazai);
		ScreenDimens dimens = ScreenDimens.getInstance(this);
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams
		(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenDimens.dpToPx(60 * dimens.density));
		titleBar.setLayoutParams(params);
		titleBar.setBackgroundResource(R.color.color1);
		adapter = new FileAdapter(context);
		listView.setAdapter(adapter);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every click handler in this class runs only when FileUtils.isNotRapidClick()
				// returns true.
				if(FileUtils.isNotRapidClick()){
					finish();
					overridePendingTransition(0, R.anim.base_slide_right_out);
				}
			}
		});
        moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FileUtils.isNotRapidClick()){
					showPopupMenu();
				}
			}
		});
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FileUtils.isNotRapidClick()){
					// If search results are showing, this reloads the root and leaves search mode.
					// Otherwise it goes up to parentPath, but only when the current folder is not
					// a root path.
					if(inSearchResult){
						//从搜索界面显示全部文件
						showWifiDiskDirRoot(null);						
						inSearchResult = false;
					}else{
						Logger.info("currentPath="+currentPath);
						Logger.info("previousPath="+parentPath);
						if(!isRootPath(currentPath)){
							//返回上一级
							showDirectory(parentPath, null);
						}
					}
				}
			}
		});
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FileUtils.isNotRapidClick()){
					Intent i = new Intent(SdActivity.this,searchViewActivity.class);
					startActivityForResult(i, searchRequestCode);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
				
			}
		});
        
        // Adds a plain TextView footer after the last entry.
        listView.addFooterView(new TextView(context));
        initSwipeMenu();
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// The index is the position of the tapped item in the swipe menu. initSwipeMenu
				// adds rename, delete and download in that order. Rename first stores the entry's
				// folder in renamePath so that renameFile knows the directory. Download goes ahead
				// only if the storage permission is already granted.
				switch (index) {
	            case 0:
	                // 重命名
	                renamePath = adapter.getItems().get(position).path;
	                renameFile(adapter.getItems().get(position).name);
	                break;
	            case 1:
	            	deleteFile(adapter.getItems().get(position));
	                break;
	            case 2:
	            	//下载,需要存储权限！
	            	if(checkStoragePermission()){
	            		downloadFile(adapter.getItems().get(position),filter);
	            	}
	            	break;
	            default:
	            	break;
	        	}
			}
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
				// In multi-select mode a tap only toggles the check on the entry, and files are
				// not opened.
				if(adapter.isSelectionMode()){
					adapter.toggleSelection(position);
					return;
				}
				String serviceUrl;
				FileItem file = adapter.getItems().get(position);
				String filePath = file.path;
				String fileName = file.name;
				// Only paths starting with "/" or "sd/" are handled. Any other path, including
				// null, is ignored.
				if(filePath == null
	                	|| !(filePath.startsWith("/") || filePath.startsWith("sd/"))){
					//路径异常，不处理
					return;
				}
				// Paths that start with "/" are resolved against FileUtils.sdUrl and all others
				// against baseUrl. For example, path "sd/music/" with name "a.mp3" gives baseUrl +
				// "sd/music/a.mp3".
				if(filePath.startsWith("/")){
					serviceUrl = FileUtils.sdUrl+ filePath+fileName;
				}else {
					serviceUrl = FileUtils.baseUrl+filePath+fileName;
				}
				Log.v(TAG, "点击文件的路径 ："+serviceUrl);
				// A size of "-1" marks a folder. Opening it sets currentPath to path plus name
				// plus "/" and reloads that folder with the default filter.
				if(file.size.equals("-1")){
					//是一个文件夹
                    inSearchResult = false;
                    currentPath = filePath + fileName + "/";
                	showDirectory(currentPath,null);                   
				}else{
					//单独对文件进行处理
					int type = FileUtils.fileType(fileName);
					// Types 1, 4, 2 and 8 each open in their own way. Files of any other type do
					// nothing when tapped.
					if(type == 1){
						Intent intent = new Intent(SdActivity.this, showPicturesActivity.class);
						List<Map<String, String>> dataList = buildPictureMaps(pictureList);
						// The picture index is found by matching names. If no name matches, the
						// viewer starts at index 0.
						int pos = 0;
						for (int i = 0; i < dataList.size(); i++) {
							if (dataList.get(i).get("name").equals(file.name)) {
								pos = i;
								break;
							}
						}
						intent.putExtra("data", (Serializable)dataList);
						intent.putExtra("position", pos);
						startActivity(intent);
					}else if(type == 4){
						// The MIME type comes from the URL's extension. A null result still starts
						// ACTION_VIEW, with no type set.
						String exte = MimeTypeMap.getFileExtensionFromUrl(serviceUrl);
			        	String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(exte);
			        	Intent i = new Intent(Intent.ACTION_VIEW);
			        	i.setDataAndType(Uri.parse(serviceUrl), mime);
			        	startActivity(i);
					}else if(type == 2){
						Intent intent = new Intent(Intent.ACTION_VIEW);	 
						Uri uri = Uri.parse(serviceUrl);
						intent.setDataAndType(uri,"audio/mp3");
						startActivity(intent);
					}else if(type == 8){
						Intent intent = new Intent(); 
				        intent.setAction(Intent.ACTION_VIEW); 
				        Uri uri = Uri.parse(serviceUrl);
				        intent.setData(uri); 
				        startActivity(intent);
					}
				}					
			}
		});
        // First load of the root. On success the filter is set back to 255; on error a load_fail
        // toast is shown.
        showWifiDiskDirRoot(new OperationCallback(){

			@Override
			public void onSuccess2(FileItem file) {
				setFilter(255);
			}

			@Override
			public void onFail2() {
				
			}

			@Override
			public void onError2() {
				showToast(getString(R.string.load_fail));				
			}

			@Override
			public void onFinish() {
				
			}       	
        });
	}
	
	/**
	 * Returns the permission state at once, without waiting for the user. When the permission is
	 * missing it also shows a dialog whose button calls PermissionHelper.applyVendorPermissions,
	 * and the caller simply does not go ahead this time.
	 */
	private boolean checkStoragePermission(){
		boolean permission = PermissionHelper.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE") ;
		Logger.info("有没有权限 READ_EXTERNAL_STORAGE："+permission);
        if (!permission) {
            WarningDialog dialog;
            dialog = new WarningDialog(this);
            dialog.setMessage(getString(R.string.page_wifi_disk_set_permission))
                    .setMessage(getString(R.string.page_wifi_disk_set_permission_message))
                    .setPositiveText(R.string.page_wifi_disk_set_permission)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             dialog.dismissDialog();
                                try {
                                    PermissionHelper.applyVendorPermissions(context);
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }

                        }
                    });
            dialog.show();
        }
		return permission;
	}
	
	private void setFilter(int filter){
		this.filter = filter;
	}
	
	/**
	 * Builds one map with "url" and "name" for each picture. Entries without a full path are
	 * skipped, so the map index may differ from the index in pictureList.
	 */
	private List<Map<String,String>> buildPictureMaps(List<FileItem> list){
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		for (int i = 0; i < list.size(); i++) {
			FileItem file = list.get(i);
			String path = file.getFullPath();
			if (path == null || TextUtils.isEmpty(path))
				continue;
			// The leading slash is dropped so the path joins baseUrl directly. For example,
			// "/sd/a.jpg" becomes baseUrl + "sd/a.jpg".
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			Map<String, String> map = new HashMap<String, String>();
			String url = FileUtils.baseUrl + path;
			map.put("url", url);
			map.put("name", file.name);
			Logger.info("载入图片的信息：\nurl=" + url + "\nname=" + file.name);
			data.add(map);
		}
		return data;
	}
	
	
	//下载当前点击的文件或文件夹
	protected void downloadFile(final FileItem file,final int filter){
		// Downloads one entry, or a whole folder tree, on a new thread. It shows the transfer
		// dialog first and ends with a success or cancel message that names the local target.
		Logger.info("--下载文件："+file.name);
		cancelDownload = false;
		// Cancel sets the flag, so the loop stops before the next file, and aborts the request in
		// progress.
		tDialog.setOkButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelDownload = true;
				if(mRequestCall!=null){
					mRequestCall.cancel();
					mRequestCall = null;
					cancelDownload = true;
				}
				
			}
		});
		tDialog.setProgress(0, 0);
		tDialog.setMessage("");
		tDialog.show();
		
		// Network and file I/O run off the UI thread. downloadFileWithCallback posts every
		// callback back to the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				downloadFileWithCallback(file,filter,new OperationCallback() {
					
					@Override
					public void onSuccess2(FileItem file) {
						Logger.info("onSuccess()");
						
					}
					
					@Override
					public void onFail2() {
						tDialog.setFailed(0);
						Logger.info("onFail()");
					}
					
					@Override
					public void onError2() {
						tDialog.setFailed(0);
						Logger.info("onError()");
					}
					
					@Override
					public void onFinish() {
						// The server path is mapped to the local folder the same way
						// downloadFileWithCallback maps it, so the message shows the real target.
						// For example, "sd/photos/" becomes "Download/photos/" followed by the
						// name.
						String destFolder;
						if (isRootPath(file.path)) {
							destFolder = "/" ;
						} else if (file.path.startsWith("sd/")) {
							destFolder = file.path.substring(2);
						} else if (file.path.startsWith("/")) {
							destFolder = file.path;
						} else {
							destFolder = "/" + file.path;
						}
						String msg = cancelDownload ?
							getString(R.string.file_download_cancel, 
									"\n" +getDownloadFolderName() + destFolder + file.name) :
							getString(R.string.file_download_success, 
							"\n" +getDownloadFolderName() +destFolder + file.name);
						tDialog.setSuccess(msg);
					}
				});
				
			}
		}).start();
		
	}
	
	//下载文件
	private void downloadFileWithCallback(FileItem file, int filter,final OperationCallback callback) {
		// Blocks the thread that calls it. It expands the entry into a flat list, then downloads
		// each file or creates each folder under downloadPath, and reports each entry and finally
		// onFinish on the UI thread.
		Logger.info("executeDownloadFile 需要下载文件:"+file.name+",所在路径="+file.path);
		// The list comes in depth-first order with each folder before its contents, so a folder's
		// local directory is made before its files are written.
		final ArrayList<FileItem> showCurrentFile = collectFiles(file,filter);
		Logger.info("ArrayList<showCurrentFile>:" + showCurrentFile.size());
		StringBuilder files = new StringBuilder("<<<准备处理的文件/文件夹>>>");
        for (int i = 0;i<showCurrentFile.size();i++) {
        	files.append("\n");
			FileItem mfile = showCurrentFile.get(i);
			files.append(mfile.path + mfile.name);
		}
        Logger.debug(files.toString());       
		// The cancel flag is checked before each entry, so a cancel skips everything that has not
		// started yet.
		for (int i = 0;i<showCurrentFile.size() &&!cancelDownload;i++){
			final FileItem activeFile = showCurrentFile.get(i);
			Logger.info("正在处理下载的选项："+activeFile.toString());
			final String name = activeFile.name;
			String destFolder;
			// Root paths map to "/", "sd/x/" drops the "sd" prefix to give "/x/", and other paths
			// get a leading "/". For example, "sd/docs/" gives downloadPath + "/docs/".
			if(isRootPath(activeFile.path)){
				destFolder = "/";
			}else if(activeFile.path.startsWith("sd/")){
				destFolder = activeFile.path.substring(2);
			}else if (activeFile.path.startsWith("/")) {
				destFolder = activeFile.path;
			}else{
				destFolder = "/"+activeFile.path;
			}
			final String destPath = downloadPath +destFolder;
			Logger.info("手机上的存储目录："+destPath);
			if(!activeFile.isDirectory()){
				Logger.info("下载文件");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tDialog.setProgress(0, 0);
						tDialog.setMessage(name);
					}
				});
	
				// Blocking call. It returns true only when the whole body was written.
				final boolean success = downloadToFile(activeFile.path,name,destPath);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(callback!=null){
							// A cancelled download still counts as success, so the user cancelling
							// does not mark the dialog as failed.
							if(cancelDownload || success){
								callback.onSuccess2(activeFile);
							}else{
								callback.onError2();
							}

						}
					}
				});
				
			}else{
		        //处理文件夹
				final boolean inside = isInsideDownloadDir(new File(destPath + name));
				// A folder is created only if its resolved path stays inside downloadPath.
				// Otherwise the entry is reported as an error.
				if(inside){
					makeDir((destPath +name));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(callback!=null){							
							if(inside){
								callback.onSuccess2(activeFile);
							}else{
								callback.onError2();
							}
						}
					}
				});
			}
        }
        
		// Posted after every per-entry callback, so onFinish runs after all of them on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(callback!=null){
					callback.onFinish();
				}
			}
		});
	}
	
	//下载单个文件,并存储下载好的文件，采用okhttp
	private boolean downloadToFile(String fileFolderPath , String fileName , String destFolder){
		// Returns false without any network request when the target would resolve outside
		// downloadPath.
		File destinationFolder = new File(destFolder);
		File target = new File(destinationFolder, fileName);
		// The check is made on the original name. The numbered name from uniqueFile stays in the
		// same folder.
		if (!isInsideDownloadDir(target)) {
			return false;
		}
		if (!destinationFolder.exists()) {
			destinationFolder.mkdirs();
		}
		// An existing file is never overwritten. A free name such as "a(1).txt" is chosen instead.
		File file = uniqueFile(target, 0);
		
		//从网络上下载文件
		InputStream input = null;
		int newLength;
		long oldLength = 0;
		FileOutputStream fos = null;
		Response resp = null;
        byte[] buffer = new byte[2*1024];
        try{
        	// The request is stored in mRequestCall before it runs, so the dialog's cancel button
        	// can abort it while it streams. The "dl" parameter is always "1".
        	mRequestCall = OkHttpUtils.get().tag("download").url(FileUtils.baseUrl +fileFolderPath + fileName).addParams("dl", "1").build();
            resp = mRequestCall.execute();
            input = resp.body().byteStream();
            final long totalLength = resp.body().contentLength();
            fos = new FileOutputStream(file);
            // Copies 2 KiB at a time and posts the running total to the dialog after each chunk. A
            // contentLength of -1 means the server gave no length.
            while((newLength = input.read(buffer))!=-1){
            	oldLength = oldLength + newLength;
            	final long total = oldLength ;
                fos.write(buffer,0,newLength);
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tDialog.setProgress(total, totalLength);
					}
				});
            }
            
            fos.flush();
            return true;
        }catch (FileNotFoundException e){
        	e.printStackTrace();
        }catch (IOException e){
        	e.printStackTrace();
        }finally{
        	try{
        		//关闭所有流
        		if(resp!= null){
        			resp.body().close();
        		}
        		if(input != null){
        			input.close();
        		}
        		if(fos != null){
        			fos.close();
        		}
        	}
        	catch (IOException e){
        		e.printStackTrace();
        	}
        	// Runs after every path through this method, so a cancelled transfer leaves no partial
        	// file behind.
        	if(cancelDownload && file.exists()){
        		file.delete();
        	}
        }
        return false;
	}
	
	//判断目标是否位于下载目录之内
	private boolean isInsideDownloadDir(File file) {
		// Both paths are made canonical, so any ".." in a name is resolved before the comparison.
		// A failure to resolve counts as outside.
		try {
			String base = new File(downloadPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The separator is added so that a sibling folder such as "Download2" does not count
			// as inside "Download".
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	//文件是否存在，不存在返回它自身，否则修改文件名
    private File uniqueFile(File file, int count) {
	    // Returns the file unchanged if it does not exist. Otherwise it tries numbered names,
	    // starting at (1) and going up until one is free.
	    if (file.exists()) {
	        String fileName = file.getName();
	        String destDir = file.getParent();
	        File outFile;
	        // 以点开头或没有扩展名时直接在末尾加序号
	        if(fileName.indexOf(".")==0 || fileName.lastIndexOf(".")==-1){
	        	// Names that start with a dot or have no dot get the number at the end. For
	        	// example, ".hidden" becomes ".hidden(1)" and "readme" becomes "readme(1)".
	        	outFile = new File(destDir, fileName +"(" + (count + 1) + ")");
	            if (outFile.exists()) {
	                return uniqueFile(file, count + 1);
	            }
	            return outFile;
	        }
	        // The number goes before the last dot. For example, "a.b.txt" becomes "a.b(1).txt",
	        // and if that exists the call recurses to get "a.b(2).txt".
	        String title = fileName.substring(0, fileName.lastIndexOf("."));
	        String extension = fileName.substring(fileName.lastIndexOf("."));
	        outFile = new File(destDir, title + "(" + (count + 1) + ")" + extension);
	        if (outFile.exists()) {
	            return uniqueFile(file, count + 1);
	        }
	        return outFile;
	    }
	    return file;
	}
    
	//递归遍历收集需要下载的文件
	private ArrayList<FileItem> collectFiles(FileItem file,int filter) {
		// Returns the entry itself followed by everything beneath it, depth-first. If listing a
		// folder fails, only the entries gathered so far are returned.
		ArrayList<FileItem> files = new ArrayList<FileItem>();
		files.add(file);
		if(file.isDirectory()){
			 try {
				 Logger.info("》》》是文件夹:"+file.path+file.name);
				// Starts at page 0 with a page count of 0. listAllFiles works out the real count
				// from the first response.
				ArrayList<FileItem> children = listAllFiles(file.path+file.name +"/", 0,0,filter);
				
				for (int j = 0; j < children.size(); j++) {
					//递归处理文件列表
					files.addAll(collectFiles(children.get(j),filter));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			Logger.info("是文件《《《:"+file.path+file.name);
		}
		return files;
	}
	
	//获取需要下载文件
	private ArrayList<FileItem> listAllFiles(String path,int page,int pageCount,int filter) throws IOException {
        // Blocking fetch of one page of a folder. On page 0 it computes the page count and then
        // recurses to append the rest, passing the count along instead of storing it in a field.
        String response = readResponseBody(OkHttpUtils
                .post()
                .url(FileUtils.baseUrl + "wxml/sd_show_curr.xml")
                .addParams("path", path)
                .addParams("page", String.valueOf(page))
                .addParams("filter", String.valueOf(filter))
                .build()
                .execute());
        FileList list = FileUtils.parseFileList(response);
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        files.addAll(list.files);
        // At 100 entries per page, total 250 gives 2 + 1 = 3 pages, total 200 gives 2, and total 0
        // still gives 1.
        if (page == 0) {
        	//每页100条，计算页数
            int total = list.total;
            int temp = total / 100;
            int exPage = 0;
            if(total % 100>0){
            	exPage = 1;
            }
            if(temp ==0 && exPage==0){
            	pageCount = 1;
            }else{
            	pageCount = temp + exPage;
            }
        }
        // With 3 pages this requests pages 1 and 2 after page 0.
        if (page + 1 < pageCount) {
        	//递归获取文件夹内文件信息
        	files.addAll(listAllFiles(path, page + 1, pageCount,filter));
        }
        return files;
        
    }
	
	//选中进行下载
	private void downloadSelected(){
		// Collects the checked entries by position from the adapter's check state. Then it
		// downloads them one after another on a worker thread into a single dialog.
		ArrayList<FileItem> lists = new ArrayList<FileItem>();
		ArrayList<FileItem> entryList ;
		entryList = adapter.getItems();
		SparseBooleanArray state = adapter.getCheckedStates();
		for (int i = 0; i < entryList.size(); i++) {
			if(state.get(i)){
				lists.add(entryList.get(i));
			}
		}
		final ArrayList<FileItem> selected = lists;
		Logger.info("下载文件个数 ："+selected.size());
		//《《《选中文件进行下载》》》
		if(selected.size()==0){
			showToast(getString(R.string.no_check_download_file));
			return;
		}
		// Cancel sets the flag and aborts the current request. Both the outer loop and the
		// per-file loop check the flag.
		cancelDownload = false;
		tDialog.setOkButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelDownload = true;
				if(mRequestCall!=null){
					mRequestCall.cancel();
					mRequestCall = null;
					cancelDownload = true;
				}				
			}
		});
		tDialog.setProgress(0, 0);
		tDialog.setMessage("");
		tDialog.show();
		
		// Each selected entry goes through downloadFileWithCallback in turn. The shared callback
		// collects one line per finished entry for the summary.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final StringBuilder builder = new StringBuilder();
				OperationCallback callback = new OperationCallback(){
					
					@Override
					public void onSuccess2(FileItem file) {
						// Builds the display name shown in the summary from the server path. For
						// example, "sd/a/" gives "root/a/" followed by the file name.
						String destFolder;
						if (file.path.startsWith("sd/")) {
							destFolder = "root" + file.path.substring(2);
						} else if (file.path.startsWith("/")) {
							destFolder = "root" + file.path;
						} else {
							destFolder = "root/" + file.path;
						}
						builder.append(destFolder + file.name);
						builder.append("\n");						
					}
					
					@Override
					public void onFail2() {
						tDialog.setFailed(0);
						
					}
					
					@Override
					public void onError2() {
						tDialog.setFailed(0);
						
					}
					
					@Override
					public void onFinish() {
						
					}
				};

				// Stops before the next selected entry once the flag is set. Entries already
				// processed stay in the summary.
				for (int i = 0; i < selected.size() && !cancelDownload; i++) {
					FileItem file = selected.get(i);
					downloadFileWithCallback(file,filter,callback);
				}
				// Reloads the current folder and shows the summary with a cancel or completion
				// line appended.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDirectory(currentPath, null);
						if (cancelDownload) {
							builder.append(getString(R.string.title_cancel));
							tDialog.setSuccess(builder.toString());
						}else{
							builder.append(getString(R.string.page_wifi_disk_download_complete));							
							tDialog.setSuccess(builder.toString());
						}
					}
				});
			}
		}).start();
	}
	
	//上传当前目录文件
	private void uploadFiles(final String dir , final ArrayList<LocalFileInfo> filenames){
		// Uploads the chosen local files one by one into the server folder dir on a worker thread.
		// The summary of uploaded files is shown when the loop ends.
		cancelUpload = false;
		// This button sets cancelUpload only while a call is active. A click between two files
		// leaves the flag unchanged.
		tDialog.setOkButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(current != null){
					current.cancel();
					current =null;
					cancelUpload = true;
				}
			}
		});
		tDialog.setProgress(0, 0);
		tDialog.setMessage("");
		tDialog.show();
		
		// Runs the status request and the uploads off the UI thread. The final refresh is posted
		// back to the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//callback:在上传文件和取消上传文件操作时改变界面状态
				final StringBuilder builder = new StringBuilder();
				OperationCallback callback = new OperationCallback() {

					
					@Override
					public void onSuccess2(FileItem file) {
						String destFolder;
		                String path = file.path;
		                // The local storage root is replaced by "local" for display. For example,
		                // root + "/Pictures/" gives "local/Pictures/".
		                String root = localFileManager.getSdPath();
		                if (path.startsWith(root)) {
		                    destFolder = "local" + path.substring(root.length());
		                } else {
		                    destFolder = "local" + path;
		                }
		                builder.append(destFolder + file.name);
		                builder.append("\n");
					}
					
					@Override
					public void onFail2() {
						tDialog.setFailed(1);
						
					}
					
					@Override
					public void onError2() {
						tDialog.setFailed(1);
						
					}

					@Override
					public void onFinish() {
						
					}
				};
				
				//监听文件上传的进度
				ProgressListener listener = new ProgressListener() {
					
					@Override
					public void onProgress(final long hasWritten, final long contentLength, boolean done) {
						// The progress callback comes from the upload thread, so the dialog update
						// is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tDialog.setProgress(hasWritten, contentLength);
							}
						});
					}
				};
				OperationCallback fileCallback = new OperationCallback() {
					
					@Override
					public void onSuccess2(FileItem file) {
					}
					
					@Override
					public void onFail2() {
					}
					
					@Override
					public void onError2() {
					}
					
					@Override
					public void onFinish() {
					}
				};
				
				//要上传文件的实际个数
				int file_count = filenames.size();
				// Asks the server how many files are coming. The reply's localPath field holds the
				// first upload id.
				FileRecord status = getUploadState(file_count);
				int current_file_id = 100 ;
				// If localPath is not a number, the first id stays 100. Each file then gets the
				// next id: with 3 files, 100, 101 and 102.
				try{
					current_file_id = Integer.valueOf(status.localPath);
				}catch (Exception e) {
				}
				// The cancel flag is checked before each file, so a cancel stops the remaining
				// uploads.
				for (int i = 0; i < file_count && !cancelUpload; i++) {
					final LocalFileInfo upInfo = filenames.get(i);
					uploadFile(dir ,upInfo, current_file_id+i,callback,listener);
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDirectory(currentPath, null);
						if(cancelUpload){
		                    builder.append(getString(R.string.title_cancel));
		                    tDialog.setSuccess(builder.toString());
		                }else{
		                    builder.append(getString(R.string.page_wifi_disk_download_complete));
		                    tDialog.setSuccess(builder.toString());
		                }						
					}
				});
			}
		}).start();
	}
	
	//上传单个文件
	private void uploadFile(final String dir , final LocalFileInfo upInfo , int current_file_id , final OperationCallback callback,
			 ProgressListener progressListener) {
		// Blocks the thread that calls it. It resets the dialog for this file, sends a multipart
		// POST with the progress wrapper, and reports the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tDialog.setProgress(0, 0);
				tDialog.setMessage(upInfo.name);
			}
		});
		
		Logger.info("...上传文件的路径是："+ upInfo.path);
		// The body streams the local file at upInfo.path. If the file cannot be read, the error
		// surfaces when the call runs.
		RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),new File(upInfo.path));
		  // The form carries the target folder, this file's upload id and the file itself under
		  // the field name "files".
		  UploadBody requestBody = new UploadBody.Builder()
		  .setType(UploadBody.mediaType)
		  .addParam("path", dir)
		  .addParam("upload_file_id", String.valueOf(current_file_id))
		  .addFile("files", upInfo.name, fileBody).build();
		  
		  // A new client is created for each file, separate from the one OkHttpUtils uses.
		  OkHttpClient mOkHttpClient = new OkHttpClient();
		  Request request = new Request.Builder()
		   .url(FileUtils.uploadUrl)
		   .post(new ProgressRequestBody( requestBody, progressListener)) //包装一下
		  .build();
		  try {
			  // Stored before it runs, so the dialog's cancel button can abort it.
			  current = mOkHttpClient.newCall(request);
			  current.execute().body().close();
			  if (callback != null) {
		                FileItem file = new FileItem();
		                // The folder is the local path minus the name. For example, "/x/y/a.txt"
		                // with name "a.txt" gives "/x/y/". onSuccess2 runs here on the upload
		                // thread, not on the UI thread.
		                file.path = upInfo.path.substring(0, upInfo.path.length() - upInfo.name.length());
		                file.name = upInfo.name;
		                callback.onSuccess2(file);
		            }
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException caused by a cancel is not reported as an error.
			if(!cancelUpload && callback != null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onError2();
					}
				});
			}
		}
		
	}
	//获取当前文件上传的状态
	private FileRecord getUploadState(int filesize){
		  // Blocking request for the upload state. On an I/O error it falls back to a record whose
		  // first id is "100", so uploads can still go ahead.
		  String response;
		try {
			response = readResponseBody(OkHttpUtils
					  .post()
					  .url(FileUtils.baseUrl + "wxml/sd_upload_state.xml")
					  .addParams("count", String.valueOf(filesize))
					  .build()
					  .execute());
			return FileUtils.parseStatus(response);
		} catch (IOException e) {
			e.printStackTrace();
			FileRecord status = new FileRecord();
			status.localPath = "100";
			return status;
		}

	}
	
	
	//删除当前点击文件
	protected void deleteFile(FileItem file){
		// Single deletes go through the same batched path as multi-select deletes.
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.add(file);
		deleteFiles(list);
	}
	//删除list文件列表
	protected void deleteFiles(final ArrayList<FileItem> files){
		// Deletes from the list it is given, five entries per request, calling itself again after
		// each response. For example, 12 entries take three requests of 5, 5 and 2.
		int count = files.size();
		// This is the caller's own list, not a copy. Each batch is removed from it, so the list is
		// empty when the work is done.
		final ArrayList<FileItem> temp = files;
		//最大同时删除的文件个数为5个，多出的再次删除
		if(count>=5){
			count = 5;
		}
		PostFormBuilder builder = OkHttpUtils
				.post()
				.url(FileUtils.baseUrl + "wxml/sd_del.xml");
		// Fields are numbered from 1, as path1/file1 up to path5/file5.
		for (int i = 0,j=1; i < count; i++,j++) {
			FileItem file = temp.remove(0);
			builder.addParams("path"+j, file.path);
			builder.addParams("file"+j, file.name);
		}
		// A failed batch stops the chain, so later batches are not sent.
		builder.build().execute(new StringCallback() {
			@Override
            public void onResponse(String response, int id) {
				// The refresh and the success toast come only after the last batch has been
				// answered.
				if(temp.size()>0){
					deleteFiles(temp);
				}else{
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							showToast(context.getString(R.string.delete_success));
							showDirectory(currentPath, null);
						}			
					});
				}             
            }

            @Override
            public void onError(Call request, Exception e , int id) {
				showToast(getString(R.string.fail_http_error));
            }
       	});
	}
	
	//重命名当前点击文件	
    protected void renameFile(final String name){
        // Uses the folder the swipe menu recorded, or the current folder if none was recorded. The
        // field is cleared at once so that a stale value is not reused by a later rename.
        final String dir = renamePath != null ? renamePath : currentPath;
        renamePath = null;
        //重命名文件对话框
        InputDialog inputDlg = new InputDialog(context);
        inputDlg.setup(getString(R.string.page_wifi_disk_file_rename, name), "",
                getString(R.string.page_wifi_disk_input_file_name), getString(R.string.sd_cancel), getString(R.string.sd_ok));
        final InputDialog dialog = inputDlg;
        dialog.setOnclickListener(new InputDialog.InputDialogListener() {
            @Override
            public void onInput(String text) {
                // An invalid name keeps the dialog open and shows an error. A valid name sends the
                // request and closes the dialog without waiting for the answer.
                if (FileUtils.isValidFileName(text)) {
                
			OkHttpUtils
			.post()
			.url(FileUtils.baseUrl + "wxml/sd_rename.xml")
			.addParams("path", dir)
			.addParams("old_name", name)
			.addParams("new_name", text)
			.build()
			.execute(new StringCallback() {
				@Override
	            public void onResponse(String response, int id) {
					// A primary of "1" means success and refreshes the folder. "2" shows the
					// filename_is_exit2 message, and any other value shows a general failure.
					if(FileUtils.parseRename(response).primary.equals("1")){
						showToast(context.getString(R.string.rename_success));
						//重命名成功重新刷新当前目录
						SdActivity.this.showDirectory(currentPath, null);
					}else{
						if(FileUtils.parseRename(response).primary.equals("2")){
							showToast(context.getString(R.string.filename_is_exit2));
						}else{
							showToast(context.getString(R.string.fail_set_fail));
						}
					}
				}

				@Override
	            public void onError(Call request, Exception e , int id) {
					showToast(getString(R.string.fail_http_error));
	            }});
                    dialog.dismissDialog();
                } else {
                    showToast(context.getString(R.string.filename_is_wrong));
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
	
	
    //新建文件夹
    private void createFolderDialog(){
        // Asks for a name and, if FileUtils.isValidFileName accepts it, creates the folder inside
        // currentPath asynchronously.
        InputDialog inputDlg = new InputDialog(context);
        inputDlg.setup(context.getString(R.string.new_folder), "",
        		getString(R.string.page_wifi_disk_input_folder_name), getString(R.string.sd_cancel), getString(R.string.sd_ok));
        final InputDialog dialog = inputDlg;
        dialog.setOnclickListener(new InputDialog.InputDialogListener() {
            @Override
            public void onInput(String text) {
                if (FileUtils.isValidFileName(text)) {
                	createFolder(text,false,null);
                	dialog.dismissDialog();
                } else {
                    showToast(context.getString(R.string.filename_is_wrong));
                }
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
		
	}
	
	//创建文件夹的请求
  private void createFolder(String name, boolean sync,final OperationCallback callback){
	  // With sync true it blocks and reports through the callback, so it must not run on the UI
	  // thread. With sync false it posts asynchronously and reports with toasts, and the callback
	  // is unused.
	  if(sync){
		  boolean success = false;
		  try {
			  String response = readResponseBody(OkHttpUtils
			  .post()
			  .url(FileUtils.baseUrl + "wxml/sd_new.xml")
			  .addParams("path", currentPath)
			  .addParams("name", name)
			  .build()
			  .execute());
			  // Success is read from flag 0 of the parsed reply. The callback gets null, not a
			  // file.
			  success = FileUtils.parseNewFolder(response).isFlagEnabled(0);
			  if(callback!=null){
				  if(success){
					  callback.onSuccess2(null);
				  }else{
					  callback.onFail2();
				  }
			  }
		} catch (IOException e) {
			e.printStackTrace();
			if(callback != null){
				callback.onError2();				
			}
		}
	  }else{
		  // Always targets currentPath, the folder that was listed last.
		  OkHttpUtils
			.post()
			.url(FileUtils.baseUrl + "wxml/sd_new.xml")
			.addParams("path", currentPath)
			.addParams("name", name)
			.build()
			.execute(new StringCallback() {
				@Override
		        public void onResponse(String response, int id) {
					if(FileUtils.parseNewFolder(response).isFlagEnabled(0)){
						showToast(context.getString(R.string.new_folder_success));
						//新建成功后重新刷新当前目录
						SdActivity.this.showDirectory(currentPath, null);
					}else{
						// When flag 0 is off, a primary of "2" shows the filename_is_exit2
						// message, and anything else shows a general failure.
						if(FileUtils.parseNewFolder(response).primary.equals("2")){
							showToast(context.getString(R.string.filename_is_exit2));
						}else{
							showToast(context.getString(R.string.fail_set_fail));
						}
					}
		        }

				@Override
		        public void onError(Call request, Exception e , int id) {
					showToast(getString(R.string.fail_http_error));
		        }
			});
	  }
		 
	}
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sdmenu, menu);
        return true;
    }
    
    //跳转手机文件界面
    private void openLocalFiles(){
    	// The result comes back in onActivityResult under localRequestCode, and the upload starts
    	// from there.
    	Intent intent = new Intent(SdActivity.this, localFileManager.class);
        startActivityForResult(intent, localRequestCode);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }
    
    //删除选中的文件
    private void deleteSelected(){
		// Builds the selection from the adapter's check state and asks for confirmation before
		// deleting. An empty selection only shows a toast.
		ArrayList<FileItem> lists = new ArrayList<FileItem>();
		ArrayList<FileItem> entryList ;
		entryList = adapter.getItems();
		SparseBooleanArray state = adapter.getCheckedStates();
		for (int i = 0; i < entryList.size(); i++) {
			if(state.get(i)){
				lists.add(entryList.get(i));
			}
		}
		final ArrayList<FileItem> selected = lists;
		if(selected.size()>0){
			new WarningDialog(context).setMessage(getString(R.string.file_is_delete))
					.setPositiveText(R.string.title_sure)
					.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteFiles(selected);
						}
					}).show();
		}else{
			showToast(getString(R.string.no_check_delete_file));
		}
    }
    
    /**
     * 接收从搜索框界面传输过来的搜索类型
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Search returns come in by result code. A local-file return starts an upload into the
		// current folder.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == searchRequestCode) {
			firstVisit = false;
			// Any other result code from the search screen leaves the screen unchanged.
			if (resultCode == 1 || resultCode == 2 
					|| resultCode == 4 
					|| resultCode == 8 || resultCode == 16 
					|| resultCode == 1000) {
				inSearchResult = true;
				titleText.setText("");
				if (resultCode == 1) {
					setFilter(1);
					loadDirectory("sd/",0,1,null);
				}else if (resultCode == 2) {
					setFilter(2);
					loadDirectory("sd/",0,2,null);
				}else if (resultCode == 4) {
					setFilter(4);
					loadDirectory("sd/",0,4,null);
				}else if (resultCode == 8) {
					setFilter(8);
					loadDirectory("sd/",0,8,null);
				}else if (resultCode == 16) {
					setFilter(16);
					loadDirectory("sd/",0,16,null);
				}else if (resultCode == 1000) {
					//检索框内的搜索
					setFilter(22);
					// Code 1000 reads the "search_name" extra and searches under currentPath, not
					// under the root.
					String searchName = data.getStringExtra("search_name");
					searchFiles(currentPath, 0, searchName, null);
				}
			}
		}else if (requestCode == localRequestCode) {
			// A cancelled return, or one with no data, uploads nothing.
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				uploadFiles.clear();
				// The bundle's list replaces the field. Clearing first only empties the old list
				// object.
				uploadFiles = bundle.getParcelableArrayList("uploadfiles");
				Log.v(TAG, "勾选上传文件个数 ："+uploadFiles.size());
				uploadFiles(currentPath, uploadFiles);				
			}
			
		}
	}
    
    //检索文件
    private void searchFiles(final String dir,final int page ,final String key,final OperationCallback callback){
    	// Switches the title bar to search mode and hides both the list and the empty view until
    	// results come in. An empty key stops after a toast and leaves both hidden.
    	hideActionViews();
    	titleText.setText(getString(R.string.page_wifi_disk_search_result, key));
    	FileUtils.showViews(backButton);
        FileUtils.invisibleViews(searchButton,moreButton);
        FileUtils.hideViews(listView,emptyView);
        if(TextUtils.isEmpty(key)){
        	showToast(getString(R.string.page_wifi_disk_search_fail));
        	return;
        }
    	// The search pages are fetched off the UI thread. Matches are shown unsorted, in server
    	// order.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				final ArrayList<FileItem> mArrayList = fetchSearchPage(dir ,page, key);
    				Log.v(TAG, "mArrayList的个数 ："+mArrayList.size());
    				runOnUiThread(new Runnable() {

    					@Override
    					public void run() {

    						// An empty result shows the empty view. The adapter keeps its old
    						// items, but the list stays hidden.
    						if (mArrayList.size() > 0) {
    							FileUtils.showViews(listView);
    							pictureList.clear();
    							for (int i = 0; i < mArrayList.size(); i++) {
    								FileItem meta = mArrayList.get(i);
    								// 只保存图片文件
    								if (FileUtils.fileType(meta.name) == 1) {
    									pictureList.add(meta);
    								}
    							}
    							adapter.setItems(mArrayList);
    						} else {
    							FileUtils.showViews(emptyView);
    						}
    						if(callback!=null){
    							callback.onSuccess2(null);
    						}
    					}
    				});
    			} catch (IOException e) {
    				e.printStackTrace();
    				runOnUiThread(new Runnable() {

    					@Override
    					public void run() {
    						if(callback!=null){
    							callback.onError2();
    						}
    					}
    				});

    			}
    		}
    	}).start();
    }
    
    /**
     * Fetches one search page and recurses through all later pages. The page count is stored in
     * searchPageCount, which page 0 computes and later pages read.
     */
    private ArrayList<FileItem> fetchSearchPage(String dir ,int page, String key) throws IOException{
    	String response = readResponseBody(OkHttpUtils
    			.post()
    			.url(FileUtils.baseUrl + "wxml/sd_show_search.xml")
    			.addParams("path", dir)
    			.addParams("page", String.valueOf(page))
    			.addParams("search", key)
    			.build()
    			.execute());
    	FileList list = FileUtils.parseFileList(response);
    	// At 100 results per page, 150 results give 2 pages and 0 results still give 1.
    	if(page == 0){
    		int total = list.total;
    		int temp = total /100;
    		int temp2 = total %100;
    		int exPage = 0;
    		if(temp2>0){
    			exPage = 1;
    		}
    		if(temp ==0 && exPage==0){
    			searchPageCount = 1;
    		}else{
    			searchPageCount = temp + exPage;
    		}
    	}
    	ArrayList<FileItem> mArrayList = new ArrayList<FileItem>();
    	mArrayList.addAll(list.files);
    	// As in the other listings, later pages are fetched while "page + 1 < count".
    	if(page + 1 < searchPageCount){
    		mArrayList.addAll(fetchSearchPage(dir ,page+1 , key));
    	}
    	return mArrayList;
    }

    /**
     * Lists the server root with the default filter 255.
     */
    private void showWifiDiskDirRoot(OperationCallback callback){
    	loadDirectory(sdRoot, 0, 255, callback);
    }
    /**
     * Lists the given folder with the default filter 255.
     */
    private void showDirectory(String path,OperationCallback callback){
        loadDirectory(path, 0, 255, callback);
    }
    
    //加载列表
    private void loadDirectory(final String path,final int page ,final int filter,final OperationCallback callback){
    	//通过filter来判断是否显示默认界面布局，不同的过滤类型，影响到标题显示布局
    	hideActionViews();
    	// Category filters switch the title bar to result mode and hide the list and empty view
    	// until data arrives.
    	if (filter == 2 || filter == 16 || filter == 8 
    			|| filter == 4 || filter == 1) {
			FileUtils.showViews(backButton);
			FileUtils.invisibleViews(searchButton, moreButton);
			FileUtils.hideViews(listView,emptyView);
		}
    	// Network work runs on a new thread. Every view change and callback is posted back to the
    	// UI thread.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				Logger.verbose("传入的路径 ："+path); 
    				//获取当前路径下文件列表信息
    				final ArrayList<FileItem> mArrayList = fetchPage(path ,page, filter);
    				// Folders come first, then names in String order.
    				Collections.sort(mArrayList, new FileComparator());
    				Logger.verbose("mArrayList的个数 ："+mArrayList.size());
    				runOnUiThread(new Runnable() {
    					
						@Override
						public void run() {
							// Category filters get a fixed title. Any other filter shows
							// rootTitle, which fetchPage built from the listed path.
							if (filter == 1) {
								titleText.setText(R.string.page_wifi_disk_all_image);
							}else if (filter == 2) {
								titleText.setText(R.string.page_wifi_disk_all_music);
							}else if (filter == 4) {
								titleText.setText(R.string.page_wifi_disk_all_video);
							}else if (filter == 8) {
								titleText.setText(R.string.page_wifi_disk_all_decument);
							}else if (filter == 16) {
								titleText.setText(R.string.page_wifi_disk_all_package);
							}else{
								titleText.setText(rootTitle);
							}
							// Uses fileCount, the total that fetchPage recorded, not the size of
							// the list.
							if (fileCount > 0) {
								FileUtils.showViews(listView);
		    					FileUtils.hideViews(emptyView);
		    					pictureList.clear();
		    					for (int i = 0; i < mArrayList.size(); i++) {
		    						FileItem meta = mArrayList.get(i);
		    						// 只保存图片文件
		    						if (FileUtils.fileType(meta.name) == 1) {
		    							pictureList.add(meta);
		    						}
		    					}
		    					adapter.setItems(mArrayList);
		        			} else {
		        				FileUtils.showViews(emptyView);
		        				FileUtils.hideViews(listView);
		        			}
							// For ordinary listings the back button shows only below the root, and
							// the check is made on the path the server reported.
							if (filter != 2 && filter != 16 && filter != 8 
					    			&& filter != 4 && filter != 1) {
								if (isRootPath(currentPath)) {
			    					FileUtils.hideViews(backButton);
			    				} else {
			    					FileUtils.showViews(backButton);
			    				}
							}
							// The first successful load turns on the popup menu items. A failed
							// load leaves this flag as it was.
							dataLoaded = true;
							if (callback != null) {
								callback.onSuccess2(null);
							}
						}
					});
    				
    				
    			} catch (IOException e) {
    				e.printStackTrace();
    				Logger.error("出错");
    				runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (callback != null) {
								callback.onError2();
							}
						}
					});
    				
    			}
    		}
    	}).start();

    }
    //获取某一路径dir层文件信息
	private ArrayList<FileItem> fetchPage(String dir ,int page, int filter) throws IOException {
		// Blocking fetch of one listing page. It updates fileCount and the sizes from every page;
		// page 0 also sets currentPath, parentPath, rootTitle and pageCount, and then the method
		// recurses for the remaining pages.
		String response = readResponseBody(OkHttpUtils
				.post()
				.url(FileUtils.baseUrl + "wxml/sd_show_curr.xml")
				.addParams("path", dir)
				.addParams("page", String.valueOf(page))
				.addParams("filter", String.valueOf(filter))
				.build()
				.execute());
        FileList list = FileUtils.parseFileList(response);
        // The sizes come from the reply's page and pageSize fields, and showStorageInfo reads
        // them.
        fileCount = list.total;
        totalSize = list.page;
        freeSize = list.pageSize;
        
        ArrayList<FileItem> arrayList = new ArrayList<FileItem>();

        if (page == 0) {
        	// The server's path becomes the current path. The back button, refreshes and later
        	// uploads all use it.
        	currentPath = list.path;//当前路径
        	if(isRootPath(currentPath)){
        		parentPath = "";
        		rootTitle = "root";
        	}else{
        		// For example, "/a/" gives "root/a/" and "sd/a/" gives "root/a/".
        		if(currentPath.startsWith("/")){
        			rootTitle = "root" + currentPath;
        		}else if(currentPath.startsWith("sd/")){
        			rootTitle = "root" + currentPath.substring(2);
        		}else{
        			// A path with neither prefix is shown whole after "root/".
        			rootTitle = "root/" + currentPath;
        		}
        		//从 /sd/1/  和 sd/1/   都适用
        		int temp = currentPath.length()-1;
        		// Guards against an empty path, which would otherwise make substring(0, -1) throw.
        		if (temp<0) {
        			temp=0;
				}
        		// Drops the trailing slash and cuts after the previous one. For example, "sd/a/b/"
        		// becomes "sd/a/b" and then "sd/a/"; "sd/a/" becomes "sd/".
        		String temP = currentPath.substring(0, temp);
        		int temP2 = temP.lastIndexOf("/");
        		if (temP2==-1) {
        			parentPath = "";
				}else {
					parentPath = temP.substring(0, temP.lastIndexOf("/") + 1);
				}
        	}
            // 计算文件夹页数
        	int temp = fileCount / 100;
        	int temp2 = fileCount % 100;
        	int exPage = 0;
        	if(temp2>0){
        		exPage = 1;
        	}
        	// For example, 350 entries give 3 + 1 = 4 pages, 100 give 1 and 0 give 1.
        	if(temp ==0 && exPage==0){
        		pageCount = 1;
        	}else{
        		pageCount = temp + exPage;
        	}
        	Logger.error("上一级路径 ："+parentPath);
            Logger.verbose("file count : " + fileCount);
            Logger.verbose("page count : " + pageCount);
            Logger.verbose("list count : " + list.files.size());
        }
        arrayList.addAll(list.files);
        // Later pages are appended in order after page 0.
        if (page + 1 < pageCount) {
        	//递归调用获取页面文件信息数据进行显示
            arrayList.addAll(fetchPage(dir,page + 1, filter));
        }

        return arrayList;
    }
	
	/**
	 * Null, empty, "/" and "sd/" all count as root.
	 */
	private static boolean isRootPath(String path) {
        return (TextUtils.isEmpty(path) || "/".equals(path) || "sd/".equals(path));
    }
	/**
	 * Shows the totals recorded by the last fetchPage call, so nothing is shown correctly until a
	 * listing has loaded.
	 */
	protected void showStorageInfo() {
		// Free space below 1024 is shown with an MB suffix. From 1024 upward it is passed through
		// formatNumber with a GB suffix.
		String total = FileUtils.formatNumber(totalSize) + "GB";
		String free = freeSize < 1024 ? (freeSize + "MB"): FileUtils.formatNumber(freeSize) + "GB";
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.total_sd);
		dialog.setMessage(context.getString(R.string.total_sd_size_total, total)
					+ "\n"
					+ context.getString(R.string.total_sd_size_free, free));
        dialog.show();

	}
	
	/**
	 * Asks for confirmation, then posts the format request while a loading dialog shows. A reply
	 * that parses to 1 counts as success and reloads the root.
	 */
	protected void confirmFormat() {
        WarningDialog dialog = new WarningDialog(context);
        dialog.setMessage(getString(R.string.sure_format))
                .setPositiveText(R.string.title_sure)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every path below dismisses the loading dialog, both the reply path and
                        // the error path.
                        LoadingDialog.show(context).show();
                        OkHttpUtils
                                .post()
                                .url(FileUtils.baseUrl + "wxml/sd_format.xml")
                                .addParams("nu", "1")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(String response, int id) {
                                        LoadingDialog.dismiss();
                                        // Any parsed value other than 1 shows the failure toast.
                                        if (FileUtils.parseFormat(response) == 1) {
                                            showToast(context.getString(R.string.file_format_success));
                                            SdActivity.this.showWifiDiskDirRoot(null);
                                        } else {
                                            showToast(context.getString(R.string.file_format_fail));
                                        }
                                    }

                                    @Override
                                    public void onError(Call request, Exception e , int id) {
                                        LoadingDialog.dismiss();
                                        showToast(getString(R.string.fail_to_rename));
                                    }
                                });
                    }
                }).show();
    }
	
	/**
	 * The popup is built again on each open. The upload entry is shown or hidden according to
	 * currentPath at that moment.
	 */
	private void showPopupMenu(){
		View popView = LayoutInflater.from(this).inflate(R.layout.sd_popupwindow, null);
        // The popup is two fifths of the window width. For example, 1080 px gives 432 px.
        int width = getWindow().getDecorView().getWidth() * 2/5 ;
        Log.i("宽度", width+"");
        final PopupWindow popupWindow = new PopupWindow(popView,width,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);

		// The x offset is the full window width, so the popup is pushed toward the right edge
		// under the title bar.
		popupWindow.showAsDropDown(titleBar,getWindow().getDecorView().getWidth() ,0);
		popView.findViewById(R.id.tv_sd_capactive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each item in this menu ignores clicks until a listing has loaded.
				if(!dataLoaded){
					return;
				}
				popupWindow.dismiss();
				showStorageInfo();
			}
		});
		popView.findViewById(R.id.tv_sd_format).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!dataLoaded){
					return;
				}
				popupWindow.dismiss();
				confirmFormat();
			}
		});
		
		//多文件操作
	    popView.findViewById(R.id.tv_sd_multifiles).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!dataLoaded){
					return;
				}
				listView.a(true);
				popupWindow.dismiss();
				showSelectionViews();
	            selectedList = new ArrayList<FileItem>();
	            // The item click handler reads this mode, so taps toggle checks instead of opening
	            // files until the cancel button turns it off.
	            adapter.setSelectionMode(true);
	            // The selection buttons are wired here, each time multi-select is entered.
	            cancelFilesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(FileUtils.isNotRapidClick()){
							listView.a(false);
							hideActionViews();
							adapter.setSelectionMode(false);
						}
					}
				});
	            downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(FileUtils.isNotRapidClick()){
							if(checkStoragePermission()){
								downloadSelected();
							}
						}
						
					}
				});
	            deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(FileUtils.isNotRapidClick()){
							deleteSelected();
						}
						
					}
				});
			}
		});
	    popView.findViewById(R.id.tv_sd_newfolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!dataLoaded){
					return;
				}
				if(FileUtils.isNotRapidClick()){
					popupWindow.dismiss();
					// The folder dialog opens 600 ms after the popup is dismissed.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							createFolderDialog();
						}
					}, 600);
				}
			}
		});
	    
	    //根目录下无法使用上传选项
	    View localFilesView = popView.findViewById(R.id.tv_sd_localfiles);
	    // Uploads are not offered at the root, because the upload target is currentPath.
	    if (isRootPath(currentPath)) {
	    	localFilesView.setVisibility(View.GONE);
		}else{
			localFilesView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!dataLoaded){
						return;
					}
					if(FileUtils.isNotRapidClick()){
						popupWindow.dismiss();
						if(checkStoragePermission()){
							openLocalFiles();
						}
					}
				}
			});
		}
	}
	
	//文件夹排在前面，其余按名称排序
	class FileComparator implements Comparator {

        /**
         * Raw Comparator used only on FileItem lists. Any other element type causes a
         * ClassCastException.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            FileItem lhsFile = (FileItem) lhs;
            FileItem rhsFile = (FileItem) rhs;
            return compareFiles(lhsFile, rhsFile);
        }

        public int compareFiles(FileItem lfile, FileItem rfile) {
            // Any folder sorts before any file, by returning -1000 or 1000. Two entries of the
            // same kind fall back to String.compareTo on the names, which is case-sensitive, so
            // "B" sorts before "a".
            if (lfile.isDirectory()) {
                if (!rfile.isDirectory()) {
                    return -1000;
                }
            } else if (rfile.isDirectory()) {
                return 1000;
            }
            return lfile.name.compareTo(rfile.name);
        }
    }
	
	private void initSwipeMenu(){
        // Each of the three buttons is a third of two fifths of the screen width. For example,
        // 1080 px gives 432 px and then 144 px per button.
        final int width = (int) ((ScreenMetrics.getInstance(this).screenWidth * 2.0f / 5.0f) / 3.0f);
        
		// Menu items are added in the order whose indices (0, 1, 2) the menu click listener
		// switches on.
		creator = new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem rename = 
                            new SwipeMenuItem(context);
                    rename.a(new ColorDrawable(Color.rgb(0xC9,0xC9,0xCE)));
                    rename.b(width);
                    rename.a(R.drawable.i_icon_edit);
                    menu.a(rename);
                    
                    SwipeMenuItem delete = 
                            new SwipeMenuItem(context);
                    delete.a(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                                            0xCE)));
                    delete.b(width);
                    delete.a(R.drawable.i_icon_dust);
                    menu.a(delete);
                    
                    SwipeMenuItem downloadMenu = 
                            new SwipeMenuItem(context);
                    downloadMenu.a(new ColorDrawable(Color.rgb(0xC9,0xC9,0xCE)));
                    downloadMenu.b(width);
                    downloadMenu.a(R.drawable.i_icon_save);
                    menu.a(downloadMenu);
				}
		};

				
    }
	
	/**
	 * Normal title bar: the selection buttons and the back button are hidden, and more, search and
	 * close are shown. Callers show the back button again when it applies.
	 */
	private void hideActionViews(){
		FileUtils.hideViews(cancelFilesButton);
        FileUtils.hideViews(deleteButton);
        FileUtils.hideViews(downloadButton);
        FileUtils.hideViews(backButton);
        FileUtils.showViews(moreButton);
        FileUtils.showViews(searchButton);
        FileUtils.showViews(closeButton);
	}
	
	/**
	 * Multi-select title bar: the exact inverse of hideActionViews.
	 */
	private void showSelectionViews(){
        FileUtils.showViews(cancelFilesButton);
	    FileUtils.showViews(deleteButton);
	    FileUtils.showViews(downloadButton);
	    FileUtils.hideViews(backButton);
	    FileUtils.hideViews(moreButton);
	    FileUtils.hideViews(searchButton);
	    FileUtils.hideViews(closeButton);
	}
	
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Four outcomes of an operation, each taken by a number of different anonymous implementations
	 * in this class. Whether a call arrives on the UI thread or on a worker thread depends on the
	 * method that makes it.
	 */
	interface OperationCallback {
        public void onSuccess2(FileItem file);
        public void onFail2();
        public void onError2();
        public void onFinish();
   }	
	/**
	 * Returns the display width and height in pixels, in that order.
	 */
	private final static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		Log.v(TAG, "screenWidth = " + outMetrics.widthPixels);
		Log.v(TAG, "screenHeight = " + outMetrics.heightPixels);

		int[] result = {
			outMetrics.widthPixels,
			outMetrics.heightPixels
		};

		return result;
	}
	
	private static String TAG = "fwfw";
	
	/**
	 * Reads the whole body into memory and decodes it as UTF-8.
	 */
	private static String readResponseBody(Response response) throws IOException {
        BufferedSource source = response.body().source();
        // Asking for Long.MAX_VALUE bytes makes the source buffer everything up to the end of the
        // body.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        // A clone is read so the source's own buffer is left intact.
        return buffer.clone().readString(Charset.forName("UTF-8")); 
	}
    
    /**
     * Returns true if the folder already exists or mkdirs creates it, including any missing
     * parents.
     */
    public static boolean makeDir(String dirPath) {
    	File dirFile = new File(dirPath);  
    	boolean  bFile=dirFile.exists();  
    	if(bFile==false){//判断文件夹是否存在,不存在时创建文件夹  
    	    bFile=dirFile.mkdirs();//创建文件夹  
    	    if(bFile==true){  
    	        Logger.info("创建文件夹:"+dirPath);  
    	        return true;
    	    }else{  
    	    	Logger.info("构建文件夹失败");  
    	    	return false;
    	    }  
    	}else{  
    		Logger.info("文件夹已存在，无需创建"); 
    		return true;
    	}  
    }
	
	/**
	 * The local download root: the external storage directory plus the folder name below.
	 */
	public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getDownloadFolderName();
    }
	
	public static String getDownloadFolderName(){
		return "Download";
	}
	
}
