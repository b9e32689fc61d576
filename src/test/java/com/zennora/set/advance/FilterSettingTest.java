/*
 * Tests the IP, URL and port filter pages. Entries are added by tapping the list's last row and
 * typing into the dialog that opens. A refused entry leaves that dialog open with a warning, so
 * the next enter types into the same dialog. Each layout's list holds the entries and, while there
 * is room, an "xx-kk" entry that the tests read as the add row. Every test saves and most reopen
 * the page to compare what the router returns.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

import java.util.Arrays;

/** IP, URL and port filters (advanced menu): switch on, add entries through the add row's dialog, save, read back. */
public class FilterSettingTest extends ZennoraPageTestCase {
	@Test
	public void blocksAnIpAddress() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_IPFilter);
		SetIpFilterLayout page = all(SetIpFilterLayout.class).get(0);
		// The add row entry appearing is taken as the sign that the list has loaded.
		await(() -> page.ipAddresses.contains("xx-kk"));
		page.enableCheckBox.performClick();
		tapAddRow(page.ipList);
		enter("10.0.0.300");
		// The octet 300 is refused; the dialog stays showing with the warning, and the next enter
		// reuses it.
		assertTrue(dialogShows(R.string.ipfiltersetting_ipinvalidwarning));
		enter("10.0.0.5");
		assertFalse(dialog().isShowing());
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("1", router.get("ip_filter_enable"));
		// A single address is stored bare, with no separator.
		assertEquals("10.0.0.5", router.get("ip_filter"));

		open(ContentType.MACRO_CONTENT_Setting_Advance_IPFilter);
		SetIpFilterLayout again = all(SetIpFilterLayout.class).get(0);
		// On reload the saved entry comes first and the add row last.
		await(() -> again.ipAddresses.equals(Arrays.asList("10.0.0.5", "xx-kk")));
		assertTrue(again.enableCheckBox.isChecked());
	}

	@Test
	public void blocksAUrlOnce() throws Exception {
		router.set("url_filter_enable", "1");
		router.set("url_filter", "games.example");
		open(ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
		SetURLFilterLayout page = all(SetURLFilterLayout.class).get(0);
		// Size 2 here means the one stored URL plus the add row.
		await(() -> page.urls.size() == 2);
		tapAddRow(page.urlList);
		enter("games.example");
		assertTrue(dialogShows(R.string.urlfiltersetting_warning_urlduplicate));
		enter("video.example");
		click(string(R.string.apply));
		awaitFinished();
		// Entries are joined with ";" in list order; the duplicate was never added.
		assertEquals("games.example;video.example", router.get("url_filter"));

		open(ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
		SetURLFilterLayout again = all(SetURLFilterLayout.class).get(0);
		await(() -> again.urls.equals(Arrays.asList("games.example", "video.example", "xx-kk")));
	}

	@Test
	public void keepsTheHyphensOfAnEditedUrl() throws Exception {
		router.set("url_filter_enable", "1");
		router.set("url_filter", "my-games.example");
		open(ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
		SetURLFilterLayout page = all(SetURLFilterLayout.class).get(0);
		await(() -> page.urls.size() == 2);
		// A plain wait so the list's row views exist before getChildAt(0) is used.
		waitUntil(100, () -> false);
		// A long click opens the edit dialog holding the current value; OK with no change must
		// save "my-games.example" exactly as it was.
		page.urlList.getChildAt(0).performLongClick();
		clickInDialog("OK");
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("my-games.example", router.get("url_filter"));
	}

	@Test
	public void keepsTenUrlsWhenSavedSwitchedOff() throws Exception {
		StringBuilder ten = new StringBuilder("site0.example");
		// Builds ten URLs, site0.example through site9.example, joined by ";".
		for (int i = 1; i < 10; i++) ten.append(";site" + i + ".example");
		router.set("url_filter_enable", "0");
		router.set("url_filter", ten.toString());
		open(ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
		SetURLFilterLayout page = all(SetURLFilterLayout.class).get(0);
		// Ten entries and no add row give size 10.
		await(() -> page.urls.size() == 10);
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("0", router.get("url_filter_enable"));
		// Saving while switched off keeps the switch at "0" and sends all ten URLs unchanged.
		assertEquals(ten.toString(), router.get("url_filter"));
	}

	@Test
	public void blocksPortRangesUpToTen() throws Exception {
		router.set("port_filter_enable", "1");
		// Nine start,end ranges; with the add row, the list below holds ten items.
		router.set("port_filter", "1,10;11,20;21,30;31,40;41,50;51,60;61,70;71,80;81,90");
		open(ContentType.MACRO_CONTENT_Setting_Advance_PortFilter);
		SetPortFilterLayout page = all(SetPortFilterLayout.class).get(0);
		await(() -> page.ports.size() == 10);
		tapAddRow(page.portTable);
		// The dialog refuses, in turn, a start above the end, an end of 65536 and an empty end;
		// "8000", "8080" is accepted.
		enter("8080", "8000");
		assertTrue(dialogShows(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
		enter("8000", "65536");
		assertTrue(dialogShows(R.string.portfiltersetting_portinput_startinputinvalidwarning));
		enter("8000", "");
		assertTrue(dialogShows(R.string.portfiltersetting_portinput_errorinput));
		enter("8000", "8080");
		assertFalse(dialog().isShowing());
		// the tenth range fills the table: its add row is gone, and all ten are saved
		assertFalse(page.ports.contains("xx-kk"));
		click(string(R.string.apply));
		awaitFinished();
		// The new range is appended after the nine as "8000,8080".
		assertEquals("1,10;11,20;21,30;31,40;41,50;51,60;61,70;71,80;81,90;8000,8080", router.get("port_filter"));

		open(ContentType.MACRO_CONTENT_Setting_Advance_PortFilter);
		SetPortFilterLayout again = all(SetPortFilterLayout.class).get(0);
		// On reload the tenth item is the new range, so no add row is shown.
		await(() -> again.ports.size() == 10 && again.ports.get(9).equals("8000,8080"));
	}
}
