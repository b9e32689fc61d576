/*
 * Starts HeartBeatService once and checks that it copies the router's battery values into
 * RouterSettings statics, whatever their names say: batt into sdCardStatus and batt_p into
 * smsStatus. It also checks that the status page was requested. Both statics are nulled first, so
 * a value left by an earlier test cannot make this pass.
 */
package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennora.set.RouterSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** HeartBeatService: when started it polls the traffic and status pages once and keeps the battery texts. */
public class HeartBeatServiceTest extends AppTestCase {
	@Test
	public void pollsTheRouterOnceAndKeepsTheBatteryTexts() throws Exception {
		router.set("batt", "3");
		router.set("batt_p", "75");
		RouterSettings.sdCardStatus = null;
		RouterSettings.smsStatus = null;

		Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
		// Waits up to three seconds for the poll to store the battery percentage.
		assertTrue(waitUntil(3000, () -> "75".equals(RouterSettings.smsStatus)));
		assertEquals("3", RouterSettings.sdCardStatus);
		assertTrue(router.requests.stream().anyMatch(r -> r.contains("simplifed_mark_m_status")));
	}
}
