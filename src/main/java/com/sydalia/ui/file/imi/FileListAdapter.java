/*
 * Supplies the rows of the camera file list: when no recycled view is passed in, a row is inflated
 * from file_browse_item_imi, then cast to FileListItem_Imi and bound to the hub's item at that
 * position along with the icon helper.
 */
package com.sydalia.ui.file.imi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.id.parastar.mv007.R;

import java.util.List;

import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListBaseAdapter;
import net.melbeZo.fexplorer.FileViewHub;

public class FileListAdapter extends FileListBaseAdapter {
	public FileListAdapter(Context mContext, int resourceId, List<FileItem> mFlist,
			FileViewHub viewHub,FileIconHelper iconHelper) {
		super(mContext, resourceId, mFlist, viewHub,iconHelper);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("getView " + position + " " + convertView);
		// Recycled views are only rebound, not rebuilt, so bind has to reset every field the row
		// shows.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.file_browse_item_imi, parent, false);

		// The cast requires the inflated layout's root to be a FileListItem_Imi.
		final FileListItem_Imi ii = (FileListItem_Imi) convertView;
		ii.bind(fileViewHub.getItem(position), fileViewHub,fileIconHelper);
		return convertView;
	}
}
