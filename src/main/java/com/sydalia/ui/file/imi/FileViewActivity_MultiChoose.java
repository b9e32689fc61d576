/*
 * Runs a multi-select file picker. onCreateView sets up a MultiSelectViewHub in Pick mode, a
 * MultiChooseFileListAdapter over the shared fileList, and confirm and cancel buttons, then takes
 * the root and start path from the intent and reloads. A refresh lists the directory synchronously
 * through UnifiedFile with the current filter, drops entries that are excluded, not normal files
 * or not to be shown, then sorts and shows the rest. Confirm returns the selected paths as a
 * string list under "FILE_PATH" with RESULT_OK and closes the activity; cancel closes it without
 * setting a result.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.ExplorerSettings;
import net.melbeZo.fexplorer.FileFilterHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileSortHelper;
import net.melbeZo.fexplorer.FileUtil;
import net.melbeZo.fexplorer.FileViewActivity;
import net.melbeZo.fexplorer.FileViewHub;

public class FileViewActivity_MultiChoose extends FileViewActivity {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        activity = getActivity();

        rootView = inflater.inflate(R.layout.file_explorer_list, container, false);

        if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
            MetroMainAct.gloSetSmartBgAlpha(rootView);
            LinearLayout navigation_bar = (LinearLayout) rootView.findViewById(R.id.navigation_bar);
            // Here the bar's background is dimmed to alpha 100 out of 255 rather than removed.
            navigation_bar.getBackground().setAlpha(100);
        }
        ViewGroup.LayoutParams paramss = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(paramss);

        filterHelper = new FileFilterHelper(activity);
        viewHub = new MultiSelectViewHub(this);

        final Intent intent = activity.getIntent();
        final String action = intent.getAction();

        viewHub.setMode(FileViewHub.Mode.Pick);

        // Without "pick_folder", an optional "ext_filter" string array sets the filter; with it,
        // the filter is set to an empty array. Both branches attach identical confirm and cancel
        // handlers.
        if(!intent.getBooleanExtra("pick_folder", false)) {
            String[] filters = intent.getStringArrayExtra("ext_filter");
            if(filters != null)
                filterHelper.setFilter(filters);

            rootView.findViewById(R.id.pick_operation_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_pick_confirm).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // Paths are copied in the order getSelectedFiles returns them; an empty
                    // selection still returns RESULT_OK with an empty list.
                    ArrayList<FileItem> selected = viewHub.getSelectedFiles();
                    ArrayList<String> paths = new ArrayList<String>();
                    for(int i = 0; i < selected.size(); i++) {
                        paths.add(selected.get(i).filePath);
                    }
                    bundle.putStringArrayList("FILE_PATH", paths);
                    intent.putExtras(bundle);

                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });

            rootView.findViewById(R.id.button_pick_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Finishing without setResult leaves the caller with the default
                    // RESULT_CANCELED.
                    FileViewActivity_MultiChoose.this.activity.finish();
                }
            });
        } else {
            filterHelper.setFilter(new String[0]);
            rootView.findViewById(R.id.pick_operation_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_pick_confirm).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    ArrayList<FileItem> selected = viewHub.getSelectedFiles();
                    ArrayList<String> paths = new ArrayList<String>();
                    for(int i = 0; i < selected.size(); i++) {
                        paths.add(selected.get(i).filePath);
                    }
                    bundle.putStringArrayList("FILE_PATH", paths);
                    intent.putExtras(bundle);

                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });

            rootView.findViewById(R.id.button_pick_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileViewActivity_MultiChoose.this.activity.finish();
                }
            });
        }

        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        iconHelper = new FileIconHelper(activity);

        adapter = new MultiChooseFileListAdapter(activity, R.layout.file_browse_item_multi_choose, fileList, viewHub, iconHelper);

        // "key_base_sd" defaults to true, which ties the root and start path to the home
        // directory.
        boolean baseSdcard = intent.getBooleanExtra("key_base_sd", true);

        String homeDir = FileUtil.getHomeDirectory();

        String rootPath = intent.getStringExtra("root_directory");
        // Example: with root_directory "/storage", home "/storage/emulated/0" and base-sd mode,
        // home starts with the given root, so the root becomes home; a root that is not a prefix
        // of home is kept. Without the extra, the root is "/" when base-sd is off and home
        // otherwise.
        if (!TextUtils.isEmpty(rootPath)) {
            if (baseSdcard) {
                if (homeDir.startsWith(rootPath))
                    rootPath = homeDir;
            }
        } else {
            if (!baseSdcard) {
                rootPath = "/";
            } else {
                rootPath = homeDir;
            }
        }

        viewHub.setRootPath(rootPath);
        UiUtils.rootPath = rootPath;

        Uri data = intent.getData();
        // The data URI sets the start folder; in base-sd mode, a path that is a prefix of home is
        // replaced by home, so a start above home opens at home instead.
        if (data != null) {
            String initPath;
            if (baseSdcard && homeDir.startsWith(data.getPath())) {
                initPath = homeDir;
            } else {
                initPath = data.getPath();
            }

            viewHub.setCurrentPath(initPath);
        }

        // Back exits only when a start URI was given and the action is empty or is neither
        // ACTION_PICK nor ACTION_GET_CONTENT; for example ACTION_VIEW with a folder URI gives
        // true, and ACTION_PICK gives false.
        exitOnBack = (data != null) && (TextUtils.isEmpty(action) || (!(action.equals(Intent.ACTION_PICK) ||
                action.equals(Intent.ACTION_GET_CONTENT))));

        // The adapter is attached before the first reload, so the refresh only has to change
        // fileList.
        fileListView.setAdapter(adapter);

        viewHub.reloadFiles();

        Log.d("File ViewActivity onCreateView end", "FileView");
        return rootView;
    }

    @Override
    public boolean onRefreshFileList(String path, FileSortHelper listener) {
        UnifiedFile lpath = new UnifiedFile(path);

        // The scroll position is taken before fileList is cleared and refilled.
        final int scrollPos = getScrollPosition(path);

        UnifiedFile[] files = lpath.listFiles4(filterHelper.getFilter());
        // A null listing counts as access denied: the path label is set to the hub's current path,
        // the hub moves up, and false is returned with the old list untouched.
        if (files == null) {
            DialogUtil.showMessageDialog(getActivity(),getActivity().getResources().getString(R.string.access_denied));
            ((TextView)findViewById(R.id.current_path_view)).setText(viewHub.getCurrentPath());
            viewHub.navigateUp();
            return false;
        }

        // flist is the same list the adapter was built over, so refilling it changes what the
        // adapter shows.
        ArrayList<FileItem> flist = fileList;
        flist.clear();

        for (UnifiedFile f : files) {
            // Excluded paths are skipped before any FileItem is built for them.
            if (viewHub.isPathFilterEnabled()) {
                if (viewHub.isPathExcluded(f.getPath2())) {
                    continue;
                }
            }

            String fullPath = f.getAbsolutePath2();
            // An entry is listed only if its path is a normal file that FileUtil allows to be
            // shown and getFileItem, given the filter and the hidden-files setting, returns an
            // item.
            if (FileUtil.isNormalFile(fullPath) && FileUtil.shouldShowFile(fullPath)) {
                FileItem item;
                if ((item = FileUtil.getFileItem(f, filterHelper.getFilter(), ExplorerSettings.getInstance().isShowHiddenFiles())) != null)
                    flist.add(item);

            }
        }

        // Sorting runs on the completed list; the empty view uses the filtered count, so a folder
        // whose entries were all skipped shows as empty.
        applySort(listener);
        showEmptyView(flist.size() == 0 ? true : false);

        // The selection is posted to the list view so it runs later on the UI thread instead of
        // inside this refresh.
        fileListView.post(new Runnable() {
            public void run() {
                fileListView.setSelection(scrollPos);
            }
        });
        return true;
    }

    @Override
    public String getDisplayPath(String path) {
        return path;
    }

    @Override
    public String getRealPath(String path) {
        return path;
    }
}
