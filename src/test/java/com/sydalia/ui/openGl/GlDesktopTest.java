package com.sydalia.ui.openGl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.AppTestCase;

/**
 * The GL desktop of MainActivity, started as the host starts it, against the router stand-in.
 * Robolectric gives the GL thread no surface, so the test plays the surface's part: it hands the
 * renderer's own callbacks (surface created/changed, one frame per input) to the GL thread through
 * queueEvent. Touches go in through the view like a finger's; GL draws nothing here.
 */
public class GlDesktopTest extends AppTestCase {
	private static final String PHOTOS = WifiFileLoader.photosFolderName;
	private ActivityController<MainActivity> controller;
	private MainActivity act;
	private int w, h;

	@After
	public void closeDesktop() {
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void refreshButtonLoadsTheRouterPhotosPageByPage() throws Exception {
		for (int i = 0; i < 101; i++) jpeg(new File(router.storage, String.format("DCIM/p%03d.jpg", i)));
		jpeg(new File(router.storage, "notes.txt"));
		start();

		tap(w - 5, 5); // the refresh button at the right end of the top bar
		assertTrue(waitUntil(8000, () -> group(WifiFileLoader.imagesFolderName) != null));
		frame();

		FileGroup photos = group(WifiFileLoader.imagesFolderName);
		assertEquals(101, photos.getItemCount());
		assertEquals("p100.jpg", photos.getItem(0).getDisplayName());
		assertEquals("p000.jpg", photos.getItem(100).getDisplayName());
		assertEquals("WIFI Images  (101)", photos.label);
		assertEquals(1, pagesOf(WifiFileLoader.imagesFolderName));
		assertTrue(router.requests.contains("POST sd_show_curr {path=/, page=0, filter=1}"));
		assertTrue(router.requests.contains("POST sd_show_curr {path=/, page=1, filter=1}"));
		assertTrue(waitUntil(2000, () -> "Done.".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void selectedRouterPhotosAreDeletedFromTheRouter() throws Exception {
		for (String n : new String[] { "a.jpg", "b.jpg", "c.jpg" }) jpeg(new File(router.storage, n));
		start();
		tap(w - 5, 5);
		assertTrue(waitUntil(8000, () -> group(WifiFileLoader.imagesFolderName) != null));
		PhotoGridLayout page = openCard(WifiFileLoader.imagesFolderName); // items c, b, a

		longPress(page.gridItems.get(0)); // selection mode, c selected
		tapItem(page.gridItems.get(2)); // a selected too
		assertEquals(Arrays.asList(0, 2), page.selectedIndices);
		tap(5, h - 5); // Delete, the first item of the bottom bar
		chooseEntry(0); // Confirm delete

		assertTrue(waitUntil(8000, () -> group(WifiFileLoader.imagesFolderName).getItemCount() == 1));
		frame(); // after the GL thread's update of the scene
		assertEquals(Arrays.asList("b.jpg"), Arrays.asList(router.storage.list()));
		assertEquals("b.jpg", group(WifiFileLoader.imagesFolderName).getItem(0).getDisplayName());
		assertTrue(page.selectedIndices.isEmpty());
	}

	@Test
	public void selectedCachedPhotosAreUploadedToTheRouter() throws Exception {
		String pic = UiUtils.getPicDir();
		jpeg(new File(pic, "2024-01-02-10-00-00.jpg"));
		jpeg(new File(pic, "2024-01-02-10-00-05.jpg"));
		start();
		PhotoGridLayout page = openCard(pic); // the "Cache" card of the local picture folder
		assertEquals("Cache  (2)", page.getDataSource().label);

		longPress(page.gridItems.get(0));
		tap(5, 5); // Select all, at the left of the top bar
		tap(w - 5, h - 5); // Upload, the second item of the bottom bar
		confirm(); // the first-upload prompt

		File remote = new File(router.storage, PHOTOS);
		assertTrue(waitUntil(8000, () -> remote.list() != null && remote.list().length == 2 && new File(pic).list().length == 0));
		frame();
		assertEquals(2, group(WifiFileLoader.imagesFolderName).getItemCount());
		assertNull(group(pic)); // the emptied cache card is gone
		assertTrue(router.requests.contains("POST sd_new {path=/, name=" + PHOTOS + "}"));
	}

	@Test
	public void cameraTileTakesAPhotoThatIsUploaded() throws Exception {
		start();
		openCardTile("WIFI Camera");
		ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(UiUtils.cameraPhotoPath);
		jpeg(photo); // the camera app writes the photo
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		assertTrue(waitUntil(8000, () -> new File(router.storage, PHOTOS + "/" + photo.getName()).isFile()));
		assertTrue(waitUntil(4000, () -> !photo.exists()));
		assertTrue(waitUntil(4000, () -> group(WifiFileLoader.imagesFolderName) != null
				&& group(WifiFileLoader.imagesFolderName).getItemCount() == 1));
	}

	// ---- the desktop as the host runs it

	private void start() throws Exception {
		router.loggedIn = true;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		assertTrue(waitUntil(8000, () -> act.glView.isActive()));
		w = act.glView.getWidth();
		h = act.glView.getHeight();
		onGl(() -> {
			act.glView.renderer.onSurfaceCreated(null, null);
			act.glView.renderer.onSurfaceChanged(null, w, h);
		});
		frame();
	}

	/** Runs r on the GL thread, where the view runs its queued events and frames. */
	private void onGl(Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		act.glView.queueEvent(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error.set(t);
			} finally {
				done.countDown();
			}
		});
		assertTrue(waitUntil(5000, () -> done.getCount() == 0));
		if (error.get() != null) throw new AssertionError(error.get());
	}

	private void frame() throws Exception {
		onGl(() -> act.glView.renderer.onDrawFrame(null));
	}

	private void touch(int action, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		act.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		frame();
	}

	private void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tapItem(PhotoGridLayout.GridItem item) throws Exception {
		tap(item.x + 5, item.y + 5);
	}

	private void longPress(PhotoGridLayout.GridItem item) throws Exception {
		touch(MotionEvent.ACTION_DOWN, item.x + 5, item.y + 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, item.x + 5, item.y + 5);
	}

	/** Taps a card of the overview; returns its page, opened as a grid. */
	private PhotoGridLayout openCard(String root) throws Exception {
		PhotoGridLayout page = openCardTile(root);
		frame();
		assertEquals(1, act.glView.getMainLayer().getMode());
		assertEquals(page.getDataSource().getItemCount(), page.gridItems.size());
		return page;
	}

	private PhotoGridLayout openCardTile(String root) throws Exception {
		PhotoGridLayout page = null;
		for (PhotoGridLayout p : FileGridScene.pages) if (p.getDataSource().getRootPath().equals(root)) page = p;
		assertNotNull(root, page);
		tap(page.left + page.width / 2, page.bottom + page.height / 2);
		return page;
	}

	private void chooseEntry(int index) throws Exception {
		assertTrue(waitUntil(2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	private void confirm() throws Exception {
		assertTrue(waitUntil(2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static FileGroup group(String root) {
		for (FileGroup g : new ArrayList<FileGroup>(MainGlView.sources)) if (g.getRootPath().equals(root)) return g;
		return null;
	}

	private static int pagesOf(String root) {
		int n = 0;
		for (PhotoGridLayout p : FileGridScene.pages) if (p.getDataSource().getRootPath().equals(root)) n++;
		return n;
	}

	private static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}
}
