/*
 * Builds a page for managing a SIM PIN through router HTTP calls. It inflates a form with a PIN
 * field, a PUK field and an operation spinner, loads the SIM's PIN state on a worker thread, and
 * reshapes the form for that state. The parsed state in simStatus is shared by every step: its
 * mode picks which fields show, which checks submit() runs and which operation code
 * performOperation() sends. The constructor calls refresh(), and submit() does nothing while
 * simStatus is null or its mode is -1. After a successful operation the hosting Activity is
 * finished.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.PingSettings;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.PinUtil;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.zennora.set.TextSpinnerAdapter;

public class BoltPagePinSetting extends WdgLinearLayout {
	
	
	/**
	 * pukEdit has two uses. In mode 3 it takes the PUK. When mode 1 offers its second spinner
	 * entry, it takes the current PIN while pinEdit takes the new one.
	 */
	EditText pinEdit, pukEdit;
	Spinner operationSpinner;
	TextView attemptText,pinLabel,pukLabel;
	/**
	 * Holds the last parsed PIN state. It stays null until an authorized 200 response arrives, is
	 * written from the request callback and is read on the UI thread.
	 */
	PingSettings simStatus;

	public BoltPagePinSetting(Context context) {
		super(context);
		// The views must exist before refresh() starts, because the load callback writes into
		// them.
		initViews3();
		refresh();
	}

	private void initViews3() {

		// The layout is inflated without attaching it, then added to the inherited scrollContent
		// container with full-size layout params.
		View pageView = LayoutInflater.from(context).inflate(
				R.layout.bolt_page_pin_setting, this, false);

		scrollContent.addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		attemptText = (TextView) pageView.findViewById(R.id.tvAttempt);
		pinLabel = (TextView) pageView.findViewById(R.id.tvPin);
		pukLabel = (TextView) pageView.findViewById(R.id.tvPuk);
		pinEdit = (EditText) pageView.findViewById(R.id.edtPin);
		pukEdit = (EditText) pageView.findViewById(R.id.edtPuk);
		operationSpinner = (Spinner) pageView.findViewById(R.id.spnPinOperation);
		
		attemptText.setText(null);
		
		// The PUK row and the vg2 group start hidden. Only the spinner listener and mode 3 of
		// loadStatus() bring the PUK row back.
		hideViews((View)pukEdit.getParent(),
				pageView.findViewById(R.id.vg2));
		pukEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		pinEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Returning true consumes every editor action, including ones other than DONE. DONE or
		// UNSPECIFIED also drops focus and hides the keyboard.
		pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.debug("actionId = " + actionId);
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					pinEdit.clearFocus();
					KeyboardUtil
							.hideKeyboard(pinEdit, getContext());
				}
				return true;
			}
		});
		operationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only mode 1 has two entries. Position 0 keeps the single PIN field for
				// disabling. Any other position relabels the PUK row as the current PIN and
				// pinEdit as the new PIN, which matches the change operation in
				// performOperation().
				if (simStatus.mode == 1) {
					if (position == 0) {
						pinLabel.setText(context.getString(R.string.title_pin_code));
						hideViews((View)pukEdit.getParent());
					} else {
						pukLabel.setText(context.getString(R.string.title_pin_code));
						pinLabel.setText(context.getString(R.string.title_new_pin_code));
						showViews((View)pukEdit.getParent());
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Returns the PIN and PUK fields in that order; getIgnore() returns the same pair as plain
	 * views.
	 */
	public EditText[] getEdts(){
		return new EditText[]{pinEdit,pukEdit};
	}
	
	public View[] getIgnore(){
		return new View[]{pinEdit,pukEdit};
	}

	/**
	 * The dialog is shown first, then the worker thread resets the login and runs loadStatus().
	 * The dialog is dismissed on the UI thread whatever the result. The cast means context must be
	 * an Activity.
	 */
	public void refresh() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {
				RouterHttp.resetLogin();
				loadStatus();
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						LoadingDialog.dismiss();
					}
				});				
			}
		}).start();
	}

	/**
	 * Parses the PIN status and rebuilds the form. Only a 200 response for which isAuthorizedPage() is
	 * true is used; anything else leaves simStatus and the views unchanged.
	 */
	public void loadStatus() {
		// A holder object lets the anonymous listener report back, because a local boolean could
		// not be assigned from inside it.
		final PinSettingResult result = new PinSettingResult();
		RouterHttp.fetchPinMark(new ResponseListener() {
			public void onResponse(int resp, final String response) {
				if (200 == resp) {
					if(!ResponseParser.isAuthorizedPage(response))
						return;
					result.success = true;
					BoltPagePinSetting.this.simStatus = ResponseParser.parsePinStatus(response);

					((Activity) context).runOnUiThread(new Runnable() {
						
						public void run() {
							// Mode -1 means no SIM card: only the message is set, and the fields
							// keep their previous visibility.
							if(BoltPagePinSetting.this.simStatus.mode==-1){
								attemptText.setText(context.getString(R.string.error_no_simcard));
								return;
							}
							switch (BoltPagePinSetting.this.simStatus.mode) {
							// Modes 0, 1 and 2 differ only in their spinner entries: one enable
							// entry, the disable/change array, or one verify entry. Each of them
							// clears the PIN field and puts simStatus.count before the attempts
							// text.
							case 0:
								showViews((View)pinEdit.getParent());
								hideViews((View)pukEdit.getParent());
								pinLabel.setText(context.getString(R.string.title_pin_code));
								pinEdit.setText(null);
								attemptText.setText(simStatus.count +" "+ context.getString(R.string.value_times_attempt));
								operationSpinner.setAdapter(new TextSpinnerAdapter(
										new String[] {context.getString(R.string.title_enable_pin)},
										16, context));
								break;
							case 1:
								showViews((View)pinEdit.getParent());
								hideViews((View)pukEdit.getParent());
								pinLabel.setText(context.getString(R.string.title_pin_code));
								pinEdit.setText(null);
								attemptText.setText(simStatus.count + " " + context.getString(R.string.value_times_attempt));
								operationSpinner.setAdapter(new TextSpinnerAdapter(
										context.getResources().getStringArray(R.array.pin_operation_disable_pin),
										16, context));
								break;
							case 2:
								showViews((View)pinEdit.getParent());
								hideViews((View)pukEdit.getParent());
								pinLabel.setText(context.getString(R.string.title_pin_code));
								pinEdit.setText(null);
								attemptText.setText(simStatus.count + " " + context.getString(R.string.value_times_attempt));
								operationSpinner.setAdapter(new TextSpinnerAdapter(
										new String[] {context.getString(R.string.title_verfied_pin)},
										16, context));
								break;
							// Mode 3 needs both codes, with the PUK row labelled as PUK and the
							// PIN row as the new PIN. Its attempt text uses simStatus.interval
							// instead of count.
							case 3:
								showViews((View)pukEdit.getParent(),(View)pinEdit.getParent());
								pukLabel.setText(context.getString(R.string.title_puk_code));
								pinLabel.setText(context.getString(R.string.title_new_pin_code));
								pinEdit.setText(null);
								pukEdit.setText(null);
								attemptText.setText(simStatus.interval + " " + context.getString(R.string.value_times_attempt));
								operationSpinner.setAdapter(new TextSpinnerAdapter(
										new String[] {context.getString(R.string.title_unlock_pin)},
										16, context));
								break;
							// Any other mode hides both input rows and shows the unknown-error
							// text.
							default:
								hideViews((View)pukEdit.getParent());
								hideViews((View)pinEdit.getParent());
								attemptText.setText(context.getString(R.string.error_unknown));
								break;
							}
						}
					});
				}
			}
		});
		
		// The flag is read as soon as fetchPinMark returns. It is true only if the listener has
		// already run with an authorized 200 page, and in that case the login is reset again.
		if(result.success)
			RouterHttp.resetLogin();
	}
	
	// type 1 checks the new PIN, 0 any other PIN
	private String getPinError(String s, int type) {
		// Maps the PinUtil.checkPin codes to one message: 1 means invalid, -1 too long, and -2
		// empty or too short depending on whether s is empty. Any other code gives an empty
		// string, which callers treat as valid. For example, an empty new PIN with type 1 gets
		// error_empty_new_pin.
		StringBuilder sb = new StringBuilder();
		switch (PinUtil.checkPin(s)) {
		case 1:
			if(type==1)
				sb.append(context.getString(R.string.error_invalid_new_pin));
			else
				sb.append(context.getString(R.string.error_invalid_pin));
			break;
		case -1:
			if(type==1)
				sb.append(context.getString(R.string.error_long_new_pin));
			else
				sb.append(context.getString(R.string.error_long_pin));
			break;
		case -2:
			if(TextUtils.isEmpty(s))
				if(type==1)
					sb.append(context.getString(R.string.error_empty_new_pin));
				else
					sb.append(context.getString(R.string.error_empty_pin));
			else
				if(type==1)
					sb.append(context.getString(R.string.error_short_new_pin));
				else
					sb.append(context.getString(R.string.error_short_pin));
			break;
		}
		return sb.toString();
	}
	
	private String getPukError(String s){
		// Codes 1 and -1, and -2 with non-empty input, all give the same PUK input hint. Only an
		// empty PUK gets error_empty_pin, and other codes return an empty string.
		StringBuilder sb = new StringBuilder();
		switch (PinUtil.checkPuk(s)) {
		case 1:
			sb.append(context.getString(R.string.info_input_puk));
			break;
		case -1:
			sb.append(context.getString(R.string.info_input_puk));
			break;
		case -2:
			if(TextUtils.isEmpty(s))
				sb.append(context.getString(R.string.error_empty_pin));
			else
				sb.append(context.getString(R.string.info_input_puk));
			break;
		}
		return sb.toString();
	}

	public void submit() {
		// Nothing is checked or sent until a load has produced a SIM state.
		if(simStatus==null||simStatus.mode==-1)
			return;
		
		String error;
		StringBuilder sb = new StringBuilder();
		String puk=pukEdit.getText().toString();
		String pin=pinEdit.getText().toString();
		
		switch (simStatus.mode) {
		case 0:
			error = getPinError(pin, 0);
			if (!TextUtils.isEmpty(error))
				sb.append(error);
			break;
		case 1:
			// Position 1 is the change operation. pukEdit holds the current PIN, checked as an
			// ordinary PIN (type 0), and pinEdit holds the new one (type 1). Both messages are
			// joined with a comma.
			int pos=operationSpinner.getSelectedItemPosition();
			if(pos==1){
				error = getPinError(puk, 0);
				if (!TextUtils.isEmpty(error))
					sb.append(error);
				error = getPinError(pin, 1);
				if (!TextUtils.isEmpty(error)){
					if(!TextUtils.isEmpty(sb.toString()))
						sb.append(", ");
					sb.append(error);
				}
			}else{
				error = getPinError(pin, 0);
				if (!TextUtils.isEmpty(error))
					sb.append(error);
			}
			break;
		case 2:
			error = getPinError(pin, 0);
			if (!TextUtils.isEmpty(error))
				sb.append(error);
			break;
		case 3:
			// The PUK and the new PIN are checked together so both errors appear in one toast; an
			// empty PUK and a short PIN give two messages separated by ", ".
			error = getPukError(puk);
			if (!TextUtils.isEmpty(error))
				sb.append(error);
			error = getPinError(pin, 1);
			if (!TextUtils.isEmpty(error)){
				if(!TextUtils.isEmpty(sb.toString()))
					sb.append(", ");
				
				sb.append(error);
			}
			break;
		default:
			break;
		}
		// Any message stops the submission. Otherwise the request runs on a worker thread behind
		// the loading dialog.
		if (!TextUtils.isEmpty(sb.toString())) {
			showShortToast(sb.toString());
			return;
		}
		
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {
				performOperation();
			}
		}).start();
	}

	/**
	 * A mutable holder that the response listeners fill in.
	 */
	class PinSettingResult{
		boolean success;
	}
	/**
	 * Runs on the worker thread started by submit(). For example, mode 1 with spinner position 1
	 * sends operation 2, with the new PIN from pinEdit and the current PIN from pukEdit as
	 * secondCode.
	 */
	public void performOperation() {
		String puk = pukEdit.getText().toString();
		String pin = pinEdit.getText().toString();
		String secondCode = null;
		int operation;

		// operation codes: 0 enable, 1 disable, 2 change, 3 verify, 4 unlock with PUK
		switch (simStatus.mode) {
		case 0:
			operation = 0;
			break;
		case 1:
			int pos = operationSpinner.getSelectedItemPosition();
			if(pos==0)
				operation = 1;
			else{
				secondCode=puk;
				operation = 2;
			}
			break;
		case 2:
			operation = 3;
			break;
		case 3:
			operation = 4;
			secondCode=puk;
			break;
		default:
			secondCode=puk;
			operation = -1;
			break;
		}
		if(operation == -1)
			return;
		
		final PinSettingResult result = new PinSettingResult();
		RouterHttp.setPin(RequestParams.buildActionParams(operation, pin, secondCode), new ResponseListener() {
			public void onResponse(int resp, final String response) {
				// Success needs an authorized page whose parsed result has size 2 and timeout 0.
				// Any other reply leaves success false.
				if(!ResponseParser.isAuthorizedPage(response))
					return;
				PingSettings state = ResponseParser.parsePinResult(response);
				if(state.size==2&&state.timeout==0)
					result.success = true;
			}
		});
		
		// On failure the state is reloaded on this same thread before the toast, so the form is
		// rebuilt from a fresh read.
		if(!result.success)
			loadStatus();

		((Activity) context).runOnUiThread(new Runnable() {
			// On success the page's Activity is finished with a slide transition; on failure it
			// stays open with an error toast.
			public void run() {
				LoadingDialog.dismiss();
				if (result.success){
					showShortToast(context.getString(R.string.toast_operate_success));
					Activity activity = (Activity) context;
					activity.finish();
					activity.overridePendingTransition(	R.anim.translate_left_in,	R.anim.translate_right_out);
				}else
					showShortToast(context.getString(R.string.toast_operate_fail));
			}
		});
	}

}
