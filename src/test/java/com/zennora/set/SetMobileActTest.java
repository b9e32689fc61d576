package com.zennora.set;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The mobile status Activity (GL desktop's wireless setting tile): status, dial and hang up, leaving on a lost link. */
public class SetMobileActTest extends ZennoraPageTestCase {
	@Test
	public void showsTheStatusHangsUpRedialsAndClosesWhenTheNetworkChanges() throws Exception {
		router.loggedIn = true;
		router.set("dial_mode", "1");
		// as GlTouchController starts it
		ActivityController<SetMobileAct> controller = Robolectric.buildActivity(SetMobileAct.class,
				new Intent(RuntimeEnvironment.getApplication(), SetMobileAct.class)).setup();
		SetMobileAct host = controller.get();
		SetMobileLayout page = find(host.getWindow().getDecorView(), SetMobileLayout.class).get(0);
		await(() -> "Carrier".contentEquals(page.networkNameValue.getText())
				&& SetMobileLayout.disconnectText.contentEquals(page.dialButton.getText()));
		assertEquals("Connected", page.connectionStatusValue.getText().toString());

		page.dialButton.performClick();
		await(() -> "8".equals(router.get("netstatus")));
		await(() -> SetMobileLayout.connectText.contentEquals(page.dialButton.getText()));
		page.dialButton.performClick();
		await(() -> "9".equals(router.get("netstatus")));

		// a network change closes the page; once destroyed, its poll stops
		host.sendBroadcast(new Intent("com.sydalia.network.change"));
		await(() -> host.isFinishing());
		controller.pause().stop().destroy();
		await(() -> !page.pollThread.isAlive());
	}
}
