package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.file.imi.FileAct_Imi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The style2 dashboard and its tiles, with Style2Act started as the host starts it. */
public class Style2ActTest extends Style2TestCase {

	/** Fills and sends the app's login dialog, which the caller has opened. */
	static void logIn(Style2Act act, String password) throws Exception {
		// Runs pending main-looper work so that the dialog opened by the caller's click is
		// actually showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.menuDialog.isShowing());
		View panel = (View) act.menuDialog.contentView;
		// find returns views in layout order, so the first field takes the user name and the
		// second the password.
		List<EditText> fields = find(panel, EditText.class);
		fields.get(0).setText("admin");
		fields.get(1).setText(password);
		find(panel, Button.class).get(0).performClick();
	}

	@Test
	public void dashboardShowsRouterStatus() throws Exception {
		router.set("rx", "7.77MB");
		router.set("tx", "3.33MB");
		router.set("user_cnt", "3");
		router.set("evdo", "3");
		final Style2Act act = start();
		assertTrue(waitUntil(5000, () -> shown(act).contains("3 WIFI USER(S)")));
		String shown = shown(act);
		assertTrue(shown, shown.contains("7.77MB/3.33MB"));
		assertTrue(shown, shown.contains("2 unread notification(s)"));
		assertTrue(shown, shown.contains("Connected"));
		assertTrue(shown, shown.contains("3G+"));
		// An evdo reading of "3" is expected to light three bars.
		assertEquals(3, act.mainLayout.signalIndicator.getLevel());
	}

	@Test
	public void unreachableRouterShowsNotConnectedNotice() throws Exception {
		final Style2Act act = start();
		// The host is saved so that the finally block can restore it even if an assertion fails;
		// otherwise every later test would poll a dead address.
		String host = NetworkConfig.routerHost;
		try {
			// the phone leaves the router's network: nothing answers at the router's address
			NetworkConfig.routerHost = host + ":1";
			assertTrue(waitUntil(5000, () -> !act.connected));
			assertEquals(View.GONE, act.loginButton.getVisibility());
			assertTrue(shown(act), shown(act).contains("No Device"));
			// Losing the router raises a popup notice in addition to hiding the login button.
			PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(notice.isShowing());
			assertEquals("Device is not connected", ((TextView) notice.getContentView()).getText().toString());
			// While disconnected, a tile tap answers with the same text as a toast and opens
			// nothing.
			act.mainLayout.statisticsTile.performClick();
			assertEquals("Device is not connected", ShadowToast.getTextOfLatestToast());
		} finally {
			NetworkConfig.routerHost = host;
		}
		// With the host restored, a later poll reconnects and the login button comes back.
		assertTrue(waitUntil(5000, () -> act.connected && act.loginButton.getVisibility() == View.VISIBLE));
	}

	@Test
	public void loginFromToolbarThenLogout() throws Exception {
		final Style2Act act = start();
		act.loginButton.performClick();
		logIn(act, "admin");
		// The same toolbar button logs in and out: its label flips only after the router has
		// accepted the session.
		assertTrue(waitUntil(5000, () -> act.loginButton.getText().toString().equals(Style2Act.logoutLabel)));
		assertTrue(router.loggedIn);
		act.loginButton.performClick();
		assertTrue(waitUntil(5000, () -> act.loginButton.getText().toString().equals(Style2Act.loginLabel)));
		assertFalse(router.loggedIn);
	}

	@Test
	public void tileTappedLoggedOutOpensAfterLogin() throws Exception {
		final Style2Act act = start();
		act.mainLayout.statisticsTile.performClick();
		// Logged out, the tap starts no activity but opens the login dialog that logIn expects.
		// After logging in, the tapped page opens without a second tap.
		assertTrue(shadowOf(act).peekNextStartedActivity() == null);
		logIn(act, "admin");
		openPage(act, StatisLayout6600.class);
	}

