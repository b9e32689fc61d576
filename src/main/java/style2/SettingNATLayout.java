/*
 * Builds a scrolling screen for the router's NAT mode: a description, a radio row with Symmetric
 * and Cone, and an Apply button. The constructor sizes the label text, builds the views, shows a
 * loader and calls fetchNatSettings. That method reads the router's XML on a worker thread and
 * checks the matching radio button on the UI thread through selectNatMode. Apply calls
 * submitNatSettings, which posts the chosen mode and closes the activity when the reply confirms
 * it. The radio buttons must exist before either network call reaches them.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingNATLayout extends MTSCmnLayout_WithScroll implements Refreshable {
	/**
	 * Starts at 15 and is replaced by computeTextSize before any label is built.
	 */
	int labelTextSize = 15;
	
	/**
	 * Static, so every constructor run overwrites the value for all readers.
	 */
	public static int labelWidth = 20;
	
	LinearLayout contentLayout;
	RadioButton symmetricRadio,coneRadio;
	public SettingNATLayout(Context context){
		super(context);
		
		//拿到恰当的字号大小
		computeTextSize();
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(),labelTextSize));
		float len = p.measureText("NAT MODE :");
		// Measured width plus 10dp, rounded. The radio row below is given the raw width len, not
		// this value.
		labelWidth = (int) (UiUtils.dpToPx(getContext(),10) + len + 0.5f);
		
		int padding = UiUtils.dpToPx(getContext(),10); 
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setPadding(padding, padding, padding, padding);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);

		TextView label = new TextView(getContext());
		label.setTextSize(13);
		label.setTextColor(Color.BLACK);
		label.setText("Symmetric NAT is often deployed in gateways where higher security requirements exist.Cone NAT provides lower security,but it allows some applications to perform correctly and is more compatible with consumer applications, including applications on gaming devices.");
		contentLayout.addView(label);

		// The returned list is read by position: index 0 is the row view, and indexes 3 and 4 are
		// the Symmetric and Cone buttons.
		ArrayList<Object> rst = TextSizeUtil.createRadioRow(getContext(),(int)len,"NAT Mode","Symmetric","Cone",labelTextSize);
		ViewGroup nameRow = (ViewGroup)rst.get(0);
		symmetricRadio = (RadioButton)rst.get(3);
		coneRadio = (RadioButton)rst.get(4);
		contentLayout.addView(nameRow);
			
		addApplyButton();
		
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		fetchNatSettings();
	}

	/**
	 * Lets TextSizeUtil shrink the 15sp default so the long sample text fits in bold alongside a
	 * 70dp allowance on this screen.
	 */
	private void computeTextSize() {
		labelTextSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), labelTextSize, UiUtils.dpToPx(getContext(),70), "-RESET  FACTORY DEFAULT SETTING-");
	}

	@Override
	public void attachActionBar(ActionBar actionbar) {
		actionbar.setTitle( "NAT Settings" );
	}
	void addApplyButton(){
		LinearLayout row = new LinearLayout(getContext());
		row.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);
		UiUtils.applyMatchWidthWrapHeight(row);
		
		TextView label = BaseTheme.createButton(getContext());
		label.setText( NetworkConfig.getStringRes(getContext(), R.string.apply ) );
		UiUtils.applyWrapContent(label);
		
		row.setGravity(Gravity.RIGHT);
		row.addView(label);
		contentLayout.addView(row);
		
		label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submitNatSettings();				
			}
		});
	}
	
	/**
	 * Reads the current NAT mode off the UI thread, then hands the value to selectNatMode through
	 * runOnUiThread.
	 */
	public void fetchNatSettings(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String request = null;
				try
				{			
					// The LTE build reads the NAT value from the system settings page; the 6600
					// build reads a dedicated NAT page.
					if( UiUtils.isLteEnv() )
						request = "http://"+NetworkConfig.getRouterHost()+"/mark_set_sys.w.xml";
					else if( UiUtils.is6600Env() )
						request = "http://"+NetworkConfig.getRouterHost()+"/mark_set_nat.xml";
					
					HttpGet httpGet = UiUtils.createHttpGet(request); 
					HttpClient client = UiUtils.createHttpClient();
					
					HttpResponse response = client.execute(httpGet);					
					if(response.getStatusLine().getStatusCode() == 200){
						String strResult = EntityUtils.toString(response.getEntity());
						final String content = strResult;
						boolean containsData = false;
						
						// Both the dsc and nat markers must be present, or the reply counts as
						// having no data.
						if(content.indexOf("<dsc>") != -1 && content.indexOf("<nat>") != -1){
							containsData = true;
						}
						//存在查找数据
						if(containsData){
							// The value is extracted on the worker thread and held in a final
							// local so the UI-thread runnable can read it.
							final String nat = UiUtils.extractBetween(content, "<nat>", "</nat>");
							
							((Activity)getContext()).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									selectNatMode(nat);
								}
							});
						}else{
							// Without data, the code broadcasts either auth-lost or failed-data
							// and returns before the delayed dismissal below.
							if( UiUtils.containsLoginPage(content) ){
								//重新登录
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}else{
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
								return;
							}
							
						}

						Thread.sleep(500);
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								DialogUtil.dismissAll();								
							}
						});
					}else{
						// A non-200 status is thrown so that it reaches the catch block, which
						// shows the failure toast and sends the failure broadcast.
						throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
					}
				}
				catch(Exception e){
					if(e != null) e.printStackTrace();
					//发送,收取值失败
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
				
				return;
			}
		}).start();
	}
	/**
	 * Only the exact text "1" checks Cone. Any other value, such as "0" or an empty string, checks
	 * Symmetric.
	 */
	private void selectNatMode(String nat) {
		if(nat.equals("1")){
			coneRadio.setChecked(true);
		}else{
			symmetricRadio.setChecked(true);
		}
	}
	/**
	 * Shows a loader, posts the chosen mode on a worker thread, and reports the result on the UI
	 * thread.
	 */
	public void submitNatSettings(){
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait) );		
		new Thread(new Runnable(){
			@Override
			public void run() {		
					HttpPost httpPost = null;
					boolean success = false;
					
					try{
						if( UiUtils.isLteEnv() )
							httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl()+"/wxml/set_sys.xml");
						else if( UiUtils.is6600Env()  )
							httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl()+"set_nat.xml");
						
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// The nat field goes to set_sys.xml (LTE) or set_nat.xml (6600).
						if( UiUtils.isLteEnv() || UiUtils.is6600Env() ){
							// If neither button is checked, no nat field is added and the form is
							// posted empty.
							if(coneRadio.isChecked()){
								nvps.add(new BasicNameValuePair("nat", "1"));
							}else if(symmetricRadio.isChecked()){
								nvps.add(new BasicNameValuePair("nat", "0"));
							}
						}
						
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,"UTF-8");
						httpPost.setEntity(entity);
						
						HttpClient client = UiUtils.createHttpClient();					
						HttpResponse response = client.execute(httpPost);
						// For a non-200 status, success stays false and the failure toast is
						// shown.
						if(response.getStatusLine().getStatusCode() == 200){
							String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
							final String content = strResult;
							
							if( UiUtils.containsLoginPage(content)  ){
								((Activity)getContext()).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
										DialogUtil.dismissAll();
									}
								});
								//重新登录Web界面
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
							//判断有无关键字段
							if( UiUtils.extractTag(content, "nat") == null){
								com.http.HttpHelper.showDataFailure(getContext());
								return;
							}
							
							// Success requires the reply's nat=1, the router's flag for a saved
							// field, whichever mode was chosen.
							if(content.indexOf("<nat>1</nat>") != -1)	success = true;

						}					
							
					}catch(Exception e){
						if(e != null) 	e.printStackTrace();
					}

					// Copied into a final local so the UI-thread runnable can read the worker's
					// result.
					final boolean succeeded = success;
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(succeeded){
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();

								((Activity)getContext()).finish();
							}else
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							
							DialogUtil.dismissAll();
						}
					});
					
					return;
			}
		}).start();
	}
	
	@Override
	public void refresh() {
	}
}
