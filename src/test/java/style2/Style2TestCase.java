package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.zennora.set.RouterSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;

/** Shared steps of the style2 tests: Style2Act started as the host starts it, and the pages it opens. */
public abstract class Style2TestCase extends AppTestCase {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void freshApp() {
		// each test is a fresh start of the app: no login state cached by an earlier screen
		RouterSettings.wifiStatus = null;
	}

	/** Closes the screens as the user leaves them, which ends their poll threads. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) {
			c.get().finish();
			c.pause().stop().destroy();
		}
	}

	/** Style2Act as the host starts it (no extras), after its first poll. */
	Style2Act start() throws Exception {
		ActivityController<Style2Act> c = Robolectric.buildActivity(Style2Act.class);
		started.add(c);
		final Style2Act act = c.setup().get();
		assertTrue(waitUntil(5000, () -> act.connected));
		return act;
	}

	/** Style2Act with the router's session open, once the screen shows it. */
	Style2Act startLoggedIn() throws Exception {
		router.loggedIn = true;
		final Style2Act act = start();
		assertTrue(waitUntil(5000, () -> act.isLoggedIn()));
		return act;
	}

	/** Hosts the page that the screen has just asked for, as CommonActNewActionBarWay does. */
	<T extends View> T openPage(final Activity from, Class<T> type) throws Exception {
		assertTrue(waitUntil(5000, () -> shadowOf(from).peekNextStartedActivity() != null));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(CommonActNewActionBarWay.class.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getSerializableExtra("CLASS"));
		return host(next, type);
	}

	/** The page again, from the Intent that CommonActNewActionBarWay.launchActivity makes. */
	<T extends View> T reopen(Class<T> type) throws Exception {
		return host(new Intent(RuntimeEnvironment.getApplication(), CommonActNewActionBarWay.class).putExtra("CLASS", type), type);
	}

	private <T extends View> T host(Intent intent, Class<T> type) throws Exception {
		ActivityController<CommonActNewActionBarWay> c = Robolectric.buildActivity(CommonActNewActionBarWay.class, intent);
		started.add(c);
		List<T> found = find(c.setup().get().getWindow().getDecorView(), type);
		assertEquals(1, found.size());
		shadowOf(Looper.getMainLooper()).idle();
		return found.get(0);
	}

	/** The settings page that the SETTING tile's menu button opens. */
	<T extends View> T openSetting(String button, Class<T> type) throws Exception {
		Style2Act act = startLoggedIn();
		act.mainLayout.settingTile.performClick();
		SettingViewLayout menu = openPage(act, SettingViewLayout.class);
		withText(menu, button).performClick();
		return openPage((Activity) menu.getContext(), type);
	}

	static boolean finished(View page) {
		return ((Activity) page.getContext()).isFinishing();
	}

	static String shown(View v) {
		return texts(v).toString();
	}

	static String shown(Activity act) {
		return shown(act.getWindow().getDecorView());
	}

	static TextView withText(View v, String text) {
		for (TextView t : find(v, TextView.class)) if (t.getText().toString().equals(text)) return t;
		throw new AssertionError("no \"" + text + "\" in " + shown(v));
	}

	static View latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	/** True when the latest dialog is showing and shows the text. */
	static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shown(d.getWindow().getDecorView()).contains(text);
	}

	/** Answers the latest confirmation dialog with its positive button. */
	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the page's Apply button. */
	static void apply(View page) {
		withText(page, RuntimeEnvironment.getApplication().getString(com.id.parastar.mv007.R.string.apply)).performClick();
	}
}
