package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenex.util.BLHomeHeatService;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import router.RouterStandIn;

/**
 * Base of the tests: the host is Robolectric, the router is the stand-in on 127.0.0.1 (pom.xml sets
 * router.host), reset before each test. The host also plays Android's part in binding the app's
 * own heartbeat service.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	protected RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		// The host sends no crash reports: the crash reporter's handler would end the test JVM when
		// a thread of an earlier, torn-down test fails.
		CrashReport.enableBugly(false);
		router = RouterStandIn.shared().reset();
		BLHomeHeatService service = heartbeat = Robolectric.setupService(BLHomeHeatService.class);
		Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
				BLHomeHeatService.class.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(RuntimeEnvironment.getApplication(), BLHomeHeatService.class), service.onBind(bind));
	}

	private BLHomeHeatService heartbeat;

	/**
	 * Robolectric gives each test new external storage, while FileProvider keeps the roots it read
	 * first in a static cache (a phone's storage stays put): the cache is emptied for each test.
	 */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Stops the heartbeat thread, which would outlive the test and poll a torn-down host. */
	@After
	public void stopHeartbeat() {
		if (heartbeat != null) heartbeat.onDestroy();
	}

	/**
	 * Runs the main looper until the condition holds or the time is up; the time is tripled, so that
	 * a busy two-core machine still meets it.
	 */
	public static boolean waitUntil(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 3 * millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** The views of a type under a view, in layout order. */
	public static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) out.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return out;
	}

	/** The first view of a type under a view whose text is this (any text when it is null), or null. */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		for (T v : find(view, type)) if (text == null || text.contentEquals(((TextView) v).getText())) return v;
		return null;
	}

	/** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the test). */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Draws a drawable in its current state at its own size (needs @GraphicsMode(NATIVE) on the test). */
	public static Bitmap drawn(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
