/*
 * Builds a port-forwarding settings screen: it fetches the router's settings XML on a background
 * thread, shows the user devices and a table of rules, lets the user fill an empty rule slot
 * through a dialog, and posts five rule slots back. The constructor runs initLayout to create the
 * views, then initViews, whose fetch hands the parsed users, the raw response and the enable flag
 * to setPfInfo on the UI thread. Rules are held twice: portRules keeps parsed PortRule objects,
 * where "-" in all four fields marks an empty slot, while tableRows keeps comma-joined strings
 * that the table shows and saveSettings sends. checkRule validates dialog input against portRules
 * and against devMac, which the fetch sets.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyTableSheet;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;
import com.zennora.set.advance.PortFowardList.PortRule;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as the click listener for both the device list and the rule list, telling them apart by
 * the parent view in onItemClick; refresh from Refreshable has an empty body.
 */
public class SetPortForwardLayout extends WdgLinearLayout implements AdapterView.OnItemClickListener, Refreshable{
	int textSize = 15;
	/**
	 * One entry per <pf_list> block of the fetched response, in response order, empty slots
	 * included, so an index here is the slot number that the edit dialog writes back to.
	 */
	ArrayList<PortRule> portRules = new ArrayList<PortRule>();
	/**
	 * Passed to userList at construction; setPfInfo refills this same list object in place and
	 * then calls userList.refresh.
	 */
	ArrayList<UserInfo> userDevices = new ArrayList<UserInfo>();
	CheckBox enableCheckBox;
	UserListIpMAC userList;
	PortFowardList portForwardList;
	/**
	 * Strings of the form "name,mac,localPort,wanPort" shown by tableSheet and split again by
	 * saveSettings; the string "xx-kk" is a filler row that carries no rule.
	 */
	ArrayList<String> tableRows = null;
	View advancedLayout = null;
	MyTableSheet tableSheet = null;
	/**
	 * Read from <dev_mac> by the background fetch; it stays null until then, and checkRule
	 * compares every entered MAC against it.
	 */
	String devMac;

	public SetPortForwardLayout(Context context) {
		super(context);

		// Must run before initViews, because the fetch's UI callback writes into userList,
		// tableSheet, enableCheckBox and advancedLayout, which are all created here.
		initLayout();
		// Clears any earlier dialog before the loader goes up; the loader stays until the fetch
		// thread dismisses it.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		initViews();
	}

