/*
 * Drives the firmware-update page through the router's FOTA states: check, download with pause and
 * resume, install, then reboot. It also covers the no-update, failed-download, low-battery and
 * reopened-during-failed-install cases. Router keys such as fota_state, fota_dl and fota_done show
 * what the page asked for. Dialogs are found by their message text and given up to 15 seconds to
 * appear. word() checks that button images are drawn in the color2 tint.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Firmware update (side menu 4) against the stand-in's FOTA state machine, polled once a second. */
public class UpdateTest extends PageTestCase {
	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_FOTA);
		await(() -> text(R.id.tvCurrentVersion).equals(router.get("swver")));
	}

	/**
	 * isShown is true only when the view and every ancestor are visible, so a hidden container
	 * also counts as not shown.
	 */
	private boolean shown(int id) {
		return view(id).isShown();
	}

	/** The showing FOTA dialog with this message, once it is there. */
	private Dialog awaitDialog(int message) throws Exception {
		String text = activity.getString(message);
		// Allows up to 15000 ms, since each FOTA step advances only as the page polls.
		await(15000, () -> dialog(text) != null);
		return dialog(text);
	}

	/** The button's image as the page tints it: its word in the tint on a transparent ground. */
	private Bitmap word(int id) {
		// Rasterizes the button drawable and counts pixels exactly equal to color2. A 100x40 image
		// has 4000 pixels, so it passes only with 1 to 1999 tinted pixels: a blank or fully filled
		// image fails.
		Bitmap image = drawn(((ImageView) view(id)).getDrawable());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int tinted = 0;
		for (int p : pixels) if (p == activity.getResources().getColor(R.color.color2)) tinted++;
		assertTrue("no word on the button", tinted > 0 && tinted < pixels.length / 2);
		return image;
	}

	private String textIn(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Native graphics mode makes the drawables render real pixels, which word() needs in order to
	 * count tinted ones.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void checksDownloadsWithPauseInstallsAndReboots() throws Exception {
		openLoaded();
		assertTrue(!shown(R.id.btnDownload));
		word(R.id.btnCheckNewVersion);
		view(R.id.btnCheckNewVersion).performClick();
		await(() -> shown(R.id.btnDownload) && text(R.id.tvNewVersionNote).contains("SW-1.1.0"));
		// The download and cancel buttons must carry different words.
		assertFalse(word(R.id.btnDownload).sameAs(word(R.id.btnCancel)));
		assertTrue(text(R.id.tvNewVersionNote).contains("5.0MB"));
		assertTrue(text(R.id.tvNewVersionNote).contains("2024-05-06 07:08:09"));
		assertEquals("Fixes and improvements", text(R.id.tvNewInfo));

		view(R.id.btnDownload).performClick();
		Dialog download = awaitDialog(R.string.download_str);
		await(() -> textIn(download, R.id.tvPercent).endsWith("%") && textIn(download, R.id.btnRight).equals("Pause"));
		download.findViewById(R.id.btnRight).performClick();
		// Pausing sets fota_dl to "4" and turns the button into Continue. fota_done must then stay
		// unchanged through a 1.5 s wait, which shows the download really stopped.
		await(() -> "4".equals(router.get("fota_dl")) && textIn(download, R.id.btnRight).equals("Continue"));
		String pausedAt = router.get("fota_done");
		waitUntil(1500, () -> false);
		assertEquals(pausedAt, router.get("fota_done"));
		download.findViewById(R.id.btnRight).performClick();

		// the finished download moves the router to state 3; the page then asks it to install
		awaitDialog(R.string.install_str);
		Dialog reboot = awaitDialog(R.string.fota_dialog_rebootmsg);
		// The page itself sent the install request, and the router now reports state 4 while the
		// reboot dialog is up.
		assertTrue(router.requests.stream().anyMatch(r -> r.startsWith("POST fota_op {install=1}")));
		assertEquals("4", router.get("fota_state"));
		reboot.findViewById(R.id.btnReboot).performClick();
		await(() -> "0".equals(router.get("fota_state")));
		// Rebooting returns the router to state 0 running the new version.
		assertEquals("SW-1.1.0", router.get("swver"));
	}

	@Test
	public void noUpdateFailedDownloadAndLowBatteryEachGetTheirAnswer() throws Exception {
		// An empty new-version value makes the check answer with the no-update toast, and the
		// state stays 0.
		router.set("fota_new_version", "");
		openLoaded();
		view(R.id.btnCheckNewVersion).performClick();
		await(() -> activity.getString(R.string.page_fota_no_update).equals(toast()));
		assertEquals("0", router.get("fota_state"));

		router.set("fota_new_version", "SW-1.1.0");
		router.set("fota_dl_error", "1");
		// Download failure is switched on and the battery set to 10, so the retry below leads into
		// the low-power install refusal.
		router.set("batt_p", "10");
		view(R.id.btnCheckNewVersion).performClick();
		await(() -> shown(R.id.btnDownload));
		view(R.id.btnDownload).performClick();
		Dialog failed = awaitDialog(R.string.error_download_fail);
		assertEquals(activity.getString(R.string.title_retry), textIn(failed, R.id.btnRight));
		failed.findViewById(R.id.btnRight).performClick();

		Dialog lowBattery = awaitDialog(R.string.error_install_lowpower);
		// The low-battery refusal shows up as install result "5".
		assertEquals("5", router.get("fota_install_result"));
		lowBattery.findViewById(R.id.btnReboot).performClick();
		await(() -> "0".equals(router.get("fota_state")) && shown(R.id.btnCheckNewVersion));
		// Rebooting after the refusal keeps the old version.
		assertEquals("SW-1.0.0", router.get("swver"));
	}

	@Test
	public void reopenedDuringAFailingInstallOffersTheReboot() throws Exception {
		// Seeds state 3 with a failed install, so opening the page goes straight to the
		// install-failure dialog and its reboot button.
		router.set("fota_state", "3");
		router.set("fota_install_result", "1");
		router.set("fota_install_error", "1");
		open(ContentType.MACRO_CONTENT_FOTA);
		Dialog failed = awaitDialog(R.string.error_install_fail);
		assertNotNull(failed.findViewById(R.id.btnReboot));
		failed.findViewById(R.id.btnReboot).performClick();
		await(() -> "0".equals(router.get("fota_state")));
		assertEquals("SW-1.0.0", router.get("swver"));
	}
}
