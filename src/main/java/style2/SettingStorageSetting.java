/*
 * Builds a scrolling form for the storage username, password and storage mode, fills it from the
 * router, and posts changes back. The constructor adds each row to contentLayout, shows a loader
 * and calls loadSettings. loadSettings reads XML on a worker thread and hands it to
 * applyStoredSettings (LTE) or applyStorageInfo (6600) on the UI thread. Those methods set the
 * spinner and text fields, and also the fields mode, mac, savedMode and savedMacValue, which the
 * submit path reads later. The apply button runs onApplyClicked, which validates and may ask for
 * confirmation before submitSettings posts the form, reports the result and finishes the activity
 * on success.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.RouterSettings;
import com.zennora.set.TextSpinnerAdapter;
import com.zennora.set.advance.PortFowardList;
import com.zennora.set.advance.PortFowardList.PortRule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SettingStorageSetting extends MTSCmnLayout_WithScroll implements Refreshable {
	/**
	 * Holds two entries, WiFi and Internet, or three when the LTE environment adds Local first;
	 * size() > 2 is how the select helpers tell the lists apart.
	 */
	TextSpinnerAdapter modeAdapter;
	Spinner modeSpinner;
	EditText usernameEdit;
	EditText passwordEdit;
	LinearLayout wanAddressLayout;
	TextView wanAddressView;
	/**
	 * Starts at 15 and is replaced in the constructor by the fitted size, which every label, edit
	 * field, spinner entry and checkbox then uses.
	 */
	int textSize = 15;
	LinearLayout contentLayout;
	/**
	 * Static, so each new instance overwrites it and every instance shares the last measured
	 * width.
	 */
	public static int labelWidth = 20;
	/**
	 * Read from the <mac> tag by applyStorageInfo and written into both port rules when the 6600
	 * Internet mode is submitted.
	 */
	String mac;
	/**
	 * Holds "0", "1" or "2" as set by applyStorageInfo; onApplyClicked compares it with the
	 * spinner to decide whether to ask before submitting.
	 */
	String mode;

	/**
	 * Starts true so the first onItemSelected callback, caused by attaching the adapter rather
	 * than by the user, is swallowed; it is raised again before each programmatic setSelection.
	 */
	boolean ignoreSelection = true;

	/**
	 * Despite the name, it receives the usb_st value in applyStoredSettings; "0" makes the reboot
	 * prompt also ask the user to plug the device in.
	 */
	String savedMacValue = "1";
	/**
	 * Mode index last loaded from the server, used to detect a real change on submit and to roll
	 * the spinner back when the reboot prompt is cancelled.
	 */
	String savedMode = "1";

	public SettingStorageSetting(Context context) {
		super(context);

		// The fitted size is computed before any view is created, because labelWidth and every row
		// below depend on it.
		textSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(),
				textSize, UiUtils.dpToPx(getContext(), 25), "-Storage Password:--Network-disconnected-");
		Paint tp = new Paint();
			tp.setTypeface(Typeface.DEFAULT_BOLD);
			tp.setTextSize(UiUtils.spToPx(getContext(),
					textSize));
			// Measures the longest label in bold at the fitted size, adds 10 dp and rounds: 150 px
			// of text plus 30 px at 3x density gives 180.5, stored as 180.
			labelWidth = (int) (tp.measureText("Storage Password:")
					+ UiUtils.dpToPx(getContext(), 10) + 0.5f);

			int padding = UiUtils.dpToPx(getContext(), 10);
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			contentLayout.setPadding(padding, padding, padding, padding);
			contentLayout.setLayoutParams(params);
			// Every row method adds its line to contentLayout, so the order of the calls below is
			// the on-screen order.
			addView(contentLayout);

		// These must run before loadSettings, since the apply methods write into usernameEdit,
		// passwordEdit, modeSpinner and wanAddressView.
		addUsernameRow();
		addPasswordRow();
		addModeRow();
		addAddressRow();
		if (UiUtils.is6600Env()) {
			addInternetNote();
		}
		addApplyButton();
		// Any earlier dialog is dismissed first, so the loader shown here is the one that the load
		// callbacks later dismiss.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		loadSettings();
	}

	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle("Storage Settings");
	}

	/**
	 * Runs the fetch on a new thread and routes every outcome back to the UI thread: parsed values
	 * go to an apply method, and failures broadcast either an auth-lost or a fail-get-data intent.
	 */
	public void loadSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					String url = null;
					String firstUrl = null;
					// LTE reads mark_set_sd.w.xml in one request; 6600 first reads mts_st.xml and
					// then mark_set_sd.xml.
					if (UiUtils.isLteEnv()) {
						url = MainActivity.getServerUrl() + "mark_set_sd.w.xml";
					} else if (UiUtils.is6600Env()) {
						// A failed mts_st.xml request leaves firstUrl null, so loading still
						// continues with the second file alone.
						String mtsPath = MainActivity.getServerUrl()
								+ "mts_st.xml";
						HttpResult mtsResult = HttpHelper.httpGet(mtsPath);
						if (mtsResult.code == 0) {
							firstUrl = mtsResult.body;
						}
						url = MainActivity.getServerUrl() + "mark_set_sd.xml";
					} else {
						url = null;
					}
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
					// A non-200 status dismisses the loader and broadcasts fail-get-data without
					// looking at the body.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(httpResponse
								.getEntity());
						// Prepending the first body lets the tag checks and the extractors below
						// search both documents as one string.
						if (firstUrl != null) {
							response = firstUrl + response;
						}
						// Accepts the response only if the login, WAN and status tags are all
						// present, plus <sd_mode> on LTE or <sd_exist> otherwise; a partial page
						// counts as failure.
						if (response.indexOf("<rlogin_username>") != -1
								&& response.indexOf("<rlogin_pwd>") != -1
								&& response.indexOf("<wan_ip>") != -1
								&& response.indexOf("<usb_st>") != -1
								&& response.indexOf("<sd_st>") != -1
								&& (UiUtils.isLteEnv() ? response
										.indexOf("<sd_mode>") != -1 : response
										.indexOf("<sd_exist>") != -1)) {
							success = true;

							// The LTE branch stores the credentials in the shared RouterSettings
							// fields, and applyStoredSettings reads them from there.
							if (UiUtils.isLteEnv()) {
								RouterSettings.remoteLoginUser = UiUtils
										.extractBetween(response,
												"<rlogin_username>",
												"</rlogin_username>");
								RouterSettings.remoteLoginPassword = UiUtils
										.extractBetween(response,
												"<rlogin_pwd>",
												"</rlogin_pwd>");
								final String sdSt = UiUtils.extractBetween(
										response, "<sd_st>", "</sd_st>");
								final String usbSt = UiUtils.extractBetween(
										response, "<usb_st>", "</usb_st>");
								final String wan_ip = UiUtils.extractBetween(
										response, "<wan_ip>", "</wan_ip>");
								final String mode = UiUtils.extractBetween(
										response, "<sd_mode>", "</sd_mode>");
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												applyStoredSettings(sdSt, usbSt,
														wan_ip, mode);
											}
										});
							} else if (UiUtils.is6600Env()) {
								// The 6600 branch passes the whole combined text along, and
								// applyStorageInfo does all of its own tag extraction.
								final String text = response;
								UiUtils.runOnUi(getContext(), new Runnable() {
									@Override
									public void run() {
										applyStorageInfo(text);
									}
								});

							}
						}
						// A rejected response that contains the login page means the session was
						// lost; any other rejected response is reported as a data failure.
						if (!success) {
							if (UiUtils.containsLoginPage(response)) {
								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
							} else {
								Intent i = new Intent();
								i.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(i);
							}
						} else {
							// Waits half a second after queuing the form update before queuing the
							// loader dismissal on the UI thread.
							Thread.sleep(500);
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.dismissAll();
										}
									});
						}
					} else {
						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
									}
								});
						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
					}
				} catch (Exception e) {
					// Any exception, including one from the apply methods' setup or the HTTP
					// client, ends with the loader gone, a toast and a fail-get-data broadcast.
					if (e != null) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Edit fields also pass through here, so they become single-line; plain labels only get the
	 * colour, size and left gravity.
	 */
	private void styleLabel(TextView v) {
		v.setTextColor(Color.BLACK);
		v.setTextSize(textSize);
		v.setGravity(Gravity.LEFT);
		if (v instanceof EditText) {
			v.setSingleLine();
		}
	}

	/**
	 * Derives the mode from 6600 data: sd_st "2" gives mode "0"; port forwarding off (pf_enable
	 * "0") gives "1"; otherwise "2" only if both port rules match this device's MAC, and "1" if
	 * not.
	 */
	private void applyStorageInfo(String text) {
		String sdStatus = UiUtils.extractTag(text, "sd_st");
		String usbStatus = UiUtils.extractTag(text, "usb_st");
		String sdExist = UiUtils.extractTag(text, "sd_exist");
		mac = UiUtils.extractTag(text, "mac");
		// With only two spinner entries, selectFirstMode changes nothing, so the spinner keeps its
		// current position while mode becomes "0".
		if (sdStatus.equals("2")) {
			selectFirstMode();
			mode = "0";
		} else {
			if (UiUtils.extractTag(text, "pf_enable").equals("0")) {
				selectSecondMode();
				mode = "1";
			}else {
				// Internet storage needs ports 80 and 61726 forwarded to this device
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.text = text;
					ArrayList<PortRule> rule_list = new ArrayList<PortFowardList.PortRule>();
					PortRule.parseAll(requestInfo, rule_list);
					// conform counts matched rules in order: 0 means none matched, 1 means the
					// HTTP rule matched, and 2 means both did.
					int conform = 0;

					// The first parsed rule must forward WAN port 80 to local port 80 on mac; for
					// example, mac "AA", local "80" and wan "80" gives conform 1.
					PortRule httpRule = rule_list.get(0);
					if (httpRule.mac.equals(mac)
							&& httpRule.localPort.equals("80")
							&& httpRule.wanPort.equals("80")) {
						conform = 1;
					}


					// The second rule is checked only after the first has passed, and must forward
					// 61726 to 61726 on the same MAC.
					PortRule upnpRule = rule_list.get(1);
					if (conform == 1) {
						if (upnpRule.mac.equals(mac)
								&& upnpRule.localPort.equals("61726")
								&& upnpRule.wanPort.equals("61726")) {
							conform = 2;
						}
					}
					// Anything short of both matches is shown as WiFi Storage, even when
					// forwarding is enabled.
					if (conform == 2) {
						selectThirdMode();
						mode = "2";
					}else {
						selectSecondMode();
						mode = "1";
					}

			}
		}
		String r_user = UiUtils.extractTag(text, "rlogin_username");
		String r_pwd = UiUtils.extractTag(text, "rlogin_pwd");
		usernameEdit.setText(r_user);
		passwordEdit.setText(r_pwd);
		// The address row is filled only in Internet mode, and "-" means no WAN address; in other
		// modes the row is hidden.
		if (mode.equals("2")) {
			String wan_ip = UiUtils.extractTag(text, "wan_ip");
			if (!wan_ip.equals("-")) {
				wanAddressView.setText("http://" + wan_ip);

			} else {
				wanAddressView.setText("Network disconnected");

			}
		} else {
			wanAddressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Position 0 is Local Storage only in the three-entry list, so with two entries this does
	 * nothing.
	 */
	private void selectFirstMode() {
		if (modeAdapter.size() > 2) {
			modeSpinner.setSelection(0, true);
		}
	}

	/**
	 * Maps WiFi Storage to its position: 1 in the three-entry list and 0 in the two-entry list.
	 */
	private void selectSecondMode() {
		if (modeAdapter.size() > 2) {
			modeSpinner.setSelection(1, true);
		} else {
			modeSpinner.setSelection(0, true);
		}
	}

	/**
	 * Maps Internet Storage to its position: 2 with three entries and 1 with two.
	 */
	private void selectThirdMode() {
		if (modeAdapter.size() > 2) {
			modeSpinner.setSelection(2, true);
		} else {
			modeSpinner.setSelection(1, true);
		}
	}

	/**
	 * Applies LTE data, where sd_mode is already a spinner index; the assignments to mode below
	 * change only the parameter, not the mode field.
	 */
	private void applyStoredSettings(String sdSt, String usbSt,
			String wan_ip, String mode) {
		// The values come from the RouterSettings fields that loadSettings filled just before
		// posting this call.
		if (RouterSettings.remoteLoginUser != null) {
			usernameEdit.setText(RouterSettings.remoteLoginUser);
		}
		if (RouterSettings.remoteLoginPassword != null) {
			passwordEdit.setText(RouterSettings.remoteLoginPassword);
		}

		// sd_st "2" forces position 0 (Local Storage), whatever sd_mode says.
		if (sdSt.equals("2")) {
			// The flag is raised only when the position will actually change, because selecting
			// the position already shown does not trigger onItemSelected, and a raised flag would
			// then swallow the user's next real choice.
			ignoreSelection = modeSpinner.getSelectedItemPosition() != 0;
			modeSpinner.setSelection(0, true);

			mode = "0";
		} else {
			// A non-numeric sd_mode throws here and leaves the spinner untouched, but the raw
			// string is still stored in savedMode below.
			try {
				int currentSelection = Integer.valueOf(mode);
				ignoreSelection = modeSpinner.getSelectedItemPosition() != currentSelection;
				modeSpinner.setSelection(currentSelection, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// "-" and "-1" both count as no WAN address in this path.
		if (mode.equals("2")) {

			if (!wan_ip.equals("-") && !wan_ip.equals("-1")) {
				wanAddressView.setText("http://" + wan_ip);

			} else {
				wanAddressView.setText("Network disconnected");

			}
		} else {
			wanAddressLayout.setVisibility(View.GONE);
		}
		// These saved values are the baseline that the spinner listener and submitSettings compare
		// against.
		this.savedMode = mode;
		this.savedMacValue = usbSt;
	}

	/**
	 * Builds the username line as a fixed-width label next to an edit field capped at 32
	 * characters.
	 */
	private void addUsernameRow() {
		LinearLayout line = new LinearLayout(getContext());
		line.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(line);
		final TextView nameLabel = new TextView(getContext());
		styleLabel(nameLabel);
		nameLabel.setFocusableInTouchMode(true);
		nameLabel.setText("Storage Username");

		// Every row's label uses the same labelWidth, so the edit fields and the spinner line up
		// in one column.
		UiUtils.applyFixedWidth(nameLabel, labelWidth);
		line.addView(nameLabel);

		usernameEdit = UiUtils.addEditText(line);
		styleLabel(usernameEdit);
		UiUtils.setMaxLength(usernameEdit, 32);

		contentLayout.addView(line);
	}

	/**
	 * Adds two lines: the password field, then a line with a blank label of the same width so the
	 * show-password checkbox sits under the field.
	 */
	private void addPasswordRow() {
		LinearLayout line2 = new LinearLayout(getContext());
		line2.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(line2);

		TextView passwordLabel = new TextView(getContext());
		styleLabel(passwordLabel);
		passwordLabel.setText("Storage Password");

		UiUtils.applyFixedWidth(passwordLabel, labelWidth);
		line2.addView(passwordLabel);

		passwordEdit = UiUtils.addEditText(line2);
		styleLabel(passwordEdit);
		UiUtils.setMaxLength(passwordEdit, 32);
		UiUtils.setPasswordMode(passwordEdit, false);
		int padding = UiUtils.dpToPx(getContext(),10);
		line2.setPadding(0, padding, 0, 0);
		contentLayout.addView(line2);
		LinearLayout line3 = new LinearLayout(getContext());
		line3.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(line3);

		TextView passwordLabel1 = new TextView(getContext());
		styleLabel(passwordLabel1);
		passwordLabel1.setText("");

		UiUtils.applyFixedWidth(passwordLabel1, labelWidth);
		line3.addView(passwordLabel1);

		CheckBox checkBox = new CheckBox(getContext());
		checkBox.setTextSize(textSize);
		checkBox.setText("Show Password");
		// When the box is checked, setPasswordMode gets true; it starts at false, matching the
		// unchecked box.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UiUtils.setPasswordMode(passwordEdit, isChecked);
			}
		});
		line3.addView(checkBox);
		line3.setPadding(0, padding, 0, 0);
		contentLayout.addView(line3);
	}

	/**
	 * Builds the mode spinner; only LTE gets the Local Storage entry and the selection listener
	 * with its reboot prompt.
	 */
	private void addModeRow() {
		LinearLayout line = new LinearLayout(getContext());
		line.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(line);

		TextView modeLabel = new TextView(getContext());
		styleLabel(modeLabel);
		modeLabel.setText("Storage Mode");

		UiUtils.applyFixedWidth(modeLabel, labelWidth);
		line.addView(modeLabel);

		modeSpinner = new Spinner(getContext());
		modeSpinner.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		line.addView(modeSpinner);
		// List order defines the mode numbers: on LTE, position 0 is Local, 1 is WiFi and 2 is
		// Internet, matching the sd_mode values sent and received.
		ArrayList<String> modeList = new ArrayList<String>();
		if (UiUtils.isLteEnv()) {
			modeList.add("Local Storage");
		}
		modeList.add("WiFi Storage");
		modeList.add("Internet Storage");
		modeAdapter = new TextSpinnerAdapter(modeList, textSize, getContext());

		modeSpinner.setAdapter(modeAdapter);
		if (UiUtils.isLteEnv()) {
			modeSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Swallows one event and clears the flag, so only the next selection
							// is treated as the user's choice.
							if (ignoreSelection) {
								ignoreSelection = false;
							}else {
								// Change mode and usb, need reboot
								if (position == 0 || savedMode.equals("0")) {
									String msg = "Device will be reboot to take effect, Do you want to Continue?";
									// The plug-in hint is added only when choosing Local while the
									// saved usb_st value is "0".
									if (position == 0 && savedMacValue.equals("0")) {
										msg += "Please Plug Device to Computer.";
									}
									// Confirm leaves the new selection in place, and the reboot
									// itself happens later in submitSettings.
									new AlertDialog.Builder(getContext())
											.setMessage(msg)
											.setPositiveButton(
													R.string.confirm,
													new Dialog.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}

													})
											.setNegativeButton(
													R.string.cancel,
													new Dialog.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Cancel restores the saved position and raises the
															// flag first, so the callback this restore triggers
															// does not open the prompt again.
															try {
																int currentSelection = Integer
																		.valueOf(savedMode);
																ignoreSelection = true;
																modeSpinner.setSelection(
																		currentSelection,
																		true);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}).create().show();
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
		line.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);
		contentLayout.addView(line);

	}

	/**
	 * createTextRow returns the row layout at index 0, its label at 1 and the value view at 2; the
	 * casts depend on that order.
	 */
	private void addAddressRow() {
		ArrayList<Object> views = TextSizeUtil.createTextRow(getContext(),
				labelWidth, "Storage Address", textSize);
		wanAddressLayout = (LinearLayout) views.get(0);
		wanAddressLayout.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);
		contentLayout.addView(wanAddressLayout);
		TextView tv = (TextView) views.get(1);
		styleLabel(tv);
		wanAddressView = (TextView) views.get(2);
		styleLabel(wanAddressView);

	}

	/**
	 * Shown only in the 6600 environment, between the address row and the apply button, at a fixed
	 * 13 sp rather than the fitted size.
	 */
	private void addInternetNote() {
		TextView noteView = new TextView(getContext());
		styleLabel(noteView);
		noteView.setTextColor(Color.BLACK);
		noteView.setText("Internet Storage: It will work with in the Examplenet network or Outside the Examplenet network (Depend upon network).\n\nThe URL is changed with the below condition, So please check the URL before sharing it or if it\u2019s not work\n1.The network side would reallocate IP every after 24 hours connection\n2.When you switch off and switch on device\n3.When you disconnect and connect device through web gui\n\nThis may charge your data usage for uploading and downloading");
		noteView.setTextSize(13f);
		contentLayout.addView(noteView);
		noteView.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);

	}

	/**
	 * The button is right-aligned on its own line after all other rows, and clicks go straight to
	 * onApplyClicked.
	 */
	void addApplyButton() {
		LinearLayout line = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(line);
		line.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);

		final TextView v = BaseTheme.createButton(getContext());
		v.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
		UiUtils.applyWrapContent(v);
		line.setGravity(Gravity.RIGHT);
		line.addView(v);
		contentLayout.addView(line);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onApplyClicked();
			}
		});

	}

	/**
	 * Checks the credentials and then picks the submit path by environment; on 6600 it submits
	 * only when the spinner has exactly two entries.
	 */
	public void onApplyClicked()

	{
		// Length is counted in UTF-8 bytes, so "abcd" (4 bytes) is rejected, while two 3-byte
		// characters (6 bytes) pass.
		if (UiUtils.utf8ByteLength(usernameEdit.getText().toString()) < 5) {
			Toast.makeText(getContext(), "Storage username too short",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (UiUtils.utf8ByteLength(passwordEdit.getText().toString()) < 5) {
			Toast.makeText(getContext(), "Storage password too short",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// On 6600, choosing WiFi (position 0) while the loaded mode is "2" first asks for
		// confirmation, because the user must power-cycle the device.
		if (UiUtils.is6600Env()) {
			if (modeAdapter.size() == 2) {
				if (modeSpinner.getSelectedItemPosition() == 0
						&& mode.equals("2")) {
					new AlertDialog.Builder(getContext())
							.setMessage("After the operation, You need to power off&power on the device manually to take effect.Are you sure to continue?")
							.setPositiveButton(R.string.confirm,
									new Dialog.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											submitSettings();
										}
									})
							.setNegativeButton(R.string.cancel,
									new Dialog.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				} else {
					submitSettings();
				}
			}

		} else if (UiUtils.isLteEnv()) {
			submitSettings();
		}
	}

	/**
	 * Shows a loader, builds a form body from the fields, posts it on a worker thread, and reports
	 * success only if the response confirms both the user and the password.
	 */
	public void submitSettings()

	{
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;

				String url = null;
				// Both branches add a slash only when the server URL lacks one, so "host/" and
				// "host" both yield a single separator.
				if (UiUtils.isLteEnv()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl() + "wxml/set_sd.xml";
					} else {
						url = MainActivity.getServerUrl() + "/wxml/set_sd.xml";
					}
				} else if (UiUtils.is6600Env()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl() + "set_sd.xml";
					} else {
						url = MainActivity.getServerUrl() + "/set_sd.xml";
					}
				}

				StringBuffer requestBody = new StringBuffer();

				// Both credential values are escaped before they are appended, so special
				// characters cannot break the form body.
				HttpHelper.appendParam(
						requestBody,
						"r_user",
						UiUtils.escapeQueryValue(usernameEdit.getText()
								.toString()));
				HttpHelper.appendQueryParam(
						requestBody,
						"r_pwd",
						UiUtils.escapeQueryValue(passwordEdit.getText()
								.toString()));
				// The position is read once and reused after the post, to decide whether the LTE
				// reboot request is needed.
				int currentSelection = modeSpinner
						.getSelectedItemPosition();
				if (UiUtils.isLteEnv()) {
					int   previousMode = -1;
					try {
						previousMode = Integer
								.valueOf(savedMode);

					} catch (Exception e) {
					}
					// Mode fields are sent only on a real change; if savedMode is not numeric,
					// previousMode stays -1 and any position counts as a change.
					if (currentSelection != previousMode) {
						if (currentSelection == 0) {
							HttpHelper.appendQueryParam(requestBody, "mode",
									"0");
							HttpHelper.appendQueryParam(requestBody, "reboot",
									"0");
						} else {

							if (currentSelection == 1) {
								HttpHelper.appendQueryParam(requestBody, "mode",
										"1");
							} else if (currentSelection == 2) {
								HttpHelper.appendQueryParam(requestBody, "mode",
										"2");
							}

							HttpHelper.appendQueryParam(requestBody, "reboot",
									"0");

						}
					}
				} else if (UiUtils.is6600Env()) {
					// 6600 sends forwarding rules instead of a mode: WiFi clears rules 5 and 6,
					// and Internet points rule 5 (port 80) and rule 6 (port 61726) at mac.
					if (modeAdapter.size() == 2) {
						int selectedPosition = modeSpinner.getSelectedItemPosition();
						if (selectedPosition == 0) {
							requestBody
									.append("&mount=1&name5=&um5=0&rm5=0&mac5=&name6=&um6=0&rm6=0&mac6=");
						} else if (selectedPosition == 1) {
							requestBody
									.append("&mount=1&enable=1&name5=storage&um5=80&rm5=80&mac5="
											+ mac
											+ "&name6=upload&um6=61726&rm6=61726&mac6="
											+ mac);
						}

					}
				}
				// The finished body is kept because the reboot step below reuses it with one value
				// changed.
				String body = requestBody.toString();
				HttpResult httpResult = HttpHelper.httpPost(url, body);
				if (httpResult.code == 0) {

					String response = httpResult.body;
					// A login page in the reply means the session has expired, so the user is told
					// and the auth-lost broadcast is sent instead of a result toast.
					if (UiUtils.containsLoginPage(response)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(),
										R.string.auth_lost, Toast.LENGTH_SHORT)
										.show();
								DialogUtil.dismissAll();
							}

						});
						Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(i);
						return;
					} else {
						// A reply without a ruser tag is handed to showDataFailure, and the method
						// returns without the result toast.
						if (UiUtils.extractTag(response, "ruser") == null) {
							HttpHelper.showDataFailure(getContext());
							return;
						}
						// Both tags must report 1; on LTE, if a mode was sent, the reply must also
						// contain <mode>1</mode>.
						if (response.indexOf("<ruser>1</ruser") != -1
								&& response.indexOf("<rpwd>1</rpwd>") != -1) {
							success = true;
							if (UiUtils.isLteEnv()
									&& body.indexOf("mode") != -1) {
								if (response.indexOf("<mode>1</mode>") == -1) {
									success = false;
								}
							}
						}

						// After an LTE change to or from Local, the same body is posted again with
						// reboot=1; for example, savedMode "0" to position 1 sends mode=1 twice,
						// the second time with reboot=1.
						if (success) {
							if (UiUtils.isLteEnv()) {
								if (currentSelection == 0
										|| savedMode.equals("0")) {
									body = body.replace("reboot=0",
											"reboot=1");
									HttpHelper.httpPost(url, body);
								}

							}
						}
					}

				}
				// The result is copied into a final local so the UI runnable can read it; success
				// closes the activity, and the loader is dismissed either way.
				final boolean finalSuccess = success;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalSuccess) {
							Toast.makeText(getContext(),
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

			}
		}).start();
	}

	/**
	 * This Refreshable hook does nothing, so data is only fetched by loadSettings, which the
	 * constructor calls.
	 */
	@Override
	public void refresh() {
	}
}
