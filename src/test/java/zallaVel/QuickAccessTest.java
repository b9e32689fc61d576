/*
 * Tests the dashboard's four quick-access slots, its two tile homes and the MSISDN line against
 * the shared `router`, always entering through the splash while logged in. Slots are filled either
 * through the add-component screens, whose for-result intents are started by hand and whose
 * results are passed back with onActivityResult, or directly with updateQuickAccessItem. Slot
 * choices are stored in the "quick_access" preferences under quick_<i>_v1 as ItemType ordinals;
 * the tests read them back and expect them to survive a restart. Every activity built here goes
 * into `started`, so teardown or a test's own closeScreens call destroys it.
 */
package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.BoltActivitySplash;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.openGl.WifiFileLoader;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;
import com.zennora.set.SetMobileLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;
import zallaVel.QuickAccessLayout.ItemType;

/** The quick-access slots, the tile homes and the number line on the dashboard. */
public class QuickAccessTest extends AppTestCase {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		// Clearing lets a test call closeScreens partway through, as the restart check does,
		// without the @After pass destroying the same controllers a second time.
		started.clear();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; the controller is then
		// recorded for teardown.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The launcher's way in, logged in on the router. */
	private MetroMainAct openDashboard() throws Exception {
		// Set before the splash reads the status, so the dashboard starts logged in and isLoggedIn
		// can turn true.
		router.loggedIn = true;
		final BoltActivitySplash splash = Robolectric.buildActivity(BoltActivitySplash.class).setup().get();
		assertTrue(waitUntil(8000, () -> shadowOf(splash).peekNextStartedActivity() != null));
		final MetroMainAct act = start(MetroMainAct.class, shadowOf(splash).getNextStartedActivity());
		assertTrue(waitUntil(8000, act::isLoggedIn));
		return act;
	}

	private static ClickableLinelayout slot(MetroMainAct act, int i) {
		QuickAccessLayout q = act.quickAccess;
		// Indexes 0 to 2 pick their slot; any other index, negatives included, falls to slot 3.
		return i == 0 ? q.quickSlot0 : i == 1 ? q.quickSlot1 : i == 2 ? q.quickSlot2 : q.quickSlot3;
	}

	private static String slotTitle(MetroMainAct act, int i) {
		// The title comes from items at the same index, so these tests rely on items keeping the
		// order of the slots.
		return act.quickAccess.items.get(i).titleView.getText().toString();
	}

	private static int savedType(MetroMainAct act, int i) {
		// Gives -1 when nothing was ever saved for the slot. A removed slot saves Default's
		// ordinal instead, which is how the tests tell a refused add from a removal.
		return act.getSharedPreferences("quick_access", 0).getInt("quick_" + i + "_v1", -1);
	}

