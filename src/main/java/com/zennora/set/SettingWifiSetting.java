/*
 * Shows a Wi-Fi settings form that is filled from the router and written back to it. The
 * constructor builds the rows, shows a loader and starts loadSettings, whose background thread
 * fetches the current values, stores them in the static RouterSettings fields and hands the rest
 * to applySettings on the UI thread. The Apply button runs confirmApply, which checks SSID and key
 * lengths, asks for confirmation and then calls submitSettings, whose thread posts the form and
 * checks each echoed field flag before updating RouterSettings and finishing the activity. The
 * channel and security spinners only get adapters once loaded values arrive.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.SecModeStore;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SettingWifiSetting extends WdgLinearLayout
		implements
			Refreshable {

	/**
	 * Padding in dp added to the measured SSID column width.
	 */
	int padding = 8;

	int labelTextSize = 15;
	/**
	 * Item text size in sp; initTextSize replaces it before any adapter is built.
	 */
	int itemTextSize = 15;
	/**
	 * Static, so each new instance overwrites the width seen by every other reader of this field.
	 */
	public static int ssidColumnWidth = 20;
	/**
	 * Receives the loaded encryption value through setSecModeText in loadSettings.
	 */
	SecModeStore settingsStore;

	// inputs
	EditText ssidEdit;
	Spinner channelSpinner;
	/**
	 * Stays null until applySettings sees a channel value; the null check there keeps a second
	 * load from rebuilding it.
	 */
	TextSpinnerAdapter channelAdapter;

	Spinner securitySpinner;
	/**
	 * Like channelAdapter, built only once a loaded encryption value is present.
	 */
	TextSpinnerAdapter securityAdapter;

	Spinner wpaSpinner;
	TextSpinnerAdapter wpaAdapter;

	EditText keyEdit;
	RadioGroup moduleGroup;
	RadioButton moduleEnableButton;
	RadioButton moduleDisableButton;

	RadioGroup broadcastGroup;
	RadioButton broadcastOnButton;
	RadioButton broadcastOffButton;

	Spinner maxUserSpinner;
	TextSpinnerAdapter maxUserAdapter;
	Spinner saveSpinner;

	/**
	 * Whole rows toggled by the security listener: keyLayout and wpaLayout are the parents of the
	 * key field and WPA spinner, pskLayout a separate layout made in buildViews.
	 */
	LinearLayout keyLayout;
	LinearLayout pskLayout;
	LinearLayout wpaLayout;

	/**
	 * Mode code read from the mode tag; sent back unchanged as the mode parameter, and 0 if it was
	 * never parsed.
	 */
	int wifiMode;

	public SettingWifiSetting(Context context) {
		super(context);
		settingsStore = SecModeStore.getInstance(context);
		// Runs before buildViews so the adapters and the measured width use the fitted text size.
		initTextSize();
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(this.getContext(),
				(float) itemTextSize));
		// Width is the bold sample measured at itemTextSize plus padding dp, rounded by adding 0.5
		// before the int cast; e.g. 141.3 px of text plus 16 px padding gives 157.
		ssidColumnWidth = (int) (paint.measureText("FFFF FFFFFFFFFF")
				+ UiUtils.dpToPx(this.getContext(), padding) + 0.5f);
		UiUtils.dpToPx(this.getContext(), 10);

		setOrientation(VERTICAL);
		// Views must exist before loadSettings, because its UI-thread callback writes into them.
		buildViews();

		// Clears any open dialogs so only the new loader is shown while loading.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		loadSettings();
	}

	/**
	 * Replaces itemTextSize with TextSizeUtil's result for the bold sample text and a 25 dp width.
	 */
	private void initTextSize() {
		int availableWidth = UiUtils.dpToPx(getContext(), 25);
		String text = "-SSID Broadcast:     Nonaktifka-----Aktifkan---";
		itemTextSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(),
				itemTextSize, availableWidth, text);
	}

	/**
	 * Adds the form rows in display order; every row goes into scrollContent and the Apply button
	 * into bottomContainer.
	 */
	private void buildViews() {
		ssidEdit = FormBuilder.addInputField(scrollContent,
				context.getString(R.string.wifisetting_ssid), 32, false);

		channelSpinner = FormBuilder.addSpinnerRow(scrollContent,
				context.getString(R.string.wifisetting_channel));

		securitySpinner = FormBuilder.addSpinnerRow(scrollContent,
				context.getString(R.string.wifisetting_securitymode));

		wpaSpinner = FormBuilder.addSpinnerRow(scrollContent,
				context.getString(R.string.wifisetting_wpaoption));
		// WPA positions 0 to 2 map to auth codes 1 to 3: submit sends position + 1 and
		// applySettings subtracts 1.
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("TKIP");
		itemList.add("AES");
		itemList.add("AES+TKIP");
		wpaAdapter = new TextSpinnerAdapter(itemList, itemTextSize, getContext());
		wpaSpinner.setAdapter(wpaAdapter);

		keyEdit = FormBuilder.addInputField(scrollContent,
				context.getString(R.string.wifisetting_wifikey), 32, true);
		// Labels are passed disable first, so child 0 is the disable button and child 1 the enable
		// button.
		moduleGroup = FormBuilder.addRadioChoiceRow(scrollContent,
				context.getString(R.string.wifisetting_wifimodule), new String[] {
						context.getString(R.string.wifisetting_wifimodule_disable),
						context.getString(R.string.wifisetting_wifimodule_enable) });
		moduleDisableButton = (RadioButton) moduleGroup.getChildAt(0);
		moduleEnableButton = (RadioButton) moduleGroup.getChildAt(1);

		broadcastGroup = FormBuilder.addRadioChoiceRow(scrollContent,
				context.getString(R.string.wifisetting_ssidbroadcast),
				new String[] {
						context.getString(R.string.wifisetting_ssidbroadcast_disable),
						context.getString(R.string.wifisetting_ssidbroadcast_enable) });
		broadcastOffButton = (RadioButton) broadcastGroup.getChildAt(0);
		broadcastOnButton = (RadioButton) broadcastGroup.getChildAt(1);

		maxUserSpinner = FormBuilder.addSpinnerRow(scrollContent,
				context.getString(R.string.wifisetting_maxuser));
		ArrayList<String> itemList2 = new ArrayList<String>();
		// Values 1 to 31, so position equals the user count minus 1; e.g. 8 users is position 7.
		for (int i = 1; i < 32; i++) {
			itemList2.add(String.valueOf(i));
		}
		maxUserAdapter = new TextSpinnerAdapter(itemList2, itemTextSize,
				getContext());
		maxUserSpinner.setAdapter(maxUserAdapter);

		// Apply only validates and asks for confirmation; nothing is sent until the dialog's
		// confirm button.
		FormBuilder.addFullWidthButton(bottomContainer, 0,
				context.getString(R.string.apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmApply();
			}
		});

		// Row containers are the parents FormBuilder created, so hiding one hides label and
		// control together.
		keyLayout = (LinearLayout) keyEdit.getParent();
		pskLayout = new LinearLayout(context);
		wpaLayout = (LinearLayout) wpaSpinner.getParent();
	}

	/**
	 * While the keyboard is open, the first touch down only hides it and is consumed, so it does
	 * not reach any field or button.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isKeyboardShown()) {
			hideKeyboard();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only the SSID and key fields are passed as keyboard owners.
	 */
	private void hideKeyboard() {
		ViewUtils.hideKeyboard(scrollContent, new EditText[] { ssidEdit,
				keyEdit });
	}

	/**
	 * Treats any gap between the decor height and the bottom of the visible frame as the keyboard
	 * being open. Stable system insets such as the navigation bar are not counted as a keyboard.
	 */
	private boolean isKeyboardShown() {
		int screenHeight = ((Activity) context).getWindow().getDecorView()
				.getHeight();
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		int visiblePartHeight = localRect.bottom;
		int heightDiff = screenHeight - visiblePartHeight;
		int bottomInset = 0;
		// Before API 23 no inset is subtracted, so any nonzero gap, a navigation bar included,
		// counts as a keyboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			WindowInsets insets = ((Activity) context).getWindow()
					.getDecorView().getRootWindowInsets();
			if (insets != null) {
				bottomInset = insets.getStableInsetBottom();
			}
		}
		return heightDiff > bottomInset;
	}

	/**
	 * Runs the network read off the UI thread; every view update and dialog change is posted back
	 * with runOnUiThread.
	 */
	private void loadSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The page name is appended directly to the server URL with no slash check,
					// unlike submitSettings.
					String url = MainActivity.getServerUrl()
							+ "mark_set_wifi.w.xml";
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpResponse response = UiUtils.createHttpClient().execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						String html = EntityUtils.toString(response
								.getEntity());
						// The page counts as settings only when the ssid, ch, brd and key opening
						// tags all appear; otherwise it is handled as a login page or bad data
						// below.
						boolean hasAllFields = html.indexOf("<ssid>") != -1
								&& html.indexOf("<ch>") != -1
								&& html.indexOf("<brd>") != -1
								&& html.indexOf("<key>") != -1
								&& html.indexOf("<ch>") != -1;
						if (hasAllFields) {
							// Values go into static RouterSettings fields, shared with
							// submitSettings and read back by applySettings.
							RouterSettings.ssid = UiUtils.extractBetween(html,
									"<ssid>", "</ssid>");

							String bothModes = UiUtils.extractBetween(html,
									"<enc_type>", "</enc_type>");
							// The enc_type text holds encryption at index 0 and auth mode at index
							// 2; e.g. text whose index 0 is 4 and index 2 is 2 gives encryption 4
							// and authMode 2. Text shorter than three characters, or a missing
							// tag, throws and lands in the failure path.
							RouterSettings.encryption = bothModes
									.substring(0, 1);
							RouterSettings.authMode = bothModes.substring(2, 3);

							RouterSettings.wifiKey = UiUtils.extractBetween(
									html, "<key>", "</key>");

							RouterSettings.broadcast = UiUtils.extractBetween(
									html, "<brd>", "</brd>");
							RouterSettings.channel = UiUtils.extractBetween(
									html, "<ch>", "</ch>");

							// These four values are final locals so the posted runnable can
							// capture them; they are not kept in RouterSettings.
							final String sw = UiUtils.extractBetween(html,
									"<ind>", "</ind>");// 模块指示(开/关)
							final String wifiMode = UiUtils.extractBetween(
									html, "<mode>", "</mode>"); // 模式
							final String maxUser = UiUtils.extractBetween(html,
									"<max>", "</max>"); // 最大用户数
							final String wifiSave = UiUtils.extractBetween(
									html, "<save>", "</save>"); // 保存

							Log.d("AC", "seeting wifi setting + mode = "
									+ RouterSettings.encryption);
							settingsStore
									.setSecModeText(RouterSettings.encryption);

							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											applySettings(sw, wifiMode, maxUser,
													wifiSave);
										}
									});
						}

						// A page with login markup sends the auth.lost broadcast; any other
						// incomplete page sends fail.get.data.
						if (!hasAllFields) {
							if (UiUtils.containsLoginPage(html)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								// Some unexpected data
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
							return;
						}
						// The loader is closed about half a second after the form is filled. A
						// non-200 status is handled by the failure path instead.
						Thread.sleep(500);
						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
									}
								});
					} else {
						// Non-200 statuses are thrown so the shared catch reports them like
						// network errors.
						throw new Exception("HTTP status "
								+ response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {

					if (e != null) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The failure path closes the loader, shows a toast and sends
							// fail.get.data, all on the UI thread.
							DialogUtil.dismissAll();
							Toast.makeText(getContext(),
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
	 * Fills the form from loaded values on the UI thread; each numeric parse has its own try, so
	 * one bad value leaves the other fields filled.
	 */
	private void applySettings(String sw, String wifiMode, String maxUser,
			String wifiSave) {
		// Only "1" enables the module; any other value, null included, checks disable.
		if ("1".equals(sw)) {
			this.moduleEnableButton.setChecked(true);
		} else {
			moduleDisableButton.setChecked(true);
		}

		try {
			// A bad or missing mode keeps the previous wifiMode, which is 0 on first load.
			this.wifiMode = Integer.valueOf(wifiMode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int maxUserSeletedindex = 0;
		try {
			int msu = Integer.valueOf(maxUser);
			// Counts below 1 or above 31 both select 1 user; e.g. 0 and 40 give position 0, while
			// 12 gives position 11.
			if (msu < 1) {
				msu = 1;
			}
			if (msu > 31) {
				msu = 1;
			}
			maxUserSeletedindex = msu - 1;
			maxUserSpinner.setSelection(maxUserSeletedindex, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (RouterSettings.ssid != null) {
			ssidEdit.setText(RouterSettings.ssid);
		}
		// Built here, not in buildViews, and only on the first load that has a channel; later
		// calls keep the existing adapter and selection.
		if (channelAdapter == null && RouterSettings.channel != null) {

			// Position 0 is Auto and positions 1 to 11 equal channel numbers, so the channel value
			// is used as the index.
			ArrayList<String> itemList = new ArrayList<String>();
			itemList.add("Auto");
			itemList.add("1");
			itemList.add("2");
			itemList.add("3");
			itemList.add("4");
			itemList.add("5");
			itemList.add("6");
			itemList.add("7");
			itemList.add("8");
			itemList.add("9");
			itemList.add("10");
			itemList.add("11");
			channelAdapter = new TextSpinnerAdapter(itemList, itemTextSize,
					getContext());
			channelSpinner.setAdapter(channelAdapter);
			channelSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			try {
				int ch = Integer.valueOf(RouterSettings.channel);
				// Channels above 11 select Auto; e.g. 13 gives position 0.
				if (ch > 11) {
					ch = 0;
				}
				channelSpinner.setSelection(ch, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Position equals encryption code: 0 Disabled, 1 WEP, 2 to 4 the WPA choices.
		if (securityAdapter == null && RouterSettings.encryption != null) {
			ArrayList<String> itemList = new ArrayList<String>();
			itemList.add("Disabled");
			itemList.add("WEP");
			itemList.add("WPA-PSK");
			itemList.add("WPA2-PSK");
			itemList.add("WPA-PSK/WPA2-PSK");
			securityAdapter = new TextSpinnerAdapter(itemList, itemTextSize,
					getContext());
			securitySpinner.setAdapter(securityAdapter);
			securitySpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Disabled hides key and WPA rows, WEP shows the key but not the WPA
							// cipher, and positions 2 to 4 show all three.
							if (arg2 == 0) {
								keyLayout.setVisibility(View.GONE);
								pskLayout.setVisibility(View.GONE);
								wpaLayout.setVisibility(View.GONE);
							} else if (arg2 == 1) {
								keyLayout.setVisibility(View.VISIBLE);
								pskLayout.setVisibility(View.VISIBLE);
								wpaLayout.setVisibility(View.GONE);
							} else {
								keyLayout.setVisibility(View.VISIBLE);
								pskLayout.setVisibility(View.VISIBLE);
								wpaLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			try {
				String enc = RouterSettings.encryption;
				String auth = RouterSettings.authMode;
				int encValue = Integer.valueOf(enc);
				// Code 0 hides the key rows; other codes show them, and codes above 4 select
				// position 0.
				if (encValue == 0) {
					securitySpinner.setSelection(0, true);
					keyLayout.setVisibility(View.GONE);
					pskLayout.setVisibility(View.GONE);
				} else {
					keyLayout.setVisibility(View.VISIBLE);
					pskLayout.setVisibility(View.VISIBLE);
					if (encValue > 4) {
						encValue = 0;
					}
					securitySpinner.setSelection(encValue, true);
				}

				// Auth codes 1 to 3 map to positions 0 to 2; 0, negatives and codes above 3 select
				// position 2. E.g. 1 gives TKIP, 3 gives AES+TKIP, and 5 also gives AES+TKIP.
				int authValue = Integer.valueOf(auth);
				if (authValue > 3) {
					authValue = 2;
				} else {
					authValue = authValue - 1;
				}
				if (authValue < 0) {
					authValue = 2;
				}
				wpaSpinner.setSelection(authValue, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null key or broadcast leaves those controls as they were.
		if (RouterSettings.wifiKey != null) {
			keyEdit.setText(RouterSettings.wifiKey);
		}
		if (RouterSettings.broadcast != null) {
			// Only "1" turns broadcast on.
			if (RouterSettings.broadcast.equals("1")) {
				broadcastOnButton.setChecked(true);
			} else {
				broadcastOffButton.setChecked(true);
			}
		}
	}

	/**
	 * Posts the form on a worker thread and treats the change as applied only when the reply flags
	 * every field with 1. RouterSettings is updated field by field in order, so a rejection of a
	 * later field still keeps the earlier accepted values.
	 */
	public void submitSettings() {
		DialogUtil.showCancelableLoader(
				getContext(), "", getContext().getString(R.string.please_wait));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String baseUrl = MainActivity.getServerUrl();
				String url;
				// Adds a slash only when the server URL lacks one, so both forms give a single
				// separator.
				if (baseUrl.endsWith("/")) {
					url = baseUrl + "wxml/setting_wifi.xml";
				} else {
					url = baseUrl + "/wxml/setting_wifi.xml";
				}

				StringBuffer sb = new StringBuffer();

				String ssid = UiUtils.escapeQueryValue(ssidEdit.getText()
						.toString());
				// Channel is sent as the spinner position, which is the channel number, with 0 for
				// Auto.
				String channel = String.valueOf(channelSpinner
						.getSelectedItemPosition());
				String encryption = String.valueOf(securitySpinner
						.getSelectedItemPosition());
				// Position 0 to 2 becomes auth code 1 to 3.
				String authMode = String.valueOf(
						wpaSpinner.getSelectedItemPosition() + 1);
				String wifiKey = UiUtils.escapeQueryValue(keyEdit.getText()
						.toString());
				// Broadcast is 0 only when the off button is checked; otherwise 1.
				String broadcast = "1";
				if (broadcastOffButton.isChecked()) {
					broadcast = "0";
				}
				String wsw = "1";
				if (moduleEnableButton.isChecked()) {
					wsw = "1";
				} else {
					wsw = "0";
				}

				String wmode = "" + wifiMode;

				// A position of -1, nothing selected, sends 31; otherwise position + 1.
				int maxuindex = maxUserSpinner.getSelectedItemPosition();
				String wmaxu = "31";
				if (maxuindex != -1) {
					wmaxu = String.valueOf(maxuindex + 1);
				}

				// sb is kept after the first post because a full acceptance posts it again.
				HttpHelper.appendParam(sb, "ssid", ssid);
				HttpHelper.appendQueryParam(sb, "ch", channel);
				HttpHelper.appendQueryParam(sb, "enc_type", encryption);
				HttpHelper.appendQueryParam(sb, "wpa", authMode);
				HttpHelper.appendQueryParam(sb, "key", wifiKey);
				HttpHelper.appendQueryParam(sb, "brd", broadcast);
				HttpHelper.appendQueryParam(sb, "sw", wsw);
				HttpHelper.appendQueryParam(sb, "mode", wmode);
				HttpHelper.appendQueryParam(sb, "max", wmaxu);
				// When saveSpinner is set, positions 0 to 4 send save 0, 10, 20, 30 or 40; any
				// other position sends no save value.
				if (saveSpinner != null) {
					int wsave = saveSpinner.getSelectedItemPosition();
					if (wsave == 0) {
						HttpHelper.appendQueryParam(sb, "save", "0");
					} else if (wsave == 1) {
						HttpHelper.appendQueryParam(sb, "save", "10");
					} else if (wsave == 2) {
						HttpHelper.appendQueryParam(sb, "save", "20");
					} else if (wsave == 3) {
						HttpHelper.appendQueryParam(sb, "save", "30");
					} else if (wsave == 4) {
						HttpHelper.appendQueryParam(sb, "save", "40");
					}
				}
				// The first post always carries restart=0; only the second post below carries
				// restart=1.
				HttpHelper.appendQueryParam(sb, "restart", "0");

				HttpHelper.HttpResult result = HttpHelper.httpPost(url,
						sb.toString());

				// A nonzero result code is reported through HttpHelper.showDataFailure.
				if (result.code == 0) {
					String response = result.body;
					String wifiPara = UiUtils.extractBetween(response, "<ssid>",
							"</ssid>");

					// No ssid tag in the reply means either a login page, which triggers
					// auth.lost, or bad data.
					if (wifiPara == null) {
						if (UiUtils.containsLoginPage(response)) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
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
						HttpHelper.showDataFailure(getContext());
						return;
					}

					final boolean finalFlag;
					try {
						// The ssid flag is an integer; any value above 0 caches the typed SSID,
						// and a non-number only logs.
						if (Integer.valueOf(wifiPara) > 0) {
							RouterSettings.ssid = ssidEdit.getText()
									.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each flag must read 1 before the next is checked, and each accepted field is
					// copied into RouterSettings; sw, mode and max are checked together and never
					// cached.
					if (response.indexOf("<ch>1</ch>") != -1) {
						RouterSettings.channel = channel;
						if (response.indexOf("<enc_type>1</enc_type>") != -1) {
							RouterSettings.encryption = encryption;
							RouterSettings.authMode = authMode;
							if (response.indexOf("<key>1</key>") != -1) {
								RouterSettings.wifiKey = keyEdit.getText()
										.toString();
								if (response.indexOf("<brd>1</brd>") != -1) {
									RouterSettings.broadcast = broadcast;
									if (response.indexOf("<sw>1</sw>") != -1
                                            && response.indexOf("<mode>1</mode>") != -1
                                            && response.indexOf("<max>1</max>") != -1) {
										// every field was accepted: send again so the device restarts
										HttpHelper.httpPost(url, sb.toString().replace("restart=0", "restart=1"));
										// The second post's result is not examined; success rests
										// on the first reply.
										finalFlag = true;
									} else {
										finalFlag = false;
									}
								} else {
									finalFlag = false;
								}
							} else {
								finalFlag = false;
							}
						} else {
							finalFlag = false;
						}
					} else {
						finalFlag = false;
					}

					final int flag; // 1 for success; 0 for failure
					if (finalFlag) {
						flag = 1;
					} else {
						flag = 0;
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success returns RESULT_OK with END? set to true and finishes the
							// host activity, so getContext() must be an Activity.
							if (flag == 1) {
								Toast.makeText(
										getContext(),
										R.string.operation_succeeds,
										Toast.LENGTH_SHORT).show();
								Intent data = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("END?", true);
								data.putExtras(bundle);
								((Activity) getContext()).setResult(
										Activity.RESULT_OK, data);
								((Activity) getContext()).finish();
							} else if (flag == 0) {
								Toast.makeText(getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							} else if (flag == -1) {
								Toast.makeText(
										getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							}
							// The loader is dismissed after the toast in every branch.
							DialogUtil.dismissAll();
						}
					});
				} else {
					HttpHelper.showDataFailure(getContext());
				}
			}
		}).start();
	}

	/**
	 * Checks lengths in UTF-8 bytes, not characters, so multibyte text counts more; e.g. two
	 * 2-byte characters meet the 4-byte SSID minimum.
	 */
	public void confirmApply() {

		if (UiUtils.utf8ByteLength(ssidEdit.getText().toString()) < 4) {
			Toast.makeText(
					getContext(),
					NetworkConfig.getStringRes(getContext(),
							R.string.ssid_tooshort), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// WEP, position 1, needs a key of exactly 5 or 13 bytes.
		if (securitySpinner.getSelectedItemPosition() == (1)) {
			int keylen = UiUtils.utf8ByteLength(keyEdit.getText().toString());
			if (keylen != 5 && keylen != 13) {
				Toast.makeText(
						getContext(),
						NetworkConfig.getStringRes(getContext(),
								R.string.wep_wordslengthlimite),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// WPA positions 2 to 4 need at least 8 bytes; Disabled skips the key checks.
		if (securitySpinner.getSelectedItemPosition() > 1) {
			int keylen = UiUtils.utf8ByteLength(keyEdit.getText().toString());
			if (keylen < 8) {
				Toast.makeText(
						getContext(),
						NetworkConfig.getStringRes(getContext(),
								R.string.psk_wordslengthmin),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		MessageDialog md = new MessageDialog(context);
		md.setMessage2(context
				.getString(R.string.wifisetting_reset));
		md.showCancelButton();
		md.setButtonClickListener(new DialogButtonListener() {
			@Override
			public void onConfirm(BaseDialog sender) {
				// Only confirm submits; cancel and neutral do nothing and leave the form as typed.
				submitSettings();
				sender.dismiss();
			}

			@Override
			public void onCancel(BaseDialog sender) {

			}

			public void onNeutralClick(BaseDialog sender) {

			}
		});
		md.show();

	}

	/**
	 * Does nothing; the form is loaded only once, from the constructor.
	 */
	@Override
	public void refresh() {

	}
}
