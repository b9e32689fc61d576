package com.mv007.pages;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.AppTestCase;

/** Opens a settings page the way the dashboard does (CommonActivity, int extra CONTENT), logged in. */
abstract class PageTestCase extends AppTestCase {
	CommonActivity activity;
	private final List<ActivityController<CommonActivity>> opened = new ArrayList<ActivityController<CommonActivity>>();

	CommonActivity open(ContentType page) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("CONTENT", page.ordinal()));
	}

	CommonActivity open(Intent intent) throws Exception {
		router.loggedIn = true;
		ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		opened.add(controller);
		activity = controller.get();
		return activity;
	}

	/** Closes the pages, which stops their polling threads and timers. */
	@After
	public void closePages() {
		for (ActivityController<CommonActivity> c : opened) c.pause().stop().destroy();
	}

	/** Waits for a condition while the page's threads post to the main looper. */
	void await(Callable<Boolean> condition) throws Exception {
		await(8000, condition);
	}

	void await(long millis, Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", waitUntil(millis, condition));
	}

	/** The showing dialog whose tvMessage (or tvTitle) reads this text, or null. */
	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			for (int id : new int[] { R.id.tvMessage, R.id.tvTitle }) {
				View v = d.findViewById(id);
				if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return d;
			}
		}
		return null;
	}

	/** Lets the main looper run what is posted (spinner selections, page callbacks). */
	static void idle() throws Exception {
		waitUntil(0, () -> true);
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The title bar's Apply button. */
	void apply() {
		Button button = find(activity.getWindow().getDecorView(), "Apply");
		assertTrue("no Apply button", button != null);
		button.performClick();
	}

	/** Clicks a button of the showing dialog with this message. */
	void clickInDialog(String message, int id) {
		Dialog dialog = dialog(message);
		assertTrue("no dialog: " + message, dialog != null);
		dialog.findViewById(id).performClick();
	}

	String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static Button find(View view, String text) {
		for (Button b : find(view, Button.class)) if (text.contentEquals(b.getText()) && b.getVisibility() == View.VISIBLE) return b;
		return null;
	}
}