	@Test
	public void connectionTileTogglesTheLinkInManualMode() throws Exception {
		router.set("dial_mode", "1");
		final Style2Act act = startLoggedIn();
		assertTrue(waitUntil(5000, () -> act.mainLayout.isTrafficVisible()));
		act.mainLayout.connectionTile.performClick();
		assertTrue(waitUntil(5000, () -> shown(act).contains("Disconnected")));
		assertEquals("8", router.get("netstatus"));
		act.mainLayout.connectionTile.performClick();
		assertTrue(waitUntil(5000, () -> shown(act).contains("Connected") && !shown(act).contains("Disconnected")));
		assertEquals("9", router.get("netstatus"));
	}

	@Test
	public void autoDialModeAsksThenOpensNetworkSettings() throws Exception {
		final Style2Act act = startLoggedIn();
		assertTrue(waitUntil(5000, () -> act.dialMode == 0));
		act.mainLayout.connectionTile.performClick();
		confirm();
		openPage(act, SettingNetworkLayout.class);
		// Opening the settings page does not touch the link: netstatus stays "9".
		assertEquals("9", router.get("netstatus"));
	}

	@Test
	public void statisticsShowVolumesAndClearHistory() throws Exception {
		router.set("t_rx", "983040");
		final Style2Act act = startLoggedIn();
		act.mainLayout.statisticsTile.performClick();
		final StatisLayout6600 page = openPage(act, StatisLayout6600.class);
		// The download view shows t_rx as the raw number the router stored, not a scaled size.
		assertTrue(waitUntil(5000, () -> page.totalVolumeStats.downloadView.getText().toString().equals("983040")));
		assertTrue(shown(page), shown(page).contains("A0-B1-C2-D3-E4-F5"));
		withText(page, "CLEAR HISTORY").performClick();
		confirm();
		// The router value is cleared first, and the page then shows the new value once it reads
		// it back.
		assertTrue(waitUntil(5000, () -> "0".equals(router.get("t_rx"))));
		assertTrue(waitUntil(5000, () -> page.totalVolumeStats.downloadView.getText().toString().equals("0")));
		assertEquals("Done.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsListReadAndDelete() throws Exception {
		final Style2Act act = startLoggedIn();
		act.mainLayout.notificationTile.performClick();
		final NotifactionLayout page = openPage(act, NotifactionLayout.class);
		assertTrue(waitUntil(5000, () -> shown(page).contains("3 notification(s)")));
		assertTrue(shown(page), shown(page).contains("See you at seven, bring the map."));
		// the second message is unread: opening it marks it read on the router
		shadowOf(page.notificationList).performItemClick(1);
		// Waits until that fragment of the second record has left sms_box0, which is how marking
		// it read shows on the router. The same click leaves the message dialog open for the
		// Delete step.
		assertTrue(waitUntil(5000, () -> !router.get("sms_box0").contains("\u001f3\u001f05-03-24")));
		withText(latestDialog(), "Delete").performClick();
		confirm();
		// After deletion the count drops from 3 to 2, and the text is gone both from the router's
		// box and from the page.
		assertTrue(waitUntil(5000, () -> shown(page).contains("2 notification(s)")));
		assertFalse(router.get("sms_box0").contains("See you at seven"));
		assertFalse(shown(page).contains("See you at seven"));
	}

	@Test
	public void newSmsPopupOnDashboardDeletesIt() throws Exception {
		final Style2Act act = startLoggedIn();
		// The signal is raised only after start, so a later poll, not the first one, pops up the
		// new message.
		router.set("sms_sig", "3");
		assertTrue(waitUntil(5000, () -> dialogShows("Your data package is active.")));
		withText(latestDialog(), "Delete").performClick();
		confirm();
		assertTrue(waitUntil(5000, () -> !router.get("sms_box0").contains("Your data package is active.")));
		assertTrue(waitUntil(5000, () -> "Done.".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void signalBarsFollowTheNetworkType() throws Exception {
		router.set("radio_mode", "1");
		router.set("onex", "9");
		final Style2Act act = start();
		// 1X: readings 6..11 count as 0..5
		assertTrue(waitUntil(5000, () -> act.mainLayout.signalIndicator.getLevel() == 3 && shown(act).contains("1X")));
		router.set("radio_mode", "2");
		router.set("evdo", "5");
		assertTrue(waitUntil(5000, () -> act.mainLayout.signalIndicator.getLevel() == 5 && shown(act).contains("3G+")));
		router.set("radio_mode", "0");
		// With radio_mode "0" the bars drop to 0 even though evdo still reads 5.
		assertTrue(waitUntil(5000, () -> act.mainLayout.signalIndicator.getLevel() == 0));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final Style2Act act = start();
		act.loginButton.performClick();
		logIn(act, "wrong");
		// A refused login keeps the dialog open with the error shown inside it, leaves the router
		// logged out and keeps the login label.
		assertTrue(waitUntil(5000, () -> shown((View) act.menuDialog.contentView).contains("Wrong username or password.")));
		assertTrue(act.menuDialog.isShowing());
		assertFalse(router.loggedIn);
		assertEquals(Style2Act.loginLabel, act.loginButton.getText().toString());
	}

	@Test
	public void wifiDiskTileOpensTheRoutersCard() throws Exception {
		Files.write(new File(router.storage, "holiday.jpg").toPath(), "x".getBytes());
		final Style2Act act = startLoggedIn();
		act.mainLayout.wifiDiskTile.performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(FileAct_Imi.class.getName(), next.getComponent().getClassName());
		// The wifi disk page is started with EXTRA_TYPE 1, and it is then built from that same
		// Intent so that its listing can be checked.
		assertEquals(1, next.getByteExtra(FileAct_Imi.EXTRA_TYPE, (byte) 0));
		final FileAct_Imi disk = Robolectric.buildActivity(FileAct_Imi.class, next).setup().get();
		assertTrue(waitUntil(5000, () -> shown(disk).contains("holiday.jpg")));
	}

	@Test
	public void wifiDiskNeedsACardOutOfLocalMode() throws Exception {
		router.set("sd_st", "0");
		final Style2Act act = startLoggedIn();
		// An sd_st of "0" makes the screen report storage as not ready, so the tap gives a toast.
		assertTrue(waitUntil(5000, () -> !act.isStorageReady()));
		act.mainLayout.wifiDiskTile.performClick();
		assertEquals(act.getString(com.id.parastar.mv007.R.string.camera_upload_sd_not_exist), ShadowToast.getTextOfLatestToast());
		router.set("sd_st", "2");
		// An sd_st of "2" makes storage ready but not in the state the tile needs, so a dialog
		// asks for a mode switch and no page starts.
		assertTrue(waitUntil(5000, () -> act.isStorageReady() && !act.isStorageNotLocal()));
		act.mainLayout.wifiDiskTile.performClick();
		assertTrue(dialogShows(act.getString(com.id.parastar.mv007.R.string.sd_mode_need_swich_from_local)));
		assertTrue(shadowOf(act).peekNextStartedActivity() == null);
	}

	@Test
	public void smsListPagesThroughMoreThanFiveMessages() throws Exception {
		StringBuilder box = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			if (i > 1) box.append('\u001e');
			box.append(i + "\u001f1\u001f0" + i + "-03-24 08:00:00\u001f+62811000" + i + "\u001fMessage number " + i);
		}
		router.set("sms_box0", box.toString());
		final Style2Act act = startLoggedIn();
		act.mainLayout.notificationTile.performClick();
		final NotifactionLayout page = openPage(act, NotifactionLayout.class);
		assertTrue(waitUntil(5000, () -> shown(page).contains("7 notification(s)")));
		assertTrue(shown(page), shown(page).contains("Message number 7"));
		// Seven messages are more than one page of five, so the list has to send a second request
		// for page 1 to show all seven.
		assertTrue(router.requests.toString().contains("POST sms_box {href=0, page=1}"));
	}
}
