/*
 * Checks the DMZ page, opened from the settings list by its row label. In these tests radio 102 is
 * the enable choice and radio 101 the other one. openPage waits until either radio is checked,
 * which shows the router state has loaded. Refused hosts show their error inside the page, and
 * none of them sends set_dmz.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.id.parastar.mv007.R;

import org.junit.Test;

/** DMZ (settings list row "DMZ"): enable with a LAN host, saved on the router and read back; bad hosts are refused. */
public class DMZLayoutTest extends PageCase {
	DMZLayout page;

	private void openPage() throws Exception {
		openFromSettings(R.string.setting_dmz);
		page = first(root(), DMZLayout.class, null);
		await(() -> ((RadioButton) page.findViewById(101)).isChecked() || ((RadioButton) page.findViewById(102)).isChecked());
	}

	private EditText ip() {
		return first(page, EditText.class, null);
	}

	@Test
	public void enabledHostIsSavedAndReadBack() throws Exception {
		openPage();
		((RadioButton) page.findViewById(102)).performClick();
		// The page's first EditText is the host address field.
		ip().setText("10.0.0.50");
		button(activity.getString(R.string.apply)).performClick();
		await(() -> activity.getString(R.string.operation_succeeds).equals(toast()));
		// An accepted host saves enable "1" and the address, and reopening shows both again.
		assertEquals("1", router.get("dmz_enable"));
		assertEquals("10.0.0.50", router.get("dmz_ip"));

		openPage();
		assertTrue(((RadioButton) page.findViewById(102)).isChecked());
		assertEquals("10.0.0.50", ip().getText().toString());
	}

	@Test
	public void hostOutsideTheLanOrTheRouterItselfIsRefused() throws Exception {
		openPage();
		((RadioButton) page.findViewById(102)).performClick();
		String[] hosts = { "10.0.0.256", "10.0.0.1", "10.1.0.5" };
		int[] errors = { R.string.dmz_error_invalidip, R.string.dmz_error_addressnotthesamesubnet, R.string.dmz_error_invalidip };
		for (int i = 0; i < hosts.length; i++) {
			ip().setText(hosts[i]);
			button(activity.getString(R.string.apply)).performClick();
			// The error is searched among the page's texts rather than read from a toast.
			assertTrue(hosts[i], texts(page).contains(activity.getString(errors[i])));
		}
		assertTrue(router.requests.stream().noneMatch(r -> r.contains("set_dmz")));
		// dmz_enable stays "0" because no refused host was saved.
		assertEquals("0", router.get("dmz_enable"));
	}
}
