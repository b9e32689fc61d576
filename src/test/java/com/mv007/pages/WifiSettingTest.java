/*
 * Checks the Wi-Fi access-point page: load, edit, confirm the restart dialog, save and read back.
 * The spinner positions map onto router values. Channel position n is channel n, and max-client
 * position n is stored as n+1. Security position 1 is stored as "2,1", and position 0 as a value
 * starting "0". A save made after the session ends must not close the page. Short or unchanged
 * input must never send setting_wifi.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** Wi-Fi access point page (side menu 0): load, change, confirm the restart, save, read back. */
public class WifiSettingTest extends PageTestCase {
	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_SettingWIFISetting);
		await(() -> text(R.id.edtSsid).equals(router.get("ssid")));
	}

	@Test
	public void savesTheAccessPoint() throws Exception {
		// Seeding channel 3 checks that the channel spinner shows position 3 for it.
		router.set("ch", "3");
		openLoaded();
		assertEquals("12345678", text(R.id.edtWifiPassword));
		assertEquals(2, ((Spinner) view(R.id.spnSecutityMode)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) view(R.id.spnPrimaryChannel)).getSelectedItemPosition());

		type(R.id.edtSsid, "Travel-AP");
		type(R.id.edtWifiPassword, "newpass123");
		((Spinner) view(R.id.spnSecutityMode)).setSelection(1);
		((Spinner) view(R.id.spnPrimaryChannel)).setSelection(6);
		((Spinner) view(R.id.spnMaxClient)).setSelection(4);
		((CheckBox) view(R.id.cbxWifiBroadcast)).setChecked(false);
		apply();
		clickInDialog(activity.getString(R.string.info_wifirestart), R.id.btnPositive);
		await(() -> activity.isFinishing());

		assertEquals("Travel-AP", router.get("ssid"));
		assertEquals("newpass123", router.get("key"));
		// For example, security position 1 becomes enc_type "2,1" and max-client position 4
		// becomes "5".
		assertEquals("2,1", router.get("enc_type"));
		assertEquals("6", router.get("ch"));
		assertEquals("5", router.get("max"));
		assertEquals("0", router.get("brd"));

		openLoaded();
		assertEquals("Travel-AP", text(R.id.edtSsid));
		assertEquals(1, ((Spinner) view(R.id.spnSecutityMode)).getSelectedItemPosition());
		assertEquals(4, ((Spinner) view(R.id.spnMaxClient)).getSelectedItemPosition());
		// Reopening selects the saved positions again and shows broadcast off.
		assertFalse(((CheckBox) view(R.id.cbxWifiBroadcast)).isChecked());
	}

	@Test
	public void savesAnOpenNetworkWithoutAKey() throws Exception {
		openLoaded();
		((Spinner) view(R.id.spnSecutityMode)).setSelection(0);
		type(R.id.edtWifiPassword, "");
		apply();
		clickInDialog(activity.getString(R.string.info_wifirestart), R.id.btnPositive);
		await(() -> activity.isFinishing());
		// With the open security choice, an empty key is accepted and enc_type starts with "0".
		assertTrue(router.get("enc_type").startsWith("0"));
	}

	@Test
	public void saveAfterTheSessionEndedIsNotReportedDone() throws Exception {
		openLoaded();
		String ssid = router.get("ssid");
		// The request is still sent after logout, but the router rejects it, so the page stays
		// open and the SSID is unchanged.
		router.loggedIn = false;
		type(R.id.edtSsid, "Travel-AP");
		apply();
		clickInDialog(activity.getString(R.string.info_wifirestart), R.id.btnPositive);
		await(() -> router.requests.stream().anyMatch(r -> r.contains("setting_wifi")));
		// The extra second would catch a late finish that happened after the request.
		waitUntil(1000, () -> false);
		assertFalse(activity.isFinishing());
		assertEquals(ssid, router.get("ssid"));
	}

	@Test
	public void rejectsShortValuesAndUnchangedForms() throws Exception {
		openLoaded();
		type(R.id.edtWifiPassword, "short");
		apply();
		assertEquals(activity.getString(R.string.error_invalid_wifikey), toast());
		type(R.id.edtWifiPassword, "12345678");
		type(R.id.edtSsid, "abc");
		apply();
		assertEquals(activity.getString(R.string.error_invalid_ssid), toast());
		type(R.id.edtSsid, router.get("ssid"));
		apply();
		assertEquals(activity.getString(R.string.w_nothingchanged), toast());
		assertTrue(router.requests.stream().noneMatch(r -> r.contains("setting_wifi")));
	}
}
