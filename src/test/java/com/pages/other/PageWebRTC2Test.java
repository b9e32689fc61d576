/*
 * Checks that PageWebRTC2 loads the address from the "webrtc.url" system property and closes on
 * its back button. The address is built from "router.host", falling back to 127.0.0.1. The content
 * root is expected to hold the WebView at index 0 and the back button at index 1.
 */
package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** PageWebRTC2: a full-screen WebView on the "webrtc.url" address, closed by its back button. */
public class PageWebRTC2Test extends AppTestCase {
	@Test
	public void loadsTheConfiguredAddressAndClosesOnBack() throws Exception {
		String url = "http://" + System.getProperty("router.host", "127.0.0.1") + "/reg_srv?code=45";
		// Set before the activity is built, because setup alone is expected to load it.
		System.setProperty("webrtc.url", url);
		PageWebRTC2 activity = Robolectric.buildActivity(PageWebRTC2.class).setup().get();
		ViewGroup all = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf((WebView) all.getChildAt(0)).getLastLoadedUrl());

		all.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}
}
