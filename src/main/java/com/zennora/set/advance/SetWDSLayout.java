/*
 * Builds a settings form for WDS that loads its state and peer list from the server's wxml
 * endpoints and sends changes back. The constructor builds the controls, shows a loader and calls
 * initViews, which fetches two pages of wds.xml on a background thread and hands the combined text
 * to refreshState on the UI thread. refreshState sets the radio buttons, locks or unlocks the
 * controls and rebuilds wdsEntries, which WDSList displays. Adding an entry or applying the mode
 * posts to wds_add.xml and reloads through initViews on success. Deleting posts to wds_del.xml and
 * always reloads, while a WiFi reset finishes the hosting Activity. Failures show toasts and send
 * broadcast intents.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.id.parastar.mv007.R;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;

/**
 * Acts as the click listener for the four MyButton fields and as the row-click listener for
 * wdsList. Network work runs on plain threads, and every view change is posted back through the
 * Activity's runOnUiThread.
 */
public class SetWDSLayout extends WdgLinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, Refreshable {

	EditText macAddressEdit;
	EditText commentEdit;
	RadioGroup modeGroup;
	RadioButton enableRadio;
	RadioButton disableRadio;
	
	MyButton resetWifiButton;
	MyButton addButton;
	MyButton applyButton;
	MyButton searchButton;
	
	View addView;
	View searchView;
	View resetView;
	View bottomResetView;
	LinearLayout contentLayout;
	
	/**
	 * Built in buildViews over the wdsEntries list, so refreshState only has to refill that list
	 * and call refresh.
	 */
	WDSList wdsList;
	int searchButtonWidth = 0;
	int titleTextSize = 13;
	int labelTextSize = 15;
	/**
	 * Static, so the value measured by the most recently built instance is the one every reader
	 * sees.
	 */
	public static int labelWidth = 20;
	int backgroundColor2 = 0xffC6C6C6;
	/**
	 * Rebuilt from the server reply in refreshState. addWdsEntry refuses to add once it holds 8
	 * entries, and its indices are the positions that deleteWdsEntry maps onto server pages.
	 */
	ArrayList<WdsEntry> wdsEntries = new ArrayList<WdsEntry>();
	/**
	 * The state last loaded from the server. It is compared with the radio buttons in onClick to
	 * skip an apply that would change nothing.
	 */
	boolean wdsEnabled = false;
	
