/*
 * Shows a data-roaming setting with two choices (disable or enable) that reads and writes its
 * state through HTTP requests to a device server. The constructor builds a radio row and a hidden
 * status row, then one background thread fetches the PIN state and then the roaming state, each
 * posting its result to the UI thread. Only the roaming post clears ignoreChanges and dismisses
 * the loader, so user taps are acted on only after loading ends. A user change posts the new value
 * and, on failure, rolls the selection back to the last confirmed value. Failed fetches and
 * login-page replies are reported as broadcasts.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RoamLayout extends WdgLinearLayout {

	RadioGroup roamGroup = null;
	ViewGroup statusRow = null;
	
	/**
	 * Stays -1 until a state tag is read; the UI post below maps 2, 3 and -1 to a status message.
	 */
	int pinState = -1;
	/**
	 * 0 means roaming enabled (button 102) and 2 means disabled (button 101); any other value
	 * leaves no button checked.
	 */
	int stkRoamState = -1;
	
	/**
	 * Holds whether roaming was last confirmed as enabled, either by the load (value 0) or by a
	 * successful send; a failed send restores the selection from it.
	 */
	boolean operationSucceeded;
	/**
	 * While true, the listener ignores selection changes, so code can call check() without sending
	 * a request; initViews sets it true so the selection made during loading is not sent back.
	 */
	boolean ignoreChanges;
	
	/**
	 * initViews must run before loadStatus, because the load callbacks use roamGroup and
	 * statusRow.
	 */
	public RoamLayout(Context context) {
		super(context);
		initViews();
		loadStatus();
	}

	private void initViews() {
		ignoreChanges = true;
		operationSucceeded = false;
		
		// Child 0 is the disable button and child 1 the enable button; the fixed ids 101 and 102
		// let check() and the listener tell them apart.
		roamGroup = FormBuilder.addRadioChoiceRow(scrollContent, context.getString(R.string.networkoperatorssetting_dataroaming), new String[] {
				context.getString(R.string.networkoperatorssetting_dataroaming_disable),
				context.getString(R.string.networkoperatorssetting_dataroaming_enable),
		});
		((RadioButton)roamGroup.getChildAt(0)).setId(101);
		((RadioButton)roamGroup.getChildAt(1)).setId(102);
		
		// Child 1 of this row is cast to TextView to show PIN or SIM messages.
		statusRow = FormBuilder.addDividerWithTitle(scrollContent, "");
		hideView(statusRow);
		
		roamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(ignoreChanges)
					return;
				// Any id other than 102, including 101, sends a disable request.
				boolean enable= checkedId==102;
				sendRoamSetting(enable);
			}
		});
	}
	
	private void loadStatus() {
		// Dismissed only in the roaming load's UI post, whether or not the load worked.
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		
		// Both fetches run in turn on one thread, so the PIN result is posted to the UI thread
		// before the roaming result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadPinState();
				loadStkRoam();
			}
		}).start();
	}
	
	private void loadPinState() {
		String url = MainActivity.getServerUrl() + "mark_set_pin.w.xml";
		boolean success = false;
		try {
			HttpGet httpGet = UiUtils.createHttpGet(url);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String text = EntityUtils.toString(httpResponse.getEntity());
				// A login page triggers the broadcast but parsing still goes on; the missing tag
				// then leaves success false.
				if(UiUtils.containsLoginPage(text)) {
					broadcastAuthLost();
				}
				// A 200 reply without the tag counts as a failure but sends no broadcast.
				int curFoundPosition = text.indexOf("<state>");
				if(curFoundPosition != -1) {
					String state = UiUtils.extractBetween(text, "<state>", "</state>");
					pinState = UiUtils.parseIntOrDefault(state, -1);
					success = true;
				}
			} else {
				broadcastFetchFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFetchFailed();
		}
		
		// The inner Runnable needs a final copy, since success is assigned more than once.
		final boolean _success = success; 
		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_success) {
					// Only 2, 3 and -1 lock the choices; other values leave them usable. Since
					// _success is required, -1 here means a state tag was present whose text
					// parsed to -1.
					switch(pinState){
					case 2:	// PIN Locked
						TextView statText = (TextView)statusRow.getChildAt(1);
						statText.setText(context.getString(R.string.pinsetting_remainingofattempts_pinlocked));
						disableRoamChoices();
						showView(statusRow);
						break;
					case 3:	// PUK Locked
						TextView statText2 = (TextView)statusRow.getChildAt(1);
						statText2.setText(context.getString(R.string.pinsetting_remainingofattempts_puklocked));
						disableRoamChoices();
						showView(statusRow);
						break;
					case -1:	// No SIM
						TextView statText4 = (TextView)statusRow.getChildAt(1);
						statText4.setText(context.getString(R.string.pinsetting_nouim));
						showView(statusRow);
						disableRoamChoices();
						break;
					}
				}
			}
		});
	}
	
	private void loadStkRoam() {
		String url = MainActivity.getServerUrl() + "mark_set_stk.w.xml";
		boolean success = false;
		try {
			HttpGet httpGet = UiUtils.createHttpGet(url);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String text = EntityUtils.toString(httpResponse.getEntity());
				if(UiUtils.containsLoginPage(text)) {
					broadcastAuthLost();
				}
				int curFoundPosition = text.indexOf("<stk_roam>");
				if (curFoundPosition != -1) {
					String state = UiUtils.extractBetween(text, "<stk_roam>", "</stk_roam>");
					stkRoamState = UiUtils.parseIntOrDefault(state, -1);
					success = true;
				}
			} else {
				broadcastFetchFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFetchFailed();
		}
		final boolean _success = success;
		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_success) {
					// Example: a reply holding 0 checks button 102 and sets operationSucceeded
					// true; 2 checks 101 and leaves it false.
					if (stkRoamState == 0) {
						roamGroup.check(102);
						operationSucceeded = true;
					} else if (stkRoamState == 2) {
						roamGroup.check(101);
					} 
				}
				
				// Runs even when the fetch failed, so the choices become live after any load.
				ignoreChanges = false;
				DialogUtil.dismissAll();
			}
		});
	}
	
	private void sendRoamSetting(final boolean enable) {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the same encoding the load reads: enable sends 0, disable sends 2.
				String stkRoamBody = enable ? "0" : "2";
				String url = MainActivity.getServerUrl() + "wxml/set_stk.xml";
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("stk_roam", stkRoamBody));
				boolean success = false;
				try {
					HttpPost httpPost = UiUtils.createHttpPost(url);
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					// A 20-second timeout, longer than the 8 seconds used for the reads.
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(20000);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String text = EntityUtils.toString(httpResponse.getEntity(),
								HTTP.UTF_8);
						if(UiUtils.containsLoginPage(text)) {
							broadcastAuthLost();
						}
						int curFoundPosition = text.indexOf("<stk_roam>");
						// Success is judged only by the tag being in the reply; its value is not
						// compared with what was sent.
						if (curFoundPosition != -1) {
							success = true;
						}
					} else {
						broadcastFetchFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFetchFailed();
				}
				
				final boolean _success = success;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(_success) {
							// Records the newly confirmed state so a later failed send rolls back
							// to it.
							operationSucceeded = enable;
							showShortToast(context.getString(R.string.operation_succeeds));
						}
						else {
							// Wrapping the check in ignoreChanges keeps the rollback from sending
							// another request. Example: roaming confirmed on, user picks disable,
							// request fails, check(102) restores enable.
							ignoreChanges = true;
							if(operationSucceeded)
								roamGroup.check(102);
							else
								roamGroup.check(101);
							ignoreChanges = false;
							showShortToast(context.getString(R.string.operationfailed));
						}
						
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}

	/**
	 * Sent for any reply that contains the server's login page.
	 */
	private void broadcastAuthLost() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}

	/**
	 * Sent when a request throws or gets a status other than 200.
	 */
	private void broadcastFetchFailed() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}

	/** RadioGroup.setEnabled does not reach its buttons, so each one is disabled. */
	private void disableRoamChoices(){
		for (int i = 0; i < roamGroup.getChildCount(); i++)
			roamGroup.getChildAt(i).setEnabled(false);
	}
	private void showView(View view){
		view.setVisibility(View.VISIBLE);
	}
	private void hideView(View view){
		// INVISIBLE, not GONE, so the hidden row still takes its space in the layout.
		view.setVisibility(View.INVISIBLE);
	}
}
