/*
 * The page builds a form with two input fields and puts a save button in the bottom container.
 * Save hides the keyboard, trims both fields and rejects an empty one with a toast. Otherwise
 * addContact() shows a loader and posts on a worker thread. It then returns to the UI thread to
 * close the loader and either report failure or finish the activity. A lost session and a failed
 * request are also broadcast as intents for the rest of the app to handle.
 */
package com.pages.other.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

/**
 * Adds a contact to the router's phone book (CONTENT PhoneBookSetting, opened from the phone book
 * tab with request 205). Name and number go to wxml/add_pb_contact.xml; on success the page
 * closes with RESULT_OK, so the list reloads.
 */
public class PhoneBookLayout extends WdgLinearLayout implements Refreshable {

	EditText nameField;
	EditText numberField;

	public PhoneBookLayout(Context context) {
		super(context);
		buildForm();
	}

	@Override
	public void refresh() {
	}

	private void buildForm() {
		ScreenDimens sd = ScreenDimens.getInstance(context);
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(0, 0, 0, sd.size10dp);
		scrollContent.addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		nameField = FormBuilder.addInputField(form, context.getString(R.string.phonebook_name), 32, false);
		numberField = FormBuilder.addInputField(form, context.getString(R.string.phonebook_number), 20, false);
		FormBuilder.setPhoneKeyListener(numberField);

		FormBuilder.addFullWidthButton(bottomContainer, 0, context.getString(R.string.phonebook_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.hideKeyboard(scrollContent, nameField, numberField);
				String name = nameField.getText().toString().trim();
				String number = numberField.getText().toString().trim();
				// The check runs after trim, so a field holding only spaces counts as empty.
				if (name.length() == 0 || number.length() == 0) {
					showShortToast(context.getString(R.string.w_errorinputempty));
					return;
				}
				addContact(name, number);
			}
		});
	}

	private void addContact(final String name, final String number) {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				// The path is joined with exactly one slash however the server URL ends. A base of
				// "host/" or "host" both give "host/wxml/add_pb_contact.xml".
				if (url.endsWith("/"))
					url += "wxml/add_pb_contact.xml";
				else
					url += "/wxml/add_pb_contact.xml";
				// Both values are URL-encoded, so spaces, '&' or '=' in a name cannot break the
				// form body.
				HttpHelper.HttpResult rs = HttpHelper.httpPost(url, "name=" + Uri.encode(name) + "&num=" + Uri.encode(number));
				boolean ok = false;
				// A code of 0 means a reply arrived. A body containing the login page is broadcast
				// as a lost session. Otherwise only an add tag of "1" counts as success.
				if (rs.code == 0) {
					if (UiUtils.containsLoginPage(rs.body)) {
						broadcast("com.sydalia.webserver.auth.lost");
					} else {
						ok = "1".equals(UiUtils.extractTag(rs.body, "add"));
					}
				} else {
					// Any other code is broadcast as failed data. ok stays false, so the failure
					// toast shows as well.
					broadcast("com.sydalia.fail.get.data");
				}
				// ok is copied into a final local so the UI-thread runnable can read it.
				final boolean added = ok;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loader is closed in both outcomes before any toast appears.
						DialogUtil.dismissAll();
						if (!added) {
							showShortToast(context.getString(R.string.operation_failed));
							return;
						}
						showShortToast(context.getString(R.string.operation_succeeds));
						((Activity) context).setResult(Activity.RESULT_OK, new Intent());
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
					}
				});
			}
		}).start();
	}

	private void broadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		getContext().sendBroadcast(intent);
	}
}
