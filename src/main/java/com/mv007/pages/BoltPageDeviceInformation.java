/*
 * Shows device details fetched from the router in a list and lets the user change the Wi-Fi range
 * with a group of three radio buttons. The constructor inflates the list, and initViews then
 * starts a background thread that resets the login and calls loadDeviceInfo. loadDeviceInfo parses
 * the response into deviceInfo and posts showDeviceInfo to the UI thread, or reports failure by
 * broadcast. Choosing a different range opens a restart dialog: confirming runs restartWifi on
 * another thread, which reloads the page on success, and cancelling redraws the list from
 * deviceInfo with ignoreNextChange set.
 */
package com.mv007.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.mv007.widget.WarningDialog;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.dialog.OutsideTouchDialog;
import com.aldenex.model.DeviceInfo;
import com.aldenex.util.IntHolder;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BoltPageDeviceInformation extends WdgLinearLayout {

    ListView listView = null;
    InfoAdapter adapter = null;
    /**
     * Backing list of the adapter; each row is a one-entry map from a localized title to its
     * value, and showDeviceInfo refills this same list object rather than replacing it.
     */
    ArrayList<Map<String, String>> infoRows = null;
    /**
     * Last parsed response, null until a load succeeds; it is written on the loading thread and
     * read on the UI thread by the radio listener and the dialog's cancel paths.
     */
    DeviceInfo deviceInfo;
    /**
     * Set by cancelling the restart dialog and cleared by the next onCheckedChanged, which then
     * returns without opening a dialog.
     */
    boolean ignoreNextChange;
    /**
     * Mode codes 0, 1 and 2: currentMode is derived from the range the device reports,
     * selectedMode is the button the user last checked.
     */
    public int currentMode;
    public int selectedMode;

    public BoltPageDeviceInformation(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.blot_page_deviceinformation, this, false);
        listView = (ListView) view.findViewById(R.id.lv1);
        // A default ColorDrawable is transparent, so with a height of 2 pixels the rows are spaced
        // apart without a visible line.
        listView.setDivider(new ColorDrawable());
        listView.setDividerHeight(2);


        // The list must exist before the adapter is attached, because getCount reads it as soon as
        // the ListView queries the adapter.
        infoRows = new ArrayList<>();
        adapter = new InfoAdapter();
        listView.setAdapter(adapter);

        scrollContent.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
    }

    /**
     * Sent when a 200 response is not the authorized page.
     */
    private void sendAuthLostBroadcast() {
        Intent i = new Intent();
        i.setAction("com.sydalia.webserver.auth.lost");
        getContext().sendBroadcast(i);
    }

    /**
     * Sent when no 200 response was seen.
     */
    private void sendFailBroadcast() {
        Intent i = new Intent();
        i.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(i);
    }

    /**
     * Builds the rows in a fixed order and swaps them into infoRows; callers run it on the UI
     * thread because it notifies the adapter. The Wi-Fi row holds the range as text, so a range of
     * 75 becomes "75", which getView maps to the middle button.
     */
    private void showDeviceInfo(DeviceInfo deviceInfo) {
        ArrayList<Map<String, String>> datas = new ArrayList<>();
        datas.add(createInfoRow(R.string.title_ui_version, deviceInfo.uiVersion));
        datas.add(createInfoRow(R.string.title_software_version, deviceInfo.softwareVersion));
        datas.add(createInfoRow(R.string.title_hardware_version, deviceInfo.hardwareVersion));
        datas.add(createInfoRow(R.string.title_imei, deviceInfo.imei));
        datas.add(createInfoRow(R.string.title_mac_address, deviceInfo.macAddress));
        // An IMSI of "-1" leaves out the IMSI row, so the list then has six rows instead of seven.
        if (!deviceInfo.imsi.equals("-1")) {
            datas.add(createInfoRow(R.string.title_imsi, deviceInfo.imsi));
        }
        datas.add(createInfoRow(R.string.title_wifi_performance, String.valueOf(deviceInfo.wifiRange)));
        infoRows.clear();
        infoRows.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    /**
     * getView tells the Wi-Fi row apart by comparing this key with the same localized title, so
     * keys must come from getResString.
     */
    private Map<String, String> createInfoRow(int title, String value) {
        Map<String, String> map = new HashMap();
        String key = getResString(title);
        map.put(key, value);
        return map;
    }

    private String getResString(int string) {
        return context.getString(string);
    }

    /**
     * Network work runs off the UI thread; this is also called after a successful range change to
     * reload the rows.
     */
    public void initViews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouterHttp.resetLogin();
                loadDeviceInfo();
            }
        }).start();
    }

    /**
     * Cached in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView labelText;
        TextView valueText;
        RadioGroup radioGroup;
    }

    class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoRows.size();
        }

        @Override
        public Object getItem(int position) {
            return infoRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_item_deviceinfo, null);
                holder = new ViewHolder();
                holder.labelText = (TextView) view.findViewById(R.id.t1);
                holder.valueText = (TextView) view.findViewById(R.id.t1_1);
                holder.radioGroup = (RadioGroup) view.findViewById(R.id.rg);
                ColorStateList csl = getResources().getColorStateList(
                        R.drawable.radiobox_textcolor);
                RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
                RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
                RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
                rb1.setTextColor(csl);
                rb2.setTextColor(csl);
                rb3.setTextColor(csl);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = infoRows.get(position);

            for (Map.Entry<String, String> entry : map.entrySet()) {
                holder.labelText.setText(entry.getKey());
                String labelKey = entry.getKey();
                String wifiPerformanceValue = getResString(R.string.title_wifi_performance);
                if (labelKey.equals(wifiPerformanceValue)) {
                    // Visibility is set both ways because a recycled row may last have shown a
                    // text value.
                    holder.valueText.setVisibility(View.GONE);
                    holder.radioGroup.setVisibility(View.VISIBLE);
                    if (entry.getValue().equals("100")) {
                        holder.radioGroup.check(R.id.rb3);
                    } else if (entry.getValue().equals("75")) {
                        holder.radioGroup.check(R.id.rb2);
                    } else if (entry.getValue().equals("50")) {
                        holder.radioGroup.check(R.id.rb1);
                    } else {
                        holder.radioGroup.clearCheck();
                    }
                    holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup arg0, int id) {
                            switch (id) {
                                case R.id.rb1:
                                    selectedMode = 0;
                                    break;
                                case R.id.rb2:
                                    selectedMode = 1;
                                    break;
                                case R.id.rb3:
                                    selectedMode = 2;
                                    break;
                            }
                            // 50 gives 0, 100 gives 2 and any other range gives 1; for example, a
                            // range of 75 gives 1.
                            currentMode = deviceInfo.wifiRange == 50 ? 0 : (deviceInfo.wifiRange == 100 ? 2 : 1);
                            // A cancelled restart dialog redraws the list; skip the change that redraw triggers
                            if (ignoreNextChange) {
                                // Resets the choice to the device's mode so the redraw caused by a
                                // cancel does not reopen the dialog.
                                selectedMode = currentMode;
                                ignoreNextChange = false;
                                return;
                            }
                            // Checking the button that matches the device's current range opens
                            // nothing.
                            if (currentMode != selectedMode) {
                                showRestartDialog(selectedMode);
                            }
                        }
                    });
                } else {
                    // Non-Wi-Fi rows show the value as text and hide the group a recycled Wi-Fi
                    // row may still show.
                    holder.radioGroup.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueText.setText(entry.getValue());
                }

            }

            return view;
        }
    }

    /**
     * Confirming shows a loading dialog and runs restartWifi with the chosen mode on a new thread,
     * since it makes a network call. Cancelling, by button or by touching outside, redraws the
     * rows from deviceInfo so the buttons return to the device's range.
     */
    private void showRestartDialog(final int mode) {
        WarningDialog dialog = new WarningDialog(context);
        dialog.setMessage(context.getString(R.string.info_wifirestart)).
                setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                        LoadingDialog.show(context).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                restartWifi(mode);
                            }
                        }).start();
                    }
                }).
                setNegativeListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ignoreNextChange = true;
                        showDeviceInfo(deviceInfo);
                    }
                }).
                setOutsideTouchListener(new OutsideTouchDialog.OnOutsideTouchListener() {
                    @Override
                    public void onOutsideTouched() {
                        ignoreNextChange = true;
                        showDeviceInfo(deviceInfo);
                    }
                }).show();
    }

    /**
     * Runs on a worker thread. jumpFlag stays 0 unless a 200 arrives, then becomes 1 for the
     * authorized page or 2 otherwise. On success the listener itself posts showDeviceInfo; the
     * runnable after the call only reports 2 as lost authorization and 0 as failure.
     */
    private void loadDeviceInfo() {
        final IntHolder jumpFlag = new IntHolder();
        RouterHttp.fetchAboutMark(new ResponseListener() {
            @Override
            public void onResponse(int httpCode, String response) {
                if (200 == httpCode) {
                    if (ResponseParser.isAuthorizedPage(response)) {
                        jumpFlag.value = 1;
                        deviceInfo = (DeviceInfo) ResponseParser.parseDeviceInfo(response);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceInfo(deviceInfo);
                            }
                        });
                    } else {
                        jumpFlag.value = 2;
                    }
                }
            }
        });
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jumpFlag.value != 1) {
                    if (jumpFlag.value == 2) {
                        sendAuthLostBroadcast();
                    } else {
                        sendFailBroadcast();
                    }
                }
            }
        });
    }

    /**
     * Uses the same flag scheme as loadDeviceInfo: 1 for the authorized page, 2 for another 200
     * page, 0 when no 200 came. For example, mode 1 sends a range of 75.
     */
    private void restartWifi(int mode) {
        final IntHolder flag = new IntHolder();
        // Modes 0, 1 and 2 stand for a range of 50, 75 and 100
        RouterHttp.setWifiRange(RequestParams.buildRangeParams(mode == 0 ? 50 : mode == 1 ? 75 : 100),
                new ResponseListener() {
            @Override
            public void onResponse(int httpCode, String response) {
                if (200 == httpCode) {
                    if (ResponseParser.isAuthorizedPage(response)) {
                        flag.value = 1;
                    } else {
                        flag.value = 2;
                    }
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog opened by the confirm button is closed for every outcome.
                LoadingDialog.dismiss();
                if (flag.value == 1) {
                    showShortToast(getResString(R.string.operation_succeeds));
                    // reload, so the rows and the current range are the saved ones
                    initViews();
                } else if (flag.value == 2) {
                    sendAuthLostBroadcast();
                } else {
                    sendFailBroadcast();
                }
            }
        });
    }

}
