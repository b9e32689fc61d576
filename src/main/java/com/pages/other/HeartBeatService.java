/*
 * Polls the device's web interface for traffic counters and status flags, and pushes the parsed
 * values to registered callbacks. onCreate creates both callback lists and starts one worker
 * thread that runs refreshAll once: pollTraffic first, then pollStatus. Each poll builds a URL
 * from MainActivity.getServerUrl(), issues a GET, and parses tags out of the response text only on
 * HTTP 200. pollStatus also keeps results in its int fields and in static RouterSettings fields.
 * When mainActivity is set, pollStatus then posts the outcome to that activity's handler to update
 * the connection display.
 */
package com.pages.other;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pages.other.utils.SizeInfo;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.zennora.set.RouterSettings;

import java.io.IOException;
import java.util.ArrayList;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HeartBeatService extends Service {
    /**
     * Receives the parsed status values from pollStatus; it is null until onCreate creates the
     * list.
     */
    private ArrayList<ConfigCallback> listeners = null;

    private ArrayList<PairCallback> trafficListeners = null;

    private MetroMainAct mainActivity = null;

    String loginStatus = null;
    String smsIndicator = null;
    String networkName = null;

    /**
     * The int status fields start at -1, the same default pollStatus passes to parseIntOrDefault,
     * so -1 marks a value not yet read or not parsed.
     */
    int loginState = -1;

    int batteryLevel = -1;

    int batteryPercent = -1;

    int onexStatus = -1;

    int wifiStatus = -1;

    int pinStatus = -1;

    int networkStatus = -1;

    int sdCardStatus = -1;
    int fotaStatus = -1;

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        boolean bindResult = super.bindService(service, conn, flags);

        return bindResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        listeners = new ArrayList<ConfigCallback>();
        trafficListeners = new ArrayList<PairCallback>();

        // The HTTP calls block, so they run off the main thread; the poll runs once per service
        // creation and is not rescheduled here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a bindService call gets no binder from this service.
        return null;
    }

    private void refreshAll() {
        // Traffic is polled before status; pollTraffic catches its protocol, parse and I/O errors,
        // so those do not stop pollStatus from running.
        pollTraffic();
        pollStatus();
    }

    private void pollTraffic() {
        String requestUrl = MainActivity.getServerUrl();
        // Keeps exactly one slash between base and file: a base ending in a slash gets only the
        // file name appended, and any other base gets a slash first.
        if (requestUrl.endsWith("/")) {
            requestUrl += "simplifed_mark_m_status.w.xml";
        } else {
            requestUrl += "/simplifed_mark_m_status.w.xml";
        }

        try {
            HttpGet httpGet = UiUtils.createHttpGet(requestUrl);
            HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String resultString = EntityUtils.toString(response.getEntity());

                String rx = null;
                String tx = null;
                String all = null;
                String activeTime = null;

                String userCount = null;

                String rx2 = null;
                String tx2 = null;
                String all2 = null;
                String activeTime2 = null;

                // Only a body containing <net_type> is treated as a traffic reply; otherwise no
                // listener is called for this poll.
                if (resultString.indexOf("<net_type>") != -1) {
                    tx = UiUtils.extractTag(resultString, "tx");
                    rx = UiUtils.extractTag(resultString, "rx");
                    all = UiUtils.extractTag(resultString, "all");
                    activeTime = UiUtils.extractTag(resultString, "active_time");

                    // The t_-prefixed tags fill the second SizeInfo, kept apart from the plain
                    // tx/rx/all/active_time set used for the first.
                    tx2 = UiUtils.extractTag(resultString, "t_tx");
                    rx2 = UiUtils.extractTag(resultString, "t_rx");
                    all2 = UiUtils.extractTag(resultString, "t_all");
                    activeTime2 = UiUtils.extractTag(resultString, "t_active_time");
                    userCount = UiUtils.extractTag(resultString, "user_cnt");

                    for (int i = 0; i < trafficListeners.size(); i++) {
                        PairCallback pairCallback = trafficListeners.get(i);
                        // New SizeInfo objects are built for each listener, so no two callbacks
                        // receive the same instances.
                        SizeInfo downloadInfo = new SizeInfo(rx, tx, all, activeTime);
                        SizeInfo uploadInfo = new SizeInfo(rx2, tx2, all2, activeTime2);
                        pairCallback.onPairSelected(userCount, downloadInfo, uploadInfo);
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // Errors are only printed; listeners receive nothing for this poll.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pollStatus() {
        String requestUrl = MainActivity.getServerUrl();
        if (requestUrl.endsWith("/")) {
            requestUrl += "mark_title.w.xml";
        } else {
            requestUrl += "/mark_title.w.xml";
        }

        boolean successRequest = false;
        try {
            HttpGet httpGet = UiUtils.createHttpGet(requestUrl);
            HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String resultString = EntityUtils.toString(response.getEntity());
                // All six of these tags must appear, or nothing is parsed and the poll counts as
                // failed; wifi, cspn, netstatus, fota and sms_ind are extracted without being
                // required.
                if (resultString.indexOf("<batt_p>") != -1 && resultString.indexOf("<batt>") != -1
                        && resultString.indexOf("<login>") != -1 && resultString.indexOf("<onex>") != -1
                        && resultString.indexOf("<pin>") != -1 && resultString.indexOf("<sd_st>") != -1) {
                    String batteryLevelStr = UiUtils.extractBetween(resultString, "<batt>", "</batt>");
                    String batteryPercentStr = UiUtils.extractBetween(resultString, "<batt_p>", "</batt_p>");
                    loginStatus = UiUtils.extractBetween(resultString, "<login>", "</login>");
                    String onexStr = UiUtils.extractBetween(resultString, "<onex>", "</onex>");
                    String wifiStr = UiUtils.extractBetween(resultString, "<wifi>", "</wifi>");
                    String pinStatusStr = UiUtils.extractBetween(resultString, "<pin>", "</pin>");
                    networkName = UiUtils.extractBetween(resultString, "<cspn>", "</cspn>");
                    String networkStatusStr = UiUtils.extractBetween(resultString, "<netstatus>", "</netstatus>");
                    String sdCardStr = UiUtils.extractBetween(resultString, "<sd_st>", "</sd_st>");
                    String fotaStr = UiUtils.extractBetween(resultString, "<fota>", "</fota>");
                    smsIndicator = UiUtils.extractBetween(resultString, "<sms_ind>", "</sms_ind>");

                    // The battery level and percent strings are stored in
                    // RouterSettings.sdCardStatus and RouterSettings.smsStatus. batteryLevel and
                    // batteryPercent are then parsed back from those static fields.
                    RouterSettings.sdCardStatus = batteryLevelStr;
                    RouterSettings.smsStatus = batteryPercentStr;

                    loginState = UiUtils.parseIntOrDefault(loginStatus, -1);
                    batteryLevel = UiUtils.parseIntOrDefault(RouterSettings.sdCardStatus, -1);
                    batteryPercent = UiUtils.parseIntOrDefault(RouterSettings.smsStatus, -1);
                    onexStatus = UiUtils.parseIntOrDefault(onexStr, -1);
                    wifiStatus = UiUtils.parseIntOrDefault(wifiStr, -1);
                    pinStatus = UiUtils.parseIntOrDefault(pinStatusStr, -1);
                    networkStatus = UiUtils.parseIntOrDefault(networkStatusStr, -1);
                    sdCardStatus = UiUtils.parseIntOrDefault(sdCardStr, -1);
                    fotaStatus = UiUtils.parseIntOrDefault(fotaStr, -1);



                    // Callbacks run on this worker thread, not the UI thread.
                    for (int i = 0; i < listeners.size(); i++) {
                        ConfigCallback configCallback = listeners.get(i);
                        configCallback.onConfigChanged(networkStatus, onexStatus, wifiStatus, sdCardStatus, pinStatus,
                                batteryLevel, batteryPercent, fotaStatus, smsIndicator, networkName);
                    }
                    // Set only after every listener has returned; an exception thrown by a
                    // listener leaves the poll marked failed.
                    successRequest = true;
                }
            }
        } catch (Exception e) {
            // Catches every exception, runtime ones included, so a bad reply falls through to the
            // failure path below instead of ending the thread.
            e.printStackTrace();
        }

        // Nothing is reported to the activity while mainActivity is null.
        if (mainActivity != null) {
            final boolean success = successRequest;
            // UI changes go through the activity's handler; the runnable reads networkStatus and
            // loginStatus from the fields when it runs, not when it is posted.
            mainActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mainActivity.setConnectionState(networkStatus);

                        // Both branches leave RouterSettings.wifiStatus equal to loginStatus; the
                        // equals check only skips a write that would change nothing.
                        if (RouterSettings.wifiStatus == null) {
                            RouterSettings.wifiStatus = loginStatus;
                        } else {
                            if (!RouterSettings.wifiStatus.equals(loginStatus)) {
                                RouterSettings.wifiStatus = loginStatus;
                            }
                        }
                    } else {
                        // Reached on a non-200 reply, on missing required tags, or after any
                        // exception.
                        mainActivity.showDeviceDisconnected();
                    }
                }
            });
        }
    }


}
