/*
 * Runs the parental-control list and its add page from start to finish. It seeds one rule in the
 * router, opens the list and taps the trailing add row. On the add page it checks that a malformed
 * MAC and a malformed URL are refused, then saves a valid device. Finally it hands the add page's
 * result back to the list. The router keys parental0, parental1 and parental_enable are read
 * directly to see what the save wrote.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Parental control: the list of devices with blocked URLs, and its add page (request 206, result 2). */
public class ParentControlTest extends PageTestCase {
	@Test
	public void addsADeviceWithABlockedUrl() throws Exception {
		router.set("parental0", "A0-B1-C2-D3-E4-F5,bad.example.com");
		CommonActivity list = open(ContentType.MACRO_CONTENT_Setting_Parental_Controls);
		ListView rows = view(R.id.lv);
		// One seeded rule gives two rows: the device itself plus the trailing add row tapped
		// below.
		await(() -> rows.getAdapter().getCount() == 2);
		assertEquals("A0-B1-C2-D3-E4-F5",
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvMac)).getText().toString());

		// the last row adds a device
		rows.performItemClick(null, 1, 0);
		// Position 1 is that add row; it starts the add page for a result, so request code 206 is
		// checked before its intent is opened as the active page.
		ShadowActivity.IntentForResult amend = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(206, amend.requestCode);
		open(amend.intent);
		type(R.id.edtMac, "1122334455");
		apply();
		// "1122334455" holds only ten hex digits, five bytes, so the MAC check refuses it with
		// error_not_mac.
		assertTrue(toast().contains(activity.getString(R.string.error_not_mac)));
		type(R.id.edtMac, "11:22:33:44:55:66");
		type(R.id.edtDetail, "not a url");
		view(R.id.btnAddDetail).performClick();
		assertEquals(activity.getString(R.string.error_invalid_url), toast());
		type(R.id.edtDetail, "games.example.com");
		view(R.id.btnAddDetail).performClick();
		apply();
		await(() -> activity.isFinishing());
		// The page finishes with result 2. The existing rule keeps slot 0, the new device goes to
		// slot 1 with its colons rewritten as dashes, and the save also sets parental_enable to
		// "1".
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("A0-B1-C2-D3-E4-F5,bad.example.com", router.get("parental0"));
		assertEquals("11-22-33-44-55-66,games.example.com", router.get("parental1"));
		assertEquals("1", router.get("parental_enable"));

		// the list page reloads on result 2
		shadowOf(list).receiveResult(amend.intent, 2, null);
		// Result 2 makes the list reload: two devices plus the add row give three rows.
		await(() -> rows.getAdapter().getCount() == 3);
	}
}
