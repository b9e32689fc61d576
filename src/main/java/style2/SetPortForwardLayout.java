/*
 * Edits a router's port-forwarding table of up to five rules. The constructor builds the screen
 * and starts a background GET. applyConfig then turns the XML reply into the device list, the rule
 * slots and the enable flag, on the UI thread. portEntries is one list shared by the rule list,
 * the result list and the edit dialog, so each edit replaces a slot in place and then refreshes
 * both views. Apply checks every slot with validateEntry and posts the table through
 * saveFullConfig or saveEnableConfig, chosen by router environment; on success it closes the
 * hosting activity.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;
import com.zennora.set.advance.PortFowardList;
import com.zennora.set.advance.PortFowardList.PortRule;
import com.zennora.set.advance.PortfowardResultList;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Scrollable settings view; it serves as the click listener for both the device list and the rule
 * list, and onItemClick tells them apart by the parent view.
 */
public class SetPortForwardLayout extends MTSCmnLayout_WithScroll implements OnItemClickListener, Refreshable {
	

	/**
	 * Text size in sp for labels and inputs; the dialog also uses it to measure the label column
	 * width.
	 */
	int textSize = 15;
	PortFowardList portList;
	/**
	 * Rule slots indexed by position; the same list instance backs portList, resultList and the
	 * dialog, and applyConfig caps it at five entries.
	 */
	ArrayList<PortRule> portEntries = new ArrayList<PortRule>();

	CheckBox enableCheckBox;
	UserListIpMAC ipMacList;
	TextView hintText;

	/**
	 * Backing list for ipMacList; applyConfig refills it in place so the adapter keeps the same
	 * reference.
	 */
	ArrayList<UserInfo> ipMacEntries = new ArrayList<UserInfo>();
	PortfowardResultList resultList;

