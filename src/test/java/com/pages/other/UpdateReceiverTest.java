/*
 * Checks UpdateReceiver against its "UpdateReceiver" preferences. A broadcast without the
 * update_on flag shows no dialog. With the flag set it shows the update reminder. The reminder's
 * positive button starts CommonActivity on the firmware page, identified by the FOTA ordinal in
 * "CONTENT". Pressing the button does not clear the flag.
 */
package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sydalia.ui.Main.CommonActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppTestCase;

/** UpdateReceiver: with "update_on" set it reminds of the update; "Update" opens the firmware page. */
public class UpdateReceiverTest extends AppTestCase {
	@Test
	public void remindsOnlyWhenTheUpdateFlagIsOnAndOpensTheFirmwarePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("UpdateReceiver", 0);
		deliver(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putBoolean("update_on", true).commit();
		deliver(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("System update available", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work queued on the main looper, so the activity start is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), next.getIntExtra("CONTENT", -1));
		// The flag is still set after the button is pressed.
		assertTrue(prefs.getBoolean("update_on", false));
	}

	/**
	 * Sends an explicit broadcast to the receiver, then pauses 100 ms so it can handle it before
	 * the dialog is checked.
	 */
	private static void deliver(Application app) throws Exception {
		app.sendBroadcast(new Intent(app, UpdateReceiver.class));
		waitUntil(100, () -> false);
	}
}
