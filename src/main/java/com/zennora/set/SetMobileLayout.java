/*
 * Builds a vertical connection screen for a mobile data link and keeps it current by polling two
 * XML documents from the server about once a second on a background thread. Each successful pass
 * joins the two replies, then posts one UI-thread update that reads tags from that text. The
 * update sets the signal icon, network name and type, connection status, dial button label, usage
 * panels and user count. The dial and clear-history buttons send POST requests on worker threads
 * and share netStatus, dialStatus and connectRequested with the poll, which decides when the
 * button label settles and the loader closes. Interrupting pollThread through refresh or onLoaded
 * ends polling.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.FormBuilder;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.ActionBarHost;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerEnv;
import com.sydalia.ui.navigation.BaseTheme;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SetMobileLayout extends WdgLinearLayout implements
		View.OnClickListener, ActionBarHost, Refreshable, LoadListener {

	/**
	 * Runs only the superclass constructor, so no views are built and no poll thread starts;
	 * getCanonicalClassName uses this to make an instance cheaply. The boolean is ignored.
	 */
	public SetMobileLayout(Context ct, boolean b) {
		super(ct);
	}

	public static String getCanonicalClassName(Context context) {
		// The name is computed once and held in the static cachedClassName, so later calls skip
		// creating an instance whatever Context they pass.
		if (cachedClassName == null) {
			cachedClassName = new SetMobileLayout(context, true).getClass()
					.getCanonicalName();
		}
		return cachedClassName;

	}

	public SetMobileLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// The label arrays and button texts are static, so each new instance overwrites them for
		// all others. netStatusNames is indexed by the non-LTE netstatus value, so it covers
		// values 0 to 4.
		netStatusNames = new String[] {
				context.getResources().getString(R.string.w_connected),
				context.getResources().getString(R.string.w_disconnected),
				context.getResources().getString(R.string.w_connecting),
				context.getResources().getString(R.string.w_tearingdown),
				context.getResources().getString(R.string.w_dormant) };
		// Indexed directly by the LTE netstatus value, so the array needs an entry for every value
		// the server reports other than -1.
		lteStatusNames =  context.getResources().getStringArray(R.array.connection_item_netstatus);
		connectText = context.getResources().getString(R.string.w_connect);
		connectingText = context.getResources().getString(R.string.w_connecting);
		disconnectingText = context.getResources().getString(R.string.w_disconnecting);
		disconnectText = context.getResources().getString(R.string.w_disconnect);
		
		// These must run before the poll thread starts, because the UI pass uses networkNameValue,
		// dialRow, dialButton, currentUsage, totalUsage and userValue without null checks.
		buildSignalView();
		buildNetworkNameRow();
		buildSentRow();
		buildReceivedRow();
		buildDurationRow();
		buildUserRow();

		if ((BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO)
				|| (BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART)) {
		}

		// Set Mobile status dynamic info update
		pollThread = new Thread(new Runnable() {
			public void run() {
				polling = true;
				// The status document name depends on UiUtils.environment, which is read once when
				// the thread starts. Both requests are built once and reused on every pass.
				HttpGet httpGet = UiUtils
						.createHttpGet(UiUtils.environment == ServerEnv.prod_LTE ? MainActivity
								.getServerUrl() + "mark_m_status.w.xml"
								: MainActivity.getServerUrl() + "mark_m_status.xml");
				HttpGet httpGetConn = UiUtils.createHttpGet(MainActivity
						.getServerUrl() + "mark_conn.w.xml");
				// Each pass fetches the connection document, then the status document, and posts
				// one UI update. The sleep sits in finally, so a failed pass also waits a second
				// before the next try.
				do {
					// Checked only at the top of a pass. An interrupt during the requests is
					// picked up by the sleep below, which throws at once and restores the flag so
					// this check ends the thread.
					if (Thread.currentThread().isInterrupted())
						return;
					try {
						DefaultHttpClient httpClient = UiUtils
								.createHttpClient();

						HttpResponse connResponse = httpClient
								.execute(httpGetConn);
						int res = connResponse.getStatusLine().getStatusCode();
						// If the connection document does not answer 200, s stays empty and only
						// the status document is parsed.
						String s = "";
						if (res == 200) {
							s = EntityUtils.toString(connResponse.getEntity(),
									HTTP.UTF_8);
						}

						HttpResponse response = httpClient.execute(httpGet);
						res = response.getStatusLine().getStatusCode();
						if (res == 200) {
							// The connection text comes first, so every tag lookup in the UI pass
							// runs over both documents at once.
							final String body = s
									+ EntityUtils.toString(
											response.getEntity(), HTTP.UTF_8);
							// A login page in the reply means the session is gone. The broadcast
							// is sent and the thread ends for good instead of polling again.
							if (UiUtils.containsLoginPage(body)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										// Runs on the UI thread. Tags are read in a fixed order,
										// and a null lookup returns early, so every field after it
										// keeps its old value for this pass. Only a null cspn or
										// net_type raises the auth-lost broadcast.
										public void run() {
											String cspn = UiUtils
													.extractBetween(body,
															"<cspn>", "</cspn>");
											if (cspn == null) {
												// authen lost...
												sendAuthLostBroadcast();
												return;
											}
											networkNameValue.setText(cspn);

											String net_type = UiUtils
													.extractBetween(body,
															"<net_type>",
															"</net_type>");
											if (net_type == null) {
												// authen lost...
												sendAuthLostBroadcast();
												return;
											}

											// Network type and signal change only in prod_LTE. In
											// other environments networkTypeValue and the icon
											// keep what they held.
											if (UiUtils.environment == ServerEnv.prod_LTE) {
												if (net_type.equals("NO SERVICE")) {
													networkTypeValue.setText(net_type
															.toLowerCase(Locale.ENGLISH));
													// signal icon
													signalIcon
															.setImageResource(signalIcons[0]);
												} else {

													networkTypeValue.setText(net_type
															.toLowerCase(Locale.ENGLISH));
													// handle signal icon here
													String sig = UiUtils
															.extractBetween(
																	body,
																	"<sig>",
																	"</sig>");
													// A missing or non-numeric sig, or a level outside 0
													// to 6, throws inside this try and leaves the icon
													// unchanged. For example, sig 3 picks iv_signal3,
													// while sig 6 is folded to 0 and shows iv_signal0.
													try {
														int sig_level = Integer
																.valueOf(sig);
														final int[] sig_ids = {
																R.drawable.iv_signal0,
																R.drawable.iv_signal1,
																R.drawable.iv_signal2,
																R.drawable.iv_signal3,
																R.drawable.iv_signal4,
																R.drawable.iv_signal5 };
														if (sig_level == 6) {
															sig_level = 0;
														}

														signalIcon
																.setImageResource(sig_ids[sig_level]);
													} catch (Exception e) {
													}
												}
											}

											// dial_mode and netstatus go through Integer.parseInt
											// with no catch in this runnable, so they must be
											// plain integers.
											String dial_mode = UiUtils
													.extractBetween(body,
															"<dial_mode>",
															"</dial_mode>");

											if (dial_mode == null) {
												return;
											}

											int int_dial_mode = Integer
													.parseInt(dial_mode);

											String netstatus = UiUtils
													.extractBetween(body,
															"<netstatus>",
															"</netstatus>");

											if (netstatus == null) {
												return;
											}

											int int_netstatus = Integer
													.parseInt(netstatus);
											// netStatus is stored before any label changes so the
											// click handlers see the latest value. A value of -1
											// only logs the joined body and leaves the status text
											// as it was.
											netStatus = int_netstatus;
											if (int_netstatus == -1) {
												Log.d("*****", body);
											} else if (UiUtils.environment == ServerEnv.prod_LTE)
												connectionStatusValue
														.setText(lteStatusNames[int_netstatus]);
											else
												connectionStatusValue
														.setText(netStatusNames[int_netstatus]);
											// A dial_mode of 0 hides the whole dial row; any other
											// value shows it and lets the status pick the button
											// label.
											if (int_dial_mode != 0)
											{
												dialRow.setVisibility(View.VISIBLE);
												if (UiUtils.environment == ServerEnv.prod_LTE) {
													// In prod_LTE, statuses 1, 3, 5 and 9 make the
													// button offer disconnect, and the click workers use
													// the same set to send conn=1.
													if (int_netstatus == 1
															|| int_netstatus == 3
															|| int_netstatus == 5
															|| int_netstatus == 9)
													{
														long realTime = SystemClock
																.uptimeMillis();
														// A pending dial that reaches one of these statuses
														// is complete at once, so the state clears without
														// waiting for the timeout.
														if (dialStatus.state == DialState.dialing) {
															dialStatus.state = DialState.none;
															dialButton
																	.setText(disconnectText);

															// connectRequested is set by the dial worker on HTTP
															// 200. Whichever pass first settles the label
															// dismisses all dialogs and clears the flag, so the
															// loader closes once.
															if (connectRequested) {
																connectRequested = false;
																DialogUtil
																		.dismissAll();
															}
														} else if (dialStatus.state == DialState.disconnecting) {
															// For example, a click at uptime 10000 ms and a poll
															// at 12500 give 2500, which is not over 4000, so the
															// label stays disconnecting and the loader stays
															// open. A poll at 14500 gives 4500, so the label
															// settles and the state clears.
															if (realTime
																	- dialStatus.startTime > dialTimeoutMillis) {
																dialButton
																		.setText(disconnectText);
																dialStatus.state = DialState.none;

																if (connectRequested) {
																	connectRequested = false;
																	DialogUtil
																			.dismissAll();
																}
															} else {
																dialButton
																		.setText(disconnectingText);
															}
														} else {
															dialButton
																	.setText(disconnectText);

															if (connectRequested) {
																connectRequested = false;
																DialogUtil
																		.dismissAll();
															}
														}
													} else if (int_netstatus == 7) {
														dialButton
																.setText(connectingText);
													} else {
														// Any other status counts as not connected. A
														// pending dial keeps showing connecting for up to
														// 4000 ms, while a pending disconnect completes at
														// once.
														long realTime = SystemClock
																.uptimeMillis();
														if (dialStatus.state == DialState.dialing) {
															if (realTime
																	- dialStatus.startTime > dialTimeoutMillis) {
																dialButton
																		.setText(connectText);
																dialStatus.state = DialState.none;
																if (connectRequested) {
																	connectRequested = false;
																	DialogUtil
																			.dismissAll();
																}
															} else {
																dialButton
																		.setText(connectingText);
															}
														} else if (dialStatus.state == DialState.disconnecting) {
															dialButton
																	.setText(connectText);
															dialStatus.state = DialState.none;
															if (connectRequested) {
																connectRequested = false;
																DialogUtil
																		.dismissAll();
															}
														} else {
															dialButton
																	.setText(connectText);

															if (connectRequested) {
																connectRequested = false;
																DialogUtil
																		.dismissAll();
															}
														}
													}

												} else {
													// Outside prod_LTE, status 2 keeps the connecting
													// label, 0 and 4 offer disconnect, and every other
													// value offers connect. Both settled labels close
													// the loader.
													if (int_netstatus == 2) {
														dialButton
																.setText(connectingText);
													} else if (int_netstatus != 0
															&& int_netstatus != 4) {
														dialButton
																.setText(connectText);

														if (connectRequested) {
															connectRequested = false;
															DialogUtil
																	.dismissAll();
														}
													} else {
														dialButton
																.setText(disconnectText);

														if (connectRequested) {
															connectRequested = false;
															DialogUtil
																	.dismissAll();
														}
													}
												}
											}else
												dialRow.setVisibility(View.GONE);

											// Counters shorten "Bytes" to "B", so "512 Bytes"
											// shows as "512 B". The tx, rx, active_time and all
											// tags fill the current-session panel, and their t_
											// forms fill the totals panel.
											String tx = UiUtils
													.extractBetween(body,
															"<tx>", "</tx>");
											if (tx == null) {
												return;
											}
											if (tx.contains("Bytes"))
												tx = tx.replace("Bytes", "B");
											UiUtils.setBoldText(
													currentUsage.uploadView, tx);

											String rx = UiUtils
													.extractBetween(body,
															"<rx>", "</rx>");

											if (rx == null) {
												return;
											}
											if (rx.contains("Bytes"))
												rx = rx.replace("Bytes", "B");
											UiUtils.setBoldText(
													currentUsage.downloadView,
													rx);

											String active_time = UiUtils
													.extractBetween(body,
															"<active_time>",
															"</active_time>");

											if (active_time == null) {
												return;
											}
											UiUtils.setBoldText(
													currentUsage.duringView,
													active_time);

											String all = UiUtils
													.extractBetween(body,
															"<all>", "</all>");

											if (all == null) {
												return;
											}
											if (all.contains("Bytes"))
												all = all.replace("Bytes", "B");
											UiUtils.setBoldText(
													currentUsage.totalView,
													all);

											String t_tx = UiUtils
													.extractBetween(body,
															"<t_tx>", "</t_tx>");
											if (t_tx == null) {
												return;
											}

											if (t_tx.contains("Bytes"))
												t_tx = t_tx.replace("Bytes", "B");

											UiUtils.setBoldText(
													totalUsage.uploadView, t_tx);

											String t_rx = UiUtils
													.extractBetween(body,
															"<t_rx>", "</t_rx>");

											if (t_rx == null) {
												return;
											}
											if (t_rx.contains("Bytes"))
												t_rx = t_rx.replace("Bytes", "B");
											UiUtils.setBoldText(
													totalUsage.downloadView,
													t_rx);

											String t_all = UiUtils
													.extractBetween(body,
															"<t_all>",
															"</t_all>");

											if (t_all == null) {
												return;
											}
											if (t_all.contains("Bytes"))
												t_all = t_all.replace("Bytes", "B");
											UiUtils.setBoldText(
													totalUsage.totalView,
													t_all);

											String t_active_time = UiUtils
													.extractBetween(
															body,
															"<t_active_time>",
															"</t_active_time>");

											if (t_active_time == null) {
												return;
											}

											UiUtils.setBoldText(
													totalUsage.duringView,
													t_active_time);

											// user_cnt is read last, so any earlier null lookup
											// also leaves the user count stale.
											String user_cnt = UiUtils
													.extractBetween(body,
															"<user_cnt>",
															"</user_cnt>");

											if (user_cnt == null) {
												return;
											}

											userValue.setText(user_cnt);

										}
									});
						}

					} catch (Exception e) {
						// Any exception in a pass, such as a network error, is treated as a lost
						// session and broadcasts auth lost. Polling still continues after the
						// sleep.
						if (e != null)
							e.printStackTrace();
						// authen lost...
						sendAuthLostBroadcast();
					} finally {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							// Sleep clears the interrupt flag when it throws, so it is set again
							// here for the loop check to see.
							Thread.currentThread().interrupt();
						}

					}
				} while (true);
			}
		});
		// Polling starts as soon as the view is constructed, not when it is shown.
		pollThread.start();
	}

	static String cachedClassName = null;

	/**
	 * Shows a cancelable loader, posts to clear_ts.xml on a worker thread and reports a result on
	 * the UI thread. The result is 1 when the reply's clear tag is "1", -1 on a socket timeout,
	 * and 0 otherwise; 0 and -1 both show the failure toast.
	 */
	private void clearHistory() {
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				int ret = 0;
				try {
					HttpPost send = UiUtils
							.createHttpPost(MainActivity.getServerUrl()
									+ "wxml/clear_ts.xml");
					DefaultHttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse response = httpClient.execute(send);
					if (response.getStatusLine().getStatusCode() == 200) {
						final String s = EntityUtils.toString(
								response.getEntity(), HTTP.UTF_8);
						String clear = UiUtils.extractBetween(s, "<clear>",
								"</clear>");
						if (clear == null) // returns error message
						{
							// A reply with no clear tag that is the login page shows the auth-lost
							// toast, dismisses the loader and sends the broadcast. It then returns
							// before any result toast.
							if (UiUtils.containsLoginPage(s)) {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// A duration of 0 equals Toast.LENGTH_SHORT.
												Toast.makeText(
														getContext(),
														R.string.auth_lost, 0)
														.show();
												DialogUtil.dismissAll();
											}
										});
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
						}
						// Any clear value other than "1" leaves ret at 0.
						if (clear.equals("1")) // Success
						{
							ret = 1;
						}
					}
				} catch (Exception e) {
					if (e != null) {
						if (e instanceof SocketTimeoutException)
							ret = -1;
						e.printStackTrace();
					}
				}
				final int result = ret;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						if (result == 1)
							Toast.makeText(getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();
						else if (result == 0)
							Toast.makeText(getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						else if (result == -1)
							Toast.makeText(getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						// The loader is dismissed after every result, including 0 and -1.
						DialogUtil.dismissAll();
					}
				});

			}
		}).start();
	}

	/**
	 * clearButton gets the same confirmation flow as clearHistoryButton. connectButton gets the
	 * same guard and label change as the dial button, but no loader and no connectRequested, so no
	 * poll pass closes a dialog for it.
	 */
	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			new AlertDialog.Builder(getContext())
					.setMessage(
							NetworkConfig.getStringRes(getContext(),
									R.string.connection_clearhistory_warning))
					.setPositiveButton(R.string.connection_clearhistory_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									clearHistory();
								}
							})
					.setNegativeButton(R.string.connection_clearhistory_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
								}
							}).create().show();
		} else if (v == connectButton) {
			// Transitional statuses block a new request: 6 and 7 in prod_LTE, and 2 and 3
			// elsewhere.
			if (UiUtils.environment == ServerEnv.prod_LTE) {
				if (netStatus == 6 || netStatus == 7)
					return;
			} else {
				if (netStatus == 2
						|| netStatus == 3)
					return;
			}

			if (UiUtils.environment == ServerEnv.prod_LTE) {
				if (netStatus == 1
						|| netStatus == 3
						|| netStatus == 5
						|| netStatus == 9)
				{

					connectButton.setText(disconnectingText);
					dialStatus.state = DialState.disconnecting;
					dialStatus.startTime = SystemClock.uptimeMillis();
				} else if (netStatus != 6) {
					connectButton.setText(connectingText);
					dialStatus.state = DialState.dialing;
					dialStatus.startTime = SystemClock.uptimeMillis();
				}
			} else {
				// Outside prod_LTE, status 1 shows connecting and any other status shows
				// disconnecting; dialStatus is not used there.
				if (netStatus == 1) {
					connectButton.setText(connectingText);
				} else {
					connectButton.setText(disconnectingText);
				}
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// conn is derived again from netStatus when the worker runs, so a poll between
					// the click and this point can change what is sent. In prod_LTE the connected
					// statuses send 1, status 6 keeps the default 1 and the rest send 0. Elsewhere
					// status 1 sends 0 and any other status sends 1.
					String conn = "1";
					if (UiUtils.environment == ServerEnv.prod_LTE) {
						if (netStatus == 1
								|| netStatus == 3
								|| netStatus == 5
								|| netStatus == 9)
						{
							conn = "1";
						} else if (netStatus != 6) {
							conn = "0";
						}
					} else
						conn = netStatus == 1 ? "0"
								: "1";

					try {
						HttpPost send = null;
						if (UiUtils.environment == ServerEnv.prod_LTE) {
							send = UiUtils.createHttpPost(MainActivity
									.getServerUrl() + "wxml/conn.xml");
						} else {
							send = UiUtils.createHttpPost(MainActivity
									.getServerUrl() + "conn.xml");
						}
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("conn", conn));
						send.setEntity(new UrlEncodedFormEntity(nameValuePairs,
								HTTP.UTF_8));

						DefaultHttpClient httpClient = UiUtils
								.createHttpClient();
						HttpResponse response = httpClient.execute(send);
						int ret = response.getStatusLine().getStatusCode();
						// The reply body is read but not inspected; the outcome only shows on
						// later poll passes.
						if (ret == HttpURLConnection.HTTP_OK) {
							String body = EntityUtils.toString(
									response.getEntity(), HTTP.UTF_8);
						}

					} catch (final Exception e) {
						if (e != null)
							e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Interrupting ends polling after the current pass. This class creates the thread only in its
	 * constructor, so nothing here restarts it.
	 */
	@Override
	public void onLoaded() {
		pollThread.interrupt();

	}

	/**
	 * Uses the same action string as the poll thread and clearHistory.
	 */
	private void sendAuthLostBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}

	/**
	 * Puts the signal, network type and status rows in a separate container passed to showTopView.
	 * The hidden dial row, both usage panels, a caption and the clear-history button go into the
	 * inherited scrollContent and bottomContainer.
	 */
	private void buildSignalView() {
		ScreenDimens s = ScreenDimens.getInstance(context);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		showTopView(content);

		// Signal level bar
		View sl = FormBuilder.addLabelWithBadge(content,
				context.getString(R.string.connection_signallevel));
		// The icon and text are looked up inside the row that addLabelWithBadge returns; the poll
		// only updates the icon.
		signalIcon = (ImageView) sl.findViewById(0xc9);
		signalText = (TextView) sl.findViewById(0xca);

		// Network type information
		networkTypeValue = FormBuilder.addRightAlignedValueRow(content,
				context.getString(R.string.connection_networktype));

		// Connection status information
		connectionStatusValue = FormBuilder.addRightAlignedValueRow(content,
				context.getString(R.string.connection_connectionstatus));

		// Dial button
		dialButton =FormBuilder.addLabeledButtonRow(scrollContent, context.getString(R.string.connection_dialhang));
		dialButton.setText(context.getString(R.string.connection_dialhang_connect));
		// The button's parent is kept so the poll can show or hide the whole row by dial_mode. It
		// stays hidden until a pass reports a nonzero mode.
		dialRow = (LinearLayout) dialButton.getParent();
		dialRow.setVisibility(View.GONE);
		// Must follow the assignment of dialButton, since it sets that button's listener; its
		// return value is not used here.
		buildDialButton();
		

		// currentUsage gets 15dp right padding and a 10dp top margin, while totalUsage gets 5dp
		// right padding and a 5dp top margin.
		currentUsage = new StatisticLayout(context);
		currentUsage.setPadding(s.size10dp , s.size10dp, s.size15dp, s.size10dp);
		LinearLayout.LayoutParams llp3dp_1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp3dp_1.topMargin = s.size10dp;
		llp3dp_1.leftMargin = s.size10dp;
		llp3dp_1.rightMargin = s.size10dp;
		scrollContent.addView(currentUsage, llp3dp_1);
		currentUsage.setTitle(context.getString(R.string.connection_currentusage));

		totalUsage = new StatisticLayout(context);
		totalUsage.setPadding(s.size10dp, s.size10dp, s.size5dp, s.size10dp);
		LinearLayout.LayoutParams llp3dp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp3dp.topMargin = s.size5dp;
		llp3dp.leftMargin = s.size10dp;
		llp3dp.rightMargin = s.size10dp;
		scrollContent.addView(totalUsage, llp3dp);
		totalUsage.setTitle(context.getString(R.string.connection_totalusage));
		
		FormBuilder.addCaptionText(scrollContent, context.getString(R.string.connection_warning));

		clearHistoryButton = FormBuilder.addFullWidthButton(bottomContainer, 0, context.getString(R.string.connection_clearhistory));
		// The dialog runs clearHistory only from the positive button; cancel just closes it.
		clearHistoryButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
						.setMessage(
								NetworkConfig
										.getStringRes(
												getContext(),
												R.string.connection_clearhistory_warning))
						.setPositiveButton(
								R.string.connection_clearhistory_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										clearHistory();
									}
								})
						.setNegativeButton(
								R.string.connection_clearhistory_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// User cancelled the dialog
									}
								}).create().show();

			}
		});
	}

	/**
	 * Attaches the dial and hang-up handler. It guards against transitional statuses, opens a
	 * loader, sets the label and dialStatus, then posts conn on a worker thread. Returns the
	 * button's parent row.
	 */
	private LinearLayout buildDialButton() {
		dialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// The loader opens after the transition guard below, and it is normally closed by
				// a poll pass or by the failure paths of the request.
				if (UiUtils.environment == ServerEnv.prod_LTE) {
					if (netStatus == 6 || netStatus == 7)
						return;
				} else {
					if (netStatus == 2
							|| netStatus == 3)
						return;
				}
				DialogUtil.showLoader(getContext(), getContext().getString(
						R.string.please_wait));
				// For a connected LTE status this path sets disconnectText. The poll then shows
				// disconnecting while the 4000 ms window is open.
				if (UiUtils.environment == ServerEnv.prod_LTE) {
					if (netStatus == 1
							|| netStatus == 3
							|| netStatus == 5
							|| netStatus == 9)
					{

						dialButton.setText(disconnectText);
						dialStatus.state = DialState.disconnecting;
						dialStatus.startTime = SystemClock.uptimeMillis();
					} else if (netStatus != 6) {
						dialButton.setText(connectingText);
						dialStatus.state = DialState.dialing;
						dialStatus.startTime = SystemClock.uptimeMillis();
					}
				} else {
					if (netStatus == 1) {
						dialButton.setText(connectingText);
					} else {
						dialButton.setText(disconnectingText);
					}
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The conn mapping matches the connectButton worker, with netStatus again
						// read on this thread.
						String conn = "1";
						if (UiUtils.environment == ServerEnv.prod_LTE) {
							if (netStatus == 1
									|| netStatus == 3
									|| netStatus == 5
									|| netStatus == 9)
							{
								conn = "1";
							} else if (netStatus != 6) {
								conn = "0";
							}
						} else
							conn = netStatus == 1 ? "0"
									: "1";

						try {
							HttpPost send = null;
							if (UiUtils.environment == ServerEnv.prod_LTE) {
								send = UiUtils
										.createHttpPost(MainActivity
												.getServerUrl() + "wxml/conn.xml");
							} else {
								send = UiUtils
										.createHttpPost(MainActivity
												.getServerUrl() + "conn.xml");
							}
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("conn",
									conn));
							send.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));

							DefaultHttpClient httpClient = UiUtils
									.createHttpClient();
							HttpResponse response = httpClient.execute(send);
							int ret = response.getStatusLine().getStatusCode();
							Log.v("NU", "ret->" + ret);
							// Only an HTTP 200 sets connectRequested, so only then does a later
							// poll pass close the loader. Any other status code, or an exception,
							// dismisses it here on the UI thread.
							if (ret == HttpURLConnection.HTTP_OK) {
								connectRequested = true;
								String body = EntityUtils.toString(
										response.getEntity(), HTTP.UTF_8);
							} else {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogUtil.dismissAll();
											}
										});
							}

						} catch (final Exception e) {
							if (e != null)
								e.printStackTrace();
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.dismissAll();

										}
									});
						}
					}
				}).start();
			}
		});

		return (LinearLayout) dialButton.getParent();
	}

	/**
	 * Black text at textSizeSp with left gravity; used for the network name label and value.
	 */
	private void styleLabel(TextView txt) {
		txt.setTextColor(Color.BLACK);
		txt.setTextSize(textSizeSp);
		txt.setGravity(Gravity.LEFT);
	}

	private void buildNetworkNameRow() {
		// internalSize is the 10dp unit and the label width is labelWidthUnits times it, so when
		// 10dp is 20 px the width is 20 × 20 = 400 px.
		int internalSize = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(internalSize, internalSize, internalSize, internalSize);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		networkNameLabel = new TextView(getContext());
		networkNameLabel.getPaint().setFakeBoldText(true);
		// A fixed English string, unlike the other labels, which come from
		// NetworkConfig.getStringRes.
		networkNameLabel.setText("Network Name:");
		styleLabel(networkNameLabel);
		networkNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
				labelWidthUnits * internalSize,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(networkNameLabel);

		networkNameValue = new TextView(getContext());
		styleLabel(networkNameValue);
		ll.addView(networkNameValue);
		// Appended to scrollContent after the views buildSignalView adds there directly, so it
		// follows them in order.
		scrollContent.addView(ll);

	}

	/**
	 * Half-unit vertical padding, a bold 15sp label of width labelWidthUnits × internalSize, and a
	 * 15sp value that starts at "0.00 byte".
	 */
	private void buildSentRow() {
		int internalSize = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(internalSize, internalSize / 2, internalSize,
				internalSize / 2);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		sentLabel = new TextView(getContext());
		sentLabel.getPaint().setFakeBoldText(true);
		sentLabel.setText(NetworkConfig.getStringRes(getContext(),
				R.string.connection_sent) + ":");
		sentLabel.setTextSize(15f);
		sentLabel.setLayoutParams(new LinearLayout.LayoutParams(
				labelWidthUnits * internalSize,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(sentLabel);

		sentValue = new TextView(getContext());
		sentValue.setText("0.00 byte");
		sentValue.setTextSize(15f);

		ll.addView(sentValue);

	}

	/**
	 * Same layout as the sent row, with the received label.
	 */
	private void buildReceivedRow() {
		int internalSize = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(internalSize, internalSize / 2, internalSize,
				internalSize / 2);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		receivedLabel = new TextView(getContext());
		receivedLabel.getPaint().setFakeBoldText(true);
		receivedLabel.setText(NetworkConfig.getStringRes(getContext(),
				R.string.connection_received) + ":");
		receivedLabel.setTextSize(15f);
		receivedLabel.setLayoutParams(new LinearLayout.LayoutParams(
				labelWidthUnits * internalSize,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(receivedLabel);

		receivedValue = new TextView(getContext());
		receivedValue.setText("0.00 byte");
		receivedValue.setTextSize(15f);

		ll.addView(receivedValue);

	}

	/**
	 * Same layout again; the value starts at "00:00:00".
	 */
	private void buildDurationRow() {
		int internalSize = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(internalSize, internalSize / 2, internalSize,
				internalSize / 2);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		durationLabel = new TextView(getContext());
		durationLabel.getPaint().setFakeBoldText(true);
		durationLabel.setText(NetworkConfig.getStringRes(getContext(),
				R.string.connection_currentduring));
		durationLabel.setTextSize(15f);
		durationLabel.setLayoutParams(new LinearLayout.LayoutParams(
				labelWidthUnits * internalSize,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(durationLabel);

		durationValue = new TextView(getContext());
		durationValue.setText("00:00:00");
		durationValue.setTextSize(15f);
		ll.addView(durationValue);

	}

	/**
	 * userValue starts at "1" and is replaced by the user_cnt tag on each pass that reads that
	 * far.
	 */
	private void buildUserRow() {
		int internalSize = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(internalSize, internalSize / 2, internalSize,
				internalSize / 2);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		userLabel = new TextView(getContext());
		userLabel.getPaint().setFakeBoldText(true);
		userLabel.setText(NetworkConfig.getStringRes(getContext(),
				R.string.connection_currentwifiuser));
		userLabel.setTextSize(15f);
		userLabel.setLayoutParams(new LinearLayout.LayoutParams(
				labelWidthUnits * internalSize,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(userLabel);

		userValue = new TextView(getContext());
		userValue.setText("1");
		userValue.setTextSize(15f);

		ll.addView(userValue);
		scrollContent.addView(ll);

	}

	/**
	 * Sets the title only; no action items are added.
	 */
	@Override
	public void attachActionBar(ActionBar ab) {
		ab.setTitle(NetworkConfig.getStringRes(getContext(),
				R.string.leftmenu_connection));

	}

	/**
	 * Size in sp applied by styleLabel.
	 */
	int textSizeSp = 15;
	TextView sentValue;
	TextView receivedLabel;
	TextView receivedValue;
	TextView durationLabel;
	TextView durationValue;
	TextView userLabel;
	TextView userValue;

	StatisticLayout currentUsage;
	StatisticLayout totalUsage;

	private View getUsageView() {
		return null;
	}

	private boolean polling;
	LinearLayout dialRow; 
	MyButton connectButton;
	MyButton clearButton;
	TextView networkNameLabel;
	TextView networkNameValue;
	TextView networkTypeValue;
	TextView signalText;
	ImageView signalIcon;
	Button dialButton;
	Button clearHistoryButton;
	TextView connectionStatusValue;

	public Thread pollThread;
	/**
	 * Tracks a click-started transition on the prod_LTE path. state names the pending transition
	 * and startTime its start in uptimeMillis. The poll compares elapsed time with
	 * dialTimeoutMillis, and with state none it sets the label from the status alone.
	 */
	protected class DialStatus {
		public long startTime = SystemClock.uptimeMillis();
		public DialState state = DialState.none;
	}

	public enum DialState {
		dialing, disconnecting, none
	}

	/**
	 * Window in ms during which a pending transition keeps its transitional label; being static,
	 * it applies to every instance.
	 */
	static public long dialTimeoutMillis = 4000;
	public static String[] netStatusNames;
	public static String[] lteStatusNames;
	public static String connectText;
	public static String connectingText;
	public static String disconnectingText;
	public static String disconnectText;
	DialStatus dialStatus = new DialStatus();
	/**
	 * Written by the dial worker thread and read and cleared by the UI-thread poll pass that
	 * dismisses the loader.
	 */
	private boolean connectRequested;
	/**
	 * Multiplied by the 10dp unit for label width, so 20 gives 200dp.
	 */
	public static int labelWidthUnits = 20;
	TextView sentLabel;

	
	/**
	 * Index 0 is shown for NO SERVICE; the per-level lookup in the poll uses its own identical
	 * local array.
	 */
	static public final int[] signalIcons = {R.drawable.iv_signal0, R.drawable.iv_signal1, 
			R.drawable.iv_signal2, R.drawable.iv_signal3, R.drawable.iv_signal4, R.drawable.iv_signal5};
	/**
	 * Stays -1 until a pass stores a status. With -1, an LTE click sets dialing and sends conn 0,
	 * while a non-LTE click shows disconnecting and sends conn 1.
	 */
	int netStatus = -1;
	private int retryCount = 0;

	@Override
	public Drawable initViews() {
		return null;
	}

	/**
	 * Stops the poll thread instead of reloading; polling does not resume afterwards.
	 */
	@Override
	public void refresh() {
		pollThread.interrupt();
	}

	@Override
	public void prepare() {
		
	}
	
	

}
