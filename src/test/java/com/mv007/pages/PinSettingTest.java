/*
 * Checks the SIM PIN page against the router's "pin" and "pin_tries" keys. As these tests assert,
 * "pin" is "0" while the PIN is off and "1" once it is on. It becomes "3" after the last wrong
 * try, when the page switches to asking for the PUK. Each test first waits for the attempts label,
 * so the page shows the router's state before anything is typed.
 */
package com.mv007.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

/** SIM PIN page (the dashboard's PIN/PUK button): the form follows the SIM state and shows the tries left. */
public class PinSettingTest extends PageTestCase {
	/**
	 * For example, openShowing("3") waits for "3 " followed by the value_times_attempt text.
	 */
	private void openShowing(String attempts) throws Exception {
		open(ContentType.MACRO_CONTENT_Setting_Advance_PIN);
		await(() -> text(R.id.tvAttempt).equals(attempts + " " + activity.getString(R.string.value_times_attempt)));
	}

	/**
	 * The PUK field counts as shown when its parent container is visible.
	 */
	private boolean pukShown() {
		return ((View) view(R.id.edtPuk).getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void wrongPinCostsATryThenTheRightOneEnablesIt() throws Exception {
		openShowing("3");
		assertEquals(activity.getString(R.string.title_enable_pin), ((Spinner) view(R.id.spnPinOperation)).getSelectedItem());
		type(R.id.edtPin, "0000");
		apply();
		// A wrong PIN drops the shown tries from 3 to 2 and reports failure, while "pin" stays
		// "0".
		await(() -> text(R.id.tvAttempt).startsWith("2 ") && activity.getString(R.string.toast_operate_fail).equals(toast()));
		assertEquals("0", router.get("pin"));

		type(R.id.edtPin, "1234");
		apply();
		await(() -> activity.isFinishing());
		assertEquals("1", router.get("pin"));
		// The right PIN enables the lock and resets the router's try counter to 3.
		assertEquals("3", router.get("pin_tries"));
	}

	@Test
	public void changesThePin() throws Exception {
		router.set("pin", "1");
		openShowing("3");
		((Spinner) view(R.id.spnPinOperation)).setSelection(1);
		// Selecting item 1 (the change operation) only shows the PUK field after the looper runs
		// the spinner's listener, hence idle() before checking it.
		idle();
		assertTrue(pukShown());
		type(R.id.edtPuk, "1234");
		type(R.id.edtPin, "9876");
		apply();
		await(() -> activity.isFinishing());
		// The new PIN from edtPin becomes the router's sim_pin, and the lock stays enabled.
		assertEquals("9876", router.get("sim_pin"));
		assertEquals("1", router.get("pin"));
	}

	@Test
	public void lastWrongPinAsksForThePukWhichUnblocks() throws Exception {
		router.set("pin", "2");
		router.set("pin_tries", "1");
		openShowing("1");
		type(R.id.edtPin, "1111");
		apply();
		// With one try left, a wrong PIN switches the label to "10 ", shows the PUK field and sets
		// "pin" to "3".
		await(() -> text(R.id.tvAttempt).startsWith("10 ") && pukShown());
		assertEquals("3", router.get("pin"));

		type(R.id.edtPuk, "1234");
		type(R.id.edtPin, "4321");
		apply();
		// A four-digit PUK is refused with info_input_puk; the eight-digit one below unblocks the
		// SIM and stores the new PIN.
		assertEquals(activity.getString(R.string.info_input_puk), toast());
		type(R.id.edtPuk, "12345678");
		apply();
		await(() -> activity.isFinishing());
		assertEquals("1", router.get("pin"));
		assertEquals("4321", router.get("sim_pin"));
	}

	@Test
	public void pinMustBeThreeToEightDigits() throws Exception {
		openShowing("3");
		type(R.id.edtPin, "12");
		apply();
		assertEquals(activity.getString(R.string.error_short_pin), toast());
		type(R.id.edtPin, "12a4");
		apply();
		assertEquals(activity.getString(R.string.error_invalid_pin), toast());
		type(R.id.edtPin, "123456789");
		apply();
		assertEquals(activity.getString(R.string.error_long_pin), toast());
		assertTrue(router.requests.stream().noneMatch(r -> r.startsWith("POST set_pin")));
		assertEquals("3", router.get("pin_tries"));
	}
}
