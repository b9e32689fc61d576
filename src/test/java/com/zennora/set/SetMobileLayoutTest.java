package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Mobile connection page (the dashboard's connection tile): status, dial and hang up, clearing the history. */
public class SetMobileLayoutTest extends ZennoraPageTestCase {
	@Test
	public void showsTheLinkHangsUpRedialsAndClearsTheHistory() throws Exception {
		router.loggedIn = true;
		router.set("dial_mode", "1");
		router.set("netstatus", "9");
		router.set("user_cnt", "3");
		// as MetroMainAct.openMobileSetup starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActNewActionBarWay.class)
				.putExtra("CLASS", SetMobileLayout.class);
		Activity host = Robolectric.buildActivity(CommonActNewActionBarWay.class, intent).setup().get();
		SetMobileLayout page = find(host.getWindow().getDecorView(), SetMobileLayout.class).get(0);
		await(() -> "Carrier".contentEquals(page.networkNameValue.getText())
				&& SetMobileLayout.disconnectText.contentEquals(page.dialButton.getText()));
		assertEquals("4g", page.networkTypeValue.getText().toString());
		assertEquals("Connected", page.connectionStatusValue.getText().toString());
		// the page's middle has room: the dial button shows, and so do the network name and the Wi-Fi user count
		assertTrue(page.dialButton.getGlobalVisibleRect(new Rect()));
		assertTrue(page.networkNameValue.isShown() && page.userValue.isShown());
		assertEquals("3", page.userValue.getText().toString());

		page.dialButton.performClick();
		await(() -> "8".equals(router.get("netstatus")));
		await(() -> SetMobileLayout.connectText.contentEquals(page.dialButton.getText())
				&& "Disconnected".contentEquals(page.connectionStatusValue.getText()));
		page.dialButton.performClick();
		await(() -> "9".equals(router.get("netstatus")));

		page.clearHistoryButton.performClick();
		clickInDialog(host.getString(R.string.connection_clearhistory_ok));
		await(() -> host.getString(R.string.operation_succeeds).equals(toast()));
		assertEquals("0", router.get("t_all"));

		// leaving the page stops its poll
		host.onBackPressed();
		await(() -> !page.pollThread.isAlive());
	}
}
