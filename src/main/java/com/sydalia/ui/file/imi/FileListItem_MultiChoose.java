package com.sydalia.ui.file.imi;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;

import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileViewHub;

/**
 * Row of the file picker (root of file_browse_item_multi_choose): icon, name, size and, for
 * files, a check box that carries the row's FileItem in its tag. Folders have no check box: a
 * tap opens them.
 */
public class FileListItem_MultiChoose extends LinearLayout {

	public FileListItem_MultiChoose(Context context) {
		super(context);
	}

	public FileListItem_MultiChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(FileItem item, FileViewHub viewHub, FileIconHelper iconHelper) {
		iconHelper.setIcon(item, (ImageView) findViewById(R.id.file_image));
		((TextView) findViewById(R.id.file_name)).setText(item.fileName);
		((TextView) findViewById(R.id.file_info)).setText(
				item.isDir ? "" : Formatter.formatFileSize(getContext(), item.fileSize));
		ImageView checkBox = (ImageView) findViewById(R.id.file_checkbox);
		checkBox.setTag(item);
		checkBox.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light
				: R.drawable.btn_check_off_holo_light);
		checkBox.setVisibility(item.isDir ? View.INVISIBLE : View.VISIBLE);
	}
}
