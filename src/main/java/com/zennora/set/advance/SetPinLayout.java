/*
 * Builds a form for enabling, disabling, changing, verifying or PUK-unlocking a PIN, and talks to
 * a web server on background threads. The constructor builds the rows, shows a loader and calls
 * initViews. initViews fetches a status page, pulls out the dsc, state, pin and puk tags and
 * passes them to applyState on the UI thread. applyState fills the operation spinner for that
 * state and relabels the fields. Apply runs submitPin, which checks input lengths for the selected
 * operation, then sendPinRequest posts an action code. The static label strings link these steps,
 * because the spinner text is compared against them to pick both validation and request.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.zennora.set.TextSpinnerAdapter;

import java.util.ArrayList;

public class SetPinLayout extends WdgLinearLayout implements Refreshable {

	TextView attemptsText;
	/**
	 * Stays null until the first applyState, so the spinner listener and submitPin return early
	 * before the status has loaded.
	 */
	TextSpinnerAdapter operatorAdapter;
	Spinner operatorSpinner;
	EditText pinInput;
	TextView pinLabel;
	/**
	 * In both the change and PUK-locked modes this field holds the new PIN. In PUK-locked mode the
	 * PUK itself is typed into pinInput, which is relabelled for that purpose.
	 */
	EditText pukInput;
	TextView newPinLabel;
	LinearLayout newPinRow;
	/**
	 * These are static, so each constructed instance overwrites them with strings from its own
	 * context's resources. Spinner items are matched against them by string equality, so two
	 * labels with the same text would pick whichever branch is tested first.
	 */
	public static String pinEnabledLabel;// 啟用
	public static String pinDisabledLabel;// 取消
	public static String pinChangeLabel;// 更改
	public static String pinPukLockedLabel;// PUK解鎖
	public static String pinVerifyLabel;// 驗證
	/**
	 * Recomputed in every constructor call, so the last instance built sets the shared value.
	 */
	public static int labelWidth = 20;

	public SetPinLayout(Context context) {
		super(context);

		// The labels must be loaded before buildViews and applyState, because both compare the
		// spinner text against them.
		pinEnabledLabel = context.getResources().getString(R.string.w_pinenabled);
		pinDisabledLabel = context.getResources().getString(R.string.w_pindisabled);
		pinChangeLabel = context.getResources().getString(R.string.w_pinchange);
		pinPukLockedLabel = context.getResources().getString(R.string.w_pinpuklocked);
		pinVerifyLabel = context.getResources().getString(R.string.w_pinverify);

		Paint mTextPaint = new Paint();
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setTextSize(UiUtils.spToPx(getContext(), itemTextSize));
		// The width is the bold sample string measured at itemTextSize sp, plus 10dp, truncated
		// after adding 0.5. itemTextSize already holds 15 here because field initializers run
		// after super(context) returns and before this body.
		labelWidth = (int) (mTextPaint.measureText("PIN Operation   ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		int sp10 = (int) (UiUtils.dpToPx(getContext(), 10) + 0.5f);
		
		setOrientation(LinearLayout.VERTICAL);

		buildViews();
		// Closes any open dialogs first so only this loader is showing. The loader is closed by
		// initViews, either after the state has been applied or on a failed request.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		initViews();
	}

	private void buildViews() {

		// PIN操作
		operatorSpinner = FormBuilder.addSpinnerRow(scrollContent, context.getString(R.string.pinsetting_pinoperator));
		operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Selection events can fire before applyState has created the adapter, and there
				// is nothing to compare against yet.
				if (operatorAdapter == null) {
					return;
				}

				String selectedText = operatorAdapter.getSelectedText();
				// Only the disable and change labels change the layout here. The enable, verify
				// and PUK-locked layouts are set entirely by applyState.
				if (selectedText.equals(pinDisabledLabel)) {
					pinLabel.setText(context.getString(R.string.pinsetting_pincode));
					pinInput.setHint(context.getString(R.string.pinsetting_pincode_hint));
					newPinRow.setVisibility(View.GONE);
				} else if (selectedText.equals(pinChangeLabel)) {
					pinLabel.setText(context.getString(R.string.pinsetting_pincode));
					pinInput.setHint(context.getString(R.string.pinsetting_pincode_hint));
					newPinLabel.setText(context.getString(R.string.pinsetting_newpincode));
					// In change mode the second field takes the new PIN, so it gets the PIN hint
					// instead of a PUK hint.
					pukInput.setHint(context.getString(R.string.pinsetting_pincode_hint));
					newPinRow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// PIN碼
		pinInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.pinsetting_pincode), 8, false);
		// This depends on the row layout FormBuilder produces: child 0 is the label and child 2 is
		// the error label that submitPin and getErrorLabel use.
		ViewGroup buttonRowPinInput= (ViewGroup) pinInput.getParent();
		pinLabel =  (TextView)buttonRowPinInput.getChildAt(0);
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Numeric input capped at 8 characters, so no typed code can be longer than 8.
		UiUtils.setMaxLength(pinInput, 8);


		// 新PIN碼
		pukInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.pinsetting_pincode), 8, false);
		// The whole row is kept so applyState and the listener can hide or show the new-PIN field
		// together with its label.
		newPinRow = (LinearLayout) pukInput.getParent();
		newPinLabel = (TextView)newPinRow.getChildAt(0);
		pukInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(pukInput, 8);

		// 可嘗試次數
		attemptsText = createMessageView(scrollContent, "");

		// Apply
		FormBuilder.addButton(bottomContainer, context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPin();
			}
		});

		// Tapping an empty part of the scroll area closes the soft keyboard.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearInputs();
			}
		});

	}
	
	/**
	 * Makes the row's error label visible as a side effect. submitPin hides it again before validating.
	 */
	private static TextView getErrorLabel(EditText editText) {
		 ViewGroup linearLayout= (ViewGroup) editText.getParent();
		 TextView labelView =  (TextView)linearLayout.getChildAt(2);
		 labelView.setVisibility(View.VISIBLE);

		return labelView;
	}

	private void clearInputs() {
		// Only hides the keyboard for the two fields; their text is kept.
		ViewUtils.hideKeyboard(scrollContent, new EditText[] { pinInput, pukInput });
	}

	/**
	 * Create a TextView and add it to layout,
	 */
	private TextView createMessageView(LinearLayout layout, String messageText) {

		Context context = this.getContext();

		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();

		TextView messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(15);
		messageView.setTextColor(Color.RED);
		android.widget.LinearLayout.LayoutParams msgLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 15dp margin is converted to pixels and rounded. For example, density 2.0 gives 30.5,
		// which becomes 30.
		msgLayout.topMargin = (int) (15 * metrics.density + 0.5f);
		layout.addView(messageView, msgLayout);

		return messageView;
	}

	int itemTextSize = 15;

	/**
	 * Each case replaces the adapter items and sets the adapter again, so the spinner shows the
	 * new operation list from its start. The pin and puk arguments hold attempt counts, and "-"
	 * means no count is available.
	 */
	private void applyState(String dsc, String state, String pin, String puk) {
		try {
			// A non-numeric state, such as an empty tag, throws NumberFormatException and is
			// handled below. A number outside 0 to 3 matches no case and leaves the form
			// unchanged.
			switch (Integer.valueOf(state)) {
			case 0://PIN（啟用）
				pinInput.setHint(context.getString(R.string.pinsetting_pincode_hint));
				pinLabel.setText(context.getString(R.string.pinsetting_pincode));
				hideViews(new View[] { newPinRow });
				ArrayList<String> operators0 = new ArrayList<String>();
				operators0.add(pinEnabledLabel);
				if (operatorAdapter == null) {
					operatorAdapter = new TextSpinnerAdapter(operators0, itemTextSize, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				} else {
					operatorAdapter.setItems(operators0, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				}
				// Only this case writes "NaN" when the count is "-". The other cases keep whatever
				// text was already there.
				if (!pin.equals("-")) {
					attemptsText.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_remainingofattempts) + pin);
				} else {
					attemptsText.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_remainingofattempts) + "NaN");
				}
				break;
			case 1://PIN（停用）
				pinInput.setHint(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_pincode_hint));
				pinLabel.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_pincode));
				newPinRow.setVisibility(View.GONE);
				ArrayList<String> operators1 = new ArrayList<String>();
				operators1.add(pinDisabledLabel);
				operators1.add(pinChangeLabel);
				if (operatorAdapter == null) {
					operatorAdapter = new TextSpinnerAdapter(operators1, itemTextSize, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				} else {
					operatorAdapter.setItems(operators1, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				}
				if (!pin.equals("-")) {
					attemptsText.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_remainingofattempts) + pin);
				}
				break;
			case 2://PIN Verify
				pinInput.setHint(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_pincode_hint));
				pinLabel.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_pincode));
				newPinRow.setVisibility(View.GONE);
				ArrayList<String> operators2 = new ArrayList<String>();
				operators2.add(pinVerifyLabel);
				if (operatorAdapter == null) {
					operatorAdapter = new TextSpinnerAdapter(operators2, itemTextSize, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				} else {
					operatorAdapter.setItems(operators2, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				}
				if (!pin.equals("-")) {
					attemptsText.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_remainingofattempts) + pin);
				}
				break;
			case 3://PUK-Locked
				// The PUK-locked layout asks for the PUK in the first field and a new PIN in the
				// second, and submitPin checks lengths in that same order.
				pinInput.setHint(context.getString(R.string.pinsetting_pukcode_hint));
				pukInput.setHint(context.getString(R.string.pinsetting_pincode_hint));
				pinLabel.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_pukcode));
				newPinLabel.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_newpincode));
				newPinRow.setVisibility(View.VISIBLE);
			
				ArrayList<String> operators3 = new ArrayList<String>();
				operators3.add(pinPukLockedLabel);
				if (operatorAdapter == null) {
					operatorAdapter = new TextSpinnerAdapter(operators3, itemTextSize, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				} else {
					operatorAdapter.setItems(operators3, getContext());
					operatorSpinner.setAdapter(operatorAdapter);
				}
				// The guard and the text both use puk. In the PUK-locked state the
				// remaining count comes from the puk field.
				if (!puk.equals("-")) {
					attemptsText.setText(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_remainingofattempts) + puk);
				}
				break;
			}

		} catch (NumberFormatException ne) {
			// NumberFormatException: For input string: ""
			// The state could not be read: warn the user and close the page.

			TextSizeUtil.showConfirmDialog(NetworkConfig.getStringRes(getContext(), R.string.pinsetting_simontexistwarning), getContext(),
					new Runnable() {
						@Override
						public void run() {
							((Activity) getContext()).finish();
						}
					});

			ne.printStackTrace();
		} catch (Exception ex) {
			// Any other failure while applying the state is only logged. The form stays as it was
			// and the loader is still closed later by initViews.
			ex.printStackTrace();
		}

	}

	/**
	 * Network work runs on a new thread, and every view change goes through runOnUiThread. The
	 * method also runs again after a failed submission to reload the status.
	 */
	public void initViews() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				
				String markPageUrl = MainActivity.getServerUrl();
				// Avoids a double slash whether or not the server URL ends with one.
				if (markPageUrl.endsWith("/")) {
					markPageUrl = markPageUrl + "mark_set_pin.w.xml";
				} else {
					markPageUrl = markPageUrl + "/mark_set_pin.w.xml";
				}
				
				HttpResult httpResult = HttpHelper.httpGet(markPageUrl);
				boolean success = false;
				// A result code of 0 is the only one treated as a completed request. Any other
				// code takes the failure branch below.
				if(httpResult.code==0){
				
					String strResult = httpResult.body;
					// All four opening tags must be present before anything is extracted.
					// Otherwise the body is treated as a login page or as bad data.
					if (strResult.indexOf("<dsc>") != -1 && strResult.indexOf("<state>") != -1 && strResult.indexOf("<pin>") != -1
							&& strResult.indexOf("<puk>") != -1) {
						
						success = true;
						
						final String dsc = UiUtils.extractBetween(strResult, "<dsc>", "</dsc>");
						final String state = UiUtils.extractBetween(strResult, "<state>", "</state>");
						final String pin = UiUtils.extractBetween(strResult, "<pin>", "</pin>");
						final String puk = UiUtils.extractBetween(strResult, "<puk>", "</puk>");
						
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								applyState(dsc, state, pin, puk);
							}
						});
						
					}
					
					// Failure here sends either the auth-lost or the data-failure broadcast,
					// depending on whether the body looks like a login page. It then returns
					// without reaching the loader-dismiss step below.
					if(!success){
						Intent intent;

						if (UiUtils.containsLoginPage(strResult)) {
							intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						} else {
							intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
			
						return;
					}
				}
				else{
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
					return;
				}

				try {
					// The pause comes after applyState has been posted. Because runOnUiThread
					// queues tasks in order, the state is applied before the loader closes.
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						DialogUtil.dismissAll();

					}
				});

			}
		}).start();
	}

	/**
	 * Error labels are shown only for rows that fail, and only for the selected operation. An
	 * operation that matches no branch goes straight to sendPinRequest.
	 */
	public void submitPin() {

		if (operatorAdapter == null) {
			return;
		}

		int errorCount = 0;
		String action = operatorAdapter.getSelectedText();
		((ViewGroup) pinInput.getParent()).getChildAt(2).setVisibility(View.INVISIBLE);
		((ViewGroup) pukInput.getParent()).getChildAt(2).setVisibility(View.INVISIBLE);

		// Enable, disable and verify need only the first field, with at least 4 digits. It stops
		// at the first error.
		if (action.equals(pinEnabledLabel) || action.equals(pinDisabledLabel) || action.equals(pinVerifyLabel)) {
			if (pinInput.getText().toString().length() < 4) {
				getErrorLabel(pinInput).setText(context.getString(R.string.pinsetting_pincode_errorshort));
				return;
			}

		} else if (action.equals(pinChangeLabel)) {
			// Both fields are checked before returning so both errors can show at once. For
			// example, "12" and "345" give errorCount 2.
			if (pinInput.getText().toString().length() < 4) {
				getErrorLabel(pinInput).setText(context.getString(R.string.pinsetting_pincode_errorshort));
				errorCount++;
			}
			if (pukInput.getText().toString().length() < 4) {
				getErrorLabel(pukInput).setText(context.getString(R.string.pinsetting_pincode_errorshort));
				errorCount++;
			}
			if (errorCount > 0) {
				return;
			}
		} else if (action.equals(pinPukLockedLabel)) {
			// Here the first field holds the PUK, which must be 4 to 8 characters long. For
			// example, "123" has length 3 and gets the length error, not the short-PIN error.
			String pukCodeText = pinInput.getText().toString();
			int len = pukCodeText.length();
			if (len > 8 || len < 4) {
				getErrorLabel(pinInput).setText(context.getString(R.string.pinsetting_pukcode_errorlength));
				errorCount++;

			}

			if (pukInput.getText().toString().length() < 4) {
				getErrorLabel(pukInput).setText(context.getString(R.string.pinsetting_pincode_errorshort));
				errorCount++;
			}
			if (errorCount > 0) {
				return;
			}

		}

		sendPinRequest();
	}

	/**
	 * Action codes are 0 for enable, 1 for disable, 2 for change, 3 for verify and 4 for PUK
	 * unlock. arg2 carries the new PIN only for change and unlock; otherwise it is empty. The
	 * loader shown here is closed by one of the result branches.
	 */
	public void sendPinRequest() {

		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				  
				 
				String fullUrl = MainActivity.getServerUrl();
				if (fullUrl.endsWith("/")) {
					fullUrl = fullUrl + "wxml/set_pin.xml";
				} else {
					fullUrl = fullUrl + "/wxml/set_pin.xml";
				}
				
				Log.v("XX","url->"+fullUrl);
				StringBuffer params = new StringBuffer();
				
				 HttpResult httpResult  = null;
				if (operatorAdapter.getSelectedText().equals(pinEnabledLabel)) {
					HttpHelper.appendParam(params, "action", "0");
					HttpHelper.appendQueryParam(params, "arg1", pinInput.getText().toString());
					HttpHelper.appendQueryParam(params, "arg2", "");
					 httpResult = HttpHelper.httpPost(fullUrl, params.toString());
				} else if (operatorAdapter.getSelectedText().equals(pinDisabledLabel)) {
					HttpHelper.appendParam(params, "action", "1");
					HttpHelper.appendQueryParam(params, "arg1", pinInput.getText().toString());
					HttpHelper.appendQueryParam(params, "arg2", "");
					 httpResult = HttpHelper.httpPost(fullUrl, params.toString());
				} else if (operatorAdapter.getSelectedText().equals(pinChangeLabel)) {
					HttpHelper.appendParam(params, "action", "2");
					HttpHelper.appendQueryParam(params, "arg1", pinInput.getText().toString());
					HttpHelper.appendQueryParam(params, "arg2", pukInput.getText().toString());
					 httpResult = HttpHelper.httpPost(fullUrl, params.toString());
				} else if (operatorAdapter.getSelectedText().equals(pinVerifyLabel)) {
					HttpHelper.appendParam(params, "action", "3");
					HttpHelper.appendQueryParam(params, "arg1", pinInput.getText().toString());
					HttpHelper.appendQueryParam(params, "arg2", "");
					 httpResult = HttpHelper.httpPost(fullUrl, params.toString());
				} else if (operatorAdapter.getSelectedText().equals(pinPukLockedLabel)) {
					HttpHelper.appendParam(params, "action", "4");
					HttpHelper.appendQueryParam(params, "arg1", pinInput.getText().toString());
					HttpHelper.appendQueryParam(params, "arg2", pukInput.getText().toString());
					 httpResult = HttpHelper.httpPost(fullUrl, params.toString());
				}
				
				if(httpResult.code==0){
				
					String strResult = httpResult.body;
					Log.v("XX","get result->"+strResult);
	
					// A login page in the response means the session is gone. The user sees a
					// toast, the loader closes, and the auth-lost broadcast is sent from this
					// thread.
					if (UiUtils.containsLoginPage(strResult)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogUtil.dismissAll();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					
	
					// The response must contain both tags, and only the exact text
					// "<result>0</result>" counts as success.
					if (strResult.indexOf("<ret>") != -1 && strResult.indexOf("<result>") != -1) {
						boolean isResultZero = strResult.indexOf("<result>0</result>") != -1;
						
						if (isResultZero) {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
	
									boolean success = true;
									// On success the activity closes right after the toast.
									if (success) {
										Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
										((Activity) getContext()).finish();
									} else {
										Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
									}
	
									DialogUtil.dismissAll();
								}
	
							});
						} else {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
	
									// The inputs are cleared, and initViews is then called from
									// this worker thread to reload the state. Its own flow later
									// closes the loader that is still showing.
									Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
	
									pinInput.setText("");
									pukInput.setText("");
	
								}
	
							});
							initViews();
						}
	
					} else {
						// A response without the expected tags is reported through
						// HttpHelper.showDataFailure.
						HttpHelper.showDataFailure(getContext());
	
					}
				}
				else{
					Log.v("XX", "xxxxxxxxx");
					
					HttpHelper.showDataFailure(getContext());
	
				}

			}
		}).start();

	}

	/**
	 * Does nothing, so data loads only from the constructor and after a failed submission.
	 */
	@Override
	public void refresh() {

	}
}
