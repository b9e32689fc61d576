/*
 * Drives the dashboard activity in Robolectric against the shared `router`. Each test sets router
 * values, enters through the splash screen (or the welcome screen) the way the launcher does, then
 * uses waitUntil until a heartbeat or a click has reached both the router and the views. The
 * helpers read texts from the window, from the side menu popup and from the latest dialog, and
 * consume the intents the activity starts in order. `started` holds every dashboard controller so
 * that @After can take each one down after the test.
 */
package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.BoltActivitySplash;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.sydalia.ui.Main.WelcomAct;
import com.test.sdcard.SdActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;

/** The dashboard as the launcher opens it, live against the router stand-in. */
public class DashboardTest extends AppTestCase {
	/**
	 * JUnit creates a new instance for each test method, so this list only ever holds the
	 * dashboards of one test and is never cleared.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	/** The launcher's way in: the splash reads the status and opens the dashboard with it. */
	private MetroMainAct openDashboard() throws Exception {
		// The splash is not tracked in `started`; only the intent it starts is used. The wait of
		// up to 8000 ms covers the splash reading the status before it opens the dashboard.
		final BoltActivitySplash splash = Robolectric.buildActivity(BoltActivitySplash.class).setup().get();
		assertTrue(waitUntil(8000, () -> shadowOf(splash).peekNextStartedActivity() != null));
		// Building the dashboard from the splash's own intent keeps every extra the splash put in
		// it, so the dashboard starts from the status the splash read.
		ActivityController<MetroMainAct> c = Robolectric.buildActivity(MetroMainAct.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		started.add(c);
		return c.get();
	}

	/** Logs in on the router and waits until a heartbeat shows it on the dashboard. */
	private MetroMainAct openDashboardLoggedIn() throws Exception {
		// The flag is set before opening, so the first status the dashboard reads already reports
		// a login; isLoggedIn then shows that the dashboard picked it up.
		router.loggedIn = true;
		final MetroMainAct act = openDashboard();
		assertTrue(waitUntil(8000, act::isLoggedIn));
		return act;
	}

	/**
	 * Joins the list of texts into one string, so contains matches substrings such as "SSID:
	 * Renamed-Net" and not only whole view texts.
	 */
	private static String shown(Activity act) {
		return texts(act.getWindow().getDecorView()).toString();
	}

	private static View sideMenuItem(MetroMainAct act, int id) {
		// Each call taps the menu button again and takes the newest popup, so a caller that polls
		// gets views from a freshly opened menu each time.
		act.findViewById(R.id.btnMenu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private static View dialogView() {
		// Fails when no dialog was shown or the latest one is already dismissed, so texts are
		// never read from a closed dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	private static Intent nextStarted(Activity act) throws Exception {
		// Starts can follow a background reply, hence the wait; getNextStartedActivity then
		// consumes the intent, so successive calls see the starts in order.
		assertTrue(waitUntil(8000, () -> shadowOf(act).peekNextStartedActivity() != null));
		return shadowOf(act).getNextStartedActivity();
	}

	private static void assertOpens(Activity act, ContentType page) throws Exception {
		Intent i = nextStarted(act);
		// The page is identified by the CONTENT extra compared with the enum ordinal; the default
		// of -1 makes a missing extra fail the comparison.
		assertEquals(CommonActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(page.ordinal(), i.getIntExtra("CONTENT", -1));
	}

	/** Fills the login dialog that is showing and taps its login button. */
	private static void login(String user, String password) {
		View dialog = dialogView();
		// The first two EditTexts found are taken as user and then password, so the dialog must
		// keep them in that order.
		List<EditText> fields = find(dialog, EditText.class);
		fields.get(0).setText(user);
		fields.get(1).setText(password);
		for (Button b : find(dialog, Button.class)) {
			// The button is matched by its login_login label, not by id; if no label matches, the
			// AssertionError below is thrown.
			if (b.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.login_login))) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no login button");
	}

	@Test
	public void heartbeatShowsRouterChange() throws Exception {
		final MetroMainAct act = openDashboard();
		// These values change after the dashboard has opened, so only a later status read can
		// bring the new SSID. With enc_type "0,0" the password line is expected to be INVISIBLE,
		// not GONE.
		router.set("ssid", "Renamed-Net");
		router.set("enc_type", "0,0");
		assertTrue(waitUntil(8000, () -> shown(act).contains("SSID: Renamed-Net")));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.home_tv_pwd).getVisibility());
	}

	@Test
	public void loginOpensTheItemChosenBeforeIt() throws Exception {
		final MetroMainAct act = openDashboard();
		// Logged out from the start, the user tile offers the login.
		assertTrue(waitUntil(8000, () -> act.getString(R.string.leftmenu_userlogin).contentEquals(act.mainMetro.loginText.getText())));
		// Tapping the tile with id 40 while logged out must start nothing. After the login this
		// same tile's page opens, so the choice made before the dialog is kept across it.
		act.findViewById(40).performClick();
		assertNull(shadowOf(act).peekNextStartedActivity());
		login("admin", "admin");
		// The router flag turning true shows that the credentials reached it; the page is expected
		// only after that.
		assertTrue(waitUntil(5000, () -> router.loggedIn));
		assertOpens(act, ContentType.MACRO_CONTENT_SettingBasicSetting);
		assertTrue(act.isLoggedIn());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MetroMainAct act = openDashboard();
		act.findViewById(40).performClick();
		login("admin", "wrong");
		// The same login dialog must stay showing and now carry the login_error text.
		final View dialog = dialogView();
		final String error = act.getString(R.string.login_error);
		assertTrue(waitUntil(5000, () -> texts(dialog).contains(error)));
		assertFalse(router.loggedIn);
		// A condition that never holds turns waitUntil into a fixed 2500 ms pause, so a page
		// started late would be caught by the null check.
		waitUntil(2500, () -> false);
		assertNull(shadowOf(act).peekNextStartedActivity());
	}

	@Test
	public void logoutFromTheSideMenu() throws Exception {
		final MetroMainAct act = openDashboardLoggedIn();
		// Side menu item 60 logs out. The test then checks the router flag, a POST to login_exit
		// in the request log, the success toast, and the dashboard dropping its login on a later
		// heartbeat.
		sideMenuItem(act, 60).performClick();
		assertTrue(waitUntil(5000, () -> !router.loggedIn));
		assertTrue(router.requests.toString().contains("POST login_exit"));
		assertTrue(waitUntil(5000, () -> ShadowToast.showedToast(act.getString(R.string.login_logoutsuccess))));
		assertTrue(waitUntil(8000, () -> !act.isLoggedIn()));
	}

	@Test
	public void connectToggleDisconnectsAndTheNextStatusShowsIt() throws Exception {
		// With dial_mode "1", the toggle must move the router's netstatus to "8". The menu is then
		// reopened until the item shows the connect label from a newer status.
		router.set("dial_mode", "1");
		final MetroMainAct act = openDashboardLoggedIn();
		sideMenuItem(act, 5).performClick();
		assertTrue(waitUntil(5000, () -> "8".equals(router.get("netstatus"))));
		final String connect = act.getString(R.string.connection_dialhang_connect);
		assertTrue(waitUntil(8000, () -> texts(((View) sideMenuItem(act, 5))).contains(connect)));
	}

	@Test
	public void connectToggleInAutoModeOnlyExplains() throws Exception {
		// With dial_mode "0" the toggle only shows a notice: netstatus stays "9" and no "POST conn
		// " request is logged. The trailing space keeps longer request names from matching.
		router.set("dial_mode", "0");
		MetroMainAct act = openDashboardLoggedIn();
		sideMenuItem(act, 5).performClick();
		final String notice = act.getString(R.string.page_main_mobile_connection_infomation1);
		assertTrue(waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains(notice)));
		assertEquals("9", router.get("netstatus"));
		assertFalse(router.requests.toString().contains("POST conn "));
	}

