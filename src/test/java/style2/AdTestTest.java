package style2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

/** AdTest: the host delivers boot and unlock to it; unlock reads and scales the advert image, and nothing shows. */
public class AdTestTest extends AppTestCase {
	@Test
	public void takesTheBootAndUnlockBroadcasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's receiver, which the host hands explicit broadcasts to.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof AdTest));
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT }) {
			Intent intent = new Intent(action).setClass(app, AdTest.class);
			app.sendBroadcast(intent);
			waitUntil(100, () -> false);
		}
	}
}
