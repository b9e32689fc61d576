/*
 * Builds a scrolling form for a router's basic wireless settings (SSID, security mode, Wi-Fi key
 * and login password), fills it from the router over HTTP and posts edits back. The constructor
 * sizes text and labels, appends the rows to one vertical container, shows a loader and starts a
 * background fetch. The fetch parses the XML reply into static RouterSettings fields, and
 * populateFields then copies them into the inputs on the UI thread. The Apply button runs
 * confirmSave, which validates and asks for confirmation before saveSettings posts the form,
 * updates RouterSettings for each field the reply marks as saved, and finishes the activity on
 * success. The spinner's selection controls whether the key rows are visible, and that visibility
 * also decides whether the key length is checked.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.RouterSettings;
import com.zennora.set.TextSpinnerAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SettingBasicSetting extends MTSCmnLayout_WithScroll implements Refreshable{
	/**
	 * Static and reassigned by every constructor, so each new instance changes the label width
	 * seen by all instances.
	 */
	public static int labelWidth=20;
    /**
     * Text size in sp: it starts at 15 and is replaced by whatever initTextSize computes.
     */
    int textSize=15;
    /**
     * Replaces textSize with the value TextSizeUtil returns for a bold sample line, starting from
     * the current size and a 25dp argument.
     */
    private void initTextSize(){
		textSize=TextSizeUtil.fitBoldTextSizeToScreen(getContext(), textSize, UiUtils.dpToPx(getContext(), 25), " Login Password:  Netvendor-M25X1H-XXXX ");
    }
    /**
     * Every label, input and checkbox goes through here so they share colour and size; only
     * EditText instances are also made single-line.
     */
    private void styleTextView(TextView tv){
    	tv.setTextColor(Color.BLACK);
    	tv.setTextSize(textSize);
    	if(tv instanceof EditText){
    		tv.setSingleLine();
    	}	
    }
    /**
     * All rows are appended to this column, so it must exist before any build method runs.
     */
    LinearLayout container;
	public SettingBasicSetting(Context context) {
		super(context);
		// This must run before the Paint below is set up, because the label measurement uses the
		// fitted textSize.
		initTextSize();
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Label width is the bold width of the longest label plus 10dp, and the +.5f rounds to
		// nearest when truncating, e.g. 120.3px + 20px (10dp at density 2) = 140.3, +0.5 = 140.8,
		// which gives 140.
		labelWidth=(int)(paint.measureText("Login Password:")+UiUtils.dpToPx(getContext(), 10)+.5f);
		int p_padding = UiUtils.dpToPx(getContext(), 10);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(p_padding, p_padding, p_padding, p_padding);
		container.setLayoutParams(lp);
		addView(container);		
		// Call order sets the on-screen row order, and buildWifiKeyRow must run before
		// populateFields because it assigns keyRow and keyCheckRow, which the spinner listener
		// toggles.
		buildSsidRow();
		buildSecurityRow();
		buildWifiKeyRow();
		buildLoginPasswordRow();	
		buildApplyButton();
		// The loader shown here is dismissed from the fetch thread once the values are shown or
		// the request fails.
		DialogUtil.showCancelableLoader(
				getContext(), "", getContext().getString(R.string.please_wait));
		fetchBasicSettings();
		
	}
	
	/**
	 * Runs the network read off the UI thread, and every view update it causes is posted back
	 * through runOnUiThread, which needs getContext() to be an Activity.
	 */
	private void fetchBasicSettings() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String url=null;
					// The XML path depends on the server environment: one file for each of the two
					// environments handled.
					if(UiUtils.environment==UiUtils.ServerEnv.prod_6600){
						url="http://"+NetworkConfig.getRouterHost()+"/mark_set_basic.xml";
					}else if(UiUtils.environment==UiUtils.ServerEnv.prod_LTE){
						url="http://"+NetworkConfig.getRouterHost()+"/mark_set_basic.w.xml";
					}		
					HttpGet httpRequest = UiUtils.createHttpGet(url);
	                HttpClient httpclient = UiUtils.createHttpClient();	
	                HttpResponse httpResponse = httpclient.execute(httpRequest);
	                // Any status other than 200 is thrown so that the catch block handles it like
	                // every other failure: dismiss, toast and the fail-data broadcast.
	                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                	String result = EntityUtils.toString(httpResponse.getEntity());
	                	int i=result.indexOf("<ssid>");
	        			int e=result.indexOf("<sec_mode>");
	        			int n=result.indexOf("<wifikey>");
	        			int p=result.indexOf("<loginpwd>");
	        			// All four tags are required; if any is missing, a login page in the reply
	        			// is reported with the auth-lost broadcast and anything else with the
	        			// fail-data broadcast, and no field is updated.
	        			if(i==-1||e==-1||n==-1||p==-1){
	    	    			if(UiUtils.containsLoginPage(result)){
	    						Intent mIntent = new  Intent();  
	    						mIntent.setAction("com.sydalia.webserver.auth.lost");  
	    						getContext().sendBroadcast(mIntent);   
	    						   
	    					}else{
	    						Intent mIntent = new  Intent();  
	    						mIntent.setAction("com.sydalia.fail.get.data");  
	    						getContext().sendBroadcast(mIntent);   
	    					}
	    	    			return;
	    	    		}
	        			    	    		
	        			RouterSettings.ssid=UiUtils.extractBetween(result, "<ssid>",
	    						"</ssid>");
	        			String tmpsec_modestr=UiUtils.extractBetween(result, "<sec_mode>",
	    						"</sec_mode>");
	        			// The security value is read by position: character 0 becomes encryption
	        			// and character 2 becomes authMode, skipping index 1, so the value needs
	        			// at least three characters.
	        			RouterSettings.encryption=tmpsec_modestr.substring(0, 1);
	        			RouterSettings.authMode=tmpsec_modestr.substring(2, 3);
	        			RouterSettings.wifiKey=UiUtils.extractBetween(result, "<wifikey>",
	    						"</wifikey>");
	        			RouterSettings.loginPassword=UiUtils.extractBetween(result, "<loginpwd>",
	    						"</loginpwd>");
	        			
						((Activity) getContext()).runOnUiThread(new Runnable(){

							@Override
							public void run() {
								populateFields();
							}
							
						});
						// The dismissal is posted half a second after the populate task has been
						// queued.
						Thread.sleep(500);
						((Activity) getContext()).runOnUiThread(new Runnable(){

							@Override
							public void run() {
								DialogUtil.dismissAll();
								
							}
							
						});
	                }else{
	                	throw new Exception("HTTP status " + httpResponse.getStatusLine().getStatusCode());
	                }
	                
				}catch(Exception e){
					if(e!=null)e.printStackTrace();
					((Activity) getContext()).runOnUiThread(new Runnable(){

						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(
									getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent mIntent = new  Intent();  
							mIntent.setAction("com.sydalia.fail.get.data");  
							getContext().sendBroadcast(mIntent); 
						}
						
					});
					
				}
				
			}
			
		}).start();

		
	}

	/**
	 * Copies only non-null RouterSettings values into the inputs; the spinner adapter and listener
	 * are created once, because a non-null securityAdapter skips that block on later calls.
	 */
	private void populateFields() {
		if(RouterSettings.ssid!=null){
			this.ssidInput.setText(RouterSettings.ssid);
		}
		if(this.securityAdapter==null&&RouterSettings.encryption!=null){
			// Encryption "0" maps to Open (position 0), and any other value maps to Secure
			// (position 1).
			boolean securityModeSelected=!RouterSettings.encryption.equals("0");
			ArrayList<String> securitySpinnerItems=new ArrayList<String>();
			securitySpinnerItems.add("Open");securitySpinnerItems.add("Secure");
			securityAdapter =new TextSpinnerAdapter(securitySpinnerItems,textSize,getContext());
			this.securitySpinner.setAdapter(securityAdapter);
			securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						// Position 0 (Open) hides both key rows, and confirmSave then skips the
						// key length check because keyRow is no longer visible.
						if(arg2==0){
							keyRow.setVisibility(View.GONE);
							keyCheckRow.setVisibility(View.GONE);
						}else{
							keyRow.setVisibility(View.VISIBLE);
							keyCheckRow.setVisibility(View.VISIBLE);
						}
						
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
			// Visibility is also set directly here, so the key rows match the stored mode without
			// waiting for the listener to fire.
			if (!securityModeSelected) {
				securitySpinner.setSelection(0, true);
				keyRow.setVisibility(View.GONE);
				keyCheckRow.setVisibility(View.GONE);
			} else {
				securitySpinner.setSelection(1, true);
				keyRow.setVisibility(View.VISIBLE);
				keyCheckRow.setVisibility(View.VISIBLE);
			}
		}
		if (RouterSettings.wifiKey != null) {
			wifiKeyInput.setText(RouterSettings.wifiKey);
		}
		if (RouterSettings.loginPassword != null) {
			loginPasswordInput.setText(RouterSettings.loginPassword);
		}

	}

	EditText ssidInput;
	private void buildSsidRow(){
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView ssidLabel = new TextView(getContext());
		styleTextView(ssidLabel);
		ssidLabel.setText("Wi-Fi SSID");
		ssidLabel.setFocusableInTouchMode(true);
		UiUtils.applyFixedWidth(ssidLabel, labelWidth);
		row.addView(ssidLabel);
		ssidInput = UiUtils.addEditText(row);
		// SSID, key and login password inputs are each capped at 32 characters.
		UiUtils.setMaxLength(ssidInput, 32);
		styleTextView(ssidInput);
		container.addView(row);
	}
	Spinner securitySpinner;TextSpinnerAdapter securityAdapter;
	LinearLayout keyRow;
	private void buildSecurityRow(){
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView securityLabel = new TextView(getContext());
		styleTextView(securityLabel);
		securityLabel.setText("Security Mode");
		UiUtils.applyFixedWidth(securityLabel, labelWidth);
		row.addView(securityLabel);
		securitySpinner = new Spinner(getContext());
		securitySpinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		row.addView(securitySpinner);
		row.setPadding(0,UiUtils.dpToPx(getContext(), 10), 0, 0);
		container.addView(row);
	}
	EditText wifiKeyInput;
	LinearLayout keyCheckRow;
	/**
	 * Builds two rows, the key input and its show-key checkbox, and keeps both in fields so they
	 * can be shown or hidden together.
	 */
	private void buildWifiKeyRow(){
		keyRow = new LinearLayout(getContext());
		LinearLayout row=keyRow;
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView keyLabel = new TextView(getContext());
		styleTextView(keyLabel);
		keyLabel.setText("Wi-Fi Key");
		UiUtils.applyFixedWidth(keyLabel, labelWidth);
		row.addView(keyLabel);
		wifiKeyInput = UiUtils.addEditText(row);
		UiUtils.setMaxLength(wifiKeyInput, 32);
		styleTextView(wifiKeyInput);
		// Starts with false, which matches the unchecked checkbox, because the listener passes the
		// checked state straight through as the same argument.
		UiUtils.setPasswordMode(wifiKeyInput, false);
		int p_padding=UiUtils.dpToPx(getContext(), 10);
		row.setPadding(0,p_padding, 0, 0);
		container.addView(row);
		keyCheckRow = new LinearLayout(getContext());
		row=keyCheckRow;
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		// An empty label of labelWidth pushes the checkbox into line with the input column above
		// it.
		TextView leftSpaceLabel = new TextView(getContext());
		styleTextView(leftSpaceLabel);
		leftSpaceLabel.setText("");
		UiUtils.applyFixedWidth(leftSpaceLabel, labelWidth);
		row.addView(leftSpaceLabel);
		CheckBox cb = new CheckBox(getContext());
		styleTextView(cb);
		cb.setText("Show Wi-Fi Key");
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				UiUtils.setPasswordMode(wifiKeyInput, arg1);	
			}
			
		});
		row.addView(cb);
		row.setPadding(0, p_padding, 0, 0);
		container.addView(row);
	}
	EditText loginPasswordInput;
	private void buildLoginPasswordRow(){
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView loginPwdLabel = new TextView(getContext());
		styleTextView(loginPwdLabel);
		loginPwdLabel.setText("Login Password");
		UiUtils.applyFixedWidth(loginPwdLabel, labelWidth);
		row.addView(loginPwdLabel);
		loginPasswordInput = UiUtils.addEditText(row);
		UiUtils.setMaxLength(loginPasswordInput, 32);
		styleTextView(loginPasswordInput);
		UiUtils.setPasswordMode(loginPasswordInput, false);
		int p_padding=UiUtils.dpToPx(getContext(), 10);
		row.setPadding(0,p_padding, 0, 0);
		container.addView(row);
		LinearLayout pwdCheckRow = new LinearLayout(getContext());
		pwdCheckRow.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(pwdCheckRow);
		TextView leftSpaceLabel = new TextView(getContext());
		styleTextView(leftSpaceLabel);
		leftSpaceLabel.setText("");
		UiUtils.applyFixedWidth(leftSpaceLabel, labelWidth);
		pwdCheckRow.addView(leftSpaceLabel);
		CheckBox cb = new CheckBox(getContext());
		cb.setTextSize(textSize);
		cb.setText("Show Password");
		styleTextView(cb);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				UiUtils.setPasswordMode(loginPasswordInput, arg1);	
			}
			
		});
		pwdCheckRow.addView(cb);
		pwdCheckRow.setPadding(0, p_padding, 0, 0);
		container.addView(pwdCheckRow);
	}
	/**
	 * The button goes through confirmSave, so validation and the confirmation dialog always come
	 * before any post.
	 */
	void buildApplyButton(){
		LinearLayout row = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView applyButton = BaseTheme.createButton(getContext());
		applyButton.setText(NetworkConfig.getStringRes(getContext(),
				R.string.apply));
		UiUtils.applyWrapContent(applyButton);
		row.setPadding(0,UiUtils.dpToPx(getContext(), 10), 0, 0);
		row.setGravity(Gravity.RIGHT);
		row.addView(applyButton);
		container.addView(row);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSave();
			}
		});
	}
	@Override
	public void attachActionBar(ActionBar supportActionBar) {
		supportActionBar.setTitle("Quick Settings");
		
	}

	@Override
	public void refresh() {
		
	}

	public void saveSettings() {
		DialogUtil.showCancelableLoader(
				getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url=null;
				if (UiUtils.is6600Env()) {					
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl() + "setting_basic.xml";
					} else {
						url = MainActivity.getServerUrl()
								+ "/setting_basic.xml";
					}
				} else if (UiUtils.isLteEnv()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						url = MainActivity.getServerUrl()
								+ "wxml/setting_basic.xml";
					} else {
						url = MainActivity.getServerUrl()
								+ "/wxml/setting_basic.xml";
					}
				}
				
				StringBuffer postData = new StringBuffer();
				HttpHelper.appendParam(postData, "ssid", UiUtils.escapeQueryValue(ssidInput
						.getText().toString()));
				// Open sends enc_type 0 and wpa 0, and Secure sends enc_type 4 and wpa 3; these
				// same pairs are stored into RouterSettings if the reply confirms the mode.
				String encType, wpaValue;
				if (securitySpinner.getSelectedItemPosition() == 0) {
					encType = "0";
					wpaValue = "0";
				} else {
					encType = "4";
					wpaValue = "3";
				}
				HttpHelper.appendQueryParam(postData, "enc_type", encType);
				HttpHelper.appendQueryParam(postData, "wpa", wpaValue);
				HttpHelper.appendQueryParam(postData, "key", UiUtils.escapeQueryValue(
						wifiKeyInput.getText().toString()));
				HttpHelper.appendQueryParam(postData, "password", UiUtils.escapeQueryValue(
						loginPasswordInput.getText().toString()));

				// In the LTE environment the first post carries restart=0, and a second post with
				// restart=1 is sent only after the first succeeds.
				if (UiUtils.isLteEnv()) {
					HttpHelper.appendQueryParam(postData, "restart", "0");
				}
				HttpHelper.HttpResult response = HttpHelper.httpPost(url, postData.toString());
				final int	performenceSuccess;
				// A code of 0 from HttpHelper is treated as a usable reply; any other code goes
				// straight to the failure toast.
				if (response.code==0) {
				    // 读取服务器返回结果			  
				    String result = response.body;
					//判断save命令是否执行成功
					String save_ret;
					// A reply without an ssid element counts as failure: a login page triggers the
					// auth-lost toast and broadcast, and anything else goes to showDataFailure,
					// and both paths return before the shared UI task below.
					if((save_ret=UiUtils.extractBetween(result, "<ssid>", "</ssid>"))==null){
						if(UiUtils.containsLoginPage(result)){
							((Activity) getContext()).runOnUiThread(new Runnable(){

								@Override
								public void run() {
									Toast.makeText(
											getContext(),
											R.string.auth_lost,
											Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
									
								}
								
							});
	                
							Intent mIntent = new  Intent();  
							mIntent.setAction("com.sydalia.webserver.auth.lost");  
							getContext().sendBroadcast(mIntent);  
							return;  
						}else{
							HttpHelper.showDataFailure(getContext());
							return;
						}
					}else{
						try {
							// A numeric ssid result above zero means the SSID was saved; a
							// non-numeric value throws, is printed and is skipped, and processing
							// continues.
							if (Integer.valueOf(save_ret) > 0) {
								//save命令执行成功则更新RouterSettings相应数据
								RouterSettings.ssid = ssidInput
										.getText().toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Each remaining field is stored only if the reply contains its element with
					// the literal value 1, so fields the router did not save keep their old
					// RouterSettings values.
					if (result.indexOf("<sec_mode>1</sec_mode>") != -1) {
						RouterSettings.encryption = encType;
                        RouterSettings.authMode = wpaValue;
					}
					if (result.indexOf("<key>1</key>") != -1) {
						RouterSettings.wifiKey = wifiKeyInput
								.getText().toString();
					}
					if (result.indexOf("<login_pwd>1</login_pwd>") != -1) {
						RouterSettings.loginPassword=loginPasswordInput.getText()
								.toString();
					}

					// Success is recorded once the reply has been parsed, whatever the per-field
					// flags said.
					performenceSuccess=1;
					if (UiUtils.isLteEnv()) {
						StringBuffer lteData = new StringBuffer();
						HttpHelper.appendParam(lteData, "ssid", UiUtils.escapeQueryValue(ssidInput.getText().toString()));
						HttpHelper.appendQueryParam(lteData, "enc_type", encType);
						HttpHelper.appendQueryParam(lteData, "wpa", wpaValue);
						HttpHelper.appendQueryParam(lteData, "key", UiUtils.escapeQueryValue(wifiKeyInput.getText().toString()));
						HttpHelper.appendQueryParam(lteData, "password", UiUtils.escapeQueryValue(loginPasswordInput.getText().toString()));
						HttpHelper.appendQueryParam(lteData, "restart", "1");
						// The reply to the restart post is not read, so it cannot change the
						// outcome.
						HttpHelper.httpPost(url, lteData.toString());
					}
				} else {
					performenceSuccess=0;
				}
				((Activity) getContext()).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// On success the activity returns RESULT_OK with a boolean "END?" extra
						// set to true and finishes; every branch then dismisses the loader.
						if(performenceSuccess==1){
							Toast.makeText(
									getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT)
									.show();
							// 设置保存操作成功，返回上一层
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("END?", true);
							intent.putExtras(bundle);
							((Activity) getContext()).setResult(
									Activity.RESULT_OK, intent);
							((Activity) getContext())
									.finish();
						}else if(performenceSuccess==0){
							Toast.makeText(
									getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT)
									.show();
						}else if(performenceSuccess==-1){
							Toast.makeText(
									getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT)
									.show();
						}
						DialogUtil.dismissAll();
						
					}
					
				});

			}
			
		}).start();

	}

	/**
	 * Checks lengths with UiUtils.utf8ByteLength: SSID at least 4, login password at least 5, and
	 * key at least 8 only while keyRow is visible, so with Open selected an empty key passes.
	 */
	public void confirmSave() {
		if(UiUtils.utf8ByteLength(ssidInput.getText().toString())<4){
			Toast.makeText(getContext(), "ssid too short", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if(keyRow.getVisibility()==View.VISIBLE&&UiUtils.utf8ByteLength(wifiKeyInput.getText().toString())<8){
			Toast.makeText(getContext(),
					"Wi-Fi key length at least 8", Toast.LENGTH_SHORT).show();
			return;
		}
		if(UiUtils.utf8ByteLength(loginPasswordInput.getText().toString())<5){
			Toast.makeText(getContext(),
					"login password length at least 5", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the positive button starts saveSettings; the negative button just closes the
		// dialog.
		new AlertDialog.Builder(getContext()).setMessage(
				"The Wi-Fi module will be reset, it will cause the Wi-Fi disconnection.Sure to continue?")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								saveSettings();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}


}
