/*
 * Tests the WPS page: a push-button session, a PIN session and switching WPS off, plus a PIN that
 * is sent only after the checksum warning is confirmed. The router fake records each session in
 * wps_last and clears wps_session when the session ends.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

/** WPS (advanced menu): push button and PIN sessions, switching WPS off. */
public class WpsSettingTest extends ZennoraPageTestCase {
	private SetWPSLayout page;

	/**
	 * A checked radio means the state has loaded; the 600 ms wait lets the rest of the page
	 * follow.
	 */
	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_WPS);
		page = all(SetWPSLayout.class).get(0);
		await(() -> page.enableRadio.isChecked() || page.disableRadio.isChecked());
		waitUntil(600, () -> false);
	}

	@Test
	public void connectsByButtonAndPinThenSwitchesOff() throws Exception {
		openLoaded();
		assertTrue(page.enableRadio.isChecked());
		// push button: the countdown dialog stays until the router reports the session over
		page.pbcDetailButton.performClick();
		await(() -> router.get("wps_last").equals("pbc"));
		// The countdown dialog closes only after the router has cleared wps_session.
		await(() -> router.get("wps_session").isEmpty() && !dialog().isShowing());

		page.pinInput.setText("12345670");
		// "12345670" enables submit and is sent with no warning dialog.
		assertTrue(page.pinSubmitButton.isEnabled());
		page.pinSubmitButton.performClick();
		await(() -> router.get("wps_last").equals("pin:12345670"));
		await(() -> router.get("wps_session").isEmpty());

		page.disableRadio.performClick();
		// Checking the radio changes nothing by itself; wpsButton sends the new state, after which
		// the push-button and PIN controls are disabled.
		page.wpsButton.performClick();
		await(() -> "0".equals(router.get("wps_state")));
		await(() -> !page.pbcDetailButton.isEnabled());
		assertFalse(page.pinInput.isEnabled());

		openLoaded();
		assertTrue(page.disableRadio.isChecked());
	}

	@Test
	public void aPinWithABadChecksumIsSentOnlyAfterConfirming() throws Exception {
		openLoaded();
		page.pinInput.setText("12345678");
		page.pinSubmitButton.performClick();
		// A plain wait so the posted warning dialog is showing before it is checked.
		waitUntil(300, () -> false);
		assertTrue(dialogShows(R.string.wpssetting_pin_checksumwarning));
		assertFalse(router.requests.toString().contains("pin=12345678"));
		clickInDialog(string(R.string.confirm));
		await(() -> router.get("wps_last").equals("pin:12345678"));
	}
}
