/*
 * Drives the SMS writing page through CommonActivity, started with the CONTENT extra set to the
 * new/reply/add content type and a number extra. The send helper fills the page's two text fields,
 * taps send and waits for the activity to finish. Each test then checks the toast, the router's
 * sms_box1 value and the request log.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Writing an SMS (the SMS box's reply, forward and new button open it with the number or the text). */
public class MessageLayoutNewTest extends PageCase {
	private void send(String number, String text) throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal()).putExtra("number", number));
		List<EditText> fields = all(root(), EditText.class);
		// The page must prefill the first field from the number extra. The field is set again
		// anyway before sending.
		assertEquals(number, fields.get(0).getText().toString());
		fields.get(0).setText(number);
		fields.get(1).setText(text);
		button(activity.getString(R.string.smsnew_send)).performClick();
		await(() -> activity.isFinishing());
	}

	@Test
	public void sentMessageGoesToTheOutbox() throws Exception {
		send("+6281100002", "Running late, 10 minutes & counting");
		assertEquals(activity.getString(R.string.operation_succeeds), toast());
		String outbox = router.get("sms_box1");
		assertTrue(outbox, outbox.contains("\u001f5\u001f"));
		assertTrue(outbox, outbox.endsWith("\u001f+6281100002\u001fRunning late, 10 minutes & counting"));
	}

	@Test
	public void emptyNumberIsRefused() throws Exception {
		String outbox = router.get("sms_box1");
		send("", "Hello");
		assertEquals(activity.getString(R.string.operation_failed), toast());
		// An empty number still ends the page, but with the failure toast. The outbox must be
		// unchanged, and the request log must hold exactly one POST to sms_send.
		assertEquals(outbox, router.get("sms_box1"));
		assertEquals(1, router.requests.stream().filter(r -> r.startsWith("POST sms_send")).count());
	}
}
