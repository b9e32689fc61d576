/*
 * Edits the DHCP server settings of a device reached over HTTP. The constructor builds the form,
 * shows a loader and calls loadSettings, which fetches the current values on a background thread
 * and hands them to fillFields on the UI thread. Text watchers keep the start and end addresses on
 * the same network part as the server address. The ignore flags stop a watcher from reacting to
 * text that the code itself writes. applySettings checks every field in a fixed order, and only
 * when all checks pass does submitSettings post the form and read the result from tags in the
 * reply.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SetDHCPLayout extends WdgLinearLayout implements Refreshable {
    /**
     * Static, so every new instance overwrites the one value that all instances share; the
     * constructor sets it from the measured label text.
     */
    public static int labelWidth = 20;
    EditText ipAddressEdit;
    EditText subnetMaskEdit;
    RadioGroup dhcpServerGroup;
    RadioButton disableButton;
    RadioButton enableButton;
    EditText startIpEdit;
    EditText endIpEdit;
    EditText leaseTimeEdit;
    LinearLayout startIpRow;
    LinearLayout endIpRow;
    LinearLayout leaseTimeRow;
    int labelTextSize = 15;
    /**
     * Each ignore flag is one-shot: code sets it just before changing a view itself, and the
     * matching listener clears it on its next call and returns, so that change is not treated as
     * user input.
     */
    boolean ignoreRadioChange = false;
    boolean ignoreIpChange = false;
    boolean ignoreStartIpChange = false;
    boolean ignoreEndIpChange = false;

    public SetDHCPLayout(Context context) {
        super(context);
        // The label text size is shrunk until the bold sample string fits within this width; the
        // result then sizes the paint that measures the label column.
        int maxWidth = UiUtils.dpToPx(getContext(), 25.0F);
        labelTextSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), labelTextSize, maxWidth,
                "-Lease Time(s)-:--Nonaktifkan---Aktifkan-");
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(UiUtils.spToPx(getContext(), (float) labelTextSize));
        // Width of the longest label plus a 10dp gap; adding 0.5 before the int cast rounds to the
        // nearest pixel instead of truncating.
        labelWidth = (int) (p.measureText("Lease Time(s)" + " ") + UiUtils.dpToPx(getContext(), 10.0F) + 0.5f);
        UiUtils.dpToPx(getContext(), 10.0F);
        setOrientation(VERTICAL);
        initViews();
        // Closes any open dialogs before the loader shows; loadSettings dismisses this loader once
        // the fetch ends.
        DialogUtil.dismissAll();
        DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
        loadSettings();
    }

    /**
     * Adds the input rows to scrollContent and the apply button to bottomContainer, then wires one
     * listener each to the server address, the radio group, and the start and end fields.
     */
    private void initViews() {
        // Form fields
        ipAddressEdit = FormBuilder.addInputField(scrollContent, getResources().getString(R.string.dhcpsetting_ipaddress), 32, false);
        subnetMaskEdit = FormBuilder.addInputField(scrollContent, getResources().getString(R.string.dhcpsetting_subnetmask), 32, false);
        dhcpServerGroup = FormBuilder.addRadioChoiceRow(scrollContent, getResources().getString(R.string.dhcpsetting_dhcpserver),
                new String[]{getResources().getString(R.string.dhcpsetting_dhcpserver_disable), getResources().getString(R.string.dhcpsetting_dhcpserver_enable)});
        // The casts depend on the radio row holding its buttons as direct children in the order of
        // the label array, disable first.
        disableButton = (RadioButton) dhcpServerGroup.getChildAt(0);
        enableButton = (RadioButton) dhcpServerGroup.getChildAt(1);
        startIpEdit = FormBuilder.addInputField(scrollContent, getResources().getString(R.string.dhcpsetting_startip), 32, false);
        endIpEdit = FormBuilder.addInputField(scrollContent, getResources().getString(R.string.dhcpsetting_endip), 32, false);
        leaseTimeEdit = FormBuilder.addInputField(scrollContent, getResources().getString(R.string.dhcpsetting_leasetime), 32, false);
        leaseTimeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The parent row of each field is kept so the whole row, label included, can be hidden
        // when DHCP is off.
        startIpRow = (LinearLayout) startIpEdit.getParent();
        endIpRow = (LinearLayout) endIpEdit.getParent();
        leaseTimeRow = (LinearLayout) leaseTimeEdit.getParent();
        FormBuilder.addFullWidthButton(bottomContainer, 0, getResources().getString(R.string.apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });

        // IP auto-update TextWatcher
        ipAddressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swallows the callback raised by the setText below, so the prefix rewrite does
                // not run twice.
                if (ignoreIpChange) {
                    ignoreIpChange = false;
                    return;
                }
                String ipAddr = s.toString();
                String prefix = "192.168.";
                if (!ipAddr.startsWith(prefix)) {
                    if (ipAddr.length() <= prefix.length()) {
                        ipAddr = prefix;
                    } else {
                        ipAddr = prefix + ipAddr.substring(prefix.length());
                    }
                    ignoreIpChange = true;
                    ipAddressEdit.setText(ipAddr);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start while the user is typing.
                    ipAddressEdit.setSelection(ipAddr.length());
                }
                // Counts the dots by comparing lengths with and without them; two dots means the
                // third part is being typed, and three means the address has all four parts.
                int dotCount = ipAddr.length() - ipAddr.replace(".", "").length();
                // With two dots the start and end fields mirror the partial address, so typing
                // "192.168.5" sets both to "192.168.5". The ignore flags keep their own watchers
                // from reworking the copied text.
                if (dotCount == 2) {
                    Log.v("ADDC", "\u7f16\u8f91");
                    ignoreStartIpChange = true;
                    startIpEdit.setText(ipAddr);
                    ignoreEndIpChange = true;
                    endIpEdit.setText(ipAddr);
                } else if (dotCount == 3) {
                    Log.v("ADDC", "---");
                    String startIp = startIpEdit.getText().toString();
                    int dotIndex = startIp.indexOf(".", prefix.length());
                    Log.v("ADDC", "index=" + dotIndex);
                    String startLast = dotIndex == -1 ? "." : startIp.substring(startIp.lastIndexOf("."));
                    String endIp = endIpEdit.getText().toString();
                    String endLast = endIp.indexOf(".", prefix.length()) == -1 ? "." : endIp.substring(endIp.lastIndexOf("."));
                    String base = ipAddr.substring(0, ipAddr.lastIndexOf("."));
                    ignoreStartIpChange = true;
                    startIpEdit.setText(base + startLast);
                    ignoreEndIpChange = true;
                    endIpEdit.setText(base + endLast);
                }
            }
        });

        // DHCP server radio listener
        dhcpServerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Set by fillFields, so a checked state that comes from loaded data does not open
                // the confirmation dialog.
                if (ignoreRadioChange) {
                    ignoreRadioChange = false;
                    return;
                }
                // Choosing disable does not hide the rows at once; the confirm button in the
                // dialog does that, and cancel re-checks enable.
                if (disableButton.isChecked()) {
                    showDhcpDisableDialog();
                } else if (enableButton.isChecked()) {
                    startIpRow.setVisibility(View.VISIBLE);
                    endIpRow.setVisibility(View.VISIBLE);
                    leaseTimeRow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Start IP watcher
        startIpEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreStartIpChange) {
                    ignoreStartIpChange = false;
                    return;
                }
                // Compares how many dot-separated parts each address has. Because split drops
                // trailing empty strings, "192.168.5." counts as three parts, which lets the user
                // type a host part after the dot.
                String ipAddr = ipAddressEdit.getText().toString();
                String startIp = s.toString();
                int ipLen = ipAddr.split("\\.").length;
                int startLen = startIp.split("\\.").length;
                if (startLen < ipLen) {
                    if (ipLen == 4 && startLen < 4) {
                        int lastDot = ipAddr.lastIndexOf(".") + 1;
                        if (lastDot <= ipAddr.length()) {
                            String base = ipAddr.substring(0, lastDot);
                            if (!base.equals(startIp)) {
                                ignoreStartIpChange = true;
                                startIpEdit.setText(base);
                            }
                        }
                    }
                } else if (ipLen == 4 && startLen == 4) {
                    int ipLastDot = ipAddr.lastIndexOf(".") + 1;
                    int startLastDot = startIp.lastIndexOf(".") + 1;
                    String base = ipAddr.substring(0, ipLastDot);
                    String startBase = startIp.substring(0, startLastDot);
                    if (!base.equals(startBase)) {
                        ignoreStartIpChange = true;
                        startIpEdit.setText(base);
                    }
                } else if (ipLen == 3) {
                    ignoreStartIpChange = true;
                    startIpEdit.setText(ipAddr);
                }
            }
        });

        // End IP watcher
        endIpEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same part-count rules as the start watcher, applied to the end field
                // with its own one-shot flag.
                if (ignoreEndIpChange) {
                    ignoreEndIpChange = false;
                    return;
                }
                String ipAddr = ipAddressEdit.getText().toString();
                String endIp = s.toString();
                int ipLen = ipAddr.split("\\.").length;
                int endLen = endIp.split("\\.").length;
                if (endLen < ipLen) {
                    if (ipLen == 4 && endLen < 4) {
                        int lastDot = ipAddr.lastIndexOf(".") + 1;
                        if (lastDot <= ipAddr.length()) {
                            String base = ipAddr.substring(0, lastDot);
                            if (!base.equals(endIp)) {
                                ignoreEndIpChange = true;
                                endIpEdit.setText(base);
                            }
                        }
                    }
                } else if (ipLen == 4 && endLen == 4) {
                    int ipLastDot = ipAddr.lastIndexOf(".") + 1;
                    int endLastDot = endIp.lastIndexOf(".") + 1;
                    String base = ipAddr.substring(0, ipLastDot);
                    String endBase = endIp.substring(0, endLastDot);
                    if (!base.equals(endBase)) {
                        ignoreEndIpChange = true;
                        endIpEdit.setText(base);
                    }
                } else if (ipLen == 3) {
                    ignoreEndIpChange = true;
                    endIpEdit.setText(ipAddr);
                }
            }
        });
    }

    /**
     * Confirm hides the start, end and lease rows. Cancel checks enable again, which calls the
     * radio listener with no ignore flag set and so shows the rows again.
     */
    private void showDhcpDisableDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_dhcpserver_disable_warning))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startIpRow.setVisibility(View.GONE);
                        endIpRow.setVisibility(View.GONE);
                        leaseTimeRow.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableButton.setChecked(true);
                    }
                })
                .create().show();
    }

    private boolean isValidSubnetMask(String mask) {
        return UiUtils.isValidNetmask(mask);
    }

    private boolean isValidIp(String ip) {
        return UiUtils.isValidIpv4(ip);
    }

    /**
     * Compares only the fourth dot-separated part as numbers and needs start strictly below end.
     * For example, .100 to .200 passes, and equal values fail. It runs only after both fields
     * passed isValidIp, so index 3 is read from checked input; an unparsable number returns false.
     */
    private boolean isStartIpBelowEnd() {
        String[] startParts = startIpEdit.getText().toString().split("\\.");
        String startHost = startParts[3];
        String[] endParts = endIpEdit.getText().toString().split("\\.");
        String endHost = endParts[3];
        try {
            int start = Integer.valueOf(startHost);
            int end = Integer.valueOf(endHost);
            return start < end;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the lease field as well as warning, so the user re-enters it from scratch.
     */
    private void showLeaseTimeWarning() {
        Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_leasetime_warning), Toast.LENGTH_SHORT).show();
        leaseTimeEdit.setText("");
        leaseTimeEdit.requestFocus();
    }

    /**
     * Runs the checks in order and stops at the first failure, with a toast and focus on the field
     * at fault. DHCP counts as enabled whenever the disable button is not checked.
     */
    public void applySettings() {
        String ip = ipAddressEdit.getText().toString();
        String mask = subnetMaskEdit.getText().toString();
        String start = startIpEdit.getText().toString();
        String end = endIpEdit.getText().toString();
        String leaseTime = leaseTimeEdit.getText().toString();
        boolean isDhcpEnabled = !disableButton.isChecked();
        String invalidIpMsg = NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_ip_invalidwarning);

        // Lease time validation
        if (isDhcpEnabled) {
            int len = leaseTime.length();
            if (len < "60".length()) {
                showLeaseTimeWarning();
                return;
            }
            if (len == "60".length()) {
                if (leaseTime.compareTo("60") < 0) {
                    showLeaseTimeWarning();
                    return;
                }
            } else if (len >= "2147483647".length()) {
                if (len == "2147483647".length()) {
                    if (leaseTime.compareTo("2147483647") > 0) {
                        showLeaseTimeWarning();
                        return;
                    }
                } else if (leaseTime.compareTo("2147483647") > 0) {
                    showLeaseTimeWarning();
                    return;
                }
            }
        }

        boolean ipValid = isValidIp(ip);
        if (ipValid && !isDhcpEnabled) {
            if (!isValidIp(start)) {
                start = ip.substring(0, ip.lastIndexOf(".") + 1) + "100";
                ignoreStartIpChange = true;
                startIpEdit.setText(start);
            }
            if (!isValidIp(end)) {
                end = ip.substring(0, ip.lastIndexOf(".") + 1) + "200";
                ignoreEndIpChange = true;
                endIpEdit.setText(end);
            }
        }

        if (!ipValid) {
            Toast.makeText(getContext(), invalidIpMsg, Toast.LENGTH_SHORT).show();
            ipAddressEdit.requestFocus();
            return;
        }
        if (!isValidSubnetMask(mask)) {
            Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_subnetmask_warning), Toast.LENGTH_SHORT).show();
            subnetMaskEdit.requestFocus();
            return;
        }
        if (isDhcpEnabled && !isValidIp(start)) {
            Toast.makeText(getContext(), invalidIpMsg, Toast.LENGTH_SHORT).show();
            startIpEdit.requestFocus();
            return;
        }
        if (isDhcpEnabled && !isValidIp(end)) {
            Toast.makeText(getContext(), invalidIpMsg, Toast.LENGTH_SHORT).show();
            endIpEdit.requestFocus();
            return;
        }
        if (isDhcpEnabled && !isStartIpBelowEnd()) {
            Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_ip_startbiggerthanendwarning), Toast.LENGTH_SHORT).show();
            endIpEdit.requestFocus();
            return;
        }
        // Catches lease texts that passed the length checks but do not parse as an int; unlike
        // showLeaseTimeWarning, this path keeps the text.
        if (isDhcpEnabled && !isInteger(leaseTime)) {
            Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_leasetime_warning), Toast.LENGTH_SHORT).show();
            leaseTimeEdit.requestFocus();
            return;
        }

        // Server IP must not be within [start, end] range
        String ipLastPart = ip.substring(ip.lastIndexOf(".") + 1);
        String startLastPart = start.substring(start.lastIndexOf(".") + 1);
        String endLastPart = end.substring(end.lastIndexOf(".") + 1);
        int ipNum = Integer.valueOf(ipLastPart);
        int startNum = Integer.valueOf(startLastPart);
        int endNum = Integer.valueOf(endLastPart);
        if (ipNum >= startNum && ipNum <= endNum) {
            Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.dhcpsetting_serverip_warning), Toast.LENGTH_SHORT).show();
            ipAddressEdit.requestFocus();
            return;
        }

        submitSettings();
    }

    /**
     * Integer.valueOf also accepts a leading sign, so "-5" counts as an integer here.
     */
    private boolean isInteger(String s) {
        try {
            Integer.valueOf(s);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void submitSettings() {
        // The loader is shown on the calling UI thread before the network work moves to a new
        // thread.
        DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseUrl = MainActivity.getServerUrl();
                // Adds a slash only when the server URL lacks a trailing one.
                String url = baseUrl.endsWith("/")
                        ? MainActivity.getServerUrl() + "wxml/set_dhcp.xml"
                        : MainActivity.getServerUrl() + "/wxml/set_dhcp.xml";
                StringBuffer body = new StringBuffer();
                // The first parameter goes through appendParam and the rest through
                // appendQueryParam. The enable value is "0" only when the disable button is
                // checked.
                HttpHelper.appendParam(body, "srv_ip", ipAddressEdit.getText().toString());
                HttpHelper.appendQueryParam(body, "submask", subnetMaskEdit.getText().toString());
                if (disableButton.isChecked()) {
                    HttpHelper.appendQueryParam(body, "enable", "0");
                } else {
                    HttpHelper.appendQueryParam(body, "enable", "1");
                }
                HttpHelper.appendQueryParam(body, "start", startIpEdit.getText().toString());
                HttpHelper.appendQueryParam(body, "end", endIpEdit.getText().toString());
                HttpHelper.appendQueryParam(body, "time", leaseTimeEdit.getText().toString());
                HttpHelper.HttpResult result = HttpHelper.httpPost(url, body.toString());
                // A nonzero code means the post failed; the reply is not examined.
                if (result.code != 0) {
                    HttpHelper.showDataFailure(getContext());
                    return;
                }

                String html = result.body;
                // A login page in the reply means the session ended. The user gets a toast on the
                // UI thread, and the auth-lost action is broadcast.
                if (UiUtils.containsLoginPage(html)) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                            DialogUtil.dismissAll();
                        }
                    });
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.sydalia.webserver.auth.lost");
                    getContext().sendBroadcast(broadcast);
                } else {
                    boolean success = false;
                    // Success needs the server address and the mask each reported as 1. A reply
                    // without these but with an srv_ip tag counts as a plain failure, and a reply
                    // with no srv_ip tag counts as a data failure.
                    if (html.indexOf("<srv_ip>1</srv_ip>") != -1 && html.indexOf("<submask>1</submask") != -1) {
                        success = true;
                    } else if (UiUtils.extractTag(html, "srv_ip") == null) {
                        HttpHelper.showDataFailure(getContext());
                        return;
                    }

                    final boolean finalSuccess = success;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the hosting activity finishes and the screen closes; on
                            // failure the form stays open for another try.
                            if (finalSuccess) {
                                Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                ((Activity) getContext()).finish();
                            } else {
                                Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                            }
                            DialogUtil.dismissAll();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the current settings on a worker thread. The reply counts as data only if the ip,
     * submask and enable tags are all present; start, end and time are extracted without a
     * presence check.
     */
    public void loadSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean gotData = false;
                try {
                    String baseUrl = MainActivity.getServerUrl();
                    // The file name is added directly to the server URL, which must already end
                    // with a separator.
                    HttpGet httpGet = UiUtils.createHttpGet(baseUrl + "mark_set_dhcp.w.xml");
                    HttpResponse response = UiUtils.createHttpClient().execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        String html = EntityUtils.toString(response.getEntity());
                        if (html.indexOf("<ip>") != -1 && html.indexOf("<submask>") != -1
                                && html.indexOf("<enable>") != -1) {
                            final String ip = UiUtils.extractBetween(html, "<ip>", "</ip>");
                            final String submask = UiUtils.extractBetween(html, "<submask>", "</submask>");
                            final String enable = UiUtils.extractBetween(html, "<enable>", "</enable>");
                            final String start = UiUtils.extractBetween(html, "<start>", "</start>");
                            final String end = UiUtils.extractBetween(html, "<end>", "</end>");
                            final String time = UiUtils.extractBetween(html, "<time>", "</time>");
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillFields(ip, submask, enable, start, end, time);
                                }
                            });
                            gotData = true;
                        }

                        // Without usable data, a login page triggers the auth-lost broadcast and
                        // anything else the fetch-failure broadcast; both paths return before the
                        // loader is dismissed below.
                        if (!gotData) {
                            if (UiUtils.containsLoginPage(html)) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(broadcast);
                                return;
                            }
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(broadcast);
                            return;
                        }
                        // The short pause comes after fillFields has been posted and before the
                        // loader is dismissed.
                        Thread.sleep(500);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.dismissAll();
                            }
                        });
                    } else {
                        // A non-200 status is thrown so that it takes the same catch path as
                        // network errors: the loader is dismissed, a toast is shown and the
                        // failure is broadcast.
                        throw new Exception("HTTP status " + statusCode);
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissAll();
                            Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(broadcast);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only "0" means disabled; any other enable value shows the DHCP rows and checks enable.
     */
    private void fillFields(String ip, String submask, String enable, String start, String end, String time) {
        if (enable.equals("0")) {
            startIpRow.setVisibility(View.GONE);
            endIpRow.setVisibility(View.GONE);
            leaseTimeRow.setVisibility(View.GONE);
            // Keeps the radio listener from opening the disable confirmation for loaded data.
            ignoreRadioChange = true;
            disableButton.setChecked(true);
        } else {
            startIpRow.setVisibility(View.VISIBLE);
            endIpRow.setVisibility(View.VISIBLE);
            leaseTimeRow.setVisibility(View.VISIBLE);
            ignoreRadioChange = true;
            enableButton.setChecked(true);
        }
        // The flags keep the server watcher from rewriting the start and end fields, and those
        // watchers from resetting the loaded start and end against the address. The mask and lease
        // fields have no watchers, so they need no flag.
        ignoreIpChange = true;
        ipAddressEdit.setText(ip);
        subnetMaskEdit.setText(submask);
        ignoreStartIpChange = true;
        startIpEdit.setText(start);
        ignoreEndIpChange = true;
        endIpEdit.setText(end);
        leaseTimeEdit.setText(time);
    }

    /**
     * Refreshable is met with no action; the data loads only once, from the constructor.
     */
    @Override
    public void refresh() {
    }
}
