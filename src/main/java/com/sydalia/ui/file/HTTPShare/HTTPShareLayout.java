/*
 * Builds a vertical login form with URL, user name and password fields, prefilled from a private
 * SharedPreferences file, and handles its single button. In edit mode the button only checks the
 * URL, saves the three fields and finishes the activity. Otherwise it also requires an active
 * network, saves the fields the same way, shows a loader and logs in on a background thread: a
 * probe GET decides whether the password is lowercased, the password is MD5-hashed and posted as a
 * form, and success opens FileAct_Imi with the URL. On failure a toast shows text derived from the
 * server's check value, which the worker thread writes and the UI thread reads back after login
 * returns.
 */
package com.sydalia.ui.file.HTTPShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.MetroTheme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPShareLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * When true, the button saves settings and closes the activity instead of logging in, and the
	 * network check is skipped.
	 */
	boolean editMode = false;
	Context context;
	/**
	 * Raw <check> value from the last parsed login response, used for the failure toast; it keeps
	 * its earlier value if a request fails before a response is parsed.
	 */
	String checkResult;
	
	EditText urlInput, usernameInput, passwordInput;
	Button loginButton;

	public HTTPShareLayout(Context context) {
		super(context);
		this.context = context;
		buildUi();
	}

	public HTTPShareLayout(Context context, boolean edit) {
		super(context);
		this.context = context;
		this.editMode = edit;
		buildUi();
	}
	
	/**
	 * Returns true only when the login POST answers 200 and its <check> element equals "3";
	 * exceptions are caught and give false. It runs on a worker thread yet reads the EditText
	 * fields directly.
	 */
	private boolean login(String serverUrl) {
		boolean loginSucceeded = false;

		boolean isSymbian = false;
		try {
			// The probe uses MainActivity.getServerUrl() rather than serverUrl; a 200 response
			// containing a <desc> element sets isSymbian, and any failure leaves it false.
			HttpGet request = UiUtils
					.createHttpGet(MainActivity.getServerUrl()
							+ "mark_status_PC.w.xml");
			// The probe client gives up after 8000 ms.
			HttpClient client = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String data = EntityUtils.toString(response.getEntity());
				String producer = UiUtils.extractBetween(data, "<desc>",
						"</desc>");
				if (producer != null) {
					isSymbian = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String password = passwordInput.getText().toString();
		String actualPassword = "" + password;
		if (isSymbian) {
			// The password is lowercased only when the probe found a <desc> element and one
			// specific theme mode is active; Locale.ROOT keeps the result the same whatever the
			// device language.
			if (MetroTheme.themeMode == MetroTheme.ThemeMode.TIME_HAIER_SMARTFREN_9X07_START) {
				actualPassword = actualPassword.toLowerCase(Locale.ROOT);
			}
		}
		
		password = UiUtils.md5Hex(actualPassword);
		
		// A null digest from md5Hex ends the login with false before any request is sent.
		if (password == null) {
			return false;
		}

		String loginUrl;
		// serverUrl already ends in a slash, added by verifyAndOpen, so the environment only
		// decides whether wxml/ comes before rlogin.xml.
		if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
			loginUrl = serverUrl + "wxml/rlogin.xml";
		} else {
			loginUrl = serverUrl + "rlogin.xml";
		}
		try {
			HttpPost request = UiUtils.createHttpPost(loginUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends an empty rand field, the user name as typed and the hex digest in place of the
			// plain password, form-encoded as UTF-8.
			params.add(new BasicNameValuePair("rand", ""));
			params.add(new BasicNameValuePair("Name", usernameInput.getText()
					.toString()));
			params.add(new BasicNameValuePair("password", password));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpClient client = UiUtils.createHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String data = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				// get login result
				checkResult = UiUtils.extractBetween(data, "<check>",
						"</check>");
				// Only the exact string "3" counts as success; any other value stays in
				// checkResult for the failure message.
				if (checkResult.equals("3")) {
					loginSucceeded = true;
				}
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}

		return loginSucceeded;
	}

	private void verifyAndOpen() {
		// The loader is shown before the thread starts and dismissed on the UI thread whatever the
		// outcome.
		DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = urlInput.getText().toString();
				// Adds a trailing slash so login can append paths directly; the URL handed to the
				// next activity is normalised again the same way below.
				if (!url.endsWith("/")) {
					url = url + "/";
				}
				// login blocks on network I/O, which is why it runs off the UI thread; its result
				// is captured as a final for the UI runnable.
				final boolean ret = login(url);
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (ret) {
							// Passes EXTRA_TYPE as the byte 1, the slash-terminated URL and a
							// display name to FileAct_Imi, started through the theme's animated
							// transition.
							Intent intent = new Intent(context, FileAct_Imi.class);
							intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
							String url = urlInput.getText().toString();
							if (!url.endsWith("/")) {
								url = url + "/";
							}
							intent.putExtra("url", url);
							intent.putExtra("act_name", NetworkConfig.getStringRes(context, R.string.httpshare));
							BaseTheme.getInstance().startWithAnim((Activity) context, intent);
						} else {
							// Turns the raw check value into the text shown to the user.
							String tip = LeftPage.toDisplayText(checkResult);
							Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
						}
						
						DialogUtil.dismissAll();
					}
				});
				
			}
		}).start();	
	}
	
	@Override
	public void onClick(View view) {
		// Edit mode skips the connectivity check because it only saves settings.
		boolean netAvailable = false;
		if (editMode) {
			netAvailable = true;
		} else {
			try {
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active; the resulting
				// exception is swallowed, leaving netAvailable false.
				if (activeInfo.isAvailable()) {
					netAvailable = true;
				}
			} catch (Exception e) {
			}
		}
		
		if (!netAvailable) {
			Toast.makeText(context, 
					NetworkConfig.getStringRes(context, R.string.networknotavailable), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		String url = urlInput.getText().toString();
		boolean urlValid = false;
		if (!url.isEmpty() && url.length() != "http://".length() && url.startsWith("http://")) {
			urlValid = true;
		}
		
		if (!urlValid) {
			Toast.makeText(context, NetworkConfig.getStringRes(context, R.string.httpshare_urlinvalid),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Both branches store URL, user and password as entered in the same preferences file
		// buildUi reads; commit writes synchronously, so the values are saved before the activity
		// finishes or the login starts.
		if (urlValid) {
			if (editMode) {
				SharedPreferences pref = getContext()
						.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE,
						        Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(HttpShareLoginAct.EXTRA_URL, urlInput.getText().toString());
				ed.putString(HttpShareLoginAct.EXTRA_USER, usernameInput.getText().toString());
				ed.putString(HttpShareLoginAct.EXTRA_PASSWORD, passwordInput.getText().toString());
				ed.commit();

				((Activity) getContext()).finish();
			} else {
				SharedPreferences pref = getContext()
						.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE,
						        Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(HttpShareLoginAct.EXTRA_URL, urlInput.getText().toString());
				ed.putString(HttpShareLoginAct.EXTRA_USER, usernameInput.getText().toString());
				ed.putString(HttpShareLoginAct.EXTRA_PASSWORD, passwordInput.getText().toString());
				ed.commit();

				verifyAndOpen();
			}
		}
	}
	
	private void buildUi() {
		this.setOrientation(LinearLayout.VERTICAL);
		
		// 20 dp in pixels, used as the size of the user and key icons.
		int margin = UiUtils.dpToPx(context, 20);
		
		// row url		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(layout);
		
		TextView titleTV = new TextView(context);
		titleTV.setTextColor(Color.WHITE);
		SpannableString content = new SpannableString(context.getString(R.string.httpshare_url));
		content.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		titleTV.setTextSize(14);
		titleTV.setText(content);

		layout.addView(titleTV);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent, so the layout's root params are dropped and explicit
		// LayoutParams are set afterwards.
		urlInput = (EditText) inflater.inflate(R.layout.white_round_edit, null);
		urlInput.setTextColor(Color.WHITE);
		urlInput.setTextSize(15);
		UiUtils.setPrintableInput(urlInput);
		
		urlInput.setHintTextColor(0xffc8c8c8);
		urlInput.setHint(NetworkConfig.getStringRes(context, R.string.httpshare_urlihit));
		urlInput.setText("http://");
		urlInput.setSingleLine(true);
		// Puts the cursor after the prefix so typing continues the address.
		urlInput.setSelection("http://".length());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This 8 is raw pixels, unlike the dp-converted 5 dp margins under the other rows.
		lp.bottomMargin = 8;
		urlInput.setLayoutParams(lp);
		layout.addView(urlInput);
		
		// row user name
		LinearLayout usernameLayout = new LinearLayout(context);
		LinearLayout.LayoutParams usernameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		usernameParams.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		usernameLayout.setLayoutParams(usernameParams);
		
		usernameInput = (EditText) inflater.inflate(R.layout.white_round_edit, null);
		usernameInput.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		usernameInput.setSingleLine(true);
		UiUtils.setPrintableInput(usernameInput);
		usernameInput.setTextColor(Color.WHITE);
		usernameInput.setBackgroundResource(R.drawable.round_edit);
		usernameInput.setHintTextColor(0xffc8c8c8);
		Drawable dr = context.getResources().getDrawable(
				R.drawable.user);
		// Drawables given to setCompoundDrawables need explicit bounds; the icon is drawn margin
		// by margin pixels.
		dr.setBounds(0, 0, margin, margin);
		usernameInput.setCompoundDrawables(dr, null, null, null);
		usernameInput.setHint(context.getResources().getString(R.string.httpshare_usernameihit));
		usernameLayout.addView(usernameInput);
		
		addView(usernameLayout);

		LinearLayout passwordLayout = new LinearLayout(context);
		LinearLayout.LayoutParams passwordParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		passwordParams.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		passwordLayout.setLayoutParams(passwordParams);
		
		passwordInput = (EditText) inflater.inflate(
				R.layout.white_round_edit, null);
		passwordInput.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		passwordInput.setSingleLine(true);
		passwordInput.setTextColor(Color.WHITE);
		// The password variation masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setBackgroundResource(R.drawable.round_edit);
		passwordInput.setHintTextColor(0xffc8c8c8);
		passwordInput.setHint(context.getResources().getString(R.string.httpshare_passwordihit));
		dr = context.getResources().getDrawable(R.drawable.key);
		dr.setBounds(0, 0, margin, margin);
		passwordInput.setCompoundDrawables(dr, null, null, null);
		passwordLayout.addView(passwordInput);
		addView(passwordLayout);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.END);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		loginButton = new Button(context);
		// Edit mode labels the button as confirm; otherwise the brand picks one of two login
		// labels.
		if (editMode) {
			loginButton.setText(context.getResources().getString(R.string.confirm));
		} else {
			if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
				loginButton.setText(context.getResources().getString(R.string.httpshare_login));
			} else {
				loginButton.setText(context.getResources().getString(R.string.login_log));
			}
		}
		loginButton.setOnClickListener(this);
		loginButton.setTextSize(14);
		loginButton.setTextColor(Color.WHITE);
		UiUtils.applyMatchWidthWrapHeight(loginButton);
		buttonLayout.addView(loginButton);
		addView(buttonLayout);
		boolean switchRefresh = editMode;

		SharedPreferences pref = getContext()
				.getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE,
				        Context.MODE_PRIVATE);
		String url = pref.getString(HttpShareLoginAct.EXTRA_URL, "");
		String user = pref.getString(HttpShareLoginAct.EXTRA_USER, "");
		String passwd = pref.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
		
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}
		urlInput.setText(url);
		usernameInput.setText(user);
		passwordInput.setText(passwd);

	}

}
