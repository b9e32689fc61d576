/*
 * Drives SdActivity, the Wi-Fi disk browser, against files the tests put into router.storage, and
 * checks listing and paging, navigation, download, upload, new folder, rename, delete, search,
 * format and the parsers behind them. Most tests seed files, open the activity directly through
 * openSd or through the dashboard, and then wait with awaitNames or on the empty view, because
 * listings arrive asynchronously. The helpers at the end tap rows, swipe-menu buttons, popup items
 * and input dialogs, and click sleeps past the app's rapid-click guard before every press. When an
 * activity the page starts has finished, its result is passed back by hand with receiveResult.
 */
package com.test.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.BoltActivitySplash;
import com.test.sd.files.FileItem;
import com.test.sd.files.FileList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.AppTestCase;
import zallaVel.MetroMainAct;

/** The Wi-Fi disk (SdActivity) on the stand-in's storage folder, as the dashboard's button opens it. */
public class SdActivityTest extends AppTestCase {

	/**
	 * The cast of the "data" extra to a list of maps is unchecked, and the annotation silences
	 * that warning.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void listFromDashboardFoldersFirstPagesOpenAndGoUp() throws Exception {
		// The 1000 offset keeps all 101 names four digits long, so name order matches index order:
		// f1000 is row 0 and f1100 is row 100. One hundred and one files are enough to need a
		// second page request, which the check on "page=1" looks for.
		for (int i = 0; i < 101; i++) write("zdir/f" + (1000 + i) + ".txt", "x");
		mkdir("adir");
		write("b.jpg", "img");
		MetroMainAct dashboard = dashboard();
		// The view with id 42 is the dashboard control that starts SdActivity, as the next two
		// lines assert.
		dashboard.findViewById(42).performClick();
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(SdActivity.class.getName(), open.getComponent().getClassName());
		// The activity is built from the intent the dashboard sent, so it sees exactly that
		// intent's extras.
		SdActivity sd = Robolectric.buildActivity(SdActivity.class, open).setup().get();

		// Folders come first by name, then files: adir, zdir, b.jpg.
		awaitNames(sd, "adir", "zdir", "b.jpg");
		List<String> shown = texts(sd.getWindow().getDecorView());
		// "3 B" is the size of b.jpg, which holds the three bytes "img".
		assertTrue(shown.toString(), shown.contains("root") && shown.contains("3 B"));
		// Row 1 is zdir, so this tap lists that folder.
		tap(sd, 1);
		// The count reaches 101 only once the second page has been appended.
		assertTrue(waitUntil(5000, () -> adapter(sd).getCount() == 101));
		assertEquals("f1100.txt", adapter(sd).getItem(100).name);
		assertTrue(router.requests.toString(), router.requests.toString().contains("path=sd/zdir/, page=1"));
		assertTrue(texts(sd.getWindow().getDecorView()).contains("root/zdir/"));
		// The left title goes back up one level, to the root listing.
		click(sd.findViewById(R.id.txt_left_title));
		awaitNames(sd, "adir", "zdir", "b.jpg");

		// The capacity item opens a dialog whose text gives sizes in GB.
		popupItem(sd, R.id.tv_sd_capactive);
		assertTrue(texts(latestDialogView()).toString().contains("GB"));
		// Row 2 is b.jpg, and tapping an image starts the picture viewer.
		tap(sd, 2);
		Intent pictures = shadowOf(sd).getNextStartedActivity();
		assertEquals(showPicturesActivity.class.getName(), pictures.getComponent().getClassName());
		List<Map<String, String>> data = (List<Map<String, String>>) pictures.getSerializableExtra("data");
		// The "position" extra indexes the "data" list, so the entry it points to has to be the
		// tapped file, whose url is baseUrl followed by its sd path.
		assertEquals(FileUtils.baseUrl + "sd/b.jpg", data.get(pictures.getIntExtra("position", -1)).get("url"));
	}

	@Test
	public void noCardIsRefusedAndAnEmptyCardShowsTheEmptyView() throws Exception {
		// An sd_st of "0" reports no card, so the dashboard shows the w_nosdcard dialog instead of
		// starting SdActivity.
		router.set("sd_st", "0");
		MetroMainAct dashboard = dashboard();
		dashboard.findViewById(42).performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertTrue(texts(latestDialogView()).contains(dashboard.getString(R.string.w_nosdcard)));

		// Opened directly with nothing in storage, the page hides the list and shows the empty
		// view.
		SdActivity sd = openSd();
		assertTrue(waitUntil(5000, () -> sd.findViewById(R.id.iv_nofile).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, sd.findViewById(R.id.lv_main).getVisibility());
		assertEquals(0, adapter(sd).getCount());
	}

	@Test
	public void downloadKeepsAnExistingLocalFile() throws Exception {
		// The remote file holds "hello" and the local copy already at the download target holds
		// "old", so the two can be told apart afterwards.
		write("docs/a.txt", "hello");
		File local = new File(SdActivity.getDownloadDir(), "docs/a.txt");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// The read permission is granted before the activity opens, so the download reaches the
		// file step.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		SdActivity sd = openSd();
		awaitNames(sd, "docs");
		tap(sd, 0);
		awaitNames(sd, "a.txt");

		// Swipe button 2 is download. Because docs/a.txt already exists locally, the new bytes
		// land in a(1).txt and the old file keeps "old", while the success text still names
		// Download/docs/a.txt.
		swipeButton(sd, 0, 2);
		File copy = new File(local.getParentFile(), "a(1).txt");
		String done = sd.getString(R.string.file_download_success, "\nDownload/docs/a.txt");
		assertTrue(waitUntil(5000, () -> texts(latestDialogView()).contains(done)));
		assertEquals("hello", read(copy));
		assertEquals("old", read(local));
		assertTrue(router.requests.contains("GET sd/docs/a.txt"));
	}

	@Test
	public void uploadAChosenLocalFileIntoTheOpenFolder() throws Exception {
		mkdir("docs");
		// The file to upload sits in external storage, where the chooser starts listing.
		File phone = new File(Environment.getExternalStorageDirectory(), "up.txt");
		Files.write(phone.toPath(), "data".getBytes(StandardCharsets.UTF_8));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		SdActivity sd = openSd();
		awaitNames(sd, "docs");
		tap(sd, 0);
		// The empty view shows once the new folder's empty listing has arrived.
		assertTrue(waitUntil(5000, () -> sd.findViewById(R.id.iv_nofile).getVisibility() == View.VISIBLE));

		popupItem(sd, R.id.tv_sd_localfiles);
		Intent pick = shadowOf(sd).getNextStartedActivity();
		assertEquals(localFileManager.class.getName(), pick.getComponent().getClassName());
		localFileManager chooser = Robolectric.buildActivity(localFileManager.class, pick).setup().get();
		ListView files = find(chooser.getWindow().getDecorView(), ListView.class, null);
		waitUntil(3000, () -> files.getChildCount() > 0);
		// Row 0 is taken to be up.txt, the file written above.
		files.performItemClick(files.getChildAt(0), 0, 0);
		click(find(chooser.getWindow().getDecorView(), Button.class, chooser.getString(R.string.upload)));
		// The chooser's result is handed back by hand, and this is what starts the upload into the
		// open folder.
		shadowOf(sd).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		awaitNames(sd, "up.txt");
		assertEquals("data", read(new File(router.storage, "docs/up.txt")));
		// The request log shows the upload-state post with count=1, one entry per chosen file.
		assertTrue(router.requests.toString().contains("POST sd_upload_state {count=1}"));
	}

	@Test
	public void openADownloadedFileThroughTheFileProvider() throws Exception {
		File picture = new File(SdActivity.getDownloadDir(), "p.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), "img".getBytes(StandardCharsets.UTF_8));
		localFileManager chooser = Robolectric.buildActivity(localFileManager.class,
				new Intent(RuntimeEnvironment.getApplication(), localFileManager.class)).setup().get();
		ListView files = find(chooser.getWindow().getDecorView(), ListView.class, null);
		waitUntil(3000, () -> files.getChildCount() > 0);
		files.performItemClick(files.getChildAt(0), 0, 0); // the "Download" folder
		// Both the adapter and the laid-out rows must hold exactly p.jpg, so getChildAt(0) below
		// is its row.
		waitUntil(3000, () -> files.getAdapter().getCount() == 1 && files.getChildCount() == 1);
		// A long press on a local file returns true and starts a view intent.
		assertTrue(files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(0), 0, 0));
		Intent view = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.id.parastar.mv007.fileprovider/external/Download/p.jpg", view.getData().toString());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void newFolderRefusesABadName() throws Exception {
		SdActivity sd = openSd();
		assertTrue(waitUntil(5000, () -> sd.findViewById(R.id.iv_nofile).getVisibility() == View.VISIBLE));
		popupItem(sd, R.id.tv_sd_newfolder);
		// Idling 700 ms lets the delayed dialog open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the dialog opens 600 ms later
		Dialog input = ShadowDialog.getLatestDialog();
		// A colon makes the name invalid, so a toast appears, the dialog stays open, and no
		// request carries the name, as checked below.
		type(input, "bad:name");
		assertEquals(sd.getString(R.string.filename_is_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		// A valid name creates the folder in storage and closes the dialog.
		type(input, "photos");
		awaitNames(sd, "photos");
		assertTrue(new File(router.storage, "photos").isDirectory());
		assertFalse(input.isShowing());
		assertFalse(router.requests.toString().contains("bad:name"));
	}

	@Test
	public void renameFromTheSwipeMenu() throws Exception {
		write("docs/a.txt", "A");
		SdActivity sd = openSd();
		awaitNames(sd, "docs");
		tap(sd, 0);
		awaitNames(sd, "a.txt");
		// Swipe button 0 is rename.
		swipeButton(sd, 0, 0);
		type(ShadowDialog.getLatestDialog(), "z.txt");
		awaitNames(sd, "z.txt");
		assertEquals("A", read(new File(router.storage, "docs/z.txt")));
		assertFalse(new File(router.storage, "docs/a.txt").exists());
	}

	@Test
	public void deleteOneFromTheSwipeMenuAndSeveralFromMultiSelect() throws Exception {
		// Eight files, f1 to f8. One swipe delete and then six multi-selected deletes make three
		// delete requests in all: 1 + 5 + 1.
		for (int i = 1; i <= 8; i++) write("f" + i + ".txt", "x");
		SdActivity sd = openSd();
		awaitNames(sd, "f1.txt", "f2.txt", "f3.txt", "f4.txt", "f5.txt", "f6.txt", "f7.txt", "f8.txt");
		// Swipe button 1 is delete, here of f1.txt.
		swipeButton(sd, 0, 1);
		awaitNames(sd, "f2.txt", "f3.txt", "f4.txt", "f5.txt", "f6.txt", "f7.txt", "f8.txt");

		popupItem(sd, R.id.tv_sd_multifiles);
		// In multi-select mode a tap marks a row instead of opening it; rows 0 to 5 are f2 to f7.
		for (int i = 0; i < 6; i++) tap(sd, i);
		click(sd.findViewById(R.id.shanchu));
		// Delete asks for confirmation, and the positive button confirms.
		click(latestDialogView().findViewById(R.id.btnPositive));
		awaitNames(sd, "f8.txt");
		assertEquals(Arrays.asList("f8.txt"), Arrays.asList(router.storage.list()));
		// At most five files go in one request: six take two.
		assertEquals(3, router.requests.stream().filter(r -> r.startsWith("POST sd_del")).count());
	}

	@Test
	public void searchByNameAndFilterByType() throws Exception {
		write("docs/notes.txt", "n");
		write("pics/p.jpg", "p");
		write("pics/q.txt", "q");
		SdActivity sd = openSd();
		awaitNames(sd, "docs", "pics");

		// The right title opens the search page.
		click(sd.findViewById(R.id.txt_right_title));
		Intent search = shadowOf(sd).getNextStartedActivity();
		searchViewActivity page = Robolectric.buildActivity(searchViewActivity.class, search).setup().get();
		find(page.getWindow().getDecorView(), EditText.class, null).setText("note");
		click(find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.w_searchfile)));
		// The search result comes back by hand and replaces the list with the matches.
		shadowOf(sd).receiveResult(search, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		awaitNames(sd, "notes.txt");
		swipeButton(sd, 0, 0); // a result is renamed in its own folder, not in the one searched from
		type(ShadowDialog.getLatestDialog(), "memo.txt");
		// After the rename, the list reloads at the root, where the search was started.
		awaitNames(sd, "docs", "pics");
		assertEquals("n", read(new File(router.storage, "docs/memo.txt")));

		click(sd.findViewById(R.id.txt_right_title)); // a name that nothing has: the empty view
		search = shadowOf(sd).getNextStartedActivity();
		page = Robolectric.buildActivity(searchViewActivity.class, search).setup().get();
		find(page.getWindow().getDecorView(), EditText.class, null).setText("zzz");
		click(find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.w_searchfile)));
		shadowOf(sd).receiveResult(search, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(waitUntil(5000, () -> sd.findViewById(R.id.iv_nofile).getVisibility() == View.VISIBLE));

		click(sd.findViewById(R.id.txt_right_title));
		search = shadowOf(sd).getNextStartedActivity();
		page = Robolectric.buildActivity(searchViewActivity.class, search).setup().get();
		// Tapping the all-images filter runs without any typed text.
		click(find(page.getWindow().getDecorView(), TextView.class, page.getString(R.string.page_wifi_disk_all_image)));
		shadowOf(sd).receiveResult(search, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		awaitNames(sd, "p.jpg");
		// A filter result keeps the path of the folder that holds it.
		assertEquals("sd/pics/", adapter(sd).getItem(0).path);
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		write("docs/a.txt", "A");
		SdActivity sd = openSd();
		awaitNames(sd, "docs");
		popupItem(sd, R.id.tv_sd_format);
		// Format runs only after confirmation, and afterwards storage is empty and the empty view
		// shows.
		click(latestDialogView().findViewById(R.id.btnPositive));
		assertTrue(waitUntil(5000, () -> sd.findViewById(R.id.iv_nofile).getVisibility() == View.VISIBLE));
		assertEquals(0, router.storage.list().length);
		assertEquals(sd.getString(R.string.file_format_success), ShadowToast.getTextOfLatestToast());
	}

	/** The name check and the reply parsers the jobs rest on. */
	@Test
	public void nameRulesAndReplyParsers() {
		// Each of these is refused: null, empty or blank, "." and "..", path separators, the
		// characters : * ? " < > |, a newline, and 256 characters.
		for (String bad : new String[] { null, "", "  ", ".", "..", "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b",
				"a<b", "a>b", "a|b", "a\nb", new String(new char[256]).replace('\0', 'x') }) {
			assertFalse(String.valueOf(bad), FileUtils.isValidFileName(bad));
		}
		// A leading dot, spaces, non-Latin text and exactly 255 characters all pass, so 255 is the
		// longest name allowed.
		for (String good : new String[] { "a", "a b.txt", ".hidden", "..a", "相片", new String(new char[255]).replace('\0', 'x') }) {
			assertTrue(good, FileUtils.isValidFileName(good));
		}

		// The reply gives the header fields first, then entries that each start with their own
		// path. The entry with size -1 is the directory, and &amp; is decoded to &.
		FileList list = FileUtils.parseFileList("<init>1</init><cnt>150</cnt><tcap>2048</tcap><free>512</free>"
				+ "<path>sd/d/</path><succ>1</succ><path>sd/d/</path><name>a&amp;b</name><size>-1</size>"
				+ "<succ>1</succ><path>sd/d/</path><name>c.txt</name><size>7</size><succ>0</succ>");
		assertEquals("sd/d/", list.path);
		assertEquals(150, list.total);
		// As asserted, tcap is read into page and free into pageSize.
		assertEquals(2048, list.page);
		assertEquals(512, list.pageSize);
		assertEquals(2, list.files.size());
		FileItem dir = list.files.get(0);
		assertTrue(dir.name, dir.name.equals("a&b") && dir.isDirectory());
		assertFalse(list.files.get(1).isDirectory());
		// A reply that carries only sd_st gives an empty file list instead of failing.
		assertEquals(0, FileUtils.parseFileList("<sd_st>4</sd_st>").files.size());

		assertEquals("1", FileUtils.parseRename("<rename>1</rename>").primary);
		// An exist reply maps to "2", which keeps it apart from the new-folder results "1" and
		// "0".
		assertEquals("2", FileUtils.parseNewFolder("<exist>1</exist>").primary);
		assertEquals("0", FileUtils.parseNewFolder("<new>0</new>").primary);
		assertEquals(1, FileUtils.parseFormat("<format>1</format>"));
		// The upload_file_id value is what ends up in localPath.
		assertEquals("120", FileUtils.parseStatus("<state>0</state><count>0</count><upload_file_id>120</upload_file_id>").localPath);
	}

