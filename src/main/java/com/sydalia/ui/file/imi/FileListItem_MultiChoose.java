package com.sydalia.ui.file.imi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.id.parastar.mv007.R;

import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileViewHub;

/**
 * Row of the file picker (root of file_browse_item_multi_choose): the row of the file list, whose
 * check box shows for files only. Folders have no check box: a tap opens them.
 */
public class FileListItem_MultiChoose extends FileListItem_Imi {

	public FileListItem_MultiChoose(Context context) {
		super(context);
	}

	public FileListItem_MultiChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(FileItem item, FileViewHub viewHub, FileIconHelper iconHelper) {
		super.bind(item, viewHub, iconHelper);
		findViewById(R.id.file_checkbox).setVisibility(item.isDir ? View.INVISIBLE : View.VISIBLE);
	}
}
