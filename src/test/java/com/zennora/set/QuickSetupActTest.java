/*
 * Runs QuickSetupAct's wizard through its steps, from intro, APN profile, dial mode, WLAN and
 * security to the summary, and checks that one confirmed save writes every choice to the router.
 * Each step's next button is tapped through tap, which idles the main looper past the wizard's
 * guard against double taps. Other tests cover APN slots padded to three and the SSID and key
 * length checks.
 */
package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.id.parastar.mv007.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import router.RouterStandIn;

import java.time.Duration;
import java.util.Arrays;

/**
 * The quick-setup wizard (QuickSetupAct / QuickSetupLayout): APN, dial mode, WLAN, security, summary, one save.
 * Native graphics decode its nine-patch buttons as a phone does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickSetupActTest extends ZennoraPageTestCase {
	/**
	 * Set by start, and read by the tests for the layout and for isFinishing.
	 */
	private QuickSetupAct host;
	/**
	 * The wizard layout, taken from the host's layout field.
	 */
	private QuickSetupLayout wizard;

	/** As MetroMainAct.openQuickSetup starts it; waits until both loads filled the pages. */
	private void start() throws Exception {
		router.loggedIn = true;
		// The mode extra is a byte, as MetroMainAct sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickSetupAct.class).putExtra("mode", (byte) 1);
		host = Robolectric.buildActivity(QuickSetupAct.class, intent).setup().get();
		wizard = host.layout;
		// Both buttons turn enabled only after their router loads have filled the pages.
		await(() -> wizard.introNextButton.isEnabled() && wizard.dialupNextButton.isEnabled());
	}

	/** Taps a button after the wizard's 500 ms guard against double taps. */
	private static void tap(View button) {
		// Idling the main looper by 600 ms moves its clock past the guard without really sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		button.performClick();
	}

	@Test
	public void goesThroughTheStepsAndSavesApnDialModeAndWlan() throws Exception {
		// With apn_active "1" the spinner opens at slot 1, whose profile is "Office".
		router.set("apn_active", "1");
		start();
		tap(wizard.introNextButton);
		// the router's active APN and its profile
		assertEquals(1, wizard.apnSpinner.getSelectedItemPosition());
		assertEquals("Office", wizard.profileNameInput.getText().toString());
		wizard.profileNameInput.setText("Travel");
		wizard.usernameInput.setText("me");
		wizard.passwordInput.setText("pw");
		tap(wizard.profileNextButton);
		assertTrue(wizard.autoRadio.isChecked());
		wizard.manualRadio.performClick();
		tap(wizard.dialupNextButton);
		assertEquals("Pocket Router", wizard.ssidInput.getText().toString());
		wizard.ssidInput.setText("Trip-AP");
		wizard.broadcastDisableRadio.performClick();
		tap(wizard.wlanNextButton);
		wizard.authSpinner.setSelection(3); // WPA2-PSK
		wizard.encryptionSpinner.setSelection(1); // AES
		wizard.preSharedKeyInput.setText("newkey123");
		tap(wizard.securityNextButton);
		assertEquals(View.VISIBLE, wizard.summaryLayout.getVisibility());
		assertTrue(texts(wizard.summaryLayout).containsAll(Arrays.asList("Travel", "me", "MANUAL", "Trip-AP", "DISABLE", "AES")));

		tap(wizard.summaryFinishButton);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> host.isFinishing());
		assertEquals(host.getString(R.string.operation_succeeds), toast());
		assertEquals("Trip-AP", router.get("ssid"));
		assertEquals("newkey123", router.get("key"));
		// enc_type joins the auth and encryption spinner positions: 3 and 1 give "3,1".
		assertEquals("3,1", router.get("enc_type"));
		// Disabling the broadcast saves brd as "0".
		assertEquals("0", router.get("brd"));
		// The manual radio saves dial_mode as "1".
		assertEquals("1", router.get("dial_mode"));
		assertEquals("1", router.get("apn_active"));
		// The edited profile is saved into slot 1, the active one.
		assertEquals("Travel,me,pw", router.get("apn1_name") + "," + router.get("apn1_user") + "," + router.get("apn1_pwd"));
	}

	@Test
	public void listsThreeApnSlotsWhenTheRouterSendsFewer() throws Exception {
		// The router sends a single APN, Home, with an empty user and password.
		router.page("mark_m_apn", (x, p) -> x.render("apn_active", "dial_mode").replace("</xml>",
				RouterStandIn.tag("apn_name", "Home") + RouterStandIn.tag("user", "") + RouterStandIn.tag("pwd", "") + "</xml>"));
		start();
		tap(wizard.introNextButton);
		// The spinner is filled up to three slots, and the one at position 2 reads "APN 2".
		assertEquals(3, wizard.apnSpinner.getCount());
		assertEquals("APN 2", wizard.apnSpinner.getItemAtPosition(2));
	}

	@Test
	public void checksTheSsidAndKeyLengths() throws Exception {
		start();
		tap(wizard.introNextButton);
		tap(wizard.profileNextButton);
		tap(wizard.dialupNextButton);
		// an SSID needs 4 bytes of UTF-8
		wizard.ssidInput.setText("abc");
		tap(wizard.wlanNextButton);
		assertEquals("ssid too short", toast());
		assertEquals(View.VISIBLE, wizard.wlanLayout.getVisibility());
		// Each é is 2 bytes in UTF-8, so these two characters make 4 bytes and pass.
		wizard.ssidInput.setText("\u00e9\u00e9");
		tap(wizard.wlanNextButton);
		assertEquals(View.VISIBLE, wizard.securityLayout.getVisibility());
		// a WEP key has 5 or 13 bytes, a WPA key at least 8
		wizard.authSpinner.setSelection(1);
		// Auth position 1 is WEP: 6 bytes is neither 5 nor 13.
		wizard.preSharedKeyInput.setText("123456");
		tap(wizard.securityNextButton);
		assertEquals("KEY WEP length must be 5 or 13", toast());
		wizard.authSpinner.setSelection(2);
		// Auth position 2 is WPA: 7 bytes is below 8.
		wizard.preSharedKeyInput.setText("1234567");
		tap(wizard.securityNextButton);
		assertEquals("KEY too short(Minimum 8 characters).", toast());
		assertEquals(View.VISIBLE, wizard.securityLayout.getVisibility());
		wizard.authSpinner.setSelection(1);
		// 13 bytes is a valid WEP length, so the wizard moves on to the summary.
		wizard.preSharedKeyInput.setText("1234567890123");
		tap(wizard.securityNextButton);
		assertEquals(View.VISIBLE, wizard.summaryLayout.getVisibility());
	}
}
