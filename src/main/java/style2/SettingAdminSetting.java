/*
 * Builds a scrollable admin settings screen with login username and password, login timeout, an
 * optional device power-save period, and reset buttons, and syncs these values with a router over
 * HTTP. The constructor lays out the rows and then calls fetchSystemSettings under a loading
 * dialog. That fetch reads the current values on a background thread and hands them to
 * populateFields on the UI thread. Apply, reset and factory-reset each post a form on their own
 * worker thread and report back through runOnUiThread. The spinner position mapping in
 * populateFields must stay the inverse of the one in saveSettings. Field names and URLs differ
 * between the LTE and 6600 environments.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;
import com.zennora.set.TextSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Screen content is one vertical LinearLayout placed inside the scrolling base layout. The shared
 * views (username and password inputs, spinners, adapters) are written by the layout helpers and
 * read by populateFields and saveSettings.
 */
public class SettingAdminSetting extends MTSCmnLayout_WithScroll implements Refreshable {
    /**
     * Vertical container that receives every row, in the order the constructor adds them.
     */
    LinearLayout contentLayout;
    /**
     * Input filled from the router's login username and sent back on apply. It is capped at 32
     * characters.
     */
    EditText usernameView;
    EditText passwordView;
    /**
     * Text size used by labels, inputs and buttons. It starts at 15 and measureHeaderTextSize
     * replaces it before any view is built.
     */
    int textSize = 15;
    /**
     * Created by addLoginTimeoutRow. Its adapter is only attached once populateFields runs, so it
     * has no entries until the fetch succeeds.
     */
    Spinner timeoutSpinner;
    TextSpinnerAdapter timeoutAdapter;
    /**
     * Only created in the LTE environment. When it stays null, populateFields and saveSettings
     * skip the power-save value entirely.
     */
    Spinner savePeriodSpinner;
    TextSpinnerAdapter savePeriodAdapter;
    /**
     * Width in pixels shared by every label column so the inputs line up. It is static, so each
     * new screen overwrites it for all instances.
     */
    public static int labelWidth = 20;

    /**
     * Builds the whole view tree synchronously, then starts the initial fetch. The loader shown
     * here is dismissed by the fetch thread.
     */
    public SettingAdminSetting(Context context) {
        super(context);
        // Must run first, because every later step reads textSize for fonts and for the label
        // width.
        measureHeaderTextSize();
        Paint paint = new Paint();
        Typeface tf = Typeface.DEFAULT_BOLD;
        paint.setTypeface(tf);
        paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // Label width is the bold width of the longest label plus a 10dp gap, rounded to the
        // nearest pixel. For example, a 150.3px text plus 30px of padding gives (int)(180.8) =
        // 180px.
        labelWidth = (int) (paint.measureText("Device Power Save:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
        //引入linearlayout作为内容
        int padding = UiUtils.dpToPx(getContext(), 10);
        // Content fills the parent and gets 10dp padding on all sides before any rows are added.
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setPadding(padding, padding, padding, padding);
        contentLayout.setLayoutParams(lytp);
        this.addView(contentLayout);
        // Row order here is the on-screen order: username, password with its show toggle, timeout,
        // optional power save, Apply, divider, then reset buttons.
        addUsernameRow();
        addPasswordRows();
        addLoginTimeoutRow();
        // The power-save row exists only in the LTE environment. Elsewhere savePeriodSpinner
        // remains null.
        if (UiUtils.isLteEnv()) {
            addPowerSaveRow();
        }
        addApplyButton();

        addDividers();
        addResetButtons();

        // Clears any dialogs left open before showing the loader, so the single dismissAll in the
        // fetch path closes this one.
        DialogUtil.dismissAll();
        DialogUtil.showCancelableLoader(getContext(), "",
                getContext().getString(R.string.please_wait));
        // Runs on its own thread and returns at once. The fields stay empty until populateFields
        // is posted back.
        fetchSystemSettings();
    }

    /**
     * Fits textSize so the widest header-style string, in bold, fits the screen. The 70dp value is
     * passed along as an extra size argument to the fitting helper.
     */
    private void measureHeaderTextSize() {
        String sizemeasure = "-RESET  FACTORY DEFAULT SETTING-";
        int titlesize = UiUtils.dpToPx(getContext(), 70);
        textSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), textSize, titlesize, sizemeasure);
    }

