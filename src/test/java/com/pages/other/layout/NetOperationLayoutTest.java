/*
 * Tests the network operator page, reached from its row in the settings list, against the router's
 * netstatus, op_select_mode and op_registered values. Checking the manual radio (102) shows a
 * search row. Tapping that row fills operatorList, and tapping one of its rows registers that
 * operator. The list field is only assigned once the search row has appeared, so rows() must not
 * run before that.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.id.parastar.mv007.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Network operators (settings list row): manual selection, search, the list of found operators, register one. */
public class NetOperationLayoutTest extends PageCase {
	/**
	 * Assigned in the manual-search test once the search row is shown. rows() reads it, so it is
	 * null until then.
	 */
	ListView list;

	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row holds text views 201, 202 and 203 and a check box as its second child. For
			// example, the registered operator reads Carrier|Registered|4G|true.
			out.add(((TextView) row.findViewById(201)).getText() + "|" + ((TextView) row.findViewById(202)).getText() + "|"
					+ ((TextView) row.findViewById(203)).getText() + "|" + ((CheckBox) ((android.view.ViewGroup) row).getChildAt(1)).isChecked());
		}
		return out;
	}

	@Test
	public void manualSearchListsTheOperatorsAndRegistersOne() throws Exception {
		router.set("netstatus", "8");
		openFromSettings(R.string.networkoperatorssetting);
		NetOperationLayout page = first(root(), NetOperationLayout.class, null);
		RadioButton manual = page.findViewById(102);
		// Automatic (101) must be checked first, and no search row is shown.
		await(() -> ((RadioButton) page.findViewById(101)).isChecked());
		assertTrue(texts(page).stream().noneMatch(t -> t.equals(activity.getString(R.string.networkoperatorssetting_serach))));

		manual.performClick();
		// The click must both store select mode 1 on the router and show the search row before the
		// test taps it.
		await(() -> "1".equals(router.get("op_select_mode")) && texts(page).contains(activity.getString(R.string.networkoperatorssetting_serach)));
		list = page.operatorList;
		((View) first(page, TextView.class, activity.getString(R.string.networkoperatorssetting_serach)).getParent()).performClick();
		await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
		assertEquals(Arrays.asList("Carrier|Registered|4G|true", "Telco Two|Available|WCDMA|false", "Old Net|Forbidden|GSM/GPRS|false"), rows());

		list.getChildAt(1).performClick();
		// Tapping the second row must register 51010 on the router. That row then becomes the
		// checked, registered one, the former one reverts to Available, and no request carries
		// plmn=51011.
		await(() -> rows().get(1).endsWith("Registered|WCDMA|true"));
		assertEquals("51010", router.get("op_registered"));
		assertEquals("Carrier|Available|4G|false", rows().get(0));
		assertFalse(router.requests.toString().contains("plmn=51011"));
	}

	@Test
	public void aFailedSwitchFromManualPutsManualBack() throws Exception {
		router.set("netstatus", "8");
		router.set("op_select_mode", "1");
		openFromSettings(R.string.networkoperatorssetting);
		NetOperationLayout page = first(root(), NetOperationLayout.class, null);
		RadioButton manual = page.findViewById(102);
		await(manual::isChecked);

		// Logging the router out makes the switch back to automatic fail.
		router.loggedIn = false;
		((RadioButton) page.findViewById(101)).performClick();
		await(() -> activity.getString(R.string.operationfailed).equals(toast()));
		// After the failure toast, manual is checked again and the router's mode is still 1.
		assertTrue(manual.isChecked());
		assertEquals("1", router.get("op_select_mode"));
	}
}