	// ---- helpers

	/** The dashboard, logged in, as the launcher opens it. */
	private MetroMainAct dashboard() throws Exception {
		// The splash has to see a logged-in router before it moves on to the dashboard.
		router.loggedIn = true;
		BoltActivitySplash splash = Robolectric.buildActivity(BoltActivitySplash.class).setup().get();
		// The splash starts the dashboard asynchronously, so the test waits for its intent before
		// building the dashboard from it.
		assertTrue(waitUntil(8000, () -> shadowOf(splash).peekNextStartedActivity() != null));
		MetroMainAct dashboard = Robolectric.buildActivity(MetroMainAct.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		// Tests that tap the dashboard need its login to have finished first.
		assertTrue(waitUntil(8000, dashboard::isLoggedIn));
		return dashboard;
	}

	/** SdActivity with the intent the dashboard's Wi-Fi disk button sends (no extras). */
	private SdActivity openSd() {
		router.loggedIn = true;
		return Robolectric.buildActivity(SdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SdActivity.class)).setup().get();
	}

	/**
	 * mkdirs also creates any missing parent folders, and an existing folder is left as it is.
	 */
	private void mkdir(String rel) {
		new File(router.storage, rel).mkdirs();
	}

	private void write(String rel, String text) throws Exception {
		File f = new File(router.storage, rel);
		// Parent folders are created, so callers can pass nested paths such as docs/a.txt.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static FileAdapter adapter(SdActivity sd) {
		// The list may wrap its adapter, for example to add header or footer rows, so the loop
		// unwraps until the FileAdapter itself.
		ListAdapter a = ((ListView) sd.findViewById(R.id.lv_main)).getAdapter();
		while (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
		return (FileAdapter) a;
	}

	private static List<String> names(SdActivity sd) {
		List<String> out = new ArrayList<String>();
		for (FileItem f : adapter(sd).getItems()) out.add(f.name);
		return out;
	}

	/** Waits until the list shows exactly these names, in this order. */
	private static void awaitNames(SdActivity sd, String... expected) throws Exception {
		// Waiting also needs the list to be visible, so a matching but hidden list, as when the
		// empty view shows, does not count. The assert that follows gives a readable failure
		// message if the wait ran out.
		waitUntil(6000, () -> names(sd).equals(Arrays.asList(expected))
				&& sd.findViewById(R.id.lv_main).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList(expected), names(sd));
	}

	/** A tap on the row at this position. */
	private static void tap(SdActivity sd, int position) throws Exception {
		ListView list = (ListView) sd.findViewById(R.id.lv_main);
		// The row is laid out first, so the click passes a real view.
		list.performItemClick(row(list, position), position, position);
		// A condition that never holds turns waitUntil into a 100 ms pause after the tap.
		waitUntil(100, () -> false);
	}

	/** A tap on a button of the row's swipe menu (0 rename, 1 delete, 2 download). */
	private static void swipeButton(SdActivity sd, int position, int index) throws Exception {
		ViewGroup row = row((ListView) sd.findViewById(R.id.lv_main), position);
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
		waitUntil(100, () -> false);
	}

	/** The laid-out row view of this position. */
	private static ViewGroup row(ListView list, int position) throws Exception {
		// setSelection scrolls the row into view, and the wait covers the layout pass that places
		// it among the visible children.
		list.setSelection(position);
		assertTrue(waitUntil(3000, () -> position >= list.getFirstVisiblePosition()
				&& position - list.getFirstVisiblePosition() < list.getChildCount()));
		// Children are indexed from the first visible position, so the position is shifted by that
		// offset.
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A click after the app's rapid-click guard (500 ms) has passed. */
	private static void click(View v) throws Exception {
		// The 550 ms sleep is longer than the 500 ms guard.
		Thread.sleep(550);
		// performClick returns false when the view has no click listener, so this also proves the
		// view reacts to clicks.
		assertTrue(v.performClick());
		waitUntil(100, () -> false);
	}

	private static void popupItem(SdActivity sd, int id) throws Exception {
		// The "more" button opens a popup window, and the item is looked up inside its content
		// view.
		click(sd.findViewById(R.id.more));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(popup.findViewById(id));
	}

	/** Types into the input dialog and presses OK. */
	private static void type(Dialog dialog, String text) throws Exception {
		View root = dialog.getWindow().getDecorView();
		find(root, EditText.class, null).setText(text);
		// The OK button is found by its sd_ok label, in the same dialog as the text field.
		click(find(root, Button.class, RuntimeEnvironment.getApplication().getString(R.string.sd_ok)));
	}

	/**
	 * Whatever dialog the app showed last, so callers have to check it after the action that opens
	 * it.
	 */
	private static View latestDialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}
}
