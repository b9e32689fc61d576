/*
 * A dynamic DNS settings form that is filled from an XML document fetched from the device server
 * and sent back as a form-encoded POST. The constructor builds the views, shows a cancelable
 * loader and calls loadSettings, which fetches and checks the XML on a worker thread and then
 * hands it to showDdnsConfig on the UI thread. The Apply button goes through initViews to
 * submitSettings, which POSTs the form fields on a worker thread. When the reply reports success,
 * submitSettings calls loadSettings again with an OnDoneListener that shows a success toast.
 * Failures show an alert dialog or a toast, or send a broadcast.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.zennora.set.TextSpinnerAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SetDDNSLayout extends WdgLinearLayout implements Refreshable {

	public static int defaultCount = 20;

	LinearLayout ddnsContainer;

	// form views
	CheckBox enableCheckBox;
	Spinner serverSpinner;
	TextSpinnerAdapter serverAdapter;
	/**
	 * Passed to the TextSpinnerAdapter constructor together with the three server names.
	 */
	int adapterLimit = 15;
	EditText domainEdit, usernameEdit, passwordEdit;
	TextView statusText;
	
	/**
	 * These three status strings are read from resources in the constructor, before buildViews,
	 * and showDdnsConfig picks one of them from the reported ddns_state.
	 */
	private String okStatus = null;
	private String idleStatus = null;
	private String blockStatus = null;

	public SetDDNSLayout(Context context) {
		super(context);
		okStatus = context.getResources().getString(R.string.ddnssetting_status_ok);
		idleStatus = context.getResources().getString(R.string.ddnssetting_status_idle);
		blockStatus = context.getResources().getString(R.string.ddnssetting_status_block);
		// The views must exist before loadSettings runs, because showDdnsConfig writes into the
		// checkbox, spinner, text fields and status label.
		buildViews();
		
		// show dialog
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		// Being cancelable lets the user close the loader by hand if loadSettings never reaches a
		// dismiss step.
		DialogUtil.getLoader().setCancelable(true);

		// load settings
		loadSettings(null);
	}

	/**
	 * Despite its name this submits the current form; the Apply button calls it.
	 */
	public void initViews() {
		submitSettings();
	}
	
	private void buildViews() {
		ScreenDimens s = ScreenDimens.getInstance(context);

		// checkboxes
		enableCheckBox = FormBuilder.addCheckBoxWithSubtitle(scrollContent, context.getString(R.string.ddnssetting_enableddns), context.getString(R.string.ddnssetting_enableddns_warning));
		// Shows or hides the whole form container to follow the checkbox; it also runs when
		// showDdnsConfig calls setChecked and the checked state actually changes.
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (enableCheckBox.isChecked()) {
					setFormVisible(true);
				} else {
					setFormVisible(false);
				}
			}
		});

		// spacer
		View spacer = new View(context);
		scrollContent.addView(spacer, new LayoutParams(0, s.size8dp));

		// container
		LinearLayout formContainer = new LinearLayout(context);
		formContainer.setOrientation(VERTICAL);
		formContainer.setPadding(0, s.size8dp, 0, s.size10dp);
		formContainer.setBackgroundResource(R.drawable.bg_shadow_layout_top);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContent.addView(formContainer, lp);
		// Kept in a field so setFormVisible can show or hide every form row at once.
		this.ddnsContainer = formContainer;

		// text fields
		serverSpinner = FormBuilder.addSpinnerRow(formContainer, context.getString(R.string.ddnssetting_server));
		
		// The list order sets the spinner positions that showDdnsConfig searches. A server value
		// that is not one of these names leaves the current selection unchanged.
		ArrayList<String> serverList = new ArrayList<String>();
		serverList.add("no-ip.com");
		serverList.add("dyndns.com");
		serverList.add("oray.com");
		serverAdapter = new TextSpinnerAdapter(serverList, adapterLimit, getContext());
		serverSpinner.setAdapter(serverAdapter);
		
		domainEdit = FormBuilder.addInputField(formContainer, context.getString(R.string.ddnssetting_domain), 32, false);
		
		usernameEdit = FormBuilder.addInputField(formContainer, context.getString(R.string.ddnssetting_username), 32, false);
		
		passwordEdit = FormBuilder.addInputField(formContainer, context.getString(R.string.ddnssetting_password), 32, true);

		// status
		statusText = FormBuilder.addLabelValueRow(formContainer, context.getString(R.string.ddnssetting_ddnsstatus));
		
		// button
		FormBuilder.addButton(bottomContainer, context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initViews();
			}
		});
		
		scrollContent.setFocusable(true);
		// Tapping the scroll area hides the keyboard for all three text fields.
		scrollContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
			}
		});
		
	}
	
	private void hideInput() {
		ViewUtils.hideKeyboard(scrollContent, domainEdit, usernameEdit, passwordEdit);
	}
	
	private void setFormVisible(boolean b) {
		// Returns quietly if it is called before buildViews has assigned the container.
		if (ddnsContainer == null)
			return;		
		if (b) {
			ddnsContainer.setVisibility(View.VISIBLE);
		}
		else {
			ddnsContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the UI thread. Only an enable value of "0" unchecks the box, so "1", "2" or an empty
	 * string all check it and show the form.
	 */
	private void showDdnsConfig(String xml, String enable) {		
		
		// 0:disable/1:enable
		if (enable.equals("0")) {
			enableCheckBox.setChecked(false);
			setFormVisible(false);
		}
		else {
			enableCheckBox.setChecked(true);
			setFormVisible(true);
		}
		
		String server = UiUtils.extractBetween(xml, "<server>", "</server>");
		String domain = UiUtils.extractBetween(xml, "<domain>", "</domain>");
		String username = UiUtils.extractBetween(xml, "<ddns_user>", "</ddns_user>");
		String password = UiUtils.extractBetween(xml, "<ddns_pwd>", "</ddns_pwd>");
		
		String state = UiUtils.extractBetween(xml, "<ddns_state>", "</ddns_state>");
		UiUtils.extractBetween(xml, "<ddns_ip_addr>", "</ddns_ip_addr>");
		
		// clear dash
		if (domain.equals("-"))
			domain = "";
		if (username.equals("-"))
			username = "";
		if (password.equals("-"))
			password = "";
		
		// Selects the first adapter entry whose text equals the server value; for example
		// "dyndns.com" selects position 1.
		for (int i=0; i<serverAdapter.size(); i++) {
			if (serverAdapter.textAt(i).equals(server)) {
				this.serverSpinner.setSelection(i, true);
				break;
			}
		}
		
		domainEdit.setText(domain);
		usernameEdit.setText(username);
		passwordEdit.setText(password);
		
		// An empty or non-numeric state gives -1, which matches no branch below.
		int s = toInt(state);
		// Status rules: state 0 shows idle if any of domain, user or password is empty, and
		// blocked otherwise. States 1 or 3 reverse this, and state 4 always shows blocked. For
		// example, state 1 with an empty password shows blocked. Any other state, such as 2,
		// leaves the label as it was.
		if (s == 0) {
			if (domain.equals("") || username.equals("") || password.equals("")) {
				statusText.setText(idleStatus);
			}
			else {
				statusText.setText(blockStatus);
			}
		}
		else if (s == 1 || s == 3) {
			if (domain.equals("") || username.equals("") || password.equals("")) {
				statusText.setText(blockStatus);
			}
			else {
				statusText.setText(idleStatus);
			}
		}
		else if (s == 4) {
			statusText.setText(blockStatus);
		}
	}

	/**
	 * The listener may be null, as it is from the constructor. When it is given, it runs on the UI
	 * thread only after a valid document has been shown.
	 */
	public void loadSettings(final OnDoneListener listener) {
		// get xml
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if (url.endsWith("/")) url = url + "mark_set_ddns.w.xml";
				else url = MainActivity.getServerUrl() + "/mark_set_ddns.w.xml";
				HttpHelper.HttpResult result = HttpHelper.httpGet(url);
				// A result code of 0 counts as a successful fetch; any other code takes the toast
				// branch at the end.
				if (result.code == 0) {
					boolean success = true;
					
					final String xml = result.body;
					
					// validate data								
					// dsc
					if (xml.indexOf("<dsc>") == -1) success = false;
					// The opening tag of every expected element must be present. A single missing
					// one fails the whole load.
					if (xml.indexOf("<ddns_enable>") == -1) success = false;
					if (xml.indexOf("<server>") == -1) success = false;
					if (xml.indexOf("<domain>") == -1) success = false;
					if (xml.indexOf("<ddns_user>") == -1) success = false;
					if (xml.indexOf("<ddns_pwd>") == -1) success = false;
					if (xml.indexOf("<ddns_state>") == -1) success = false;
					if (xml.indexOf("<ddns_ip_addr>") == -1) success = false;
					
					if (success) {
						final String enable = UiUtils.extractBetween(xml, "<ddns_enable>", "</ddns_enable>");
						new RequestInfo().text = xml;
						// parse stuff
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDdnsConfig(xml, enable);

								// callback
								if (listener != null) {
									listener.onDone();
								}
							}
						});
					}
					else {
						// check if not log in
						if (UiUtils.containsLoginPage(xml)) {
							Intent i = new Intent();
							i.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(i);
						}
						else {
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
						return;
					}

					try {
						// Waits 500 ms before posting the loader dismissal.
						Thread.sleep(500);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
						}
					});

				} else {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							// Closes the loader and shows a short toast when the fetch returns a
							// non-zero code.
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		thread.start();
	}

	private void submitSettings() {
		// show loader
		DialogUtil.showLoader(getContext(), getContext().getString(R.string.please_wait));

		// send request
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = MainActivity.getServerUrl() + "wxml/set_ddns.xml";
				
				// The view values are read on this worker thread just before the request is built.
				int enable = enableCheckBox.isChecked() ? 1 : 0;
				String server = (String)serverSpinner.getSelectedItem();
				String domain = domainEdit.getText().toString();
				String username = usernameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				
				// A request is skipped only when all three fields are empty. For example, a domain
				// with an empty user and password is still sent.
				if (domain.equals("") && username.equals("") && password.equals("")) {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							showFailDialog();
						}
					});					
				} 
				else {
				
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("enable", "" + enable));
					parameters.add(new BasicNameValuePair("server", server));
					parameters.add(new BasicNameValuePair("domain", domain));
					parameters.add(new BasicNameValuePair("username", username));
					parameters.add(new BasicNameValuePair("password", password));
					
					// get server response
					HttpPost httpPost;
					HttpResponse response;
					try {
						httpPost = UiUtils.createHttpPost(url);
						httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
						// 8000 is passed as the client timeout; a timeout ends in the IOException
						// handler.
						response = UiUtils.createHttpClientWithTimeout(8000).execute(httpPost);					
						// Any status other than 200 shows the failure dialog, and nothing is
						// parsed.
						if (response.getStatusLine().getStatusCode() != 200) {
							showSubmitFailed();
						}
						if (response.getStatusLine().getStatusCode() == 200) {
							String responseData = EntityUtils.toString(response.getEntity());
							String enableResult = UiUtils.extractBetween(responseData, "<enable>", "</enable>");
							UiUtils.extractBetween(responseData, "<set0>", "</set0>");
							UiUtils.extractBetween(responseData, "<set1>", "</set1>");
							UiUtils.extractBetween(responseData, "<set2>", "</set2>");
							UiUtils.extractBetween(responseData, "<set3>", "</set3>");
							UiUtils.extractBetween(responseData, "<commit>", "</commit>");
							// Success requires the reply's enable element to parse to 1, whatever
							// enable value was sent. A missing or non-numeric element gives -1 and
							// fails.
							if (toInt(enableResult) != 1) {
								showSubmitFailed();
							}
							if (toInt(enableResult) == 1) {
								// Reloading refreshes the form from the server, and its dismiss
								// step also closes the loader opened at the start of this method.
								loadSettings(new OnDoneListener() {		
									@Override
									public void onDone() {										
										// When DDNS is now disabled the stale status text is
										// cleared before the success toast.
										if (!enableCheckBox.isChecked()) {
											statusText.setText("");
										}
										String st = getContext().getResources().getString(R.string.ddnssetting_settingsuccess);
										Toast.makeText(getContext(), st, Toast.LENGTH_SHORT).show();
									}
								});
							}							
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// Each exception handler prints the stack trace and then shows the same
						// failure dialog.
						showSubmitFailed();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						showSubmitFailed();
					} catch (IOException e) {
						e.printStackTrace();
						showSubmitFailed();
					}
				}
				
			}
		});
		thread.start();
	}

	/**
	 * The string should be a decimal integer. An empty, null or non-numeric string gives -1.
	 */
	private int toInt(String str) {
		try {
			return Integer.valueOf(str);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Casts the context to Activity, so this layout must be built with an Activity context; the
	 * other runOnUiThread calls here need the same.
	 */
	private void runOnUi(Runnable runnable) {
		((Activity)getContext()).runOnUiThread(runnable);
	}

	/**
	 * Can be called from the worker thread, because it posts the loader dismissal and the dialog
	 * to the UI thread.
	 */
	private void showSubmitFailed() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				DialogUtil.dismissAll();
				showFailDialog();
			}
		});
	}

	private void showFailDialog() {
		// Must run on the UI thread. The button has a null listener, so it only closes the dialog.
		new AlertDialog.Builder(getContext())
		.setTitle(NetworkConfig.getStringRes(getContext(), R.string.ddnssetting_alert_failtitle))
		.setMessage(NetworkConfig.getStringRes(getContext(), R.string.ddnssetting_alert_failmessage))
		.setNegativeButton(NetworkConfig.getStringRes(getContext(), R.string.ddnssetting_alert_failok), null)
		.show();	
	}

	/**
	 * Nothing is reloaded here; the settings are only reloaded by the constructor and after a
	 * successful submit.
	 */
	@Override
	public void refresh() {
		// noop
	}

	/**
	 * Called on the UI thread by loadSettings after showDdnsConfig has filled the form.
	 */
	interface OnDoneListener {
		void onDone();
	}

}