	private static void clickPreference(Activity screen, String title) {
		// The screen must be a PreferenceActivity. The row is matched by its title text and
		// clicked through the list's item-click call, with a null view and the adapter's item id.
		ListView list = ((android.preference.PreferenceActivity) screen).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	private static void clickDialogButton(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// Every TextView is searched, so Buttons (a kind of TextView) are found by their label
		// too; the first match is clicked.
		for (TextView b : find(d.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * The user's way to fill an empty slot: tap it, pick "common functions" and then the item in
	 * the add-component screens, confirm; the results travel back to the dashboard.
	 */
	private void addCommonComponent(MetroMainAct act, int index, int itemTitle) throws Exception {
		slot(act, index).performClick();
		// Tapping an empty slot must ask for CommonPrefrence for a result, with Position set to
		// the slot index.
		IntentForResult toAdd = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CommonPrefrence.class.getName(), toAdd.intent.getComponent().getClassName());
		assertEquals(index, toAdd.intent.getIntExtra("Position", -1));
		CommonPrefrence add = start(CommonPrefrence.class, toAdd.intent);
		clickPreference(add, act.getString(R.string.components_shortcutcommmonfunction));
		IntentForResult toCommon = shadowOf(add).getNextStartedActivityForResult();
		// The second screen is the same class, started from the intent the first one asked for
		// after the "common functions" row was chosen.
		CommonPrefrence common = start(CommonPrefrence.class, toCommon.intent);
		clickPreference(common, act.getString(itemTitle));
		clickDialogButton(act.getString(R.string.components_addcomponents));
		// Confirming the add dialog must finish the inner screen, which leaves its result code and
		// intent on the shadow.
		assertTrue(common.isFinishing());
		// Results go back under the request codes they were asked with (the two requests name the
		// same activity, which the host's receiveResult cannot tell apart).
		add.onActivityResult(toCommon.requestCode, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());
		assertTrue(add.isFinishing());
		act.onActivityResult(toAdd.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static void assertOpens(Activity act, ContentType page) {
		// Does not wait: the click that starts the page must already have started it when this
		// runs.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(page.ordinal(), i.getIntExtra("CONTENT", -1));
	}

	@Test
	public void addedComponentOpensItsPageAndStaysAfterRestart() throws Exception {
		MetroMainAct act = openDashboard();
		// A fresh slot 2 shows the clicktoaddcomponents title.
		assertEquals(act.getString(R.string.clicktoaddcomponents), slotTitle(act, 2));
		addCommonComponent(act, 2, R.string.components_item_status);
		assertEquals(act.getString(R.string.leftmenu_status), slotTitle(act, 2));
		// Status is saved as its ordinal, which is what a new dashboard reads back to rebuild the
		// slot.
		assertEquals(ItemType.Status.ordinal(), savedType(act, 2));
		slot(act, 2).performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_STATUS);

		// The dashboard is destroyed, and openDashboard builds a new one through the splash, which
		// must restore slot 2 from preferences alone.
		closeScreens();
		MetroMainAct again = openDashboard();
		assertEquals(again.getString(R.string.leftmenu_status), slotTitle(again, 2));
		slot(again, 2).performClick();
		assertOpens(again, ContentType.MACRO_CONTENT_STATUS);
	}

	@Test
	public void aTypeAlreadyInASlotIsRefused() throws Exception {
		MetroMainAct act = openDashboard();
		addCommonComponent(act, 0, R.string.components_item_about);
		// Adding About to slot 1 while slot 0 holds it must be refused with the quickaccess_exist
		// toast. Slot 1 keeps its empty title and nothing is saved, so the read gives -1.
		addCommonComponent(act, 1, R.string.components_item_about);
		assertEquals(act.getString(R.string.quickaccess_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(act.getString(R.string.clicktoaddcomponents), slotTitle(act, 1));
		assertEquals(-1, savedType(act, 1));
	}

	@Test
	public void longPressRemovesAComponent() throws Exception {
		MetroMainAct act = openDashboard();
		addCommonComponent(act, 3, R.string.components_item_wifidisk);
		// A long press offers removal. Afterwards the slot is empty again and the saved value is
		// Default's ordinal, not an absent key.
		slot(act, 3).performLongClick();
		clickDialogButton(act.getString(R.string.quickaccess_removecomponent));
		assertEquals(act.getString(R.string.clicktoaddcomponents), slotTitle(act, 3));
		assertEquals(ItemType.Default.ordinal(), savedType(act, 3));
	}

	@Test
	public void loginAndLogoutUpdateTheSlotAndTheTileHome() throws Exception {
		final MetroMainAct act = openDashboard();
		addCommonComponent(act, 0, R.string.components_item_loginandlogout);
		// While logged in, this item reads clicktologout, and the user tile of the tile home shows
		// the logout label as well.
		assertEquals(act.getString(R.string.clicktologout), slotTitle(act, 0));
		assertEquals(act.getString(R.string.leftmenu_userlogout), act.mainMetro.loginText.getText().toString());

		// Tapping the slot logs out on the router; the slot and the tile home must then both show
		// the login labels.
		slot(act, 0).performClick();
		assertTrue(waitUntil(5000, () -> !router.loggedIn));
		assertTrue(waitUntil(5000, () -> act.getString(R.string.clicktologin).equals(slotTitle(act, 0))));
		assertEquals(act.getString(R.string.leftmenu_userlogin), act.mainMetro.loginText.getText().toString());

		// A login seen in the router's status (here made elsewhere) reaches both as well.
		assertTrue(waitUntil(8000, () -> !act.isLoggedIn()));
		// This is set only after the dashboard has seen the logout, so the new login can only
		// arrive through a later status read.
		router.loggedIn = true;
		assertTrue(waitUntil(8000, () -> act.getString(R.string.clicktologout).equals(slotTitle(act, 0))));
		assertEquals(act.getString(R.string.leftmenu_userlogout), act.mainMetro.loginText.getText().toString());
	}

	@Test
	public void everyTypeASlotCanHoldOpensItsPage() throws Exception {
		MetroMainAct act = openDashboard();
		// Each pair is an ItemType put straight into slot 1 and the page that tapping it must
		// open; updateQuickAccessItem skips the add screens.
		Object[][] pages = {
				{ ItemType.mac_filter_setting, ContentType.MACRO_CONTENT_SettingMACFilterSetting },
				{ ItemType.wps_setting_page, ContentType.MACRO_CONTENT_Setting_Advance_WPS },
				{ ItemType.quick_my_smartfren, ContentType.MACRO_CONTENT_MYSMARFREN },
				{ ItemType.pin_page, ContentType.MACRO_CONTENT_Setting_Advance_PIN },
				{ ItemType.quick_setting, ContentType.MACRO_CONTENT_SettingBasicSetting },
				{ ItemType.setting, ContentType.MACRO_CONTENT_Settings },
				{ ItemType.fota, ContentType.MACRO_CONTENT_FOTA },
				{ ItemType.about, ContentType.MACRO_CONTENT_ABOUT } };
		for (Object[] p : pages) {
			// The same slot is reused for every type, and assertOpens consumes each start before
			// the next tap.
			act.updateQuickAccessItem(1, ((ItemType) p[0]).ordinal());
			slot(act, 1).performClick();
			assertOpens(act, (ContentType) p[1]);
		}
		// the two setting slots carry their own names
		act.updateQuickAccessItem(1, ItemType.wifi_setting.ordinal());
		assertEquals(act.getString(R.string.title_wifi_setting), slotTitle(act, 1));
		act.updateQuickAccessItem(1, ItemType.network_setting.ordinal());
		assertEquals(act.getString(R.string.title_network_setting), slotTitle(act, 1));
		// Connection opens the mobile status page, the same one the tile homes open.
		act.updateQuickAccessItem(1, ItemType.Connection.ordinal());
		slot(act, 1).performClick();
		assertOpensMobileStatus(act);
		act.updateQuickAccessItem(1, ItemType.advance_setting.ordinal());
		slot(act, 1).performClick();
		assertEquals(Preferencetest_High.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.updateQuickAccessItem(1, ItemType.http_share.ordinal());
		slot(act, 1).performClick();
		assertEquals(HttpShareLoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.updateQuickAccessItem(1, ItemType.internet_camera.ordinal());
		slot(act, 1).performClick();
		// The internet camera asks for an image capture for a result, under the request code
		// act_wan_camera.ordinal().
		IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MetroMainAct.ActivityRequest.act_wan_camera.ordinal(), camera.requestCode);

		act.updateQuickAccessItem(1, ItemType.wps_pbc.ordinal());
		slot(act, 1).performClick();
		// The WPS push-button type shows a dialog instead of starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The page a tile opens is started in the My account page: a web view of the operator.
		Intent myAccount = new Intent(act, CommonActivity.class).putExtra("CONTENT", ContentType.MACRO_CONTENT_MYSMARFREN.ordinal());
		// Starting CommonActivity with the MYSMARFREN ordinal must put exactly one MySmartfrenView
		// in its window.
		CommonActivity page = start(CommonActivity.class, myAccount);
		assertEquals(1, find(page.getWindow().getDecorView(), MySmartfrenView.class).size());
	}

	@Test
	public void olderTileHomeOpensItsPages() throws Exception {
		MetroMainAct act = openDashboard();
		// The older MainMetro tiles are found by type in the window, and the first instance is
		// used.
		MainMetro tiles = find(act.getWindow().getDecorView(), MainMetro.class).get(0);
		tiles.statusButton.performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_STATUS);
		tiles.wifiDiskButton.performClick();
		assertEquals(FileAct_Imi.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		tiles.settingButton.performClick();
		assertEquals(Preferencetest.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		tiles.connectionButton.performClick();
		assertOpensMobileStatus(act);
	}

	/** The mobile status page, as openMobileSetup starts it. */
	private static void assertOpensMobileStatus(Activity act) {
		Intent mobile = shadowOf(act).getNextStartedActivity();
		// The page opens through CommonActNewActionBarWay with SetMobileLayout's Class object in
		// the CLASS extra.
		assertEquals(CommonActNewActionBarWay.class.getName(), mobile.getComponent().getClassName());
		assertEquals(SetMobileLayout.class, mobile.getSerializableExtra("CLASS"));
	}

	@Test
	public void tileHomeOpensItsPages() throws Exception {
		final MetroMainAct act = openDashboard();
		MainMetro_Cpy tiles = act.mainMetro;
		tiles.statusTile.performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_STATUS);
		tiles.connectionTile.performClick();
		assertOpensMobileStatus(act);
		tiles.wifiDiskTile.performClick();
		assertEquals(FileAct_Imi.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		tiles.aboutTile.performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_ABOUT);
		tiles.fotaTile.performClick();
		assertOpens(act, ContentType.MACRO_CONTENT_FOTA);
		// The full settings list, the way to the pages only it lists (Roaming, row 4).
		tiles.settingTile.performClick();
		// peek keeps the intent, so the list can still be started from it after assertOpens has
		// consumed the start.
		Intent settings = shadowOf(act).peekNextStartedActivity();
		assertOpens(act, ContentType.MACRO_CONTENT_SETTING);
		CommonActivity list = start(CommonActivity.class, settings);
		// The view with id 104 in the full settings list must open the Roaming page.
		list.findViewById(104).performClick();
		assertOpens(list, ContentType.MACRO_CONTENT_Setting_Roaming);

		// Tapping the user tile while logged in logs out; loginText then shows the login label
		// again.
		tiles.userTile.performClick();
		assertTrue(waitUntil(5000, () -> !router.loggedIn));
		assertTrue(waitUntil(8000, () -> act.getString(R.string.leftmenu_userlogin).contentEquals(tiles.loginText.getText())));
		// Logged out, the user tile and the tiles that need a login ask for it.
		tiles.userTile.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// The about tile also asks for a login while logged out, and starts no activity.
		tiles.aboutTile.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(act).peekNextStartedActivity());
	}

	@Test
	public void statusPageShowsTheRoutersValuesUntilItCloses() throws Exception {
		// Set before opening, so the first read of the status page carries them. The expected
		// texts also include Connected and On, which are not set here.
		router.set("op_mode", "LTE");
		router.set("wan", "100.64.7.7");
		router.set("dns1", "8.8.8.8");
		router.set("dns2", "1.1.1.1");
		router.set("user_cnt", "3");
		MetroMainAct act = openDashboard();
		act.mainMetro.statusTile.performClick();
		ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class,
				shadowOf(act).getNextStartedActivity()).setup();
		final View page = c.get().getWindow().getDecorView();
		// The wan address appearing marks the first completed read; the other values are then
		// checked against a single snapshot.
		assertTrue(waitUntil(8000, () -> texts(page).contains("100.64.7.7")));
		List<String> shown = texts(page);
		for (String value : new String[] { "LTE", "Connected", "8.8.8.8 1.1.1.1", "On", "3" }) {
			assertTrue(shown.toString(), shown.contains(value));
		}
		// Setting netstatus to "8" later must turn the page to Disconnected through its next read.
		router.set("netstatus", "8");
		assertTrue(waitUntil(5000, () -> texts(page).contains("Disconnected")));

		// Closing the page stops its worker: no more reads of the status pages.
		c.pause().stop().destroy();
		// The first pause lets a read already under way finish; the two counts around the second
		// pause of 1000 ms must then be equal.
		waitUntil(700, () -> false);
		int reads = netReads();
		waitUntil(1000, () -> false);
		assertEquals(reads, netReads());
	}

	private int netReads() {
		// split gives one piece more than there are occurrences when the log does not end with the
		// term; for example, two occurrences split into 3 pieces. Only differences between counts
		// are compared.
		return router.requests.toString().split("mark_set_net").length;
	}

	@Test
	public void lanCameraPhotoIsUploadedToTheDeviceAndTheTipShown() throws Exception {
		// sd_st is set to "1" before opening; the upload in this test runs with that value in the
		// status.
		router.set("sd_st", "1");
		final MetroMainAct act = openDashboard();
		act.updateQuickAccessItem(0, ItemType.wifi_camera.ordinal());
		slot(act, 0).performClick();
		IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MetroMainAct.ActivityRequest.act_lan_camera.ordinal(), camera.requestCode);
		// The camera app writes the photo through the content URI it was given, then answers OK.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.id.parastar.mv007.fileprovider", out.getAuthority());
		assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		try (OutputStream o = act.getContentResolver().openOutputStream(out)) {
			o.write("jpeg".getBytes("UTF-8"));
		}
		// The file behind the URI is UiUtils.cameraPhotoPath; its name is what the test looks for
		// on the router.
		final File photo = new File(UiUtils.cameraPhotoPath);
		// RESULT_OK with an empty intent is enough, since the photo is found by its path and not
		// in the result.
		act.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		// The side tip must become visible and show its success text when the upload is over.
		assertTrue(waitUntil(10000, () -> act.sideTip.getVisibility() == View.VISIBLE
				&& act.sideTip.successText.equals(act.sideTip.getText().toString())));
		// try-with-resources closes the walk's directory handles. The photo must lie under a path
		// containing photosFolderName inside router.storage.
		try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(router.storage.toPath())) {
			assertTrue(all.anyMatch(f -> f.getFileName().toString().equals(photo.getName())
					&& f.toString().contains(WifiFileLoader.photosFolderName)));
		}
		// The local photo file must be gone after the upload.
		assertTrue(!photo.exists());
	}

	@Test
	public void numberLineShowsTheRoutersMsisdn() throws Exception {
		router.set("msisdn", "628119876543");
		final MetroMainAct act = openDashboard();
		// The number is the second child of the tvMsisdn group; the first child is not checked.
		final TextView number = (TextView) ((ViewGroup) act.findViewById(R.id.tvMsisdn)).getChildAt(1);
		assertTrue(waitUntil(10000, () -> "628119876543".equals(number.getText().toString())));
		assertEquals(View.VISIBLE, act.findViewById(R.id.tvMsisdn).getVisibility());
		// The number must have come through a POST to proxy_post, which appears in the router's
		// request log.
		assertTrue(router.requests.toString().contains("POST proxy_post"));
	}
}
