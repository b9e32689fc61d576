/*
 * Drives the DDNS page through a refused save with empty fields and then a filled save. It then
 * reopens the page to check that the router's stored values come back into the widgets. The
 * widgets are read directly from the SetDDNSLayout found on screen, not by their text.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

/** DDNS (advanced menu): provider, domain and account; the page reloads the router's status after a save. */
public class DdnsSettingTest extends ZennoraPageTestCase {
	@Test
	public void registersADomain() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_DDNS);
		SetDDNSLayout page = all(SetDDNSLayout.class).get(0);
		// The status text stays empty until the router's answer is shown, so non-empty text means
		// the page has loaded.
		await(() -> page.statusText.getText().length() > 0);
		assertFalse(page.enableCheckBox.isChecked());
		assertEquals(string(R.string.ddnssetting_status_idle), page.statusText.getText().toString());

		// nothing filled in: refused
		page.enableCheckBox.performClick();
		click(string(R.string.apply));
		// Enabling with empty fields brings up a dialog carrying the failure message, and no
		// set_ddns request is sent.
		await(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(string(R.string.ddnssetting_alert_failmessage)));
		assertFalse(router.requests.toString().contains("POST set_ddns"));

		// Spinner position 1 is stored as "dyndns.com", and the reopened page maps that value back
		// to position 1.
		page.serverSpinner.setSelection(1);
		page.domainEdit.setText("myhome.example");
		page.usernameEdit.setText("owner");
		page.passwordEdit.setText("pass1");
		click(string(R.string.apply));
		// This page reports success with a toast and stays open, so the test waits for the toast
		// instead of awaitFinished.
		await(() -> string(R.string.ddnssetting_settingsuccess).equals(toast()));
		assertEquals("1", router.get("ddns_enable"));
		assertEquals("dyndns.com", router.get("ddns_server"));
		assertEquals("myhome.example", router.get("ddns_domain"));
		assertEquals("owner", router.get("ddns_user"));
		assertEquals("pass1", router.get("ddns_pwd"));

		// Reopening builds a new activity, so the values must come from the router and not from
		// the old widgets.
		open(ContentType.MACRO_CONTENT_Setting_Advance_DDNS);
		SetDDNSLayout again = all(SetDDNSLayout.class).get(0);
		await(() -> again.domainEdit.getText().toString().equals("myhome.example"));
		assertTrue(again.enableCheckBox.isChecked());
		assertEquals(1, again.serverSpinner.getSelectedItemPosition());
		assertEquals("owner", again.usernameEdit.getText().toString());
	}
}
