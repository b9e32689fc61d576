/*
 * Builds a login form for an HTTP file share: URL, user name and password, prefilled from the
 * app's private SharedPreferences and saved back on each login attempt. attemptLogin checks
 * connectivity and the URL scheme, then a worker thread probes the server's status page, hashes
 * the password to MD5 hex and posts it to the server's login endpoint. A <check> value of "3"
 * opens FileAct_Imi for the share; any other outcome shows a toast built from that value. As in
 * DMZLayout, a touch while the keyboard is up only dismisses it.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.MetroTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpShareLayout extends WdgLinearLayout {

	/**
	 * The user name and password fields are read again on the worker thread, so the values sent
	 * are whatever the fields hold when the thread reaches them; the URL is captured before the
	 * thread starts.
	 */
	EditText urlInput, usernameInput, passwordInput;
	
	public HttpShareLayout(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setPadding(0, 0, 0, dimens.size15dp);
		TextView warnView = FormBuilder.createTextView(context, context.getString(R.string.httpshare_warning));
		topLayout.addView(warnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		showTopView(topLayout);

		urlInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.httpshare_url), Integer.MAX_VALUE, false);
		usernameInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.login_username), Integer.MAX_VALUE, false);
		passwordInput = FormBuilder.addInputField(scrollContent, context.getString(R.string.login_password), Integer.MAX_VALUE, true);
		
		Button loginButton = FormBuilder.addButton(bottomContainer, context.getString(R.string.httpshare_login));
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		
		// load from sharedpreference if have
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
		// The preferences file is named after the package and uses HttpShareLoginAct's keys, so
		// values saved there or in attemptLogin appear here.
		String urlValue = "";
		String userValue = "";
		String passwordValue = "";

		urlValue = sp.getString(HttpShareLoginAct.EXTRA_URL, "");
		userValue = sp.getString(HttpShareLoginAct.EXTRA_USER, "");
		passwordValue = sp.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
		
		if(!urlValue.startsWith("http://") && !urlValue.startsWith("https://")){
			urlValue = "http://" + urlValue;
		}
		
		urlInput.setText(urlValue);
		usernameInput.setText(userValue);
		passwordInput.setText(passwordValue);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN && isKeyboardVisible()){
			hideKeyboard();
			return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private void hideKeyboard(){
		ViewUtils.hideKeyboard(scrollContent, urlInput, usernameInput, passwordInput);
	}
	
	/**
	 * The keyboard counts as visible when the decor height minus the visible frame's bottom
	 * exceeds the stable bottom inset, for example 1920 − 1200 = 720 > 126.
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
	
	/**
	 * Runs on the UI thread up to showing the loader, and returns early with a toast when there is
	 * no available active network.
	 */
	private void attemptLogin(){
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {
			showShortToast(context.getString(R.string.networknotavailable));
			return;    
		}
		
		final String url = urlInput.getText().toString();
		usernameInput.getText().toString();
		passwordInput.getText().toString();

		// URL can not be empty
		if(url.length() == 0){ 
			showFieldError(urlInput, context.getString(R.string.w_invalidurl));
			return;
		}
		else if(!(url.startsWith("http://") || url.startsWith("https://"))){
			showShortToast(context.getString(R.string.w_invalidurl));
			return;
		}
		else{
			clearFieldError(urlInput);
		}
		
		// save settings
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
		// Entries are committed synchronously before any request, so they persist even when the
		// login then fails.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HttpShareLoginAct.EXTRA_URL, url);
		editor.putString(HttpShareLoginAct.EXTRA_USER, usernameInput.getText().toString());
		editor.putString(HttpShareLoginAct.EXTRA_PASSWORD, passwordInput.getText().toString());
		editor.commit();
		
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		
		// first detect the type of target server first
		new Thread(new Runnable(){
			public void run(){
				// wUrl always ends with a slash, so appending the relative paths below never
				// doubles or drops the separator.
				String wUrl = url;
				if(! wUrl.endsWith("/"))
					wUrl = wUrl + "/";

				String detectServerTypeUrl = wUrl + "mark_status_PC.w.xml";
				
				// Here success only records that the probe reply contained a <desc> element; it
				// affects only the password casing below.
				boolean success = false;
				
				try{
					HttpClient httpclient = UiUtils.createHttpClientWithTimeout(8000);
					HttpGet request = UiUtils.createHttpGet(detectServerTypeUrl);
					HttpResponse response = httpclient.execute(request);
					
					if (response.getStatusLine().getStatusCode() == 200)
					{
						String result = "";
						result = EntityUtils.toString(response.getEntity());
						
						String strDescContent = UiUtils.extractBetween(result, "<desc>", "</desc>");
						if(strDescContent != null)
							success = true;
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				
				String userName = usernameInput.getText().toString();
				String plainPassword = "";
				plainPassword = passwordInput.getText().toString();
				
				if(success){
					// The password is lowercased with Locale.ROOT before hashing only under this
					// one theme mode and only after a successful probe, which avoids
					// locale-specific case rules.
					if( MetroTheme.themeMode == MetroTheme.ThemeMode.TIME_HAIER_SMARTFREN_9X07_START ){
						plainPassword = plainPassword.toLowerCase(Locale.ROOT);
						plainPassword = "" + plainPassword;
					}
				}
				
				
				// The server receives only the MD5 hex digest, never the typed password; if the
				// digest is null the thread ends here.
				String md5Password = UiUtils.md5Hex(plainPassword);
				if(md5Password == null)
					return;
				
				// start real login phase; from here on success means the login itself succeeded
				success = false;
				String concatedUrl = wUrl + "wxml/rlogin.xml";
				
				String loginResult = null;
				
				try{
					HttpClient http = UiUtils.createHttpClient();
					HttpPost post = UiUtils.createHttpPost(concatedUrl);

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("rand", ""));
					pairs.add(new BasicNameValuePair("Name", userName));
					pairs.add(new BasicNameValuePair("password", md5Password));

					post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
					HttpResponse response = http.execute(post);
					
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						loginResult = UiUtils.extractBetween(result, "<check>", "</check>");
						
						// Only the exact <check> value "3" counts as a successful login; the
						// extracted value is kept for the failure toast.
						if(loginResult != null && loginResult.equals("3")){
							success = true;
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				
				final boolean finalSuccess = success;
				final String finalLoginResult = loginResult;
				// send back result
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure finalLoginResult is still null if a request threw before the
						// extraction; LeftPage.toDisplayText turns whatever value is there into
						// the toast text.
						if(finalSuccess){
							// Opens the file browser with type byte 1 and the share URL ending in
							// a slash, titled with the httpshare string.
							Intent intent = new Intent(context, FileAct_Imi.class);
							intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
							
							String tmpUrl = url;
							if(!tmpUrl.endsWith("/"))
								tmpUrl = tmpUrl + "/";
							
							intent.putExtra("url", tmpUrl);
							intent.putExtra("act_name", NetworkConfig.getStringRes(context, R.string.httpshare) );
							BaseTheme.getInstance().startWithAnim((Activity)context, intent);
						}
						else{
							// toast
							showShortToast(LeftPage.toDisplayText(finalLoginResult));
						}
						
						DialogUtil.dismissAll();
					}
				});
				

			}	
		}).start();

	}

	/**
	 * Both helpers reach the error TextView as child 2 of the input's parent, the row FormBuilder
	 * builds; showFieldError makes it visible, and clearFieldError hides it with INVISIBLE so the
	 * row keeps its height.
	 */
	private void showFieldError(EditText editText, String errorInfo){
		TextView errorView = (TextView) ((ViewGroup)editText.getParent()).getChildAt(2);
		errorView.setText(errorInfo);
		errorView.setVisibility(View.VISIBLE);
	}
	
	private void clearFieldError(EditText editText){
		TextView errorView = (TextView) ((ViewGroup)editText.getParent()).getChildAt(2);
		errorView.setVisibility(View.INVISIBLE);
		errorView.setText("");
	}
	
}
