/*
 * Walks a USSD session on the page opened from settings. Send uses the code the field starts with,
 * *123#, and the reply and a send echo line appear. Choosing a spinner item and typing a digit
 * answers the menu. The router records ussd_sent, ussd_answered and ussd_action, and cancel must
 * only be enabled while a session is open.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.id.parastar.mv007.R;

import org.junit.Test;

/** USSD (settings list row "USSD"): send a code, the network's reply is shown; answer its menu; cancel. */
public class USSDLayoutTest extends PageCase {
	@Test
	public void sentCodeShowsTheReplyAndTheAnswerItsResult() throws Exception {
		openFromSettings(R.string.setting_ussd);
		USSDLayout page = first(root(), USSDLayout.class, null);
		Button send = button(activity.getString(R.string.ussd_send));
		Button cancel = button(activity.getString(R.string.cancel));
		await(() -> send.isEnabled());
		assertFalse(cancel.isEnabled());

		send.performClick();
		await(() -> texts(page).contains("1 Balance 2 Packages"));
		assertEquals("*123#", router.get("ussd_sent"));
		assertTrue(texts(page).contains(activity.getString(R.string.ussd_send) + ": *123#"));
		assertTrue(cancel.isEnabled());

		((Spinner) first(page, Spinner.class, null)).setSelection(1);
		// Gives the spinner's selection time to take effect before the answer is typed.
		waitUntil(200, () -> false);
		first(page, EditText.class, null).setText("1");
		send.performClick();
		await(() -> texts(page).contains("Balance 25000, valid to 30-04-24"));
		assertEquals("1", router.get("ussd_answered"));
		assertFalse(cancel.isEnabled());

		// Remembers the request count, so only requests made by the next send, which the page
		// rejects as invalid input, are inspected.
		int sent = router.requests.size();
		send.performClick();
		assertTrue(texts(page).contains(activity.getString(R.string.w_errorinvalidinput)));
		waitUntil(300, () -> false);
		// Within that window, no ussd_ request other than ussd_res may have been sent.
		assertTrue(router.requests.subList(sent, router.requests.size()).stream().noneMatch(r -> r.contains("ussd_")
				&& !r.contains("ussd_res")));

		first(page, EditText.class, null).setText("*555#");
		send.performClick();
		// A new code opens a session again. Cancel ends it, and the router records action 0.
		await(() -> cancel.isEnabled());
		cancel.performClick();
		await(() -> !cancel.isEnabled());
		assertEquals("*555#", router.get("ussd_sent"));
		assertEquals("0", router.get("ussd_action"));
	}
}
