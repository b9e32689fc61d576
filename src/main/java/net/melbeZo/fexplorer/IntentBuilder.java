package net.melbeZo.fexplorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a local file in another app chosen by the user.
 */
public class IntentBuilder {
	public static void viewFile(Context context, String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// From API 24 a file:// URI may not leave the app, so the FileProvider content URI is used.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(),
					"com.id.parastar.mv007.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, getMimeType(file.getName()));
		Intent chooser = Intent.createChooser(intent, "");
		if (!(context instanceof android.app.Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The MIME type of a file name by its extension, a wildcard type when unknown.
	 */
	public static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = null;
		if (dot != -1)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileName.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
