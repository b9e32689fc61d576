package com.sydalia.ui.file.imi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.App;

import java.util.ArrayList;

import net.melbeZo.fexplorer.FileViewActivity;

/**
 * The file browser. The byte extra EXTRA_TYPE picks what it shows:
 * 1 the router's card over HTTP (FileViewActivity_HTTP; extras "url" for another host such as
 * the HTTP share, "httpsrc" 0-4 for a category and 5 with "http_search" for a search,
 * "HTTP_PATH" for a folder on the card), 2 a picker of local files that returns their paths as
 * "FILE_PATH" (FileViewActivity_MultiChoose), 3 a local folder given as "PATH"
 * (FileViewActivity_Local), 4 the camera cache "PATH" with source "src"
 * (FileViewActivity_Local_Camera_Cache). "act_name" is the title.
 * Results of the pickers the hubs open come back here: request 0 one file (a Uri) to upload,
 * 1 the FILE_PATH list to upload, 2 the picture viewer closed.
 */
public class FileAct_Imi extends FragmentActivity {

	public static final String EXTRA_TYPE = "FileAct_Imi.mode";

	/** Base URL of the router (or HTTP share) whose card is browsed, ending with "/". */
	public static String currentPath;
	/** currentPath without its final "/". */
	public static String parentPath;
	/** Length of currentPath, the prefix cut off the shown paths. */
	public static int currentPathLength;
	/** Total capacity of the card in MB, from the last listing (tcap). */
	public static String totalCapacity;
	/** Free capacity of the card in MB, from the last listing. */
	public static String freeCapacity;

	private byte mode;
	private String host;
	private ActionMode actionMode;
	private Handler handler;
	private FileViewActivity fragment;

	/**
	 * 1 when context is a file browser showing the router's card, else 0.
	 */
	public static int iSinMainZallaVelSDcard(Context context) {
		return (context instanceof FileAct_Imi && ((FileAct_Imi) context).mode == 1) ? 1 : 0;
	}

	/** Points the static base URLs at url, or at the router when url is null. */
	private static void setServer(String url) {
		String base = url != null ? url : MainActivity.getServerUrl();
		if (!base.endsWith("/"))
			base = base + "/";
		currentPath = base;
		parentPath = base.substring(0, base.length() - 1);
		currentPathLength = base.length();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		Intent intent = getIntent();
		mode = intent.getByteExtra(EXTRA_TYPE, (byte) 1);
		host = intent.getStringExtra("url");
		// The pickers opened from a card screen keep its base URL.
		if (mode == 1 || currentPath == null)
			setServer(host);

		String title = intent.getStringExtra("act_name");
		if (title != null)
			setTitle(title);

		if (mode == 2) {
			fragment = new FileViewActivity_MultiChoose();
		} else if (mode == 3) {
			fragment = new FileViewActivity_Local();
		} else if (mode == 4) {
			fragment = new FileViewActivity_Local_Camera_Cache();
		} else {
			FileViewActivity_HTTP http = new FileViewActivity_HTTP();
			switch (intent.getByteExtra("httpsrc", (byte) -1)) {
			case 0:
				http.startPath = App.allImagesLabel;
				break;
			case 1:
				http.startPath = App.allVideosLabel;
				break;
			case 2:
				http.startPath = App.allAudiosLabel;
				break;
			case 3:
				http.startPath = App.allPackagesLabel;
				break;
			case 4:
				http.startPath = App.allDocumentsLabel;
				break;
			case 5:
				// "<label>folder:key", read by SdFileLoadThread.search; the whole card is searched.
				http.startPath = App.searchFileLabel + "/:" + intent.getStringExtra("http_search");
				break;
			}
			if (http.startPath != null && title == null)
				setTitle(http.startPath);
			fragment = http;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another card screen may have changed the static base URL meanwhile.
		if (mode == 1)
			setServer(host);
	}

	@Override
	public void onBackPressed() {
		if (fragment != null && fragment.canGoUp() && fragment.viewHub.navigateUp())
			return;
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragment == null || fragment.viewHub == null)
			return;
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
				fragment.viewHub.uploadUri(data.getData());
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> paths = data.getStringArrayListExtra("FILE_PATH");
				if (paths != null && !paths.isEmpty())
					fragment.viewHub.uploadFiles(paths);
			}
		} else if (requestCode == 2) {
			// The viewer can delete pictures.
			fragment.viewHub.reloadFiles();
		}
	}

	/** The "url" this screen was opened with (the HTTP share), null for the router. */
	public String getHost() {
		return host;
	}

	public Handler getHandler() {
		return handler;
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}
}
