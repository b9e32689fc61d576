/*
 * Shows and edits storage settings: remote-login username and password, a three-entry storage mode
 * spinner, and an address row. The constructor sizes the labels, builds the form and shows a
 * loader. initViews then fetches the current values on a worker thread, and applyStatus fills them
 * in on the UI thread, recording currentMode and usbStatus. The spinner listener reads that state
 * to warn about mode changes, using suppressNextSelection to skip selections the code makes
 * itself. Apply validates the fields, and saveSettings posts them, adding mode fields only when
 * the mode changed. It may send a second request that asks for a reboot.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Storage settings: SD mode selection, storage address, remote login credentials.
 */
public class SettingStorageSetting extends WdgLinearLayout implements
		Refreshable {
	/**
	 * Fields shared between the UI-thread listeners and the worker threads, which read the edit
	 * text and spinner position.
	 */
	EditText usernameEdit;
	EditText passwordEdit;
	Spinner modeSpinner;
	TextSpinnerAdapter modeAdapter;
	LinearLayout addressRow;
	TextView addressText;
	/**
	 * Static, so it is shared by all instances and overwritten by each constructor.
	 */
	public static int labelWidth = 20;
	/**
	 * Starts true, so the first selection callback after the adapter is set is ignored rather than
	 * showing the warning dialog.
	 */
	boolean suppressNextSelection = true;
	int labelTextSize = 15;
	/**
	 * The last storage mode reported by the server, as "0", "1" or "2", matching spinner
	 * positions. usbStatus holds the last usb_st value.
	 */
	String currentMode = "1";
	String usbStatus = "1";

	public SettingStorageSetting(Context context) {
		super(context);
		// The adjusted size is kept in labelTextSize and also sets the text size of the spinner
		// adapter's items.
		labelTextSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(),
				labelTextSize, UiUtils.dpToPx(getContext(), 25),
				"-Storage Password:--Network-disconnected-");
		Paint tempPaint = new Paint();
		tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tempPaint.setTextSize(UiUtils.spToPx(getContext(), labelTextSize));
		String text = "Storage Passwo";
		// Width is the bold width of "Storage Passwo" plus 10dp, rounded by adding 0.5. For
		// example, 120.3px + 20px + 0.5 = 140.8, which becomes 140.
		labelWidth = (int) (tempPaint.measureText(text)
				+ UiUtils.dpToPx(getContext(), 10) + 0.5f);
		int dp10 = UiUtils.dpToPx(getContext(), 10);
		setOrientation(LinearLayout.VERTICAL);
		buildViews();
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		// initViews dismisses this loader when the data is parsed, or when the fetch fails.
		initViews();
	}

	private void buildViews() {
		// Added to scrollContent, which this class inherits and does not declare.
		usernameEdit = FormBuilder.addInputField(scrollContent,
				context.getString(R.string.storagesetting_storageusername), 32,
				false);
		passwordEdit = FormBuilder.addInputField(scrollContent,
				context.getString(R.string.storagesetting_storagepassword), 32, true);
		modeSpinner = FormBuilder.addSpinnerRow(scrollContent,
				context.getString(R.string.storagesetting_storagemode));
		// Item order matters: positions 0, 1 and 2 stand for sd_mode values "0", "1" and "2" in
		// applyStatus and saveSettings.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getContext().getResources().getString(R.string.w_storagelocal));
		items.add(getContext().getResources().getString(R.string.w_storagewifi));
		items.add(getContext().getResources().getString(R.string.w_storageinternet));
		modeAdapter = new TextSpinnerAdapter(items, labelTextSize, getContext());
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   final int position, long id) {
				// Selections made by the code itself are skipped once
				if (suppressNextSelection) {
					suppressNextSelection = false;
					return;
				}
				// Warns when the user moves to position 0 or away from mode "0". For example, with
				// currentMode "1", picking 0 warns, and picking 2 when currentMode is "1" does
				// not. The extra tail is added only for position 0 with usbStatus "0".
				if (position == 0 || currentMode.equals("0")) {
					String msg = NetworkConfig.getStringRes(getContext(),
							R.string.storagesetting_reset_warning);
					if (position == 0 && usbStatus.equals("0")) {
						msg = msg
								+ " "
								+ NetworkConfig
								.getStringRes(
										getContext(),
										R.string.storagesetting_reset_warning_tail);
					}
					MessageDialog dialog = new MessageDialog(context);
					dialog.setMessage2(msg);
					dialog.showCancelButton();
					dialog.setButtonClickListener(new DialogButtonListener() {
						@Override
						public void onConfirm(BaseDialog dialog) {
							// Confirm keeps the new selection. It takes effect only when Apply is
							// pressed.
							dialog.dismiss();
						}

						@Override
						public void onCancel(BaseDialog dialog) {
							try {
								// The flag is set before reverting so that the reverting
								// setSelection does not open the dialog again. If currentMode is
								// not a number, the exception is caught and the new selection
								// stays.
								suppressNextSelection = true;
								int idx = Integer.valueOf(currentMode);
								modeSpinner.setSelection(idx, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void onExtra(BaseDialog dialog) {
						}
					});
					dialog.show();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addressText = FormBuilder.addLabelValueRow(scrollContent,
				context.getString(R.string.storagesetting_storageaddress));
		// The label-value helper returns the value TextView, so its parent is the whole row. The
		// row stays hidden until the mode is "2".
		addressRow = (LinearLayout) addressText.getParent();
		addressRow.setVisibility(View.GONE);
		// Added to the inherited bottomContainer rather than to the scrolling form.
		FormBuilder.addButton(bottomContainer,
				context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down while the soft keyboard is shown only hides the keyboard
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isKeyboardVisible()) {
				clearEditFocus();
				// Returning true consumes the event, so no child view receives that touch.
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void clearEditFocus() {
		// Hides the keyboard for the two edit fields inside scrollContent.
		ViewUtils.hideKeyboard(
			scrollContent,
			new EditText[]{ usernameEdit, passwordEdit }
		);
	}

	/**
	 * Treats any gap between the decor view's height and the visible frame's bottom as the
	 * keyboard being open. Stable system insets such as the navigation bar are not counted.
	 */
	private boolean isKeyboardVisible() {
		int h1 = ((Activity) context).getWindow().getDecorView().getHeight();
		Rect tempRect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(tempRect);
		// Example: the decor view is 2000px high. With the visible frame ending at 1880 and a
		// 120px stable inset, the gap 120 is not greater than 120, so the keyboard counts as
		// hidden. With the frame ending at 1100, the gap 900 counts as shown.
		int h3 = (h1 - tempRect.bottom);
		int bottomInset = 0;
		// Below API 23 the inset stays 0, so any gap counts as an open keyboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
			if (insets != null) {
				bottomInset = insets.getStableInsetBottom();
			}
		}

		if (h3 > bottomInset) {
			return true;
		}
		return false;
	}
	
	@Override
	public void refresh() {
	}

	public void initViews() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpGet request = UiUtils.createHttpGet(MainActivity.getServerUrl()
							+ "mark_set_sd.w.xml");
					HttpResponse httpResponse = UiUtils.createHttpClient().execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String text = EntityUtils.toString(httpResponse
								.getEntity());
						Log.v("XX", "storage response received");
						boolean parseInfoSucess = false;
						// All six tags are required. If one is missing, the reply takes the
						// failure branch below.
						if (text.indexOf("<rlogin_username>") != -1
								&& text.indexOf("<rlogin_pwd>") != -1
								&& text.indexOf("<wan_ip>") != -1
								&& text.indexOf("<usb_st>") != -1
								&& text.indexOf("<sd_st>") != -1
								&& text.indexOf("<sd_mode>") != -1) {
							// The credentials go to shared static fields. The other values are
							// final locals so that the UI Runnable can capture them.
							RouterSettings.remoteLoginUser = UiUtils.extractBetween(text,
									"<rlogin_username>",
									"</rlogin_username>");
							RouterSettings.remoteLoginPassword = UiUtils.extractBetween(
									text, "<rlogin_pwd>",
									"</rlogin_pwd>");
							final String sdStatus = UiUtils.extractBetween(text,
									"<sd_st>", "</sd_st>");
							final String usbState = UiUtils.extractBetween(text,
									"<usb_st>", "</usb_st>");
							final String wanIp = UiUtils.extractBetween(text,
									"<wan_ip>", "</wan_ip>");
							final String sdMode = UiUtils.extractBetween(text,
									"<sd_mode>", "</sd_mode>");
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									applyStatus(sdStatus, usbState, wanIp, sdMode);
								}
							});

							parseInfoSucess = true;
						}
						if (!parseInfoSucess) {
							// A login page broadcasts auth-lost and returns. Any other unparsable
							// reply broadcasts the fail-get-data action. Neither branch dismisses
							// the loader.
							if (UiUtils.containsLoginPage(text) == true) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							} else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
						} else {
							Thread.sleep(500);
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									DialogUtil.dismissAll();
								}
							});
						}
					} else {
						// Routes non-200 statuses into the catch block, which dismisses the
						// loader, shows a toast and broadcasts fail-get-data.
						throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(
									getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread. An sd_st of "2" forces position 0 and mode "0", whatever sd_mode
	 * says.
	 */
	private void applyStatus(String sdStatus, String usbState, String wanIp, String sdMode) {
		if (RouterSettings.remoteLoginUser != null) {
			usernameEdit.setText(RouterSettings.remoteLoginUser);
		}
		if (RouterSettings.remoteLoginPassword != null) {
			passwordEdit.setText(RouterSettings.remoteLoginPassword);
		}

		if (sdStatus.equals("2")) {
			// The flag is set only when the position actually changes, because an unchanged
			// selection raises no callback. A flag left set would swallow the user's next real
			// choice.
			if (modeSpinner.getSelectedItemPosition() != 0) {
				suppressNextSelection = true;
			}
			modeSpinner.setSelection(0, true);
			sdMode = "0";
		} else {
			try {
				int idx = Integer.valueOf(sdMode);
				if (modeSpinner.getSelectedItemPosition() != idx) {
					suppressNextSelection = true;
				}
				modeSpinner.setSelection(idx, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (sdMode.equals("2")) {
			addressRow.setVisibility(View.VISIBLE);
			if (wanIp.equals("-") || wanIp.equals("-1")) {
				addressText.setText(getContext().getResources().getString(R.string.storagesetting_storageaddress_disconnected));
			} else {
				addressText.setText("http://" + wanIp);
			}
		} else {
			addressRow.setVisibility(View.GONE);
		}
		// Recorded last, so the listener and saveSettings compare later selections against the
		// server's mode.
		currentMode = sdMode;
		usbStatus = usbState;
	}

	/**
	 * Both fields need at least 5 UTF-8 bytes. For example, "abcd" (4 bytes) is rejected, and "ab"
	 * followed by one 3-byte character (5 bytes) passes.
	 */
	public void validateAndSave() {
		if (UiUtils.utf8ByteLength(usernameEdit.getText().toString()) < 5) {
			Toast.makeText(
					getContext(),
					NetworkConfig
							.getStringRes(getContext(),
									R.string.storagesetting_storageusername_errorshort),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (UiUtils.utf8ByteLength(passwordEdit.getText().toString()) < 5) {
			Toast.makeText(
					getContext(),
					NetworkConfig
							.getStringRes(getContext(),
									R.string.storagesetting_storagepassword_errorshort),
					Toast.LENGTH_SHORT).show();
			return;
		}
		saveSettings();
	}

	public void saveSettings() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				String url;
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl()
							+ "wxml/set_sd.xml";
				} else {
					url = MainActivity.getServerUrl()
							+ "/wxml/set_sd.xml";
				}
				boolean parseResultFlag = false;
				StringBuffer postBody = new StringBuffer();
				// Both values are escaped before they are appended to the body.
				HttpHelper.appendParam(postBody, "r_user",
						UiUtils.escapeQueryValue(usernameEdit.getText().toString()));
				HttpHelper.appendQueryParam(postBody, "r_pwd",
						UiUtils.escapeQueryValue(passwordEdit.getText().toString()));
				int currentIdx = -1;
				try {
					// A currentMode that is not a number leaves -1, so any spinner position counts
					// as a change.
					currentIdx = Integer.valueOf(currentMode);
				} catch (Exception e) {
				}
				int newIdx = modeSpinner.getSelectedItemPosition();
				// The mode and reboot=0 fields are sent only when the selection changed. For
				// example, going from mode 1 to position 2 adds mode=2 and reboot=0.
				if (newIdx != currentIdx) {
					if (newIdx == 0) {
						HttpHelper.appendQueryParam(postBody, "mode", "0");
						HttpHelper.appendQueryParam(postBody, "reboot", "0");
					} else {
						if (newIdx == 1) {
							HttpHelper.appendQueryParam(postBody, "mode", "1");
						} else if (newIdx == 2) {
							HttpHelper.appendQueryParam(postBody, "mode", "2");
						}
						HttpHelper.appendQueryParam(postBody, "reboot", "0");
					}
				}
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, postBody.toString());
				// Only a result code of 0 is treated as a reply. Any other code falls through to
				// showDataFailure at the end.
				if (result.code == 0) {
					String responseBody = result.body;
					if (UiUtils.containsLoginPage(responseBody) == true) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost,
										Toast.LENGTH_SHORT).show();
								DialogUtil.dismissAll();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					// Success needs ruser and rpwd echoed as 1. It also needs mode echoed as 1,
					// but only when the body contains "mode".
					if (responseBody.indexOf("<ruser>1</ruser") != -1
							&& responseBody.indexOf("<rpwd>1</rpwd>") != -1
							&& (postBody.toString().indexOf("mode") == -1 || responseBody
									.indexOf("<mode>1</mode>") != -1)) {
						parseResultFlag = true;
					}
					if (parseResultFlag) {
						// The settings are sent a second time asking for a reboot
						if (newIdx == 0 || currentMode.equals("0")) {
							String secondBody = postBody.toString().replace(
									"reboot=0", "reboot=1");
							HttpHelper.httpPost(url, secondBody);
						}
						// On the UI thread, success shows a toast, finishes the hosting Activity
						// and dismisses the loader.
						final boolean finalParseResultFlag = parseResultFlag;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (finalParseResultFlag) {
									Toast.makeText(
											getContext(),
											R.string.operation_succeeds,
											Toast.LENGTH_SHORT).show();
									((Activity) getContext()).finish();
								} else {
									Toast.makeText(getContext(),
											R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
								DialogUtil.dismissAll();
							}
						});
						return;
					}
					// Reached when the reply did not confirm the fields.
					HttpHelper.showDataFailure(getContext());
					return;
				}
				HttpHelper.showDataFailure(getContext());
			}
		}).start();
	}
}
