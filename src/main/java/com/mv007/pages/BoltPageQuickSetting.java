/*
 * Builds a quick Wi-Fi setup page that edits the SSID, the Wi-Fi key, the admin password and a
 * choice between open and secured. refresh() loads the current settings on a worker thread into
 * wifiConfig and fills the fields. submit() validates the input, compares it with wifiConfig and
 * picks a path. A change to the admin password alone goes through applySettings(); any Wi-Fi
 * change first asks for confirmation in a warning dialog and then goes through saveConfig(). Both
 * senders run on a worker thread and finish the hosting Activity on success.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.mv007.widget.WarningDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.WifiConfig;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.UiUtils;
import com.zennora.set.TextSpinnerAdapter;

/**
 * 快速配置
 */
public class BoltPageQuickSetting extends WdgLinearLayout {
	
	
	EditText ssidEdit, wifiPasswordEdit, adminPasswordEdit;
	Spinner securitySpinner;
	/**
	 * Holds the settings as last loaded and is the baseline that submit() compares against. It
	 * stays null until an authorized 200 load.
	 */
	WifiConfig wifiConfig;
	/**
	 * The security choice derived from the loaded settings (0 open, 1 secured), not the spinner's
	 * current position.
	 */
	int securityIndex;
	LinearLayout wifiPasswordLayout;
	
	 /**
	  * Kept so that saveConfig() can dismiss it once the user confirms.
	  */
	 private  WarningDialog restartDialog;

	public BoltPageQuickSetting(Context context) {
		super(context);		
		initViews4();
		refresh();
	}

