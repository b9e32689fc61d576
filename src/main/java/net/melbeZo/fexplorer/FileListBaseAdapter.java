package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the file list adapters: the rows are built by the subclasses from the hub's items.
 */
public abstract class FileListBaseAdapter extends ArrayAdapter<FileItem> {
	protected final LayoutInflater inflater;
	protected final FileViewHub fileViewHub;
	protected final FileIconHelper fileIconHelper;

	public FileListBaseAdapter(Context context, int resourceId, List<FileItem> list,
			FileViewHub viewHub, FileIconHelper iconHelper) {
		super(context, resourceId, list);
		inflater = LayoutInflater.from(context);
		fileViewHub = viewHub;
		fileIconHelper = iconHelper;
	}
}
