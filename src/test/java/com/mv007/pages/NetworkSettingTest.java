/*
 * Edits the network page: it waits for the APN spinner to load three profiles, switches to profile
 * 2, checks that an empty profile name is refused, then fills the profile fields, protocol,
 * network mode and connection mode and applies them. The test then reads the saved values from the
 * router keys and checks that the page reloads with them.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** Network page (side menu 1): connection mode, network mode and an APN profile, saved and reloaded. */
public class NetworkSettingTest extends PageTestCase {
	@Test
	public void savesAProfileAndMakesItActive() throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_NETWORK);
		Spinner apns = view(R.id.spnApnList);
		// Three entries with Default shown mean the router's profiles have loaded.
		await(() -> apns.getCount() == 3 && text(R.id.edtPname).equals("Default"));
		// profile 0 is the router's own and cannot be edited
		assertFalse(view(R.id.edtApn).isEnabled());
		assertEquals("APN2", apns.getItemAtPosition(2));
		assertTrue(((CheckBox) view(R.id.cbxConnectionMode)).isChecked());

		// setSelection takes effect through the main looper, so idle() must run before profile 2's
		// empty APN and name APN2 show in the fields.
		apns.setSelection(2);
		idle();
		assertTrue(view(R.id.edtApn).isEnabled());
		assertEquals("", text(R.id.edtApn));
		assertEquals("APN2", text(R.id.edtPname));
		type(R.id.edtPname, "");
		// An empty profile name is refused with a toast.
		apply();
		assertEquals(activity.getString(R.string.error_empty_profile_name), toast());

		type(R.id.edtPname, "Travel");
		type(R.id.edtApn, "travel.net");
		type(R.id.edtName, "bob");
		type(R.id.edtPwd, "pw");
		((Spinner) view(R.id.spnApnProtocol)).setSelection(2);
		((Spinner) view(R.id.spnNetworkMode)).setSelection(1);
		((CheckBox) view(R.id.cbxConnectionMode)).setChecked(false);
		apply();
		// The save ends when the edited profile 2 is the active one on the router and the success
		// toast has shown.
		await(() -> "2".equals(router.get("apn_active")) && activity.getString(R.string.operation_succeeds).equals(toast()));

		assertEquals("1", router.get("apn_mode"));
		assertEquals("Travel", router.get("apn2_name"));
		assertEquals("travel.net", router.get("apn2_apn"));
		assertEquals("bob", router.get("apn2_user"));
		assertEquals("pw", router.get("apn2_pwd"));
		// Protocol position 2 is stored as apn2_auth 2, and network mode position 1 as net_mode 1.
		assertEquals("2", router.get("apn2_auth"));
		assertEquals("1", router.get("dial_mode"));
		assertEquals("1", router.get("net_mode"));
		// the page reloads after the save: the new profile is the selected one
		await(() -> "Travel".equals(apns.getItemAtPosition(2)));
		// After the reload, profile 2 stays selected, the connection box is still unchecked and
		// the network mode is still position 1.
		assertEquals(2, apns.getSelectedItemPosition());
		assertFalse(((CheckBox) view(R.id.cbxConnectionMode)).isChecked());
		assertEquals(1, ((Spinner) view(R.id.spnNetworkMode)).getSelectedItemPosition());
	}
}
