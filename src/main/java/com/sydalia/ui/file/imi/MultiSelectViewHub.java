/*
 * Runs a file list that is always in selection mode, with no ActionMode. A tap on a file toggles
 * it in checkedFiles and shows the count in the activity title. A tap on a folder opens it and
 * drops the current selection. Long-press is off, and the menu holds only select-all.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.MainActivity;

import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileViewHub;
import net.melbeZo.fexplorer.FileViewListener;

public class MultiSelectViewHub extends FileViewHub{

    public MultiSelectViewHub(FileViewListener category) {
        super(category);
    }

    @Override
    public void setRootPath(String rootPath) {
        // As in the browse hub, when iSinMainZallaVelSDcard returns 1, the root becomes
        // MainActivity.getServerUrl() + "sd" and the given path is kept only as originalRootPath.
        if (FileAct_Imi.iSinMainZallaVelSDcard(context)==1) {
            originalRootPath = rootPath;
            currentPath = this.rootPath = MainActivity.getServerUrl() + "sd";
            previousPath = currentPath;
        } else {
            originalRootPath = rootPath;
            this.rootPath = rootPath;
            currentPath = rootPath;
            previousPath = rootPath;
        }
    }   

    @Override
    protected void initListView() {
        listView = (ListView)fileViewListener.findViewById(R.id.file_path_list);
        // Long-press is disabled, so every selection goes through plain taps in onListItemClick.
        listView.setLongClickable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }
    
    @Override
    public boolean onPrepareMenu(Menu menu) {
        // Returns true without changing the menu.
        return true;
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        // Leaves any action mode and closes the dropdown, then rebuilds the menu with a single
        // select-all item under id 16.
        menu.clear();
        exitActionMode();
        showDropdown(false);
        addMenuItem(menu, 16, 0, R.string.operation_selectall, R.drawable.ic_menu_select_all);
        return true;
    }
    

    @Override
    protected void updatePathDropdown() {
        if (dropdownNavigation.getVisibility() != View.VISIBLE) {
            LinearLayout ll = (LinearLayout)dropdownNavigation.findViewById(R.id.dropdown_navigation_list);
            ll.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(context);
            String path = fileViewListener.getDisplayPath(currentPath);
            // The start offset is the length of the root path itself, not of its display form, and
            // a slash at position 0 is not skipped. Each '/' after the offset ends one entry,
            // tagged with the real path up to that slash.
            int rootPathLen = getRootPath().length();
            int index = rootPathLen;
            int itemPadding = 0;
            // one entry per path segment below the root
            for (boolean first = true; index != -1;) {
                int indexEnd = path.indexOf("/", index);
                if (indexEnd == -1) {
                    break;
                }
                View v = mInflater.inflate(R.layout.dropdown_item, null);
                TextView tv = (TextView)v.findViewById(R.id.path_name);
                v.findViewById(R.id.list_item).setPadding(itemPadding, 0, 0, 0);
                itemPadding += 20;
                ImageView iv = (ImageView)v.findViewById(R.id.item_icon);
                int iconRes = first ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder;
                iv.setImageResource(iconRes);
                tv.setText(path.substring(index, indexEnd));
                v.setOnClickListener(navigationClickListener);
                v.setTag(fileViewListener.getRealPath(path.substring(0, indexEnd)));
                ll.addView(v);
                first = false;
                index = indexEnd + 1;
            }
            if (ll.getChildCount() > 0) {
                showDropdown(true);
            }
        } else {
            showDropdown(false);
        }
    }
    
    @Override
    public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        FileItem mle = fileViewListener.getItem(position);
        showDropdown(false); 
        if (mle == null) {
            Log.e("FileViewInteractionHub", "file does not exist on position:" + position);
            return;
        }
        if (mle.isDir) {
            // Entering a folder empties any selection, with a toast and a title showing the zero
            // count, so a selection never spans two directories.
            setCurrentPath(joinPath(currentPath, mle.fileName));
            if(!getSelectedFiles().isEmpty()){
                Toast.makeText(context, R.string.multi_selection_clear_because_directory_chg, Toast.LENGTH_SHORT).show();
                getSelectedFiles().clear();
                ((Activity) context).setTitle(context.getString(R.string.multi_select_title,getSelectedFiles().size()));
            }
            reloadFiles();
        } else {
            // A file toggles the same way as a row in the browse hub's action mode. The title then
            // shows the upload label followed by the new count in angle brackets.
            ImageView cb = (ImageView) v.findViewById(R.id.file_checkbox);
            assert (cb != null && cb.getTag() != null);
            FileItem mlenew = (FileItem) cb.getTag();
            
            mlenew.selected = !mlenew.selected;
            
            if (toggleSelection(mlenew, v)) {
                cb.setImageResource(mlenew.selected ? R.drawable.btn_check_on_holo_light
                        : R.drawable.btn_check_off_holo_light);
            } else {
                mlenew.selected = !mlenew.selected;
            }            

            ((Activity) context)
            .setTitle(context.getString(R.string.operation_upload_multi) + "  <" + context.getString(R.string.multi_select_title,getSelectedFiles().size()) + ">");
        }
    }
    
    @Override
    public boolean isMultiSelectMode() {
        // Always true, because this hub has no browse mode.
        return true;
    }
}
