package com.zennora.set;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import testsupport.AppTestCase;

/**
 * Opens an advanced settings page the way its menu does (CommonActivity with the int extra CONTENT), logged in;
 * the pages build their views in code, so views are found by type and order, buttons by their text.
 */
public abstract class ZennoraPageTestCase extends AppTestCase {
	protected CommonActivity activity;

	protected CommonActivity open(ContentType page) throws Exception {
		router.loggedIn = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("CONTENT", page.ordinal());
		activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		return activity;
	}

	/** Waits while the page's threads post to the main looper. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", waitUntil(8000, condition));
	}

	/** The page's views of a type, in layout order. */
	protected <T extends View> List<T> all(Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/** The visible view whose text is this, under the root. */
	protected static TextView withText(View root, String text) {
		for (TextView v : find(root, TextView.class)) if (text.contentEquals(v.getText()) && v.isShown()) return v;
		return null;
	}

	/** Clicks the visible view with this text on the page. */
	protected void click(String text) {
		TextView v = withText(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		v.performClick();
	}

	/** The dialog on top (the page's own dialogs and the loader are Dialogs). */
	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The visible input fields of the dialog on top. */
	protected static List<android.widget.EditText> dialogFields() {
		List<android.widget.EditText> out = find(dialog().getWindow().getDecorView(), android.widget.EditText.class);
		out.removeIf(e -> !e.isShown());
		return out;
	}

	/** Clicks the view with this text in the dialog on top. */
	protected static void clickInDialog(String text) {
		TextView v = withText(dialog().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in the dialog", v);
		v.performClick();
	}

	/** Taps the add row (the last row) of a list. */
	protected static void tapAddRow(ListView list) throws Exception {
		waitUntil(100, () -> false);
		((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
	}

	/** Types the values into the visible fields of the dialog on top, in order, and clicks its OK. */
	protected static void enter(String... values) {
		for (int i = 0; i < values.length; i++) dialogFields().get(i).setText(values[i]);
		clickInDialog("OK");
	}

	/** The dialog on top shows this message. */
	protected boolean dialogShows(int message) {
		return texts(dialog().getWindow().getDecorView()).contains(string(message));
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	/** Saves went out and the page closed itself, as every page does after a save. */
	protected void awaitFinished() throws Exception {
		await(() -> activity.isFinishing());
	}
}
