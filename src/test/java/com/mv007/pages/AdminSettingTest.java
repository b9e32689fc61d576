/*
 * Drives the admin page through CommonActivity: the saved preferences fill the name field, Apply
 * posts the new credentials, and on success the page finishes and the router is logged out. A
 * reply that is the login page counts as a failure.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Admin page (side menu 2): shows the stored login, saves new credentials, then logs out. */
public class AdminSettingTest extends PageTestCase {
	@Test
	public void savesCredentialsAndLogsOut() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Preferences under the package name with record set make the page show the saved user
		// admin.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("username", "admin").putString("password", "admin").putBoolean("record", true).commit();
		open(ContentType.MACRO_CONTENT_Setting_ADMIN);
		assertEquals("admin", text(R.id.edtAdminName));

		type(R.id.edtAdminName, "boss");
		apply();
		assertEquals(activity.getString(R.string.error_invalid_loginadmin), toast());
		// The name boss alone is rejected with a toast and nothing reaches the router.
		assertEquals("admin", router.get("admin_user"));

		type(R.id.edtAdminName, "manager");
		type(R.id.edtAdminPassword, "Secret9");
		apply();
		// Finishing and the logout come after the save; the login_exit post shows in
		// router.requests.
		await(() -> activity.isFinishing() && !router.loggedIn);
		assertEquals("manager", router.get("admin_user"));
		assertEquals("Secret9", router.get("admin_pwd"));
		await(() -> activity.getString(R.string.login_logoutsuccess).equals(toast()));
		assertTrue(router.requests.stream().anyMatch(r -> r.startsWith("POST login_exit")));
		assertFalse(router.loggedIn);
	}

	@Test
	public void theLoginPageInReplyIsNoSuccess() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_ADMIN);
		// Logging out first makes the router answer with the login page, so the page shows
		// operationfailed, stays open and leaves admin_user as it was.
		router.loggedIn = false;
		type(R.id.edtAdminName, "manager");
		type(R.id.edtAdminPassword, "Secret9");
		apply();
		await(() -> activity.getString(R.string.operationfailed).equals(toast()));
		assertFalse(activity.isFinishing());
		assertEquals("admin", router.get("admin_user"));
	}
}
