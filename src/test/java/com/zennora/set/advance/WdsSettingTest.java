/*
 * Tests the WDS page: switching it on, picking a peer from the Wi-Fi survey, adding it, deleting a
 * peer and the eight-peer cap. openLoaded waits for either radio to be checked and then 600 ms
 * more, so later taps find the loaded lists.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

import java.util.List;

/** WDS (advanced menu): switch on, find a peer in the Wi-Fi survey, add it, delete peers; at most 8. */
public class WdsSettingTest extends ZennoraPageTestCase {
	/**
	 * Replaced on each openLoaded.
	 */
	private SetWDSLayout page;

	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_WDS);
		page = all(SetWDSLayout.class).get(0);
		// A checked radio means the router's state has arrived; the fixed wait that follows lets
		// the peer list fill.
		await(() -> page.enableRadio.isChecked() || page.disableRadio.isChecked());
		waitUntil(600, () -> false);
	}

	@Test
	public void addsAPeerFromTheSurvey() throws Exception {
		openLoaded();
		page.enableRadio.performClick();
		// the arrow beside the radios applies them
		ViewGroup row = (ViewGroup) page.modeGroup.getParent().getParent().getParent();
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Applying stores wds_state "1" and wds_mode "3" on the router.
		await(() -> "1".equals(router.get("wds_state")) && "3".equals(router.get("wds_mode")));
		// The MAC field is enabled only once the applied state is in effect.
		await(() -> page.macAddressEdit.isEnabled());

		// all 7 neighbours come back, over two survey pages
		page.searchView.performClick();
		// The survey opens in a dialog; collectScanLists returns an empty list until that dialog
		// exists.
		await(() -> !collectScanLists().isEmpty());
		ListView scan = collectScanLists().get(0);
		assertEquals(7, scan.getAdapter().getCount());
		// Position 6 is the seventh neighbour, and its MAC is filled in with hyphens:
		// 00-11-22-33-44-07.
		scan.performItemClick(null, 6, 0);
		assertEquals("00-11-22-33-44-07", page.macAddressEdit.getText().toString());
		page.commentEdit.setText("lobby");
		page.addView.performClick();
		// The router stores the peer with colons, as mac,0,comment.
		await(() -> router.get("wds").equals("00:11:22:33:44:07,0,lobby"));

		openLoaded();
		assertEquals(1, page.wdsEntries.size());
		assertEquals("00-11-22-33-44-07", page.wdsEntries.get(0).mac);
		assertEquals("lobby", page.wdsEntries.get(0).comment);
	}

	/**
	 * Returns the scan lists inside the dialog on top, or an empty list when no dialog has been
	 * shown.
	 */
	private List<WifiScanList> collectScanLists() {
		return dialog() == null ? new java.util.ArrayList<WifiScanList>() : find(dialog().getWindow().getDecorView(), WifiScanList.class);
	}

	@Test
	public void deletesTheTappedPeerAndHoldsEight() throws Exception {
		router.set("wds_state", "1");
		router.set("wds_mode", "3");
		StringBuilder peers = new StringBuilder();
		// Builds peer1 to peer8 with MACs 02:00:00:00:00:01 to 02:00:00:00:00:08, joined by ";".
		for (int i = 1; i <= 8; i++) peers.append(i > 1 ? ";" : "").append("02:00:00:00:00:0" + i + ",0,peer" + i);
		router.set("wds", peers.toString());
		openLoaded();
		assertEquals(8, page.wdsEntries.size());
		page.macAddressEdit.setText("02:00:00:00:00:09");
		page.commentEdit.setText("ninth");
		page.addView.performClick();
		// With eight peers, adding a ninth only shows the warning toast.
		assertEquals(string(R.string.wdssetting_addwarning), toast());

		// the seventh peer is the second of the router's second page
		page.wdsList.performItemClick(null, 6, 0);
		clickInDialog(string(R.string.confirm));
		// Only peer7 goes; its neighbours peer6 and peer8 stay, and the list drops to seven.
		await(() -> !router.get("wds").contains("peer7"));
		assertTrue(router.get("wds").contains("peer6") && router.get("wds").contains("peer8"));
		await(() -> page.wdsEntries.size() == 7);
	}
}
