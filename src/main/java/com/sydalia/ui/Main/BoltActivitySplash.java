/*
 * Splash screen that shows a logo and the app version, then asks RouterHttp for a status response
 * on a background thread. It keeps the screen up for at least 1500 ms from afterInit, then
 * switches to MetroMainAct on the UI thread. A DeviceStatus parsed from a 200 response is passed
 * along as the "home_status" extra; otherwise MetroMainAct starts without it. The splash finishes
 * itself after starting the next screen.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.activitys.ActivityOriginal;
import com.aldenex.model.DeviceStatus;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;

import zallaVel.MetroMainAct;

public class BoltActivitySplash extends ActivityOriginal {

    ImageView logoView;
    TextView versionView;
    DeviceStatus homeStatus = null;
    long startTime;

    @Override
    public void buildLayout() {
        setContentView(R.layout.bolt_activity_splash);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        versionView = (TextView) findViewById(R.id.tvVersion);
        versionView.setText(activity.getString(R.string.title_version) + ": " + getAppVersion(activity));
    }

    @Override
    public void afterInit() {
        setupWindowFlags();
    }

    /**
     * Returns the package versionName, or an empty string when that name is null or empty, or when
     * the lookup throws; in that last case the exception is logged and version keeps its initial
     * "".
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return version;
    }

    private void setupWindowFlags(){
        // Taken before the thread starts, so the wait below also counts the time the request took.
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouterHttp.fetchTitleMark(new ResponseListener() {
                    @Override
                    public void onResponse(int id, String response) {
                        // Only id 200 is parsed; any other id leaves homeStatus null.
                        if (id == 200) {
                            homeStatus = (DeviceStatus) ResponseParser.parseMainStatus(response);
                        }
                    }
                });
                // Tops the elapsed time up to 1500 ms: after 400 ms the thread sleeps 1100 ms, and
                // after 1500 ms or more it does not sleep.
                long interval = System.currentTimeMillis() - startTime;
                if (interval < 1500) {
                    try {
                        Thread.sleep(1500 - interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        if (homeStatus == null) {
                            intent = new Intent(BoltActivitySplash.this, MetroMainAct.class);
                        } else {
                            intent = new Intent(BoltActivitySplash.this, MetroMainAct.class);
                            intent.putExtra("home_status", homeStatus);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Called right after startActivity so the slide animation applies to this
                        // switch; finish() then removes the splash so back does not return to it.
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        finish();
                        System.gc();
                    }
                });

            }
        }).start();
    }
}
