/*
 * Starts CommonActNew with the CLASS extra naming MTSCmnLayout. It checks that this class becomes
 * pluginView and that its toolbar title is shown. Broadcasting com.sydalia.network.change must
 * then make the activity finish.
 */
package com.sydalia.ui.Main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import style2.MTSCmnLayout;
import testsupport.AppTestCase;

/** CommonActNew hosts the view class of its "CLASS" extra under a Toolbar that the view sets up. */
public class CommonActNewTest extends AppTestCase {
	@Test
	public void hostsThePluginUnderItsToolbarAndClosesOnNetworkChange() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActNew.class)
				.putExtra("CLASS", MTSCmnLayout.class);
		CommonActNew activity = Robolectric.buildActivity(CommonActNew.class, intent).setup().get();
		assertTrue(activity.pluginView instanceof MTSCmnLayout);
		assertTrue(texts(activity.getWindow().getDecorView()).contains("NOTIFICATION"));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sydalia.network.change"));
		// Gives the broadcast time to be delivered before the finishing check.
		waitUntil(200, () -> false);
		assertTrue(activity.isFinishing());
	}
}
