package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Device information (home button 4): the about rows and the Wi-Fi range choice. */
public class DeviceInformationTest extends PageTestCase {
	private ListView rows;

	private void openLoaded() throws Exception {
		open(ContentType.MACRO_CONTENT_ABOUT);
		rows = view(R.id.lv1);
		await(() -> rows.getAdapter().getCount() > 0);
	}

	private View row(int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void showsTheRouterAndSavesTheWifiRange() throws Exception {
		router.set("imsi", "-1");
		openLoaded();
		// the IMSI row is left out when the router has none
		assertEquals(6, rows.getAdapter().getCount());
		assertEquals("SW-1.0.0", ((TextView) row(1).findViewById(R.id.t1_1)).getText().toString());
		assertEquals(router.get("imei"), ((TextView) row(3).findViewById(R.id.t1_1)).getText().toString());
		RadioGroup range = (RadioGroup) row(5).findViewById(R.id.rg);
		assertEquals(R.id.rb3, range.getCheckedRadioButtonId());

		String restart = activity.getString(R.string.info_wifirestart);
		range.findViewById(R.id.rb2).performClick();
		clickInDialog(restart, R.id.btnPositive);
		assertNull(dialog(restart));
		await(() -> "75".equals(router.get("wifiRange")) && activity.getString(R.string.operation_succeeds).equals(toast()));
		// the waiting dialog goes with the result
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// the page reloads: the saved range is the current one, so going back to 100 asks again
		await(() -> ((RadioGroup) row(5).findViewById(R.id.rg)).getCheckedRadioButtonId() == R.id.rb2);
		RadioGroup reloaded = (RadioGroup) row(5).findViewById(R.id.rg);
		assertEquals(View.VISIBLE, reloaded.getVisibility());
		reloaded.findViewById(R.id.rb3).performClick();
		assertNotNull(dialog(restart));
	}
}
