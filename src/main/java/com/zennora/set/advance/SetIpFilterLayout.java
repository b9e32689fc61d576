/*
 * Loads the device's IP filter settings from the server, lets the user turn filtering on or off
 * and edit the address list, and posts the result back. The constructor builds the views, shows a
 * loader and starts fetchIpFilter, whose background thread checks the reply and hands it to
 * loadIpFilter on the UI thread. ipAddresses is one list shared by the list view, the loader and
 * the saver, and the literal "xx-kk" marks an empty trailing slot. The Apply button runs
 * initViews, which checks the entries and only then calls saveIpFilter. A lost login in either
 * request is reported with a broadcast.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Main.Refreshable;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetIpFilterLayout extends WdgLinearLayout implements Refreshable {

    /**
     * Besides IPv4 strings, this list may hold the "xx-kk" placeholder, "-" or empty entries, and
     * initViews and saveIpFilter both accept these.
     */
    ArrayList<String> ipAddresses;
    top_tek_QR_list ipList;
    CheckBox enableCheckBox;
    TextView helpView;
    /**
     * Static, so each new instance overwrites it with text from its own context.
     */
    static String enableHelpText;
    int maxIpCount = 15;

    public SetIpFilterLayout(Context context) {
        super(context);

        enableHelpText = NetworkConfig.getStringRes(context, R.string.ipfiltersetting_enableipfilter_help);

        // The layout must exist before the fetch starts, because loadIpFilter writes into
        // enableCheckBox, ipList and helpView.
        buildLayout();
        DialogUtil.dismissAll();
        DialogUtil.showCancelableLoader(getContext(), "",
                getContext().getString(R.string.please_wait));
        fetchIpFilter();
    }

    @Override
    public void refresh() {

    }

    /**
     * An entry is rejected only when it is none of "xx-kk", "-", empty or a valid IPv4 string, so
     * a blank slot passes but text like "abc" blocks the save. The scan stops at the first bad
     * entry, shows a warning and sends nothing.
     */
    public void initViews() {
        boolean hasInvalidIp = false;
        for (int i = 0; i < ipAddresses.size(); i++) {
            String ipName = ipAddresses.get(i);
            if ((!ipAddresses.get(i).equals("xx-kk")) && (!(UiUtils.isValidIpv4(ipName)) && !(ipName.equals("-")) && (!ipName.isEmpty()))) {
                hasInvalidIp = true;
                break;
            }
        }
        if (hasInvalidIp == true) {
            Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.ipfiltersetting_ipinvalidwarning),
                    Toast.LENGTH_SHORT).show();
        } else {
            saveIpFilter();
        }
    }

    public void saveIpFilter() {
        DialogUtil.showCancelableLoader(getContext(), "",
                getContext().getString(R.string.please_wait));
        // The request runs off the UI thread, and every UI update is posted back through
        // runOnUiThread, which needs getContext() to be an Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strurl;
                // Joins the server URL and path with exactly one slash, whether or not the base
                // already ends in one.
                if (MainActivity.getServerUrl().endsWith("/")) {
                    strurl = MainActivity.getServerUrl() + "wxml/set_ip.xml";
                } else
                    strurl = MainActivity.getServerUrl() + "/wxml/set_ip.xml";

                StringBuffer b = new StringBuffer();
                if (enableCheckBox.isChecked())
                    HttpHelper.appendParam(b, "enable", "1");
                else
                    HttpHelper.appendParam(b, "enable", "0");

                int i;
                for (i = 0; i < 10; i++) {
                    if (i < ipAddresses.size()) {
                        String ipAdd;
                        String s;
                        if (ipAddresses.get(i).equals("xx-kk")) {
                            s = "";
                        } else {
                            s = ipAddresses.get(i);
                        }
                        ipAdd = String.valueOf(i);
                        HttpHelper.appendQueryParam(b, "ip" + ipAdd, s);
                    } else
                        HttpHelper.appendQueryParam(b, "ip" + String.valueOf(i), "");
                }
                String str = b.toString();
                HttpHelper.HttpResult hr = HttpHelper.httpPost(strurl, str);

                if (hr.code == 0) {
                    String cont = hr.body;
                    // A login page in the reply means the session is gone. The loader is dismissed
                    // with a toast and the auth-lost broadcast is sent, and the activity stays
                    // open.
                    if (UiUtils.containsLoginPage(cont)) {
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

                    // Success is judged only by the reply containing "<enable>1</enable>". A reply
                    // whose enable tag holds anything else shows the failure toast, and one where
                    // extractTag finds no enable value goes to showDataFailure.
                    final boolean success = cont.indexOf("<enable>1</enable>") != -1;
                    if (success == false) {
                        String cont1 = UiUtils.extractTag(cont, "enable");
                        if (cont1 == null) {
                            HttpHelper.showDataFailure(getContext());
                            return;
                        }
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the hosting activity is closed. On failure the user stays
                            // on the screen with their edits intact.
                            if (success) {
                                Toast.makeText(getContext(), R.string.operation_succeeds,
                                        Toast.LENGTH_SHORT).show();
                                ((Activity) getContext()).finish();
                            } else {
                                Toast.makeText(getContext(), R.string.operation_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                            DialogUtil.dismissAll();
                        }
                    });
                } else {
                    HttpHelper.showDataFailure(getContext());
                    return;
                }
            }

        }).start();
    }

    /**
     * Runs on the UI thread and rebuilds ipAddresses in place from the <ip> elements in info. The
     * loop ends only when extractFromBuffer returns null, so it relies on each call moving past
     * the element it returned. Values of "-" are dropped rather than shown.
     */
    private void loadIpFilter(RequestInfo info, String enable) {

        ipAddresses.clear();
        while (true) {
            String ipAdd = UiUtils.extractFromBuffer(info, "<ip>", "</ip>");

            if (ipAdd != null) {
                if (ipAdd.equals("-"))
                    continue;
                else
                    ipAddresses.add(ipAdd);
            } else
                break;
        }

        // trailing placeholder entry while fewer than ten addresses are set
        if (ipAddresses.size() < 10)
            ipAddresses.add("xx-kk");

        // Only "0" disables filtering, and any other non-null value counts as enabled. setChecked
        // may also fire the checkbox listener, which applies the same visibility.
        if (enable.equals("0")) {
            enableCheckBox.setChecked(false);
            // items is pointed at the refilled list before refresh, so the view redraws from the
            // newly loaded entries.
            ipList.items = ipAddresses;
            ipList.refresh();
            ipList.setVisibility(GONE);
            helpView.setVisibility(GONE);
        } else {
            enableCheckBox.setChecked(true);
            ipList.items = ipAddresses;
            ipList.refresh();
            ipList.setVisibility(VISIBLE);
            helpView.setVisibility(VISIBLE);
        }
    }

    /**
     * Loads the current settings on a background thread. The loader shown by the constructor is
     * dismissed here on both the success path and the request-failure path.
     */
    public void fetchIpFilter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strurl;
                if (MainActivity.getServerUrl().endsWith("/"))
                    strurl = MainActivity.getServerUrl() + "mark_set_ip.w.xml";
                else
                    strurl = MainActivity.getServerUrl() + "/mark_set_ip.w.xml";
                HttpHelper.HttpResult hr = HttpHelper.httpGet(strurl);

                if (hr.code == 0) {
                    boolean fail = true;
                    final String cont = hr.body;
                    // The reply counts as valid only if it contains all of <dsc>, <enable> and
                    // <ip_filter>. Anything else falls into the failure branch below.
                    if (cont.indexOf("<dsc>") != -1
                            && cont.indexOf("<enable>") != -1
                            && cont.indexOf("<ip_filter>") != -1) {
                        final String enable = UiUtils.extractBetween(cont, "<enable>", "</enable>");

                        // Wraps the whole body so that extractFromBuffer in loadIpFilter can walk
                        // through its <ip> elements.
                        final RequestInfo info = new RequestInfo();
                        info.text = cont;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadIpFilter(info, enable);
                            }
                        });
                        fail = false;
                    }
                    if (fail) {
                        // A login page returned instead of settings only triggers the auth-lost
                        // broadcast, and no toast is shown here.
                        if (UiUtils.containsLoginPage(cont)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);

                            return;
                        }
                        HttpHelper.showDataFailure(getContext());
                        return;
                    }

                    // The dismiss is posted after loadIpFilter, so the UI thread fills the views
                    // first. This pause only keeps the loader visible 500 ms longer.
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissAll();
                        }
                    });

                } else {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reached when the request itself returns a non-zero code: the loader
                            // is dismissed, a toast is shown and the fail-get-data broadcast is
                            // sent.
                            DialogUtil.dismissAll();
                            Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);

                            return;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the form top to bottom: the checkbox in scrollContent, then a padded container
     * holding ipList, then the help caption, with the Apply button in bottomContainer.
     */
    private void buildLayout() {
        ScreenDimens sd = ScreenDimens.getInstance(this.context);

        enableCheckBox = FormBuilder.addCheckBoxWithSubtitle(this.scrollContent,
                this.context.getString(R.string.ipfiltersetting_enableipfilter),
                this.context.getString(R.string.ipfiltersetting_warning));

        // show the IP list and its help text only while filtering is enabled
        this.enableCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The null check covers a change of checked state before ipList exists,
                        // since ipList and helpView are created later in this method.
                        if (ipList != null) {
                            if (enableCheckBox.isChecked()) {
                                ipList.setVisibility(VISIBLE);
                                helpView.setVisibility(VISIBLE);
                            } else {
                                ipList.setVisibility(GONE);
                                helpView.setVisibility(GONE);
                            }
                        }
                    }
                });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(sd.size20dp, 0, sd.size20dp, 0);
        scrollContent.addView(layout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The list starts empty and loadIpFilter fills it later. ipList receives this same
        // reference, and loadIpFilter assigns it to ipList.items again.
        ipAddresses = new ArrayList<String>();
        ipList = new top_tek_QR_list(getContext(), ipAddresses, com.zennora.set.top_tek_QR_list.FilterType.IP);
        LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        llp.topMargin = sd.size10dp;
        layout.addView(ipList, llp);

        // Added to scrollContent after the container, so the caption sits below the IP list and is
        // toggled together with it.
        helpView = FormBuilder.addCaptionText(this.scrollContent, this.context.getString(R.string.ipfiltersetting_enableipfilter_help));

        FormBuilder.addButton(this.bottomContainer,
                this.context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply checks the entries first, and saveIpFilter runs only if every entry
                // passes.
                initViews();
            }
        });
    }
}
