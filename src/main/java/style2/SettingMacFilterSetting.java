/*
 * Builds a scrolling screen for the router's MAC filter: a mode spinner, a short description, a
 * list of MAC slots and an Apply button, with a list of known clients inserted on top once data
 * arrives. The constructor builds the views, shows a loader and calls fetchMacSettings. That
 * method reads the router's XML on a worker thread, stores the user count, user list, mode and MAC
 * addresses in RouterSettings' static fields, and then runs loadSavedSettings on the UI thread.
 * Tapping a client copies its MAC into the first free slot. Apply posts the chosen mode and the
 * filled slots through submitMacSettings. The views must exist before loadSavedSettings runs,
 * because it writes into modeSpinner and macLayout.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.wc.myacharengine.model.RowData;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.MACLayout;
import com.zennora.set.UserListIpMAC;
import com.zennora.set.RouterSettings;
import com.zennora.set.TextSpinnerAdapter;
import com.zennora.set.UserInfo;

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

public class SettingMacFilterSetting extends MTSCmnLayout_WithScroll  implements AdapterView.OnItemClickListener,Refreshable{
	LinearLayout contentLayout;
	Spinner modeSpinner;
	TextSpinnerAdapter modeAdapter;
	MACLayout macLayout;
	/**
	 * Holds the slot values shown by macLayout. It starts as ten "-" placeholders, is refilled
	 * from the router's addresses in loadSavedSettings, and its non-placeholder entries are what
	 * Apply sends.
	 */
	ArrayList<String> macList = new ArrayList<String>();
	UserListIpMAC userList;
	/**
	 * Static, so every constructor run overwrites the value for all readers.
	 */
	public static int labelWidth = 20;

	public SettingMacFilterSetting(Context context) {
		super(context);

		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(),
				15));
		// The width is measured with the same bold face and 15sp size used for the label, so the
		// fixed label column fits the text.
		float len = p.measureText("MAC Filter Mode:");
		// Adds 10dp of slack and rounds to the nearest pixel. For example, a measured width of
		// 120px plus 20px for 10dp gives (int)(140.5) = 140.
		labelWidth = (int) (UiUtils.dpToPx(getContext(),10) + len + 0.5f);

		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dpToPx(getContext(),10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setPadding(padding, padding, padding, padding);
		contentLayout.setLayoutParams(params);

		addView(contentLayout);

		// 10 elements
		fillPlaceholders(macList);

		// Rows are appended top to bottom in this order. The client list is inserted later at
		// index 0, above all of them.
		addModeRow();
		addDescription();
		addMacLayout();
		addApplyButton();

		// Closes any dialog still open before showing the loader that fetchMacSettings' worker
		// dismisses when it finishes.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		fetchMacSettings();
	}

	@Override
	public void attachActionBar(ActionBar actionbar) {
		actionbar.setTitle("MAC Filter");
	}

	// "-" marks an empty MAC slot
	void fillPlaceholders(ArrayList<String> filliing) {
		// Ten slots, matching the field names mac0 to mac9 that submitMacSettings can post.
		for (int i = 0; i < 10; ++i) {
			filliing.add("-");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on row 0 are ignored. The remaining rows are shifted down by one, so list row 1
		// maps to userList.users index 0.
		if(position == 0){
			return;
		}
		position--;

		// Spinner position 0 is Disable, where the slot list is hidden. MACs are only added in
		// Black list or White list mode.
		if (modeSpinner.getSelectedItemPosition() != 0 ) {
			// 如果这个MAC地址在当前列表中存在,则不予添加
			ArrayList<String> current = macLayout.macList.items;
			boolean exist = false;
			UserInfo usr = userList.users.get(position);
			for (int i = 0; i < current.size(); ++i) {
				String macItem = current.get(i);
				// Compares with macEquals rather than String.equals, so a client whose MAC is
				// already in any slot is not added twice.
				if (UiUtils.macEquals(macItem,usr.mac)) {
					exist = true;
					break;
				}
			}
			if (exist) {
				return;
			}
			// 放到第一个空位
			for (int i = 0; i < current.size(); i++) {
				String macItem = current.get(i);

				// If no slot holds "-", the loop finds nothing and the tapped MAC is dropped.
				if (macItem.equals("-")) {
					// Removing and then inserting at the same index keeps the list length and
					// every other slot's position unchanged.
					current.remove(i);
					current.add(i,usr.mac);
					macLayout.macList.refresh();
					break;
				}
			}
		}

	}
	/**
	 * Applies the RouterSettings values parsed by fetchMacSettings to the views. It must run on
	 * the UI thread after the constructor has built modeSpinner and macLayout.
	 */
	private void loadSavedSettings() {
		if(RouterSettings.userList != null){
			userList = new UserListIpMAC(getContext(),RouterSettings.userList);
			UiUtils.applyMatchWidthWrapHeight(userList);
			int padding = UiUtils.dpToPx(getContext(),5);
			BaseTheme.applyBorder(userList);
			userList.setPadding(padding,padding,padding,padding);
			userList.setOnItemClickListener(this);
			// Index 0 places the client list above the mode row.
			contentLayout.addView(userList,0);
		}
		if(RouterSettings.mode != null){
			// The adapter is built once and reused on later loads. Its item order makes the
			// spinner position equal the mode value: 0, 1 or 2.
			if(modeAdapter == null){
				ArrayList<String> data = new ArrayList<String>();
				data.add("Disable");
				data.add("Black list");
				data.add("White list");
				modeAdapter = new TextSpinnerAdapter(data, 15, getContext());
				modeSpinner.setAdapter(modeAdapter);
			}
			
				
			// The listener is attached before setSelection below, so the programmatic selection
			// also shows or hides macLayout.
			modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						macLayout.setVisibility(View.GONE);
					} else {
						macLayout.setVisibility(View.VISIBLE);
						// Rebinds macLayout to macList each time a filtering mode is chosen, so it
						// shows the current slot values.
						macLayout.setMacList(macList);

						macLayout.refreshList();
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
				
			// The router's mode text is parsed as an integer. Only values 0 to 2 move the spinner;
			// others leave it where it was.
			int mode = Integer.valueOf(RouterSettings.mode);
			if(mode > -1 && mode < 3){
				modeSpinner.setSelection(mode,true);
			}
			// Clearing first drops the ten placeholders, so the slots now hold exactly the
			// router's addresses.
			macList.clear();
			for(int i = 0;i<RouterSettings.macAddresses.size();++i){
				macList.add(RouterSettings.macAddresses.get(i));
			}
			
			// Mode 0 keeps the slot list hidden. Any other value refreshes it with the new
			// addresses.
			if( mode != 0 ){
				macLayout.refreshList();
			}else{
				macLayout.setVisibility(View.GONE);
			}
		}

	}
	private List<RowData> getData() {
		List<RowData> list = new ArrayList<RowData>();
		for (int i = 0; i < 20; ++i) {
			RowData item = new RowData("\ufffd\u01ba\ufffd\ufffd\u02bb--" + i,
					"\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--" + i, "\ufffd\u2eea\u00b7" + i + "\ufffd\ufffd",
					"\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd" + i + "\ufffd\ufffd");
			list.add(item);
		}
		return list;
	}
	/**
	 * Runs the network read on a new thread and reports back through runOnUiThread, because views
	 * may only be touched on the UI thread.
	 */
	public void fetchMacSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String request = null;
				try {
					// The endpoint depends on the device environment: the LTE build reads the
					// .w.xml page and the 6600 build reads the plain .xml page.
					if (UiUtils.isLteEnv()) {
						request = "http://" + NetworkConfig.getRouterHost()
								+ "/mark_set_mac.w.xml";
					} else if (UiUtils.is6600Env()) {
						request = "http://" + NetworkConfig.getRouterHost()
								+ "/mark_set_mac.xml";
					}

					HttpGet httpGet = UiUtils.createHttpGet(request);
					HttpClient client = UiUtils.createHttpClient();
					HttpResponse response = client.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						final String content = strResult;
						boolean success = false;
						boolean containsData = false;
						// All three markers must be present. A page lacking any of them is treated
						// as a failed read.
						if (content.indexOf("<user_cnt>") != -1
								&& content.indexOf("mac_addr") != -1
								&& content.indexOf("<mode>") != -1) {
							containsData = true;
						}

						// 存在查找数据
						if (containsData) {
							RouterSettings.userCount = UiUtils
									.extractBetween(content, "<user_cnt>",
											"</user_cnt>");
							RouterSettings.userList = UserInfo
									.parseUserList(content);
							RouterSettings.mode = UiUtils.extractBetween(
									content, "<mode>", "</mode>");
							RequestInfo reqInfo = new RequestInfo();
							reqInfo.text = content;
							RouterSettings.macAddresses = new ArrayList<String>();
							String mac;
							ArrayList<String> macs = new ArrayList<String>();
							macs = RouterSettings.macAddresses;
							// Each pass takes the next mac_addr value into the list. The loop ends
							// only when extractFromBuffer returns null, and only then is
							// loadSavedSettings posted.
							while (true) {
								mac = UiUtils.extractFromBuffer(reqInfo,
										"<mac_addr>", "</mac_addr>");
								if (mac == null) {
									((Activity) getContext())
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													loadSavedSettings();
												}
											});
									break;
								}
								macs.add(mac);
							}

							// 表示该步操作完成
							success = true;
						}

						final boolean succeeded = success;

						if (!succeeded) {
							// A login page means the session has ended. The auth-lost broadcast is
							// sent and the method returns before the delayed dismissal below.
							if (UiUtils.containsLoginPage(content)) {
								// 重新登录
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
							((Activity) getContext()).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									DialogUtil.dismissAll();
									Toast.makeText(
											getContext(),
											R.string.getting_data_failed,
											Toast.LENGTH_SHORT).show();
									
									//告诉父类,获取数据失败
									Intent intent = new Intent();
									intent.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(intent);
									return;
								}
							});
						}

						// 延时500ms
						// 关闭所有的对话框
						Thread.sleep(500);
						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
									}
								});

					} else {
						// A non-200 status is thrown so that it reaches the same catch block as
						// network errors, which shows the failure toast and sends the failure
						// broadcast.
						throw new Exception("HTTP status "
								+ response.getStatusLine().getStatusCode());
					}

				} catch (Exception e) {
					// Any exception, including one from parsing, ends in a failure toast,
					// dismissed dialogs and the failed-data broadcast to the host.
					if(e != null)
						e.printStackTrace();
					((Activity) getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(
									getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							
							//告诉父类,获取数据失败
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
							return;
						}
					});
				}
				return;
			}
		}).start();

	}
	/**
	 * Shared styling for the black 15sp left-aligned labels. addDescription overrides the size
	 * afterwards.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(15);
		label.setGravity(Gravity.LEFT);
	}
	private void addModeRow() {
		int padding = UiUtils.dpToPx(getContext(),5);;
		LinearLayout row = new LinearLayout(getContext());
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);

		TextView label = new TextView(getContext());
		styleLabel(label);
		label.setText("MAC Filter Mode");
		// The fixed width is the labelWidth measured in the constructor, which keeps the spinner
		// starting at a set offset.
		UiUtils.applyFixedWidth(label, labelWidth);
		row.addView(label);

		modeSpinner = new Spinner(getContext());
		UiUtils.applyMatchWidthWrapHeight(modeSpinner);

		row.addView(modeSpinner);
		
		contentLayout.addView(row);
		
		
	}
	private void addDescription() {
		int padding = UiUtils.dpToPx(getContext(),5);
		TextView label = new TextView(getContext());
		label.setPadding(padding, 0,padding,padding);
		styleLabel(label);
		label.setTextSize(13);
		label.setText("You can control and manage the clients that access the wireless local area network (WLAN) to improve the security performance of the WLAN.");
		contentLayout.addView(label);
	}
	private void addMacLayout() {
		// The slot view is built on macList, the same list object that the Apply step reads.
		macLayout = new MACLayout(getContext(), macList);
		UiUtils.applyMatchWidthWrapHeight(macLayout);
		contentLayout.addView(macLayout);
	
	}
	private void addApplyButton() {
		LinearLayout row = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(row);

		TextView label = BaseTheme.createButton(getContext());
		label.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
		UiUtils.applyWrapContent(label);

		row.setGravity(Gravity.RIGHT);
		row.addView(label);

		row.setPadding(0, UiUtils.dpToPx(getContext(),10), 0, 0);
		contentLayout.addView(row);

		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMacSettings();
			}
		});
	}
	/**
	 * Shows a loader, posts the settings on a worker thread, then reports on the UI thread. It
	 * closes the activity only when the router's reply confirms the save.
	 */
	public void submitMacSettings() {
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httpPost = null;
				boolean success = false;

				try {
					if (UiUtils.is6600Env()) {
						httpPost = UiUtils.createHttpPost(MainActivity
								.getServerUrl() + "set_mac.xml");
					} else if (UiUtils.isLteEnv()) {
						httpPost = UiUtils.createHttpPost(MainActivity
								.getServerUrl() +"/wxml/set_mac.xml");
					}

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();

					// The spinner position is sent as the mode value, so Disable posts "0", Black
					// list "1" and White list "2".
					String mode = String.valueOf(modeSpinner
							.getSelectedItemPosition());
					pairs.add(new BasicNameValuePair("mode", mode));
					for (int i = 0; i < macList.size(); ++i) {
						String mac = macList.get(i);
						if(mac.equals("-")){
							continue;
						}
						// The field name carries the slot index, and "-" slots are skipped. Slots
						// ["aa","-","bb"] post mac0=aa and mac2=bb, with no mac1.
						String macField = "mac" + String.valueOf(i);
						pairs.add(new BasicNameValuePair(macField, mac));
					}

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							pairs, "UTF-8");

					httpPost.setEntity(entity);
					HttpClient client = UiUtils.createHttpClient();

					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(
								response.getEntity(), "UTF-8");

						final String content = strResult;
						// Login page reply: shows the auth-lost toast, broadcasts auth lost and
						// returns, so the success/failure toast below is not shown.
						if (UiUtils.containsLoginPage(content)) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(getContext(),R.string.auth_lost, Toast.LENGTH_SHORT).show();
											DialogUtil.dismissAll();
											return;
										}
									});

							// 重新登录Web界面
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}
						// 判断有无关键字段
						if (UiUtils.extractTag(content, "mode") == null) {
							com.http.HttpHelper.showDataFailure(getContext());
							return;
						}
						

						// The stored mode is only replaced when the reply contains <mode>1</mode>.
						// The addresses below are stored whatever mode the reply carries.
						int xmlStart = content.indexOf("<mode>1</mode>");
						if (xmlStart != -1) {
							RouterSettings.mode = mode;
						}
						// Stores this screen's macList object itself rather than a copy.
						RouterSettings.macAddresses = macList;
						
						success = true;
					}

				} catch (Exception e) {
					if(e != null)
						e.printStackTrace();
				}

				// success stays false on any non-200 status or exception, which leads to the
				// operation-failed toast.
				final boolean succeeded = success;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (succeeded) {
							Toast.makeText(
									getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();

							
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						}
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
