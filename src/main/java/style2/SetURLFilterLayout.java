/*
 * Builds a URL filter settings screen with an enable checkbox, a notice, a ten-slot URL list shown
 * by a top_tek_QR_list, and an Apply button. The constructor builds the views, then shows a loader
 * and calls loadSettings. loadSettings fetches the device's XML on a worker thread and hands it to
 * loadUrlEntries on the UI thread, which fills urlEntries and sets the checkbox. Apply calls
 * applyUrlFilter with no validation step. applyUrlFilter posts enable plus escaped url0..url9 on
 * another thread and reports the outcome on the UI thread.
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

import java.util.ArrayList;
import com.zennora.set.top_tek_QR_list;

public class SetURLFilterLayout extends MTSCmnLayout_WithScroll implements Refreshable {

	int textSize = 15;
	/**
	 * One string per slot, with "-" marking an empty slot. It is seeded with ten "-" entries and
	 * then replaced by the <url> values the device returns.
	 */
	ArrayList<String> urlEntries;
	CheckBox enableCheckBox;
	LinearLayout contentLayout;
	/**
	 * This is assigned after the checkbox listener is registered, hence the null check inside that
	 * listener.
	 */
	top_tek_QR_list urlList;

	public SetURLFilterLayout(Context context) {
		super(context);

		int padding10 = UiUtils.dpToPx(getContext(), 10.0F);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		contentLayout.setPadding(padding10, padding10, padding10, padding10);
		contentLayout.setLayoutParams(lp);

		addView(contentLayout);

		// createFilterViews must create urlEntries and urlList before loadSettings can post
		// loadUrlEntries, which uses both.
		createFilterViews();
		addApplyRow();

		DialogUtil.dismissAll();
		// Shown before the fetch starts so the loader covers it.
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		loadSettings();

	}

	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle("URL Filter");
	}

	private void createFilterViews() {

		enableCheckBox = new CheckBox(getContext());
		enableCheckBox.setTextSize(textSize);
		enableCheckBox.setText("Enable URL Filter");
		enableCheckBox.setTextColor(Color.BLACK);
		// Toggles list visibility with the checkbox. setChecked in loadUrlEntries fires this
		// listener too.
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (urlList != null) {
					if (enableCheckBox.isChecked()) {
						urlList.setVisibility(View.VISIBLE);

					} else {
						urlList.setVisibility(View.GONE);
					}
				}
			}
		});

		contentLayout.addView(enableCheckBox);

		TextView notice = new TextView(getContext());
		notice.setTextSize(13.0f);
		notice.setTextColor(Color.BLACK);
		notice.setText("The function to filter URL in the wireless local area network (WLAN),it can be used to restrict the user access to the specific internet services.");

		contentLayout.addView(notice);

		urlEntries = new ArrayList<>();

		// Ten placeholders show blank slots until loading finishes, matching the ten-entry cap
		// when posting.
		for (int i = 0; i < 10; i++) {
			urlEntries.add("-");
		}

		urlList = new top_tek_QR_list(getContext(), urlEntries, com.zennora.set.top_tek_QR_list.FilterType.URL);

		contentLayout.addView(urlList);

	}

	void addApplyRow() {
		TextView noteTextView = new TextView(getContext());
		noteTextView.setTextSize(13.0f);
		noteTextView.setTextColor(Color.BLACK);
		// In 6600 a visible hint explains that only bare domains filter. In other environments a
		// note is added but kept GONE.
		if (UiUtils.is6600Env()) {
			noteTextView.setText("Please input the domain that you want to filter,for example if you want to filter Google then you need to put www.google.com or google.com,other format URL can not be filtered, like:http://www.google.com or https://www.google.com");
			contentLayout.addView(noteTextView);
		} else {
			noteTextView.setText("Please clear the file cache on your browser setting after click 'APPLY' button.For details,see the URL Filter introduction in the Help file.");
			noteTextView.setVisibility(View.GONE);
			contentLayout.addView(noteTextView);
		}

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

		// The button posts directly; entries are not validated first.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				applyUrlFilter();
			}
		});

	}

	/**
	 * Must run on the UI thread. Clearing drops the placeholders, so the list then holds only the
	 * <url> values returned, in order, possibly none. The loop ends when extractFromBuffer returns
	 * null.
	 */
	private void loadUrlEntries(RequestInfo requestInfo, String enable) {
		urlEntries.clear();
		while (true) {
			String tempResult = UiUtils.extractFromBuffer(requestInfo, "<url>", "</url>");
			if (tempResult == null) {
				break;
			}
			urlEntries.add(tempResult);


		}

		// Only the exact value "0" unchecks the box and hides the list. Every other value shows
		// it.
		if (enable.equals("0")) {
			enableCheckBox.setChecked(false);
			urlList.items = urlEntries;
			urlList.refresh();
			urlList.setVisibility(View.GONE);
		} else {
			enableCheckBox.setChecked(true);
			urlList.items = urlEntries;
			urlList.refresh();
			urlList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must follow createFilterViews. LTE reads mark_set_url.w.xml and 6600 reads mark_set_url.xml,
	 * which are not the same paths the write uses.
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
						apiURL = url + "mark_set_url.w.xml";
					} else {
						apiURL = url + "/mark_set_url.w.xml";
					}
				} else if (UiUtils.is6600Env()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "mark_set_url.xml";
					} else {
						apiURL = url + "/mark_set_url.xml";
					}
				}
				HttpHelper.HttpResult httpResult = HttpHelper.httpGet(apiURL);
				if (httpResult.code == 0) {
					String result = httpResult.body;
					// The body must contain the dsc, enable and url_filter tags. Its full text
					// goes into a RequestInfo for loadUrlEntries to scan.
					if (result.indexOf("<dsc>") != -1
							&& result.indexOf("<enable>") != -1
							&& result
							.indexOf("<url_filter>") != -1) {
						success = true;

							final String enable = UiUtils.extractBetween(result, "<enable>", "</enable>");
							final RequestInfo requestInfo = new RequestInfo();
							requestInfo.text = result;
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadUrlEntries(requestInfo, enable);
								}
							});
						}

					// A body without the tags is either a login page, which gets the auth-lost
					// broadcast and a return, or a failure, which gets a toast and the fail-data
					// broadcast.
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
					// Waits half a second, then posts the dismissal behind anything already queued
					// on the UI thread.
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
							// A non-zero code gets the failure toast and broadcast with no
							// login-page check.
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
	 * Shows the loader, then builds and posts the request on a worker thread. All UI updates are
	 * posted back with runOnUiThread.
	 */
	public void applyUrlFilter() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String apiURL = null;
				// LTE writes to wxml/set_url.xml and 6600 to set_url.xml at the root. The slash
				// check gives one path whether or not the server URL ends in a slash.
				if (UiUtils.isLteEnv()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "wxml/set_url.xml";
					} else {
						apiURL = url + "/wxml/set_url.xml";
					}
				} else if (UiUtils.is6600Env()) {
					String url = MainActivity.getServerUrl();
					if (url.endsWith("/")) {
						apiURL = url + "set_url.xml";
					} else {
						apiURL = url + "/set_url.xml";
					}
				}

			boolean success = false;
			StringBuffer sb = new StringBuffer();
			// When enabled, "-" slots are skipped and the rest are escaped and keyed by index. For
			// example, ["news", "-", "mail"] sends url0 and url2.
			if (enableCheckBox.isChecked()) {
				HttpHelper.appendParam(sb, "enable", "1");

				for (int ii = 0; ii < urlEntries.size()
						&& ii < 10; ii++) {
					String itemTagName = "url" + String.valueOf(ii);
					if (urlEntries.get(ii).equals("-")) {
						continue;
					}
					HttpHelper.appendQueryParam(sb, itemTagName, UiUtils.escapeQueryValue(urlEntries.get(ii)));
				}

			} else {
				// When disabled, every slot up to ten is sent, including "-" placeholders, each
				// one escaped.
				HttpHelper.appendParam(sb, "enable", "0");
				for (int ii = 0; ii < urlEntries.size()
						&& ii < 10; ii++) {
					String itemTagName = "url" + String.valueOf(ii);
					HttpHelper.appendQueryParam(sb, itemTagName, UiUtils.escapeQueryValue(urlEntries.get(ii)));
				}

			}




				HttpHelper.HttpResult httpResult = HttpHelper.httpPost(apiURL, sb.toString());
				// Only code 0 parses the body. Any other code leaves success false, which gives
				// the failure toast.
				if (httpResult.code == 0) {
					String result = httpResult.body;

					// A login page means the session ended. The code shows a toast, dismisses the
					// loader, broadcasts auth-lost and returns before any result toast.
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

					// A reply without an enable tag goes to showDataFailure and returns, skipping
					// the toast below.
					String tempResult = UiUtils.extractTag(result, "enable");
					if (tempResult == null) {

						HttpHelper.showDataFailure(getContext());
						return;
					}
					// Success requires the reply to say enable is 1, the router's flag for a
					// saved field, also when the filter was switched off.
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
	 * Empty. Settings are loaded once, from the constructor.
	 */
	@Override
	public void refresh() {

	}
}
