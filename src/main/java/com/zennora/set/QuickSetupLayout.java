/*
 * Runs a six-page network setup wizard inside one vertical layout, showing one page at a time. The
 * constructor builds the intro, profile, dial-up, WLAN, security and summary pages in that order.
 * It then starts two background threads that fetch APN and WLAN settings from the server, parse
 * tag-delimited text, and fill the form on the UI thread. The intro and dial-up Next buttons stay
 * disabled until their fetch succeeds. onClick moves between pages, checks SSID and key lengths,
 * and copies entries onto the summary. Finish posts every field as a form and closes the activity
 * when the reply holds a dial_mode tag.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Serves as the single click listener for every wizard button. onClick tells the buttons apart by
 * comparing view references, not ids. Each page is a child LinearLayout held in a field, and each
 * build method creates its page only once.
 */
public class QuickSetupLayout extends LinearLayout implements OnClickListener {

	/**
	 * Starts at the construction time, so a click within 500 ms of building the view is also
	 * ignored by the debounce in onClick.
	 */
	long lastClickTime = SystemClock.uptimeMillis();

	/**
	 * Loaded once in the constructor. Only the Cancel buttons and the intro Next button use these
	 * fields; the Back, Next and Finish buttons get fresh copies loaded inside each build method.
	 */
	Drawable normalBackground;
	Drawable pressedBackground;

	/**
	 * One helper drives every page transition; onClick always passes 500 and 0 to its slide calls.
	 */
	AnimationHelper pageAnimator = new AnimationHelper();

	/**
	 * Both stay -1 until the APN fetch parses them. apnActive becomes the spinner position to
	 * select, and a dialMode of 0 checks the auto radio while any other value checks manual.
	 */
	int dialMode = -1;
	int apnActive = -1;

	/**
	 * Three fixed slots whose indexes match the APN spinner positions and the apn_index value sent
	 * on Finish; the parse loop fills them and then replaces empty ones.
	 */
	ApnEntry[] apnEntries = new ApnEntry[3];

