/*
 * Shows live traffic statistics: a current and a total volume panel, a note, a clear-history
 * button and a client list. The constructor lays these out, then starts a background thread that
 * fetches mark_ts.xml about once per second. Each response that holds all the expected tags is
 * posted to the UI thread for updateStatistics. A failed fetch or incomplete reply ends polling,
 * and refresh interrupts the thread to stop it. The clear button asks for confirmation, then
 * clearHistory posts clear_ts.xml on its own thread and reports the result with a toast.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.StatisticLayout;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class StatisLayout6600 extends MTSCmnLayout_WithScroll implements View.OnClickListener{
	StatisticLayout currentVolumeStats,totalVolumeStats;
	LinearLayout volumeLayout;
	UserListIpMAC clientListView;
	MyButton clearButton;
	/**
	 * Only the starting list given to the client view; updateStatistics later replaces the view's
	 * users with a freshly parsed list rather than filling this one.
	 */
	ArrayList<UserInfo> clientList = new ArrayList<UserInfo>();
	int textSize = 15;
	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle("STATISTICS");
	}
	
	public StatisLayout6600(Context context) {
		super(context);
		int p = UiUtils.dpToPx(context, 5);
		
		volumeLayout = new LinearLayout(getContext());
		volumeLayout.setOrientation(LinearLayout.VERTICAL);
		addView(volumeLayout);
		volumeLayout.setPadding(p, p, p, p);
		
		currentVolumeStats = new StatisticLayout(context);
		volumeLayout.addView(currentVolumeStats);
		currentVolumeStats.titleView.setText("Current Volume");
		
		// A 5 dp spacer that separates the two statistic panels.
		OccupyView vline2 = new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 5));
		volumeLayout.addView(vline2);
		
		totalVolumeStats = new StatisticLayout(context);
		volumeLayout.addView(totalVolumeStats);
		totalVolumeStats.titleView.setText("Total Volume");
		
		TextView t =new TextView(getContext());
		t.setPadding(p, p, p, p);
		t.setTextSize(13);
		t.setTextColor(Color.BLACK);
		t.setText("Volume statistics provided here are approximate.For accurate statistics and details of charges refer to your bills.");
		UiUtils.applyMatchWidthWrapHeight(t);
		volumeLayout.addView(t);
		
		
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setPadding(p, 0, p, p);
		buttonLayout.setGravity(Gravity.RIGHT);
		UiUtils.applyMatchWidthWrapHeight(buttonLayout);
		
		clearButton = BaseTheme.createButton(getContext());
		MyButton b = clearButton;
		b.setTextColor(Color.WHITE);
		b.setTextSize(textSize);
		b.setText("CLEAR HISTORY");
		b.setOnClickListener(this);
		buttonLayout.addView(b);

		volumeLayout.addView(buttonLayout);
		
		clientListView = new UserListIpMAC(getContext(), clientList);
		volumeLayout.addView(clientListView);
		
		// polls the statistics about once per second until interrupted
		pollingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The server URL is read once when the thread starts, so later changes to it are
				// not seen by this polling run.
				String url = MainActivity.getServerUrl() + "mark_ts.xml";
				
				// Interruption is the only way this loop ends normally; every failure path leaves
				// through a return instead.
				while (!Thread.currentThread().isInterrupted()) {
					long t0 = SystemClock.uptimeMillis();
					HttpHelper.HttpResult hr = HttpHelper.httpGet(url);
					
					// A nonzero code means the request failed; polling stops for good and is not
					// retried.
					if (hr.code != 0) {
						showFetchError();
						return;
					} else {
						String body = hr.body;
						
						// The update is only posted when all six tags are present; t_all and
						// t_active_time are not checked here, so updateStatistics handles their
						// absence itself.
						boolean ok1 = body.indexOf("<tx>") != -1;
						boolean ok2 = body.indexOf("<rx>") != -1;
						boolean ok3 = body.indexOf("<all>") != -1;
						boolean ok4 = body.indexOf("<active_time>") != -1;
						boolean ok5 = body.indexOf("<t_tx>") !=-1;
						boolean ok6 = body.indexOf("<t_rx>") != -1;
						boolean ok = ok1&&ok2&&ok3&&ok4&&ok5&&ok6;
						
						if (ok) {
							// View updates must run on the UI thread, so the response body is
							// handed across instead of being applied from this thread.
							UiUtils.runOnUi(getContext(), new Runnable() {
								
								@Override
								public void run() {
									updateStatistics(body);
								}
							});
							
							// Keeps a roughly one-second period. For example, a fetch taking 300
							// ms leads to a 700 ms sleep; a fetch over 1000 ms leads to no sleep
							// and the next fetch starts at once.
							long dt = SystemClock.uptimeMillis()-t0;
							if (dt > 1000) {
								
							} else {
								try {
									Thread.sleep(1000-dt);
								} catch (InterruptedException e) {
									// Catching the exception clears the interrupt flag, so it is
									// set again here for the loop condition to see it and stop.
									Thread.currentThread().interrupt();
									e.printStackTrace();
								}
							}
						} else {
							// A login page in place of the statistics means the session has ended,
							// so the auth-lost broadcast is sent instead of the generic fetch
							// error.
							if(UiUtils.containsLoginPage(body)) {
								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
								return;
							}
							showFetchError();
							return;
						}
					}
				}
				// Reached only when polling ended through interruption.
				Log.d("!!!!!!!!","");
			}
		});
		pollingThread.start();
	}
	/**
	 * Started in the constructor, so polling begins as soon as the view is built.
	 */
	public Thread pollingThread;

	@Override
	public void refresh() {
		pollingThread.interrupt();
	}
	
	/**
	 * Opens a loader, then runs the request off the UI thread. The view's context must be an
	 * Activity, because results are posted through a cast to it. The result is coded as 1 for
	 * success, 0 for failure and -1 for a socket timeout.
	 */
	private void clearHistory() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				int clearResult = 0;
				try {
					String url = MainActivity.getServerUrl() + "clear_ts.xml";
					HttpPost m = UiUtils.createHttpPost(url);
					HttpClient client = UiUtils.createHttpClient();
					HttpResponse r = client.execute(m);
					// Any status other than 200 leaves the result at 0.
					if (r.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(r.getEntity(), "UTF-8");
						// A null result means the clear tag was missing. If the body is a login
						// page, the user is told the session was lost and the method returns
						// before the usual result toast. Otherwise it falls through as a failure.
						String s = UiUtils.extractBetween(body, "<clear>", "</clear>");
						if (s == null) {
							if(UiUtils.containsLoginPage(body)) {
								((Activity) getContext()).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
										DialogUtil.dismissAll();
									}
								});
								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
								return;
							}
						} else {
							// Only the exact value "1" counts as success; any other content keeps
							// the result at 0.
							if(s.equals("1")) {
								clearResult = 1;
							}
						}
					}
				}  catch (Exception e) {						
					// Only a socket timeout maps to -1; any other exception leaves 0. Both show
					// the same failure message.
					if(e != null){
						if(e instanceof SocketTimeoutException){
							clearResult = -1;
						}
						e.printStackTrace();
					}
				}
				
				// Copied into a final local so the UI-thread runnable can capture it.
				final int resultCode = clearResult;
				((Activity)getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							if (resultCode == 1){
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							}else if(resultCode == 0){
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}else if(resultCode == -1){
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
						// Closes the loader opened at the start of clearHistory, whatever the
						// result.
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Clearing requires confirmation; the negative button only closes the dialog.
		if (v == clearButton) {
			new AlertDialog.Builder(getContext())
			.setMessage("Do you want to clear history record?")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearHistory();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
		
		}
	}
	
	/**
	 * Runs on the UI thread and fills the fields in order, stopping at the first missing value, so
	 * later views keep their previous text. For example, if t_all is absent, the current panel and
	 * the total upload and download are updated, but the total, time and client list are not.
	 */
	private void updateStatistics(String s) {
		RequestInfo body = new RequestInfo();
		body.text = s;
		
		String x = UiUtils.extractFromBuffer(body, "<tx>", "</tx>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(currentVolumeStats.uploadView, x);
		x = UiUtils.extractFromBuffer(body, "<rx>", "</rx>");
		UiUtils.setBoldText(currentVolumeStats.downloadView, x);
		x = UiUtils.extractFromBuffer(body, "<all>", "</all>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(currentVolumeStats.totalView, x);
		x = UiUtils.extractFromBuffer(body, "<active_time>", "</active_time>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(currentVolumeStats.duringView, x);
		
		
		x = UiUtils.extractFromBuffer(body, "<t_tx>", "</t_tx>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(totalVolumeStats.uploadView, x);
		x = UiUtils.extractFromBuffer(body, "<t_rx>", "</t_rx>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(totalVolumeStats.downloadView, x);
		
		x = UiUtils.extractFromBuffer(body, "<t_all>", "</t_all>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(totalVolumeStats.totalView, x);
		x = UiUtils.extractFromBuffer(body, "<t_active_time>", "</t_active_time>");
		if (x == null) {				
			return;
		}
		UiUtils.setBoldText(totalVolumeStats.duringView, x);
		
		// The client list is parsed from the whole response and refreshed only after every volume
		// field has been set.
		ArrayList<UserInfo> users = UserInfo.parseUserList(body.text);
		clientListView.users = users;
		clientListView.refresh();
		
	}
	
	/**
	 * Called from the polling thread, so the toast and the failure broadcast are posted to the UI
	 * thread.
	 */
	private void showFetchError() {
		UiUtils.runOnUi(getContext(), new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setAction("com.sydalia.fail.get.data");
				getContext().sendBroadcast(i);
			}
		});
	}
}
