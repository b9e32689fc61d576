/*
 * Holds the action mode callback that builds and handles the selection menu of a file list. Every
 * chosen action is forwarded to the FileViewHub, which owns the selection.
 */
package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.id.parastar.mv007.R;
import com.sydalia.ui.file.imi.FileAct_Imi;

/**
 * Parts shared by the file list rows.
 */
public class FileListItem {

	/**
	 * The selection action mode of a file list: rename (one file), delete and download (files on
	 * the router's card) and select-all. Ending the mode clears the selection.
	 */
	public static class ModeCallback implements ActionMode.Callback {
		/**
		 * Ids for the items added in code; rename uses a resource id instead.
		 */
		static final int ACTION_DELETE = 17;
		static final int ACTION_DOWNLOAD = 18;
		static final int ACTION_SELECT_ALL = 16;

		private final Context context;
		private final FileViewHub viewHub;

		public ModeCallback(Context context, FileViewHub viewHub) {
			this.context = context;
			this.viewHub = viewHub;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			viewHub.handleActionMode(mode);
			// Visibility depends on the selection count when the mode is created.
			// onPrepareActionMode returns false and does not change it.
			menu.add(0, R.id.action_rename, 0, R.string.operation_rename)
					.setVisible(viewHub.getSelectedFiles().size() == 1);
			// Delete and download are added only when this check returns 1.
			if (FileAct_Imi.iSinMainZallaVelSDcard(context) == 1) {
				menu.add(0, ACTION_DELETE, 1, R.string.delete);
				menu.add(0, ACTION_DOWNLOAD, 2, R.string.download);
			}
			menu.add(0, ACTION_SELECT_ALL, 3, R.string.operation_selectall)
					.setIcon(R.drawable.ic_menu_select_all);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int id = item.getItemId();
			if (id == R.id.action_rename) {
				viewHub.showRenameDialog();
			} else if (id == ACTION_DELETE) {
				viewHub.onOperationDelete();
			} else if (id == ACTION_DOWNLOAD) {
				viewHub.onOperationDownload(mode);
			} else if (id == ACTION_SELECT_ALL) {
				viewHub.toggleSelectAll();
			} else {
				// Returning false leaves unknown items to other handlers.
				return false;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the activity's reference to the ended mode before the hub's selection is
			// cleared.
			if (context instanceof FileAct_Imi)
				((FileAct_Imi) context).setActionMode(null);
			viewHub.clearSelection();
		}
	}
}
