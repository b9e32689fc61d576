/*
 * Runs on a background thread to build the file groups shown in the grid from a remote server. run
 * first picks labels for the server environment and stops if the source groups already contain the
 * settings group. Otherwise it builds the default file-manager and settings groups and queues them
 * to the GL thread, shows a toast, and pages through the server's file listing. It then asks the
 * server to create the photos folder and queues the loaded group. The item lists are filled on
 * this thread and read later by runnables passed to glView.queueEvent. The static helpers post to
 * the server's upload-state and folder-creation endpoints and build photo folder paths with the
 * same naming rule.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.FileSorter;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerEnv;
import com.sydalia.ui.file.UnifiedFile;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WifiFileLoader extends Thread {

	/**
	 * These labels are static and changeable: run rewrites routerSetupName and wifiSettingName for
	 * each environment, which changes both the group titles and the hasSettingItem check.
	 */
	public static String imagesFolderName = "WIFI Images";
	public static String audioFolderName = "WIFI Audio";
	public static String wifiSettingName = "WIFI Setting";
	public static String smsFolderName = "WIFI SMS";
	public static String wirelessSettingName = "Wireless Setting";
	public static String routerSetupName = "Router Quick Setup";
	public static String wirelessStorageName = "Wireless Storage";
	public static String fileManagerName = "File Manager";
	public static String photosFolderName = "WIFI Photos";
	public static String Other = "Other";
	MainGlView glView;


	/**
	 * localItems holds the built default groups, loadedItems the server listing group and
	 * httpShareItems the HTTP Share group copied from sourceItems.
	 */
	ArrayList<FileGroup> localItems = new ArrayList<FileGroup>();
	ArrayList<FileGroup> loadedItems = new ArrayList<FileGroup>();
	ArrayList<FileGroup> httpShareItems = new ArrayList<FileGroup>();

	ArrayList<FileGroup> sourceItems = null;

	public WifiFileLoader(ArrayList<FileGroup> sourceItems, MainGlView glView) {
		super();
		this.sourceItems = sourceItems;
		this.glView = glView;
	}

	@Override
	public void run() {
		Log.d("ADDC","getwifi file items--》正在进行");

		if(UiUtils.environment == ServerEnv.prod_6600){
			routerSetupName = "Router Quick Setup";
			wifiSettingName = "WIFI Setting";
		}
		else if(UiUtils.environment == ServerEnv.prod_LTE){
			routerSetupName = "Device Config";
			wifiSettingName = "WIFI Tools";
		}
	 	// The check uses wifiSettingName after the environment rename above, so if the source list
	 	// already has that group nothing is added or shown.
	 	if (hasSettingItem())
			return;
		addDefaultItems();

		showDefaultGroups();

		// The toast is shown before the blocking listing requests start.
		uiUpdate();
		loadCurrentFiles();
		createPhotosFolder();

		showLoadedGroup();
	}

	/**
	 * Runs on the GL thread, handing the HTTP Share group and the default groups to the scene,
	 * then relaying out and requesting a frame.
	 */
	private void showDefaultGroups() {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				FileGridScene scene = glView.getMainLayer();
				scene.applyGroupChanges(httpShareItems, localItems);
				scene.relayoutItems();
				glView.requestRender();
			}
		});
	}

	/**
	 * Passes null as the first argument and the server listing group, which is empty when no files
	 * were found.
	 */
	private void showLoadedGroup() {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				FileGridScene scene = glView.getMainLayer();
				scene.applyGroupChanges(null, loadedItems);
				scene.relayoutItems();
				glView.requestRender();
			}
		});
	}

	/**
	 * Toast needs the UI thread; the cast requires the view's context to be an Activity.
	 */
	private void uiUpdate() {
		((Activity) glView.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(glView.getContext(),
						R.string.loading_image, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean hasSettingItem() {
		boolean has = false;
		for (int i = 0; i < sourceItems.size(); i++) {
			FileGroup group = sourceItems.get(i);
			if (group.getRootPath().equals(wifiSettingName)) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Only the first source group with root path "HTTP Share" is copied, because the loop breaks
	 * there.
	 */
	private void addDefaultItems() {
		for (int i = 0; i < sourceItems.size(); i++) {
			FileGroup group = sourceItems.get(i);
			if (group.getRootPath().equals("HTTP Share")) {
				httpShareItems.add(group);
				break;
			}
		}

		FileGroup group = new FileGroup(fileManagerName);
		group.type = FileGroup.TYPE_REMOTE;
		FileItem fileItem = new FileItem();
		// Default entries use sourceType 200, while files from the server listing use 100.
		fileItem.sourceType = 200;
		fileItem.task = new IconImage(R.drawable.file_manager);
		fileItem.path = wirelessStorageName;
		group.addItem(fileItem);

		FileItem http = new FileItem();
		http.sourceType = 200;
		http.task = new IconImage(R.drawable.http_share);
		http.path = "HTTP Share";
		group.addItem(http);

		group.updateLabelTruncated(true);
		localItems.add(group);

		FileGroup settingsGroup = new FileGroup(wifiSettingName);

		settingsGroup.type = FileGroup.TYPE_REMOTE;
		FileItem wirelessItem = new FileItem();
		wirelessItem.sourceType = 200;
		wirelessItem.task = new IconImage(R.drawable.set_mobile);
		wirelessItem.path = wirelessSettingName;
		settingsGroup.addItem(wirelessItem);

		FileItem fileItem2 = new FileItem();
		fileItem2.sourceType = 200;
		fileItem2.task = new IconImage(R.drawable.set_router_1);
		fileItem2.path = routerSetupName;
		settingsGroup.addItem(fileItem2);

		// The SMS item is built but not added to the group
		FileItem sms = new FileItem();
		sms.sourceType = 200;
		sms.task = new IconImage("res/smartfren_haier/dvsSMS2.png");
		sms.path = smsFolderName;

		settingsGroup.updateLabelTruncated(true);
		localItems.add(settingsGroup);
	}

	/**
	 * Defaults to true, so a failed request or a non-200 status counts as done. On 200 it is true
	 * only when the body has both <state>0</state> and <count>0</count>; for example, state 0 with
	 * count 3 gives false.
	 */
	public static boolean isUploadDone() {
		String url = null;
		if (UiUtils.environment == ServerEnv.prod_LTE) {
			url = MainActivity.getServerUrl() + "wxml/sd_upload_state.xml";
		}
		else {
			url = MainActivity.getServerUrl() + "sd_upload_state.xml";
		}
		boolean b = true;
		try {
			HttpGet get;
			HttpResponse response;
			// The LTE environment queries the wxml path with POST, and other environments use GET
			// on the plain path.
			if (UiUtils.environment == ServerEnv.prod_LTE) {
				HttpPost post = UiUtils.createHttpPost(url);
				response = UiUtils.createHttpClient().execute(post);
			} else {
				get = UiUtils.createHttpGet(url);
				response = UiUtils.createHttpClient().execute(get);
			}
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(response.getEntity());
				if (result.indexOf("<state>0</state>") != -1) {
					if (result.indexOf("<count>0</count>") != -1)
						b = true;
					else
						b = false;
				} else
					b = false;
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return b;
	}

	/**
	 * Nothing is loaded when the server URL is unset, so loadedItems stays empty.
	 */
	private void loadCurrentFiles() {

		FileGroup group = null;
		if (MainActivity.isServerUrlUnset())
			return;

		group = new FileGroup(imagesFolderName);
		String url = null;
		if (UiUtils.environment == ServerEnv.prod_LTE)
			url = MainActivity.getServerUrl() + "wxml/sd_show_curr.xml";
		else
			url = MainActivity.getServerUrl() + "sd_show_curr.xml";

		ArrayList<com.sydalia.ui.file.FileInfo[]> list = new ArrayList<com.sydalia.ui.file.FileInfo[]>();
		int count = 0;
		// Pages are requested until a short page, an empty result or an error arrives
		for (int index = 0; ; ++index) {
			try {
				HttpPost post = UiUtils.createHttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String path = File.separator;
				params.add(new BasicNameValuePair("path", path));
				// Each request asks for the next page of the root path, counting from 0, with
				// filter 1.
				params.add(new BasicNameValuePair("page", Integer.toString(index)));
				params.add(new BasicNameValuePair("filter", "1"));
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = UiUtils.createHttpClient().execute(post);
				// A non-200 status adds no page and ends the listing.
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					com.sydalia.ui.file.FileInfo[] netlist = UiUtils.parseFileList(result);
					if (netlist != null) {
						list.add(netlist);
						// A full page of 100 leads to a request for the next page. With 250 files,
						// pages 0 and 1 are full and page 2 holds 50, which ends the loop.
						if(netlist.length != 100){
							break;
						}
					}
					else {
						break;
					}
				} else {
					break;
				}
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
				break;
			}
		}


		// The pages are joined into one array: 100 + 100 + 50 gives a total of 250, copied at
		// offsets 0, 100 and 200.
		int total = 0;
		for (int i = 0; i < list.size(); i++) {
			total += list.get(i).length;
		}
		com.sydalia.ui.file.FileInfo[] fileInfo = new com.sydalia.ui.file.FileInfo[total];
		count = 0;
		for (int i = 0; i < list.size(); i++) {
			com.sydalia.ui.file.FileInfo[] array = list.get(i);
			System.arraycopy(array, 0, fileInfo, count, array.length);
			count += array.length;
		}

		// Sorting runs on the joined array, so order holds across page boundaries.
		FileSorter.sortFiles(fileInfo);
		Log.v("ADDC", "sort current file");

		for (int i = 0; i < fileInfo.length; ++i) {
			FileItem item = new FileItem();
			item.fileInfo = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE, fileInfo[i]);
			item.sourceType = 100;
			item.task = new FileItemView(item.fileInfo);
			// Each listed file gets kind 1 and handle 100, matching its sourceType.
			item.task.setKind(1);
			item.task.handle = 100;
			group.addItem(item);
		}
		// An empty listing adds no group, so showLoadedGroup shows an empty grid.
		if (group.getItemCount() > 0) {
			group.type = FileGroup.TYPE_LOCAL;
			group.updateLabelTruncated(true);
			loadedItems.add(group);
		}

	}

	/**
	 * Asks the server to create photosFolderName under the root; returns true if the reply has
	 * <new>1</new> or <exist>1</exist>, and false on error or non-200.
	 */
	public static boolean createPhotosFolder() {
		String url = "";
		boolean b = false;

		if (UiUtils.environment == ServerEnv.prod_LTE)
			url = MainActivity.getServerUrl() + "wxml/sd_new.xml";
		else
			url = MainActivity.getServerUrl() + "sd_new.xml";
		try {
			HttpPost post = UiUtils.createHttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("path", "/"));
			params.add(new BasicNameValuePair("name", photosFolderName));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = UiUtils.createHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(response.getEntity());
				if (result.indexOf("<new>1</new>") != -1 || result.indexOf("<exist>1</exist>") != -1)
					b = true;
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return b;
	}

	/**
	 * Creates a subfolder under the photos folder named by the same rule as buildPhotoPath. On
	 * success info2.text gets the name plus a slash, and on any failure info2 is left as it was.
	 */
	public static boolean createFolder(String createName, RequestInfo info2) {
		String url = "";
		boolean b = false;

		if (UiUtils.environment == ServerEnv.prod_LTE)
			url = MainActivity.getServerUrl() + "wxml/sd_new.xml";
		else
			url = MainActivity.getServerUrl() + "sd_new.xml";
		try {
			HttpPost post = UiUtils.createHttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String name = "";
			String filename = new File(createName).getName();
			// Names longer than 11 characters keep their first 10; "holiday_photo.jpg" gives
			// "holiday_ph". Names of 11 characters or fewer go to "Other".
			if(filename.length() > 11)
				name = filename.substring(0, 10);
			else
				name = Other;
			String path = "/" + photosFolderName + "/";
			params.add(new BasicNameValuePair("path", path));
			params.add(new BasicNameValuePair("name", name));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = UiUtils.createHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(response.getEntity());
				if (result.indexOf("<new>1</new>") != -1 || result.indexOf("<exist>1</exist>") != -1) {
					b = true;
				}
				if(b) {
					info2.text = name + "/";
				}
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns "/WIFI Photos/holiday_ph/" for "holiday_photo.jpg", the same folder that
	 * createFolder creates for that file.
	 */
	public static String buildPhotoPath(String item2) {
		String path = "/" + photosFolderName + "/";
		String folderName;
		File mfile = new File(item2);
		String filename = mfile.getName();
		if(filename.length() > 11) {
			folderName =  filename.substring(0, 10);
		}
		else {
			folderName  = Other;
		}
		path = path + folderName + "/";
		return path;
    }

}
