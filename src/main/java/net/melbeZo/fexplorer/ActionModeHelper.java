package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.ActionMode;

import com.id.parastar.mv007.R;

/**
 * Shows the number of selected files in the title of the selection action mode.
 */
public class ActionModeHelper {
	public static void updateTitle(ActionMode mode, Context context, int selectedCount) {
		if (mode != null)
			mode.setTitle(context.getString(R.string.multi_select_title, selectedCount));
	}
}
