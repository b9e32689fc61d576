package com.pages.other.layout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.AppTestCase;

/** Opens the pages of com.pages the way the program does: CommonActivity with the int extra CONTENT, logged in. */
abstract class PageCase extends AppTestCase {
	CommonActivity activity;

	CommonActivity open(Intent intent) {
		router.loggedIn = true;
		activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		return activity;
	}

	CommonActivity open(ContentType page) {
		return open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("CONTENT", page.ordinal()));
	}

	/** Opens the settings list, taps the row with this title and opens the page that the tap starts. */
	CommonActivity openFromSettings(int titleRes) {
		CommonActivity settings = open(ContentType.MACRO_CONTENT_SETTING);
		TextView title = first(settings.getWindow().getDecorView(), TextView.class, settings.getString(titleRes));
		assertNotNull("no settings row " + settings.getString(titleRes), title);
		((View) title.getParent().getParent()).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertNotNull("the row opened nothing", next);
		return open(next);
	}

	void await(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", waitUntil(8000, condition));
	}

	View root() {
		return activity.getWindow().getDecorView();
	}

	Button button(String text) {
		Button b = first(root(), Button.class, text);
		assertNotNull("no button " + text, b);
		return b;
	}

	/** The visible button with this text in the open dialogs, newest first. */
	static Button dialogButton(String text) {
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (!dialogs.get(i).isShowing()) continue;
			Button b = first(dialogs.get(i).getWindow().getDecorView(), Button.class, text);
			if (b != null) return b;
		}
		throw new AssertionError("no open dialog with " + text);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The first visible view of the type under root (with this text, if given), in layout order. */
	static <T extends View> T first(View root, Class<T> type, String text) {
		List<T> all = all(root, type);
		for (T v : all) {
			if (text == null || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) return v;
		}
		return null;
	}

	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (root.getVisibility() != View.VISIBLE) return out;
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}
}
