/*
 * AppCompat activity that shows an arbitrary View class below a Toolbar in a vertical
 * LinearLayout. The class arrives as the "CLASS" extra, and the view is built through its
 * one-argument Context constructor. When the view is a ToolbarHost, it receives the toolbar, may
 * supply a background, and has refresh() called at most once on the first of back, toolbar
 * navigation, the home menu item or onDestroy, guarded by backHandled. A receiver registered at
 * the end of onCreate dismisses dialogs and finishes the activity on any of three app broadcasts.
 */
package com.sydalia.ui.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;

import java.lang.reflect.Constructor;

public class CommonActNew extends AppCompatActivity {
    /**
     * Created once by registerActionReceiver and unregistered in onDestroy; null if onCreate never
     * reached that call.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Releases only if no earlier exit path already did, so refresh() is not repeated when
        // back or navigation ran before destruction.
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
        // Priority only orders delivery of ordered broadcasts; with normal broadcasts every
        // matching receiver gets the intent.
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
        if (pluginView != null) {
            pluginView.refresh();
        }
    }

    /**
     * Set true by the first exit path that calls releasePlugin, which limits refresh() to one call
     * per activity instance.
     */
    boolean backHandled = false;
    /**
     * Non-null only when the hosted view is a ToolbarHost and setup finished without an exception.
     */
    ToolbarHost pluginView;
    protected Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar
                = new Toolbar(this);
        setSupportActionBar(toolbar);

        root.addView(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!backHandled) {
                    releasePlugin();
                    backHandled = true;
                }
                finish();
            }
        });
        // A missing extra gives null here, so getConstructor throws into the catch; the screen
        // then shows only the toolbar, and the receiver is still registered.
        Class<?> plugin = (Class<?>) getIntent().getSerializableExtra("CLASS");
        try {
            Constructor<?> cons = plugin.getConstructor(new Class<?>[] {Context.class});

            View view = (View) cons.newInstance(new Object[] {this});
            UiUtils.applyMatchParent(view);
            root.addView(view);

            if (view instanceof ToolbarHost) {
                ToolbarHost tool = (ToolbarHost) view;
                tool.attachToolbar(toolbar);
                // the window title is put on the toolbar after onCreate: make it the plugin's
                setTitle(toolbar.getTitle());
                Drawable bkg = tool.initViews();
                // A null background leaves root with its default background.
                if (bkg != null) {
                    UiUtils.setBackgroundCompat(root, bkg);
                }
                pluginView = tool;
            } else {
                // Only views that are not ToolbarHost get the bundled asset image as their
                // navigation icon here.
                toolbar.setNavigationIcon(
                        UiUtils.loadAssetDrawable(this, "res/common/cs_actionbar_icon.png"));
            }

        } catch (Exception e) {
        }
        setContentView(root);
        registerActionReceiver();
    }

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
}
