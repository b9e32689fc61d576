/*
 * Fetches a network setting on a new thread and reports the result through one optional listener.
 * A 200 reply that passes the authorised-page check is parsed into a NetworkSetting. Any other
 * reply gives an error number. Callbacks are not posted back to the main thread here.
 */
package com.mv007.check;

import com.aldenex.model.NetworkSetting;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;

/**
 * 检查网络配置的变更
 */
public class UpdateChecker {

	private CheckListener listener = null;

	public void checkForUpdate() {
		new Thread(new Runnable() {
			public void run() {
				RouterHttp.fetchNetMark(new ResponseListener() {
					public void onResponse(int code, String responseData) {
						// A non-200 code gives error 16, and a 200 reply that fails the
						// authorised-page check gives 17.
						if (200 == code) {
							if (ResponseParser.isAuthorizedPage(responseData)) {
								NetworkSetting setting = (NetworkSetting) ResponseParser.parseNetworkSettings(responseData);
								// The listener field is read when the reply arrives, so a listener
								// set after checkForUpdate but before the reply still receives it.
								if (listener != null) {
									listener.onUpdate(setting);
								}
							} else {
								if (listener != null) {
									listener.onError(17);
								}
							}
						} else {
							if (listener != null) {
								listener.onError(16);
							}
						}
					}
				});
			}
		}).start();
	}

	public void setOnCheckListener(CheckListener listener) {
		this.listener = listener;
	}

	public interface CheckListener {
		public void onUpdate(NetworkSetting setting);
		public void onError(int errno);
	}
}
