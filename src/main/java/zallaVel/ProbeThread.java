/*
 * Checks on a background thread whether the server can be reached, then reports the result. run
 * sets reachable to true outright when BaseTheme.isDebug is set; otherwise it checks for a known
 * Wi-Fi network and then makes one HTTP GET, and copies the result to App.enabled. Unless silent,
 * it then posts onSuccess or onFailure to the listener's handler. As a side effect, the GET writes
 * the parsed status fields into RouterSettings.
 */
package zallaVel;

import android.os.SystemClock;
import android.util.Log;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.RouterSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;

public class ProbeThread extends Thread {
	public ProbeThread(ProbeListener listener, boolean silent) {
		this.listener = listener;
		this.silent = silent;
	}

	@Override
	public void run() {
		final long start = SystemClock.uptimeMillis();
		// Static, so it holds the start time of the most recent probe across all ProbeThread
		// instances.
		lastCheckTime = SystemClock.uptimeMillis();
		if (BaseTheme.isDebug) {
			reachable = true;
		}
		else {
			boolean isOurs = UiUtils.isOnKnownWifi(listener.getContext());
			Log.v("ADDC", "isOurs == "+isOurs);
			if (isOurs) {
				reachable = readBatteryStatus();
				Log.v("ADDC", "mbRe == "+reachable);
			}
			else
				reachable = false;
			App.enabled = reachable;
		}

		// Thread.interrupted clears the flag; an interrupted probe still leaves reachable and
		// App.enabled set but reports nothing.
		if (Thread.interrupted())
			return;
		// when silent, the result is only stored, not reported to the listener
		if (!silent) {
			listener.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (reachable)
						listener.onSuccess(start);
					else
						listener.onFailure(start);
				}
			});
		}
	}
	
	/**
	 * Returns true only when the response is HTTP 200 and contains <login>, <batt> and <batt_p>.
	 * With <batt> but no <batt_p>, sdCardStatus is still updated yet the result is false; any
	 * exception is printed and also yields false.
	 */
	private boolean readBatteryStatus() {
		String url;
		HttpClient httpClient = null;

		try {
			if (UiUtils.environment == UiUtils.ServerEnv.prod_6600) {
				url = MainActivity.getServerUrl()+"mark_status_PC.xml";
			} else {
				url = MainActivity.getServerUrl() + "mark_title.w.xml";
			}
			
			Log.v("ADDC","url ==> " + url);

			HttpGet httpGet = UiUtils.createHttpGet(url);
			httpClient = UiUtils.createHttpClientWithTimeout(4000);
			HttpResponse httpResp = httpClient.execute(httpGet);

			if (HttpURLConnection.HTTP_OK == httpResp.getStatusLine().getStatusCode()) {
				String content = EntityUtils.toString(httpResp.getEntity());
				if (content.indexOf("<login>") != -1 && content.indexOf("<batt>") != -1) {
					RouterSettings.sdCardStatus = UiUtils.extractBetween(content, "<batt>", "</batt>");
					if (content.indexOf("<batt_p>") != -1) {
						RouterSettings.smsStatus = UiUtils.extractBetween(content, "<batt_p>", "</batt_p>");
						return true;
					}
				}
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return false;
	}

	ProbeListener listener;
	public boolean reachable;
	boolean silent;
	public static long lastCheckTime;
}
