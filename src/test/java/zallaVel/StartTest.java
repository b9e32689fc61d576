package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.id.parastar.mv007.R;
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
		router.set("key", "secret-key");
		router.set("cspn", "OperatorX");
		router.set("batt_p", "35");
		router.set("user_cnt", "3");
		router.set("all", "4096");
		router.set("active_time", "2:03:04");
		router.set("pin", "2");
		router.set("sd_st", "0");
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
		for (String s : new String[] { "SSID: StandIn-Net", "Password: secret-key", "OperatorX", "35%", "3", "4096", "2:03" }) {
			assertTrue(s + " in " + shown, shown.toString().contains(s));
		}
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnPin).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ivNoSdcard).getVisibility());
		assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.tvNoDevice).getVisibility());
	}
}
