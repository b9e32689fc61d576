/*
 * Exercises the SMS page opened in CommonActivity, finding its views by the numeric ids the page
 * assigns. The message list fills from the router, and radio button 302 switches to the contact
 * list. The phone book test chains three flows: removing a row by swipe through onRemove, adding a
 * contact on a second page started for a result, and handing that result back to the first
 * activity so the list reloads. The other tests check row reuse in the message adapter and that a
 * failed read closes the page.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.id.parastar.mv007.R;
import com.pages.other.utils.SlideCutListView;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** SMS with the phone book tab: the router's contacts are listed, a swipe deletes one, the new button adds one. */
public class MessageLayoutTest extends PageCase {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneBookTabListsDeletesAndAddsContacts() throws Exception {
		CommonActivity sms = open(ContentType.MACRO_CONTENT_SMSLayoutNew);
		MessageLayout page = first(root(), MessageLayout.class, null);
		// Waiting for four message rows makes sure the first load from the router has finished
		// before the tab is switched.
		await(() -> page.messageListView.getChildCount() == 4);
		((RadioButton) page.findViewById(302)).performClick();
		await(() -> page.contactListView.getChildCount() == 2);
		// the checked tab looks different from the other
		assertFalse(drawn(page.findViewById(302).getBackground()).sameAs(drawn(page.findViewById(301).getBackground())));
		// texts yields a name and then a number for each contact row, so two rows give four
		// strings.
		assertEquals(Arrays.asList("Ayu", "+6281100002", "Office", "0215550000"), texts(page.contactListView));

		// Calls the swipe handler directly for row 0. The wait on the router's pb value makes sure
		// the deletion has reached the router before the list is checked.
		page.onRemove(SlideCutListView.Direction.LEFT, 0);
		await(() -> !router.get("pb").contains("Ayu"));
		assertEquals(Arrays.asList("Office", "0215550000"), texts(page.contactListView));

		page.newMessageButton.performClick();
		ShadowActivity.IntentForResult add = shadowOf(sms).getNextStartedActivityForResult();
		// The new button starts the add page for a result with request code 205. Its intent is
		// opened as a separate CommonActivity, which replaces the activity field, so root() and
		// button() now search the add page.
		assertEquals(205, add.requestCode);
		open(add.intent);
		List<EditText> fields = all(root(), EditText.class);
		fields.get(0).setText("Budi");
		fields.get(1).setText("+628123456");
		button(activity.getString(R.string.phonebook_save)).performClick();
		await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The add page reports RESULT_OK, and the router stores the contact as the name, a unit
		// separator, then the number.
		assertTrue(router.get("pb").contains("Budi\u001f+628123456"));

		// Handing the result back to the first activity makes the list reload. The new contact
		// appears after the remaining one.
		shadowOf(sms).receiveResult(add.intent, Activity.RESULT_OK, null);
		await(() -> page.contactListView.getChildCount() == 2);
		assertEquals(Arrays.asList("Office", "0215550000", "Budi", "+628123456"), texts(page.contactListView));
	}

	@Test
	public void aRowOfAReadMessageReusedForAnUnreadOneShowsTheMarker() throws Exception {
		open(ContentType.MACRO_CONTENT_SMSLayoutNew);
		MessageLayout page = first(root(), MessageLayout.class, null);
		await(() -> page.messageListView.getChildCount() == 4);
		// newest first: 0 is unread, 3 is read
		View row = page.messageAdapter.getView(3, null, page.messageListView);
		// Row 3 is a read message, so its unread marker, view 102, starts hidden.
		assertEquals(View.GONE, row.findViewById(102).getVisibility());
		// Passing that same row as convertView for unread row 0 must make the marker visible
		// again, so a reused row cannot keep the hidden state.
		page.messageAdapter.getView(0, row, page.messageListView);
		assertEquals(View.VISIBLE, row.findViewById(102).getVisibility());
	}

	@Test
	public void aFailedReadOfAnUnreadMessageClosesThePage() throws Exception {
		open(ContentType.MACRO_CONTENT_SMSLayoutNew);
		MessageLayout page = first(root(), MessageLayout.class, null);
		await(() -> page.messageListView.getChildCount() == 4);
		// With sms_show answering null, reading unread row 0 fails, and the page must then finish.
		router.page("sms_show", (x, p) -> null);
		page.messageListView.performItemClick(page.messageListView.getChildAt(0), 0, 0);
		await(() -> activity.isFinishing());
	}
}
