/*
 * Tests the port-forward page: rules typed into the add row's dialog, a rule started from the
 * device list, input checks, the five-rule cap and editing a rule in place. openLoaded waits for
 * both the rule table and the device list before any test touches them.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

import java.util.List;

/** Port forwarding (advanced menu): up to 5 rules of name, device MAC, local port and WAN port. */
public class PortForwardSettingTest extends ZennoraPageTestCase {
	/**
	 * Replaced on each openLoaded so asserts read the current activity's layout.
	 */
	private SetPortForwardLayout page;

	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_Portforward);
		page = all(SetPortForwardLayout.class).get(0);
		// The tapped-device test needs both user devices loaded; the extra 100 ms lets the row
		// views be laid out for getChildAt.
		await(() -> page.tableRows.size() > 0 && page.userDevices.size() == 2);
		waitUntil(100, () -> false);
	}

	/** Fills the add row's dialog: name, MAC, local port, WAN port. */
	private void add(String... values) throws Exception {
		// Tapping the table's last row opens the dialog; the values go into its visible fields in
		// order.
		tapAddRow(page.tableSheet);
		enter(values);
	}

	@Test
	public void forwardsAPortToADevice() throws Exception {
		openLoaded();
		assertFalse(page.enableCheckBox.isChecked());
		page.enableCheckBox.performClick();
		add("web", "a0b1c2d3e4f5", "80", "8080");
		assertFalse(dialog().isShowing());
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("1", router.get("pf_enable"));
		assertEquals("web,a0b1c2d3e4f5,80,8080", router.get("pf0"));
		// The rule is saved comma-joined with the MAC as typed, and the unused slot pf1 is sent as
		// "-".
		assertEquals("-", router.get("pf1"));

		openLoaded();
		assertTrue(page.enableCheckBox.isChecked());
		// On reload the MAC is shown in upper case with hyphens between pairs: a0b1c2d3e4f5
		// becomes A0-B1-C2-D3-E4-F5.
		assertEquals("web,A0-B1-C2-D3-E4-F5,80,8080", page.tableRows.get(0));
	}

	@Test
	public void addsARuleForATappedDevice() throws Exception {
		openLoaded();
		page.enableCheckBox.performClick();
		// row 0 of the device list is its header; the dialog comes with the device's MAC filled in
		page.userList.performItemClick(null, 1, 0);
		List<EditText> fields = dialogFields();
		fields.get(0).setText("cam");
		fields.get(2).setText("554");
		fields.get(3).setText("8554");
		clickInDialog(string(R.string.confirm));
		await(() -> page.tableRows.get(0).equals("cam,A0-B1-C2-D3-E4-F5,554,8554"));
		click(string(R.string.apply));
		awaitFinished();
		// A rule started from a device is saved with the hyphenated MAC shown in the table, not
		// the bare form.
		assertEquals("cam,A0-B1-C2-D3-E4-F5,554,8554", router.get("pf0"));
	}

	@Test
	public void refusesBadRulesAndHoldsFive() throws Exception {
		router.set("pf_enable", "1");
		// Four rules with MACs 020000000010 to 020000000013, built as "02000000001" plus the
		// index.
		for (int i = 0; i < 4; i++) router.set("pf" + i, "rule" + i + ",02000000001" + i + "," + (100 + i) + "," + (200 + i));
		openLoaded();
		// In turn: "12345" is not a MAC, 020000000011 is already used by rule1, WAN port 70000 is
		// out of range and an empty WAN port is refused. The port checks reuse the port filter's
		// warning strings.
		add("cam", "12345", "554", "554");
		assertTrue(dialogShows(R.string.portforwardsetting_warning_invalidmacaddress));
		add("cam", "020000000011", "554", "554");
		assertTrue(dialogShows(R.string.portforwardsetting_warning_macduplicate));
		add("cam", "020000000020", "554", "70000");
		assertTrue(dialogShows(R.string.portfiltersetting_portinput_startinputinvalidwarning));
		add("cam", "020000000020", "554", "");
		assertTrue(dialogShows(R.string.portfiltersetting_portinput_errorinput));
		add("cam", "020000000020", "554", "554");
		assertFalse(dialog().isShowing());
		// the fifth rule fills the table: no add row is left
		assertEquals(5, page.tableRows.size());
		assertFalse(page.tableRows.contains("xx-kk"));
	}

	@Test
	public void editsARuleWhileTheAddRowShows() throws Exception {
		router.set("pf_enable", "1");
		router.set("pf0", "web,020000000010,80,8080");
		openLoaded();
		assertTrue(page.tableRows.contains("xx-kk"));
		// A long click on row 0 edits that rule in place, so row 0 is replaced rather than a row
		// being appended.
		page.tableSheet.getChildAt(0).performLongClick();
		enter("web", "020000000010", "81", "8081");
		assertFalse(dialog().isShowing());
		assertEquals("web,020000000010,81,8081", page.tableRows.get(0));
	}
}
