package net.melbeZo.fexplorer;

import android.content.Context;

/**
 * Per-screen helper for the file categories (images, videos, ...), kept by the list fragments.
 */
public class FileCategoryHelper {

	public FileCategoryHelper(Context context) {
	}
}