    /**
     * Label plus spinner row for the power-save period. Its entries are filled later by
     * populateFields, and only when the router reports a save value.
     */
    private void addPowerSaveRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(row);
        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText("Device Power Save");
        UiUtils.applyFixedWidth(label, labelWidth);
        row.addView(label);
        // The field is assigned here, which marks the LTE layout for the null checks in
        // populateFields and saveSettings.
        savePeriodSpinner = new Spinner(getContext());
        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        savePeriodSpinner.setLayoutParams(lytp);
        row.addView(savePeriodSpinner);
        // Adds 10dp of top padding only, to separate this row from the one above.
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        contentLayout.addView(row);
    }

    /**
     * Label plus spinner row for the login timeout. It is built the same way as the power-save
     * row.
     */
    private void addLoginTimeoutRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(row);
        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText("Login Timeout");
        UiUtils.applyFixedWidth(label, labelWidth);
        row.addView(label);
        timeoutSpinner = new Spinner(getContext());
        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        timeoutSpinner.setLayoutParams(lytp);
        row.addView(timeoutSpinner);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        contentLayout.addView(row);
    }

    /**
     * Sets the action bar title when the host attaches this screen.
     */
    @Override
    public void attachActionBar(ActionBar actionBar) {
        actionBar.setTitle("System Settings");
    }

    /**
     * Horizontal row holding RESET, a 10dp spacer, and FACTORY DEFAULT SETTING, which fills the
     * remaining width.
     */
    private void addResetButtons() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        MyButton resetBtn = BaseTheme.createButton(getContext());
        resetBtn.setTextSize(textSize);
        resetBtn.setText("RESET");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        resetBtn.setLayoutParams(lp);
        // In the 6600 environment RESET is hidden with INVISIBLE rather than GONE, so it still
        // takes its space and the factory button keeps its position.
        if (UiUtils.is6600Env()) {
            resetBtn.setVisibility(View.INVISIBLE);
        }
        // Spacer that is 10dp wide and 1px high, acting as a gap between the two buttons.
        OccupyView ov = new OccupyView(getContext());
        ov.setFixedWidth(UiUtils.dpToPx(getContext(), 10));
        ov.setFixedHeight(1);
        MyButton factoryResetBtn = BaseTheme.createButton(getContext());
        factoryResetBtn.setTextSize(textSize);
        // Single line keeps the long caption on one line inside the width left after RESET and the
        // spacer.
        factoryResetBtn.setSingleLine();
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        factoryResetBtn.setLayoutParams(lp);

        factoryResetBtn.setText("FACTORY DEFAULT SETTING");
        ll.addView(resetBtn);
        ll.addView(ov);
        ll.addView(factoryResetBtn);
        contentLayout.addView(ll);
        // Each click only opens a confirmation dialog. No request is sent until the user confirms.
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmReset();
            }
        });
        factoryResetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmFactoryReset();
            }
        });
    }

    /**
     * On confirm, shows the loader and posts reset=1 to the server's restore page on a new thread.
     * The outcome comes from the response's reset tag: "1" means success, so the activity
     * finishes.
     */
    private void confirmReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("The device will be reset,Do you want to continue?");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays false for non-200 responses or a missing or non-"1" tag, which
                        // leads to the "operation failed" toast below.
                        boolean resetted = false;
                        try {
                            HttpPost httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_restore.xml");
                            List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
                            params.add(new BasicNameValuePair("reset", "1"));
                            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                            // This path uses a plain DefaultHttpClient instead of the shared
                            // UiUtils client that the fetch and save paths use.
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                String response = null;
                                HttpEntity httpEntity = httpResponse.getEntity();
                                response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                                // A login page in the body means the session has expired. The
                                // loader is closed, an auth-lost broadcast is sent, and the
                                // success or failure toast is skipped by returning early.
                                if (UiUtils.containsLoginPage(response)) {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                            DialogUtil.dismissAll();
                                        }
                                    });
                                    Intent intent = new Intent();
                                    intent.setAction("com.sydalia.webserver.auth.lost");
                                    getContext().sendBroadcast(intent);
                                    return;
                                }
                                String value = UiUtils.extractBetween(response, "<reset>", "</reset>");
                                if (value != null && value.equals("1")) {
                                    resetted = true;
                                }
                            }
                        } catch (Exception e) {
                            // The exception variable in a catch block is never null, so the trace
                            // is always printed.
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // Any exception, including a timeout, is reported as "might have
                            // succeeded", because the device may already be resetting and so
                            // cannot reply.
                            final String msg1 = "Operation time out.It might have succeeded.";
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), msg1,
                                            Toast.LENGTH_SHORT).show();
                                    DialogUtil.dismissAll();
                                }
                            });
                            return;
                        }
                        // Copied into a final local so the UI-thread runnable can read it.
                        final boolean resetted_ = resetted;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the activity is finished before the loader is
                                // dismissed and the toast is shown.
                                if (resetted_) {
                                    ((Activity) getContext()).finish();
                                    DialogUtil.dismissAll();
                                    Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    DialogUtil.dismissAll();
                                    Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        // Cancel does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as confirmReset, but it posts a factory-restore request and reads the restore tag.
     * The URL and form fields depend on the environment.
     */
    private void confirmFactoryReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("All the device setting will be reset to factory default setting,Do you want to continue?");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean reseted = false;
                        try {
                            HttpPost httpPost = null;
                            // LTE uses the restore page under the wxml path. In the 6600
                            // environment the page name is appended directly to the server URL,
                            // with no leading slash.
                            if (UiUtils.isLteEnv())
                                httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_restore.xml");
                            else if (UiUtils.is6600Env())
                                httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "set_restore.xml");
                            // LTE sends restore=1. Any other environment sends a fixed pair of
                            // credential fields instead.
                            List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
                            if (UiUtils.isLteEnv())
                                params.add(new BasicNameValuePair("restore", "1"));
                            else {
                                params.add(new BasicNameValuePair("r_user", "sdcard"));
                                params.add(new BasicNameValuePair("r_pwd", "sdcard"));
                            }
                            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                String response = null;
                                HttpEntity httpEntity = httpResponse.getEntity();
                                response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                                // Session-expired handling matches confirmReset: toast, dismiss,
                                // auth-lost broadcast, and an early return.
                                if (UiUtils.containsLoginPage(response)) {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                            DialogUtil.dismissAll();
                                        }
                                    });
                                    Intent intent = new Intent();
                                    intent.setAction("com.sydalia.webserver.auth.lost");
                                    getContext().sendBroadcast(intent);
                                    return;
                                }
                                // Success only when the restore tag's content is exactly "1". An
                                // absent tag gives null and counts as failure.
                                String value = UiUtils.extractBetween(response, "<restore>", "</restore>");
                                if (value != null && value.equals("1")) {
                                    reseted = true;
                                }
                            }
                        } catch (Exception e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.adminsetting_timeoutwarning),
                                            Toast.LENGTH_SHORT).show();
                                    DialogUtil.dismissAll();
                                }
                            });
                            return;
                        }
                        final boolean reseted_ = reseted;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (reseted_) {
                                    ((Activity) getContext()).finish();
                                    DialogUtil.dismissAll();
                                    Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    DialogUtil.dismissAll();
                                    Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds a 10dp vertical gap, a 1dp full-width line, and another 10dp gap between the Apply row
     * and the reset buttons.
     */
    private void addDividers() {
        int rlt = UiUtils.dpToPx(getContext(), 10);
        OccupyView ov = new OccupyView(getContext(), 1, rlt);
        contentLayout.addView(ov);

        LinearLayout divider = new LinearLayout(getContext());
        divider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(getContext(), 1)));

        // The line colour comes from the theme's slate colour for one brand, and is a fixed light
        // grey for every other brand.
        if (BaseTheme.brand == BaseTheme.Brand.ZTE_MTS) {
            divider.setBackgroundColor(UiTheme.getSlateColor());
        } else {
            divider.setBackgroundColor(0xFFC8C8C8);
        }
        contentLayout.addView(divider);
        OccupyView ov2 = new OccupyView(getContext(), 1, rlt);
        contentLayout.addView(ov2);
    }

    /**
     * Right-aligned Apply button with 10dp of top padding. A click runs saveSettings, which
     * validates the inputs before sending anything.
     */
    void addApplyButton() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        UiUtils.applyMatchWidthWrapHeight(ll);
        MyButton okButton = BaseTheme.createButton(getContext());
        okButton.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
        UiUtils.applyWrapContent(okButton);
        ll.setGravity(android.view.Gravity.RIGHT);
        ll.addView(okButton);
        contentLayout.addView(ll);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    /**
     * Reads the current settings from the router on a worker thread. On success it posts
     * populateFields to the UI thread, waits 500ms, then dismisses the loader. Failure paths send
     * a broadcast so other parts of the app can react.
     */
    public void fetchSystemSettings() {
        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                try {
                    String url = null;
                    // The page name depends on the environment. It is fetched straight from the
                    // router host rather than through the server URL used by the POST paths.
                    if (UiUtils.isLteEnv())
                        url = "http://" + NetworkConfig.getRouterHost() + "/mark_set_sys.w.xml";
                    else if (UiUtils.is6600Env())
                        url = "http://" + NetworkConfig.getRouterHost() + "/mark_set_sys.xml";
                    HttpGet httpGet = UiUtils.createHttpGet(url);
                    HttpClient httpClient = UiUtils.createHttpClient();
                    HttpResponse httpResponse = httpClient
                            .execute(httpGet);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // A non-200 status is turned into an exception below, so it shares the catch
                    // path: dismiss, failure toast, and the fail-get-data broadcast.
                    if (statusCode == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        String data = EntityUtils.toString(entity);
                        // All three login tags must be present to count as valid data. The save
                        // tag is optional, and extractTag gives null when it is absent, which
                        // skips the power-save spinner.
                        if (data.indexOf("<login_username>") != -1
                                && data.indexOf("<login_pwd>") != -1 && data.indexOf("<login_timeout>") != -1) {
                            final String username = UiUtils.extractBetween(data, "<login_username>", "</login_username>");
                            final String password = UiUtils.extractBetween(data, "<login_pwd>", "</login_pwd>");
                            final String timeout = UiUtils.extractBetween(data, "<login_timeout>", "</login_timeout>");
                            final String save = UiUtils.extractTag(data, "save");
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    populateFields(username, password, timeout, save);
                                }
                            });
                            success = true;
                        }

                        // Without valid data, a login page means the session was lost (auth-lost
                        // broadcast); anything else is a data failure. Both paths return here
                        // without dismissing the loader.
                        if (!success) {
                            if (UiUtils.containsLoginPage(data)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        // The short delay runs after populateFields has been posted and before the
                        // loader is dismissed on the UI thread.
                        Thread.sleep(500);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                DialogUtil.dismissAll();
                            }
                        });
                    } else {
                        throw new IllegalStateException("Unexpected status " + statusCode);
                    }
                } catch (Exception ex) {
                    // Catch-block variables are never null, so the trace is always printed before
                    // the UI is notified.
                    if (ex != null) {
                        ex.printStackTrace();
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtil.dismissAll();
                            Toast.makeText(getContext(), R.string.getting_data_failed,
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                        }
                    });
                    return;
                }
            }
        }).start();
    }

    /**
     * Applies black text at the fitted size. Only EditText inputs are forced to a single line, so
     * labels and the CheckBox can still wrap.
     */
    private void styleLabel(TextView label) {
        label.setTextColor(Color.BLACK);
        label.setTextSize(textSize);
        if (label instanceof EditText) {
            label.setSingleLine();
        }
    }

    /**
     * Runs on the UI thread and fills the inputs and spinners from the router's strings. Adapters
     * are created only on the first call. Any timeout text that fails to parse is caught, and the
     * spinner keeps its current position.
     */
    private void populateFields(String _username, String _password, String _timeout, String save) {
        usernameView.setText(_username);
        passwordView.setText(_password);
        ArrayList<String> items = new ArrayList<>();
        // Entries are added only while the adapter is still null. On a later call, items stays
        // empty and the range checks below compare against size 0.
        if (timeoutAdapter == null) {
            if (UiUtils.isLteEnv()) {
                items.add("1 Min");
                items.add("5 Min");
                items.add("10 Min");
                items.add("15 Min");
                timeoutAdapter = new TextSpinnerAdapter(items, textSize, getContext());
                timeoutSpinner.setAdapter(timeoutAdapter);
            } else if (UiUtils.is6600Env()) {
                items.add("1 Min");
                items.add("3 Min");
                items.add("5 Min");
                items.add("10 Min");
                timeoutAdapter = new TextSpinnerAdapter(items, textSize, getContext());
                timeoutSpinner.setAdapter(timeoutAdapter);
            }
        }

        try {
            if (UiUtils.isLteEnv()) {
                // LTE timeout is in minutes, and the entry index is value/5. For example, "10"
                // gives 2, which is "10 Min", and "1" gives 0, which is "1 Min". Values at or
                // beyond the list size fall back to index 0, so "30" gives 6, which becomes 0.
                int index = Integer.valueOf(_timeout) / 5;
                if (index < 0 || index >= items.size()) {
                    index = 0;
                }
                timeoutSpinner.setSelection(index, true);
            } else if (UiUtils.is6600Env()) {
                // timeout is reported in seconds; map minutes to the spinner position
                int index = Integer.valueOf(_timeout) / 60;
                // The value divided by 60 gives minutes, and minutes 1, 3, 5 and 10 map to
                // positions 0 to 3. For example, 300 seconds gives 5, which is position 2 ("5
                // Min"). Negative results, results over 10, and sub-minute values give 0.
                if (index < 0 || index > 10 || index == 1) {
                    index = 0;
                } else if (index == 3) {
                    index = 1;
                } else if (index == 5) {
                    index = 2;
                } else if (index == 10) {
                    index = 3;
                }
                timeoutSpinner.setSelection(index, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Skipped when the router sent no save tag or when the power-save row was not built.
        if (save != null && savePeriodSpinner != null) {
            ArrayList<String> items2 = new ArrayList<>();
            if (savePeriodAdapter == null) {
                items2.add("OFF");
                items2.add("10 Min");
                items2.add("20 Min");
                items2.add("30 Min");
                items2.add("40 Min");
                savePeriodAdapter = new TextSpinnerAdapter(items2, textSize, getContext());
                savePeriodSpinner.setAdapter(savePeriodAdapter);
            }
            try {
                // Save period is in minutes, in steps of 10. For example, "20" gives index 2 ("20
                // Min") and "0" gives "OFF". Values of 50 or more reset to OFF.
                int index = Integer.valueOf(save) / 10;
                if (index < 0 || index >= items2.size()) {
                    index = 0;
                }
                savePeriodSpinner.setSelection(index, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Label and text input row for the username. The label is made focusable in touch mode, and
     * the input is limited to 32 characters.
     */
    private void addUsernameRow() {
        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(inputRow);

        TextView ipLabel = new TextView(getContext());
        styleLabel(ipLabel);
        ipLabel.setFocusableInTouchMode(true);
        ipLabel.setText("Login Username");
        UiUtils.applyFixedWidth(ipLabel, labelWidth);
        inputRow.addView(ipLabel);

        // The helper creates the EditText and adds it to the row. It is styled afterwards so it
        // picks up the fitted text size.
        usernameView = UiUtils.addEditText(inputRow);
        UiUtils.setMaxLength(usernameView, 32);
        styleLabel(usernameView);

        contentLayout.addView(inputRow);
    }

    /**
     * Required by Refreshable. It does nothing, because data is loaded only once from the
     * constructor.
     */
    @Override
    public void refresh() {

    }

    /**
     * Builds the password input row and a second row holding a "Show Password" checkbox. An empty
     * fixed-width label aligns the checkbox under the input column.
     */
    private void addPasswordRows() {
        LinearLayout groupSM = new LinearLayout(getContext());
        groupSM.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(groupSM);
        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText("Login Password");
        UiUtils.applyFixedWidth(label, labelWidth);
        groupSM.addView(label);
        passwordView = UiUtils.addEditText(groupSM);
        styleLabel(passwordView);
        // The password starts masked. The checkbox listener below switches between masked and
        // plain text.
        UiUtils.setPasswordMode(passwordView, false);
        UiUtils.setMaxLength(passwordView, 32);
        int offy = UiUtils.dpToPx(getContext(), 10);
        groupSM.setPadding(0, offy, 0, 0);
        contentLayout.addView(groupSM);

        //设置checkbox
        LinearLayout group = new LinearLayout(getContext());
        group.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(group);

        label = new TextView(getContext());
        styleLabel(label);
        label.setText("");
        UiUtils.applyFixedWidth(label, labelWidth);
        group.addView(label);

        // Styled like a label, so it uses the fitted text size. Being a TextView subclass but not
        // an EditText, it is not forced to a single line.
        CheckBox chk = new CheckBox(getContext());
        styleLabel(chk);
        chk.setText("Show Password");
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                UiUtils.setPasswordMode(passwordView, show);
            }
        });
        group.addView(chk);

        offy = UiUtils.dpToPx(getContext(), 10);
        group.setPadding(0, offy, 0, 0);
        contentLayout.addView(group);
    }

    /**
     * Checks both inputs on the UI thread, then posts the settings on a worker thread. It finishes
     * the activity only when the router confirms both the user and password updates.
     */
    public void saveSettings() {
        // Length is counted in UTF-8 bytes, not characters. For example, "abcd" is 4 bytes and is
        // rejected, while "äbcd" is 5 bytes and is accepted. A rejection returns before any loader
        // or request.
        if (UiUtils.utf8ByteLength(usernameView.getText().toString()) < 5) {
            Toast.makeText(getContext(), "Username too short", Toast.LENGTH_SHORT).show();
            return;
        }
        if (UiUtils.utf8ByteLength(passwordView.getText().toString()) < 5) {
            Toast.makeText(getContext(), "Password too short", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.showCancelableLoader(getContext(), "",
                getContext().getString(R.string.please_wait));
        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                try {
                    HttpPost httpPost = null;
                    // The page path and the form field names for the credentials differ between
                    // the LTE and 6600 environments.
                    if (UiUtils.isLteEnv())
                        httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_sys.xml");
                    else if (UiUtils.is6600Env())
                        httpPost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "set_sys.xml");
                    List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
                    if (UiUtils.isLteEnv()) {
                        params.add(new BasicNameValuePair("username", usernameView.getText().toString()));
                        params.add(new BasicNameValuePair("password", passwordView.getText().toString()));
                    } else if (UiUtils.is6600Env()) {
                        params.add(new BasicNameValuePair("user", usernameView.getText().toString()));
                        params.add(new BasicNameValuePair("pwd", passwordView.getText().toString()));
                    }
                    // In the 6600 environment, spinner position 0 to 3 is converted to seconds:
                    // 60, 180, 300 or 600. This is the inverse of the mapping in populateFields.
                    if (UiUtils.is6600Env()) {
                        // spinner position to timeout in seconds
                        int index = timeoutSpinner.getSelectedItemPosition();
                        if (index == 0)
                            index = 60;
                        else if (index == 1)
                            index = 60 * 3;
                        else if (index == 2)
                            index = 60 * 5;
                        else if (index == 3)
                            index = 60 * 10;
                        params.add(new BasicNameValuePair("timeout", String.valueOf(index)));
                    } else if (UiUtils.isLteEnv()) {
                        // In LTE, position times 5 gives minutes, and position 0 is sent as 1
                        // instead of 0. So the positions send 1, 5, 10 and 15, which
                        // populateFields maps back to 0 to 3.
                        int index = timeoutSpinner.getSelectedItemPosition() * 5;
                        if (index == 0)
                            index = 1;
                        params.add(new BasicNameValuePair("timeout", String.valueOf(index)));
                    }
                    // The save period is sent only when the power-save row exists. Position times
                    // 10 gives minutes, so "OFF" sends 0 and "40 Min" sends 40.
                    if (savePeriodSpinner != null) {
                        int timeSavePeriod = savePeriodSpinner.getSelectedItemPosition() * 10;
                        params.add(new BasicNameValuePair("save", String.valueOf(timeSavePeriod)));
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpClient httpClient = UiUtils.createHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String response = null;
                        HttpEntity httpEntity = httpResponse.getEntity();
                        response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                        // An expired session toasts, dismisses the loader, broadcasts auth-lost,
                        // and returns, so the result toast below is never posted.
                        if (UiUtils.containsLoginPage(response)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                    DialogUtil.dismissAll();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        // A response with no user tag is treated as bad data. The helper reports
                        // it, and the thread returns without reaching the result handler.
                        if (UiUtils.extractTag(response, "user") == null) {
                            HttpHelper.showDataFailure(getContext());
                            return;
                        }
                        // Success requires the response to flag both the user update and the
                        // password update with 1. Anything else, including a non-200 status,
                        // leaves success false.
                        if (response.indexOf("<user>1</user>") != -1
                                && response.indexOf("<pwd>1</pwd") != -1) {
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only logged. success stays false, so the user sees the
                    // failure toast.
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
                // Copied into a final local for the UI runnable. The loader is dismissed in both
                // the success and failure branches.
                final boolean success_ = success;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // On success the toast is shown before the activity finishes, and then the
                        // loader is dismissed.
                        if (success_) {
                            Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                            ((Activity) getContext()).finish();
                        } else {
                            Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                        DialogUtil.dismissAll();
                    }
                });
            }
        }).start();
    }


}
