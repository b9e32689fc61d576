/*
 * Builds a scrollable form for a router's WAN settings (connect mode, APN profile, DNS, IP mode,
 * UPnP, ping and admin-from-WAN access), fills it from the server's XML and posts changes back.
 * The constructor builds the rows into contentLayout, then shows a loader and starts loadSettings.
 * Its worker thread parses the reply into fields, then posts a UI runnable that copies those
 * fields into the widgets. The Apply button calls saveSettings, which validates on the UI thread,
 * posts a form from a worker thread and reports the outcome on the UI thread. In the 6600
 * environment the DNS, UPnP, ping and admin rows are never built, so their widget fields stay null
 * and both load and save skip them through null checks.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.ApnEntry;
import com.pages.other.utils.FormBuilder;
import com.zennora.set.ProfileLayout;
import com.zennora.set.TextSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingNetworkLayout extends MTSCmnLayout_WithScroll implements Refreshable {
	
	/**
	 * Shared by every instance because it is static; the constructor overwrites it with the
	 * measured pixel width of the longest label so every row's label column lines up.
	 */
	public static int labelWidth = 20;							// Text view width created
	
	/**
	 * Dial mode read from the server: 0 selects Auto, any other value selects Manual.
	 */
	int dialMode;
	/**
	 * Index of the active APN profile; falls back to 0 when the tag is missing or not an integer.
	 */
	int apnActive;
	
	/**
	 * Slot 0 is shown read-only in the profile editor; slots 1 and 2 are editable.
	 */
	ApnEntry[] apnProfiles = new ApnEntry[3];					// 保存AIP配置信息
	String dnsMode;												// DNS模式
	String primaryDns;											// 主DNS
	String secondaryDns;										// 次DNS
	/**
	 * Raw tag text from the XML: "0" checks Disable, any other non-null value checks Enable, and
	 * null leaves the group untouched.
	 */
	String upnpValue;											// UPnP开启标记
	String pingValue;											// Ping WAN 口标记
	String wanAccessValue;										// Admin from Wan 标记
	LinearLayout contentLayout;									// 容器
	/**
	 * Starting size in sp; the constructor replaces it with the fitted size before any row is
	 * built, and every label, button and adapter then uses it.
	 */
	int textSize = 15;

	RadioGroup connectModeGroup;								// 连接模式
	RadioButton autoButton;		
	RadioButton manualButton;	

	ProfileLayout profileLayout;
	
	LinearLayout primaryDnsLayout;				// 主DNS
	LinearLayout secondaryDnsLayout;				// 次DNS
	EditText primaryDnsEdit;					// 主DNS地址
	EditText secondaryDnsEdit;					// 次DNS地址
	
	RadioGroup dnsModeGroup;					// DNS模式
	RadioButton dnsAutoButton;					// DNS自动模式
	RadioButton dnsManualButton;				// ...手动模式

	Spinner ipModeSpinner;						// IP模式
	TextSpinnerAdapter ipModeAdapter;

	RadioGroup upnpGroup;						// UPNP
	RadioButton upnpDisableButton;	
	RadioButton upnpEnableButton;	

	RadioGroup pingGroup;						// Ping
	RadioButton pingDisableButton;
	RadioButton pingEnableButton;

	RadioGroup adminWanGroup;					// Admin from Wan
	RadioButton adminWanDisableButton;
	RadioButton adminWanEnableButton;
	
	public SettingNetworkLayout(Context context) {
		super(context);
		
		// Fits the bold text size so a sample line as wide as the widest row (label plus both
		// radio texts) fits the screen, starting from 15 and passing a 25 dp value.
		int adjustedTextSize = TextSizeUtil.fitBoldTextSizeToScreen(
				getContext(),
				textSize,
				UiUtils.dpToPx(getContext(), 25),
				"-Admin From Wan:---Disable---Enable---");
		textSize = adjustedTextSize;
		// Measures "Admin From Wan:" with the same bold face and fitted size; adding 0.5 before
		// the int cast rounds to the nearest pixel, e.g. 123.6 px becomes 124.
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		labelWidth = (int)(paint.measureText("Admin From Wan:") + 0.5f);
		
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dpToPx(getContext(), 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setPadding(padding, 0, padding, padding);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);
		UiUtils.applyMatchWidthWrapHeight(this);

		// The 6600 layout has only connect mode, IP mode and the APN profile, while the other
		// branch adds every row; the call order here is the order on screen.
		if(UiUtils.is6600Env()) {
			addConnectModeRow();
			
			addIpModeRow();
			
			addProfileRow();

		} else {
		        // Connect Mode
				addConnectModeRow(); 
		        
				addProfileRow();
				
				// DNS Mode
				addDnsModeRow();
				
				// Add DNS Address items
				addDnsFields();
				
				// IPv4/IPv6
				addIpModeRow();
				
				// UPNP
				addUpnpRow();
				
				// Ping WAN
				addPingRow();
				
				// Admin from Wan
				addAdminWanRow();

		}

		// The widgets must exist before loadSettings runs, because its UI runnable writes into
		// them.
		addApplyButton();
		
		// Closes any open dialog first so only this loader shows; loadSettings dismisses it when
		// loading ends or fails.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		
		// InitializeSettings
		loadSettings();
	}

	/**
	 * Does nothing; the form is loaded once, from the constructor.
	 */
	@Override
	public void refresh() {

	}
	
	@Override
	public void attachActionBar(ActionBar cActionBar) {
		cActionBar.setTitle("Network Settings");
	}
	
	// 保存网络配置到路由器
	public void saveSettings() {
		// Checks on the UI thread before any network work; a name of zero UTF-8 bytes is rejected
		// with a toast and nothing is sent.
		if (UiUtils.utf8ByteLength(profileLayout.profileNameEdit.getText().toString()) < 1) {
			Toast.makeText(getContext(), "APN name too short", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Applies only in manual DNS mode and only when the DNS row exists; both addresses must
		// pass the IPv4 check.
		if (dnsManualButton != null && dnsManualButton.isChecked()) {
			if (!UiUtils.isValidIpv4(primaryDnsEdit.getText().toString())
					|| !UiUtils.isValidIpv4(secondaryDnsEdit.getText().toString())) {
				Toast.makeText(getContext(), "Please Input Valid DNS Address", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				boolean result = false;
				try {
					HttpPost post = null;
					// The URL depends on the environment: LTE posts to /wxml/set_net.xml, and 6600
					// appends set_net.xml directly to the server URL.
					if(UiUtils.isLteEnv()) {
						post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_net.xml");
					} else if(UiUtils.is6600Env()) {
						post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "set_net.xml");
					}
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// Dial Mode (Auto / Manual)
					String s = autoButton.isChecked() ? "0" : "1";
					nameValuePairs.add(new BasicNameValuePair("dial_mode", s));

					// APN Index
					// These are the three sets of drop-down options
					s = String.valueOf(profileLayout.apnSpinner.getSelectedItemPosition());
					nameValuePairs.add(new BasicNameValuePair("apn_index", s));

					// APN Name
					s = UiUtils.escapeQueryValue(profileLayout.profileNameEdit.getText().toString());
					nameValuePairs.add(new BasicNameValuePair("apn_name",s));
					
					// User
					s = UiUtils.escapeQueryValue(profileLayout.usernameEdit.getText().toString());
					nameValuePairs.add(new BasicNameValuePair("user", s));
					
					// Password
					s = UiUtils.escapeQueryValue(profileLayout.passwordEdit.getText().toString());
					nameValuePairs.add(new BasicNameValuePair("pwd", s));

					// APN
					if (UiUtils.isLteEnv()) {
						// Only LTE sends the apn field; the Number field of the profile editor is
						// never sent.
						s = UiUtils.escapeQueryValue(profileLayout.apnEdit.getText().toString());
						nameValuePairs.add(new BasicNameValuePair("apn",s));
					}
					
					// IPv4/IPv6
					s = "2";
					
					int position = ipModeSpinner.getSelectedItemPosition();
					if (position == 1) {
						s = "0";
					} else if (position == 2) {
						s = "1";
					}
					nameValuePairs.add(new BasicNameValuePair("ip_mode", s));
					
					// DNS Address
					if (null != dnsManualButton) {
						s = "0";
						if (dnsManualButton.isChecked()) {
							s = "1";
							
							// Primary DNS
							nameValuePairs.add(new BasicNameValuePair("pri_dns", primaryDnsEdit.getText().toString()));
							// Secondary DNS
							nameValuePairs.add(new BasicNameValuePair("sec_dns", secondaryDnsEdit.getText().toString()));
						}
						nameValuePairs.add(new BasicNameValuePair("dns_mode", s));
					}
					
					// 是否启用UPNP
					if (null != upnpEnableButton) {
						s = "0";
						if (upnpEnableButton.isChecked()) {
							s = "1";
						}
						nameValuePairs.add(new BasicNameValuePair("upnp", s));
					}

					// 是否启动PING
					if (null != pingEnableButton) {
						s = "0";
						if (pingEnableButton.isChecked()) {
							s = "1";
						}
						nameValuePairs.add(new BasicNameValuePair("ping", s));
					}
					
					// 是否允许从WAN登录
					if (null != adminWanEnableButton) {
						s = "0";
						if (adminWanEnableButton.isChecked()) {
							s = "1";
						}
						nameValuePairs.add(new BasicNameValuePair("wan_access", s));
					}
					
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse response = UiUtils.createHttpClient().execute(post);
					final int code = response.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						String value = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						// Success is judged from the body: both "<apn>1</apn>" and
						// "<dial_mode>1</dial_mode>" must appear. A status other than 200 leaves
						// result false.
						boolean content = (value.indexOf("<apn>1</apn>") != -1) && (value.indexOf("<dial_mode>1</dial_mode>") != -1);
						result = content;
						if (!content) {
							// A login page in the reply means the session has ended: the user is
							// told on the UI thread, the auth-lost broadcast is sent, and the
							// method returns without the result toast below.
							if (UiUtils.containsLoginPage(value)) {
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
								return ;
							}
							
							// A reply without a dial_mode tag reports a data failure and returns;
							// a reply that has the tag but lacks either marker falls through to
							// the failure toast.
							if (UiUtils.extractTag(value, "dial_mode") == null) {
								HttpHelper.showDataFailure(getContext());
								return;
							}
						}
					}
				} catch (Exception e) {
					if (null != e) {
						e.printStackTrace();
					}
				}
				// Copied into a final local so the UI-thread runnable can read it.
				final boolean succeed = result;
				((Activity)getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On success the hosting activity is closed; on failure the form stays
						// open for another try. The loader is dismissed in both cases.
						if (succeed) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}
	
	// read in XML
	private static ApnEntry parseApnProfile(String apnXmlString) {
		// Pulls name, pwd, user, apn_apn and number out of one APN fragment by searching between
		// tags; number is read only when apn_apn is present.
		ApnEntry profile = new ApnEntry();
		String st;
		
		// APN_name
		st = UiUtils.extractBetween(apnXmlString, "<apn_name>", "</apn_name>");
		profile.name = st;
		// APN_pwd
		st = UiUtils.extractBetween(apnXmlString, "<pwd>", "</pwd>");
		profile.password = st;
		// APN_user
		st = UiUtils.extractBetween(apnXmlString, "<user>", "</user>");
		profile.user = st;
		// APN and number
		st = UiUtils.extractBetween(apnXmlString, "<apn_apn>", "</apn_apn>");
		if (st != null) {
			profile.apn = st;
			st = UiUtils.extractBetween(apnXmlString, "<number>", "</number>");
			if (st != null) {
				profile.number = st;
			}
		}
		
		// A dash marks an empty value
		if (profile.user.equals("-")) {
			profile.user = "";
		}
		if (profile.password.equals("-")) {
			profile.password = "";
		}
		if (profile.apn.equals("-")) {
			profile.apn = "";
		}
		if (profile.number.equals("-")) {
			profile.number = "";
		}
		
		return profile;
	}
	
	/**
	 * Fetches the settings XML on a worker thread and parses values into fields there. It then
	 * posts one runnable to apply them to the widgets, since views may only be touched on the UI
	 * thread.
	 */
	private void loadSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = null;
					// 6600 reads mark_set_net.xml and LTE reads mark_set_net.w.xml.
					if(UiUtils.is6600Env()) {
						url = MainActivity.getServerUrl() + "mark_set_net.xml";
					} else if(UiUtils.isLteEnv()) {
						url = MainActivity.getServerUrl() + "mark_set_net.w.xml";
					}
					HttpGet get = UiUtils.createHttpGet(url);
					HttpResponse response = UiUtils.createHttpClient().execute(get);
					final int code = response.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						// Every value below is read from this one RequestInfo with
						// extractFromBuffer, in the order the tags are requested.
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.text = content;

						String st;
						
						// Dial mode
						st = UiUtils.extractFromBuffer(requestInfo, "<dial_mode>", "</dial_mode>");
						// Without dial_mode the reply is unusable: a login page sends the
						// auth-lost broadcast, anything else sends the fail-get-data broadcast,
						// and the thread stops before touching any widget.
						if (st == null) {
							if (UiUtils.containsLoginPage(content)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
							return;
						}
						try {
							Integer integer =  Integer.valueOf(st);
							dialMode = integer;
						} catch (Exception e) {
							apnActive = 0;
						}
						
						// Current IPv4/IPv6
						st = UiUtils.extractFromBuffer(requestInfo, "<ip_mode>", "</ip_mode>");
						String ipMode = st;
						
						// Current Apn
						// Parse
						st = UiUtils.extractFromBuffer(requestInfo, "<apn_active>", "</apn_active>");
						// Integer.valueOf throws on null or non-numeric text, so a missing or
						// malformed apn_active gives 0, the first slot.
						try {
							Integer integer =  Integer.valueOf(st);
							apnActive = integer;
						} catch (Exception e) {
							apnActive = 0;
						}

						// The <apn> tag is requested three times in a row, filling slots 0, 1 and
						// 2 in the same order as the spinner entries built below.
						st = UiUtils.extractFromBuffer(requestInfo, "<apn>", "</apn>");
						apnProfiles[0] = parseApnProfile(st);

						// Default APN1
						st = UiUtils.extractFromBuffer(requestInfo, "<apn>", "</apn>");
						apnProfiles[1] = parseApnProfile(st);
						// A dash name in slot 1 or 2 gets a default label such as "APN 1"; slot 0
						// keeps its name as sent.
						if (apnProfiles[1].name.equals("-")) {
							apnProfiles[1].name = "APN 1";
						}
						
						// Default APN2
						st = UiUtils.extractFromBuffer(requestInfo, "<apn>", "</apn>");
						apnProfiles[2] = parseApnProfile(st);
						if (apnProfiles[2].name.equals("-")) {
							apnProfiles[2].name = "APN 2";
						}
						
						// DNS mode
						dnsMode = UiUtils.extractFromBuffer(requestInfo, "<dns_mode>", "</dns_mode>");

						// Primary DNS
						primaryDns = UiUtils.extractFromBuffer(requestInfo, "<dns1>", "</dns1>");
						// Secondary DNS
						secondaryDns = UiUtils.extractFromBuffer(requestInfo, "<dns2>", "</dns2>");

						// DNS address: Manual input will have content, a dash (-) replaces its value if there is no content
						if (primaryDns == null) {
							primaryDns = "";
						}
						
						if (secondaryDns == null) {
							secondaryDns = "";
						}

						// After the null checks, "0" and "-" also count as no address, so e.g. a
						// dns1 of "-" shows an empty Primary DNS field.
						if (primaryDns.equals("0") || primaryDns.equals("-")) {
							primaryDns = "";
						}

						if (secondaryDns.equals("0") || secondaryDns.equals("-")) {
							secondaryDns = "";
						}
						// UPNP
						upnpValue = UiUtils.extractFromBuffer(requestInfo, "<upnp>", "</upnp>");
						// Ping WAN
						pingValue = UiUtils.extractFromBuffer(requestInfo, "<ping>", "</ping>");
						// Admin from Wan
						wanAccessValue = UiUtils.extractFromBuffer(requestInfo, "<wan_access>", "</wan_access>");

						((Activity) getContext()).runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								// The APN adapter and its listener are created only once; if the
								// adapter already exists, only the other widgets are refreshed.
								if (profileLayout.apnSelector == null) {
									ArrayList<String> apnList = new ArrayList<String>();

									apnList.add(apnProfiles[0].name);
									apnList.add(apnProfiles[1].name);
									apnList.add(apnProfiles[2].name);

									profileLayout.apnSelector = new TextSpinnerAdapter(apnList, textSize, getContext()); 
									profileLayout.apnSpinner.setAdapter(profileLayout.apnSelector);
									profileLayout.apnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
											// Slot 0 is shown read-only and slots 1 and 2
											// editable. Each selection copies that slot's stored
											// values into the edit fields, so unsaved edits made
											// in another slot are replaced.
											if (position == 0) {
												profileLayout.setEditable(false);
											} else {
												profileLayout.setEditable(true);
											}
											ApnEntry profile = apnProfiles[position];
											profileLayout.profileNameEdit.setText(profile.name);
											profileLayout.usernameEdit.setText(profile.user);
											profileLayout.passwordEdit.setText(profile.password);
											profileLayout.apnEdit.setText(profile.apn);
											profileLayout.extraEdit.setText(profile.number);
										}

										@Override
										public void onNothingSelected(AdapterView<?> adapterView) {
										}
									});

									// Selects the active slot; the profile fields are filled
									// through the listener above, not directly here.
									profileLayout.apnSpinner.setSelection(apnActive, true);
								}
								
								// Connect mode
								if (dialMode == 0) {
									autoButton.setChecked(true);
								} else {
									manualButton.setChecked(true);
								}
								
								// DNS mode
								if (dnsMode != null && primaryDnsLayout != null) {
									if (dnsMode.equals("0")) {
										dnsAutoButton.setChecked(true);
										primaryDnsLayout.setVisibility(View.GONE);
										secondaryDnsLayout.setVisibility(View.GONE);
									} else {
										dnsManualButton.setChecked(true);
										primaryDnsEdit.setText(primaryDns);
										secondaryDnsEdit.setText(secondaryDns);
										primaryDnsLayout.setVisibility(View.VISIBLE);
										secondaryDnsLayout.setVisibility(View.VISIBLE);
									}
								}
								
								// UPNP
								if (null != upnpValue && upnpDisableButton != null) {
									if (upnpValue.equals("0")) {
										upnpDisableButton.setChecked(true);
									} else {
										upnpEnableButton.setChecked(true);
									}
								}
								
								// Ping WAN
								if (null != pingValue && pingDisableButton != null) {
									if (pingValue.equals("0")) {
										pingDisableButton.setChecked(true);
									} else {
										pingEnableButton.setChecked(true);
									}
								}
								
								// Admin from Wan
								if (null != wanAccessValue && adminWanDisableButton != null) {
									if (wanAccessValue.equals("0")) {
										adminWanDisableButton.setChecked(true);
									} else {
										adminWanEnableButton.setChecked(true);
									}
								}
								
								// IPv4/IPv6
								if (ipMode.equals("2")) {
									ipModeSpinner.setSelection(0, true);
								} else if (ipMode.equals("0")) {
									ipModeSpinner.setSelection(1, true);
								} else if (ipMode.equals("1")) {
									ipModeSpinner.setSelection(2, true);
								}
							}
						});
						
						// The dismissal is posted after the runnable above, so it runs after the
						// widgets are filled; the 500 ms wait delays it further.
						Thread.sleep(500);
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DialogUtil.dismissAll();
							}
						});
					} else {
						// A status other than 200 becomes an exception so it takes the same path
						// as a network error: loader dismissed, failure toast and fail-get-data
						// broadcast.
						throw new Exception("HTTP status " + code);
					}
				} catch (Exception e) {
					if (null != e) {
						e.printStackTrace();
					}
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
				}
			}
		}).start();
	}
	
	// 在容器布局中顺序添加控件
	private void addRadioRow(LinearLayout layout, TextView label, RadioGroup radioGroup,
			RadioButton disable, RadioButton enable) {
		
		// Builds one row by hand: a fixed-width label, then a horizontal RadioGroup holding the
		// two buttons, padded 10 dp on top and appended to contentLayout. The label width matches
		// the labelWidth passed to the TextSizeUtil rows.
		layout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(layout);
		
		styleLabel(label);
		UiUtils.applyFixedWidth(label, labelWidth);
		layout.addView(label);
		
		styleLabel(label);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		disable.setTextSize(textSize);
		radioGroup.addView(disable);
		enable.setTextSize(textSize);
		radioGroup.addView(enable);
		layout.addView(radioGroup);
		
		layout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(layout);
	}
	
	/**
	 * Shared label look: black, fitted text size, left-aligned.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.LEFT);
	}
	
	/**
	 * Called last, after all setting rows, so the button sits at the bottom right of the form;
	 * clicking it runs saveSettings.
	 */
	private void addApplyButton() {
		LinearLayout layout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(layout);
		TextView button = BaseTheme.createButton(getContext());
		button.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
		UiUtils.applyWrapContent(button);
		layout.setGravity(Gravity.RIGHT);
		layout.addView(button);
		layout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(layout);
		
		// When the "Apply" button is clicked
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
	}
	
	/**
	 * Builds the Connect Mode row through addRadioRow and keeps autoButton and manualButton for
	 * load and save.
	 */
	private void addConnectModeRow() {
		LinearLayout layout = new LinearLayout(getContext());
		TextView view = new TextView(getContext());
		view.setFocusableInTouchMode(true);
		view.setText("Connect Mode");
		connectModeGroup = new RadioGroup(getContext()); // This is the Group added to the Row layout

		autoButton = new RadioButton(getContext());
		autoButton.setText("Auto");
		manualButton = new RadioButton(getContext());
		manualButton.setText("Manual");

		addRadioRow(layout, view, connectModeGroup, autoButton, manualButton);

		int padding = UiUtils.dpToPx(getContext(), 10);
		// Must come after addRadioRow, which sets the row padding; LTE adds 10 dp more below the
		// row.
		if(UiUtils.isLteEnv()) {
			layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom() + padding);
		}
	}

	private void addProfileRow() {
		// The Number field is added to the profile editor here and stored in extraEdit, which the
		// APN listener fills from each slot's number.
		profileLayout = new ProfileLayout(getContext(), textSize);
		profileLayout.extraEdit = FormBuilder.addInputField(profileLayout, "Number", 32, false);
		UiUtils.applyMatchWidthWrapHeight(profileLayout);
		contentLayout.addView(profileLayout);
	}
	
	private void addDnsModeRow() {
		// Create a Label DNS Mode Row
		ArrayList<Object> array = TextSizeUtil.createRadioRow(getContext(), labelWidth, "DNS Mode", "Auto   ", "Manual", textSize);
		// createRadioRow returns row, label, group, first button and second button at indexes 0 to
		// 4; here the first button is Auto and the second is Manual.
		LinearLayout row = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		
		dnsModeGroup = (RadioGroup) array.get(2);// The Group is added to the Row layout
		
		dnsAutoButton = (RadioButton) array.get(3);
		dnsManualButton = (RadioButton) array.get(4);
		
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(row);
	}
	
	private void addIpModeRow() {
		ArrayList<Object> array = TextSizeUtil.createSpinnerRow(getContext(), labelWidth, "IPv4/IPv6", textSize);
		
		LinearLayout row = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		ipModeSpinner = (Spinner) array.get(2);
		
		// The entry order must stay as it is, because saveSettings and loadSettings translate
		// between these positions and the server's ip_mode codes.
		ArrayList<String> list = new ArrayList<String>();
		list.add("IPv4/IPv6");
		list.add("IPv4");
		list.add("IPv6");
		
		ipModeAdapter = new TextSpinnerAdapter(list, textSize, getContext());
		ipModeSpinner.setAdapter(ipModeAdapter);
		
		int padding = UiUtils.dpToPx(getContext(), 10);
		// In 6600 the IP row is followed by the profile editor and gets 20 dp below it; elsewhere
		// it gets only 10 dp above.
		if(UiUtils.is6600Env()) {
			row.setPadding(0, padding, 0, UiUtils.dpToPx(getContext(), 20));
		} else {
			row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		}
		
		contentLayout.addView(row);
	}
	
	private void addUpnpRow() {
		// Disable is the first button and Enable the second, matching the checks in loadSettings
		// and saveSettings; the ping and admin rows use the same order.
		ArrayList<Object> array = TextSizeUtil.createRadioRow(getContext(), labelWidth, "UPNP", "Disable", "Enable", textSize);
		LinearLayout row = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		upnpGroup = (RadioGroup) array.get(2);
		upnpDisableButton = (RadioButton) array.get(3);
		upnpEnableButton = (RadioButton) array.get(4);
		
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(row);
	}

	private void addPingRow() {
		// Ping WAN
		ArrayList<Object> array = TextSizeUtil.createRadioRow(getContext(), labelWidth, "Ping From Wan", "Disable", "Enable", textSize);
		LinearLayout row = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		pingGroup = (RadioGroup) array.get(2);
		pingDisableButton = (RadioButton) array.get(3);
		pingEnableButton = (RadioButton) array.get(4);
		
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(row);
	}
	
	private void addAdminWanRow() {
		// Admin Wan
		ArrayList<Object> array = TextSizeUtil.createRadioRow(getContext(), labelWidth, "Admin From Wan", "Disable", "Enable", textSize);
		LinearLayout row = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		adminWanGroup = (RadioGroup) array.get(2);
		adminWanDisableButton = (RadioButton) array.get(3);
		adminWanEnableButton = (RadioButton) array.get(4);
		
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(row);
	}
	
	/**
	 * Must run after addDnsModeRow because it sets a listener on dnsModeGroup. Both address rows
	 * start hidden and show only while Manual is checked.
	 */
	private void addDnsFields() {
		ArrayList<Object> array = TextSizeUtil.createEditRow(getContext(), labelWidth, "Primary DNS", textSize);
		primaryDnsLayout = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		primaryDnsEdit = (EditText) array.get(2);
		primaryDnsEdit.setHint("PRIMARY DNS");
		primaryDnsLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(primaryDnsLayout);
		primaryDnsLayout.setVisibility(View.GONE);
		
		array = TextSizeUtil.createEditRow(getContext(), labelWidth, "Secondary DNS", textSize);
		secondaryDnsLayout = (LinearLayout) array.get(0);
		styleLabel((TextView) array.get(1));
		secondaryDnsEdit = (EditText) array.get(2);
		secondaryDnsEdit.setHint("SECONDARY DNS");
		secondaryDnsLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(secondaryDnsLayout);
		secondaryDnsLayout.setVisibility(View.GONE);
		
		// Toggles both rows together whenever the DNS mode changes, including when loadSettings
		// checks a button.
		dnsModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup r, int arg1) {
				if (dnsAutoButton.isChecked()) {
					primaryDnsLayout.setVisibility(View.GONE);
					secondaryDnsLayout.setVisibility(View.GONE);
				} else {
					primaryDnsLayout.setVisibility(View.VISIBLE);
					secondaryDnsLayout.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
}
