/*
 * Checks the quick-setup page, which edits the SSID, security mode, Wi-Fi key and admin password
 * on one form. Wi-Fi changes pass through the restart confirmation and leave the session logged
 * in. Changing only the admin password skips that dialog and ends the session. openLoaded waits
 * until the SSID field matches the router, so the other fields are filled before they are read.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** Quick setup (home button 1): SSID, security, Wi-Fi key and admin password from mark_set_basic. */
public class QuickSettingTest extends PageTestCase {
	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_SettingBasicSetting);
		await(() -> text(R.id.edtSsid).equals(router.get("ssid")));
	}

	@Test
	public void savesWifiAndSecurityAfterTheRestartWarning() throws Exception {
		openLoaded();
		assertEquals("12345678", text(R.id.edtWifiPassword));
		assertEquals("admin", text(R.id.edtAdminPassowrd));
		// Position 1 is the security the router starts with on this page.
		assertEquals(1, ((Spinner) view(R.id.spnSecutityMode)).getSelectedItemPosition());

		type(R.id.edtSsid, "Quick-AP");
		type(R.id.edtWifiPassword, "quickpass1");
		((Spinner) view(R.id.spnSecutityMode)).setSelection(0);
		// Security position 0 is saved below as enc_type "0,0", and reopening selects position 0
		// again.
		apply();
		clickInDialog(activity.getString(R.string.info_wifirestart), R.id.btnPositive);
		await(() -> activity.isFinishing());
		assertEquals("Quick-AP", router.get("ssid"));
		assertEquals("quickpass1", router.get("key"));
		assertEquals("0,0", router.get("enc_type"));
		assertTrue(router.loggedIn);

		openLoaded();
		assertEquals(0, ((Spinner) view(R.id.spnSecutityMode)).getSelectedItemPosition());
	}

	@Test
	public void adminPasswordAloneIsSavedWithoutRestartAndEndsTheSession() throws Exception {
		openLoaded();
		type(R.id.edtAdminPassowrd, "abc");
		apply();
		// "abc" is refused with error_invalid_loginpassword; "NewAdmin1" is accepted.
		assertEquals(activity.getString(R.string.error_invalid_loginpassword), toast());
		type(R.id.edtAdminPassowrd, "NewAdmin1");
		apply();
		await(() -> activity.isFinishing());
		assertEquals(null, dialog(activity.getString(R.string.info_wifirestart)));
		// the page lower-cases the password, as the login does
		assertEquals("newadmin1", router.get("admin_pwd"));
		// The SSID keeps its starting value because only the password changed.
		assertEquals("Pocket Router", router.get("ssid"));
		assertFalse(router.loggedIn);
	}
}