	/**
	 * The order here matters. buildViews must build the controls before initViews starts, because
	 * initViews posts refreshState, which writes to those controls. The loader shown here is
	 * dismissed by initViews when the load succeeds or fails.
	 */
	public SetWDSLayout(Context context) {
		super(context);
		
		//Adjust label text size for different screen sizes
		labelTextSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), labelTextSize, UiUtils.dpToPx(getContext(), 25), "--MAC Address--:--Disalbe----Enable--");
		// Measures with the bold face at the fitted label size, so the width matches how the label
		// is drawn.
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), labelTextSize));
		// Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
		labelWidth = (int)(paint.measureText("MAC Address ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		//compute searchButtonWidth
		paint.setTextSize(UiUtils.spToPx(getContext(), 15.f));
		// The spaces in the measured text pad the word inside the button, and 20dp more is added
		// after the measurement.
		searchButtonWidth = (int)paint.measureText("  SEARCH  ");
		searchButtonWidth += UiUtils.dpToPx(getContext(), 20);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		int screenMargin = UiUtils.dpToPx(getContext(), 10);
		
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(screenMargin, screenMargin, screenMargin, screenMargin);
		contentLayout.setLayoutParams(layoutParams);
		addView(contentLayout);
		buildViews();
		// Closes any dialog already open through DialogUtil, so only this loader is showing while
		// the first load runs.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		initViews();
		
	}

	/**
	 * Called from the searchWifi worker thread, so everything here runs inside runOnUiThread. The
	 * loader is dismissed first in both branches.
	 */
	private void showScanResults(final ArrayList<WifiScanResult> results){
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtil.dismissAll();
				// An empty scan shows only a warning with a confirm button that just closes it.
				// macAddressEdit stays unchanged.
				if (results.isEmpty()) {
					new AlertDialog.Builder(SetWDSLayout.this.getContext())
					.setMessage(NetworkConfig.getStringRes(getContext(), R.string.wdssetting_notfindwifiwarning))
					.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create().show();
					
				}else{
					final LinearLayout l = new LinearLayout(getContext());
					l.setBackgroundColor(getContext().getResources().getColor(R.color.smart_light_red));
					l.setOrientation(LinearLayout.VERTICAL);
					final Dialog dialog = new Dialog(getContext());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					dialog.setContentView(l);
					int screenMargin = UiUtils.dpToPx(getContext(), 10);
					int smallMargin = UiUtils.dpToPx(getContext(), 5);
					TextView title = new TextView(getContext());
					title.setTextSize(titleTextSize);
					title.setText(NetworkConfig.getStringRes(getContext(), R.string.wdssetting_search_title));
					
					LinearLayout.LayoutParams params2 = UiUtils.applyMatchWidthWrapHeight(title);
					params2.setMargins(screenMargin, screenMargin, screenMargin, 0);
					title.setTextColor(Color.WHITE);
					title.setBackgroundColor(BaseTheme.getButtonColor(SetWDSLayout.this.getContext()));
					LinearLayout titleLayout = new LinearLayout(getContext());
					titleLayout.addView(title);
					
					WifiScanList lst = new WifiScanList(getContext(), results);
					lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
							// The row position indexes results directly, because the list was
							// built from that same list with no header row.
							WifiScanResult sr = results.get(position);
							SetWDSLayout.this.macAddressEdit.setText(sr.mac);
							dialog.dismiss();
						}
					});
					LinearLayout.LayoutParams listParams = UiUtils.applyMatchWidthWrapHeight(lst);
					// Sizes the list to fit every row without the final divider. With 100px rows,
					// 4 results and a 2px divider, the height is 398px. On a 1920px-high screen
					// the cap is 1280px, so a long scan scrolls instead of growing past two thirds
					// of the screen.
					int textHeight = (int) (WifiScanList.measureItemHeight(getContext(), lst) * results.size()) - lst.getDividerHeight();
					int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
					listParams.height = (textHeight > maxHeight) ? maxHeight : textHeight;
					listParams.setMargins(screenMargin, smallMargin, screenMargin, screenMargin);
					
					GradientDrawable d = new GradientDrawable();
					// The border uses the divider height as its stroke width, and the fill is
					// fully transparent.
					d.setStroke(lst.getDividerHeight(),	0xffaaaaaa);
					d.setColor(0x00000000);
					UiUtils.setBackgroundCompat(lst, d);
					lst.setPadding(smallMargin, 0, smallMargin, 0);
					MyButton okb = BaseTheme.createButton(getContext());
					UiUtils.applyMatchWidthWrapHeight(okb).setMargins(screenMargin, 0, screenMargin, screenMargin);
					okb.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					okb.setText("OK");
					
					l.addView(titleLayout);
					l.addView(lst);
					l.addView(okb);
					dialog.show();
					// The width is applied after show(). On a 1080px screen at density 3 the
					// dialog is 1080 - 18 = 1062px wide.
					Window w = dialog.getWindow();
					WindowManager.LayoutParams params=w.getAttributes();
					params.width = getContext().getResources().getDisplayMetrics().widthPixels
						- UiUtils.dpToPx(getContext(), 6);//边框间距
					w.setAttributes(params);
				}
			}
		});
	}
	
	/**
	 * Fetches wifi_survey.xml page by page on a worker thread. The loader shown here is dismissed
	 * by showScanResults on success, or by the failure branches below.
	 */
	private void searchWifi(){
		DialogUtil.showCancelableLoader(this.getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wifi_survey.xml";
				}else{
					url += "/wxml/wifi_survey.xml";
				}
				ArrayList<WifiScanResult> results = new ArrayList<WifiScanResult>(); 
				//find cnt page
				int cnt = 0, pages = 0, fpage = 0;
				boolean containsData = false;
				while(true){

					// Every page request repeats scan=1 along with the page index.
					HttpResult hr = HttpHelper.httpPost(url, "page=" + fpage + "&scan=1");
					containsData = false;
					if(hr.code == 0){
						// A page counts as valid only when it contains all three of cnt, ssid and
						// mac. Any page without them ends the whole search, even after earlier
						// pages parsed.
						if(hr.body.indexOf("cnt") != -1
								&& hr.body.indexOf("ssid") != -1
								&& hr.body.indexOf("mac") != -1){
							containsData = true;
						}
						if (!containsData) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										public void run() {
											DialogUtil.dismissAll();
										}
									});
							// A login page in place of data means the session is gone. Only the
							// auth-lost broadcast is sent here, because the loader was already
							// dismissed just above.
							if (UiUtils.containsLoginPage(hr.body)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								SetWDSLayout.this.getContext().sendBroadcast(intent);
							} else {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												DialogUtil.dismissAll();
												Toast.makeText(SetWDSLayout.this.getContext(),
														R.string.getting_data_failed,
														Toast.LENGTH_SHORT).show();
												Intent intent = new Intent();
												intent.setAction("com.sydalia.fail.get.data");
												SetWDSLayout.this.getContext()
														.sendBroadcast(intent);
											}
										});
							}
							return;
						}

						if(fpage == 0){
							// The total count is read from the first page only. The number of
							// pages is cnt/5 rounded up. For example, cnt 12 gives 3 pages
							// (page 0 to page 2), and cnt 3 gives 1 page, so the loop stops
							// after page 0.
							cnt = Integer.valueOf(UiUtils.extractBetween(hr.body, "<cnt>", "</cnt>"));
							pages = (cnt + 4)/5;

						}
						// Results from each page are appended to the same list, so the dialog
						// shows all pages together.
						WifiScanResult.parseScanResults(results, hr.body);
						fpage++;
						// When cnt is 0, pages is 0, so the check passes right after page 0 and an
						// empty list reaches showScanResults.
						if(fpage >= pages){
							showScanResults(results);
							return;
						}
						
					}else{
						((Activity)getContext()).runOnUiThread(new Runnable() {
							// A non-zero HTTP code on any page stops the search, shows a toast and
							// broadcasts the data failure. Results already parsed are dropped.
							public void run() {
								DialogUtil.dismissAll();
								Toast.makeText(SetWDSLayout.this.getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								SetWDSLayout.this.getContext().sendBroadcast(intent);
							}
						});
						return;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sends the radio state to wds_add.xml. It reads the radio buttons from the worker thread, so
	 * the choice made at click time is what gets sent.
	 */
	private void applyWdsSettings(){
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wds_add.xml";
				}else{
					url += "/wxml/wds_add.xml";
				}
				
				StringBuffer sb = new StringBuffer();
				// Enable sends enable=1&mode=3&sw=1&restart=1 and disable sends
				// enable=0&mode=0&restart=1. The first parameter goes through appendParam and the
				// rest through appendQueryParam. If neither radio is checked, the body is empty.
				if(enableRadio.isChecked()){
					HttpHelper.appendParam(sb, "enable", "1");
					HttpHelper.appendQueryParam(sb, "mode", "3");
					HttpHelper.appendQueryParam(sb, "sw", "1");
					HttpHelper.appendQueryParam(sb, "restart", "1");
				}else if(disableRadio.isChecked()){
					HttpHelper.appendParam(sb, "enable", "0");
					HttpHelper.appendQueryParam(sb, "mode", "0");
					HttpHelper.appendQueryParam(sb, "restart", "1");
				}
				
				HttpResult hr = HttpHelper.httpPost(url, sb.toString());
				if(hr.code == 0){
					boolean ok = false;
					final String resp = hr.body;
					// Auth loss shows a toast and dismisses the loader on the UI thread. The
					// broadcast itself goes out from the worker thread.
					if(UiUtils.containsLoginPage(resp)) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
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
					
					// Success is decided only by finding <enable>1</enable> in the reply, for both
					// the enable and the disable request.
					if(resp.indexOf("<enable>1</enable>") != -1){
						ok = true;
					}else if(UiUtils.extractTag(resp, "enable") == null){
						// A reply with no enable tag at all is handled as a data failure and ends
						// here, without the toast below.
						HttpHelper.showDataFailure(getContext());
						return;
					}
					final boolean succeed = ok;
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the loader stays up, because initViews dismisses it once
							// the reload finishes.
							if(succeed){
								Toast.makeText(getContext(), R.string.operation_succeeds,
										Toast.LENGTH_SHORT).show();
								initViews();
							}else{
								if (hr.code == 2) {
								Toast.makeText(getContext(), R.string.set_timeout_wait_response,
										Toast.LENGTH_SHORT).show();
								} else {
								Toast.makeText(getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
								}
								DialogUtil.dismissAll();
							}
						}
					});
				}else{
					((Activity)getContext()).runOnUiThread(new Runnable() {
						// Transport failure shows the lost-connection toast and broadcasts the
						// data failure.
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(SetWDSLayout.this.getContext(), R.string.ddnssetting_warn_lostconnect, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Strips every colon and hyphen, so "00:11-22" becomes "001122". Other characters, case and
	 * length pass through unchanged. A null mac throws NullPointerException.
	 */
	public static String normalizeMac(String mac){

		return  mac.replace(":", "").replace("-", "");
	}
	
	/**
	 * Checks are done on the UI thread before any request. First the 8-entry limit, then a
	 * duplicate MAC, each ending with a warning toast and no request.
	 */
	private void addWdsEntry(){
		if(wdsEntries.size() >= 8){
			Toast.makeText(getContext(), 
					NetworkConfig.getStringRes(getContext(), R.string.wdssetting_addwarning), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both the typed MAC and each stored MAC go through formatMac before the equals test, so
		// the duplicate check compares formatted forms.
		String normMac = UiUtils.formatMac(macAddressEdit.getText().toString());
		boolean containMac = false;
		for(int i = 0; i < wdsEntries.size(); ++i){
			String entMac = UiUtils.formatMac(wdsEntries.get(i).mac);
			if(normMac.equals(entMac)){
				containMac = true;
				break;
			}
		}
		if(containMac){
			Toast.makeText(getContext(), 
					NetworkConfig.getStringRes(getContext(), R.string.wdssetting_macaddresswarning), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// The loader is shown only after both checks pass, so a rejected add never leaves a loader
		// open.
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getResources().getString(R.string.please_wait));
		
		new Thread(new Runnable() {
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wds_add.xml";
				}else{
					url += "/wxml/wds_add.xml";
				}
				
				StringBuffer sb = new StringBuffer();
				// The MAC is sent with separators removed by normalizeMac, rate is always 0, and
				// the comment is escaped for the query string.
				HttpHelper.appendParam(sb, "mac", normalizeMac(macAddressEdit.getText().toString()));
				HttpHelper.appendQueryParam(sb, "rate", "0");
				HttpHelper.appendQueryParam(sb, "comment", UiUtils.escapeQueryValue(commentEdit.getText().toString()));
				HttpResult res = HttpHelper.httpPost(url, sb.toString());
				
				if(res.code == 0){
					boolean ok = false;
					final String resp = res.body;
					if(UiUtils.containsLoginPage(resp)) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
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
					
					// <add>1</add> means success and triggers a reload. A reply with no add tag is
					// a data failure. Any other add value gets the failure toast and dismisses the
					// loader.
					if(resp.indexOf("<add>1</add>") != -1){
						ok = true;
					}else if(UiUtils.extractTag(resp, "add") == null){
						HttpHelper.showDataFailure(getContext());
						return;
					}
					
					final boolean succeed = ok;
					((Activity)getContext()).runOnUiThread(new Runnable() {
						public void run() {
							if(succeed){
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								initViews();
							}else{
								if (res.code == 2) {
									Toast.makeText(getContext(), R.string.set_timeout_wait_response,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getContext(),
											R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
								DialogUtil.dismissAll();
							}
						}
					});
				}else
					HttpHelper.showDataFailure(getContext());
			}
		}).start();
	}
	
	/**
	 * Posts restart=1 to wds_add.xml and then closes the screen. The reply is read only to detect
	 * a login page.
	 */
	private void resetWifi(){
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getResources().getString(R.string.please_wait));

		new Thread(new Runnable() {
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wds_add.xml";
				}else{
					url += "/wxml/wds_add.xml";
				}
				StringBuffer sb = new StringBuffer();
				HttpHelper.appendParam(sb, "restart", "1");
				HttpResult res = HttpHelper.httpPost(url, sb.toString());
				if(res.code == 0){
					final String resp = res.body;
					if(UiUtils.containsLoginPage(resp)) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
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
				}
				
				((Activity)getContext()).runOnUiThread(new Runnable() {
					// Runs for both a non-login reply and a non-zero HTTP code. The Activity
					// finishes with RESULT_OK either way, so the caller cannot tell whether the
					// restart request succeeded.
					public void run() {
						DialogUtil.dismissAll();

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The caller receives the boolean extra "END?" set to true.
						bundle.putBoolean("END?", true);
						intent.putExtras(bundle);
						((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
						((Activity) getContext()).finish();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Dispatches by identity against the MyButton fields.
	 */
	@Override
	public void onClick(View v) {
		      if(v == addButton){
			    addWdsEntry();
		}else if(v == applyButton){
			Log.v("ADDC", "recordWDSEnable = " + wdsEnabled + "|mRaEn.isChecked() = " + enableRadio.isChecked());
			// Skips the request when the checked radio already matches the loaded state. For
			// example, wdsEnabled true with enable checked does nothing, while wdsEnabled false
			// with enable checked asks for confirmation.
			if((wdsEnabled && enableRadio.isChecked()) || (disableRadio.isChecked() && !wdsEnabled)) {
				return;
			}
			
			// applyWdsSettings runs only from the confirm button. Cancel just closes the dialog.
			new AlertDialog.Builder(getContext())
			.setMessage(NetworkConfig.getStringRes(getContext(), R.string.wdssetting_applywarning))
			.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					applyWdsSettings();
				}
			})
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create().show();

		}else if(v == resetWifiButton){
			new AlertDialog.Builder(getContext())
			.setMessage(NetworkConfig.getStringRes(getContext(), R.string.wdssetting_resetwifiwarning))
			.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resetWifi();
				}
			})
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create().show();
		}else if(v == searchButton){
			searchWifi();
		}
	}
	/**
	 * Runs after every edit to either field. Add is enabled only when the comment is non-empty and
	 * UiUtils.isValidMac accepts the MAC text. An empty comment disables it whatever the MAC
	 * holds.
	 */
	private void updateAddButton(){
		if(commentEdit.getText().toString().isEmpty()){
			setViewEnabled(addView ,false);

		}else if(UiUtils.isValidMac(macAddressEdit.getText().toString())){
			setViewEnabled(addView ,true);

		}else{
			setViewEnabled(addView ,false);
		}
	}
	/**
	 * Runs on the UI thread with the combined page 0 and page 1 text from initViews. Each of the
	 * state, wifi and mode tags is read from its first occurrence.
	 */
	private void refreshState(String resp){

		String state, wifi, mode;

		state = UiUtils.extractBetween(resp, "<state>", "</state>");
		wifi = UiUtils.extractBetween(resp, "<wifi>", "</wifi>");
		mode = UiUtils.extractBetween(resp, "<mode>", "</mode>");
		
		// Only state "1" counts as enabled. Any other value checks the disable radio.
		if (state.equals("1")) {
			enableRadio.setChecked(true);
			wdsEnabled = true;
		}else {
			disableRadio.setChecked(true);
			wdsEnabled = false;
		}
		
		
		// Must follow the radio update, because updateControlsEnabled reads enableRadio to decide
		// whether the text fields unlock.
		updateControlsEnabled(wifi,mode);
		
		
		wdsEntries.clear();
		// The list is cleared first so a reload replaces the entries instead of appending to them.
		// The rate-auto string is handed to the parser as a label.
		WdsEntry.parseEntries(wdsEntries, resp, context.getString(R.string.wdssetting_lst_rateauto));
		
		// Exactly one reset button is visible. With no entries it is the one in the button row.
		// Otherwise it is the one under the list.
		if(wdsEntries.isEmpty()){
			hideView(wdsList);
			showView(resetView);
			hideView(bottomResetView);
		}else{
			showView(wdsList);
			hideView(resetView);
			showView(bottomResetView);
		}

		// The list is redrawn after wdsEntries has been refilled.
		wdsList.refresh();
		
	}
	
	/**
	 * Locks every input when WiFi is off or the mode is not a WDS mode. Otherwise the text fields
	 * follow the enable radio.
	 */
	private void 	updateControlsEnabled(String wifi, String mode){
		// For example, wifi "1" with mode "3" unlocks the controls, while wifi "1" with mode "1",
		// or wifi "0" with any mode, locks them.
		if(wifi.equals("0") || !(mode.equals("2") || mode.equals("3") )) {
			
			macAddressEdit.setEnabled(false);
			commentEdit.setEnabled(false);
			setViewEnabled(searchView, false);
			setViewEnabled(resetView,false);
			setViewEnabled(bottomResetView,false);
			setViewEnabled(addView,false);

		}else {

			// With disable checked the fields stay locked, and onItemClick then ignores row taps
			// because it checks commentEdit.
			if(enableRadio.isChecked()){
				macAddressEdit.setEnabled(true);
				commentEdit.setEnabled(true);
			}else{
				macAddressEdit.setEnabled(false);
				commentEdit.setEnabled(false);
			}
			
			// addView is not enabled here. updateAddButton decides it once the fields hold valid
			// text.
			setViewEnabled(searchView, true);
			setViewEnabled(resetView,true);
			setViewEnabled(bottomResetView,true);

		}
	
	}
	
	/**
	 * Reloads the whole screen. Called from the constructor and after a successful add, a
	 * successful apply, or any delete.
	 */
	public void initViews(){
		new Thread(new Runnable() {
			
			
			public void run() {
				String url = null;
				String resp = "";
				HttpResult res;
				// get state
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "wxml/wds.xml";
				}else{
					url = MainActivity.getServerUrl() + "/wxml/wds.xml";
				}

				// Both pages are always requested, and each body is appended only when its request
				// returned code 0.
				res = HttpHelper.httpPost(url, "page=0");
				if(res.code == 0){
					resp += res.body;
				}

				res = HttpHelper.httpPost(url, "page=1");
				if(res.code == 0){
					resp += res.body;
				}
				
				// The result of the whole load is taken from the code of the page 1 request.
				if(res.code == 0){

					final String body = resp;
					boolean listWDSOK = false;
					// All four of wifi, mode, state and cnt must appear somewhere in the combined
					// text before refreshState is posted.
					if(	body.indexOf("<wifi>") != -1
						&& body.indexOf("<mode>") != -1
						&&  body.indexOf("<state>") != -1
						&& body.indexOf("<cnt>") != -1){
						listWDSOK = true;
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshState(body);
							}
						});
						
						
					}
					
					if(!listWDSOK){
					
						// A reply without the tags is checked for a login page, and either the
						// auth-lost or the data-failure broadcast is sent from this thread.
						if(UiUtils.containsLoginPage(resp)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						}else {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);	
						}
						return;
					}
						// The loader is closed 500ms after refreshState is posted, on the UI
						// thread.
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogUtil.dismissAll();						
							}
						});
						
					
				}else{
					((Activity)getContext()).runOnUiThread(new Runnable() {
						// A non-zero code on page 1 shows a toast, dismisses the loader and
						// broadcasts the data failure. refreshState is not called, so the controls
						// keep their previous state.
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(SetWDSLayout.this.getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						}
					});
				}
				
			}
		}).start();

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header row, so the entry index is the position. Rows are ignored while
		// the fields are locked.
		if(parent == wdsList){
			if(!commentEdit.isEnabled())
				return;
			final int index = position;
			new AlertDialog.Builder(getContext())
			.setMessage(R.string.confirm_deletion)
			.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteWdsEntry(index);
				}
			})
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create().show();
		}
	}

	/**
	 * The server keeps entries in pages of 5. Indices 0 to 4 go to page 0 as noN=N with N =
	 * index+1, so index 2 sends no3=3. Higher indices go to page 1 with N = index-4, so index 6
	 * sends no2=2. The screen reloads afterwards whatever the result was, except when auth is
	 * lost.
	 */
	private void deleteWdsEntry(final int index){
		// Uses showLoader rather than the cancelable loader used elsewhere. initViews dismisses it
		// after the reload.
		DialogUtil.showLoader(getContext(), getContext().getString(
				R.string.please_wait));
		
		new Thread(new Runnable() {
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wds_del.xml";
				}else{
					url += "/wxml/wds_del.xml";
				}
				
				StringBuffer sb = new StringBuffer();
				if(index < 5){
					String num = String.valueOf(index + 1);
					HttpHelper.appendParam(sb, "page", "0");
					HttpHelper.appendQueryParam(sb, "no" + num, num);
				} else{
					String num = String.valueOf(index - 4);
				    HttpHelper.appendParam(sb, "page", "1");
				    HttpHelper.appendQueryParam(sb, "no" + num, num);
				}
				
				HttpResult res = HttpHelper.httpPost(url, sb.toString());
				
				if(res.code == 0){
					String resp = res.body;					
					if(UiUtils.containsLoginPage(resp)) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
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
				}
				((Activity)getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// The reload also runs after a non-zero HTTP code, so the list is
						// refetched whether the delete went through or not.
						initViews();
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * Builds every control into scrollContent and leaves the action buttons hidden and disabled.
	 * refreshState decides what shows once data arrives.
	 */
	private void buildViews(){
		final ScreenDimens screenDimens = ScreenDimens.getInstance(context);
		showTopView(FormBuilder.createTextView(context, context.getString(R.string.wpssetting_wds_warning)));
		
		//*****add a row of radio buttons
		modeGroup = (RadioGroup) FormBuilder.addRadioChoiceRowWithArrow(scrollContent ,
				context.getString(R.string.wdssetting) , null ,new OnClickListener() {	
					// The row's arrow calls applyWdsSettings directly, without the confirm dialog
					// and without onClick's unchanged-state check.
					public void onClick(View v) {
						applyWdsSettings();
					}
				}, 
				new String[]{
				context.getString(R.string.wpssetting_wps_disable),
				context.getString(R.string.wpssetting_wps_enable)}
			)[0];
		
		
		// Child 0 is disable and child 1 is enable, in the same order as the labels array above.
		disableRadio = (RadioButton)modeGroup.getChildAt(0);
		enableRadio = (RadioButton)modeGroup.getChildAt(1);
		// The empty listener means toggling a radio does not lock or unlock the fields until the
		// next refreshState.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
			}
		});
		
		//******add the caption text
		FormBuilder.addCaptionText(scrollContent,
				context.getString(R.string.wpssetting_wds_enable_warning));
		
		//****add a shadow layout
		LinearLayout shadowLayout = new LinearLayout(context);
		shadowLayout.setOrientation(LinearLayout.VERTICAL);
		shadowLayout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
		shadowLayout.setPadding(0, screenDimens.size8dp, 0, screenDimens.size8dp);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.topMargin = screenDimens.size10dp;
		// The input fields and the button row go into this shadowed box. The list and the bottom
		// reset button go straight into scrollContent.
		scrollContent.addView(shadowLayout,params);
		
		
		//******add input fields
		macAddressEdit = FormBuilder.addInputField(shadowLayout ,
				context.getString(R.string.wdssetting_macaddress),
				17 , false);
		
		commentEdit = FormBuilder.addInputField(shadowLayout ,
				context.getString(R.string.wdssetting_comment),
				32 , false);
		
		// Both watchers act only after the text changes, calling updateAddButton so the add button
		// tracks both fields.
		macAddressEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateAddButton();
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateAddButton();
			}
		});
		//*****add the three buttons rows
		
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setPadding(0, 0, screenDimens.size20dp, 0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT );
		params2.topMargin = screenDimens.size10dp;
		params2.gravity = Gravity.RIGHT;
		shadowLayout.addView(buttonContainer ,params2);
		
		// Each icon button sits in buttonContainer, which is right-aligned with 20dp of right
		// padding. The numeric arguments are spacing values from screenDimens.
		searchView = FormBuilder.addIconButton(buttonContainer , 0 ,  screenDimens.size10dp ,
				context.getString(R.string.wdssetting_search), R.drawable.btn_r_search,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						searchWifi();
					}
				});
		
		addView = FormBuilder.addIconButton(buttonContainer , 0 , screenDimens.size35dp ,
				context.getString(R.string.wdssetting_add), R.drawable.btn_r_add,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addWdsEntry();
					}
				});
		
		
		resetView = FormBuilder.addIconButton(buttonContainer , 0 , screenDimens.size35dp ,
				context.getString(R.string.wdssetting_resetwifi), R.drawable.btn_r_reset,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						showResetDialog();
					}
				});
		
		//******add the wds list
		wdsList = new WDSList(getContext() , wdsEntries);
		UiUtils.applyMatchWidthWrapHeight(wdsList);
		// Row taps go to onItemClick, which confirms before deleting. The delete callback below
		// calls deleteWdsEntry with no confirmation.
		wdsList.setOnItemClickListener(this);
		wdsList.setWDSOnDeleteListener(new WDSList.OnDeleteListener() {
			
			@Override
			public void onDelete(int index) {
				deleteWdsEntry(index);
			}
		});
		
		LayoutParams p0 = new LayoutParams( LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT);
		p0.topMargin = screenDimens.size10dp;
		scrollContent.addView(wdsList);
		
		
		//****add reset button under the wds list
		bottomResetView = FormBuilder.addIconButton(scrollContent , screenDimens.size10dp , 0 ,
				context.getString(R.string.wdssetting_resetwifi), R.drawable.btn_r_reset,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showResetDialog();
					}
				});
		
		// Edits the params that addIconButton already set, moving the button to the right edge
		// with a 20dp margin.
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) bottomResetView.getLayoutParams();
		params3.rightMargin = screenDimens.size20dp; 
		params3.gravity = Gravity.RIGHT;
		bottomResetView.setLayoutParams(params3);
		
		// Both reset buttons start hidden and all four action buttons start disabled until
		// refreshState and updateControlsEnabled run.
		hideView(resetView);
		hideView(bottomResetView);
		//*****set all buttons to be disabled.
		setViewEnabled(searchView, false);
		setViewEnabled(addView, false);
		setViewEnabled(resetView, false);
		setViewEnabled(bottomResetView, false);
		
	}
	
	/**
	 * The confirm path starts resetWifi and dismisses this dialog. Cancel leaves the dialog
	 * handling to MessageDialog.
	 */
	private void showResetDialog(){
		MessageDialog dialog = new MessageDialog(context);
		dialog.setMessage2(context.getString(R.string.wdssetting_resetwifiwarning));
		dialog.showCancelButton();
		dialog.setButtonClickListener(new DialogButtonListener() {
			
			@Override
			public void onConfirm(BaseDialog d) {
				resetWifi();
				d.dismiss();
			}
			
			@Override
			public void onCancel(BaseDialog d) {
			}
			
			public void onOtherClick(BaseDialog d) {
			}
		});
		dialog.show();
	}
	
	private void hideView(View v) {
		v.setVisibility(View.GONE);
	}
	
	private void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the wrapper's clickability and the enabled state of its first child. v must be a
	 * ViewGroup with at least one child, or the cast or getChildAt fails.
	 */
	private void setViewEnabled(View v ,boolean enabled){
		if (enabled) {
			v.setClickable(true);
		}else{
			v.setClickable(false);
		}
		((ViewGroup)v).getChildAt(0).setEnabled(enabled);
	}
	
	/**
	 * While the keyboard is up, the first ACTION_DOWN only hides it and is not passed to children,
	 * so a tap on a button at that moment does not press it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(isKeyboardShown()) {
				hideKeyboard();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void hideKeyboard() {
		ViewUtils.hideKeyboard(scrollContent, new EditText[]{macAddressEdit, commentEdit});

	}

	/**
	 * Compares the decor view height with the bottom of the visible frame.
	 */
	private boolean isKeyboardShown() {
		int screenHeight = ((Activity)context).getWindow()
								.getDecorView().getHeight();
		Rect rect = new Rect();
		((Activity)context).getWindow()
						   .getDecorView()
						   .getWindowVisibleDisplayFrame(rect);
		// The keyboard counts as shown whenever the visible frame ends above the bottom of the
		// decor view by more than the stable bottom inset, such as a navigation bar.
		int bottomInset = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			WindowInsets insets = ((Activity)context).getWindow().getDecorView().getRootWindowInsets();
			if (insets != null) {
				bottomInset = insets.getStableInsetBottom();
			}
		}
		// With a 2340px decor view and a 126px stable inset, a visible bottom of 1500 gives 840 >
		// 126, so the keyboard is shown. A visible bottom of 2214 gives 126, which is not greater,
		// so it is not. Below API 23 the inset stays 0, so any gap counts.
		return (screenHeight - rect.bottom) > bottomInset;
	}
	
	/**
	 * Refresh requests from Refreshable change nothing here. Reloading is done through initViews.
	 */
	@Override
	public void refresh() {
		
	}

}
