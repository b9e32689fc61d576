/*
 * Lets the user edit the router's network settings: auto-dial, network mode, and a list of APN
 * profiles with name, user, password, APN and authentication mode. The constructor builds the
 * views, then initViews shows a loading dialog and calls loadApnSettings on a background thread.
 * loadApnSettings stores the parsed NetworkSetting and fills apnItems, apnNames and the spinners
 * on the UI thread. Selecting a profile copies its fields into the edits and locks them for the
 * first one. saveProfile checks the name, builds a copy of networkSetting with the form values and
 * hands the request params to saveAndRefresh, which sends them and reloads on a background thread.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.ApnSettings;
import com.aldenex.model.NetworkSetting;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.UiUtils;
import com.zennora.set.TextSpinnerAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zallaVel.MetroMainAct;

public class BoltPageNetworkSetting extends WdgLinearLayout {
    TextView profileLabel;
    Spinner networkModeSpinner;
    CheckBox autoDialBox;
    Spinner apnSpinner;
    EditText profileNameEdit;
    EditText userNameEdit, passwordEdit;
    EditText apnEdit;
    Spinner apnProtocolSpinner;
    Button deleteButton;
    /**
     * apnNames and apnItems share indexes: each name is built from the item at the same position,
     * and both follow the spinner position.
     */
    ArrayList<String> apnNames;
    List<ApnSettings> apnItems;
    /**
     * Kept as a field so the selection listener can grey out or restore the selected text of
     * apnProtocolSpinner.
     */
    private TextSpinnerAdapter authModeAdapter;
    /**
     * Null until a load succeeds; the selection listener and saveProfile read it.
     */
    NetworkSetting networkSetting;

    public BoltPageNetworkSetting(Context context) {
        super(context);
        initView();
        initViews();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.bolt_page_network_setting, this, false);
        scrollContent.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        profileLabel = (TextView) view.findViewById(R.id.tvPname);
        autoDialBox = (CheckBox) view.findViewById(R.id.cbxConnectionMode);
        networkModeSpinner = (Spinner) view.findViewById(R.id.spnNetworkMode);
        apnSpinner = (Spinner) view.findViewById(R.id.spnApnList);
        apnProtocolSpinner = (Spinner) view.findViewById(R.id.spnApnProtocol);
        profileNameEdit = (EditText) view.findViewById(R.id.edtPname);
        userNameEdit = (EditText) view.findViewById(R.id.edtName);
        passwordEdit = (EditText) view.findViewById(R.id.edtPwd);
        apnEdit = (EditText) view.findViewById(R.id.edtApn);
        deleteButton = (Button) view.findViewById(R.id.btnDelete);

        // Looked up on this layout, not on the inflated page; it is shown only while the selected
        // profile is the one networkSetting marks as current.
        final View leftButton = findViewById(R.id.slv_left_bt);

        UiUtils.setPrintableInput(profileNameEdit);
        UiUtils.setPrintableInput(userNameEdit);
        UiUtils.setPrintableInput(passwordEdit);
        UiUtils.setPrintableInput(apnEdit);

        // The first three edits move focus onward; the APN edit, filled last, finishes input.
        int imeOptions = EditorInfo.IME_ACTION_NEXT;
        profileNameEdit.setImeOptions(imeOptions);
        userNameEdit.setImeOptions(imeOptions);
        passwordEdit.setImeOptions(imeOptions);

        imeOptions = EditorInfo.IME_ACTION_DONE;
        apnEdit.setImeOptions(imeOptions);

        apnEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                Logger.trace("actionId = " + actionId);
                // An actionId of 0 equals EditorInfo.IME_NULL, passed for an Enter key; returning
                // false keeps the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    apnEdit.clearFocus();
                    KeyboardUtil.hideKeyboard(apnEdit, getContext());
                }
                return false;
            }
        });
        apnNames = new ArrayList<>();
        apnItems = new ArrayList<>();

        // The auth_mode strings feed apnProtocolSpinner, whose position is the code passed to
        // getAuthModeCode and setAuthModeCode.
        authModeAdapter = new TextSpinnerAdapter(context.getResources().getStringArray(
                R.array.auth_mode), 16, context);

        apnProtocolSpinner.setAdapter(authModeAdapter);
        networkModeSpinner.setAdapter(new TextSpinnerAdapter(context.getResources().getStringArray(
                R.array.network_connection_mode), 16, context));
        hideViews(deleteButton);
        apnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                Logger.log("--->选择\"" + pos + "\"");
                // Drops a position that apnItems cannot hold and leaves the edits as they were.
                if (pos >= apnItems.size()) {
                    ApnSettings[] nottarget = new ApnSettings[apnItems.size()];
                    apnItems.toArray(nottarget);
                    Logger.log(">>>>接口获取到的数据不正确<<<<\napnDatas数据: " + nottarget);
                    return;
                }

                ApnSettings item = apnItems.get(pos);
                // The first profile is fixed and cannot be edited
                if (pos == 0) {
                    // Grey selected text marks the locked protocol spinner; black restores it for
                    // editable profiles.
                    authModeAdapter.setSelectedTextColor(Color.parseColor("#ff888888"));
                    apnProtocolSpinner.setEnabled(false);
                    setEditsEnabled(false, getEdts());
                } else {
                    authModeAdapter.setSelectedTextColor(Color.parseColor("#ff000000"));
                    apnProtocolSpinner.setEnabled(true);
                    setEditsEnabled(true, getEdts());
                }
                // The spinner label is passed as the fallback name, so an unnamed second profile
                // shows "APN1".
                profileNameEdit.setText(item.getApnNameOrDefault(apnNames.get(pos)));
                userNameEdit.setText(item.username);
                passwordEdit.setText(item.password);
                apnEdit.setText(item.apn);
                apnProtocolSpinner.setSelection(item.getAuthModeCode());
                // The stored index is compared unclamped here, so an index beyond the list matches
                // no position.
                if (pos == networkSetting.getApnIndex()) {
                    showViews(leftButton);
                } else {
                    hideViews(leftButton);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void setEditsEnabled(boolean enabled, EditText... editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].setEnabled(enabled);
        }
    }

    /**
     * The four free-text edits that the profile lock enables or disables together.
     */
    public EditText[] getEdts() {
        return new EditText[]{
                profileNameEdit,
                apnEdit,
                userNameEdit,
                passwordEdit,
        };
    }

    /**
     * The same four edits as getEdts, typed as views.
     */
    public View[] getIgnore() {
        return new View[]{
                profileNameEdit,
                apnEdit,
                userNameEdit,
                passwordEdit,
        };
    }

    /**
     * The dialog opens before the thread starts and is closed once loadApnSettings returns,
     * whether or not the load succeeded.
     */
    public void initViews() {
        LoadingDialog.show(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadApnSettings();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("XX", "刷新完成");
                        LoadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns without changes on a non-200 response or an unauthorized page, so the spinners keep
     * their earlier content. On success the lists are refilled on the UI thread before the
     * spinners read them.
     */
    public void loadApnSettings() {
        final ResultFlag flag = new ResultFlag();
        RouterHttp.fetchNetMark(new ResponseListener() {
            @Override
            public void onResponse(int httpCode, String response) {
                if (HttpURLConnection.HTTP_OK == httpCode) {
                    if (!ResponseParser.isAuthorizedPage(response))
                        return;
                    networkSetting = (NetworkSetting) ResponseParser.parseNetworkSettings(response);
                    flag.success = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("获取数据完成");
                            apnItems.clear();
                            apnItems.addAll(networkSetting.apnList);
                            int currentApnIdx = networkSetting.getApnIndex();
                            int max = apnItems.size();
                            // Clamps the stored APN index to the last entry. For example, an index
                            // of 5 with 3 profiles becomes 2. An empty list gives -1, so no auth
                            // mode is read from the list below.
                            currentApnIdx = currentApnIdx >= max ? max - 1 : currentApnIdx;

                            autoDialBox.setChecked(networkSetting.isConnectModeAuto());
                            // The stored network mode is used directly as the spinner position, so
                            // its codes must follow the order of network_connection_mode.
                            networkModeSpinner.setSelection(networkSetting.networkModem);
                            if (max > 0) {
                                apnProtocolSpinner.setSelection(apnItems.get(currentApnIdx)
                                        .getAuthModeCode());
                            }
                            apnNames.clear();
                            // An unnamed profile is labelled by its position, so the third one
                            // becomes "APN2".
                            for (int i = 0; i < max; i++) {
                                ApnSettings apnItem = apnItems.get(i);
                                if (!TextUtils.isEmpty(apnItem.apnName)) {
                                    apnNames.add(apnItem.apnName);
                                } else {
                                    apnNames.add("APN" + i);
                                }
                            }
                            apnSpinner.setAdapter(new TextSpinnerAdapter(apnNames, 16, context));
                            // Selecting the current profile makes the listener copy its fields
                            // into the edits.
                            apnSpinner.setSelection(currentApnIdx, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a toast and returns false when the name is empty; other fields are not checked.
     */
    private boolean validateProfileName() {
        if (TextUtils.isEmpty(profileNameEdit.getText().toString())) {
            Toast.makeText(context, context.getString(R.string.error_empty_profile_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the input, then sends the edited settings. No request is sent while
     * MetroMainAct.isExtender is set.
     */
    public void saveProfile() {
        if (!validateProfileName()) {
            return;
        }
        if (MetroMainAct.isExtender) {
            showShortToast(context.getString(R.string.doconnection_notice));
            return;
        }
        String newProfileName = profileNameEdit.getText().toString();
        String username = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String apn = apnEdit.getText().toString();
        // The spinner position is sent as the APN index and decides below whether profile values
        // go with the request.
        int apnIndex1 = apnSpinner.getSelectedItemPosition();
        int authModeCode1 = apnProtocolSpinner.getSelectedItemPosition();
        int networkModeCode = networkModeSpinner.getSelectedItemPosition();
        boolean isAutoDialMode = autoDialBox.isChecked();

        Logger.log("recordModel.tostring=" + networkSetting);
        ApnSettings apnProfile = null;
        Logger.log("apnIndex1=" + apnIndex1);
        Logger.log("isAutoDialMode=" + isAutoDialMode);

        // A new model is seeded from networkSetting, so the loaded settings stay as they were
        // until the next reload replaces them.
        NetworkSetting model = new NetworkSetting();
        model.copyFrom(networkSetting);
        model.setConnectMode(isAutoDialMode);
        model.networkModem = networkModeCode;
        model.setApnIndex(apnIndex1);
        // Position 0 is the locked profile, so no profile values are sent for it; apnProfile stays
        // null and only the general settings change.
        if (apnIndex1 > 0) {
            apnProfile = new ApnSettings();
            apnProfile.apnName = newProfileName;
            apnProfile.username = username;
            apnProfile.password = password;
            apnProfile.apn = apn;
            // The number field is always sent empty.
            apnProfile.number = "";
            apnProfile.setAuthModeCode(authModeCode1);
        }
        Logger.log("BLMAPNItem apnProfile=" + apnProfile);
        final Map<String, String> profile = RequestParams.buildNetworkParams(model, apnProfile);
        saveAndRefresh(profile, true);
    }

    /**
     * Runs the request and, when refresh is true, the reload one after the other on a worker
     * thread, then closes the loading dialog on the UI thread.
     */
    public void saveAndRefresh(final Map<String, String> profile, final boolean refresh) {
        LoadingDialog.show(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveProfileAsync(profile);
                if (refresh) {
                    loadApnSettings();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("XX", "刷新完成");
                        LoadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a success toast only for a 200 response with the authorized page; any other result
     * shows nothing.
     */
    public void saveProfileAsync(Map<String, String> profile) {
        final ResultFlag flag = new ResultFlag();
        RouterHttp.setNet(profile, new ResponseListener() {
            @Override
            public void onResponse(int httpCode, String response) {
                if (HttpURLConnection.HTTP_OK == httpCode) {
                    if (!ResponseParser.isAuthorizedPage(response)) {
                        return;
                    }
                    flag.success = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShortToast(context.getString(R.string.operation_succeeds));
                        }
                    });
                }
            }
        });
    }

    /**
     * A mutable holder, since the anonymous listeners cannot assign the enclosing method's local
     * variables.
     */
    class ResultFlag {
        boolean success;
    }
}
