/*
 * Edits the router's MAC filter through a mode spinner (disabled, blacklist, whitelist), an
 * editable MAC list and, when the router reports users, a tappable user list. The constructor
 * builds the fixed rows, shows a loader and calls initViews. initViews downloads the settings on a
 * worker thread, stores them in static RouterSettings fields, then runs buildViews on the UI
 * thread to fill the spinner and macList. Tapping a user appends that user's MAC unless filtering
 * is off or the MAC is already listed. saveMacList rejects duplicates, posts the mode and
 * addresses, and finishes the activity on success.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.wc.myacharengine.model.RowData;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingMacFilterSetting extends WdgLinearLayout implements AdapterView.OnItemClickListener,Refreshable {
	Spinner modeSpinner;
	MACLayout macLayout;
	/**
	 * Backing list for the MAC editor: the addresses loaded from the router, plus the placeholder
	 * entry when fewer than ten are present.
	 */
	ArrayList<String> macList = new ArrayList<String>();
	TextSpinnerAdapter filterModeAdapter;
	UserListIpMAC macListView;
	TextView helpText;

    public static int labelWidth = 20;
	
	public SettingMacFilterSetting(Context context) {
		super(context);

        this.modeSpinner = FormBuilder.addSpinnerRow(this.scrollContent,
                context.getString(R.string.macfiltersetting_macfiltermode));

        FormBuilder.addCaptionText(this.scrollContent,
                context.getString(R.string.macfiltersetting_warning));
        this.macLayout = new MACLayout(this.getContext(), macList);
        UiUtils.applyMatchWidthWrapHeight(this.macLayout);
        this.scrollContent.addView(macLayout);
        this.helpText = FormBuilder.addCaptionText(this.scrollContent,
                context.getString(R.string.macfiltersetting_macfiltermode_help));

		Button button = FormBuilder.addButton(this.bottomContainer, context.getString(R.string.apply));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SettingMacFilterSetting.this.saveMacList();
			}
		});

		// Closes any dialog still open before showing this screen's loader, which initViews later
		// dismisses.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		this.initViews();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is not a user; other rows map to users at position - 1, so tapping row 3 picks
		// users.get(2).
		if (position == 0) {
			return;
		}
		int index = position - 1;
		// In disabled mode (position 0), nothing is added and the help text is hidden.
		if (this.modeSpinner.getSelectedItemPosition() == 0) {
			this.helpText.setVisibility(View.GONE);
			return;
		}
		ArrayList<String> macs = this.macLayout.macList.items;
		UserInfo user = this.macListView.users.get(index);
        boolean exists = false;
		// Matching uses UiUtils.macEquals rather than equals; a match leaves the list unchanged.
		for (int i=0; i<macs.size(); i++) {
            if (UiUtils.macEquals(macs.get(i), user.mac)) {
                exists = true;
				break;
			}
		}
		if (exists) {
			return;
		}
        this.macLayout.macList.addItem(user.mac);
		this.helpText.setVisibility(View.VISIBLE);
	}
	
	private void buildViews() {
		// initViews fills RouterSettings before this runs; a null user list means no user panel is
		// added.
		if (RouterSettings.userList != null) {
			ScreenDimens screenDimens = ScreenDimens.getInstance(context);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
			layout.setPadding(0, screenDimens.size8dp, 0, screenDimens.size15dp);
			
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Inserted at index 0, so the user panel sits above the mode spinner and the MAC
            // editor.
            this.scrollContent.addView(layout, 0, lp);
            
            this.macListView = new UserListIpMAC(this.getContext(), RouterSettings.userList);
            UiUtils.applyMatchWidthWrapHeight(this.macListView);
            this.macListView.setOnItemClickListener(this);
            layout.addView(this.macListView);
		}

		if (RouterSettings.mode != null) {
			// Created only once, so a repeated build keeps the existing adapter and its items.
			if (this.filterModeAdapter == null) {
	    		ArrayList<String> listTime = new ArrayList<String>();
	    		listTime.add(this.getContext().getResources().getString(R.string.macfiltersetting_disable));
	    		listTime.add(this.getContext().getResources().getString(R.string.macfiltersetting_blacklist));
	    		listTime.add(this.getContext().getResources().getString(R.string.macfiltersetting_whitelist));
	    		this.filterModeAdapter = new TextSpinnerAdapter(listTime, 15, this.getContext());
	    		this.modeSpinner.setAdapter(this.filterModeAdapter);
			} 
			this.modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            // Mode 0 is disabled and hides the editor and help; blacklist (1) and
		            // whitelist (2) show the editor and redraw its list.
		            if (position == 0) {
		            	SettingMacFilterSetting.this.macLayout.setVisibility(View.GONE);
		            	SettingMacFilterSetting.this.helpText.setVisibility(View.GONE);
		            } else {
		            	SettingMacFilterSetting.this.macLayout.setVisibility(View.VISIBLE);
		            	SettingMacFilterSetting.this.macLayout.refreshList();
		            	SettingMacFilterSetting.this.helpText.setVisibility(View.VISIBLE);
		            }
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
	        // The mode arrives from the router as text and is parsed as an int; only 0, 1 and 2
	        // change the selection, and other values leave the spinner where it is.
	        int value = Integer.valueOf(RouterSettings.mode);
	        if (value > -1 && value < 3) {
	            this.modeSpinner.setSelection(
	    				value, true);
	        }		
	        
	        // Cleared and refilled in place, because this same list object was passed to the
	        // MACLayout constructor.
	        this.macList.clear();
	        for (int i=0; i<RouterSettings.macAddresses.size(); i++) {
	        	this.macList.add(RouterSettings.macAddresses.get(i));
	        }
	        // placeholder entry that marks the slot for a new address
	        if (this.macList.size() < 10) {
	        	// Added only below ten entries: three stored addresses give a four-entry list with
	        	// this marker at index 3, while ten give no marker.
	        	this.macList.add("xx-kk");
	        }
	        if (value != 0) {
	        	this.macLayout.refreshList();
	        	this.helpText.setVisibility(View.VISIBLE);
	        } else {
	            this.macLayout.setVisibility(View.GONE);
	            this.helpText.setVisibility(View.GONE);
            }
		}
 	}
	
	private List<RowData> getData() {
		List<RowData> rowList = new ArrayList<RowData>();
		for (int i=0; i<20; i++) {
			rowList.add(new RowData("\ufffd\u01ba\ufffd\ufffd\u02bb--" + i,
					"\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--" + i, "\ufffd\u2eea\u00b7" + i + "\ufffd\ufffd",
					"\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd" + i + "\ufffd\ufffd"));
		}
		return rowList;
	}

	static String defaultUrl;
	
	public void initViews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// One XML document carries the filter mode, the user list and the MAC
					// addresses; a non-200 status is thrown so it takes the shared failure path
					// below.
					HttpGet httpGet = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_set_mac.w.xml"); 								
					HttpResponse response = UiUtils.createHttpClient().execute(httpGet);					
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
					}	
					String content = EntityUtils.toString(response.getEntity());
					
					// All three tags must be present; otherwise nothing is stored and the
					// login-page check below decides the outcome.
					if (content.indexOf("<user_cnt>") != -1
							&& content.indexOf("mac_addr") != -1
							&& content.indexOf("<mode>") != -1) {
						RouterSettings.userCount = UiUtils.extractBetween(content, "<user_cnt>", "</user_cnt>");
						RouterSettings.userList = UserInfo.parseUserList(content);
						RouterSettings.mode = UiUtils.extractBetween(content, "<mode>", "</mode>");				
						
	                    RequestInfo info = new RequestInfo();
	                    info.text = content ;
	                    
	                    RouterSettings.macAddresses = new ArrayList<String>();
	                    new ArrayList<String>();
						ArrayList<String> macList = RouterSettings.macAddresses;
						// The loop reuses content and ends with it null; the login-page check
						// below reads content only when ok is false, which is only when this loop
						// did not run. Entries equal to "-" are skipped.
						while ((content = UiUtils.extractFromBuffer(info, "<mac_addr>", "</mac_addr>")) != null) {
							if (content.equals("-")) {
								continue;
							}
							macList.add(content);
						}
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Views are built on the UI thread only after the static fields
								// are set, since buildViews reads them.
								SettingMacFilterSetting.this.buildViews();
							}
						});
						ok = true;
	                                       
					}
					// A login page instead of data broadcasts the auth-lost action and returns
					// before the loader dismissal further down.
					if (!ok && UiUtils.containsLoginPage(content)) {
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return ;
					}
					// Waits half a second before dismissing the loader.
					Thread.sleep(500);
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							DialogUtil.dismissAll();
						}
					});
				} catch (final Exception exception) {
					if (exception != null) {
						exception.printStackTrace();
					}
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            // Any exception, including the non-200 case above, dismisses the
                            // loader, shows a toast and broadcasts the fail-get-data action.
                            DialogUtil.dismissAll();
                            Toast.makeText(SettingMacFilterSetting.this.getContext(), R.string.getting_data_failed,
                                    Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();
	}

	public void saveMacList() {
		// Compares every entry with each later one using exact string equality and skips "-"; for
		// example, ["aa","-","aa"] stops at i=0, j=2 with a duplicate toast, and no request is
		// sent.
		for (int i=0; i<this.macList.size(); i++) {
			String mac1 = this.macList.get(i);
			if (mac1.equals("-")) {
				continue;
			} 
			for (int j=i+1; j<this.macList.size(); j++) {
				String mac2 = this.macList.get(j);
				if (mac2.equals("-")) {
					continue;
				}
                if (!mac1.equals(mac2)) {
					continue;
				}
				Toast.makeText(this.getContext(), 
                        NetworkConfig.getStringRes(this.getContext(), R.string.macfiltersetting_macfiltermode_macaddressduplicate),
								Toast.LENGTH_SHORT).show();
				return;
			}
		}
        // The loader is shown only after validation passes; every path through the thread below
        // dismisses it.
        DialogUtil.showCancelableLoader(this.getContext(), "", this.getContext().getString(R.string.please_wait));

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean successed = false;
				String mode = null;
				try {
					HttpPost httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "wxml/set_mac.xml");
					List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
					// The spinner position is sent as the mode value (0 disabled, 1 blacklist, 2
					// whitelist), matching the adapter order in buildViews.
					mode = String.valueOf(SettingMacFilterSetting.this.modeSpinner.getSelectedItemPosition());
					postDatas.add(new BasicNameValuePair("mode", mode));
					String data;
					for (int i=0; i<SettingMacFilterSetting.this.macList.size(); i++) {
						String item = SettingMacFilterSetting.this.macList.get(i);
						// Posting stops at the placeholder, so the entries before it become mac0,
						// mac1 and so on; ["A","B","xx-kk"] posts mode, mac0=A and mac1=B.
						if (item.equals("xx-kk")) {
							break;
						}
						data = "mac" + String.valueOf(i);
						postDatas.add(new BasicNameValuePair(data, item));
					}
					
					StringEntity postEntity = new UrlEncodedFormEntity(postDatas, "UTF-8");
					httpPost.setEntity(postEntity);
					HttpResponse response = UiUtils.createHttpClient().execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String content = EntityUtils.toString(response.getEntity(), "UTF-8");
						// A login page in the reply toasts the auth-lost message, dismisses the
						// loader and broadcasts the auth-lost action, and shows neither the
						// success nor the failure toast.
						if (UiUtils.containsLoginPage(content)) {
							((Activity)SettingMacFilterSetting.this.getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SettingMacFilterSetting.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
								}
							});
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							SettingMacFilterSetting.this.getContext().sendBroadcast(intent);
							return;
						}
						// The cached mode is updated only when the reply contains <mode>1</mode>;
						// otherwise RouterSettings.mode keeps its previous value.
						if (content.indexOf("<mode>1</mode>") != -1) {
							RouterSettings.mode = mode;
						}
	                    // Stores a reference to this screen's own list, placeholder included, not
	                    // a copy.
	                    RouterSettings.macAddresses = macList;
						successed = true;
					}
				} catch (Exception exception) {
					((Activity)SettingMacFilterSetting.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            // On an exception the result toast below is skipped, and the thread
                            // returns after broadcasting the fail-get-data action.
                            DialogUtil.dismissAll();
                            Toast.makeText(SettingMacFilterSetting.this.getContext(), R.string.ddnssetting_warn_lostconnect,
                                    Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SettingMacFilterSetting.this.getContext().sendBroadcast(intent);						
						}
					});
					return;
				}
				// A non-200 status reaches this point with successed still false and shows the
				// failure toast.
				final boolean succeeded = successed;
				((Activity)SettingMacFilterSetting.this.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (succeeded) {
                            // On success the hosting activity is finished, which closes this
                            // screen.
                            Toast.makeText(SettingMacFilterSetting.this.getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity)SettingMacFilterSetting.this.getContext()).finish();
						} else {
                            Toast.makeText(SettingMacFilterSetting.this.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}

	@Override
	public void refresh() {
		
	}
	 
}
