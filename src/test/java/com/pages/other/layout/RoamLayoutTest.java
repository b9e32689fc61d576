/*
 * Opens the roaming page from the settings list and checks that its two radio buttons, 101 and
 * 102, reflect the router's stk_roam value and write it back. openPage waits until either radio is
 * checked, which marks the end of the first read. A second openPage starts a new activity, so the
 * saved value is read back from the router.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.id.parastar.mv007.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Data roaming (settings list row "Roaming"): the choice is saved on the router and read back. */
public class RoamLayoutTest extends PageCase {
	private RoamLayout openPage() throws Exception {
		openFromSettings(R.string.roaming);
		RoamLayout page = first(root(), RoamLayout.class, null);
		// Either radio being checked shows that the page has loaded the router's setting.
		await(() -> ((RadioButton) page.findViewById(101)).isChecked() || ((RadioButton) page.findViewById(102)).isChecked());
		return page;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void choiceIsSavedAndReadBack() throws Exception {
		RoamLayout page = openPage();
		assertTrue(((RadioButton) page.findViewById(101)).isChecked());
		// checked and unchecked look different
		assertFalse(drawn(((RadioButton) page.findViewById(101)).getButtonDrawable()).sameAs(drawn(((RadioButton) page.findViewById(102)).getButtonDrawable())));
		((RadioButton) page.findViewById(102)).performClick();
		await(() -> activity.getString(R.string.operation_succeeds).equals(toast()));
		// Choosing 102 stores 0 under stk_roam.
		assertEquals("0", router.get("stk_roam"));

		page = openPage();
		assertTrue(((RadioButton) page.findViewById(102)).isChecked());
	}

	@Test
	public void lockedSimDisablesTheChoice() throws Exception {
		// With the router's pin value set to 2, the page must show the PIN-locked text and disable
		// both choices.
		router.set("pin", "2");
		RoamLayout page = openPage();
		assertTrue(texts(page).contains(activity.getString(R.string.pinsetting_remainingofattempts_pinlocked)));
		assertFalse(page.findViewById(101).isEnabled() || page.findViewById(102).isEnabled());
	}
}
