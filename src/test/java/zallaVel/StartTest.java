package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalia.ui.Main.BoltActivitySplash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import testsupport.AppTestCase;

/** The start: the launcher reads the router's status and opens the dashboard filled from it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {
	@Test
	public void splashOpensDashboardWithRouterStatus() throws Exception {
		router.set("ssid", "StandIn-Net");
		final BoltActivitySplash splash = Robolectric.buildActivity(BoltActivitySplash.class).setup().get();
		assertTrue(waitUntil(8000, () -> shadowOf(splash).peekNextStartedActivity() != null));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MetroMainAct.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("home_status"));

		MetroMainAct dashboard = Robolectric.buildActivity(MetroMainAct.class, next).setup().get();
		waitUntil(500, () -> false);
		List<String> shown = texts(dashboard.getWindow().getDecorView());
		System.out.println("Dashboard shows: " + shown);
		screenshot(dashboard, new File("target/start.png"));
		assertTrue(shown.toString(), shown.toString().contains("StandIn-Net"));
	}
}
