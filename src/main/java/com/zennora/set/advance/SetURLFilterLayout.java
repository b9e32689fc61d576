/*
 * Shows a URL filter settings screen, with an enable checkbox and an editable URL list, that loads
 * its state from the server and posts changes back. The constructor builds the views, shows a
 * loader and calls initViews. Its worker thread fetches the XML and hands it to loadUrls on the UI
 * thread. The urls list is shared by the list view and saveSettings, which turns it into enable
 * and url0 to url9 parameters on another worker thread. Both network paths dismiss the loader, or
 * send an auth-lost or failure broadcast, before they finish.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetURLFilterLayout extends WdgLinearLayout implements Refreshable {

	top_tek_QR_list urlList;
	/**
	 * This is the same instance the list view was built with: loadUrls refills it, and
	 * saveSettings reads it on a worker thread.
	 */
	ArrayList<String> urls;
	int maxEntries = 15;

	public SetURLFilterLayout(Context context) {
		super(context);
		// buildLayout must run before initViews, because loadUrls later uses enableCheckBox and
		// urlList.
		buildLayout();
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		initViews();
	}

	CheckBox enableCheckBox;

	private void buildLayout() {
		ScreenDimens dim = ScreenDimens.getInstance(context);
		enableCheckBox = FormBuilder
				.addCheckBoxWithSubtitle(scrollContent, context
						.getString(R.string.urlfiltersetting_enableurlfilter),
						context.getString(R.string.urlfiltersetting_warning));
		enableCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// urlList is only assigned further down in buildLayout, so a check change
						// before that point only updates the checkbox.
						if (urlList != null) {
							if (enableCheckBox.isChecked()) {
								urlList.setVisibility(View.VISIBLE);
							} else {
								urlList.setVisibility(View.GONE);
							}
						}
					}
				});
		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setPadding(dim.size20dp, 0, dim.size20dp, 0);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		scrollContent.addView(listLayout, lp);
		urls = new ArrayList<String>();
		// The list gets the urls instance itself, so entries added or cleared by loadUrls are what
		// it shows after refresh.
		urlList = new top_tek_QR_list(getContext(), urls,
				com.zennora.set.top_tek_QR_list.FilterType.URL);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = dim.size10dp;
		listLayout.addView(urlList, lp);

		FormBuilder.addButton(bottomContainer,
				context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveSettings();
			}
		});
	}

	private void loadUrls(RequestInfo reqInfo, String enable) {
		urls.clear();
		// The loop ends only when extractFromBuffer returns null, so each call must move forward
		// through reqInfo.
		while (true) {
			String url = UiUtils.extractFromBuffer(reqInfo, "<url>", "</url>");
			if (url == null) {
				break;
			}
			// Entries of exactly "-" are dropped, so they never appear in the list or get sent
			// back on save.
			if (url.equals("-")) {
				continue;
			}
			urls.add(url);
		}
		// Placeholder entry for adding a new URL, at most 10 entries
		if (urls.size() < 10) {
			// saveSettings recognises this sentinel and either leaves it out or sends it as an
			// empty value. For example, three loaded URLs become four entries, while ten loaded
			// URLs get no sentinel.
			urls.add("xx-kk");
		}

		// Only "0" counts as disabled, and any other value checks the box. Visibility is set here
		// as well because the listener does not fire when the checked state is unchanged.
		if (enable.equals("0")) {
			enableCheckBox.setChecked(false);
			urlList.items = urls;
			urlList.setVisibility(View.GONE);
		} else {
			enableCheckBox.setChecked(true);
			urlList.items = urls;
			urlList.setVisibility(View.VISIBLE);
		}

		urlList.refresh();
	}

	public void initViews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String requestUrl = MainActivity.getServerUrl();
				// The file name is joined to the base with exactly one slash, whether or not the
				// base already ends in one.
				if (requestUrl.endsWith("/")) {
					requestUrl = requestUrl + "mark_set_url.w.xml";
				} else {
					requestUrl = requestUrl + "/" + "mark_set_url.w.xml";
				}
				HttpResult hr = HttpHelper.httpGet(requestUrl);

				if (hr.code == 0) {
					String xml = hr.body;
					boolean ret = false;
					// The body is accepted only if all three tags are present. Otherwise a login
					// page or a data failure is reported.
					if (xml.indexOf("<dsc>") != -1
							&& xml.indexOf("<enable>") != -1
							&& xml.indexOf("<url_filter>") != -1) {
						ret = true;
						final String enable = UiUtils.extractBetween(xml,
								"<enable>", "</enable>");
						final RequestInfo reqInfo = new RequestInfo();
						reqInfo.text = xml;
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadUrls(reqInfo, enable);
							}

						});
					}
					if (!ret) {
						// On a lost session the method returns before the loader-dismiss step
						// below.
						if (UiUtils.containsLoginPage(xml)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}
						HttpHelper.showDataFailure(getContext());
						return;
					}
					try {
						// The loader is dismissed only after a 500 ms pause, on the UI thread.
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
							// A non-zero HttpResult code shows a toast and broadcasts the failure
							// intent.
							DialogUtil.dismissAll();
							Toast.makeText(getContext(),
									R.string.getting_data_failed,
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

	/**
	 * This is a no-op, because the data is loaded once from the constructor.
	 */
	@Override
	public void refresh() {
	}

	public void saveSettings() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String requestUrl = MainActivity.getServerUrl();
				if (requestUrl.endsWith("/")) {
					requestUrl = requestUrl + "wxml/set_url.xml";
				} else {
					requestUrl = requestUrl + "/" + "wxml/set_url.xml";
				}
				StringBuffer buffer = new StringBuffer();
				// When enabled, at most the first ten entries are sent as url0 to url9, with the
				// sentinel skipped and values escaped. Because of the skip, fewer than ten url
				// parameters may be sent.
				if (enableCheckBox.isChecked()) {
					HttpHelper.appendParam(buffer, "enable", "1");
					for (int i = 0; i < urls.size(); i++) {
						if (i <= 9) {
							String param = "url" + String.valueOf(i);
							if (!urls.get(i).equals("xx-kk")) {
								HttpHelper.appendQueryParam(buffer, param,
										UiUtils.escapeQueryValue(urls.get(i)));
							}
						} else {
							break;
						}
					}
				} else {
					HttpHelper.appendParam(buffer, "enable", "0");
					// When disabled, url0 to url9 are always all sent. For urls = [a, b, sentinel]
					// (size 3), url0=a and url1=b, and url2 through url9 are empty.
					for (int i = 0; i < 10; i++) {
						if (i < urls.size()) {
							String param = "url" + String.valueOf(i);
							String value = (urls.get(i).equals("xx-kk")) ? ""
									: UiUtils.escapeQueryValue(urls.get(i));
							HttpHelper.appendQueryParam(buffer, param, value);
						} else {
							String param = "url" + String.valueOf(i);
							HttpHelper.appendQueryParam(buffer, param, "");
						}
					}
				}

				HttpResult hr = HttpHelper.httpPost(requestUrl,
						buffer.toString());
				boolean ret = false;
				if (hr.code == 0) {
					String xml = hr.body;
					// A login page in the reply means the session was lost. The toast runs on the
					// UI thread and the broadcast tells the rest of the app.
					if (UiUtils.containsLoginPage(xml)) {
						((Activity) getContext())
								.runOnUiThread(new Runnable() {// Auth lost
									@Override
									public void run() {
										Toast.makeText(getContext(),
												R.string.auth_lost,
												Toast.LENGTH_SHORT).show();
										DialogUtil.dismissAll();
									}
								});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					// Success is only ever recognised by the reply containing enable set to 1. Any
					// other enable value leads to the failure toast.
					if (xml.indexOf("<enable>1</enable>") != -1) {
						ret = true;
					} else {
						String enable = UiUtils.extractTag(xml, "enable");
						// A reply with no enable tag at all is treated as a data failure.
						if (enable == null) {
							HttpHelper.showDataFailure(getContext());
							return;
						}
					}
					final boolean httpRet = ret;
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (httpRet) {
								// On success the hosting Activity is finished after the toast.
								Toast.makeText(getContext(),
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
				} else {
					HttpHelper.showDataFailure(getContext());
				}
			}
		}).start();
	}
}