	private void initViews4() {

		View pageView = LayoutInflater.from(context).inflate(
				R.layout.bolt_page_quick_setting, this, false);

		scrollContent.addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ssidEdit = (EditText) pageView.findViewById(R.id.edtSsid);
		wifiPasswordEdit = (EditText) pageView.findViewById(R.id.edtWifiPassword);
		adminPasswordEdit = (EditText) pageView.findViewById(R.id.edtAdminPassowrd);
		securitySpinner = (Spinner) pageView.findViewById(R.id.spnSecutityMode);
		wifiPasswordLayout=(LinearLayout) pageView.findViewById(R.id.settingWifiPassword);
		
		ssidEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		wifiPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		adminPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		UiUtils.setPrintableInput(ssidEdit);
		UiUtils.setPrintableInput(wifiPasswordEdit);
		UiUtils.setPrintableInput(adminPasswordEdit);
		adminPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.debug("actionId = " + actionId);
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					adminPasswordEdit.clearFocus();
					KeyboardUtil
							.hideKeyboard(adminPasswordEdit, getContext());
				}
				// Returns false after handling DONE, so the editor's default action still runs.
				return false;
			}
		});
		securitySpinner.setAdapter(new TextSpinnerAdapter(context.getResources()
				.getStringArray(R.array.quick_security_mode), 16, context));
		securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Open mode (position 0) hides the key row and gives the spinner a 10dp bottom
				// margin, rounded: at density 2.0 this is 10*2.0+0.5 = 20.5, cast to 20 px.
				// Secured mode removes the margin and shows the key row.
				ScreenDimens dm=ScreenDimens.getInstance(context);
				LayoutParams params =(LayoutParams) securitySpinner.getLayoutParams();
				if (position == 0) {
					params.bottomMargin=(int)(dm.density*10+0.5f);
					hideViews(new View[]{wifiPasswordLayout});
				} else {
					params.bottomMargin=0;
					showViews(new View[]{wifiPasswordLayout});
				}
				// The layout params are set again so that the margin change takes effect.
				securitySpinner.setLayoutParams(params);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	public EditText[] getEdts(){
		return new EditText[]{ssidEdit,wifiPasswordEdit,adminPasswordEdit};
	}
	
	public View[] getIgnore(){
		return new View[]{ssidEdit,wifiPasswordEdit,adminPasswordEdit};
	}

	/**
	 * Shows the loading dialog, then on a worker thread resets the login and runs loadConfig().
	 * The dialog is dismissed on the UI thread afterwards. context must be an Activity.
	 */
	public void refresh() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {
				RouterHttp.resetLogin();
				loadConfig();
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						Log.v("XX", "刷新完成");
						LoadingDialog.dismiss();
					}
				});				
			}
		}).start();
	}

	/**
	 * Only a 200 response for which isAuthorizedPage() is true fills the fields. Otherwise wifiConfig
	 * stays null, and submit() refuses to send.
	 */
	public void loadConfig() {
		final QuickSettingResult result = new QuickSettingResult();
		RouterHttp.fetchBasicMark(new ResponseListener() {
			public void onResponse(int resp, final String response) {
				if (200 == resp) {
					if(!ResponseParser.isAuthorizedPage(response))
						return;
					result.success = true;
					// The parsed settings replace wifiConfig inside the request callback, and the
					// fields are filled on the UI thread afterwards.
					wifiConfig = (WifiConfig) ResponseParser.parseWifiSecurity(response);
					((Activity) context).runOnUiThread(new Runnable() {					
						public void run() {
							fillFields();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Copies the loaded values into the fields and maps them to a spinner index. Only encType 0
	 * together with wpa 0 counts as open (index 0); for example, encType 0 with wpa 2 gives 1.
	 * Setting the selection lets the spinner listener show or hide the key row.
	 */
	private void fillFields(){
		ssidEdit.setText(wifiConfig.ssid);
		wifiPasswordEdit.setText(wifiConfig.key);
		adminPasswordEdit.setText(wifiConfig.password);
		
		if (wifiConfig.encType == 0
				&& wifiConfig.wpa == 0) {
			securityIndex = 0;
		} else {
			securityIndex = 1;
		}
		Logger.info("securityIndex="+securityIndex);
		securitySpinner.setSelection(securityIndex);
	}

	/**
	 * Checks run in order. Lengths are checked one at a time and stop at the first failure: SSID
	 * at least 4, Wi-Fi key at least 8 (secured mode only), admin password at least 5.
	 */
	public void submit() {
		String ssid = ssidEdit.getText().toString();
		String wifiKey = wifiPasswordEdit.getText().toString();
		String adminLoginPassword = adminPasswordEdit.getText().toString();
		StringBuilder sb = new StringBuilder();
		// Messages for empty fields are collected first. They reach the toast only if the length
		// checks below do not return before them.
		if (TextUtils.isEmpty(adminLoginPassword))
			sb.append(context.getString(R.string.error_empty_admin_password));
		int securityIndexOf = securitySpinner.getSelectedItemPosition();
		
		if (TextUtils.isEmpty(ssid)) {
			if (!TextUtils.isEmpty(sb.toString()))
				sb.append(", ");
			sb.append(context.getString(R.string.error_empty_ssid));
		}
		
		Log.v("ADDC","ssid.length" +"  =="+ssid.length());
		// Each length check shows its own toast and returns at once, so only the first failure is
		// reported. The key length applies only when a secured mode is selected.
		if(ssid.length()<4){
		 showShortToastRes(R.string.error_invalid_ssid);
		 return;
		}
		
		if(securityIndexOf!=0&&wifiKey.length()<8){
			 showShortToastRes(R.string.error_invalid_wifikey);
			 return;
			}
		
		if(adminLoginPassword.length()<5){
			showShortToastRes(R.string.error_invalid_loginpassword);
			return;
		}
		
		// This check uses the loaded securityIndex, not the selected position.
		if(securityIndex!=0&&TextUtils.isEmpty(wifiKey)){
			if (!TextUtils.isEmpty(sb.toString()))
				sb.append(", ");
			sb.append(context.getString(R.string.error_empty_ssid_password));
		}
			
		if (!TextUtils.isEmpty(sb.toString())) {
			Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Without a loaded baseline nothing is sent.
		if (wifiConfig == null) {
			showShortToast(context.getString(R.string.operationfailed));
			return;
		}
		
		Log.v("ADDC", "ssid="+ssid+",ssid2="+wifiConfig.ssid+
				",securityIndexOf="+securityIndexOf+",securityIndex="+securityIndex);
		
		// When the SSID, key, selected security and admin password all match the loaded values,
		// there is nothing to send.
		if(ssid.equals(wifiConfig.ssid)&&wifiKey.equals(wifiConfig.key)
				&&securityIndexOf == securityIndex
				&&adminLoginPassword.equals(wifiConfig.password)){
			  showShortToast(context.getString(R.string.w_nothingchanged));
			  return;
		}
		
		// When only the admin password differs, it is written into wifiConfig and sent with the
		// other loaded values through applySettings(false), with no restart warning.
		if(ssid.equals(wifiConfig.ssid)&&wifiKey.equals(wifiConfig.key)
				&&securityIndexOf == securityIndex){
			wifiConfig.password = adminLoginPassword;
			LoadingDialog.show(context).show();
			new Thread(new Runnable() {
				public void run() {
					applySettings(false);
				}
			}).start();
		}else{
			
		    // Any Wi-Fi change asks first. Only the positive button starts saveConfig() on a
		    // worker thread.
		    restartDialog=new WarningDialog(context).setMessage(context.getString(R.string.info_wifirestart)).
					setPositiveListener(new View.OnClickListener(){  
						public void onClick(View v){
							LoadingDialog.show(context).show();
							new Thread(new Runnable() {
								public void run() {
									saveConfig();
								}
							}).start();
						}
					});		
			restartDialog.show();
		}
	}
	
	class QuickSettingResult{
		boolean success;
	}
	public void saveConfig() {
		// The warning dialog is dismissed from this worker thread before the request is built.
		restartDialog.dismissDialog();
		final QuickSettingResult result = new QuickSettingResult();
		// A fresh config is built from the fields, so the loaded baseline in wifiConfig stays as
		// it was.
		final WifiConfig rp=new WifiConfig();
		rp.ssid = ssidEdit.getText().toString();
		rp.key = wifiPasswordEdit.getText().toString();
		rp.password = adminPasswordEdit.getText().toString();
		
		// Switching from open to secured (loaded encType 0) sends encType 4 and wpa 3. An already
		// secured network keeps its loaded encType and wpa. Open sends 0 and 0.
		if(securitySpinner.getSelectedItemPosition()!=0){
			if(wifiConfig.encType==0){
				rp.encType=4;
				rp.wpa=3;
			}else{
				rp.encType= wifiConfig.encType;
				rp.wpa=wifiConfig.wpa;
			}
		}else{
			rp.encType=0;
			rp.wpa=0;
		}
		// Any 200 status counts as success; the response body is not inspected.
		RouterHttp.setBasic(RequestParams.buildWifiParams(rp, true), new ResponseListener() {		
			public void onResponse(int resp, final String response) {
				if(200 == resp)
					result.success=true;
			}
		});
        
		((Activity)context).runOnUiThread(new Runnable() {	
			// Reports on the UI thread: success finishes the Activity with a slide transition, and
			// failure keeps the page open with an error toast.
			public void run() {
				LoadingDialog.dismiss();
				Log.v("ADDC", "刷新完成");
				if(result.success){
					showShortToast(context.getString(R.string.operation_succeeds)); 
					((Activity)context).finish();	
					((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
				}else
					showShortToast(context.getString(R.string.operationfailed));
			}
		});
	}
	
	
	/**
	 * Sends wifiConfig itself and passes recovery through to buildWifiParams. Success is any 200
	 * response, whatever the page content.
	 */
	public void applySettings(boolean recovery) {
		final QuickSettingResult result = new QuickSettingResult();
		RouterHttp.setBasicLogout(RequestParams.buildWifiParams(wifiConfig,recovery), new ResponseListener() {		
			public void onResponse(int resp, final String response) {
				if(200 == resp){
					result.success=true;
					if(ResponseParser.isAuthorizedPage(response))
						return;
				}
			}
		});
		
		((Activity)context).runOnUiThread(new Runnable() {	
			// Reports the same way as saveConfig(): the loading dialog is dismissed, then the page
			// finishes on success or shows a toast on failure.
			public void run() {
				Log.v("XX", "刷新完成");
				LoadingDialog.dismiss();
				if(result.success){
					showShortToast(context.getString(R.string.operation_succeeds)); 
					((Activity)context).finish();	
					((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
				}else
					showShortToast(context.getString(R.string.operationfailed));	
			}
		});
		
	}
	

}
