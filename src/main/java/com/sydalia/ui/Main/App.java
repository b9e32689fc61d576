/*
 * Application subclass whose onCreate caches localized strings into static fields, sets a
 * reflection flag on the current ActivityThread, resets BaseTheme, publishes itself as instance,
 * initializes HomeStatusListener and caches the WindowManager. The folder labels are wrapped in
 * angle brackets, and the login messages are cached as well. It also holds activity references
 * handed to it through setters, and it exposes static tables of drawable and string resource ids.
 * The static text fields and windowManager are null until onCreate has run.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import com.id.parastar.mv007.R;
import com.sydalia.ui.HomeStatusListener;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.navigation.BaseTheme;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import zallaVel.MetroMainAct;

public class App extends Application {
    /**
     * Static handle to the running Application, assigned in onCreate.
     */
    public static App instance;
    /**
     * Plain holders: each keeps whatever was last passed to its setter, and nothing clears it when
     * that activity ends.
     */
    Activity activity;
    MetroMainAct metroActivity;
    MainActivity mainActivity;
    public String extraData;
    /**
     * Filled once in onCreate from string resources, each wrapped in angle brackets, so a resource
     * text X becomes "<X>".
     */
    public static String allImagesLabel;
    public static String allVideosLabel;
    public static String allAudiosLabel;
    public static String allPackagesLabel;
    public static String allDocumentsLabel;
    public static String searchFileLabel;

    /**
     * Set by initLoginMessages from the login_* string resources; null before onCreate.
     */
    public static String errorHappenMessage;
    public static String errorMessage;
    public static String randTimeoutMessage;
    public static String hackMessage;

    public void setActivity(Activity act) {
        this.activity = act;
    }

    public void setMetroActivity(MetroMainAct act) {
        this.metroActivity=act;
    }

    public MetroMainAct getMetroActivity() {
        return metroActivity;
    }

    public void setMainActivity(MainActivity act) {
        this.mainActivity=act;
    }
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public static boolean enabled = false;

    public static final int[] cameraIcons = new int[] {
            R.drawable.shortcut_suspension_button_icon__0014_camera,
    };
    public static final int[] cameraLabels = new int[] {
            R.string.components_item_lancamera,
    };

    /**
     * Seven entries, indices 0 to 6, with homepage_signal_no last at index 6.
     */
    public static final int[] signalIcons = new int[] { R.drawable.homepage_signal_0,
            R.drawable.homepage_signal_1, R.drawable.homepage_signal_2,
            R.drawable.homepage_signal_3, R.drawable.homepage_signal_4,
            R.drawable.homepage_signal_5, R.drawable.homepage_signal_no };

    /**
     * Twelve entries: indices 0 to 9 hold homepage_battery_1 to _10, index 10 the charge icon and
     * index 11 the warn icon.
     */
    public static final int[] batteryIcons = new int[] { R.drawable.homepage_battery_1,
            R.drawable.homepage_battery_2, R.drawable.homepage_battery_3,
            R.drawable.homepage_battery_4, R.drawable.homepage_battery_5,
            R.drawable.homepage_battery_6, R.drawable.homepage_battery_7,
            R.drawable.homepage_battery_8, R.drawable.homepage_battery_9,
            R.drawable.homepage_battery_10, R.drawable.homepage_battery_charge,
            R.drawable.homepage_battery_warn, };

    /**
     * Four entries, indices 0 to 3, in the order disconnected, connected, conn, disconn.
     */
    public static final int[] networkIcons = new int[] {
            R.drawable.homepage_network_disconnected,
            R.drawable.homepage_network_connected,
            R.drawable.homepage_network_conn,
            R.drawable.homepage_network_disconn, };

    /**
     * Cached from the WINDOW_SERVICE system service at the end of onCreate, so callers can use it
     * without a Context.
     */
    public static WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        allImagesLabel = "<" + getResources().getString(R.string.w_allimages) + ">";
        allVideosLabel = "<" + getResources().getString(R.string.w_allvideos) + ">";
        allAudiosLabel = "<" + getResources().getString(R.string.w_allaudios) + ">";
        allPackagesLabel = "<" + getResources().getString(R.string.w_allpackages) + ">";
        allDocumentsLabel = "<" + getResources().getString(R.string.w_alldocuments) + ">";
        searchFileLabel = "<" + getResources().getString(R.string.w_searchfile) + ">";
        // Runs before instance is assigned; failures inside are printed and swallowed, so startup
        // continues either way.
        disableHiddenApiWarning();

        // instance is assigned only after this call, so anything reached from BaseTheme.reset()
        // still sees the previous value (null on first start), while HomeStatusListener.init()
        // runs with it already set.
        BaseTheme.reset();
        instance = this;
        HomeStatusListener.init();

        initLoginMessages();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("APP", "onTerminate");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.d("APP", "onConfigurationChanged");
    }

    /**
     * Reads through getResources(), so it must run once the Application's resources are available,
     * which is why onCreate calls it.
     */
    void initLoginMessages() {
        errorHappenMessage = getResources().getString(R.string.login_errorhappen);
        errorMessage = getResources().getString(R.string.login_error);
        randTimeoutMessage = getResources().getString(R.string.login_randtimeout);
        hackMessage = getResources().getString(R.string.login_hack);
    }

    /**
     * 通过反射将 mHiddenApiWarningShown 置为 true, 不再弹出隐藏API警告.
     */
    private static void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor =
                    cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // currentActivityThread is static, so invoke gets null as its receiver, and the instance
        // it returns is the object whose mHiddenApiWarningShown field is written. Any reflection
        // failure, such as the field being absent, lands in the catch.
        try {
            Class aClass = Class.forName("android.app.ActivityThread");
            Method declaredMethod =
                    aClass.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown =
                    aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachContext(Context context) {}

    public void detachContext(Context context) {}
}