	LinearLayout rootLayout;
	/**
	 * Views are added top to bottom in call order: device list, checkbox and description, hint and
	 * rule list, then the apply button and result list. The checkbox listener and applyConfig use
	 * hintText, portList and resultList, so those must exist before the load reply arrives.
	 */
	public SetPortForwardLayout(Context context) {
		super(context);

		int padding = UiUtils.dpToPx(getContext(), 10);

		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		UiUtils.applyMatchWidth(rootLayout);
		rootLayout.setPadding(padding, padding, padding, padding);
		addView(rootLayout);

		initIpMacList();

		initEnableCheckBox();
		
		initPortList();

		initApplyButton();
		
		// Any earlier dialogs are closed first so only the loader shows while the GET runs.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		loadConfigFromServer();
	}

	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle("Port Forward");
	}

	private void initIpMacList() {
		ipMacList = new UserListIpMAC(getContext(), ipMacEntries);
		UiUtils.applyMatchWidthWrapHeight(ipMacList);
		int paddingDp = 5;
		int padding = UiUtils.dpToPx(getContext(), paddingDp);
		ipMacList.setOnItemClickListener(this);
		rootLayout.addView(ipMacList);
	}

	/**
	 * Returns true if another slot (index is skipped so a rule is not compared with itself) has
	 * the same MAC, compared through macEquals, and the same WAN port string.
	 */
	private boolean hasDuplicateWanPort(String mac, String wanPort, int index) {
		boolean duplicate = false;
		for (int i = 0; i < portEntries.size(); i++) {
			if (index == i) continue;
			PortRule rule = portEntries.get(i);
			if (UiUtils.macEquals(mac, rule.mac) && wanPort.equals(rule.wanPort)) {
				duplicate = true;
				break;
			}
		}
		return duplicate;
	}

	/**
	 * Same scan as hasDuplicateWanPort but on the local port; for example, two rules for one MAC
	 * both using local port 8080 count as a duplicate.
	 */
	private boolean hasDuplicateLocalPort(String mac, String localPort, int index) {
		boolean duplicate = false;
		for (int i = 0; i < portEntries.size(); i++) {
			if (index == i) continue;
			PortRule rule = portEntries.get(i);
			if (UiUtils.macEquals(mac, rule.mac) && localPort.equals(rule.localPort)) {
				duplicate = true;
				break;
			}
		}
		return duplicate;
	}
	/**
	 * Returns true for a usable rule and otherwise shows a toast naming the first failed check. A
	 * slot whose four fields are all "-" is an empty placeholder and passes without any check.
	 */
	private boolean validateEntry(String name, String mac, String localPort, String wanPort, int index) {
		if (name.equals("-") && mac.equals("-") && localPort.equals("-") && wanPort.equals("-")) {
			return true;
		}
		boolean ok = false;
		try {
			if (!UiUtils.isValidMac(mac)) {
				Toast.makeText(getContext(), "Please Input Valid MAC Address!",
						Toast.LENGTH_SHORT).show();
			} else if (UiUtils.macEquals(mac, devMac)) {
				Toast.makeText(getContext(), "MAC Reserved for WiFi Disk!",
						Toast.LENGTH_SHORT).show();
			} else if (wanPort.equals("61726") || wanPort.equals("80")) {
				Toast.makeText(getContext(), "WAN Port reserved for WiFi Disk!",
						Toast.LENGTH_SHORT).show();
			} else if (hasDuplicateLocalPort(mac, localPort, index)) {
				Toast.makeText(getContext(), "Local Port duplicate!",
						Toast.LENGTH_SHORT).show();
			} else if (hasDuplicateWanPort(mac, wanPort, index)) {
				Toast.makeText(getContext(), "WAN Port duplicate!",
						Toast.LENGTH_SHORT).show();
			} else {				
				// Integer.valueOf throws on empty or non-numeric text, for example "", and the
				// catch below turns that into the "valid port" toast with ok left false.
				int localP = Integer.valueOf(localPort);
				int wanP = Integer.valueOf(wanPort);
				// The inputs allow five digits, so values such as 70000 can reach this point and
				// are rejected here.
				if (localP > 65535) {
					Toast.makeText(getContext(),
							"Port number can't be greater than 65535." , Toast.LENGTH_SHORT).show();
				} else if (wanP > 65535) {
					Toast.makeText(getContext(),
							"Port number can't be greater than 65535." , Toast.LENGTH_SHORT).show();
				} else {
					ok = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Please Input Valid Port!",
					Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/**
	 * type 1 edits the rule at index; any other type fills an empty slot at index, prefilled with
	 * macString. Changes only touch portEntries; nothing is sent until Apply.
	 */
	private void showEntryDialog(int type, int index, final String macString) {
		int padding5 = UiUtils.dpToPx(getContext(), 5);

		//layout.
		LinearLayout dialogLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(dialogLayout);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String name = "";
		String localPort = "";
		String wanPort = "";
		String mac = macString;
		if (type == 1) {
			PortRule ent = portEntries.get(index);				
			name = ent.name;				
			mac = ent.mac;				
			localPort = ent.localPort;
			wanPort = ent.wanPort;
		} else {
			PortRule ent = new PortRule();	
		}
		// "-" marks an unset field in the stored rule, so it is shown as an empty box rather than
		// as a literal dash.
		if (name.equals("-")) name = "";				
		if (mac.equals("-")) mac = "";
		if (localPort.equals("-")) localPort = "";
		if (wanPort.equals("-")) wanPort = "";
		
		Paint paint = new Paint();
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Every label gets the width of "Config Name:  " at textSize, which lines the four input
		// boxes up in one column.
		int maxWidth = (int) paint.measureText("Config Name:  ");

		//layout1
		LinearLayout l1 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(l1).setMargins(padding5, padding5, padding5, padding5);
		dialogLayout.addView(l1);
				
		//id text
		TextView idText = new TextView(getContext());
		idText.setText("Config Name");
		idText.setTextSize(textSize);
		UiUtils.applyFixedWidth(idText, maxWidth);
		l1.addView(idText);

		//id input
		final EditText idInput = new EditText(getContext());
		// Name limited to 32 characters.
		int maxLenChar = 32;
		UiUtils.setMaxLength(idInput, maxLenChar);
		idInput.setTextSize(textSize);
		idInput.setSingleLine();
		idInput.setText(name);
		idInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(idInput);
		l1.addView(idInput);
		
		//layout2
		LinearLayout l2 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(l2).setMargins(padding5, padding5, padding5,
				padding5);
		dialogLayout.addView(l2);
				
		//mac text
		TextView macText = new TextView(getContext());
		macText.setText("MAC");
		macText.setTextSize(textSize);
		UiUtils.applyFixedWidth(macText, maxWidth);
		l2.addView(macText);

		//mac input
		final EditText macInput = new EditText(getContext());
		macInput.setTextSize(textSize);
		// 17 characters fits a colon-separated MAC such as AA:BB:CC:DD:EE:FF.
		int macLen = 17;
		UiUtils.setMaxLength(macInput, macLen);
		macInput.setText(mac);
		macInput.setSingleLine();
		macInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(macInput);
		l2.addView(macInput);
		
		//layout3
		LinearLayout l3 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(l3).setMargins(padding5, padding5, padding5,
				padding5);
		dialogLayout.addView(l3);
				
		//local4port text
		TextView local4Port = new TextView(getContext());
		local4Port.setText("Local Port");
		local4Port.setTextSize(textSize);
		UiUtils.applyFixedWidth(local4Port, maxWidth);
		l3.addView(local4Port);

		//local4port input
		final EditText local4PortInput = new EditText(getContext());
		local4PortInput.setTextSize(textSize);
		local4PortInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Five digits allow up to 99999, which is why validateEntry still checks the 65535 limit.
		int local4PortLen = 5;
		UiUtils.setMaxLength(local4PortInput, local4PortLen);
		local4PortInput.setText(localPort);
		local4PortInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(local4PortInput);
		l3.addView(local4PortInput);
				
		//layout4
		LinearLayout l4 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(l4).setMargins(padding5, padding5, padding5,
				padding5);
		dialogLayout.addView(l4);
				
		//wan4port text
		TextView wan4Port = new TextView(getContext());
		wan4Port.setText("WAN Port");
		wan4Port.setTextSize(textSize);
		UiUtils.applyFixedWidth(wan4Port, maxWidth);
		l4.addView(wan4Port);

		//wan4port input
		final EditText wan4PortInput = new EditText(getContext());
		wan4PortInput.setTextSize(textSize);
		wan4PortInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		wan4PortInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		int wan4PortLen = 5;
		UiUtils.setMaxLength(wan4PortInput, wan4PortLen);
		wan4PortInput.setText(wanPort);
		UiUtils.applyMatchWidthWrapHeight(wan4PortInput);
		l4.addView(wan4PortInput);
						
		// Final copy of index for use inside the button listener.
		final int pos = index;
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialogLayout)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
								String localName = idInput.getText().toString();
								String localMac = macInput.getText().toString();
								String localPort = local4PortInput.getText().toString();
								String wanPort = wan4PortInput.getText().toString();
								if (validateEntry(localName, localMac, localPort, wanPort, pos)) {
									try {
										// Marks the dialog as showing so the dismiss that follows
										// the button click really closes it. This is needed
										// because an earlier invalid attempt may have left the
										// flag false.
										Field field = dialog.getClass().getSuperclass()
				                                .getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A new rule replaces the slot rather than growing the list,
									// so indexes stay tied to the fixed server slots; the MAC is
									// stored in formatMac form.
									PortRule ent = new PortRule();
									ent.name = localName;
									ent.mac = UiUtils.formatMac(localMac);
									ent.localPort = localPort;
									ent.wanPort = wanPort;
									portEntries.remove(pos);
									portEntries.add(pos, ent);
									portList.refresh();
									resultList.refreshFiltered();
								} else {
									// keep the dialog open while the input is invalid
									try {
										// With the flag false, the dismiss that runs after the
										// click does nothing and the typed values stay in the
										// dialog.
										Field field = dialog.getClass().getSuperclass()
				                                .getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						})
						.setNegativeButton(getContext().getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {						
										try {
											// Resets the showing flag so Cancel closes the dialog
											// even after a rejected OK.
											Field field = dialog.getClass().getSuperclass()
					                                .getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).create();
		// Title follows the same type switch used to load the fields above.
		dialog.setTitle(type == 1 ? "Edit port forward item" : "Create new port forward item");
		dialog.show();
	}

	/**
	 * Adds the enable checkbox and its description. Toggling it shows or hides the hint, the rule
	 * list and the result list; the result list stays hidden while showEmpty is set.
	 */
	private void initEnableCheckBox() {
		enableCheckBox = new CheckBox(getContext());
		enableCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Guards against changes before portList has been built.
				if (portList != null) {
					if (enableCheckBox.isChecked()) {
						portList.setVisibility(VISIBLE);
						hintText.setVisibility(VISIBLE);
						if (resultList.showEmpty) {
							resultList.setVisibility(GONE);
						} else {
							resultList.setVisibility(VISIBLE);
						}
					} else {
						portList.setVisibility(GONE);
						hintText.setVisibility(GONE);
						resultList.setVisibility(GONE);
					}
				}
			}
		});
		enableCheckBox.setText("Enable Port Forward");
		enableCheckBox.setTextSize(textSize);
		enableCheckBox.setTextColor(Color.BLACK);
		rootLayout.addView(enableCheckBox);

		TextView descText = new TextView(getContext());
		descText.setTextColor(Color.BLACK);
		descText.setText("It allows remote computers(for example,computers on the Internet) "
				+ "to connect to a specific computer or service within a private local-area network.");
		descText.setTextSize(13);
		rootLayout.addView(descText);
	}

	/**
	 * Adds the hint line and the bordered rule list backed by portEntries; row clicks go to
	 * onItemClick.
	 */
	private void initPortList() {
		hintText = new TextView(getContext());
		hintText.setTextSize(13);
		hintText.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		hintText.setTextColor(Color.BLACK);
		hintText.setText("Click to edit items");
		rootLayout.addView(hintText);

		portList = new PortFowardList(getContext(), portEntries);
		UiUtils.applyMatchWidthWrapHeight(portList);
		int padding = UiUtils.dpToPx(getContext(), 5);
		BaseTheme.applyBorder(portList);
		portList.setPadding(padding, padding, padding, padding);
		portList.setOnItemClickListener(this);
		rootLayout.addView(portList);
	}

	/**
	 * Adds the right-aligned Apply button, which runs validateAndSave, then the bordered result
	 * list, which also reads portEntries.
	 */
	void initApplyButton() {
		// right-aligned container for the apply button
		LinearLayout buttonLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(buttonLayout);
		buttonLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, UiUtils.dpToPx(getContext(), 10));

		TextView applyButton = BaseTheme.createButton(getContext());
		applyButton.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
		UiUtils.applyWrapContent(applyButton);
		buttonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(applyButton);

		rootLayout.addView(buttonLayout);

		applyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		});
		
		resultList = new PortfowardResultList(getContext(), portEntries);
		UiUtils.applyMatchWidthWrapHeight(portList);
		int padding = UiUtils.dpToPx(getContext(), 5);
		BaseTheme.applyBorder(resultList);
		resultList.setPadding(padding, padding, padding, padding);
		rootLayout.addView(resultList);

	}
	
	private PortRule parseEntry(String entryText) {
		return PortRule.parse(entryText);
	}

	/**
	 * Runs on the UI thread with the parsed reply. It fills the device list, rebuilds the rule
	 * slots, sets up the result list from wan_ip, and applies the enable flag to the checkbox and
	 * view visibility.
	 */
	private void applyConfig(ArrayList<UserInfo> list, RequestInfo req, String portForwardPage) {
		ipMacEntries.clear();
		for (int i = 0; i < list.size(); i++) {
			ipMacEntries.add(list.get(i));
		}
		ipMacList.refresh();
		portEntries.clear();
		// Each extractFromBuffer call must yield the next <pf_list> block of req and end with
		// null. Blocks beyond the fifth are ignored.
		while (true) {
			String entryText = UiUtils.extractFromBuffer(req, "<pf_list>", "</pf_list>");
			if (entryText == null) break;
			PortRule ent = parseEntry(entryText);
			if (portEntries.size() < 5) {
				portEntries.add(ent);
			} else {
				break;
			}
		}
		portList.refresh();
		
		String wan_ip = UiUtils.extractXmlTag(req, "wan_ip");
		boolean showEmpty = false;
		// A missing wan_ip becomes "" and, like "-1" or "-", sets showEmpty, which keeps the
		// result list hidden.
		if (wan_ip == null) {
			wan_ip = "";
			showEmpty = true;
		} else if (wan_ip.equals("-1") || wan_ip.equals("-")) {
			showEmpty = true;
		}
		resultList.showEmpty = showEmpty;
		resultList.routerAddress = wan_ip;
		resultList.refreshFiltered();
		
		
		// Only the exact value "1" counts as enabled; any other value leaves the rule views
		// hidden.
		if (portForwardPage.equals("1")) {
			enableCheckBox.setChecked(true);
			portList.setVisibility(VISIBLE);
			hintText.setVisibility(VISIBLE);
			if (resultList.showEmpty) {
				resultList.setVisibility(GONE);
			} else {
				resultList.setVisibility(VISIBLE);
			}
		} else {
			enableCheckBox.setChecked(false);
			portList.setVisibility(GONE);
			hintText.setVisibility(GONE);
			resultList.setVisibility(GONE);
		}
	}
		
	/**
	 * Device MAC from the loaded reply; it is written on the loader thread and read by
	 * validateEntry.
	 */
	String devMac;
	/**
	 * Fetches the settings XML on a worker thread, using a different file name for each router
	 * environment. The reply is accepted only if all six expected tags are present; otherwise a
	 * login page triggers the auth-lost broadcast, and any other reply triggers the data-failure
	 * toast and broadcast.
	 */
	public void loadConfigFromServer() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = null;
				// Both branches avoid a double slash: a server URL ending in "/" gets the bare
				// file name, otherwise a "/" is inserted.
				if (UiUtils.is6600Env()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl() + "mark_set_pf.xml";
					} else {
						url = MainActivity.getServerUrl() + "/mark_set_pf.xml";
					}
				} else if (UiUtils.isLteEnv()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl() + "mark_set_pf.w.xml";
					} else {
						url = MainActivity.getServerUrl() + "/mark_set_pf.w.xml";
					}
				}

				HttpResult res = HttpHelper.httpGet(url);
				// A nonzero code means the GET failed; the loader is closed and the failure
				// broadcast is sent from the UI thread.
				if (res.code != 0) {
					((Activity) (getContext())).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {									
							DialogUtil.dismissAll();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT)
							.show();							
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);		
						}
					});					
				} else {
					String result = res.body;

					boolean ok = false;		
					if (result.indexOf("<dsc>") != -1 && result.indexOf("<user_cnt>") != -1
							&& result.indexOf("<user>") != -1 && result.indexOf("<pf_enable>") != -1
							&& result.indexOf("<pf_list>") != -1 && result.indexOf("<dev_mac>") != -1) {
						devMac = UiUtils.extractBetween(result, "<dev_mac>", "</dev_mac>");
						final String enable = UiUtils.extractBetween(result, "<pf_enable>", "</pf_enable>");
						final ArrayList<UserInfo> userInfos = UserInfo.parseUserList(result);
						
						// The reply text is wrapped in a RequestInfo so applyConfig can pull the
						// <pf_list> blocks out of it one by one.
						RequestInfo info = new RequestInfo();
						info.text = result;
						final RequestInfo req = info;
						((Activity) (getContext())).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								applyConfig(userInfos, req, enable);
							}
						});

						ok = true;
					}

					if (!ok) {
						// lost auth
						if (UiUtils.containsLoginPage(result)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}						
						((Activity) (getContext())).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {									
								DialogUtil.dismissAll();
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT)
								.show();							
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);		
							}
						});
					}
					try {
						// Waits half a second before closing the loader, after the applyConfig
						// post has been queued.
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity) (getContext())).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Checks every slot in order and stops at the first invalid one, whose toast is already shown.
	 * Only a fully valid table is saved: saveFullConfig for the 6600 environment, saveEnableConfig
	 * for LTE.
	 */
	public void validateAndSave() {
		boolean valid = true;
		for (int i = 0; i < portEntries.size(); i++) {
			PortRule ent = portEntries.get(i);
			if (!validateEntry(ent.name, ent.mac, ent.localPort, ent.wanPort, i)) {
				valid = false;
				break;
			}
		}
		if (valid) {
			if (UiUtils.is6600Env()) {
				saveFullConfig();
			} else if (UiUtils.isLteEnv()) {
				saveEnableConfig();
			}
		}
	}

		
	/**
	 * True when all four fields of the slot are the "-" placeholder.
	 */
	private boolean isEmptyEntry(int index) {
		PortRule entry = portEntries.get(index);
		return (entry.name.equals("-") && entry.localPort.equals("-") && entry.wanPort.equals("-") && entry.mac.equals("-"));
	}
	
	/**
	 * Two-step save: slots 0 to 3 go to set_pf.xml, and only if that succeeds do the enable flag
	 * and slot 4 go to set_pf1.xml. It reads indexes 0 to 4, so portEntries must hold five slots.
	 */
	public void saveFullConfig() {
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlStr = null;
				if (MainActivity.getServerUrl().endsWith("/")) {
					urlStr = MainActivity.getServerUrl() + "set_pf.xml";
				} else {
					urlStr = MainActivity.getServerUrl() + "/set_pf.xml";
				}

				StringBuffer sb = new StringBuffer();				
				boolean ok = true;
				// entries 0-3 go to set_pf.xml, entry 4 goes to set_pf1.xml
				for (int i = 0; i < 4; i++) {
					String _i = String.valueOf(i);
					PortRule ent = portEntries.get(i);
					// A slot whose name and MAC are both "-" is sent as empty name and MAC with
					// ports 0, which clears it on the router; for example, slot 2 becomes name2,
					// um2=0, rm2=0, mac2 with empty values. Here "um" carries the WAN port and
					// "rm" the local port.
					if (ent.name.equals("-") && ent.mac.equals("-")) {
						HttpHelper.appendQueryParam(sb, "name" + _i, "");
						HttpHelper.appendQueryParam(sb, "um" + _i, "0");
						HttpHelper.appendQueryParam(sb, "rm" + _i, "0");
						HttpHelper.appendQueryParam(sb, "mac" + _i, "");
					} else {
						HttpHelper.appendQueryParam(sb, "name" + _i, UiUtils.escapeQueryValue(ent.name));
						HttpHelper.appendQueryParam(sb, "um" + _i, ent.wanPort);
						HttpHelper.appendQueryParam(sb, "rm" + _i, ent.localPort);
						HttpHelper.appendQueryParam(sb, "mac" + _i, ent.mac);
					}
				}
				
				HttpResult result = HttpHelper.httpPost(urlStr, sb.toString());
				if (result.code != 0) {
					ok = false;
				} else {
					String body = result.body;
					
					// A login page in place of the reply means the session has ended; the loader
					// is closed and the auth-lost broadcast is sent.
					if (UiUtils.containsLoginPage(body)) {
						((Activity) (getContext())).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT)
								.show();									
								DialogUtil.dismissAll();							
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);	
						return;
					}
					
					if (UiUtils.extractTag(body, "set0") == null) {
						HttpHelper.showDataFailure(getContext());
						return;
					}
					ok = false;
					// The first step counts as successful only when both set0 and set1 appear and
					// no ">0<" value does.
					if (body.indexOf(">0<") == -1 && body.indexOf("set0") != -1 && body.indexOf("set1") != -1) {
						ok = true;
					}
				}
				if (ok) {
					String url = MainActivity.getServerUrl() + "set_pf1.xml";

					StringBuffer sbb = new StringBuffer();					
					if (enableCheckBox.isChecked()) {
						HttpHelper.appendParam(sbb, "enable", "1");
					} else {
						HttpHelper.appendParam(sbb, "enable", "0");
					}
					String _i = String.valueOf(4);
					PortRule ent = portEntries.get(4);
					if (ent.name.equals("-") && ent.mac.equals("-")) {
						HttpHelper.appendQueryParam(sbb, "name" + _i, "");
						HttpHelper.appendQueryParam(sbb, "um" + _i, "0");
						HttpHelper.appendQueryParam(sbb, "rm" + _i, "0");
						HttpHelper.appendQueryParam(sbb, "mac" + _i, "");
					} else {
						HttpHelper.appendQueryParam(sbb, "name" + _i, UiUtils.escapeQueryValue(ent.name));
						HttpHelper.appendQueryParam(sbb, "um" + _i, ent.wanPort);
						HttpHelper.appendQueryParam(sbb, "rm" + _i, ent.localPort);
						HttpHelper.appendQueryParam(sbb, "mac" + _i, ent.mac);
					}
					// When disabled, slots 5 and 6 are also sent with empty names and zero ports.
					if (!enableCheckBox.isChecked()) {
						sbb.append("&name5=&um5=0&rm5=0&mac5=&name6=&um6=0&rm6=0&mac6=");
					}
					
					HttpResult result1 = HttpHelper.httpPost(url, sbb.toString());
					if (result1.code != 0) {
						ok = false;
					} else {
						String body = result1.body;
						
						if (UiUtils.containsLoginPage(body)) {
							((Activity) (getContext())).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT)
									.show();									
									DialogUtil.dismissAll();							
								}
							});
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);	
							return;
						}
						
						ok = false;
						// The second step needs an enable tag in the reply and no ">0<" value.
						if (body.indexOf(">0<") == -1 && body.indexOf("enable") != -1) {
							ok = true;
						}

					}
				}
				
				final boolean succ = ok;
				((Activity) (getContext())).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Success closes the hosting activity; failure leaves the screen open so
						// the user can retry.
						if (succ) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
							.show();
							((Activity) (getContext())).finish();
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
	 * One-request save that sends the enable flag plus every slot whose name is not "-", to
	 * set_pf.xml or wxml/set_pf.xml depending on environment. Slots named "-" are left out
	 * entirely rather than sent cleared.
	 */
	public void saveEnableConfig() {
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlStr = null;
				if (UiUtils.is6600Env()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						urlStr = MainActivity.getServerUrl() + "set_pf.xml";
					} else {
						urlStr = MainActivity.getServerUrl() + "/set_pf.xml";
					}
				} else if (UiUtils.isLteEnv()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						urlStr = MainActivity.getServerUrl() + "wxml/set_pf.xml";
					} else {
						urlStr = MainActivity.getServerUrl() + "/wxml/set_pf.xml";
					}
				}

				StringBuffer sb = new StringBuffer();	
				
				if (enableCheckBox.isChecked()) {
					HttpHelper.appendParam(sb, "enable", "1");
				} else {
					HttpHelper.appendParam(sb, "enable", "0");
				}
				
				boolean ok = true;
				for (int i = 0; i < 5; i++) {
					String _i = String.valueOf(i);
					PortRule ent = portEntries.get(i);
					if (ent.name.equals("-")) {
						continue;
					} else {
						HttpHelper.appendQueryParam(sb, "name" + _i, UiUtils.escapeQueryValue(ent.name));
						HttpHelper.appendQueryParam(sb, "um" + _i, ent.wanPort);
						HttpHelper.appendQueryParam(sb, "rm" + _i, ent.localPort);
						HttpHelper.appendQueryParam(sb, "mac" + _i, ent.mac);
					}
				}
				
				HttpResult res = HttpHelper.httpPost(urlStr, sb.toString());
				
				if (res.code != 0) {
					ok = false;
				} else {
					String body = res.body;
					
					if (UiUtils.containsLoginPage(body)) {
						((Activity) (getContext())).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT)
								.show();									
								DialogUtil.dismissAll();							
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);	
						return;
					}
					
					
					// A reply without an enable tag shows the data-failure message and returns
					// without any success or failure toast.
					if (UiUtils.extractTag(body, "enable") == null) {
						HttpHelper.showDataFailure(getContext());
						return;
					} else {
						ok = false;
						// <enable> in the reply is the router's saved flag, as in the filter pages:
						// success needs it at 1 and no ">0<" anywhere.
						if (body.indexOf("<enable>1</enable>") != -1 && body.indexOf(">0<") == -1) {
							ok = true;
						}
					}
				}

				final boolean succ = ok;
				((Activity) (getContext())).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (succ) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
							.show();
							((Activity) (getContext())).finish();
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
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (parent == ipMacList) {
			if (position != 0) {
				// Device taps only add rules while port forwarding is enabled. The first empty
				// slot receives the tapped device's MAC, and if no slot is empty the loop ends at
				// size and nothing opens.
				if (!enableCheckBox.isChecked()) return;
				int adapterIndex = position - 1;
				int i = 0;
				for (i = 0; i < portEntries.size(); i++) {
					if (isEmptyEntry(i)) {
						break;
					}
				}
				if (i != portEntries.size())
					showEntryDialog(0, i, ipMacList.users.get(adapterIndex).mac);
			}
		} else if (parent == portList) {
			if (position != 0) {
				
				final int portIndex = position - 1;
				
				// The Edit/Delete menu uses the custom alert style through a themed context.
				Context mContext = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				String[] provinces = new String[] { "Edit", "Delete" };
				builder.setItems(provinces, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// edit
							showEntryDialog(1, portIndex, "");
						} else {
							// delete
							portEntries.remove(portIndex);
							// Delete puts a new rule in the same position instead of shrinking the
							// list, so later slots keep their indexes.
							portEntries.add(portIndex, new PortRule());
							portList.refresh();
							resultList.refreshFiltered();
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}
	}

	@Override
	public void refresh() {
		
	}
}
