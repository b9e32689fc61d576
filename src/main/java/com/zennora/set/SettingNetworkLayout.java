/*
 * Builds a scrollable screen for reading and changing a router's network settings, and exchanges
 * those settings with the device's web server. The constructor lays out the views, shows a loader
 * and calls loadSettings. loadSettings fetches the current values on a background thread, stores
 * them in fields and then fills the views on the UI thread. Pressing the apply button runs
 * initViews, which checks the form and then calls submitSettings, sometimes only after a
 * confirmation dialog. submitSettings posts every field as a form and finishes the Activity when
 * the reply holds the expected tags.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingNetworkLayout extends WdgLinearLayout implements Refreshable {
	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it with the
	 * measured width of the widest label.
	 */
	public static int labelWidth=20;

	/**
	 * Starts at 15 and is replaced in the constructor by a size fitted to the screen. It is passed
	 * to every spinner adapter except the APN one, which uses a fixed 15.
	 */
	int textSize = 15;

	RadioGroup connectModeGroup;

	RadioButton connectAutoButton;

	RadioButton connectManualButton;

	/**
	 * The rows that hold the DNS inputs, taken as the inputs' parents, so the whole row, label
	 * included, can be hidden or shown together.
	 */
	LinearLayout primaryDnsRow;
	LinearLayout secondaryDnsRow;

	EditText primaryDnsInput;

	EditText secondaryDnsInput;

	RadioGroup dnsModeGroup;

	RadioButton dnsAutoButton;

	RadioButton dnsManualButton;

	Spinner ipModeSpinner;

	TextSpinnerAdapter ipModeAdapter;
	RadioGroup upnpGroup;
	RadioButton upnpDisableButton;
	RadioButton upnpEnableButton;
	RadioGroup pingGroup;
	RadioButton pingDisableButton;
	RadioButton pingEnableButton;

	RadioGroup adminFromWanGroup;
	RadioButton adminFromWanDisableButton;
	RadioButton adminFromWanEnableButton;

	/**
	 * Raw values from the server. The UI treats "0" as disabled and any other value as enabled.
	 */
	String upnpValue,pingValue,wanAccessValue;

	/**
	 * Holds the APN spinner and the profile name, user, password and APN fields that are read on
	 * submit.
	 */
	ProfileLayout profileLayout;

	private Spinner networkModeSpinner = null;

	private TextSpinnerAdapter networkModeAdapter = null;

	/**
	 * Network mode as loaded from the server. initViews compares it with the spinner to decide
	 * whether to warn before submitting. It is only applied to the spinner when it is not -1.
	 */
	private int networkMode = 0;

	/**
	 * 0 means automatic connect, and anything else selects manual. It is sent back as "0" for auto
	 * and "1" for manual.
	 */
	int dialMode;

	/**
	 * Index of the active APN profile. It falls back to 0 when the server value is missing or not
	 * a number.
	 */
	int apnActive;

	/**
	 * One entry per APN spinner position. Position 0 is shown read-only, while positions 1 and 2
	 * can be edited.
	 */
	ApnEntry[] apnProfiles = new ApnEntry[3];

	/**
	 * DNS values as loaded. Missing, "0" and "-" values are stored as empty strings; dnsModeValue
	 * "0" means automatic.
	 */
	String primaryDns, secondaryDns, dnsModeValue;


	/**
	 * The order matters. buildViews must create every view before loadSettings starts, because the
	 * loader's UI-thread callback writes into those views. The loader shown here is dismissed by
	 * loadSettings.
	 */
	public SettingNetworkLayout(Context context) {
		super(context);
		// Passes a long sample row string and a 25dp value to the helper, which picks a bold text
		// size for the form.
		textSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), textSize, UiUtils.dpToPx(getContext(), 25.0f), "---Admin From Wan:-----------Nonaktifkan--------Aktifkan-----");

		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));
		// Adding 0.5f before the int cast rounds the measured pixel width to the nearest whole
		// pixel, for example 101.6 becomes 102.
		labelWidth = (int) (paint.measureText("Admin From Wan:") + 0.5f);
		setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		UiUtils.registerContext(getContext());
		setOrientation(VERTICAL);
		buildViews();

		DialogUtil.dismissAll();
		DialogUtil.showLoader(getContext(), getContext().getString(R.string.please_wait));

		loadSettings();
	}

	/**
	 * Runs when the apply button is clicked. It checks the input first and returns after a toast
	 * on the first failure: an empty profile name (zero UTF-8 bytes), or, in manual DNS mode,
	 * either DNS field that is not a valid IPv4 address.
	 */
	public void initViews() {
		// check values before submit
		// check profile name length
		if (UiUtils.utf8ByteLength(profileLayout.profileNameEdit.getText().toString()) < 1) {
			Toast.makeText(
					getContext(),
					NetworkConfig.getStringRes(getContext(),
							R.string.networksetting_profile_username_errorshort),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (dnsManualButton.isChecked()) {
			if (!UiUtils.isValidIpv4(primaryDnsInput.getText().toString())
					|| !UiUtils.isValidIpv4(secondaryDnsInput.getText()
							.toString())) {
				Toast.makeText(
						getContext(),
						NetworkConfig.getStringRes(getContext(),
								R.string.networksetting_dns_errorinvalid),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Compares the spinner with the loaded network mode, for example loaded 0 and now 2. When
		// they differ, the user must confirm the warning, and only onConfirm submits. Cancelling
		// leaves the form unchanged and sends nothing.
		if (networkMode != networkModeSpinner.getSelectedItemPosition()) {
			// show warning before submit;
			Context context = getContext();
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage2(context
					.getString(R.string.networksetting_networkmodechange_warning));
			dialog.showCancelButton();
			dialog.setButtonClickListener(new DialogButtonListener() {

				@Override
				public void onCancel(BaseDialog dialog) {

				}

				@Override
				public void onConfirm(BaseDialog dialog) {
					submitSettings();
					dialog.dismiss();
				}

				public void onNeutralClick(BaseDialog dialog) {

				}
			});
			dialog.show();
		} else {
			submitSettings();

		}
	}

	/**
	 * Shows a loader and does the POST on a new thread. Every path ends with a UI-thread runnable
	 * that toasts the result and dismisses all dialogs. On success it also finishes the host
	 * Activity.
	 */
	private void submitSettings() {
		DialogUtil.showLoader(getContext(), getContext().getString(
				R.string.please_wait));

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean succeeds = false;
				try {
					HttpPost httpPost = UiUtils.createHttpPost(MainActivity
							.getServerUrl() + "/wxml/set_net.xml");
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					String value;

					// dial_mode is "0" for automatic and "1" for manual, the same encoding
					// loadSettings reads back.
					value = connectAutoButton.isChecked() ? "0" : "1";
					params.add(new BasicNameValuePair("dial_mode", value));

					// net_mode is the spinner position itself, so the order of
					// R.array.adminsetting_netmode must match the server's numbering.
					value = "" + networkModeSpinner.getSelectedItemPosition();
					params.add(new BasicNameValuePair("net_mode", value));

					value = String.valueOf(profileLayout.apnSpinner
							.getSelectedItemPosition());
					params.add(new BasicNameValuePair("apn_index", value));
					params.add(new BasicNameValuePair("apn_name", UiUtils
							.escapeQueryValue(profileLayout.profileNameEdit
									.getText().toString())));
					params.add(new BasicNameValuePair("user", UiUtils
							.escapeQueryValue(profileLayout.usernameEdit
									.getText().toString())));
					params.add(new BasicNameValuePair("pwd", UiUtils
							.escapeQueryValue(profileLayout.passwordEdit
									.getText().toString())));
					params.add(new BasicNameValuePair("apn", UiUtils
							.escapeQueryValue(profileLayout.apnEdit.getText()
									.toString())));

					// Maps the spinner position to the server code: 0 "IPv4/IPv6" becomes "2", 1
					// "IPv4" becomes "0", and 2 "IPv6" becomes "1". loadSettings uses the reverse
					// of this mapping.
					int selection = ipModeSpinner.getSelectedItemPosition();
					value = "2";
					if (selection == 1) {
						value = "0";
					} else if (selection == 2) {
						value = "1";
					}
					params.add(new BasicNameValuePair("ip_mode", value));

					// In automatic DNS mode both DNS parameters are still sent, as empty strings,
					// with dns_mode "0".
					if (dnsManualButton.isChecked()) {
						value = "1";
						params.add(new BasicNameValuePair("pri_dns",
								primaryDnsInput.getText().toString()));
						params.add(new BasicNameValuePair("sec_dns",
								secondaryDnsInput.getText().toString()));
					} else {
						value = "0";
						params.add(new BasicNameValuePair("pri_dns", ""));
						params.add(new BasicNameValuePair("sec_dns", ""));
					}

					params.add(new BasicNameValuePair("dns_mode", value));

					value = upnpEnableButton.isChecked()? "1" : "0";
					params.add(new BasicNameValuePair("upnp", value));

					value = pingEnableButton.isChecked()? "1" : "0";
					params.add(new BasicNameValuePair("ping", value));

					value = adminFromWanEnableButton.isChecked()? "1" : "0";
					params.add(new BasicNameValuePair("wan_access", value));

					// The pairs are URL-encoded as UTF-8, and the text values were also passed
					// through escapeQueryValue before being added.
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpResponse response = UiUtils.createHttpClient().execute(
							httpPost);

					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						Log.v("ADDC", "result = \n" + strResult);

						// Success requires both tags to appear in the reply. For example, a reply
						// with <net_mode>1</net_mode> but without <dial_mode>1</dial_mode> gives
						// indexOf -1 for the second tag, so succeeds stays false.
						if (!(strResult.indexOf("<net_mode>1</net_mode>") == -1 ||
								strResult.indexOf("<dial_mode>1</dial_mode>") == -1)) {
							succeeds = true;
						}

						if (!succeeds) {
							// A login page in the reply means the session is gone. The user gets a
							// toast, and an auth-lost broadcast is sent so that listeners
							// elsewhere can react.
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
							} else if (UiUtils.extractTag(strResult, "dial_mode") == null) {
								HttpHelper.showDataFailure(getContext());
							}

						}
					} else {
						HttpHelper.showDataFailure(getContext());
					}

				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					HttpHelper.showDataFailure(getContext());
				}

				// Copied into a final local so that the UI-thread runnable can read it.
				final boolean flag = succeeds;

				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (flag) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
									.show();

							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT)
									.show();
						}
						DialogUtil.dismissAll();

					}
				});

			}

		}).start();

	}

	/**
	 * Builds three shadowed sections in scrollContent, separated by transparent spacers. The first
	 * holds connect mode, network mode and IP mode. The second holds the APN profile. The third
	 * holds DNS, UPnP, ping and admin-from-WAN. The apply button goes into bottomContainer.
	 */
	private void buildViews() {
		ScreenDimens dms = ScreenDimens.getInstance(context);

		// The spacer height comes from size5dp even though the variable says 4.
		int size_4=dms.size5dp;

		// the connect mode group; the ip mode spinner is added to it later
		LinearLayout modeLayout = new LinearLayout(context);
		{
			modeLayout.setOrientation(LinearLayout.VERTICAL);
			modeLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
			modeLayout.setPadding(0, dms.size8dp, 0, dms.size15dp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollContent.addView(modeLayout,lp);

			String label = context.getString(R.string.networksetting_connectmode);
			String items[] = {
					context.getString(R.string.networksetting_connectmode_auto),
					context.getString(R.string.networksetting_connectmode_manual) };
			// FormBuilder returns the group, and its child 0 and child 1 are taken as the first
			// and second choice buttons. The same pattern is used for every radio row below.
			connectModeGroup = FormBuilder.addRadioChoiceRow(modeLayout, label,
					items);
			connectAutoButton = (RadioButton) connectModeGroup.getChildAt(0);
			connectManualButton = (RadioButton) connectModeGroup.getChildAt(1);

			// add network mode spinner
			networkModeSpinner = FormBuilder.addSpinnerRow(modeLayout,
					context.getString(R.string.networksetting_networkmode));
			
			String netItems[] = context.getResources().getStringArray(
					R.array.adminsetting_netmode);
			
			networkModeAdapter = new TextSpinnerAdapter(netItems, textSize,
					context);
			networkModeSpinner.setAdapter(networkModeAdapter);
		}
		
		{
			// A transparent strip of fixed height that separates two shadowed sections.
			View v = new View(context);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, size_4);
			v.setLayoutParams(llp);
			v.setBackgroundColor(Color.TRANSPARENT);
			scrollContent.addView(v);
		}

		// profile layout
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
			layout.setPadding(0, dms.size4dp, 0, dms.size15dp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollContent.addView(layout,lp);
			// ProfileLayout gets the fitted text size. Its APN spinner adapter is created later,
			// in loadSettings.
			profileLayout = new ProfileLayout(getContext(), textSize);
			layout.addView(profileLayout, new LayoutParams(LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		{
			View v = new View(context);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, size_4);
			v.setLayoutParams(llp);
			v.setBackgroundColor(Color.TRANSPARENT);
			scrollContent.addView(v);
		}

		// dns, upnp, ping and wan access group
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundResource(R.drawable.bg_shadow_layout_top);
			layout.setPadding(0, dms.size8dp, 0, dms.size10dp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollContent.addView(layout,lp);

			String label = context.getString(R.string.networksetting_dnsmode);
			String items[] = { context.getString(R.string.networksetting_dnsmode_auto),
					context.getString(R.string.networksetting_dnsmode_manual) };
			dnsModeGroup = FormBuilder.addRadioChoiceRow(layout, label, items);
			dnsAutoButton = (RadioButton) dnsModeGroup.getChildAt(0);
			dnsManualButton = (RadioButton) dnsModeGroup.getChildAt(1);

			// Hides both DNS rows when automatic is checked and shows them otherwise. loadSettings
			// also sets this visibility directly, because it runs regardless of whether this
			// listener fires.
			dnsModeGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (dnsAutoButton.isChecked()) {
								primaryDnsRow.setVisibility(View.GONE);
								secondaryDnsRow.setVisibility(View.GONE);
							} else {
								primaryDnsRow.setVisibility(View.VISIBLE);
								secondaryDnsRow.setVisibility(View.VISIBLE);
							}

						}
					});

			primaryDnsInput = FormBuilder.addInputField(layout, context.getString(R.string.networksetting_dns_primarydns), 32, false);
			secondaryDnsInput = FormBuilder.addInputField(layout, context.getString(R.string.networksetting_dns_primarydns), 32, false);

			// The rows start hidden, which matches the automatic DNS default until the loaded
			// values arrive.
			primaryDnsRow = (LinearLayout) primaryDnsInput.getParent();
			secondaryDnsRow = (LinearLayout) secondaryDnsInput.getParent();
			primaryDnsRow.setVisibility(View.GONE);
			secondaryDnsRow.setVisibility(View.GONE);

			// Added to modeLayout rather than to this section. The list order defines the position
			// codes that submitSettings maps to ip_mode.
			ipModeSpinner = FormBuilder.addSpinnerRow(modeLayout,context.getString(R.string.networksetting_ipv4ipv6));
			ArrayList<String> list=new ArrayList<String>();
			list.add("IPv4/IPv6");
			list.add("IPv4");
			list.add("IPv6");
			ipModeAdapter = new TextSpinnerAdapter(list, textSize, context);
			ipModeSpinner.setAdapter(ipModeAdapter);

			// UPnP, ping and admin-from-WAN reuse the UPnP disable/enable strings. Child 0 is
			// disable, and submit sends "1" only when the enable button is checked.
			items=new String[] { context.getString(R.string.networksetting_upnp_disable), context.getString(R.string.networksetting_upnp_enable) };
			upnpGroup = FormBuilder.addRadioChoiceRow(layout,context.getString(R.string.networksetting_upnp), items);
			upnpDisableButton = (RadioButton) upnpGroup.getChildAt(0);
			upnpEnableButton = (RadioButton) upnpGroup.getChildAt(1);

			items=new String[] { context.getString(R.string.networksetting_upnp_disable), context.getString(R.string.networksetting_upnp_enable) };
			pingGroup = FormBuilder.addRadioChoiceRow(layout,context.getString(R.string.networksetting_pingfromwan), items);
			pingDisableButton = (RadioButton) pingGroup.getChildAt(0);
			pingEnableButton = (RadioButton) pingGroup.getChildAt(1);

			items=new String[] { context.getString(R.string.networksetting_upnp_disable), context.getString(R.string.networksetting_upnp_enable) };
			adminFromWanGroup = FormBuilder.addRadioChoiceRow(layout,context.getString(R.string.networksetting_adminfromwan), items);
			adminFromWanDisableButton = (RadioButton) adminFromWanGroup.getChildAt(0);
			adminFromWanEnableButton = (RadioButton) adminFromWanGroup.getChildAt(1);

			// add apply button
			FormBuilder
					.addFullWidthButton(bottomContainer, 0, context.getString(R.string.apply))
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initViews();
						}
					});

		}
		// Making the scroll content focusable and clickable lets a tap on empty space take focus
		// and close the keyboard.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
	}

	/**
	 * Passes only the two DNS inputs to the helper, so the profile fields are not included here.
	 */
	private void hideKeyboard() {
		ViewUtils.hideKeyboard(scrollContent, new EditText[] {
				primaryDnsInput, secondaryDnsInput });
	}

	/**
	 * Reads one APN block, and uses its fields as they are extracted from the block. A "-" in
	 * user, password, apn or number is treated as empty and stored as "". For example,
	 * <user>-</user> gives user "". The name keeps "-" so that the caller can replace it.
	 */
	private static ApnEntry parseApnProfile(String buffer) {
		ApnEntry entry = new ApnEntry();

		entry.name = UiUtils.extractBetween(buffer, "<apn_name>",
				"</apn_name>");

		entry.password = UiUtils.extractBetween(buffer, "<pwd>",
				"</pwd>");

		entry.user = UiUtils.extractBetween(buffer, "<user>",
				"</user>");

		String value = UiUtils.extractBetween(buffer, "<apn_apn>",
				"</apn_apn>");

		// apn and number are read only when the block has an <apn_apn> tag. Otherwise they keep
		// whatever ApnEntry starts them with.
		if (value != null) {
			entry.apn = value;
			entry.number = UiUtils.extractBetween(buffer, "<number>",
					"</number>");
		}

		if (entry.user.equals("-")) {
			entry.user = "";
		}

		if (entry.password.equals("-")) {
			entry.password = "";
		}

		if (entry.apn.equals("-")) {
			entry.apn = "";
		}

		if (entry.number.equals("-")) {
			entry.number = "";
		}

		return entry;
	}

	/**
	 * Runs the GET on a new thread and fills the fields from XML tags. It then posts one runnable
	 * that applies them to the views, and after 500 ms a second runnable that dismisses the
	 * loader. A non-200 status is thrown into the catch block, which toasts a failure and
	 * broadcasts the fail-get-data action.
	 */
	private void loadSettings() {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpGet httpGet = UiUtils
							.createHttpGet(MainActivity.getServerUrl()
									+ "mark_set_net.w.xml");
					HttpResponse resp = UiUtils.createHttpClient().execute(
							httpGet);

					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(resp
								.getEntity());
						RequestInfo info = new RequestInfo();
						info.text = strResult;

						String dialMode = UiUtils.extractFromBuffer(info,
								"<dial_mode>", "</dial_mode>");

						String netMode = UiUtils.extractFromBuffer(info,
								"<mode>", "</mode>");

						// A missing dial_mode tag means the reply is not the settings page. A
						// login page triggers the auth-lost broadcast, anything else the
						// fail-get-data broadcast, and the thread returns in both cases.
						if (dialMode == null) {
							if (UiUtils.containsLoginPage(strResult)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
							return;
						}

						// Integer.valueOf throws on a null or non-numeric tag. The catch keeps the
						// loaded value from overwriting the field.
						try {
							Integer i = Integer.valueOf(dialMode);
							SettingNetworkLayout.this.dialMode = i;
						} catch (Exception e) {
							apnActive = 0;
						}
						try {
							Integer i = Integer.valueOf(netMode);
							networkMode = i;
						} catch (Exception e) {

						}

						String ipMode = UiUtils.extractFromBuffer(info,
								"<ip_mode>", "</ip_mode>");

						// Falls back to profile 0 when the active index is missing or not numeric,
						// for example when the tag is absent and valueOf(null) throws.
						String tmpValue = UiUtils.extractFromBuffer(info,
								"<apn_active>", "</apn_active>");
						try {
							int value = Integer.valueOf(tmpValue);
							apnActive = value;
						} catch (Exception e) {
							apnActive = 0;
						}

						// Three successive extractions of <apn> from the same RequestInfo fill
						// profiles 0, 1 and 2. Profiles 1 and 2 are given the names "APN 1" and
						// "APN 2" when the server reports "-".
						String apn1 = UiUtils.extractFromBuffer(info,
								"<apn>", "</apn>");
						apnProfiles[0] = parseApnProfile(apn1);

						apn1 = UiUtils.extractFromBuffer(info, "<apn>",
								"</apn>");
						apnProfiles[1] = parseApnProfile(apn1);
						if (apnProfiles[1].name.equals("-")) {
							apnProfiles[1].name = "APN 1";
						}

						apn1 = UiUtils.extractFromBuffer(info, "<apn>",
								"</apn>");
						apnProfiles[2] = parseApnProfile(apn1);
						if (apnProfiles[2].name.equals("-")) {
							apnProfiles[2].name = "APN 2";
						}

						dnsModeValue = UiUtils
								.extractFromBuffer(info, "<dns_mode>",
										"</dns_mode>");
						primaryDns = UiUtils.extractFromBuffer(info,
								"<dns1>", "</dns1>");
						secondaryDns = UiUtils.extractFromBuffer(info,
								"<dns2>", "</dns2>");

						if (primaryDns == null) {
							primaryDns = "";
						}

						if (secondaryDns == null) {
							secondaryDns = "";
						}

						// "0" and "-" are both treated as no DNS address, so the manual inputs
						// show empty text rather than a placeholder.
						if (primaryDns.equals("0")
								|| primaryDns.equals("-")) {
							primaryDns = "";
						}

						if (secondaryDns.equals("0")
								|| secondaryDns.equals("-")) {
							secondaryDns = "";
						}

						upnpValue = UiUtils.extractFromBuffer(info, "<upnp>","</upnp>");

						pingValue = UiUtils.extractFromBuffer(info, "<ping>","</ping>");

						wanAccessValue = UiUtils.extractFromBuffer(info, "<wan_access>","</wan_access>");

						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// The adapter and selection listener are set up only while
								// apnSelector is still null. Once set, a later load does not
								// rebuild the APN list or move the selection.
								if (profileLayout.apnSelector == null) {
									ArrayList<String> list = new ArrayList<String>();
									list.add(apnProfiles[0].name);
									list.add(apnProfiles[1].name);
									list.add(apnProfiles[2].name);
									profileLayout.apnSelector = new TextSpinnerAdapter(
											list, 15, getContext());
									profileLayout.apnSpinner
											.setAdapter(profileLayout.apnSelector);

									profileLayout.apnSpinner
											.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

												@Override
												public void onItemSelected(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													// Position 0 is shown read-only. Every position
													// copies its stored profile into the four edit
													// fields, so the submit reads the values of the
													// selected profile.
													if (position == 0) {
														profileLayout
																.setEditable(false);
													} else {
														profileLayout
																.setEditable(true);
													}

													ApnEntry entry = apnProfiles[position];
													profileLayout.profileNameEdit
															.setText(entry.name);
													profileLayout.usernameEdit
															.setText(entry.user);
													profileLayout.passwordEdit
															.setText(entry.password);
													profileLayout.apnEdit
															.setText(entry.apn);
												}

												@Override
												public void onNothingSelected(
														AdapterView<?> parent) {

												}
											});

									// Selecting apnActive with animation makes the spinner report
									// the selection, and onItemSelected then fills the profile
									// fields from that entry.
									profileLayout.apnSpinner.setSelection(
											apnActive, true);

								}

								// The spinner position is taken directly from the server's <mode>
								// value, for example mode 2 selects the third network-mode item.
								if (networkMode != -1) {
									networkModeSpinner.setSelection(
											networkMode, true);
								}

								if (SettingNetworkLayout.this.dialMode == 0) {
									connectAutoButton.setChecked(true);
								} else {
									connectManualButton.setChecked(true);
								}

								// "0" selects automatic DNS and hides the rows. Any other value
								// selects manual and shows the loaded addresses. Visibility is set
								// here directly as well as through the group listener.
								if (dnsModeValue.equals("0")) {
									dnsAutoButton.setChecked(true);
									primaryDnsRow
											.setVisibility(View.GONE);
									secondaryDnsRow
											.setVisibility(View.GONE);
								} else {
									dnsManualButton.setChecked(true);
									primaryDnsInput.setText(primaryDns);
									secondaryDnsInput
											.setText(secondaryDns);
									primaryDnsRow
											.setVisibility(View.VISIBLE);
									secondaryDnsRow
											.setVisibility(View.VISIBLE);
								}

								if (upnpValue.equals("0")) {
									upnpDisableButton.setChecked(true);
								}else{
									upnpEnableButton.setChecked(true);
								}

								if (pingValue.equals("0")) {
									pingDisableButton.setChecked(true);
								}else{
									pingEnableButton.setChecked(true);
								}

								if (wanAccessValue.equals("0")) {
									adminFromWanDisableButton.setChecked(true);
								}else{
									adminFromWanEnableButton.setChecked(true);
								}

								// Reverses the submit mapping: "2" selects position 0, "0" selects
								// 1 and "1" selects 2. Any other value leaves the spinner
								// unchanged.
								if (ipMode.equals("2")) {
									ipModeSpinner.setSelection(0, true);
								} else if (ipMode.equals("0")) {
									ipModeSpinner.setSelection(1, true);
								} else if (ipMode.equals("1")) {
									ipModeSpinner.setSelection(2, true);
								}
							}
						});
						// The loader stays up for 500 ms after the fill runnable is posted, and is
						// then dismissed in a separate runnable.
						Thread.sleep(500);
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DialogUtil.dismissAll();

							}
						});
					} else {
						// A non-200 status is turned into an exception so that it shares the catch
						// block's failure toast and broadcast.
						throw new Exception("HTTP " + resp.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					// On any failure, the UI thread dismisses the loader, shows the
					// getting-data-failed toast, and broadcasts the fail-get-data action.
					if (e != null) {
						e.printStackTrace();
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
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
		})).start();
	}

	@Override
	public void refresh() {
	}

	private void getButtomApply(){
		
	}

}
