package net.melbeZo.fexplorer;

import android.content.Context;
import android.widget.ImageView;

import com.id.parastar.mv007.R;

/**
 * Picks the icon of a row: a folder icon for folders, the file icon otherwise.
 */
public class FileIconHelper {

	public FileIconHelper(Context context) {
	}

	public void setIcon(FileItem item, ImageView icon) {
		icon.setImageResource(item.isDir ? R.drawable.icon_folder_small : R.drawable.file_manager);
	}
}
