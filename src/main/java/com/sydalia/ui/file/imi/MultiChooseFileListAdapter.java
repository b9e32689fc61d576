/*
 * Supplies the rows of the multi-choose list: when no recycled view is passed in, a row is
 * inflated from file_browse_item_multi_choose, then cast to FileListItem_MultiChoose and bound to
 * the hub's item at that position along with the icon helper.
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

public class MultiChooseFileListAdapter extends FileListBaseAdapter {
    public MultiChooseFileListAdapter(Context mContext, int resourceId, List<FileItem> mFlist, FileViewHub viewHub, FileIconHelper iconHelper) {
        super(mContext, resourceId, mFlist, viewHub, iconHelper);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView " + position + " " + convertView);
        // Recycled views are reused as they are and only rebound, so bind must reset everything
        // the row displays.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.file_browse_item_multi_choose, parent, false);

        // The cast requires the inflated layout's root to be a FileListItem_MultiChoose.
        final FileListItem_MultiChoose ii = (FileListItem_MultiChoose) convertView;
        ii.bind(fileViewHub.getItem(position), fileViewHub, fileIconHelper);
        return convertView;
    }
}
