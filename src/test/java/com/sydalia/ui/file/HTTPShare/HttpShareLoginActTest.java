/*
 * Drives the HTTP share login against the router stub. logIn fills the URL, user and password
 * fields of the activity's layout and taps login. On success the activity starts FileAct_Imi with
 * type byte 1 and the URL plus a slash, saves the URL in its shared preferences, and the router
 * records rlogin 1. The test then opens that browser and waits for a file placed in the stub's
 * storage. A wrong password must leave the form open with the app's error message.
 */
package com.sydalia.ui.file.HTTPShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.file.imi.FileAct_Imi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testsupport.AppTestCase;

/** The HTTP share: log in to the router's storage with the remote-login account, then browse it. */
public class HttpShareLoginActTest extends AppTestCase {
	private HttpShareLoginAct openLogin() {
		return Robolectric.buildActivity(HttpShareLoginAct.class,
				new Intent(RuntimeEnvironment.getApplication(), HttpShareLoginAct.class)).setup().get();
	}

	private void logIn(HttpShareLoginAct act, String password) {
		act.layout.urlInput.setText(url());
		act.layout.usernameInput.setText("guest");
		act.layout.passwordInput.setText(password);
		act.layout.loginButton.performClick();
	}

	private static String url() {
		// The host comes from the router.host system property, falling back to 127.0.0.1.
		return "http://" + System.getProperty("router.host", "127.0.0.1");
	}

	@Test
	public void logsInAndBrowsesTheStorage() throws Exception {
		// Written into the router stub's storage folder so the file browser has an entry to list.
		Files.write(new File(router.storage, "shared.txt").toPath(), "x".getBytes());
		HttpShareLoginAct act = openLogin();
		logIn(act, "guest1");
		// peek leaves the intent queued, so the get on the next line still returns it.
		assertTrue(waitUntil(5000, () -> shadowOf(act).peekNextStartedActivity() != null));
		Intent browse = shadowOf(act).getNextStartedActivity();
		assertEquals(FileAct_Imi.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getByteExtra(FileAct_Imi.EXTRA_TYPE, (byte) 0));
		assertEquals(url() + "/", browse.getStringExtra("url"));
		assertEquals("1", router.get("rlogin"));
		// The URL is saved without the trailing slash, under EXTRA_URL in the EXTRA_HTTP_SHARE
		// preferences.
		assertEquals(url(), act.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE, Context.MODE_PRIVATE)
				.getString(HttpShareLoginAct.EXTRA_URL, ""));

		FileAct_Imi files = Robolectric.buildActivity(FileAct_Imi.class, browse).setup().get();
		assertTrue(waitUntil(5000, () -> texts(files.findViewById(R.id.file_path_list)).contains("shared.txt")));
	}

	@Test
	public void aWrongPasswordStaysOnTheForm() throws Exception {
		HttpShareLoginAct act = openLogin();
		logIn(act, "wrong");
		assertTrue(waitUntil(5000, () -> ShadowToast.getLatestToast() != null));
		assertEquals(App.errorMessage, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
		// The router records the failed login as rlogin 0.
		assertEquals("0", router.get("rlogin"));
	}
}
