package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * What a FileViewHub needs from the screen that shows its list.
 */
public interface FileViewListener {
	Context getContext();

	View findViewById(int id);

	/** The path as shown in the path bar. */
	String getDisplayPath(String path);

	/** The path a shown path stands for; the reverse of getDisplayPath. */
	String getRealPath(String path);

	FileItem getItem(int position);

	ArrayList<FileItem> getAllFiles();

	void onDataChanged();

	/**
	 * Lets the screen handle an operation first; returns true when it did. Operation 3 is "up
	 * one level".
	 */
	boolean onOperation(int id);

	/** Loads the list of path into the screen. */
	boolean onRefreshFileList(String path, FileSortHelper sortHelper);
}
