/*
 * Checks that the settings hub lists two rows and where each one leads. Row 1 starts the network
 * page and row 0 the Wi-Fi page, each identified by the ContentType ordinal in the "CONTENT"
 * extra. The Wi-Fi intent is then opened and must load the router's SSID.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** The settings hub (dashboard item "setting"): its rows open the Wi-Fi and network pages. */
public class SettingsHubTest extends PageTestCase {
	@Test
	public void rowsOpenTheWifiAndNetworkPages() throws Exception {
		CommonActivity hub = open(ContentType.MACRO_CONTENT_Settings);
		ListView rows = view(R.id.lv);
		assertEquals(2, rows.getAdapter().getCount());
		// getNextStartedActivity hands back started intents one at a time, so each click is
		// checked before the next one is made.
		rows.performItemClick(null, 1, 0);
		assertEquals(ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal(),
				shadowOf(hub).getNextStartedActivity().getIntExtra("CONTENT", -1));
		rows.performItemClick(null, 0, 0);
		Intent wifi = shadowOf(hub).getNextStartedActivity();
		assertEquals(ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal(), wifi.getIntExtra("CONTENT", -1));

		open(wifi);
		await(() -> text(R.id.edtSsid).equals(router.get("ssid")));
	}
}
