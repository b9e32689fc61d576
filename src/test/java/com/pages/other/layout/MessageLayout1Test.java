/*
 * Checks the SMS page built from the router's message boxes. Rows are sorted newest first, unread
 * rows are marked, and "sms_ind" tracks the unread count. Opening a row reads it and offers reply.
 * A long-press forwards and the new-message button composes. Swipe removal asks before deleting. A
 * failed reload keeps the current rows, and a failed read of an unread message closes the page.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.SlideCutListView;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SMS box (dashboard side menu "sms"): both boxes of the router, newest first, unread marked; open, reply, delete. */
public class MessageLayout1Test extends PageCase {
	SlideCutListView list;

	/**
	 * Waits for both the adapter count and the child count, since column() and unreadDot() read
	 * laid-out children.
	 */
	private void openBox(int expected) throws Exception {
		open(ContentType.MACRO_CONTENT_SMSLayout);
		list = first(root(), SlideCutListView.class, null);
		await(() -> list.getAdapter().getCount() == expected && list.getChildCount() == expected);
	}

	/**
	 * Reads the given text view from each visible row, top to bottom.
	 */
	private List<String> column(int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * View 102 of a row is visible only when that message is unread.
	 */
	private boolean unreadDot(int row) {
		return list.getChildAt(row).findViewById(102).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsNewestFirstWithUnreadMarkedAndOpensReplyForwardAndCompose() throws Exception {
		openBox(4);
		// The four messages from both boxes are ordered by date, newest on top.
		assertEquals(Arrays.asList("05-03-24 19:40:12", "04-03-24 10:00:00", "03-03-24 12:30:45", "02-03-24 08:15:00"), column(103));
		assertEquals(Arrays.asList("+6281100002", "777", "+6281100002", "+6281100001"), column(101));
		assertEquals("See you at seven, bring the map.", column(104).get(0));
		assertTrue(unreadDot(0) && unreadDot(1));
		assertFalse(unreadDot(2) || unreadDot(3));
		// The second field of "sms_ind" equals the two unread rows.
		assertEquals("0,2,0", router.get("sms_ind"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		await(() -> !unreadDot(0));
		assertEquals("0,1,0", router.get("sms_ind"));
		// Opening row 0 marks it read, lowers the count to 1 and changes that message's stored
		// record, whose fields are separated by the U+001F character.
		assertTrue(router.get("sms_box0").contains("2\u001f1\u001f05-03-24"));
		dialogButton(activity.getString(R.string.sms_reply)).performClick();
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal(), reply.getIntExtra("CONTENT", -1));
		assertEquals("+6281100002", reply.getStringExtra("number"));

		// A long-press on row 2 starts the compose page carrying that message's text.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		assertEquals("On my way.", shadowOf(activity).getNextStartedActivity().getStringExtra("message"));
		first(root(), MessageLayout1.class, null).newMessageButton.performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal(), compose.getIntExtra("CONTENT", -1));
		// The new-message button starts the compose page with no number and no message.
		assertFalse(compose.hasExtra("number") || compose.hasExtra("message"));
	}

	@Test
	public void swipeDeletesOnlyAfterTheWarningIsConfirmed() throws Exception {
		openBox(4);
		MessageLayout1 page = first(root(), MessageLayout1.class, null);
		// Row 1 is the unread message from 777 holding "Balance 25000". Cancelling the warning
		// keeps it both on the router and in the list, and the 300 ms wait catches a late delete.
		page.onRemove(SlideCutListView.Direction.LEFT, 1);
		dialogButton(activity.getString(R.string.cancel)).performClick();
		waitUntil(300, () -> false);
		assertTrue(router.get("sms_box0").contains("Balance 25000"));
		assertEquals(4, list.getAdapter().getCount());

		page.onRemove(SlideCutListView.Direction.LEFT, 1);
		dialogButton(activity.getString(R.string.title_ok)).performClick();
		await(() -> list.getAdapter().getCount() == 3);
		assertFalse(router.get("sms_box0").contains("Balance 25000"));
		assertEquals(activity.getString(R.string.deleted), toast());
		// The deleted row was unread, so the unread count drops to 1.
		assertEquals("0,1,0", router.get("sms_ind"));
		waitUntil(300, () -> false);
		// After another pause the 777 row is still gone, so no reload brought it back.
		assertFalse(column(101).contains("777"));
	}

	@Test
	public void aReloadThatFailsKeepsTheListSoADeleteStillHitsTheRowShown() throws Exception {
		openBox(4);
		MessageLayout1 page = first(root(), MessageLayout1.class, null);
		// While logged out, the reload's sms_box request is sent but fails. The test waits until
		// that request is logged, plus 300 ms, before logging back in.
		router.loggedIn = false;
		int asked = router.requests.size();
		page.initViews();
		await(() -> router.requests.subList(asked, router.requests.size()).toString().contains("sms_box"));
		waitUntil(300, () -> false);
		router.loggedIn = true;

		// Row 1 must still be the "Balance 25000" message from the earlier load, so that message
		// is deleted and the row 0 message survives.
		page.onRemove(SlideCutListView.Direction.LEFT, 1);
		dialogButton(activity.getString(R.string.title_ok)).performClick();
		await(() -> list.getAdapter().getCount() == 3);
		assertFalse(router.get("sms_box0").contains("Balance 25000"));
		assertTrue(router.get("sms_box0").contains("See you at seven"));
	}

	@Test
	public void aFailedReadOfAnUnreadMessageClosesTheBox() throws Exception {
		openBox(4);
		// Answering sms_show with null fails the read of unread row 0, and the page then finishes.
		router.page("sms_show", (x, p) -> null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		await(() -> activity.isFinishing());
	}
}
