/*
 * Opens the MAC filter page, picks a mode, adds MACs by tapping a connected user or typing one,
 * and checks what is sent to the router on apply. On reopening it, the saved mode and list come
 * back with the "xx-kk" add row last. A second test covers refused entries and the ten-entry
 * limit.
 */
package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

import java.util.Arrays;

/** MAC filter (advanced menu): off, black or white list of up to 10 MACs, typed in or taken from a connected user. */
public class MacFilterSettingTest extends ZennoraPageTestCase {
	private top_tek_QR_list macs;

	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_SettingMACFilterSetting);
		// The MAC list is read only after the connected-user list has loaded.
		await(() -> !all(UserListIpMAC.class).isEmpty());
		macs = all(top_tek_QR_list.class).get(0);
	}

	private Spinner mode() {
		return all(Spinner.class).get(0);
	}

	@Test
	public void blacklistsATappedUserAndATypedMac() throws Exception {
		openLoaded();
		assertEquals(0, mode().getSelectedItemPosition());
		mode().setSelection(1);
		waitUntil(100, () -> false);
		UserListIpMAC users = all(UserListIpMAC.class).get(0);
		// Position 1 is the user whose MAC is A0-B1-C2-D3-E4-F5.
		users.performItemClick(null, 1, 0);
		tapAddRow(macs);
		// Twelve typed hex digits are stored in upper case with dashes between pairs.
		enter("aabbccddeeff");
		assertFalse(dialog().isShowing());
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("1", router.get("mac_mode"));
		assertEquals("A0-B1-C2-D3-E4-F5;AA-BB-CC-DD-EE-FF", router.get("mac_filter"));

		openLoaded();
		await(() -> mode().getSelectedItemPosition() == 1);
		assertEquals(Arrays.asList("A0-B1-C2-D3-E4-F5", "AA-BB-CC-DD-EE-FF", "xx-kk"), macs.items);
	}

	@Test
	public void refusesBadAndRepeatedMacsAndHoldsAtMostTen() throws Exception {
		router.set("mac_mode", "2");
		// Nine saved MACs plus the add row make the ten items awaited next.
		router.set("mac_filter", "02-00-00-00-00-11;02-00-00-00-00-12;02-00-00-00-00-13;02-00-00-00-00-14;02-00-00-00-00-15;"
				+ "02-00-00-00-00-16;02-00-00-00-00-17;02-00-00-00-00-18;02-00-00-00-00-19");
		openLoaded();
		await(() -> macs.items.size() == 10);
		tapAddRow(macs);
		// Five digits is too short, and twelve zeros is refused as well.
		enter("12345");
		assertTrue(dialogShows(R.string.macfiltersetting_warning_invalidmac));
		enter("000000000000");
		assertTrue(dialogShows(R.string.macfiltersetting_warning_invalidmac));
		// This matches the saved 02-00-00-00-00-13, so it is refused as a duplicate.
		enter("020000000013");
		assertTrue(dialogShows(R.string.portforwardsetting_warning_macduplicate));
		enter("020000000020");
		assertFalse(dialog().isShowing());

		// the tenth entry fills the list: the add row goes and a tapped user is not added
		assertEquals(10, macs.items.size());
		assertFalse(macs.items.contains("xx-kk"));
		all(UserListIpMAC.class).get(0).performItemClick(null, 1, 0);
		assertEquals(10, macs.items.size());
	}
}
