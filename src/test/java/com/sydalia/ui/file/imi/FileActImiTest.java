/*
 * Drives the file browser screen through Robolectric against a local router server whose files
 * live in router.storage. Each test writes files there, opens the browser in a mode chosen by the
 * EXTRA_TYPE byte and acts on it as a user would: taps, long presses, action-mode and options-menu
 * items, dialog answers. It then checks the router folder on disk, the phone folders, the toasts
 * and the intents the screen starts. Helpers find rows by their visible text and answer the latest
 * dialog, so each step relies on the previous one having finished, which waitUntil polls for.
 */
package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.id.parastar.mv007.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.file.download.FileDownloader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import okio.Okio;

import testsupport.AppTestCase;

/**
 * The file browser: the router's card (mode 1, opened as the dashboard's file manager opens it) against
 * the stand-in's storage folder, and the screens it opens: the picker (mode 2), the phone's download
 * folder (mode 3), the picture viewer; and the camera cache (mode 4, as the camera tiles open it).
 */
public class FileActImiTest extends AppTestCase {
	/**
	 * Points the app at the router's address, opens the browser in mode 1 and waits for the first
	 * listing to reach the list view.
	 */
	private FileAct_Imi openBrowser() throws Exception {
		MainActivity.setServerUrl("http://" + NetworkConfig.getRouterIp() + "/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileAct_Imi.class);
		intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
		final FileAct_Imi act = Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get();
		waitUntil(5000, () -> list(act).getAdapter() != null);
		// The condition never holds, so this waits the whole 700 ms, giving the listing time to
		// settle after the adapter first appears.
		waitUntil(700, () -> false);
		return act;
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.file_path_list);
	}

