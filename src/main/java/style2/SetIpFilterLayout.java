/*
 * Builds an IP filter settings screen with an enable checkbox, a notice, a ten-slot address list
 * shown by a top_tek_QR_list, and an Apply button. The constructor builds the views, then shows a
 * loader and calls loadSettings. loadSettings fetches the device's XML on a worker thread and
 * passes it to loadIpEntries on the UI thread, which fills ipAddresses and sets the checkbox.
 * Apply runs validateAndApply, which checks the entries before applyIpFilter posts enable plus
 * ip0..ip9 on another thread. The ipAddresses list is the state that the list widget, the loader
 * and the poster share.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetIpFilterLayout extends MTSCmnLayout_WithScroll implements Refreshable {

	/**
	 * One string per slot, with "-" marking an empty slot. createFilterViews seeds it with ten "-"
	 * entries, and loadIpEntries replaces them with the <ip> values the device returns.
	 */
	ArrayList<String> ipAddresses;
	CheckBox enableCheckBox;
	int textSize = 15;
	LinearLayout contentLayout;

	/**
	 * This is assigned after enableCheckBox's listener is registered, which is why that listener
	 * checks it for null.
	 */
	top_tek_QR_list ipList;

	public SetIpFilterLayout(Context context) {
		super(context);

		int padding10 = UiUtils.dpToPx(getContext(), 10.0F);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		contentLayout.setPadding(padding10, padding10, padding10, padding10);
		contentLayout.setLayoutParams(lp);

		addView(contentLayout);

		// The order matters here. createFilterViews must create ipAddresses and ipList before
		// loadSettings can post loadIpEntries, which uses both, and addApplyRow appends its row
		// below the list.
		createFilterViews();
		addApplyRow();

		// Open dialogs are closed first, so only this loader covers the background fetch that
		// loadSettings starts.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		loadSettings();

	}

	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle("IP Filter");
	}

	public void validateAndApply() {
		boolean isInvalid = false;
		for (int ii = 0; ii < ipAddresses.size(); ii++) {
			String ip = ipAddresses.get(ii);
			if (!UiUtils.isValidIpv4(ip)) {
				if (!(ip.equals("-") || ip.isEmpty())) {
					isInvalid = true;
					break;
				}
			}
		}
		if (isInvalid) {
			Toast.makeText(getContext(), "Please Input Valid IP Address!", Toast.LENGTH_SHORT).show();
		} else {
			applyIpFilter();
		}

	}

	/**
	 * The loader is shown on the calling thread before the network work moves to a worker thread.
	 * Every toast, dismissal and finish is posted back with runOnUiThread, because views may only
	 * be touched on the UI thread.
	 */
	public void applyIpFilter() {

		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String apiURL = null;
				// The write endpoint depends on the environment: in 6600 it is set_ip.xml at the
				// server root, and in LTE it is wxml/set_ip.xml. The slash check makes a server
				// URL with or without a trailing slash give the same path.
				if (UiUtils.is6600Env()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "set_ip.xml";

					} else {
						apiURL = url + "/set_ip.xml";
					}

				} else if (UiUtils.isLteEnv()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "wxml/set_ip.xml";

					} else {
						apiURL = url + "/wxml/set_ip.xml";
					}

				}
				StringBuffer sb = new StringBuffer();
				// The checkbox state is read when the worker runs, not when Apply was pressed.
				if (enableCheckBox.isChecked()) {
					HttpHelper.appendParam(sb, "enable", "1");
				} else {
					HttpHelper.appendParam(sb, "enable", "0");
				}

				boolean success = false;

				for (int ii = 0; ii < ipAddresses.size()
						&& ii < 10;
					 ii++) {

					String itemTagName = "ip" + String.valueOf(ii);
					String itemTagValue = ipAddresses.get(ii);
					if (itemTagValue.equals("-")) {
						continue;
					}

					HttpHelper.appendQueryParam(sb, itemTagName, itemTagValue);

				}
				HttpHelper.HttpResult httpResult = HttpHelper.httpPost(apiURL, sb.toString());
				// Only code 0 goes on to parse the body. Any other code leaves success false,
				// which leads to the failure toast.
				if (httpResult.code == 0) {
					String result = httpResult.body;

					// A login page in the reply means the session is gone. The code shows a toast,
					// dismisses the loader and broadcasts the auth-lost action, then returns
					// before the success or failure toast.
					if (UiUtils.containsLoginPage(result)) {

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogUtil.dismissAll();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}

					// A reply with no enable tag goes to showDataFailure and returns early,
					// skipping the toast posted below.
					String tempResult = UiUtils.extractTag(result, "enable");
					if (tempResult == null) {
						HttpHelper.showDataFailure(getContext());
						return;
					}
					// Success means the device reports enable as 1, its flag for a saved field,
					// whatever value was sent.
					if (result.indexOf("<enable>1</enable>") != -1) {
						success = true;
					}

				}

				// The result is copied to a final local so the anonymous Runnable can capture it.
				final boolean finalSuccess = success;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalSuccess) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();

	}

	/**
	 * Must run on the UI thread because it changes views. Clearing drops the ten "-" placeholders,
	 * so afterwards the list holds only what the device returned, in order. That may be fewer than
	 * ten entries, or none. The loop ends only when extractFromBuffer returns null.
	 */
	private void loadIpEntries(RequestInfo requestInfo, String enable) {
		ipAddresses.clear();
		while (true) {
			String tempResult = UiUtils.extractFromBuffer(requestInfo,
					"<ip>", "</ip>");
			if (tempResult == null) {
				break;
			}
			ipAddresses.add(tempResult);
		}

		// Only the exact value "0" hides the list. Any other value, including "1", checks the box
		// and shows it.
		if (enable.equals("0")) {
			enableCheckBox.setChecked(false);
			ipList.items = ipAddresses;
			ipList.refresh();
			ipList.setVisibility(View.GONE);
		} else {
			enableCheckBox.setChecked(true);
			ipList.items = ipAddresses;
			ipList.refresh();
			ipList.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads the current settings and must follow createFilterViews. The read paths differ from the
	 * write paths: LTE reads mark_set_ip.w.xml and 6600 reads mark_set_ip.xml.
	 */
	public void loadSettings() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean success = false;

				String apiURL = null;
				if (UiUtils.isLteEnv()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "mark_set_ip.w.xml";
					} else {
						apiURL = url + "/mark_set_ip.w.xml";
					}
				} else if (UiUtils.is6600Env()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "mark_set_ip.xml";
					} else {
						apiURL = url + "/mark_set_ip.xml";
					}
				}


				HttpHelper.HttpResult httpResult = HttpHelper.httpGet(apiURL);
				if (httpResult.code == 0) {
					String result = httpResult.body;
					// The body is accepted only if it contains the dsc, enable and ip_filter tags.
					// The whole text is wrapped in a RequestInfo so loadIpEntries can scan its
					// <ip> elements.
					if (result.indexOf("<dsc>") != -1
							&& result.indexOf("<enable>") != -1
							&& result.indexOf("<ip_filter>") != -1) {
						success = true;

							final String enable = UiUtils.extractBetween(result, "<enable>", "</enable>");
							final RequestInfo requestInfo = new RequestInfo();
							requestInfo.text = result;
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadIpEntries(requestInfo, enable);
								}
							});

					}
					// A body arrived but lacked the tags. A login page triggers the auth-lost
					// broadcast and returns; anything else gets the failure toast and the
					// fail-data broadcast.
					if (!success) {

						if (UiUtils.containsLoginPage(result)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}

						((Activity) getContext()).runOnUiThread(new Runnable() {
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
					// Pauses half a second before posting the dismissal. The dismissal then joins
					// the UI queue after the runnable posted above.
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A non-zero code gets the same failure handling as a malformed body,
							// without the login-page check.
							DialogUtil.dismissAll();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * The checkbox listener hides or shows the list. setChecked in loadIpEntries also fires this
	 * listener, and loadIpEntries sets visibility itself as well.
	 */
	private void createFilterViews() {

		enableCheckBox = new CheckBox(getContext());
		enableCheckBox.setTextSize(textSize);
		enableCheckBox.setTextColor(Color.BLACK);
		enableCheckBox.setText("Enable IP Filter");
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ipList != null) {
					if (enableCheckBox.isChecked()) {
						ipList.setVisibility(View.VISIBLE);
					} else {
						ipList.setVisibility(View.GONE);
					}
				}
			}
		});

		contentLayout.addView(enableCheckBox);

		TextView notice = new TextView(getContext());
		notice.setTextSize(13.0f);
		notice.setTextColor(Color.BLACK);
		notice.setText("The function to filter IP addresses in the wireless local area network (WLAN),it can be used to restrict the user access to the specifc internet services.");
		contentLayout.addView(notice);

		ipAddresses = new ArrayList<>();

		// Ten "-" placeholders show ten blank slots until loading finishes. This matches the
		// ten-entry cap in applyIpFilter.
		for (int i = 0; i < 10; i++) {
			ipAddresses.add("-");
		}
		ipList = new top_tek_QR_list(getContext(), ipAddresses, com.zennora.set.top_tek_QR_list.FilterType.IP);
		contentLayout.addView(ipList);

	}

	/**
	 * The note is GONE, so it takes no space. The right-aligned Apply button goes through
	 * validateAndApply rather than posting directly.
	 */
	void addApplyRow() {
		TextView noteTextView = new TextView(getContext());
		noteTextView.setTextSize(13.0f);
		noteTextView.setTextColor(Color.BLACK);
		noteTextView.setText("Please clear the file cache on your browser setting after click 'APPLY' button.For details,see the IP Filter introduction in the Help file.");
		noteTextView.setVisibility(View.GONE);
		contentLayout.addView(noteTextView);

		LinearLayout rowLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(rowLayout);
		int padding = UiUtils.dpToPx(getContext(), 10.0F);
		rowLayout.setPadding(0, padding, 0, 0);

		TextView button = BaseTheme.createButton(getContext());
		button.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
		UiUtils.applyWrapContent(button);

		rowLayout.setGravity(Gravity.RIGHT);
		rowLayout.addView(button);
		contentLayout.addView(rowLayout);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				validateAndApply();
			}
		});

	}

	/**
	 * Empty. State is loaded once, from the constructor.
	 */
	@Override
	public void refresh() {

	}
}
