/*
 * Checks the storage page against the router fake in two tests. One test saves a new remote login
 * and mode, then reopens the page to see them come back. The other covers the length checks, the
 * warning dialogs shown when leaving the current mode, and the reboot request sent with the save.
 * openLoaded is called before every field read, so the reads see values loaded from the router
 * rather than empty widgets.
 */
package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Storage settings (settings menu): remote login and the card's mode (local, Wi-Fi disk, internet). */
public class StorageSettingTest extends ZennoraPageTestCase {
	/**
	 * Compares the first field with the router's current rlogin_user rather than a fixed string,
	 * so the same wait also works on the reopen after a save has changed that value.
	 */
	private List<EditText> openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_StorageSetting);
		List<EditText> fields = all(EditText.class);
		await(() -> fields.get(0).getText().toString().equals(router.get("rlogin_user")));
		return fields;
	}

	/**
	 * The first spinner on the page is the storage mode; its position is saved as the sd_mode
	 * value (position 2 gives "2" and position 0 gives "0" in the asserts below).
	 */
	private Spinner mode() {
		return all(Spinner.class).get(0);
	}

	@Test
	public void savesRemoteLoginAndInternetMode() throws Exception {
		List<EditText> fields = openLoaded();
		assertEquals("guest1", fields.get(1).getText().toString());
		assertEquals(1, mode().getSelectedItemPosition());
		fields.get(0).setText("remote");
		fields.get(1).setText("secret1");
		mode().setSelection(2);
		// The condition never holds, so this is a plain 200 ms wait that lets work queued by the
		// spinner change run before Apply.
		waitUntil(200, () -> false);
		click("Apply");
		awaitFinished();
		assertEquals("remote", router.get("rlogin_user"));
		assertEquals("secret1", router.get("rlogin_pwd"));
		assertEquals("2", router.get("sd_mode"));

		openLoaded();
		assertEquals(2, mode().getSelectedItemPosition());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("http://" + router.get("wan")));
	}

	@Test
	public void localModeWarnsAndRebootsAndShortNamesAreRefused() throws Exception {
		List<EditText> fields = openLoaded();
		fields.get(0).setText("abcd");
		click("Apply");
		// A four-character user name is refused with a toast and a five-character one passes; the
		// password "1234" is refused in the same way.
		assertEquals(string(R.string.storagesetting_storageusername_errorshort), toast());
		fields.get(0).setText("abcde");
		fields.get(1).setText("1234");
		click("Apply");
		assertEquals(string(R.string.storagesetting_storagepassword_errorshort), toast());
		// Neither refused Apply reaches the router, so no set_sd request has been logged.
		assertFalse(router.requests.toString().contains("POST set_sd"));

		// leaving Wi-Fi disk mode asks first; confirming keeps the choice, then the save asks for a reboot
		fields.get(1).setText("12345");
		mode().setSelection(0);
		waitUntil(200, () -> false);
		// getShownDialogs keeps every dialog shown during the test, so only the last two belong to
		// this mode switch; each must begin with the reset warning and is confirmed.
		List<Dialog> asked = ShadowDialog.getShownDialogs();
		asked = asked.subList(asked.size() - 2, asked.size());
		for (Dialog d : asked) {
			assertTrue(texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(string(R.string.storagesetting_reset_warning))));
			withText(d.getWindow().getDecorView(), string(R.string.confirm)).performClick();
		}
		waitUntil(200, () -> false);
		// Confirming both dialogs leaves the spinner at position 0 instead of switching it back.
		assertEquals(0, mode().getSelectedItemPosition());
		click("Apply");
		awaitFinished();
		assertEquals("0", router.get("sd_mode"));
		assertEquals("2", router.get("sd_st"));
		// The request log is the failure message, so a failing run shows what was actually sent.
		assertTrue(router.requests.toString(), router.requests.stream().anyMatch(r -> r.startsWith("POST set_sd") && r.contains("reboot=1")));
	}
}