	/**
	 * Returns the index among the visible child rows, not the adapter position, and fails with
	 * every visible text when no row holds the name.
	 */
	private static int row(ListView l, String name) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (texts(l.getChildAt(i)).contains(name)) return i;
		}
		throw new AssertionError("no row " + name + " in " + texts(l));
	}

	private static void longPress(Activity act, String name) {
		ListView l = list(act);
		int i = row(l, name);
		// Calls the long-click listener directly; the adapter position is the child index plus the
		// first visible position, and this opens the action mode the tests then read through
		// getActionMode.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
	}

	private static void tap(Activity act, String name) {
		ListView l = list(act);
		int i = row(l, name);
		// Once a long press has opened selection mode, a tap adds the row to the selection, as
		// deletesSelectedFiles relies on.
		l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
	}

	/** Types input (if any) into the latest dialog and presses its button. */
	static void answerDialog(String input, String button) {
		// Only the latest dialog is used; the input goes into its first EditText and the button is
		// matched by its text.
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		if (input != null) ((EditText) find(root, EditText.class, null)).setText(input);
		find(root, Button.class, button).performClick();
	}

	/**
	 * Paths are relative to router.storage and may hold subfolders, whose parents are created
	 * first.
	 */
	private void put(String rel, String content) throws IOException {
		File f = new File(router.storage, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
	}

	private static String shown(Activity act) {
		// Gathers every text in the activity's window, so a check on it passes wherever on screen
		// the name appears.
		return texts(act.getWindow().getDecorView()).toString();
	}

	@Test
	public void listsTheCardAndOpensFolders() throws Exception {
		put("Music/song.mp3", "la");
		put("a.txt", "hello");
		FileAct_Imi act = openBrowser();
		assertTrue(shown(act), shown(act).contains("Music") && shown(act).contains("a.txt"));
		tap(act, "Music");
		assertTrue(waitUntil(5000, () -> shown(act).contains("song.mp3")));
		// The root listing is replaced, not extended, when a folder opens.
		assertFalse(shown(act).contains("a.txt"));
	}

	@Test
	public void renamesAFile() throws Exception {
		put("a.txt", "hello");
		FileAct_Imi act = openBrowser();
		longPress(act, "a.txt");
		act.getActionMode().getMenu().performIdentifierAction(R.id.action_rename, 0);
		answerDialog("b.txt", "OK");
		assertTrue(waitUntil(5000, () -> shown(act).contains("b.txt")));
		assertTrue(new File(router.storage, "b.txt").exists());
		assertFalse(new File(router.storage, "a.txt").exists());
	}

	@Test
	public void deletesSelectedFiles() throws Exception {
		put("a.txt", "1");
		put("b.txt", "2");
		put("keep.txt", "3");
		FileAct_Imi act = openBrowser();
		longPress(act, "a.txt");
		tap(act, "b.txt");
		// Runs the selection menu item with numeric id 17; the assertion below expects the delete
		// confirmation dialog to follow.
		act.getActionMode().getMenu().performIdentifierAction(17, 0);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(act.getString(R.string.operation_delete_confirm_message)));
		answerDialog(null, "OK");
		assertTrue(waitUntil(5000, () -> !shown(act).contains("b.txt")));
		assertFalse(new File(router.storage, "a.txt").exists());
		assertFalse(new File(router.storage, "b.txt").exists());
		// Only the two selected files go; the unselected one stays on the router.
		assertTrue(new File(router.storage, "keep.txt").exists());
		assertEquals(act.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createsAFolder() throws Exception {
		FileAct_Imi act = openBrowser();
		// Runs options item 100, which the next line answers with a folder name and OK.
		shadowOf(act).getOptionsMenu().performIdentifierAction(100, 0);
		answerDialog("Photos", "OK");
		assertTrue(waitUntil(5000, () -> shown(act).contains("Photos")));
		assertTrue(new File(router.storage, "Photos").isDirectory());
	}

	@Test
	public void downloadsToThePhoneAndTheTipOpensTheLocalFolder() throws Exception {
		put("doc.txt", "some text");
		File local = new File(FileDownloader.downloadDir, "doc.txt");
		// Removes any copy left from an earlier run, so the exists check below can only pass after
		// this download.
		local.delete();
		FileAct_Imi act = openBrowser();
		longPress(act, "doc.txt");
		act.getActionMode().getMenu().performIdentifierAction(18, 0);
		// "some text" is 9 bytes, so the length check waits until the whole file has been written.
		assertTrue(waitUntil(5000, () -> local.exists() && local.length() == 9));
		assertEquals("some text", new String(Files.readAllBytes(local.toPath())));

		// the tip "downloaded, tap to view" opens the phone's download folder (mode 3)
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(waitUntil(2000, () -> tip.isShowing()));
		tip.getContentView().performClick();
		// The tip starts the browser again with EXTRA_TYPE 3, the phone's download folder.
		Intent folder = shadowOf(act).getNextStartedActivity();
		assertEquals(3, folder.getByteExtra(FileAct_Imi.EXTRA_TYPE, (byte) 0));
		// Written after the tip was tapped but before the screen is built, so seeing it shows the
		// folder is read when the screen opens.
		Files.write(new File(FileDownloader.downloadDir, "other.txt").toPath(), "other".getBytes());
		FileAct_Imi phone = Robolectric.buildActivity(FileAct_Imi.class, folder).setup().get();
		assertTrue(waitUntil(3000, () -> shown(phone).contains("doc.txt") && shown(phone).contains("other.txt")));

		// a tap on the file opens it in a viewer app, through the app's FileProvider
		tap(phone, "doc.txt");
		// The started intent carries the view intent in its EXTRA_INTENT extra, as a chooser
		// intent does.
		Intent view = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.id.parastar.mv007.fileprovider", view.getData().getAuthority());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the content resolver shows the provider URI resolves to the downloaded
		// file's bytes.
		assertEquals("some text", Okio.buffer(Okio.source(phone.getContentResolver().openInputStream(view.getData()))).readUtf8());
	}

	@Test
	public void aFolderWhoseListingFailsEndsTheDownloadWithAFailure() throws Exception {
		put("Album/a.jpg", "x");
		FileAct_Imi act = openBrowser();
		// From here every sd_show_curr request gets a null reply; the requests are cleared so the
		// count below covers only this download.
		router.openPage("sd_show_curr", (x, p) -> null);
		router.requests.clear();
		longPress(act, "Album");
		act.getActionMode().getMenu().performIdentifierAction(18, 0);
		// the failure toast comes 500 ms after the selection mode closes
		assertTrue(waitUntil(5000, () -> {
			// Each check moves the main looper 600 ms on, past the 500 ms delay before the toast.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
			return act.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast());
		}));
		// Splitting on the marker gives one more piece than its occurrences, for example "x
		// sd_show_curr y" gives 2 pieces, so this asserts one listing request.
		assertEquals(1, router.requests.toString().split("sd_show_curr").length - 1);
	}

	@Test
	public void cameraCacheUploadsAllPhotosToWifiPhotos() throws Exception {
		// Logged in up front, so the upload needs no login dialog, unlike the next test.
		router.loggedIn = true;
		File cache = new File(UiUtils.getPicDir());
		cache.mkdirs();
		Files.write(new File(cache, "IMG_20240101_1.jpg").toPath(), "photo 1".getBytes());
		Files.write(new File(cache, "IMG_20240101_2.jpg").toPath(), "photo 2".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileAct_Imi.class);
		intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
		intent.putExtra("PATH", UiUtils.getPicDir());
		// The PATH extra names the local cache folder to list; src carries the ordinal of the lan
		// camera source type.
		intent.putExtra("src", FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal());
		FileAct_Imi act = Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get();
		assertTrue(waitUntil(3000, () -> shown(act).contains("IMG_20240101_2.jpg")));

		// Options item 999 asks for confirmation before uploading; the positive button starts it.
		shadowOf(act).getOptionsMenu().performIdentifierAction(999, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File folder = new File(router.storage, "WIFI Photos/IMG_202401");
		// Both photos must land in the same subfolder under WIFI Photos, and the local cache must
		// end up empty.
		assertTrue(waitUntil(8000, () -> new File(folder, "IMG_20240101_1.jpg").exists()
				&& new File(folder, "IMG_20240101_2.jpg").exists() && cache.list().length == 0));
		assertEquals("photo 1", new String(Files.readAllBytes(new File(folder, "IMG_20240101_1.jpg").toPath())));
	}

	@Test
	public void cameraCacheUploadWaitsForASuccessfulLogin() throws Exception {
		File cache = new File(UiUtils.getPicDir());
		cache.mkdirs();
		Files.write(new File(cache, "IMG_20240101_1.jpg").toPath(), "photo 1".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileAct_Imi.class);
		intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
		intent.putExtra("PATH", UiUtils.getPicDir());
		intent.putExtra("src", FileViewActivity_Local_Camera_Cache.SourceType.src_lan_camera.ordinal());
		FileAct_Imi act = Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get();
		assertTrue(waitUntil(3000, () -> shown(act).contains("IMG_20240101_1.jpg")));

		shadowOf(act).getOptionsMenu().performIdentifierAction(999, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof zallaVel.LoginDialog));
		View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Fills the second text field of the login dialog with a value the router does not accept.
		find(login, EditText.class).get(1).setText("wrong");
		find(login, Button.class, act.getString(R.string.login_log)).performClick();
		assertTrue(waitUntil(5000, () -> router.requests.toString().contains("login")));
		// A fixed 1.5 s pause after the login request, so an sd_new request sent after a failed
		// login would have time to appear.
		waitUntil(1500, () -> false);
		assertFalse(router.requests.toString().contains("sd_new"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void uploadsPickedFiles() throws Exception {
		put("Inbox/old.txt", "x");
		// Marks external storage as mounted so the picker can list the phone's files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File phone = Environment.getExternalStorageDirectory();
		phone.mkdirs();
		Files.write(new File(phone, "up.txt").toPath(), "from phone".getBytes());
		FileAct_Imi act = openBrowser();
		tap(act, "Inbox");
		assertTrue(waitUntil(5000, () -> shown(act).contains("old.txt")));
		// Options item 1002 starts the picker for a result, with EXTRA_TYPE 2.
		shadowOf(act).getOptionsMenu().performIdentifierAction(1002, 0);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(2, pick.getByteExtra(FileAct_Imi.EXTRA_TYPE, (byte) 0));

		FileAct_Imi picker = Robolectric.buildActivity(FileAct_Imi.class, pick).setup().get();
		waitUntil(500, () -> false);
		tap(picker, "up.txt");
		picker.findViewById(R.id.button_pick_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not return results between activities by itself, so the picker's result
		// is handed back to the browser here.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		File uploaded = new File(router.storage, "Inbox/up.txt");
		// The upload goes into the folder open at that moment, Inbox, and the list is refreshed to
		// show it.
		assertTrue(waitUntil(8000, () -> uploaded.exists() && shown(act).contains("up.txt")));
		assertEquals("from phone", new String(Files.readAllBytes(uploaded.toPath())));
	}

	@Test
	public void pagesThroughMoreThan100Entries() throws Exception {
		// Names run from f000.txt to f149.txt, so they sort in creation order.
		for (int i = 0; i < 150; i++) put(String.format("f%03d.txt", i), "x");
		FileAct_Imi act = openBrowser();
		assertEquals(150, list(act).getAdapter().getCount());
		// 150 entries only reach the adapter if a second request, with page=1, followed the first.
		assertTrue(router.requests.toString().contains("page=1"));
	}

	@Test
	public void viewerDeletesThePictureAndReportsARefusal() throws Exception {
		// The contents are not real pictures; the viewer must still end its loading state.
		put("p1.jpg", "not really a jpeg");
		put("p2.jpg", "not really a jpeg");
		FileAct_Imi act = openBrowser();
		tap(act, "p1.jpg");
		Intent view = shadowOf(act).getNextStartedActivityForResult().intent;
		// The viewer gets the tapped picture's index among the pictures of the listing, 0 for
		// p1.jpg.
		assertEquals(0, view.getIntExtra("index", -1));
		ImageSwitcher viewer = Robolectric.buildActivity(ImageSwitcher.class, view).setup().get();
		View loading = viewer.findViewById(R.id.progress_circular);
		assertTrue(waitUntil(5000, () -> loading.getVisibility() == View.GONE));

		// a reply other than 200 is a failure, even one that carries the success marker
		router.openPage("sd_del", (x, p) -> {
			throw new IOException("<del>1</del>");
		});
		// Options item 0 asks for confirmation and the dialog's confirm button sends the delete.
		shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
		answerDialog(null, viewer.getString(R.string.confirm));
		assertTrue(waitUntil(5000, () -> viewer.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(router.storage, "p1.jpg").exists());

		// Resets the router's pages before the second attempt; the pictures are written again
		// before it.
		router.reset();
		put("p1.jpg", "x");
		put("p2.jpg", "x");
		shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
		answerDialog(null, viewer.getString(R.string.confirm));
		assertTrue(waitUntil(5000, () -> viewer.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(router.storage, "p1.jpg").exists());
		// Only the picture on screen is deleted.
		assertTrue(new File(router.storage, "p2.jpg").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doubleTapOnThePictureShowsItInTheZoomView() throws Exception {
		// p1 is solid red and p2 solid blue, so the zoom view's centre pixel tells which picture
		// it shows.
		int[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < 2; i++) {
			Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(colors[i]);
			try (FileOutputStream out = new FileOutputStream(new File(router.storage, "p" + (i + 1) + ".jpg"))) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		FileAct_Imi act = openBrowser();
		tap(act, "p2.jpg");
		ImageSwitcher viewer = Robolectric.buildActivity(ImageSwitcher.class, shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
		View loading = viewer.findViewById(R.id.progress_circular);
		assertTrue(waitUntil(5000, () -> loading.getVisibility() == View.GONE));

		View gallery = viewer.findViewById(R.id.horizontalview);
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart on the same point make a double tap.
		for (long d : new long[] { 0, 100 }) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 100, 100, 0));
			gallery.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		View zoom = viewer.findViewById(R.id.zoomview);
		// The zoom view only has a width once it has been shown and laid out.
		assertTrue(waitUntil(1000, () -> zoom.getWidth() > 0));
		assertEquals(View.GONE, gallery.getVisibility());
		Bitmap shown = Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888);
		zoom.draw(new Canvas(shown));
		int centre = shown.getPixel(zoom.getWidth() / 2, zoom.getHeight() / 2);
		// JPEG changes colours slightly, so the check allows a margin: strongly blue and hardly
		// red means p2, the tapped picture.
		assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 50);
	}
}