	private void initLayout() {
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		LinearLayout llTotal = new LinearLayout(context);
		llTotal.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params;
		llTotal.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		llTotal.setPadding(0, dimens.size8dp, 0, dimens.size15dp);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 places the device list above everything else already in scrollContent.
		scrollContent.addView(llTotal, 0, params);

		userList = new UserListIpMAC(getContext(), userDevices);
		UiUtils.applyMatchWidthWrapHeight(userList);
		userList.setOnItemClickListener(this);
		llTotal.addView(userList);

		
		// View separator
		View sep = new View(context);
		params = new LinearLayout.LayoutParams(0, dimens.size8dp);
		scrollContent.addView(sep, params);

		// Enable port forwarding
		enableCheckBox =  FormBuilder.addCheckBoxWithSubtitle(scrollContent, 
				context.getString(R.string.portforwardsetting_enableportforward),
				context.getString(R.string.portforwardsetting_enableportforward_warning));
		// advancedLayout is only assigned further down, but this listener reads it only when the
		// box changes later. Unchecking uses INVISIBLE, which keeps the rule area's space, while
		// setPfInfo uses GONE when the fetched flag is off.
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (enableCheckBox.isChecked()) {
					advancedLayout.setVisibility(View.VISIBLE);
				} else {
					advancedLayout.setVisibility(View.INVISIBLE);
				}
			}		
		});
		
		// Advanced container
		LinearLayout llAdvanced = new LinearLayout(context);
		llAdvanced.setOrientation(LinearLayout.VERTICAL);
		llAdvanced.setPadding(dimens.size20dp, 0, dimens.size20dp, 0);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollContent.addView(llAdvanced, params);
		advancedLayout = llAdvanced;

		tableRows = new ArrayList<String>();
		tableSheet  = new MyTableSheet(context, textSize, tableRows);
		tableSheet.setMode(1);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = dimens.size10dp;
		llAdvanced.addView(tableSheet, params);

		
		// Apply button
		View btnApply =  FormBuilder.addButton(bottomContainer, context.getString(R.string.apply));
		btnApply.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onApplyClicked();
			}
		});
	}
	
	/**
	 * This returns true when a rule other than the one at position has the same WAN port.
	 * Despite the local name "empty", true means the pair is taken. Passing the edited rule's own
	 * index keeps a rule from clashing with itself.
	 */
	private boolean isPortUsed(String mac, String wanPort, int position){
		boolean empty = false;
		int i=0;
		// The mac argument takes no part in the match, so a WAN port clashes with any other slot's
		// WAN port whatever its device. Example: slot 0 has WAN "8080" and slot 1 is being filled
		// with "8080", so the result is true.
		for (i=0; i<portRules.size(); i++){
			if (position == i)
				continue;
			PortRule rule = portRules.get(i);
			if (wanPort.equals(rule.wanPort)){
				empty = true;
				break;
			}
		}
		return empty;
	}

	/**
	 * This is like isPortUsed, but it compares the local port for the same MAC.
	 */
	private boolean isMacPortUsed(String mac, String localPort, int position){
		boolean empty = false;
		int i=0;
		for (i=0; i<portRules.size(); i++){
			if (position == i)
				continue;
			PortRule rule = portRules.get(i);
			// Both the device and the local port must match. Example: (device A, 22) already
			// exists, so (device B, 22) passes while (device A, 22) in another slot fails.
			if (UiUtils.macEquals(mac, rule.mac) && localPort.equals(rule.localPort)){
				empty = true;
				break;
			}
		}
		return empty;
	}

	/**
	 * Returns true at once for an all-"-" rule. Otherwise the checks run in a fixed order: MAC
	 * format, match with devMac, two fixed WAN port values, duplicate local port, duplicate WAN
	 * port, then numeric range. The first failure shows its toast and returns false. The duplicate
	 * checks run before parsing, so they compare the raw text.
	 */
	private boolean checkRule(String name, String mac, String localPort, String wanPort, int position){
		if (name.equals("-") && mac.equals("-") && localPort.equals("-") && wanPort.equals("-")){
			return true;
		}
		// Only a warning, the rule is still checked further
		if (localPort.equals(wanPort)){
			Toast.makeText(getContext(), 
					getContext().getResources().getString(R.string.portforwardsetting_warning_localport), 
					Toast.LENGTH_SHORT).show();
		}
		try{
			if (UiUtils.isValidMac(mac) == false){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_invalidmacaddress), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// A rule that targets the MAC read from <dev_mac> is refused with the same message as
			// the fixed WAN port values below.
			if (UiUtils.macEquals(mac, devMac)){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), 
						Toast.LENGTH_SHORT).show();
				return false;
			}else if (wanPort.equals("61726") || wanPort.equals("80")){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (isMacPortUsed(mac, localPort, position)){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_localportduplicate), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (isPortUsed(mac, wanPort, position)){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_wanportduplicate), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// An empty or non-numeric port makes valueOf throw. The catch below turns that into
			// the invalid-port message. Ports must be within 1 to 65535; the edit fields
			// accept digits only and at most 5 of them.
			int value = Integer.valueOf(localPort);
			int value1 = Integer.valueOf(wanPort);
			if (value < 1 || value > 65535){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_wrongnumber), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (value1 < 1 || value1 > 65535){
				Toast.makeText(getContext(), 
						getContext().getResources().getString(R.string.portforwardsetting_warning_wrongnumber), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getContext(), 
					getContext().getResources().getString(R.string.portforwardsetting_warning_invalidport), 
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * With type 1 it edits the rule at position; with any other type it starts blank with mac
	 * filled in, for the empty slot at position. In both cases a confirmed rule replaces
	 * portRules[position], so the caller must pass an index that exists in portRules.
	 */
	private void doEditRule(int type, final int position, String mac){
		int pixelMargin = UiUtils.dpToPx(getContext(), 5);
		Paint paint = new Paint();
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Every label gets the measured width of a fixed sample label at the dialog's text size,
		// so the four edit fields start at the same x position.
		int maxWidth = (int)paint.measureText("Config Name:  ");
		LinearLayout dlgLayout = new LinearLayout(getContext());
		
		UiUtils.applyMatchWidthWrapHeight(dlgLayout);
		dlgLayout.setOrientation(LinearLayout.VERTICAL);

		String name, strMac, localPort, wanPort;
		if (type==1){
			PortRule rule = portRules.get(position);
			name = rule.name;
			strMac = rule.mac;
			localPort = rule.localPort;
			wanPort = rule.wanPort;
		}else{
			PortRule rule = new PortRule();
			name = "";
			strMac = mac;
			localPort = "";
			wanPort = "";
		}
		// The "-" empty-slot marker is shown as an empty field instead of being offered for
		// editing.
		if (name.equals("-")){
			name = "";
		}
		if (strMac.equals("-")){
			strMac = "";
		}
		if (localPort.equals("-")){
			localPort = "";
		}
		if (wanPort.equals("-")){
			wanPort = "";
		}
		

		TextView ignoreHint = new TextView(getContext());
		ignoreHint.setText(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_warning_macignore));
		ignoreHint.setGravity(Gravity.CENTER);
		ignoreHint.setTextColor(0xDF8C97EC);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.topMargin = 5;
		params1.bottomMargin = 5;
		dlgLayout.addView(ignoreHint, params1);
		LinearLayout nameLayout = new LinearLayout(getContext());
		
		LayoutParams params = UiUtils.applyMatchWidthWrapHeight(nameLayout);
		params.setMargins(pixelMargin, pixelMargin, pixelMargin, pixelMargin);
		dlgLayout.addView(nameLayout);

		TextView nameText = new TextView(getContext());
		nameText.setText(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_createnew_configname));
		nameText.setTextSize(textSize);
		UiUtils.applyFixedWidth(nameText, maxWidth);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)nameText.getLayoutParams();
		params2.gravity = Gravity.CENTER_VERTICAL;
		nameText.setLayoutParams(params2);
		nameLayout.addView(nameText);
		final EditText nameEdit = new EditText(getContext());
		UiUtils.setMaxLength(nameEdit, 16);
		nameEdit.setTextSize(textSize);
		nameEdit.setSingleLine();
		UiUtils.setPrintableInput(nameEdit);
		nameEdit.setText(name);
		nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(nameEdit);
		nameLayout.addView(nameEdit);

		LinearLayout macLayout = new LinearLayout(getContext());
		
		LayoutParams params3 = UiUtils.applyMatchWidthWrapHeight(macLayout);
		params3.setMargins(pixelMargin, pixelMargin, pixelMargin, pixelMargin);
		dlgLayout.addView(macLayout);

		TextView macText = new TextView(getContext());
		macText.setText(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_createnew_mac));
		macText.setTextSize(textSize);
		UiUtils.applyFixedWidth(macText, maxWidth);
		macLayout.addView(macText);

		final EditText macEdit = new EditText(getContext());
		macEdit.setTextSize(textSize);
		UiUtils.setMaxLength(macEdit, 12);
		// Dashes are stripped so that a stored MAC fits the 12-character hex-only field; the
		// confirm handler passes the typed text through UiUtils.formatMac before storing it.
		macEdit.setText(strMac.replace("-", ""));
		macEdit.setSingleLine();
		macEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(macEdit);
		UiUtils.setPrintableInput(macEdit);
		UiUtils.setHexInput(macEdit);
		macLayout.addView(macEdit);
		LinearLayout localPortLayout = new LinearLayout(getContext());
		
		LayoutParams params4 = UiUtils.applyMatchWidthWrapHeight(localPortLayout);
		params4.setMargins(pixelMargin, pixelMargin, pixelMargin, pixelMargin);
		dlgLayout.addView(localPortLayout);

		TextView localPortText = new TextView(getContext());
		localPortText.setText(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_createnew_localport));
		localPortText.setTextSize(textSize);
		UiUtils.applyFixedWidth(localPortText, maxWidth);
		localPortLayout.addView(localPortText);

		final EditText localPortEdit = new EditText(getContext());
		localPortEdit.setTextSize(textSize);
		localPortEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(localPortEdit, 5);
		localPortEdit.setText(localPort);
		localPortEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeight(localPortEdit);
		localPortLayout.addView(localPortEdit);
		LinearLayout wanPortLayout = new LinearLayout(getContext());
		
		LayoutParams params5 = UiUtils.applyMatchWidthWrapHeight(wanPortLayout);
		params5.setMargins(pixelMargin, pixelMargin, pixelMargin, pixelMargin);
		dlgLayout.addView(wanPortLayout);

		TextView wanPortText = new TextView(getContext());
		wanPortText.setText(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_createnew_wanport));
		wanPortText.setTextSize(textSize);
		UiUtils.applyFixedWidth(wanPortText, maxWidth);
		wanPortLayout.addView(wanPortText);

		final EditText wanPortEdit = new EditText(getContext());
		wanPortEdit.setTextSize(textSize);
		wanPortEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		wanPortEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		UiUtils.setMaxLength(wanPortEdit, 5);
		wanPortEdit.setText(wanPort);
		UiUtils.applyMatchWidthWrapHeight(wanPortEdit);
		wanPortLayout.addView(wanPortEdit);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).setView(dlgLayout)
			.setPositiveButton(NetworkConfig.getStringRes(getContext(), R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					String name, mac, localPort, wanPort;
					name = nameEdit.getText().toString();
					mac = macEdit.getText().toString();
					localPort = localPortEdit.getText().toString();
					wanPort = wanPortEdit.getText().toString();
					
					// position is passed so that the duplicate checks skip the slot being filled
					// instead of matching it against itself.
					boolean res = checkRule(name, mac, localPort, wanPort, position);
					if (res == false) {
						// Keep the dialog open while the input is invalid
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						}catch (Exception e){
							e.printStackTrace();
						}
						return;
					}

					// Sets mShowing back to true so the dialog closes as usual on valid input,
					// even after an earlier rejected attempt left it false.
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}

					PortRule rule;
					rule = new PortRule();
					rule.name = name;
					rule.mac = UiUtils.formatMac(mac);
					rule.localPort = localPort;
					rule.wanPort = wanPort;

					// Replacing in place keeps the size of portRules unchanged, so the slot
					// indexes still match the router's slots.
					portRules.remove(position);
					portRules.add(position, rule);
					if (type == 1) {
						portForwardList.refresh();
					} else {
						// A new rule goes to the table in the same comma order that saveSettings
						// splits: name, mac, local port, WAN port.
						tableSheet.addRow(rule.name + "," + rule.mac + "," + rule.localPort + "," + rule.wanPort);
					}
				}
			}).setNegativeButton(NetworkConfig.getStringRes(getContext(), R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		            // Restores mShowing so that Cancel closes the dialog even after a rejected
		            // Confirm left the flag false.
		            try{
		                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		                field.setAccessible(true);
		                field.set(dialog,true);
		            }catch (Exception e){
		                e.printStackTrace();
		            }
				}
			}).create();
		dlg.setTitle(NetworkConfig.getStringRes(getContext(), R.string.portforwardsetting_createnew_title));
		dlg.show();
	}
	
	/**
	 * Example: "<cfg_name>web</cfg_name><mac_addr>…</mac_addr><um>8080</um><rm>80</rm>" gives name
	 * "web", wanPort "8080" and localPort "80". um is the WAN port and rm is the local port, the
	 * same pairing saveSettings uses for its parameters.
	 */
	private PortRule analyzePortRule(String rule){
		PortRule pf  = new PortRule();
		pf.name = UiUtils.extractBetween(rule, "<cfg_name>", "</cfg_name>");
		pf.mac = UiUtils.extractBetween(rule, "<mac_addr>", "</mac_addr>");
	    pf.mac = UiUtils.formatMac(pf.mac);
		pf.wanPort = UiUtils.extractBetween(rule, "<um>", "</um>");
		pf.localPort = UiUtils.extractBetween(rule, "<rm>", "</rm>");
		return pf;
	}
	/**
	 * Runs on the UI thread. It replaces the device list and both rule collections with the
	 * fetched data, then sets the checkbox and the rule area's visibility from the enable flag.
	 */
	private void setPfInfo(ArrayList<UserInfo> users, RequestInfo reqInfo, String enable) {
		this.userDevices.clear();
		for (int i = 0; i < users.size(); i++) {
			this.userDevices.add(users.get(i));
		}
		userList.refresh();

		tableRows.clear();
		portRules.clear();
		while (true) {
			// The loop depends on each call returning the next <pf_list> block of reqInfo and null
			// once none is left.
			String rule = UiUtils.extractFromBuffer(reqInfo, "<pf_list>", "</pf_list>");
			if (rule == null) {
				break;
			}
			PortRule pf  = analyzePortRule(rule);
			// Every block, empty or not, is added to portRules so slot indexes line up; only
			// non-empty slots become table rows.
			portRules.add(pf);
			if (pf.name.equals("-") && pf.mac.equals("-") && pf.localPort.equals("-") && pf.wanPort.equals("-"))
				continue;
			
			String pf1 = pf.name + "," + pf.mac + "," + pf.localPort + "," + pf.wanPort;
			Log.v("XX", "star = " + pf1);
			this.tableRows.add(pf1);
		}

		// Placeholder row, skipped when saving
		if (tableRows.size() < 5) {
			// Example: three saved rules give four rows, the last being filler; five saved rules
			// get no filler row.
			this.tableRows.add("xx-kk");
		}
		tableSheet.refresh();

		UiUtils.extractXmlTag(reqInfo, "wan_ip");
		// Any value other than "1", an empty string included, turns forwarding off and hides the
		// rule area with GONE.
		if (enable.equals("1")) {
			enableCheckBox.setChecked(true);
			advancedLayout.setVisibility(View.VISIBLE);
		} else {
			enableCheckBox.setChecked(false);
			advancedLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the settings page on a new thread. If all expected tags are present, it posts
	 * setPfInfo to the UI thread, waits 500 ms and then dismisses the loader. A login page in the
	 * reply broadcasts an auth-lost action, any other incomplete reply broadcasts a data failure,
	 * and a non-zero result code also shows a toast.
	 */
	public void initViews() {
		new Thread(new Runnable() {
			public void run() {
				// Joins the base URL and the page name with exactly one slash, whether or not the
				// base ends with "/".
				HttpResult hr = HttpHelper.httpGet(MainActivity.getServerUrl().endsWith("/") ?
						MainActivity.getServerUrl() + "mark_set_pf.w.xml" :
						MainActivity.getServerUrl() + "/mark_set_pf.w.xml");
				if (hr.code == 0) {
					String reqInfo = hr.body;
					boolean getResult = false;
					// All seven opening tags must appear somewhere in the body; if any one is
					// missing, nothing is parsed and the failure branch runs.
					if (reqInfo.indexOf("<dsc>") != -1 && 
							reqInfo.indexOf("<user_cnt>") != -1 &&
							reqInfo.indexOf("<user_list>") != -1 && 
							reqInfo.indexOf("<pf_enable>") != -1 && 
							reqInfo.indexOf("<pf_list>") != -1 && 
							reqInfo.indexOf("<dev_mac>") != -1 && 
							reqInfo.indexOf("<wan_ip>") != -1) {
						getResult = true;
						// devMac is written here on the background thread before the UI update is
						// posted, so checkRule can use it once the rules are on screen.
						devMac = UiUtils.extractBetween(reqInfo, "<dev_mac>", "</dev_mac>");
						final String pfEnable = UiUtils.extractBetween(reqInfo, "<pf_enable>", "</pf_enable>");
						final ArrayList<UserInfo> users = UserInfo.parseUserList(reqInfo);
						final RequestInfo info = new RequestInfo();
						info.text = reqInfo;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								setPfInfo(users, info, pfEnable);
							}
						});
					}
					if (getResult == false) {
						if (UiUtils.containsLoginPage(reqInfo)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogUtil.dismissAll();
							}
						});
						return;
					}
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(getContext(),
								R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void refresh() {
		
	}

	public void onApplyClicked() {
		saveSettings();
	}

	// True when the slot holds no rule
	private boolean isPortFormatted(int pos){
		boolean res = true;
		PortRule rule = portRules.get(pos);
		
		// The checks run over name, local port, WAN port and MAC in turn; the first field that is
		// not "-" marks the slot as taken.
		if (rule.name.equals("-") == false){
			res = false;
		}else if (rule.localPort.equals("-") == false){
			res = false;
		}else if (rule.wanPort.equals("-") == false){
			res = false;
		}else if (rule.mac.equals("-") == false){
			res = false;
		}

		return res;
	}
	
	/**
	 * Posts the enable flag and exactly five numbered slots, 0 to 4. Slot i comes from
	 * tableRows[i]; indexes past the end of tableRows are sent with "-" in all four fields.
	 */
	public void saveSettings() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		final int DEV_MAX_PORT_FWD_NUM = 5;
		new Thread(new Runnable() {
			public void run() {
				String URL = MainActivity.getServerUrl().endsWith("/") ?
						MainActivity.getServerUrl() + "wxml/set_pf.xml" : 
						MainActivity.getServerUrl() + "/wxml/set_pf.xml";
				StringBuffer reqData = new StringBuffer();
				if (enableCheckBox.isChecked() == true){
					HttpHelper.appendParam(reqData, "enable", "1");
				}else{
					HttpHelper.appendParam(reqData, "enable", "0");
				}
				final int userCount = tableRows.size();	
				for (int i = 0; i < DEV_MAX_PORT_FWD_NUM; i++) {
					if (i < userCount) {
						String strFilter = tableRows.get(i);
						// Filler rows send no parameters for their index. Example: rows ["a,…",
						// "xx-kk"] send slot 0 from the first row, nothing for slot 1, and "-" for
						// slots 2 to 4.
						if (strFilter.equals("xx-kk")) {
							continue;
						}
						// Fields are in the table order name, mac, local port, WAN port, so um
						// takes element 3 and rm takes element 2; only the name is escaped.
						String[] array = strFilter.split(",");
						if (array == null) {
							continue;
						}
						String tmp = String.valueOf(i);
						HttpHelper.appendQueryParam(reqData, "name" + tmp, UiUtils.escapeQueryValue(array[0]));
						HttpHelper.appendQueryParam(reqData, "um" + tmp, array[3]);
						HttpHelper.appendQueryParam(reqData, "rm" + tmp, array[2]);
						HttpHelper.appendQueryParam(reqData, "mac" + tmp, array[1]);
					} else {
						HttpHelper.appendQueryParam(reqData, "name" + i, "-");
						HttpHelper.appendQueryParam(reqData, "um" + i, "-");
						HttpHelper.appendQueryParam(reqData, "rm" + i, "-");
						HttpHelper.appendQueryParam(reqData, "mac" + i, "-");
					}
				}
				HttpResult hr = HttpHelper.httpPost(URL, reqData.toString());
				if (hr.code == 0) {
					String result = hr.body;
					// A login page in the reply means the session ended: a toast is shown and an
					// auth-lost broadcast is sent instead of judging the result.
					if (UiUtils.containsLoginPage(result)) {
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
					} else {
						boolean succeeded = false;
						// <enable> in the response is the router's saved flag: at 1, any ">0<" in
						// it still counts as failure; at 0 the save failed; a missing tag is
						// treated as a data failure.
						if (result.indexOf("<enable>1</enable>") != -1) {
							if (result.indexOf(">0<") == -1) {
								succeeded = true;
							}
						} else {
							if (UiUtils.extractTag(result, "enable") == null) {
								HttpHelper.showDataFailure(getContext());
								return;
							}
						}
						final boolean f_succeeded = succeeded;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								if (f_succeeded) {
									Toast.makeText(getContext(), R.string.operation_succeeds,
											Toast.LENGTH_SHORT).show();
									((Activity) getContext()).finish();
								} else {
									Toast.makeText(getContext(), R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
								DialogUtil.dismissAll();
							}
						});
						return;
					}
				}else{
					// A non-zero result code from the POST is reported through
					// HttpHelper.showDataFailure.
					HttpHelper.showDataFailure(getContext());
				}
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A device click needs forwarding enabled. Row 0 is ignored, and the other rows are
		// shifted down by one to index userList.users. The dialog opens on the first empty slot in
		// portRules; if no slot is empty, nothing happens.
		if (parent == userList){
			if (pos == 0){
				return;
			}
			if (enableCheckBox.isChecked() == false){
				return;
			}
			pos--;
			int i=0;
			// Find the first empty slot
			for (i=0; i<portRules.size(); i++){
				if (true == isPortFormatted(i)){
					break;
				}
			}
			if (i == portRules.size()){
				return;
			}
			doEditRule(0, i, userList.users.get(pos).mac);
		}else if (parent == portForwardList){
			if (pos == 0){
				return;
			}
			
			// The rule list uses the same offset: row 0 is ignored and row n maps to slot n-1.
			final int ruleIndex = pos-1;
			
			ContextThemeWrapper themeWrapper;
			themeWrapper = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
			
			AlertDialog dlg = new AlertDialog.Builder(themeWrapper)
					.setItems(new String[]{
					themeWrapper.getResources().getString(R.string.portfiltersetting_edit),
					themeWrapper.getResources().getString(R.string.portfiltersetting_delete),}, 
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	if (which == 0){
		                		doEditRule(1, ruleIndex, "");
		                	}else{
		                		// Delete puts a new PortRule at the same index rather than
		                		// removing it, so later slots keep their numbers.
		                		portRules.remove(ruleIndex);
		                		portRules.add(ruleIndex, new PortRule());
		                		portForwardList.refresh();
		                	}
		                }
			}).create();
			dlg.show();
		}
	}
}
