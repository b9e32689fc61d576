/*
 * Checks the connected-users page and its MAC blacklist. openLoaded fills the two list fields and
 * waits for the router's two users. Entries are added through the MAC field and the add button and
 * stored only on apply. After saving, the page reloads them from the router's "mac_filter" key.
 * MAC input is refused when it is short, not hex, all zeros, empty or already listed, and accepted
 * forms are stored lowercase with dashes.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** Connected users and the MAC blacklist (home button 2). */
public class UserListTest extends PageTestCase {
	/**
	 * Both are set by openLoaded and read by the tests after it.
	 */
	private ListView users, macs;

	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_WF_USR_STATUS);
		users = view(R.id.lvUsers);
		macs = view(R.id.lvFilterMac);
		await(() -> users.getAdapter().getCount() == 2);
	}

	/**
	 * Builds the row through the adapter rather than taking a laid-out child, so rows can be
	 * checked and clicked without a layout pass.
	 */
	private View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/**
	 * Returns the toast left by the click, which is the error text when the MAC is refused.
	 */
	private String addMac(String mac) {
		type(R.id.edtMac, mac);
		view(R.id.btnAdd).performClick();
		return toast();
	}

	@Test
	public void blacklistsAConnectedUserAndDropsAnOldEntry() throws Exception {
		// With mac_mode "1" the blacklist starts enabled and shows its one seeded entry.
		router.set("mac_mode", "1");
		router.set("mac_filter", "11-11-11-11-11-11");
		openLoaded();
		assertEquals("laptop", ((TextView) row(users, 0).findViewById(R.id.tvName)).getText().toString());
		assertTrue(((TextView) row(users, 1).findViewById(R.id.tvMac)).getText().toString().endsWith("10-22-33-44-55-66"));
		assertTrue(((CheckBox) view(R.id.cbxEnableBlackList)).isChecked());
		assertEquals(View.VISIBLE, view(R.id.layoutFilterList).getVisibility());
		assertEquals(1, macs.getAdapter().getCount());

		row(macs, 0).findViewById(R.id.btnDelete).performClick();
		// tapping a user copies its MAC into the input
		users.performItemClick(null, 1, 0);
		assertEquals("10-22-33-44-55-66", text(R.id.edtMac));
		view(R.id.btnAdd).performClick();
		// The seeded entry was deleted and the user's MAC added, so the count is back to one
		// before anything is saved.
		assertEquals(1, macs.getAdapter().getCount());
		apply();
		await(() -> "10-22-33-44-55-66".equals(router.get("mac_filter"))
				&& activity.getString(R.string.toast_operate_success).equals(toast()));
		// Saving replaces the router's list with the single new MAC and keeps the blacklist
		// enabled.
		assertEquals("1", router.get("mac_mode"));
		// reloaded from the router after the save
		assertEquals("10-22-33-44-55-66", macs.getAdapter().getItem(0));
	}

	@Test
	public void rejectsBadAndRepeatedMacs() throws Exception {
		openLoaded();
		// With mac_mode left unset the filter list starts hidden; checking the box reveals it.
		assertEquals(View.GONE, view(R.id.layoutFilterList).getVisibility());
		((CheckBox) view(R.id.cbxEnableBlackList)).setChecked(true);
		assertEquals(View.VISIBLE, view(R.id.layoutFilterList).getVisibility());

		// "12:34:56" has only three bytes and "zz1122334455" has non-hex characters, so both are
		// not MACs. The all-zero address is refused as a wrong MAC, and empty input gets its own
		// message.
		assertTrue(addMac("12:34:56").contains(activity.getString(R.string.error_not_mac)));
		assertTrue(addMac("zz1122334455").contains(activity.getString(R.string.error_not_mac)));
		assertTrue(addMac("00-00-00-00-00-00").startsWith(activity.getString(R.string.error_wrong_mac)));
		assertEquals(activity.getString(R.string.error_empty_mac), addMac(""));
		assertEquals(0, macs.getAdapter().getCount());
		addMac("a0b1c2d3e4f5");
		// Bare hex input is stored as lowercase pairs joined by dashes.
		assertEquals("a0-b1-c2-d3-e4-f5", macs.getAdapter().getItem(0));
		// The upper-case, colon-separated form of the same address counts as a duplicate, so
		// nothing is added.
		assertEquals(activity.getString(R.string.error_exist_mac_id) + " 1", addMac("A0:B1:C2:D3:E4:F5"));
		assertEquals(1, macs.getAdapter().getCount());
	}
}
