/*
 * Starts the animation demo activity, clicks its buttons and checks which animation type is
 * attached to the web view and its visibility afterwards. The main looper is advanced by hand, so
 * the fade-out's end callback runs before visibility is checked.
 */
package com.sydalia.ui.Anima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import com.id.parastar.mv007.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import testsupport.AppTestCase;

/** The animation demo: its buttons animate the web view; the "out" animations hide it at their end. */
public class AnimationDemosActivityTest extends AppTestCase {
	@Test
	public void buttonsAnimateTheWebView() throws Exception {
		AnimationDemosActivity activity = Robolectric.buildActivity(AnimationDemosActivity.class).setup().get();
		View web = activity.findViewById(R.id.webView);

		activity.findViewById(R.id.fadeOutButton).performClick();
		assertTrue(web.getAnimation() instanceof AlphaAnimation);
		// 2500 ms of looper time must bring the fade-out to its end, leaving the view GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.GONE, web.getVisibility());

		activity.findViewById(R.id.zoomInButton).performClick();
		assertTrue(web.getAnimation() instanceof ScaleAnimation);
		// Zooming in must show the hidden view again at once.
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
