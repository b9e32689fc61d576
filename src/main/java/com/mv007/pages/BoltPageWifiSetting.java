/*
 * Edits the router's Wi-Fi access point settings: SSID, key, security mode, primary channel,
 * client limit and SSID broadcast. The constructor builds the form and at once starts a background
 * load that fetches the current settings into recordModel and fills the fields on the UI thread.
 * confirmAndSave validates the form and compares it with recordModel. After the user accepts a
 * restart warning, it runs submitSettings on a new thread, which sends the edited values and
 * closes the activity on success. The context must be an Activity, because results are posted
 * through runOnUiThread and the page finishes that activity.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.mv007.widget.WarningDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.WifiApSettings;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.UiUtils;
import com.zennora.set.TextSpinnerAdapter;

public class BoltPageWifiSetting extends WdgLinearLayout {
	EditText ssidEdit;
	EditText passwordEdit;
	CheckBox wifiBroadcast;

	Spinner securityModeSpinner;
	LinearLayout passwordLayout;
	Spinner channelSpinner;
	Spinner maxClientSpinner;
	/**
	 * Settings last read from the router. It stays null until a fetch returns 200 with an
	 * authorized page, and confirmAndSave does nothing while it is null. submitSettings builds its
	 * request model with copyFrom of this object before writing the form's values over it.
	 */
	WifiApSettings recordModel;

	/**
	 * Returns both text fields, SSID first; getIgnore returns the same pair.
	 */
	public EditText[] getEdts() {
		return new EditText[] { ssidEdit, passwordEdit };
	}

	public View[] getIgnore() {
		return new View[] { ssidEdit, passwordEdit };
	}

	public BoltPageWifiSetting(Context context) {
		super(context);
		// The views must exist before initViews runs, because the fetch it starts ends in
		// fillFields writing into them.
		initViews7();
		initViews();
	}

	private void initViews7() {
		// Inflated with attachToRoot false and then added to the inherited scrollContent; -1, -1
		// is MATCH_PARENT in both directions.
		View rootView = LayoutInflater.from(this.context).inflate(R.layout.bolt_page_wifi_setting, this, false);
		this.scrollContent.addView(rootView, new LinearLayout.LayoutParams(-1, -1));

		this.wifiBroadcast = ((CheckBox) rootView.findViewById(R.id.cbxWifiBroadcast));
		this.ssidEdit = ((EditText) rootView.findViewById(R.id.edtSsid));
		this.passwordEdit = ((EditText) rootView.findViewById(R.id.edtWifiPassword));

		this.securityModeSpinner = ((Spinner) rootView.findViewById(R.id.spnSecutityMode));

		this.passwordLayout = ((LinearLayout) rootView.findViewById(R.id.setWifiPassword));

		this.channelSpinner = ((Spinner) rootView.findViewById(R.id.spnPrimaryChannel));
		this.maxClientSpinner = ((Spinner) rootView.findViewById(R.id.spnMaxClient));

		// 5 and 6 are the IME actions Next and Done, so the keyboard moves from the SSID to the
		// password and offers Done there.
		this.ssidEdit.setImeOptions(5);
		this.passwordEdit.setImeOptions(6);

		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				Logger.debug("actionId = " + actionId);
				// 6 is Done and 0 is the unspecified action sent for a hardware Enter key.
				// Returning false still lets the default handling run.
				if ((actionId == 6) || (actionId == 0)) {
					passwordEdit.clearFocus();
					KeyboardUtil.hideKeyboard(passwordEdit, getContext());
				}
				return false;
			}
		});

		this.securityModeSpinner
				.setAdapter(
						new TextSpinnerAdapter(
								this.context.getResources()
										.getStringArray(R.array.security_mode),
								16, this.context));

		this.channelSpinner
				.setAdapter(
						new TextSpinnerAdapter(
								this.context.getResources()
										.getStringArray(R.array.primary_channel),
								16, this.context));

		// The client limit choices are the strings 1 to 31, so a spinner position is always the
		// limit minus one; fillFields and submitSettings rely on that offset.
		String[] maxConnectionStrings = new String[31];
		for (int i = 0; i < 31; i++)
			maxConnectionStrings[i] = ("" + (i + 1));
		this.maxClientSpinner.setAdapter(new TextSpinnerAdapter(maxConnectionStrings, 16, this.context));

		// This also fires on the first layout and on fillFields' setSelection, so the password row
		// follows the loaded mode.
		this.securityModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				ScreenDimens scrDimens = ScreenDimens.getInstance(context);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) securityModeSpinner
						.getLayoutParams();

				// an open network needs no password field
				if (pos == 0) {
					// This is 10 dp rounded to pixels. At density 1.5 it gives 15 + 0.5 = 15.5,
					// truncated to 15.
					layoutParams.bottomMargin = ((int) (10.0F * scrDimens.density + 0.5F));
					hideViews(new View[] { passwordLayout });
				} else {
					layoutParams.bottomMargin = 0;
					showViews(new View[] { passwordLayout });
				}
				securityModeSpinner.setLayoutParams(layoutParams);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		UiUtils.setPrintableInput(this.passwordEdit);
		UiUtils.setPrintableInput(this.ssidEdit);
	}

	/**
	 * Mutable flag holder, so anonymous callbacks can record success through a final local
	 * reference.
	 */
	class RefreshState {
		boolean success;

		RefreshState() {
		}
	}

	public void initViews() {
		// The dialog stays up until the runnable posted after fetchWifiInfo returns dismisses it.
		LoadingDialog.show(this.context).show();
		Thread mThead = new Thread(new Runnable() {
			@Override
			public void run() {
				// The login reset and the fetch both run on this worker thread; only the dialog
				// dismissal is posted back to the UI thread.
				RouterHttp.resetLogin();
				BoltPageWifiSetting.this.fetchWifiInfo();
				((Activity) BoltPageWifiSetting.this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("XX", "刷新完成");
						LoadingDialog.dismiss();
					}
				});
			}
		});
		mThead.start();
	}

	/**
	 * Only a 200 response whose body ResponseParser accepts as an authorized page replaces
	 * recordModel; any other result leaves recordModel and the fields as they were. The fields are
	 * filled through runOnUiThread because this method is called from the worker thread in
	 * initViews.
	 */
	public void fetchWifiInfo() {
		final RefreshState state = new RefreshState();
		RouterHttp.fetchWifiMark(new ResponseListener() {
			@Override
			public void onResponse(int code, String obj) {

				Log.v("ADDC", "result-wifi == " + code);
				if (200 == code) {
					if (!ResponseParser.isAuthorizedPage(obj)) {
						return;
					}
					state.success = true;
					recordModel = (WifiApSettings) ResponseParser.parseWlanSettings(obj);
					((Activity) BoltPageWifiSetting.this.context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillFields();
						}
					});
				}
			}
		});
	}

	/**
	 * Requires recordModel to be non-null.
	 */
	private void fillFields() {
		ssidEdit.setText(recordModel.ssid);
		passwordEdit.setText(recordModel.key);

		// map the router's encryption type to the spinner position
		int newsecure;
		// Router encType 0 maps to position 0 and 2 maps to position 1. Every other value, such as
		// 4, shows position 2, and submitSettings writes 4 for position 2.
		if (recordModel.encType == 0) {
			newsecure = 0;
		} else if (this.recordModel.encType == 2) {
			newsecure = 1;
		} else {
			newsecure = 2;
		}
		securityModeSpinner.setSelection(newsecure);
		// The channel value is used directly as the index into primary_channel, so that array's
		// order must follow the router's channel numbering.
		channelSpinner.setSelection(recordModel.channel);
		// A client limit of 8 selects position 7, the entry "8".
		maxClientSpinner.setSelection(this.recordModel.max - 1);
		// Broadcast shows as on only when brd is exactly 1.
		wifiBroadcast.setChecked(this.recordModel.brd == 1);
	}

	public void confirmAndSave() {
		String ssid = this.ssidEdit.getText().toString();
		String wifiPassword = this.passwordEdit.getText().toString();
		StringBuilder errorMsg = new StringBuilder();
		int securityModelPos = this.securityModeSpinner.getSelectedItemPosition();

		// Empty-field messages are joined with ", " into one text, which is shown only if both
		// length checks below pass.
		if (TextUtils.isEmpty(ssid)) {
			errorMsg.append(this.context.getString(R.string.error_empty_ssid));
		}
		if ((securityModelPos != 0) && (TextUtils.isEmpty(wifiPassword))) {
			if (!TextUtils.isEmpty(errorMsg.toString())) {
				errorMsg.append(", ");
			}
			errorMsg.append(this.context.getString(R.string.error_empty_ssid_password));
		}
		// An SSID of 0 to 3 characters stops here with its own toast.
		if (ssid.length() < 4) {
			showShortToastRes(R.string.error_invalid_ssid);
			return;
		}
		// Any secured mode needs a key of at least 8 characters; an open network accepts any key,
		// even an empty one.
		if ((securityModelPos != 0) && (wifiPassword.length() < 8)) {
			showShortToastRes(R.string.error_invalid_wifikey);
			return;
		}
		if (!TextUtils.isEmpty(errorMsg.toString())) {
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this.context, errorMsg.toString(), 0).show();
			return;
		}
		// With no loaded settings to compare against, it returns without a message.
		if (this.recordModel == null) {
			return;
		}
		boolean nameAndPassSame = false;
		boolean securitySame = false;
		// True only when the broadcast flag, SSID and key all equal the loaded values. A brd other
		// than 0 or 1 never counts as the same.
		nameAndPassSame = (
				((this.wifiBroadcast.isChecked()) && (1 == this.recordModel.brd))
						|| ((!this.wifiBroadcast.isChecked()) && (0 == this.recordModel.brd)))
				&& ((ssid.equals(this.recordModel.ssid)) && (wifiPassword.equals(this.recordModel.key)));
		int newsecure;
		// Same encType-to-position map as fillFields, so a loaded encType of 3 and a selection at
		// position 2 count as unchanged.
		if (this.recordModel.encType == 0) {
			newsecure = 0;
		} else if (this.recordModel.encType == 2) {
			newsecure = 1;
		} else {
			newsecure = 2;
		}
		if (securityModelPos == newsecure) {
			securitySame = true;
		}

		boolean channelSame = false;
		if (this.channelSpinner.getSelectedItemPosition() == this.recordModel.channel) {
			channelSame = true;
		}
		boolean maxSame = false;
		if (this.maxClientSpinner.getSelectedItemPosition() + 1 == this.recordModel.max) {
			maxSame = true;
		}
		// 1: broadcast, name, password and security unchanged; +2: channel and client limit unchanged
		int type = 0;
		if (nameAndPassSame && securitySame) {
			type = 1;
		}
		if (channelSame && maxSame) {
			type += 2;
		}
		Log.v("ADDC", "type-wifi == " + type + "\n" + "recordModel.channel == " + recordModel.channel);
		// Example: if only the channel changed, type is 1 and the warning dialog still appears.
		// Type 3 means every compared value matches.
		if (type == 3) {
			showShortToast(this.context.getString(R.string.w_nothingchanged));
			return;
		}
		// The save runs on a new thread only after the user confirms, so the request stays off the
		// UI thread.
		new WarningDialog(this.context).setMessage(this.context.getString(R.string.info_wifirestart))
				.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadingDialog.show(BoltPageWifiSetting.this.context).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								BoltPageWifiSetting.this.submitSettings();
							}
						}).start();
					}
				}).show();
	}

	/**
	 * Called on the worker thread started from confirmAndSave, which has already checked that
	 * recordModel is non-null.
	 */
	public void submitSettings() {
		String name = this.ssidEdit.getText().toString();
		String password = this.passwordEdit.getText().toString();
		int securityMode = this.securityModeSpinner.getSelectedItemPosition();
		WifiApSettings wifiInfoModel = new WifiApSettings();
		wifiInfoModel.copyFrom(this.recordModel);
		wifiInfoModel.ssid = name;
		// Reverse of fillFields' map: position 0 sends encType 0, position 1 sends 2, and position
		// 2 sends 4.
		if (securityMode == 0) {
			wifiInfoModel.encType = 0;
		} else if (securityMode == 1) {
			wifiInfoModel.encType = 2;
		} else {
			wifiInfoModel.encType = 4;
		}
		wifiInfoModel.key = password;
		wifiInfoModel.brd = (this.wifiBroadcast.isChecked() ? 1 : 0);
		wifiInfoModel.channel = this.channelSpinner.getSelectedItemPosition();
		// Position 7 of the client spinner sends max 8.
		wifiInfoModel.max = (this.maxClientSpinner.getSelectedItemPosition() + 1);

		final RefreshState state = new RefreshState();
		RouterHttp.setWifi(RequestParams.buildApParams(wifiInfoModel), new ResponseListener() {
			@Override
			public void onResponse(int code, String obj) {
				Log.v("ADDC", "result ==---> " + obj);
				if (200 == code) {
					if (!ResponseParser.isAuthorizedPage(obj))
						return;
					state.success = true;
				}
			}
		});
		((Activity) this.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("XX", "刷新完成");
				LoadingDialog.dismiss();
				// success is read here, after setWifi has returned. Without it the dialog just
				// closes and the form stays open for another try; with it the activity finishes
				// with a slide transition.
				if (!state.success) {
					return;
				}
				BoltPageWifiSetting.this.showShortToastRes(R.string.operation_succeeds);
				((Activity) BoltPageWifiSetting.this.context).finish();
				((Activity) BoltPageWifiSetting.this.context)
						.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
			}
		});
	}
}
