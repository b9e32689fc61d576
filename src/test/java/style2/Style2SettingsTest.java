package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

/** The settings pages that the SETTING tile's menu opens: each loads, saves and reads back. */
public class Style2SettingsTest extends Style2TestCase {

	static void idle() {
		// Runs pending main-looper work so that clicks and selections have taken effect before
		// anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the latest dialog's first text field and presses its OK button. */
	static void enterInDialog(String text) {
		// latestDialog idles first, so a dialog opened by the preceding click is already showing.
		View dialog = latestDialog();
		find(dialog, EditText.class).get(0).setText(text);
		withText(dialog, "OK").performClick();
		idle();
	}

	/** Saves a new SSID on the page that the menu button opens, and reads it back on the page opened again. */
	private <T extends View> void saveSsidAndReadBack(String button, Class<T> type, Function<T, EditText> ssid, String name)
			throws Exception {
		final T page = openSetting(button, type);
		assertTrue(waitUntil(5000, () -> ssid.apply(page).getText().toString().equals("Pocket Router")));
		ssid.apply(page).setText(name);
		apply(page);
		// The SSID pages ask for confirmation after Apply; the save starts only on its positive
		// button.
		confirm();
		// The page's activity finishing is the sign that the save completed.
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals(name, router.get("ssid"));
		// reopen builds a new page, so a matching value can only come from reading the router
		// again.
		final T again = reopen(type);
		assertTrue(waitUntil(5000, () -> ssid.apply(again).getText().toString().equals(name)));
	}

	@Test
	public void quickSettingsSaveSsidAndReadBack() throws Exception {
		saveSsidAndReadBack("Quick Settings", SettingBasicSetting.class, p -> p.ssidInput, "Style2 Net");
	}

	@Test
	public void wifiSettingsSaveSsidAndReadBack() throws Exception {
		saveSsidAndReadBack("Wi-Fi Settings", SettingWifiSetting.class, p -> p.ssidInput, "Style2 AP");
	}

	@Test
	public void networkSettingsSaveApnAndReadBack() throws Exception {
		final SettingNetworkLayout page = openSetting("Network Settings", SettingNetworkLayout.class);
		assertTrue(waitUntil(5000, () -> page.profileLayout.apnEdit.getText().toString().equals("internet")));
		assertEquals("*99#", page.profileLayout.extraEdit.getText().toString());
		// Choosing profile 1 loads that profile's APN "office.apn" into the edit field before it
		// is overwritten.
		page.profileLayout.apnSpinner.setSelection(1);
		idle();
		assertEquals("office.apn", page.profileLayout.apnEdit.getText().toString());
		page.profileLayout.apnEdit.setText("work.apn");
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("work.apn", router.get("apn1_apn"));
		// Saving stores the edited APN in profile 1's field and makes profile 1 the active one.
		assertEquals("1", router.get("apn_active"));
		final SettingNetworkLayout again = reopen(SettingNetworkLayout.class);
		assertTrue(waitUntil(5000, () -> again.profileLayout.apnEdit.getText().toString().equals("work.apn")));
	}

	@Test
	public void natSettingsSaveModeAndReadBack() throws Exception {
		final SettingNATLayout page = openSetting("NAT Settings", SettingNATLayout.class);
		assertTrue(waitUntil(5000, () -> page.coneRadio.isChecked()));
		page.symmetricRadio.setChecked(true);
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		// The symmetric choice is stored as nat "0".
		assertEquals("0", router.get("nat"));
		final SettingNATLayout again = reopen(SettingNATLayout.class);
		assertTrue(waitUntil(5000, () -> again.symmetricRadio.isChecked()));
	}

	@Test
	public void systemSettingsSavePasswordAndReadBack() throws Exception {
		final SettingAdminSetting page = openSetting("System Settings", SettingAdminSetting.class);
		assertTrue(waitUntil(5000, () -> page.passwordView.getText().toString().equals("admin")));
		page.passwordView.setText("secret9");
		page.timeoutSpinner.setSelection(2);
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("secret9", router.get("admin_pwd"));
		// Timeout position 2 is stored as "10", and the reopened page maps it back to position 2.
		assertEquals("10", router.get("login_timeout"));
		final SettingAdminSetting again = reopen(SettingAdminSetting.class);
		assertTrue(waitUntil(5000, () -> again.passwordView.getText().toString().equals("secret9")));
		assertEquals(2, again.timeoutSpinner.getSelectedItemPosition());
	}

	@Test
	public void systemSettingsResetAndFactoryReset() throws Exception {
		// The SSID is changed first, so that the factory reset below is seen restoring "Pocket
		// Router".
		router.set("ssid", "Changed");
		final SettingAdminSetting page = openSetting("System Settings", SettingAdminSetting.class);
		withText(page, "RESET").performClick();
		confirm();
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("1", router.get("reboots"));
		assertFalse(router.loggedIn);

		router.loggedIn = true;
		final SettingAdminSetting again = reopen(SettingAdminSetting.class);
		withText(again, "FACTORY DEFAULT SETTING").performClick();
		confirm();
		assertTrue(waitUntil(5000, () -> finished(again)));
		assertEquals("Pocket Router", router.get("ssid"));
		assertFalse(router.loggedIn);
	}

	@Test
	public void storageSettingsSaveAccountAndReadBack() throws Exception {
		final SettingStorageSetting page = openSetting("Storage Settings", SettingStorageSetting.class);
		// The storage account starts as "guest".
		assertTrue(waitUntil(5000, () -> page.usernameEdit.getText().toString().equals("guest")));
		page.usernameEdit.setText("share1");
		page.passwordEdit.setText("secret1");
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("share1", router.get("rlogin_user"));
		assertEquals("secret1", router.get("rlogin_pwd"));
		final SettingStorageSetting again = reopen(SettingStorageSetting.class);
		assertTrue(waitUntil(5000, () -> again.usernameEdit.getText().toString().equals("share1")));
	}

	@Test
	public void macFilterBlocksAClientAndReadsBack() throws Exception {
		final SettingMacFilterSetting page = openSetting("MAC Filter", SettingMacFilterSetting.class);
		// The client list and the mode spinner's adapter are both filled only after loading, so
		// the test waits for both before selecting.
		assertTrue(waitUntil(5000, () -> page.userList != null && page.modeSpinner.getAdapter() != null));
		page.modeSpinner.setSelection(1);
		idle();
		// tapping a connected client puts its MAC into the first free slot
		shadowOf(page.userList).performItemClick(1);
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		// Spinner position 1 is stored as mac_mode "1", and the tapped client's MAC becomes the
		// whole filter list.
		assertEquals("1", router.get("mac_mode"));
		assertEquals("A0-B1-C2-D3-E4-F5", router.get("mac_filter"));
		final SettingMacFilterSetting again = reopen(SettingMacFilterSetting.class);
		assertTrue(waitUntil(5000, () -> again.macList.contains("A0-B1-C2-D3-E4-F5")));
		assertEquals(1, again.modeSpinner.getSelectedItemPosition());
	}

	@Test
	public void ipFilterSaveAddressAndReadBack() throws Exception {
		final SetIpFilterLayout page = openSetting("IP Filter", SetIpFilterLayout.class);
		// The list gets rows only after loading, so the first row can be long-clicked only then.
		assertTrue(waitUntil(5000, () -> page.ipList.getChildCount() > 0));
		page.enableCheckBox.setChecked(true);
		idle();
		// A long click on a row opens the edit dialog for that address.
		page.ipList.getChildAt(0).performLongClick();
		enterInDialog("192.168.0.50");
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		// The checked box is stored as "1", and the reopened page must show both the address and
		// the box checked.
		assertEquals("1", router.get("ip_filter_enable"));
		assertEquals("192.168.0.50", router.get("ip_filter"));
		final SetIpFilterLayout again = reopen(SetIpFilterLayout.class);
		assertTrue(waitUntil(5000, () -> again.ipAddresses.contains("192.168.0.50") && again.enableCheckBox.isChecked()));
	}

	@Test
	public void urlFilterSaveDomainAndReadBack() throws Exception {
		final SetURLFilterLayout page = openSetting("URL Filter", SetURLFilterLayout.class);
		assertTrue(waitUntil(5000, () -> page.urlList.getChildCount() > 0));
		page.enableCheckBox.setChecked(true);
		idle();
		// As on the IP filter page, a long click on the first row opens the edit dialog.
		page.urlList.getChildAt(0).performLongClick();
		enterInDialog("example.com");
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("example.com", router.get("url_filter"));
		final SetURLFilterLayout again = reopen(SetURLFilterLayout.class);
		assertTrue(waitUntil(5000, () -> again.urlEntries.contains("example.com")));
	}

	/** Enables port forwarding, taps the connected client and names a rule "web" from LAN port 8080. */
	private static List<EditText> newRuleForClient(final SetPortForwardLayout page) throws Exception {
		// The list holds two entries once loaded; position 1 is the connected client.
		assertTrue(waitUntil(5000, () -> page.ipMacEntries.size() == 2));
		page.enableCheckBox.setChecked(true);
		idle();
		// Tapping the client opens the rule dialog with its MAC filled in. Its fields are, in
		// layout order, name, MAC, LAN port and WAN port.
		shadowOf(page.ipMacList).performItemClick(1);
		List<EditText> fields = find(latestDialog(), EditText.class);
		fields.get(0).setText("web");
		fields.get(2).setText("8080");
		return fields;
	}

	@Test
	public void portForwardAddRuleForClientAndReadBack() throws Exception {
		final SetPortForwardLayout page = openSetting("Port Forward", SetPortForwardLayout.class);
		List<EditText> fields = newRuleForClient(page);
		fields.get(3).setText("8081");
		confirm();
		apply(page);
		assertTrue(waitUntil(5000, () -> finished(page)));
		assertEquals("1", router.get("pf_enable"));
		// The rule is stored comma-joined in field order: "web", the client MAC, LAN 8080, WAN
		// 8081.
		assertEquals("web,A0-B1-C2-D3-E4-F5,8080,8081", router.get("pf0"));
		final SetPortForwardLayout again = reopen(SetPortForwardLayout.class);
		// The reopened page lists five slots, with the new rule in the first one.
		assertTrue(waitUntil(5000, () -> again.portEntries.size() == 5 && "web".equals(again.portEntries.get(0).name)));
	}

	@Test
	public void quickSettingsRefuseShortValues() throws Exception {
		final SettingBasicSetting page = openSetting("Quick Settings", SettingBasicSetting.class);
		assertTrue(waitUntil(5000, () -> page.ssidInput.getText().toString().equals("Pocket Router")));
		// A three-letter SSID is refused; four letters pass the check below.
		page.ssidInput.setText("abc");
		apply(page);
		assertEquals("ssid too short", ShadowToast.getTextOfLatestToast());
		page.ssidInput.setText("abcd");
		// Seven key characters are refused; eight pass.
		page.wifiKeyInput.setText("1234567");
		apply(page);
		assertEquals("Wi-Fi key length at least 8", ShadowToast.getTextOfLatestToast());
		page.wifiKeyInput.setText("12345678");
		// A four-character login password is refused; the minimum is five.
		page.loginPasswordInput.setText("abcd");
		apply(page);
		assertEquals("login password length at least 5", ShadowToast.getTextOfLatestToast());
		// Every refused Apply stopped before sending the basic settings request.
		assertFalse(router.requests.toString().contains("setting_basic"));
	}

	@Test
	public void portForwardRefusesThePortsAndMacOfTheWifiDisk() throws Exception {
		final SetPortForwardLayout page = openSetting("Port Forward", SetPortForwardLayout.class);
		List<EditText> fields = newRuleForClient(page);
		// Both WAN ports are refused in turn; the dialog stays open, so the same fields are
		// reused.
		for (String reserved : new String[] { "80", "61726" }) {
			fields.get(3).setText(reserved);
			confirm();
			assertEquals("WAN Port reserved for WiFi Disk!", ShadowToast.getTextOfLatestToast());
		}
		// A valid WAN port with this MAC is still refused, this time for the MAC.
		fields.get(1).setText("02:00:00:00:00:01");
		fields.get(3).setText("8081");
		confirm();
		assertEquals("MAC Reserved for WiFi Disk!", ShadowToast.getTextOfLatestToast());
		// No rule was stored: the first slot still has the name "-".
		assertEquals("-", page.portEntries.get(0).name);
	}
}