	@Test
	public void extenderIconOpensItsDialog() throws Exception {
		// These values are set before opening, so the icon must already be VISIBLE right after
		// setup without any wait.
		router.set("wpa_state", "COMPLETED");
		router.set("ip_address", "10.1.2.3");
		router.set("ssid", "Upstream-AP");
		MetroMainAct act = openDashboard();
		View extender = act.findViewById(R.id.ivExtender);
		assertEquals(View.VISIBLE, extender.getVisibility());
		((ViewGroup) extender).getChildAt(0).performClick();
		String dialog = texts(dialogView()).toString();
		assertTrue(dialog, dialog.contains("10.1.2.3") && dialog.contains("Upstream-AP"));
	}

	@Test
	public void extenderIconGoesWhenTheExtenderDisconnects() throws Exception {
		router.set("wpa_state", "COMPLETED");
		router.set("ip_address", "10.1.2.3");
		MetroMainAct act = openDashboard();
		final View extender = act.findViewById(R.id.ivExtender);
		assertEquals(View.VISIBLE, extender.getVisibility());
		// The change comes after opening, so the icon can only go on a later heartbeat.
		router.set("wpa_state", "DISCONNECTED");
		assertTrue(waitUntil(8000, () -> extender.getVisibility() != View.VISIBLE));
	}

	@Test
	public void quickSetupTileAsksForLoginFirst() throws Exception {
		final MetroMainAct act = openDashboard();
		// Waits for deviceConnected first; the older MainMetro tile home is found by type in the
		// window, and its first instance is used.
		assertTrue(waitUntil(8000, () -> act.deviceConnected));
		find(act.getWindow().getDecorView(), MainMetro.class).get(0).settingButton.performClick();
		String dialog = texts(dialogView()).toString();
		assertTrue(dialog, dialog.contains(act.getString(R.string.login_login)));
	}

