/*
 * Opens the settings menu (Preferencetest) and the advanced menu (Preferencetest_High), taps rows
 * by title and checks which page each row starts. Pages are CommonActivity started with a CONTENT
 * extra equal to the page's ContentType ordinal, while the advanced row starts Preferencetest_High
 * itself. A result carrying END? true finishes the advanced menu, and the same result handed to
 * the settings menu finishes it too.
 */
package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTestCase;

/** The settings menu and the advanced menu: each row opens its page; a page that ends the chain closes both menus. */
public class SettingsMenusTest extends AppTestCase {
	/** Taps the row with this title; returns what the menu started. */
	private static ShadowActivity.IntentForResult tap(PreferenceActivity menu, String title) {
		// Rows are matched by title, so string resources pick the right row in any language.
		PreferenceScreen screen = menu.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (title.equals(screen.getPreference(i).getTitle().toString())) {
				// The list position is taken to equal the preference index, which holds while the
				// screen has no header rows.
				menu.getListView().performItemClick(null, i, 0);
				// The menus start their pages for a result, so the intent is read from the
				// for-result queue.
				return shadowOf(menu).getNextStartedActivityForResult();
			}
		}
		// Failing here names the missing title instead of ending with a null intent.
		throw new AssertionError("no row " + title);
	}

	private static <T extends PreferenceActivity> T start(Class<T> menu, Intent intent) {
		// setup runs the lifecycle up to resume, so the preference screen and list exist before a
		// tap.
		return Robolectric.buildActivity(menu, intent).setup().get();
	}

	private static void assertOpens(PreferenceActivity menu, String title, ContentType page) {
		Intent started = tap(menu, title).intent;
		// The title is used as the message, so a failure shows which row was wrong.
		assertEquals(title, CommonActivity.class.getName(), started.getComponent().getClassName());
		// The page is sent as the enum's ordinal, and -1 marks a missing extra.
		assertEquals(title, page.ordinal(), started.getIntExtra("CONTENT", -1));
	}

	@Test
	public void rowsOpenTheirPagesAndTheExitChainClosesBothMenus() throws Exception {
		router.loggedIn = true;
		// The top menu is opened without an intent, as a plain launch would do.
		Preferencetest menu = start(Preferencetest.class, null);
		assertOpens(menu, "SMS Setting", ContentType.MACRO_CONTENT_SettingSMSSetting);
		assertOpens(menu, menu.getString(R.string.setting_storage), ContentType.MACRO_CONTENT_StorageSetting);
		Intent advanced = tap(menu, menu.getString(R.string.setting_advance)).intent;
		assertEquals(Preferencetest_High.class.getName(), advanced.getComponent().getClassName());

		Preferencetest_High high = start(Preferencetest_High.class, advanced);
		assertOpens(high, high.getString(R.string.setting_advance_dhcp), ContentType.MACRO_CONTENT_Setting_Advance_DHCP);
		assertOpens(high, high.getString(R.string.setting_advance_macfilter), ContentType.MACRO_CONTENT_SettingMACFilterSetting);
		assertOpens(high, high.getString(R.string.setting_advance_ipfilter), ContentType.MACRO_CONTENT_Setting_Advance_IPFilter);
		assertOpens(high, high.getString(R.string.setting_advance_urlfilter), ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
		assertOpens(high, high.getString(R.string.setting_advance_portfilter), ContentType.MACRO_CONTENT_Setting_Advance_PortFilter);
		assertOpens(high, high.getString(R.string.setting_advance_portforward), ContentType.MACRO_CONTENT_Setting_Advance_Portforward);
		assertOpens(high, high.getString(R.string.setting_advance_ddns), ContentType.MACRO_CONTENT_Setting_Advance_DDNS);
		assertOpens(high, high.getString(R.string.setting_advance_wps), ContentType.MACRO_CONTENT_Setting_Advance_WPS);
		// The WDS row's request is kept, so a result can be delivered against it.
		ShadowActivity.IntentForResult wds = tap(high, high.getString(R.string.setting_advance_wds));

		// the WDS page's "restart Wi-Fi" ends with END? = true: the advanced menu closes, and passes it on
		Intent end = new Intent().putExtra("END?", true);
		// The advanced menu finishes on END? true and passes it on to the settings menu.
		shadowOf(high).receiveResult(wds.intent, Activity.RESULT_OK, end);
		assertTrue(high.isFinishing());
		// The same result, delivered against the advanced menu's intent, finishes the settings
		// menu as well.
		shadowOf(menu).receiveResult(advanced, Activity.RESULT_OK, end);
		assertTrue(menu.isFinishing());
	}
}
