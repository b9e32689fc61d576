/*
 * Renders a form for the router's DMZ setting: a disable/enable radio pair, an IP field shown only
 * when enabled, and an Apply button. The constructor builds the views and then starts
 * loadSettings, which fetches the current state on a worker thread and fills the form on the UI
 * thread while the loading flag mutes the radio listener. applySettings checks the entry against
 * the cached enabledState, dmzIp and dhcpIp, posts the new values on another worker thread and, on
 * a committed reply, updates that same cache. Network failures and login-page replies are reported
 * through broadcasts rather than handled here.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DMZLayout extends WdgLinearLayout {

	TextView errorView;
	RadioGroup statusGroup;
	EditText ipInput;
	
	/**
	 * True from construction until the load callback finishes; while set, the radio listener
	 * ignores changes, so programmatic check() calls during loading do not hide or reset the IP
	 * field.
	 */
	boolean loading;
	/**
	 * Last values read from the server or last successfully applied; all stay null if loading
	 * fails. They are written on worker threads and read on the UI thread.
	 */
	String enabledState = null;
	String dmzIp = null;
	String dhcpIp = null;
	
	public DMZLayout(Context context) {
		super(context);
		
		initViews();
		loadSettings();
	}
	
	private void initViews(){
		loading = true;
		
		TextView warnView = FormBuilder.createTextView(context, context.getString(R.string.dmz_warning));
		this.showTopView(warnView);
		
		statusGroup = FormBuilder.addRadioChoiceRow(scrollContent, context.getString(R.string.dmz_dmzstatus), new String[]
		{
			context.getString(R.string.wifisetting_wifimodule_disable),
			context.getString(R.string.wifisetting_wifimodule_enable),
		});
		// 101:disable 102:enable
		((RadioButton)statusGroup.getChildAt(0)).setId(101);
		((RadioButton)statusGroup.getChildAt(1)).setId(102);
		
		statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(loading){
					return;
				}
				
				if(checkedId == 101){
					// Switching to disable throws away any edit and restores the last known DMZ
					// IP, so re-enabling shows the stored address again.
					ipInput.setText(dmzIp); // reset text
					hideIpField();
				}
				else if(checkedId == 102){
					showIpField();
				}
			}
		});
		
		ipInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.dmz_dmzip), 15, false);
		hideIpField(); // hide
		// Relies on FormBuilder putting the row's error TextView at child index 2 of the input's
		// parent; a different row layout would break this cast.
		errorView = (TextView) ((ViewGroup)ipInput.getParent()).getChildAt(2);
		
		Button applyButton = FormBuilder.addButton(bottomContainer, context.getString(R.string.apply));
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				applySettings();
			}
		});
	}
	
	private void hideIpField(){
		View parent = (View) ipInput.getParent();
		hideView(parent);
	}
	
	private void showIpField(){
		View parent = (View) ipInput.getParent();
		showView(parent);
	}
	
	/**
	 * While the soft keyboard is up, the first ACTION_DOWN only closes it and is consumed, so the
	 * view under the finger never sees that touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN && isKeyboardVisible()){
			hideKeyboard();
			return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private void hideKeyboard(){
		ViewUtils.hideKeyboard(scrollContent, ipInput);
	}
	
	/**
	 * Compares the decor view height with the bottom of the visible frame. Example: height 1920,
	 * visible bottom 1200 and stable inset 126 give 720 > 126, so the keyboard counts as shown;
	 * with bottom 1794 the gap 126 is not greater, so it does not. Below API 23 any gap counts.
	 */
	private boolean isKeyboardVisible(){
		int contentHeight = ((Activity)context).getWindow().getDecorView().getHeight();
		Rect r = new Rect();
		((Activity)context).getWindow()
			.getDecorView().getWindowVisibleDisplayFrame(r);
		int visibleHeight = r.bottom;
		// A stable bottom inset such as a navigation bar is not the keyboard.
		WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getRootWindowInsets() : null;
		return contentHeight - visibleHeight > (insets == null ? 0 : insets.getStableInsetBottom());
	}
	
	private void loadSettings(){
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url  = MainActivity.getServerUrl().endsWith("/") ? 
						MainActivity.getServerUrl() + "mark_dmz.w.xml" :
						MainActivity.getServerUrl() + "/mark_dmz.w.xml";
						
				boolean success;

				// The do/while(false) lets break skip the success = false below: only a 200 reply
				// containing <dmz_enable> leaves with success true, and every other path falls
				// through to false.
				do{
					try{
						HttpGet request = UiUtils.createHttpGet(url);
						HttpClient httpclient = UiUtils.createHttpClientWithTimeout(8000);
						HttpResponse response = httpclient.execute(request);
						
						if(response.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(response.getEntity());
							if(UiUtils.containsLoginPage(result)){
								// Parsing still continues after the auth-lost broadcast; a login
								// page lacking the tag ends as a failed load.
								broadcastAuthLost();
							}
							
							if(result.indexOf("<dmz_enable>") != -1){
								enabledState = UiUtils.extractBetween(result, "<dmz_enable>", "</dmz_enable>");
								dmzIp = UiUtils.extractBetween(result, "<dmz_ip>","</dmz_ip>");
								dhcpIp = UiUtils.extractBetween(result, "<dhcp_ip>","</dhcp_ip>");
								
								success = true;
								break;
							}
						}
						else{
							broadcastFetchFailed();
						}
					}
					catch(Exception e){
						e.printStackTrace();
						broadcastFetchFailed();
					}
					
					success = false;
					
				} while(false);
				
				final boolean finalSuccess = success;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(finalSuccess){
							// Values other than "0" or "1" leave both radios unchecked. The checks
							// run while loading is still true, so the listener stays silent and
							// the field must be shown or hidden here explicitly.
							if(enabledState != null){
								if(enabledState.equals("0")){
									statusGroup.check(101); // disable
									hideIpField();
								}
								else if(enabledState.equals("1")){
									statusGroup.check(102); // enable
									showIpField();
								}
							}

							// set text
							ipInput.setText(dmzIp);
						}
						
						loading = false;
						DialogUtil.dismissAll();
					}
				});
				

				
			}
		}).start();
	}
	
	/**
	 * Maps the checked radio to "1" for id 102 and "0" otherwise, including when nothing is
	 * checked, then compares with the loaded enabledState to decide whether anything needs
	 * sending. It returns without a request or message when both are disabled, or when enabled
	 * with the same IP. Going from enabled to disabled skips every IP check and sends the field's
	 * current text.
	 */
	private void applySettings(){
		String dmzStatus = "0"; // default disable
		
		final int dmzStatusId = statusGroup.getCheckedRadioButtonId();
		if(dmzStatusId == 102){ // status radio : enable
			dmzStatus = "1";  // 1:enable
		}
		
		final String ip = ipInput.getText().toString();
		String lastSettingIp;
		
		// When enabledState is null because loading failed, this is false, so an enable goes
		// through the disable-to-enable branch and a disable is sent without checks.
		if(dmzStatus.equals(enabledState)){ // state unchanged
			if(dmzStatus.equals("0")){ // disable, no need to check last ip
				return;
			}
			
			// case enabled -> enable
			if(!UiUtils.isValidIpv4(ip)){
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_invalidip));
				return;
			}
			else if(ip.equals(dhcpIp)){
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_addressnotthesamesubnet));
				return;
			}
			else if(ip.equals(dmzIp)){
				return;
			}
			
			lastSettingIp = ip;
			
			// last set ip begin, 192.168.99., 99 is dhcp endding
			String dhcpIP_begin = dhcpIp == null ? "" : dhcpIp.substring(0, dhcpIp.lastIndexOf(".")+1);
			
			if(!lastSettingIp.startsWith(dhcpIP_begin)) {
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_invalidip));
				return;
			}
		}
		else if(dmzStatus.equals("1")){ // case disable -> enable
			// ip should be valid
			if(!UiUtils.isValidIpv4(ip)){
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_invalidip));
				return;
			}
			else if(ip.equals(dhcpIp)){
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_addressnotthesamesubnet));
				return;
			}
			
			lastSettingIp = ip;

			// last set ip begin, 192.168.99., 99 is dhcp endding
			String dhcpIP_begin = dhcpIp == null ? "" : dhcpIp.substring(0, dhcpIp.lastIndexOf(".")+1);

			if(!lastSettingIp.startsWith(dhcpIP_begin))
			{
				showView(errorView);
				errorView.setText(context.getString(R.string.dmz_error_invalidip));
				return;
			}
		}

		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		final String enabledValue = dmzStatus;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url  = MainActivity.getServerUrl().endsWith("/") ? 
						MainActivity.getServerUrl() + "wxml/set_dmz.xml" :
						MainActivity.getServerUrl() + "/wxml/set_dmz.xml";

				String response = null;
				boolean success = false;

				do{
					try{
						String dMzServiceFilter;
						String encodeip;
						HttpPost request = UiUtils.createHttpPost(url);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						dMzServiceFilter=Uri.encode(enabledValue);
						nameValuePairs.add(new BasicNameValuePair("dmz_enable",dMzServiceFilter));
						
						encodeip=Uri.encode(ip);
						nameValuePairs.add(new BasicNameValuePair("dmz_ip",encodeip));
						request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

						HttpClient httpclient = UiUtils.createHttpClientWithTimeout(20000);
						HttpResponse serverResponse = httpclient.execute(request);
						
						if (serverResponse.getStatusLine().getStatusCode() == 200) {							
							response = EntityUtils.toString(serverResponse.getEntity());
							if(UiUtils.containsLoginPage(response)){
								broadcastAuthLost();
							}
							
							// Only a <commit> value of exactly "1" counts as applied; any other
							// reply, including a non-200 status, leaves success false through the
							// same do/while(false) pattern as loadSettings.
							if(response.indexOf("<commit>") != -1) {
								String commit = UiUtils.extractBetween(response, "<commit>", "</commit>");
								if (commit.equals("1")) {
									success = true;
									
									// Updating the cache here makes the next Apply compare against
									// what the server now holds, so repeating the same entry sends
									// nothing.
									enabledState = enabledValue;
									dmzIp = ip;
									break;
								}
							}
						}
						else{
							broadcastFetchFailed();
						}
					}
					catch(Exception e){
						e.printStackTrace();
						broadcastFetchFailed();
					}
					
					success = false;

				} while(false);
				
				// send back result
				final boolean finalResult = success;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the loader is dismissed with no message here, and any earlier
						// error text stays visible.
						if(finalResult){
							hideView(errorView);

							showShortToast(context.getString(R.string.operation_succeeds));
						}

						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sends a broadcast with this action and no extras; whichever receiver is registered for it
	 * reacts to the lost session.
	 */
	private void broadcastAuthLost(){
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastFetchFailed(){
		Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}
	
	private void showView(View view){
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the space reserved, so hiding the IP row or the error text
	 * does not shift the layout.
	 */
	private void hideView(View view){
		view.setVisibility(View.INVISIBLE);
	}
}