	@Test
	public void fotaNoticeClearsTipsAndReadyUpdateOpensPage() throws Exception {
		// With fota "5" a notice appears. Tapping every button in it must bring the router's fota
		// to "0" and log a POST to fota_clear_new_tips with clear=1.
		router.set("fota", "5");
		MetroMainAct act = openDashboardLoggedIn();
		final String notice = act.getString(R.string.newupdate_notice);
		assertTrue(waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains(notice)));
		for (Button b : find(dialogView(), Button.class)) b.performClick();
		assertTrue(waitUntil(5000, () -> "0".equals(router.get("fota"))));
		assertTrue(router.requests.toString().contains("POST fota_clear_new_tips {clear=1}"));

		// Setting "4" afterwards must open the firmware page with no tap at all, through the next
		// status read.
		router.set("fota", "4");
		assertOpens(act, ContentType.MACRO_CONTENT_FOTA);
	}

	@Test
	public void fotaButtonOpensTheFirmwarePage() throws Exception {
		// With fota "2" the dashboard must show btnFota once a status carrying it is read.
		router.set("fota", "2");
		MetroMainAct act = openDashboardLoggedIn();
		final View button = act.findViewById(R.id.btnFota);
		assertTrue(waitUntil(8000, () -> button.getVisibility() == View.VISIBLE));
		button.performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_FOTA);
	}

	@Test
	public void authLostAndNetworkChangeAreRelayed() throws Exception {
		final MetroMainAct act = openDashboardLoggedIn();
		// Dropping the login on the router side must lead to the auth-lost broadcast and the
		// auth_lost toast.
		router.loggedIn = false;
		assertTrue(waitUntil(8000, () -> hasBroadcast("com.sydalia.webserver.auth.lost.child")));
		assertEquals(act.getString(R.string.auth_lost), ShadowToast.getTextOfLatestToast());

		WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A BSSID on the shadow WifiManager plus a CONNECTIVITY_CHANGE broadcast must make the app
		// send com.sydalia.network.change within 2000 ms.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:aa");
		shadowOf(wifi).setConnectionInfo(info);
		act.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertTrue(waitUntil(2000, () -> hasBroadcast("com.sydalia.network.change")));
	}

	private static boolean hasBroadcast(String action) {
		// Scans every broadcast the application sent during the test, not only the latest one.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void backTwiceExits() throws Exception {
		MetroMainAct act = openDashboard();
		// The first back press only warns with the press_again_to_exit toast; the second one
		// finishes the activity.
		act.onBackPressed();
		assertFalse(act.isFinishing());
		assertEquals(act.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void sideMenuAndHomeButtonsOpenTheirPages() throws Exception {
		// sd_st is set to "1" before opening; with it, the button with id 42 is expected to start
		// SdActivity.
		router.set("sd_st", "1");
		MetroMainAct act = openDashboardLoggedIn();
		act.findViewById(40).performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_SettingBasicSetting);
		act.findViewById(41).performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_WF_USR_STATUS);
		act.findViewById(42).performClick();
		assertEquals(SdActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		act.findViewById(43).performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_ABOUT);
		ContentType[] menu = { ContentType.MACRO_CONTENT_SettingWIFISetting, ContentType.MACRO_CONTENT_Setting_NETWORK,
				ContentType.MACRO_CONTENT_Setting_ADMIN, ContentType.MACRO_CONTENT_SMSLayout, ContentType.MACRO_CONTENT_FOTA };
		// Side menu items with ids 0 to 4 are paired by index with the pages in menu; the menu is
		// reopened for each item.
		for (int i = 0; i < menu.length; i++) {
			sideMenuItem(act, i).performClick();
			assertOpens(act, menu[i]);
		}
	}

	@Test
	public void welcomeScreenProbesAndOpensTheDashboard() throws Exception {
		router.set("ssid", "Probe-Net");
		final WelcomAct welcome = Robolectric.buildActivity(WelcomAct.class).setup().get();
		// The welcome screen stays up at least 700 ms of the (paused) main looper's clock.
		assertTrue(waitUntil(8000, () -> {
			// Robolectric's paused main looper does not advance on its own, so each poll moves its
			// clock by 100 ms to let the welcome screen's delayed start run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(welcome).peekNextStartedActivity() != null;
		}));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MetroMainAct.class.getName(), next.getComponent().getClassName());
		// The CON extra carries what the welcome probe found; the dashboard built from this intent
		// must then show the probed SSID.
		assertTrue(next.hasExtra("CON"));
		ActivityController<MetroMainAct> c = Robolectric.buildActivity(MetroMainAct.class, next).setup();
		started.add(c);
		final MetroMainAct act = c.get();
		assertTrue(waitUntil(8000, () -> shown(act).contains("SSID: Probe-Net")));
	}
}
