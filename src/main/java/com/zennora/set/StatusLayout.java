/*
 * Displays router status by polling on a worker thread and posting results to the UI thread. Each
 * pass fetches three pages into fresh Reply holders, then a posted runnable parses whichever
 * bodies arrived and writes mode, network state, Wi-Fi switch state, user count, WAN address and
 * DNS into the rows. refresh interrupts the worker, which ends the loop.
 */
package com.zennora.set;

import android.content.Context;

import com.aldenex.model.DeviceInfo;
import com.aldenex.model.DeviceStatus;
import com.aldenex.model.NetworkSetting;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.Main.Refreshable;

import zallaVel.MainMetro_Cpy;

public class StatusLayout extends WdgLinearLayout implements Refreshable {

	public static int defaultSize = 20;
	Thread workerThread;

	@Override
	public void refresh() {
		// Interrupting stops polling for good; nothing here starts the worker again.
		workerThread.interrupt();
	}

	protected StatusLayout() {
		super(null);
	}

	/**
	 * Shows the device status rows; workerThread reads mark_title, mark_about and mark_set_net every
	 * 2 s and fills them, until refresh interrupts it.
	 */
	public StatusLayout(Context context) {
		super(context);
		final DeviceStatusLayout rows = new DeviceStatusLayout(context);
		scrollContent.addView(rows);
		final String[] netStatusNames = context.getResources().getStringArray(R.array.connection_item_netstatus);
		workerThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					// New holders each pass, so a failed fetch leaves body null and that row keeps
					// its previous text.
					final Reply title = new Reply(), about = new Reply(), net = new Reply();
					RouterHttp.fetchTitleMark(title);
					RouterHttp.fetchAboutMark(about);
					RouterHttp.fetchNetMark(net);
					post(new Runnable() {
						public void run() {
							if (title.body != null) {
								DeviceStatus status = (DeviceStatus) ResponseParser.parseMainStatus(title.body);
								rows.networkModeView.setText(status.networkMode);
								// The numeric statuses index into the string array and
								// SWITCH_STATES to pick display text.
								rows.networkStatusView.setText(netStatusNames[status.networkStatus]);
								rows.wifiStatusView.setText(MainMetro_Cpy.SWITCH_STATES[status.wifi]);
								rows.userCountView.setText(String.valueOf(status.userCount));
							}
							if (about.body != null) {
								rows.wanIpView.setText(((DeviceInfo) ResponseParser.parseDeviceInfo(about.body)).wan);
							}
							// mark_set_net answers the login page until the user logs in.
							if (net.body != null && ResponseParser.isAuthorizedPage(net.body)) {
								NetworkSetting setting = (NetworkSetting) ResponseParser.parseNetworkSettings(net.body);
								// Joins both DNS servers with a space and trims, so an empty
								// second server leaves just the first.
								rows.dnsView.setText((setting.dns1 + " " + setting.dns2).trim());
							}
						}
					});
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		workerThread.start();
	}

	/** Keeps the body of an HTTP 200 reply. */
	static class Reply implements ResponseListener {
		/**
		 * volatile because the worker thread writes it and the posted runnable reads it on the UI
		 * thread.
		 */
		volatile String body;

		public void onResponse(int httpCode, String responseStr) {
			// Other status codes leave body null, which the posted runnable skips.
			if (httpCode == 200) body = responseStr;
		}
	}
}
