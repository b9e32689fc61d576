/*
 * Background thread that rebuilds a shared list of file groups for the GL view: a fixed WIFI
 * Camera tile group, then the JPEG files of the picture cache directory, newest first. After the
 * rebuild it refreshes and redraws the view. When a network is available, it checks a login mark
 * and posts the result to the activity's handler. Static helpers create and recognize the HTTP
 * Share tile group and start a camera capture into the picture directory.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.id.parastar.mv007.R;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import zallaVel.MetroMainAct;

public class MediaListLoader extends Thread {

	/**
	 * Both paths are built once, when the class loads, from the external storage root.
	 */
	public final static String CAMERA_DIR = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	
	public final static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().toString() + "/download";
	
	/**
	 * This is the caller's list, shared with the view; run rebuilds it while holding the list's
	 * lock.
	 */
	ArrayList<FileGroup> items;
	public MediaListLoader(ArrayList<FileGroup> items, MainGlView glView) {
		this.items = items;
		this.glView = glView;
	}
	
	private MainGlView glView = null;

	private void resetCache() {
		LoginThread.probeRouter();
	}
	
	private boolean isCameraReady () {
		boolean isCameraReady = UiUtils.checkLoginMark();
		return isCameraReady;
	}
	
	public static boolean isHttpShare (FileGroup item) {
		// Matches only groups shaped like createHttpShareItem's: exactly one item whose path is
		// the "HTTP Share" marker.
		if (item.getItemCount() == 1) {
			FileItem first = item.getItem(0);
			if (first.path != null && first.path.equals("HTTP Share")) {
				return true;
			}
		}
		return false;
	}
	
	public static FileGroup createHttpShareItem () {
		FileGroup item = new FileGroup("HTTP Share");
		FileItem listIconItem = new FileItem ();
		// Source type 200 marks the icon tiles here and in addCameraItem; scanned files use 0.
		listIconItem.sourceType = 200;
		listIconItem.task = new IconImage(R.drawable.http_share);
		listIconItem.path = "HTTP Share";
		item.addItem(listIconItem);
		item.resetLabel();
		return item;
	}
	
	private void addCameraItem () {
		FileGroup item = new FileGroup("WIFI Camera");
		FileItem listIconItem = new FileItem ();
		listIconItem.sourceType = 200;
		listIconItem.task = new IconImage(R.drawable.camera_192_144);
		listIconItem.path = "WIFI Camera";
		item.addItem(listIconItem);
		item.resetLabel();
		items.add(item);
	}
	
	public static void launchCamera (Context context) {
		// Uses the act_lan_camera ordinal as the request code.
		launchCamera(context, MetroMainAct.ActivityRequest.act_lan_camera.ordinal());
	}

	/** The same capture, answered under requestCode (the LAN or the WAN upload queue). */
	public static void launchCamera (Context context, int requestCode) {
		//	Create a Camera intent and capture an image
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date();		
		// Names have one-second resolution, so two captures within the same second get the same
		// file name.
		String str = fmt.format(curDate) + ".jpg";
		
		String cacheDir = UiUtils.getPicDir();
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is also stored in UiUtils.cameraPhotoPath, to be read when the activity result
		// comes back.
		String picPath = UiUtils.cameraPhotoPath = cacheDir + "/" + str;
		// From API 24 a file:// URI may not leave the app, so the camera gets the FileProvider URI.
		Uri captureImgUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context.getApplicationContext(),
				"com.id.parastar.mv007.fileprovider", new File(picPath)) : Uri.fromFile(new File(picPath));
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureImgUri); 
		cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The context has to be an Activity, or this cast throws ClassCastException.
		Activity act = (Activity)context;
		act.startActivityForResult(cameraIntent, requestCode);
	}
	
	/**
	 * Takes no lock on items itself; run calls it inside that lock. Only names ending in ".jpg"
	 * are kept, and the suffix match is case-sensitive.
	 */
	public void scanDirectory(String rootPath) {
		FileGroup item = new FileGroup(rootPath);
		File rootDir = new File (rootPath);
		if (rootDir.exists()){
			File[] files = rootDir.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read.
			if (files != null) {
				Arrays.sort(files, new ModifiedTimeComparator());
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String name = file.getName();
					if (name.endsWith(".jpg")) {
						FileItem listFileItem = new FileItem (file.getAbsolutePath());
						listFileItem.sourceType = 0;
						listFileItem.task = new FileBitmapLoader (file.getAbsolutePath());
						// Kind 1 makes isSingle true for these loaders.
						listFileItem.task.setKind(1);
						item.addItem(listFileItem);
					}
				}
			}
		}
		// Empty groups are dropped. The picture cache directory shows as "Cache", and other
		// folders show with a truncated label.
		if (item.getItemCount() > 0) {
			if (rootPath.equals(UiUtils.getPicDir())) {
				item.type = FileGroup.TYPE_NONE;
				item.setFolderName("Cache");
			}
			else
			{
				item.type = FileGroup.TYPE_NORMAL;
				item.updateLabelTruncated(true);
			}
			items.add(item);
		}
	}
	
	public class ModifiedTimeComparator implements Comparator {
		
		@Override
		public int compare(Object image, Object anotherImage) {
			return compareModified((File)image, (File)anotherImage);
		}
		
		// Newest files first.
		public int compareModified(File file, File other) {
			// Equal times return 0, and the object sort is stable, so files with equal times keep
			// their listing order.
			if (file.lastModified() == other.lastModified()) {
				return 0;
			}
			return file.lastModified() > other.lastModified() ? -1 : 1;
		}
	}
		
	@Override
	public void run() {
		// items is the view's shared list: it is rebuilt under the same lock its other users take,
		// and the view is told afterwards.
		synchronized (items) {
			items.clear();
			addCameraItem();
			scanDirectory(UiUtils.getPicDir());
		}
		// Runs after the lock is released, once the list holds its new groups.
		glView.refreshRootLayer();
		glView.requestRender();
		
		if(UiUtils.isNetworkAvailable(glView.getContext())) {
			// When no server URL is set, the router is probed first.
			if (MainActivity.isServerUrlUnset()) {
				resetCache();
			}
			final boolean isCameraReady = isCameraReady();
			
			// The view's context must be a MainActivity; onResult then runs on its handler's
			// thread with the login mark.
			final MainActivity activity= ((MainActivity)glView.getContext());
			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					activity.onResult(isCameraReady, "");
				}
			});
		}
	}
}