	/**
	 * The order matters here: the backgrounds must be loaded before the intro page uses them, and
	 * every widget must exist before the fetch threads post callbacks that touch it. The pages are
	 * added as children in build order, so only the intro page starts visible.
	 */
	public QuickSetupLayout(Context context) {
		super(context);

		// Fills the parent both ways so the visible page can take the whole area.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		normalBackground = UiUtils
				.loadNinePatch(getContext(),
						R.drawable.jquery_mobile_button_small1);
		pressedBackground = UiUtils.loadNinePatch(getContext(),
				R.drawable.jquery_mobile_button_small1_down);

		// Each build call adds its page to this layout; every page except intro hides itself with
		// GONE.
		buildIntroPage();
		buildProfilePage();
		buildDialupPage();
		buildWlanPage();
		buildSecurityPage();
		buildSummaryPage();
		// Keeps the user on the intro page until APN data has loaded; only the APN success path at
		// the end of the parse enables this button again.
		introNextButton.setEnabled(false);

		// Does the network request off the UI thread. Only the body is read here; all parsing and
		// widget updates are posted to the UI thread with runOnUiThread.
		apnThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Builds the request URL from the server base URL plus the APN settings file name.
				final HttpGet get = UiUtils.createHttpGet(MainActivity
						.getServerUrl() + "mark_m_apn.xml");

				try {
					HttpClient client = UiUtils.createHttpClient();
					HttpResponse response = client.execute(get);
					// Any status other than 200 is thrown as an IOException, so it reaches the
					// same catch block and the same failure toast as a network error.
					if (response.getStatusLine().getStatusCode() == 200) {
						
						// The body is decoded as UTF-8 and made final so the posted Runnable can
						// capture it.
						final String body = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Set to false whenever a required tag is missing, so the failure
								// toast is shown once at the end instead of at each check.
								boolean success = true;
								String s = body;
								String s2;
								// apn_active
								s2 = UiUtils.extractBetween(s, "<apn_active>",
										"</apn_active>");

								// A null extract counts as a failure. The dial mode and APN list
								// are read only when apn_active is present, and dial_mode is
								// required as well.
								if (s2 != null) {
									apnActive = Integer.parseInt(s2);

									// dial mode
									s2 = UiUtils.extractBetween(s,
											"<dial_mode>", "</dial_mode>");
									if (s2 != null) {
										dialMode = Integer.parseInt(s2);

										// apns
										for (int i = 0; i < 3; i++) {
											// A new entry is built on each pass but is stored only
											// after all three fields are found, so a partial entry
											// is dropped.
											ApnEntry entry = new ApnEntry();

											// apn name
											int startIndex = s
													.indexOf("<apn_name>");
											if (startIndex == -1) {
												break;
											}
											// Cuts s just after the opening tag, so the next
											// searches find this entry's closing tag and later
											// tags rather than earlier matches.
											s = s.substring(startIndex
													+ "<apn_name>".length());
											int endIndex = s
													.indexOf("</apn_name>");
											if (endIndex == -1) {
												break;
											}
											// Takes the text between the tags. s still starts at
											// that text, so the following search for the user tag
											// continues from this point.
											entry.name = s.substring(0,
													endIndex);

											// apn username
											startIndex = s.indexOf("<user>");
											if (startIndex == -1) {
												break;
											}
											s = s.substring(startIndex
													+ "<user>".length());
											endIndex = s.indexOf("</user>");
											if (endIndex == -1) {
												break;
											}
											entry.user = s.substring(0,
													endIndex);

											// apn password
											startIndex = s.indexOf("<pwd>");
											if (startIndex == -1) {
												break;
											}
											s = s.substring(startIndex
													+ "<pwd>".length());
											endIndex = s.indexOf("</pwd>");
											if (endIndex == -1) {
												break;
											}
											entry.password = s.substring(0,
													endIndex);

											// Reached only when name, user and password were all
											// found for slot i.
											apnEntries[i] = entry;
										}
										// Fills the gaps so every slot has a usable name. A null
										// slot first gets the name "-". Any slot named "-",
										// whether sent by the server or just created, is renamed
										// "APN " plus its index and gets an empty user and
										// password. For example, an empty slot 2 appears as "APN
										// 2".
										for (int i = 0; i < apnEntries.length; i++) {
											ApnEntry entry = apnEntries[i];
											if (entry == null) {
												entry = new ApnEntry();
												entry.name = "-";
												apnEntries[i] = entry;
											}
											if (entry.name.equals("-")) {
												entry.name = "APN "
														+ String.valueOf(i);
												entry.user = "";
												entry.password = "";
											}
										}
										// Spinner labels follow slot order, so a spinner position
										// can be used directly as an index into apnEntries.
										ArrayList<String> items = new ArrayList<String>();
										for (int i = 0; i < apnEntries.length; i++) {
											items.add(apnEntries[i].name);
										}
										// The adapter and listener are attached only when no
										// adapter exists yet.
										if (apnAdapter == null) {
											apnAdapter = new TextSpinnerAdapter(
													items, 15, getContext());
											apnSpinner
													.setAdapter(apnAdapter);

											// Choosing a row copies that slot's name, user and
											// password into the three profile inputs, replacing
											// whatever the user had typed.
											apnSpinner
													.setOnItemSelectedListener(new OnItemSelectedListener() {

														@Override
														public void onItemSelected(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															ApnEntry entry = apnEntries[position];
															profileNameInput
																	.setText(entry.name);
															usernameInput
																	.setText(entry.user);
															passwordInput
																	.setText(entry.password);
														}

														@Override
														public void onNothingSelected(
																AdapterView<?> parent) {
														}
													});
											// Runs after the listener is attached, so the server's
											// active slot is selected and its values reach the
											// profile inputs.
											apnSpinner.setSelection(apnActive,
													true);

										}
										// Only 0 selects auto; 1 and any other value, including
										// the initial -1, select manual.
										if (dialMode == 0) {
											autoRadio.setChecked(true);
										} else {
											manualRadio.setChecked(true);
										}
										// The only place that unlocks the intro page, reached once
										// apn_active and dial_mode have both been parsed.
										introNextButton.setEnabled(true);
									} else {
										success = false;
									}
								} else {
									success = false;
								}
								// Covers the missing-tag cases; HTTP and network errors show the
								// same message from the catch block instead.
								if (success == false) {
									Toast.makeText(getContext(),
											R.string.communicaton_fail,
											Toast.LENGTH_SHORT).show();
								}

							}

						});

					} else {
						// Carries the status code so the printed stack trace shows which status
						// came back.
						throw new IOException("HTTP status "
								+ response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Posted to the UI thread because the catch block runs on the fetch
							// thread.
							Toast.makeText(getContext(),
									R.string.communicaton_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
					if (e != null) {
						e.printStackTrace();
					}
				}
			}

		});
		apnThread.start();

		// Keeps the user on the dial-up page until the WLAN fetch has filled the WLAN and security
		// fields; only the WLAN success path enables it.
		dialupNextButton.setEnabled(false);
		// Mirrors the APN thread: it fetches the WLAN settings file, checks for status 200, and
		// posts the parse to the UI thread.
		wifiThread = new Thread(new Runnable() {

			@Override
			public void run() {
				final HttpGet get = UiUtils.createHttpGet(MainActivity
						.getServerUrl() + "mark_m_wifi.xml");

				try {
					HttpClient client = UiUtils.createHttpClient();
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {

						final String body = EntityUtils.toString(
								response.getEntity(), "UTF-8");

						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Four tags are required in turn: ssid, brd, enc_type and key. A
								// missing one stops the parse and marks it failed.
								boolean success = true;
								String s = body;
								String s2;
								// ssid
								s2 = UiUtils.extractBetween(s, "<ssid>",
										"</ssid>");
								if (s2 != null) {
									// The SSID is written before the later tags are checked, so it
									// stays filled even when a later tag is missing.
									ssidInput.setText(s2);

									// broadcast
									s2 = UiUtils
											.extractBetween(s, "<brd>", "</brd>");
									if (s2 != null) {
										int brdValue = Integer.parseInt(s2);
										// 0 checks the Disable radio and any other number checks
										// Enable.
										if (brdValue == 0) {
											broadcastDisableRadio.setChecked(true);
										} else {
											broadcastEnableRadio.setChecked(true);
										}

										// encryption
										s2 = UiUtils.extractBetween(s, "<enc_type>",
												"</enc_type>");
										if (s2 != null) {
											// enc_type holds two comma-separated integers: the
											// authentication index first and the encryption index
											// second. For example, "3,1" selects WPA2-PSK and AES.
											int index = s2.indexOf(",");
											String ss1 = s2.substring(0, index);
											String ss2 = s2.substring(index + 1,
													s2.length());
											int authenticationType = Integer
													.parseInt(ss1);

											// Setting the authentication spinner triggers its
											// listener, which shows or hides the encryption, key
											// and show-password rows to match.
											authSpinner.setSelection(authenticationType,
													true);

											// With the adjustment below, a value of 4 becomes 1
											// and selects AES, while 2 stays 2 and selects
											// AES+TKIP.
											int encryptionType = Integer.parseInt(ss2);
											// values from 3 upwards map back onto the three listed modes
											if (encryptionType >= 3) {
												encryptionType -= 3;
											}

											encryptionSpinner.setSelection(
													encryptionType, true);

											// key
											s2 = UiUtils.extractBetween(s, "<key>",
													"</key>");
											// Only a complete parse with all four tags stores the
											// key and unlocks the dial-up page.
											if (s2 != null) {
												preSharedKeyInput.setText(s2);
												dialupNextButton.setEnabled(true);
											} else {
												success = false;
											}
										} else {
											success = false;
										}
									} else {
										success = false;
									}
								} else {
									success = false;
								}
								
								// Shown once for any missing tag.
								if (success == false) {
									Toast.makeText(getContext(),
											R.string.communicaton_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

					} else {
						// Turns a non-200 status into the shared failure path.
						throw new IOException("HTTP status "
								+ response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Posted to the UI thread from the fetch thread.
							Toast.makeText(getContext(),
									R.string.communicaton_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});
		wifiThread.start();
	}
	
	/**
	 * Requests interruption of the two fetch threads started by the constructor. The upload thread
	 * started from Finish is not kept in a field, so this call does not reach it.
	 */
	public void stopThreads(){
		apnThread.interrupt();
		wifiThread.interrupt();
	}

	// <editor-fold
	// defaultstate="collapsed" desc="Intro page">

	LinearLayout introLayout;
	TextView introText;
	MyButton introNextButton;

	/**
	 * Builds the first page on the first call and returns the same layout afterwards, so onClick
	 * can use it as a getter. It is the only page left visible on creation and has no Back or
	 * Cancel button.
	 */
	LinearLayout buildIntroPage() {
		if (introLayout == null) {
			introLayout = new LinearLayout(getContext());
			introLayout.setOrientation(VERTICAL);

			// The 10 dp padding unit is converted to pixels here; the other pages also use ten of
			// these units as a fixed label width.
			int padding = UiUtils.dpToPx(getContext(), 10);
			introLayout.setPadding(padding, 0, padding, 0);

			introText = new TextView(getContext());
			introText.setTextSize(15);
			introText
					.setText("Follow the onscreen instructions to configure your device quickly."
							+ "On the following pages."
							+ "click \"Next\" to continue or \"Back\" to return to the previous page."
							+"To exit without saving these settings."
							+"click \"Cancel\"");
			introLayout.addView(introText);

			// Uses the constructor-loaded backgrounds; this button starts disabled until the APN
			// fetch succeeds.
			introNextButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			introNextButton.setText("Next");
			introNextButton.setTextSize(17);
			introNextButton.setTextColor(Color.WHITE);
			// Clicks reach onClick, which picks the action by comparing the view with this field.
			introNextButton.setOnClickListener(this);
			introNextButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			introLayout.addView(introNextButton);

			// Adds the page to this layout, so the constructor's call order fixes the child order.
			addView(introLayout);

		}
		return introLayout;
	}

	// </editor-fold>

	// <editor-fold
	// defaultstate="collapsed" desc="WLAN Page">
	LinearLayout wlanLayout;
	TextView wlanTitle;
	TextView ssidLabel;
	EditText ssidInput;

	TextView ssidBroadcastLabel;
	RadioGroup broadcastGroup;
	RadioButton broadcastEnableRadio;
	RadioButton broadcastDisableRadio;

	MyButton wlanBackButton;
	MyButton wlanNextButton;
	MyButton wlanCancelButton;

	/**
	 * Builds the SSID and broadcast page once and hides it. Its Next button only advances when
	 * onClick's SSID length check passes.
	 */
	LinearLayout buildWlanPage() {
		if (wlanLayout == null) {
			int padding = UiUtils.dpToPx(getContext(), 10);
			wlanLayout = new LinearLayout(getContext());
			// A margin of one padding unit on every side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);
			wlanLayout.setLayoutParams(lp);
			wlanLayout.setOrientation(VERTICAL);

			// wlan title
			wlanTitle = new TextView(getContext());
			wlanTitle.setTextSize(17);
			wlanTitle.setText("Configure WLAN Settings");
			wlanTitle.setPadding(0, padding, 0, padding);
			wlanLayout.addView(wlanTitle);

			// ssid input
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			ssidLabel = new TextView(getContext());
			// A fixed label width of ten padding units (100 dp) lines the inputs up with the other
			// rows.
			ssidLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			ssidLabel.setText("Name(SSID):");
			ssidLabel.setTextSize(15);
			linearLayout.addView(ssidLabel);
			ssidInput = new EditText(getContext());
			ssidInput.setTextSize(15);
			// Fills the rest of the row after the fixed-width label.
			ssidInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			UiUtils.setPrintableInput(ssidInput);
			linearLayout.addView(ssidInput);
			wlanLayout.addView(linearLayout);

			// broadcast setting
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			ssidBroadcastLabel = new TextView(getContext());
			ssidBroadcastLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			ssidBroadcastLabel.setText("SSID Broadcast:");
			ssidBroadcastLabel.setTextSize(15);
			linearLayout.addView(ssidBroadcastLabel);

			// The group makes Enable and Disable exclusive. Neither is checked until the WLAN
			// fetch sets one, and the summary shows DISABLE whenever Enable is not checked.
			broadcastGroup = new RadioGroup(getContext());
			broadcastGroup.setOrientation(HORIZONTAL);
			broadcastEnableRadio = new RadioButton(getContext());
			broadcastEnableRadio.setTextSize(15);
			broadcastEnableRadio.setText("Enable");
			broadcastGroup.addView(broadcastEnableRadio);
			broadcastDisableRadio = new RadioButton(getContext());
			broadcastDisableRadio.setTextSize(15);
			broadcastDisableRadio.setText("Disable");
			broadcastGroup.addView(broadcastDisableRadio);

			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(broadcastGroup);
			wlanLayout.addView(linearLayout);

			// buttons
			Drawable normalBackground = UiUtils
					.loadNinePatch(getContext(),
							R.drawable.jquery_mobile_button_small1);
			Drawable pressedBackground = UiUtils.loadNinePatch(getContext(),
					R.drawable.jquery_mobile_button_small1_down);

			linearLayout = new LinearLayout(getContext());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			wlanBackButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			wlanBackButton.setText("Back");
			wlanBackButton.setTextSize(17);
			wlanBackButton.setTextColor(Color.WHITE);
			wlanBackButton.setOnClickListener(this);
			// Zero width with a weight of 0.5 each makes Back and Next split the row equally.
			wlanBackButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(wlanBackButton);

			wlanNextButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			wlanNextButton.setText("Next");
			wlanNextButton.setTextSize(17);
			wlanNextButton.setTextColor(Color.WHITE);
			wlanNextButton.setOnClickListener(this);
			wlanNextButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(wlanNextButton);

			// The this. prefix reaches the constructor-loaded fields past the local drawables
			// declared above.
			wlanCancelButton = new MyButton(getContext(), this.normalBackground,
					this.pressedBackground);
			wlanCancelButton.setText("Cancel");
			wlanCancelButton.setTextSize(17);
			wlanCancelButton.setTextColor(Color.WHITE);
			wlanCancelButton.setOnClickListener(this);
			wlanLayout.addView(linearLayout);

			// Hidden until onClick reaches it from the dial-up page.
			wlanLayout.setVisibility(GONE);

			addView(wlanLayout);
		}
		return wlanLayout;
	}

	// </editor-fold>

	// <editor-fold
	// defaultstate="collapsed" desc="Security Page">
	LinearLayout securityLayout;

	TextView securityTitle;
	TextView authLabel;
	Spinner authSpinner;

	TextView encryptionLabel;
	Spinner encryptionSpinner;

	TextView preSharedKeyLabel;
	EditText preSharedKeyInput;

	CheckBox showPasswordCheck;

	MyButton securityBackButton;
	MyButton securityNextButton;
	MyButton securityCancelButton;

	LinearLayout encryptionRow;
	LinearLayout preSharedKeyRow;
	LinearLayout showPasswordRow;

	/**
	 * The array order is the index sent as wpa, the index read from the second number of enc_type,
	 * and the label shown on the summary, so the spinner must list the modes in this same order.
	 */
	public static final String[] ENCRYPTION_MODES = { "TKIP", "AES",
			"AES+TKIP" };

	/**
	 * Builds the WLAN security page once and hides it. The authentication choice decides which
	 * rows are shown and which key-length rule onClick applies.
	 */
	LinearLayout buildSecurityPage() {
		if (securityLayout == null) {
			int padding = UiUtils.dpToPx(getContext(), 10);
			securityLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);
			securityLayout.setLayoutParams(lp);
			securityLayout.setOrientation(VERTICAL);

			// security title
			securityTitle = new TextView(getContext());
			securityTitle.setTextSize(17);
			securityTitle.setText("Configure WLAN Security");
			securityTitle.setPadding(0, padding, 0, padding);
			securityLayout.addView(securityTitle);

			// auth
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			authLabel = new TextView(getContext());
			authLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			authLabel.setText("802.11 authentication:");
			authLabel.setTextSize(15);
			linearLayout.addView(authLabel);

			// The list position is what matters: it matches the first number of the fetched
			// enc_type, is sent as enc_type, and drives validation (1 means a WEP-length check,
			// above 1 means a minimum of 8).
			authSpinner = new Spinner(getContext());
			ArrayList<String> list = new ArrayList<String>();
			list.add("Disabled");
			list.add("WEP");
			list.add("WPA-PSK");
			list.add("WPA2-PSK");
			list.add("WPA-PSK/WPA2-PSK");
			authSpinner
					.setAdapter(new TextSpinnerAdapter(list, 15, getContext()));
			authSpinner.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(authSpinner);

			// Position 0 hides the encryption, key and show-password rows. Position 1 shows only
			// the key and show-password rows. Positions 2 to 4 show all three. The rows are
			// assigned further down this method, and the listener reads them only when a selection
			// is delivered.
			authSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						encryptionRow.setVisibility(View.GONE);
						preSharedKeyRow.setVisibility(View.GONE);
						showPasswordRow.setVisibility(View.GONE);
					} else if (position == 1) {
						encryptionRow.setVisibility(View.GONE);
						preSharedKeyRow.setVisibility(View.VISIBLE);
						showPasswordRow.setVisibility(View.VISIBLE);
					} else {
						encryptionRow.setVisibility(View.VISIBLE);
						preSharedKeyRow.setVisibility(View.VISIBLE);
						showPasswordRow.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			securityLayout.addView(linearLayout);

			// encryption mode
			linearLayout = new LinearLayout(getContext());
			// Kept in a field so the authentication listener can show or hide this row.
			encryptionRow = linearLayout;
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			encryptionLabel = new TextView(getContext());
			encryptionLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			encryptionLabel.setText("Encryption mode:");
			encryptionLabel.setTextSize(15);
			linearLayout.addView(encryptionLabel);

			encryptionSpinner = new Spinner(getContext());
			list = new ArrayList<String>();
			// Filled from ENCRYPTION_MODES in index order, so a spinner position indexes that
			// array directly on the summary page.
			list.add(ENCRYPTION_MODES[0]);
			list.add(ENCRYPTION_MODES[1]);
			list.add(ENCRYPTION_MODES[2]);
			encryptionSpinner
					.setAdapter(new TextSpinnerAdapter(list, 15, getContext()));
			encryptionSpinner.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(encryptionSpinner);
			securityLayout.addView(linearLayout);

			// pre-shared key
			linearLayout = new LinearLayout(getContext());
			preSharedKeyRow = linearLayout;
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			preSharedKeyLabel = new TextView(getContext());
			preSharedKeyLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			preSharedKeyLabel.setText("WPA pre-shared key:");
			preSharedKeyLabel.setTextSize(15);
			linearLayout.addView(preSharedKeyLabel);

			preSharedKeyInput = new EditText(getContext());
			preSharedKeyInput.setTextSize(15);
			preSharedKeyInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(preSharedKeyInput);

			// Starts masked; the show-password checkbox switches between this type and plain text.
			preSharedKeyInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			UiUtils.setPrintableInput(preSharedKeyInput);
			securityLayout.addView(linearLayout);

			// show password row
			linearLayout = new LinearLayout(getContext());
			showPasswordRow = linearLayout;
			linearLayout.setPadding(0, 0, 0, padding);
			// Right-aligns the checkbox under the key input.
			linearLayout.setGravity(Gravity.RIGHT);

			showPasswordCheck = new CheckBox(getContext());
			showPasswordCheck.setTextSize(15);
			showPasswordCheck.setText("Show Password");
			showPasswordCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Checked shows the key as plain text; unchecked restores the same
							// masked type set when the page was built.
							if (isChecked) {
								preSharedKeyInput.setInputType(InputType.TYPE_CLASS_TEXT);
							} else {
								preSharedKeyInput
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});
			linearLayout.addView(showPasswordCheck);
			securityLayout.addView(linearLayout);

			// bottom buttons
			Drawable normalBackground = UiUtils
					.loadNinePatch(getContext(),
							R.drawable.jquery_mobile_button_small1);
			Drawable pressedBackground = UiUtils.loadNinePatch(getContext(),
					R.drawable.jquery_mobile_button_small1_down);

			linearLayout = new LinearLayout(getContext());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			securityBackButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			securityBackButton.setText("Back");
			securityBackButton.setTextSize(17);
			securityBackButton.setTextColor(Color.WHITE);
			securityBackButton.setOnClickListener(this);
			// Back and Next share the row equally through a weight of 0.5 each.
			securityBackButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(securityBackButton);

			securityNextButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			securityNextButton.setText("Next");
			securityNextButton.setTextSize(17);
			securityNextButton.setTextColor(Color.WHITE);
			securityNextButton.setOnClickListener(this);
			securityNextButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(securityNextButton);

			// Uses the constructor-loaded backgrounds and takes its label from string resources.
			securityCancelButton = new MyButton(getContext(),
					this.normalBackground, this.pressedBackground);
			securityCancelButton.setText(getResources().getString(R.string.cancel));
			securityCancelButton.setTextSize(17);
			securityCancelButton.setTextColor(Color.WHITE);
			securityCancelButton.setOnClickListener(this);

			securityLayout.addView(linearLayout);

			// Hidden until the WLAN page's Next check passes.
			securityLayout.setVisibility(GONE);

			addView(securityLayout);

		}
		return securityLayout;
	}

	// </editor-fold>

	// <editor-fold
	// defaultstate="collapsed" desc="Summary Page">
	LinearLayout summaryLayout;
	TextView summaryTitle;
	TextView summaryHint;
	TextView summaryProfileNameLabel;
	TextView summaryProfileName;
	TextView summaryUserLabel;
	TextView summaryUserValue;
	TextView summaryModeLabel;
	TextView summaryModeValue;
	TextView summarySsidLabel;
	TextView summarySsidValue;
	TextView summaryBroadcastLabel;
	TextView summaryBroadcastValue;
	TextView summaryEncryptionLabel;
	TextView summaryEncryptionValue;
	MyButton summaryBackButton;
	MyButton summaryFinishButton;
	MyButton summaryCancelButton;

	/**
	 * Builds the read-only summary page once and hides it. Its value texts are overwritten each
	 * time security Next passes validation, and Finish here opens the confirmation dialog that
	 * starts the upload.
	 */
	private LinearLayout buildSummaryPage() {
		if (summaryLayout == null) {
			int padding = UiUtils.dpToPx(getContext(), 10);
			summaryLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);
			summaryLayout.setLayoutParams(lp);
			summaryLayout.setOrientation(VERTICAL);

			// title
			summaryTitle = new TextView(getContext());
			summaryTitle.setTextSize(17);
			summaryTitle.setText("Configure Summary");
			summaryTitle.setPadding(0, padding, 0, padding);
			summaryLayout.addView(summaryTitle);

			// hint
			summaryHint = new TextView(getContext());
			summaryHint.setTextSize(15);
			summaryHint.setText("Click \"Finish\" to save the settings.");
			summaryLayout.addView(summaryHint);

			// separator
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, UiUtils
							.dpToPx(getContext(), 1)));
			linearLayout.setBackgroundColor(0xffC8C8C8);
			summaryLayout.addView(linearLayout);

			// profile name
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, padding, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryProfileNameLabel = new TextView(getContext());
			summaryProfileNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summaryProfileNameLabel.setText("Profile Name:");
			summaryProfileNameLabel.setTextSize(15);
			// Fake bold draws the label heavier without needing a bold typeface.
			summaryProfileNameLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summaryProfileNameLabel);

			summaryProfileName = new TextView(getContext());
			summaryProfileName.setText("fh");
			summaryProfileName.setTextSize(15);
			linearLayout.addView(summaryProfileName);

			summaryLayout.addView(linearLayout);
			
			
			// username
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryUserLabel = new TextView(getContext());
			summaryUserLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summaryUserLabel.setText("User name:");
			summaryUserLabel.setTextSize(15);
			summaryUserLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summaryUserLabel);

			summaryUserValue = new TextView(getContext());
			summaryUserValue.setText("fdsafdsf");
			summaryUserValue.setTextSize(15);
			linearLayout.addView(summaryUserValue);

			summaryLayout.addView(linearLayout);
			
			// connection mode
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryModeLabel = new TextView(getContext());
			summaryModeLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summaryModeLabel.setText("Connection Mode:");
			summaryModeLabel.setTextSize(15);
			summaryModeLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summaryModeLabel);

			summaryModeValue = new TextView(getContext());
			summaryModeValue.setText("fdsafdsf");
			summaryModeValue.setTextSize(15);
			linearLayout.addView(summaryModeValue);

			summaryLayout.addView(linearLayout);
			
			
			// ssid
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summarySsidLabel = new TextView(getContext());
			summarySsidLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summarySsidLabel.setText("Name(SSID):");
			summarySsidLabel.setTextSize(15);
			summarySsidLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summarySsidLabel);

			summarySsidValue = new TextView(getContext());
			summarySsidValue.setText("fdsafdsf");
			summarySsidValue.setTextSize(15);
			linearLayout.addView(summarySsidValue);

			summaryLayout.addView(linearLayout);

			//broadcast
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryBroadcastLabel = new TextView(getContext());
			summaryBroadcastLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summaryBroadcastLabel.setText("SSID Broadcast:");
			summaryBroadcastLabel.setTextSize(15);
			summaryBroadcastLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summaryBroadcastLabel);

			// Overwritten with ENABLE or DISABLE from the broadcast radios when the page is
			// entered.
			summaryBroadcastValue = new TextView(getContext());
			summaryBroadcastValue.setText("ENABLE");
			summaryBroadcastValue.setTextSize(15);
			linearLayout.addView(summaryBroadcastValue);

			summaryLayout.addView(linearLayout);

			// encryption
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryEncryptionLabel = new TextView(getContext());
			summaryEncryptionLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			summaryEncryptionLabel.setText("Encryption Mode:");
			summaryEncryptionLabel.setTextSize(15);
			summaryEncryptionLabel.getPaint().setFakeBoldText(true);
			linearLayout.addView(summaryEncryptionLabel);

			summaryEncryptionValue = new TextView(getContext());
			// Overwritten from the encryption spinner position when the page is entered.
			summaryEncryptionValue.setText("TKIP");
			summaryEncryptionValue.setTextSize(15);
			linearLayout.addView(summaryEncryptionValue);

			summaryLayout.addView(linearLayout);

			// bottom buttons
			Drawable normalBackground = UiUtils
					.loadNinePatch(getContext(),
							R.drawable.jquery_mobile_button_small1);
			Drawable pressedBackground = UiUtils.loadNinePatch(getContext(),
					R.drawable.jquery_mobile_button_small1_down);

			linearLayout = new LinearLayout(getContext());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			summaryBackButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			summaryBackButton.setText("Back");
			summaryBackButton.setTextSize(17);
			summaryBackButton.setTextColor(Color.WHITE);
			summaryBackButton.setOnClickListener(this);
			summaryBackButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(summaryBackButton);

			// Its handler disables it while the upload runs and enables it again when the result
			// arrives.
			summaryFinishButton= new MyButton(getContext(), normalBackground,
					pressedBackground);
			summaryFinishButton.setText("Finish");
			summaryFinishButton.setTextSize(17);
			summaryFinishButton.setTextColor(Color.WHITE);
			summaryFinishButton.setOnClickListener(this);
			summaryFinishButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(summaryFinishButton);

			summaryCancelButton = new MyButton(getContext(),
					this.normalBackground, this.pressedBackground);
			summaryCancelButton.setText("Cancel");
			summaryCancelButton.setTextSize(17);
			summaryCancelButton.setTextColor(Color.WHITE);
			summaryCancelButton.setOnClickListener(this);

			summaryLayout.addView(linearLayout);

			// Hidden until onClick reaches it from the security page.
			summaryLayout.setVisibility(GONE);
			
			addView(summaryLayout);
		}
		return summaryLayout;
	}

	// </editor-fold>

	// <editor-fold
	// defaultstate="collapsed" desc="Profile Page">
	LinearLayout profileLayout;
	TextView profileTitle;
	TextView apnListLabel;
	Spinner apnSpinner;
	TextSpinnerAdapter apnAdapter;
	TextView profileNameLabel;
	EditText profileNameInput;
	TextView usernameLabel;
	EditText usernameInput;
	TextView passwordLabel;
	EditText passwordInput;
	MyButton profileBackButton;
	MyButton profileNextButton;
	MyButton profileCancelButton;

	/**
	 * Builds the profile page once and hides it. The APN spinner gets no adapter here; the APN
	 * fetch attaches one, so the spinner stays empty until that fetch succeeds.
	 */
	LinearLayout buildProfilePage() {
		if (profileLayout == null) {
			int padding = UiUtils.dpToPx(getContext(), 10);
			profileLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);
			profileLayout.setLayoutParams(lp);
			profileLayout.setOrientation(VERTICAL);

			// profile title
			profileTitle = new TextView(getContext());
			profileTitle.setTextSize(17);
			profileTitle.setText("Configure profile settings");
			profileTitle.setPadding(0, padding, 0, padding);
			profileLayout.addView(profileTitle);

			// apn list
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);

			apnListLabel = new TextView(getContext());
			apnListLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			apnListLabel.setText(getResources().getString(
					R.string.networksetting_profile_apnlist));
			apnListLabel.setTextSize(15);
			linearLayout.addView(apnListLabel);

			// Its adapter and selection listener are set only by the APN fetch callback.
			apnSpinner = new Spinner(getContext());
			apnSpinner.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(apnSpinner);

			profileLayout.addView(linearLayout);

			// profile name
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);

			profileNameLabel = new TextView(getContext());
			profileNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			profileNameLabel.setText(getResources().getString(
					R.string.networksetting_profile_profilename));
			profileNameLabel.setTextSize(15);
			linearLayout.addView(profileNameLabel);

			// Filled from the selected APN slot and sent as apn_name on Finish.
			profileNameInput = new EditText(getContext());
			profileNameInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			profileNameInput.setTextSize(15);
			UiUtils.setPrintableInput(profileNameInput);
			linearLayout.addView(profileNameInput);

			profileLayout.addView(linearLayout);

			// username
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);

			usernameLabel = new TextView(getContext());
			usernameLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			usernameLabel.setText(getResources().getString(
					R.string.networksetting_profile_username));
			usernameLabel.setTextSize(15);
			linearLayout.addView(usernameLabel);

			// Filled from the selected APN slot and sent as user on Finish.
			usernameInput = new EditText(getContext());
			usernameInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			usernameInput.setTextSize(15);
			UiUtils.setPrintableInput(usernameInput);
			linearLayout.addView(usernameInput);

			profileLayout.addView(linearLayout);

			// password
			linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);

			passwordLabel = new TextView(getContext());
			passwordLabel.setLayoutParams(new LinearLayout.LayoutParams(
					10 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
			passwordLabel.setText(getResources().getString(
					R.string.networksetting_profile_password));
			passwordLabel.setTextSize(15);
			linearLayout.addView(passwordLabel);

			// Filled from the selected APN slot and sent as pwd on Finish.
			passwordInput = new EditText(getContext());
			passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			passwordInput.setTextSize(15);
			UiUtils.setPrintableInput(passwordInput);
			linearLayout.addView(passwordInput);

			profileLayout.addView(linearLayout);

			// buttons
			Drawable normalBackground = UiUtils
					.loadNinePatch(getContext(),
							R.drawable.jquery_mobile_button_small1);
			Drawable pressedBackground = UiUtils.loadNinePatch(getContext(),
					R.drawable.jquery_mobile_button_small1_down);

			linearLayout = new LinearLayout(getContext());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			// Uses a freshly loaded background and a label from string resources.
			profileBackButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			profileBackButton.setText(getResources().getString(
					R.string.w_back));
			profileBackButton.setTextSize(17);
			profileBackButton.setTextColor(Color.WHITE);
			profileBackButton.setOnClickListener(this);
			profileBackButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(profileBackButton);

			profileNextButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			profileNextButton.setText(getResources().getString(
					R.string.w_next));
			profileNextButton.setTextSize(17);
			profileNextButton.setTextColor(Color.WHITE);
			profileNextButton.setOnClickListener(this);
			profileNextButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(profileNextButton);

			profileCancelButton = new MyButton(getContext(),
					this.normalBackground, this.pressedBackground);
			profileCancelButton.setText(getResources().getString(
					R.string.cancel));
			profileCancelButton.setTextSize(17);
			profileCancelButton.setTextColor(Color.WHITE);
			profileCancelButton.setOnClickListener(this);

			profileLayout.addView(linearLayout);

			profileLayout.setVisibility(GONE);

			addView(profileLayout);

		}
		return profileLayout;
	}

	// </editor-fold>

	// <editor-fold
	// defaultstate="collapsed" desc="Dialup Page">
	LinearLayout dialupLayout;
	TextView dialupTitle;

	TextView connectionModeLabel;
	RadioButton autoRadio;
	RadioButton manualRadio;
	RadioGroup connectionModeGroup;

	MyButton dialupBackButton;
	MyButton dialupNextButton;
	MyButton dialupCancelButton;

	/**
	 * Builds the dial-up mode page once and hides it. The APN fetch checks one of its radios, and
	 * its Next button waits on the WLAN fetch.
	 */
	LinearLayout buildDialupPage() {
		if (dialupLayout == null) {
			
			
			int padding = UiUtils.dpToPx(getContext(), 10);
			dialupLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);
			dialupLayout.setLayoutParams(lp);
			dialupLayout.setOrientation(VERTICAL);

			// dial up title
			dialupTitle = new TextView(getContext());
			dialupTitle.setTextSize(17);
			dialupTitle.setText("Configure Dial-up Settings");
			dialupTitle.setPadding(0, padding, 0, padding);
			dialupLayout.addView(dialupTitle);

			// connection mode
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setPadding(0, 0, 0, padding);

			connectionModeLabel = new TextView(getContext());
			connectionModeLabel.setText("Connection Mode");
			connectionModeLabel.setTextSize(15);
			linearLayout.addView(connectionModeLabel);

			// Auto and manual are exclusive inside the group; the auto radio decides the dial_mode
			// sent on Finish (0 if checked, otherwise 1).
			connectionModeGroup = new RadioGroup(getContext());
			connectionModeGroup.setOrientation(HORIZONTAL);

			autoRadio = new RadioButton(getContext());
			autoRadio.setTextSize(15);
			autoRadio.setText(getResources().getString(
					R.string.networksetting_connectmode_auto));
			connectionModeGroup.addView(autoRadio);

			manualRadio = new RadioButton(getContext());
			manualRadio.setTextSize(15);
			manualRadio.setText(getResources().getString(
					R.string.networksetting_connectmode_manual));
			connectionModeGroup.addView(manualRadio);

			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(connectionModeGroup);

			dialupLayout.addView(linearLayout);

			// buttons
			Drawable normalBackground = UiUtils
					.loadNinePatch(getContext(),
							R.drawable.jquery_mobile_button_small1);
			Drawable pressedBackground = UiUtils.loadNinePatch(getContext(),
					R.drawable.jquery_mobile_button_small1_down);

			linearLayout = new LinearLayout(getContext());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			dialupBackButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			dialupBackButton.setText(getResources().getString(
					R.string.w_back));
			dialupBackButton.setTextSize(17);
			dialupBackButton.setTextColor(Color.WHITE);
			dialupBackButton.setOnClickListener(this);
			dialupBackButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(dialupBackButton);

			// Starts enabled here, but the constructor disables it right after the builds, until
			// the WLAN fetch succeeds.
			dialupNextButton = new MyButton(getContext(), normalBackground,
					pressedBackground);
			dialupNextButton.setText(getResources().getString(
					R.string.w_next));
			dialupNextButton.setTextSize(17);
			dialupNextButton.setTextColor(Color.WHITE);
			dialupNextButton.setOnClickListener(this);
			dialupNextButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							0.5f));
			linearLayout.addView(dialupNextButton);

			dialupCancelButton = new MyButton(getContext(),
					this.normalBackground, this.pressedBackground);
			dialupCancelButton.setText(getResources().getString(
					R.string.cancel));
			dialupCancelButton.setTextSize(17);
			dialupCancelButton.setTextColor(Color.WHITE);
			dialupCancelButton.setOnClickListener(this);

			dialupLayout.addView(linearLayout);

			dialupLayout.setVisibility(GONE);

			addView(dialupLayout);
		}
		return dialupLayout;
	}
	//</editor-fold>
	Thread apnThread;
	Thread wifiThread;
	/**
	 * Finds the clicked button by reference. A Next click slides the current page out to the left
	 * and the next one in from the right, and a Back click does the reverse. Each move hides the
	 * old page with GONE and shows the new one. Cancel buttons finish the hosting activity.
	 */
	@Override
	public void onClick(View v) {
		
		

		// Debounce: with a click accepted at 1000 ms, one at 1300 ms is dropped (300 < 500).
		// lastClickTime keeps 1000, so a click at 1520 ms is accepted.
		long now = SystemClock.uptimeMillis();
		if (now - lastClickTime < 500) {
			return;
		}
		lastClickTime = now;

		// The intro page is referenced directly here; the other pages are reached through their
		// build methods, which return the existing layouts.
		if (v == introNextButton) {
			// switch to next page
			pageAnimator.slideOutToLeft(this.introLayout, 500, 0);
			this.introLayout.setVisibility(GONE);
			this.buildProfilePage().setVisibility(VISIBLE);
			pageAnimator.slideInFromRight(this.buildProfilePage(), 500, 0);
		} else if (v == profileNextButton) {
			// switch to next page
			pageAnimator.slideOutToLeft(this.buildProfilePage(), 500, 0);
			this.buildProfilePage().setVisibility(GONE);
			this.buildDialupPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromRight(this.buildDialupPage(), 500, 0);
		}else if (v == profileBackButton) {
			// switch to previous page
			pageAnimator.slideOutToRight(this.buildProfilePage(), 500, 0);
			this.buildProfilePage().setVisibility(GONE);
			this.buildIntroPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromLeft(this.buildIntroPage(), 500, 0);
		}else if (v == profileCancelButton) {
			((Activity) this.getContext()).finish();

		}else if (v == dialupBackButton) {
			// switch to previous page
			pageAnimator.slideOutToRight(this.buildDialupPage(), 500, 0);
			this.buildDialupPage().setVisibility(GONE);
			this.buildProfilePage().setVisibility(VISIBLE);
			pageAnimator.slideInFromLeft(this.buildProfilePage(), 500, 0);
		} else if (v == dialupNextButton) {
			// switch to next page
			pageAnimator.slideOutToLeft(this.buildDialupPage(), 500, 0);
			this.buildDialupPage().setVisibility(GONE);
			this.buildWlanPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromRight(this.buildWlanPage(), 500, 0);
		} else if (v == dialupCancelButton) {
			((Activity) this.getContext()).finish();

		} else if (v == wlanBackButton) {
			// switch to previous page
			pageAnimator.slideOutToRight(this.buildWlanPage(), 500, 0);
			this.buildWlanPage().setVisibility(GONE);
			this.buildDialupPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromLeft(this.buildDialupPage(), 500, 0);

		} else if (v == wlanNextButton) {
			// validate
			if (UiUtils.utf8ByteLength(this.ssidInput.getText()
					.toString()) < 4) {
				Toast.makeText(getContext(), "ssid too short",
						Toast.LENGTH_SHORT).show();
			} else {
				// switch to next page
				pageAnimator.slideOutToLeft(this.buildWlanPage(), 500, 0);
				this.buildWlanPage().setVisibility(GONE);
				this.buildSecurityPage().setVisibility(VISIBLE);
				pageAnimator.slideInFromRight(this.buildSecurityPage(), 500, 0);
			}
		} else if (v == wlanCancelButton) {
			((Activity) this.getContext()).finish();

		} else if (v == securityBackButton) {
			// go to wlan page
			pageAnimator.slideOutToRight(this.buildSecurityPage(), 500, 0);
			this.buildSecurityPage().setVisibility(GONE);
			this.buildWlanPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromLeft(this.buildWlanPage(), 500, 0);
		} else if (v == securityNextButton) {
			// validate
			int authType = this.authSpinner.getSelectedItemPosition();
			if (authType == 1) {// wep
				int len = UiUtils.utf8ByteLength(this.preSharedKeyInput
						.getText().toString());
				if (!(len == 5 || len == 13)) {
					Toast.makeText(
							getContext(),
							"KEY WEP length must be 5 or 13",
							Toast.LENGTH_SHORT).show();
					// Returns before any page change, so the user stays on the security page to
					// fix the key.
					return;
				}
			}
			if (authType > 1) {
				int len = UiUtils.utf8ByteLength(this.preSharedKeyInput
						.getText().toString());
				if (len < 8) {
					Toast.makeText(getContext(),
							"KEY too short(Minimum 8 characters).",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// switch to summary page
			pageAnimator.slideOutToLeft(this.buildSecurityPage(), 500, 0);
			this.buildSecurityPage().setVisibility(GONE);
			this.buildSummaryPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromRight(this.buildSummaryPage(), 500, 0);

			// The summary is filled after the switch starts; both run in this same UI-thread call,
			// so the page shows the new values.
			if (this.autoRadio.isChecked()) {
				this.summaryModeValue.setText("AUTO");
			} else {
				this.summaryModeValue.setText("MANUAL");
			}

			// Copies the profile name, user name and SSID; the passwords and the key are not shown
			// on the summary.
			this.summaryProfileName.setText(this.profileNameInput.getText());
			this.summaryUserValue.setText(this.usernameInput.getText());
			this.summarySsidValue.setText(this.ssidInput.getText());

			if (this.broadcastEnableRadio.isChecked()) {
				summaryBroadcastValue.setText("ENABLE");
			} else {
				summaryBroadcastValue.setText("DISABLE");
			}

			// Reads the encryption spinner even when authentication hides its row, so the last
			// selected mode is always shown.
			summaryEncryptionValue
					.setText(ENCRYPTION_MODES[this.encryptionSpinner
							.getSelectedItemPosition()]);

		}else if (v == securityCancelButton) {
			((Activity) this.getContext()).finish();

		}else if (v == summaryBackButton) {
			pageAnimator.slideOutToRight(this.buildSummaryPage(), 500, 0);
			this.buildSummaryPage().setVisibility(GONE);
			this.buildSecurityPage().setVisibility(VISIBLE);
			pageAnimator.slideInFromLeft(this.buildSecurityPage(), 500, 0);
		}else if (v == summaryFinishButton) {
			// Asks for confirmation first; only OK starts the upload.
			new AlertDialog.Builder(getContext())
			.setMessage(
					"This action will disconnect " +
					"your WiFi connection."
							+ "Do you still want to continue?")
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// Blocks repeated submissions while the request runs; the result
							// callback enables it again.
							summaryFinishButton.setEnabled(false);
							// The upload runs on its own thread and reads the widget values
							// directly when building the form.
							new Thread(

									new Runnable() {
										@Override
										public void run() {
											boolean result = false;
											try {
												HttpPost httppost = UiUtils
														.createHttpPost(MainActivity
																.getServerUrl()
																+ "set_m_quick.xml");

												List<NameValuePair> pairs = new ArrayList<NameValuePair>();

												// Uses the same mapping as the fetch: auto is 0 and
												// manual is 1.
												pairs.add(new BasicNameValuePair(
														"dial_mode",
														String.valueOf(autoRadio.isChecked() ? 0 : 1)));

												// The spinner position equals the apnEntries slot
												// index.
												pairs.add(new BasicNameValuePair(
														"apn_index",
														String.valueOf(apnSpinner
																.getSelectedItemPosition())));
												pairs.add(new BasicNameValuePair(
														"apn_name",
														profileNameInput
																.getText()
																.toString()));
												pairs.add(new BasicNameValuePair(
														"user",
														usernameInput
																.getText()
																.toString()));
												pairs.add(new BasicNameValuePair(
														"pwd",
														passwordInput
																.getText()
																.toString()));
												pairs.add(new BasicNameValuePair(
														"ssid",
														ssidInput.getText()
																.toString()));
												pairs.add(new BasicNameValuePair(
														"pwd",
														passwordInput
																.getText()
																.toString()));
												// Sends only the authentication index; the
												// encryption index goes separately as wpa, unlike
												// the comma-joined value that was read.
												pairs.add(new BasicNameValuePair(
														"enc_type",
														String.valueOf(authSpinner
																.getSelectedItemPosition())));
												pairs.add(new BasicNameValuePair(
														"wpa",
														String.valueOf(encryptionSpinner
																.getSelectedItemPosition())));
												pairs.add(new BasicNameValuePair(
														"key",
														preSharedKeyInput
																.getText()
																.toString()));
												// Mirrors the fetched brd tag: 1 when Enable is
												// checked, otherwise 0.
												if (broadcastEnableRadio
														.isChecked()) {
													pairs.add(new BasicNameValuePair(
															"brd", "1"));
												} else {
													pairs.add(new BasicNameValuePair(
															"brd", "0"));
												}

												// The pairs are URL-encoded as a UTF-8 form body.
												httppost.setEntity(new UrlEncodedFormEntity(
														pairs, "UTF-8"));
												// This request uses a new DefaultHttpClient, not the
												// UiUtils client that the two fetches use.
												HttpClient client = new DefaultHttpClient();
												HttpResponse response = client
														.execute(httppost);

												// Success needs both status 200 and a reply
												// containing the dial_mode opening tag. Anything
												// else, including an exception, leaves result false.
												if (response.getStatusLine()
														.getStatusCode() == 200) {

													String s = EntityUtils.toString(
															response.getEntity(),
															"UTF-8");
													if (s.indexOf("<dial_mode>") != -1) {
														result = true;
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											// Copied into a final local so the posted Runnable can
											// read it.
											final boolean finalResult = result;
											((Activity) getContext()).runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// On success the activity is finished after the
													// toast; on failure the user stays on the summary
													// page and can retry.
													if (finalResult == true) {
														Toast.makeText(
																getContext(),
																R.string.operation_succeeds,
																Toast.LENGTH_SHORT)
																.show();
														((Activity) getContext()).finish();
													} else {
														Toast.makeText(
																getContext(),
																R.string.operation_failed,
																Toast.LENGTH_SHORT)
																.show();
													}
													// Runs after both outcomes so Finish can be pressed
													// again.
													summaryFinishButton.setEnabled(true);
												}
												
											});
										}
									}).start();
						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						// Does nothing itself; the dialog closes on the button press and the
						// wizard stays on the summary page.
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
						}
					})
			.create().show();
		}else if (v == summaryCancelButton) {
			((Activity) this.getContext()).finish();
		}
	}
}
