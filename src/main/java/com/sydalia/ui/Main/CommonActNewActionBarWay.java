/*
 * Activity that hosts a View class, given as the "CLASS" extra, under the platform ActionBar,
 * placing it in a ScrollView inside a LinearLayout. launchActivity resolves a class by name and
 * starts this screen through BaseTheme. An ActionBarHost view receives the action bar and can
 * supply a background. Its prepare() runs on every finish, while refresh() runs at most once
 * across back, home, finish and onDestroy, guarded by backHandled. A receiver for three app
 * broadcasts dismisses dialogs and finishes the activity.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import java.lang.reflect.Constructor;

import zallaVel.MetroMainAct;

public class CommonActNewActionBarWay extends MyActivity {
    BroadcastReceiver receiver;
    /**
     * Class objects are Serializable, so the resolved class can travel as an extra; an unknown
     * name throws ClassNotFoundException, which is printed, and nothing is started.
     */
    public static void launchActivity(String pluginName, Context context) {
        try {
            Class<?> cls = Class.forName(pluginName);
            Intent intent = new Intent(context, CommonActNewActionBarWay.class);
            intent.putExtra("CLASS", cls);
            BaseTheme.getInstance().startWithAnim(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Usually finish() has already released and set backHandled, so this only acts when the
        // activity is destroyed without passing through finish().
        if (!backHandled) {
            releasePlugin();
            backHandled = true;
        }

        super.onDestroy();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydalia.webserver.auth.lost.child");
        filter.addAction("com.sydalia.network.change");
        filter.addAction("com.sydalia.fail.get.data");
        filter.setPriority(1000);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    DialogUtil.dismissAll();
                    finish();
                }
            };
        }
        registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        if (!backHandled) {
            releasePlugin();
            backHandled = true;
        }

        super.onBackPressed();
    }

    private void releasePlugin() {
        if (plugin != null) {
            plugin.refresh();
        }
    }

    boolean backHandled = false;
    /**
     * Non-null only when the hosted view is an ActionBarHost; onCreate has a local Class variable
     * with the same name, hence this.plugin there.
     */
    ActionBarHost plugin;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if (!backHandled) {
                releasePlugin();
                backHandled = true;
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        UiUtils.enableHomeButton(bar);

        // A missing extra gives null, so getConstructor throws and the catch swallows it.
        Class<?> plugin = (Class<?>) getIntent().getSerializableExtra("CLASS");
        try {
            Constructor<?> cons = plugin.getConstructor(new Class<?>[] {Context.class});

            ScrollView scrollView = new ScrollView(this);
            // fillViewport stretches a shorter child to the viewport height, while the child
            // itself is match-width and wrap-height so that taller content scrolls.
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View view = (View) cons.newInstance(new Object[]{this});
            UiUtils.applyMatchWidthWrapHeight(view);
            if (view instanceof ActionBarHost) {
                ActionBarHost actbar = (ActionBarHost) view;
                actbar.attachActionBar(getActionBar());
                Drawable bkg = actbar.initViews();
                if (bkg != null) {
                    // The background goes on the hosted view itself, not on the outer layout as in
                    // CommonActNew.
                    UiUtils.setBackgroundCompat(view, bkg);
                }
                this.plugin = actbar;
            }

            BaseTheme.getInstance().enableSwipeBack(this, null);
            scrollView.addView(view);

            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(scrollView);

            MetroMainAct.gloSetSmartBgAlpha(layout);

            // setContentView sits inside the try, so any exception above leaves the window without
            // this content, though the receiver below is still registered.
            setContentView(layout);
        } catch (Exception e) {
        }
        registerActionReceiver();
    }

    /**
     * prepare is called on every finish, including the one from the broadcast receiver. The
     * once-only refresh runs after it here, or before it when home or back already ran it.
     */
    @Override
    public void finish() {
        if (plugin != null) {
            plugin.prepare();
        }
        if (!backHandled) {
            releasePlugin();
            backHandled = true;
        }

        super.finish();
    }
}
