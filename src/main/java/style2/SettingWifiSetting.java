/*
 * Builds a scrollable Wi-Fi settings form, fills it from the router's current settings and posts
 * edited values back. The constructor adds the rows to rootLayout, shows a loader and starts
 * fetchWifiSettings on a background thread. That thread parses the XML reply into static
 * RouterSettings fields plus a few local values, then hands them to applyWifiSettings on the UI
 * thread. The Apply button runs validateAndConfirm, whose confirm dialog calls submitSettings;
 * that method posts the widget values, checks each per-field result in the reply and updates
 * RouterSettings one field at a time while the checks pass. The build methods must run before the
 * fetch, because both applyWifiSettings and submitSettings dereference the widgets they create.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.zennora.set.RouterSettings;
import com.zennora.set.TextSpinnerAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Implements Refreshable with an empty refresh, so the only load of router data is the fetch
 * started by the constructor.
 */
public class SettingWifiSetting extends MTSCmnLayout_WithScroll implements Refreshable {

    // SSID input
    EditText ssidInput;
    // broadcast toggle
    RadioGroup broadcastGroup;
    /**
     * Checking broadcastDisable makes submitSettings send brd=0; any other state, including
     * neither button checked, sends 1.
     */
    RadioButton broadcastDisable;
    RadioButton broadcastEnable;
    // WLAN mode
    TextSpinnerAdapter wlanModeAdapter;
    /**
     * Positions 0, 1 and 2 stand for device modes 0, 2 and 3. submitSettings posts a mode only
     * when this spinner's own visibility flag is VISIBLE.
     */
    Spinner wlanModeSpinner;
    // channel
    TextSpinnerAdapter channelAdapter;
    /**
     * Has no adapter until applyWifiSettings runs after a successful fetch; until then it shows
     * nothing.
     */
    Spinner channelSpinner;
    // security
    TextSpinnerAdapter securityAdapter;
    /**
     * Its position, 0 to 4, is sent directly as enc_type, and a fetched encryption digit selects
     * that same position.
     */
    Spinner securitySpinner;
    TextSpinnerAdapter wpaAdapter;
    /**
     * Positions 0 to 2 are sent as wpa 1 to 3, and applyWifiSettings maps authMode back the other
     * way.
     */
    Spinner wpaSpinner;
    /**
     * Hidden together with the key rows while Disabled is the selected security mode.
     */
    LinearLayout wpaRow;
    // text size of all rows
    int textSize = 15;
    // max users
    TextSpinnerAdapter maxUserAdapter;
    /**
     * Created only in LTE environments and null otherwise, which is why applyWifiSettings and
     * submitSettings both check it for null.
     */
    Spinner maxUserSpinner;
    // key
    EditText keyInput;
    /**
     * keyRow and showKeyRow are shown and hidden together by the security selection.
     */
    LinearLayout keyRow;
    LinearLayout showKeyRow;
    // module toggle (Enable/Disable)
    RadioGroup moduleGroup;
    /**
     * A checked moduleEnable sends sw=1; any other state sends 0.
     */
    RadioButton moduleDisable;
    RadioButton moduleEnable;
    // config persistence
    Spinner saveSpinner;
    LinearLayout rootLayout;
    /**
     * Static, so each new instance overwrites the single value that all instances share. It is a
     * pixel width that every row applies to its label, so the inputs line up in one column.
     */
    public static int labelWidth = 20;

    /**
     * Order matters here: the text size must be computed before labelWidth, which depends on it,
     * and both must be set before any row is built. The fetch starts last so applyWifiSettings
     * finds every widget in place.
     */
    public SettingWifiSetting(Context ctx){
        super(ctx);
        computeTextSize();

        // Calculate bold-based label width once for all rows
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // Measures the widest label in bold at the fitted size and adds 10 dp of gap. Example: a
        // 120 px label plus 20 px gives 140.5, which truncates to 140.
        labelWidth = (int) (p.measureText("SSID Broadcast: ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);

        int margin = UiUtils.dpToPx(getContext(), 10);

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setPadding(margin, margin, margin, margin);

        rootLayout.setLayoutParams(layoutParams);
        addView(rootLayout);

        // Rows appear in call order: SSID, channel, security, WPA option, key, show-key, module,
        // broadcast, the hidden WLAN mode row, LTE-only max users, then Apply.
        buildSsidRow();
        buildChannelRow();
        buildSecurityRow();
        buildWpaRow();
        buildWifiKeyRow();
        buildModuleRow();
        buildBroadcastRow();
        buildWlanModeRow();
        if (UiUtils.isLteEnv()) {
            buildMaxUserRow();
        }
        buildApplyButton();

        // Clears any leftover dialogs before showing the loader. fetchWifiSettings dismisses it
        // after a successful parse or on an exception.
        DialogUtil.dismissAll();
        DialogUtil.showCancelableLoader(this.getContext(), "", this.getContext().getString(R.string.please_wait));
        fetchWifiSettings();
    }

    @Override
    public void attachActionBar(ActionBar actionBar) {
        actionBar.setTitle("Wi-Fi Settings");
    }

    /**
     * Left empty, so a refresh request does not re-fetch or reset the form.
     */
    @Override
    public void refresh() {
    }

    /**
     * Asks TextSizeUtil for a bold size at which the sample string fits the screen with a 25 dp
     * allowance. The sample is as wide as the broadcast row with both radio labels; the dashes and
     * spaces only pad its width.
     */
    private void computeTextSize() {
        textSize = TextSizeUtil.fitBoldTextSizeToScreen(
            getContext(), textSize,
            UiUtils.dpToPx(getContext(), 25),
            "-SSID Broadcast:     Disable-----Enable---");
    }

    /**
     * Used for labels and inputs alike. EditText and CheckBox are TextView subclasses, so they
     * also get black text and the shared size, but only an EditText is made single-line.
     */
    private void styleLabel(android.widget.TextView tv) {
        tv.setTextColor(0xff000000);
        tv.setTextSize(textSize);
        if (tv instanceof EditText) tv.setSingleLine(); // 输入框单行显示
    }

    /**
     * Runs the GET on a new thread because network I/O cannot run on the UI thread. All widget and
     * dialog work is posted back through runOnUiThread, which relies on the context being an
     * Activity.
     */
    private void fetchWifiSettings() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    String urlStr = null;
                    // The file name depends on the environment. If neither check matches, urlStr
                    // stays null.
                    if(UiUtils.is6600Env()) {
                        urlStr = MainActivity.getServerUrl() + "mark_set_wifi.xml";
                    }else if(UiUtils.isLteEnv()){
                        urlStr = MainActivity.getServerUrl() + "mark_set_wifi.w.xml";
                    }
                    HttpGet httpGet = UiUtils.createHttpGet(urlStr);
                    HttpClient hc = UiUtils.createHttpClient();
                    HttpResponse hr = hc.execute(httpGet);

                    int statusCode = hr.getStatusLine().getStatusCode();
                    // Any status other than 200 is thrown as an exception, so it takes the same
                    // catch path as network errors: a toast plus the fail broadcast.
                    if(statusCode == 200){
                        String content = EntityUtils.toString(hr.getEntity());
                        boolean checkData = true;

                        // The reply counts as valid only if the ssid, ch, brd and key opening tags
                        // all appear; the enc_type, ind, mode, max and save tags are not checked
                        // here.
                        if(content.indexOf("<ssid>") == -1 || content.indexOf("<ch>") == -1
                                || content.indexOf("<brd>") == -1 || content.indexOf("<key>") == -1
                                || content.indexOf("<ch>") == -1){
                            checkData = false;
                        }

                        if(true == checkData){
                            RouterSettings.ssid = UiUtils.extractBetween(content, "<ssid>", "</ssid>");
                            // first char is the security mode, third char the WPA option
                            String authEncType = UiUtils.extractBetween(content, "<enc_type>", "</enc_type>");
                            // For a value such as 3_2, encryption becomes "3" and authMode becomes
                            // "2". A value shorter than three characters throws in substring and
                            // lands in the catch block.
                            RouterSettings.encryption = authEncType.substring(0,1);
                            RouterSettings.authMode = authEncType.substring(2,3);
                            RouterSettings.wifiKey = UiUtils.extractBetween(content, "<key>", "</key>");
                            RouterSettings.broadcast = UiUtils.extractBetween(content, "<brd>", "</brd>");
                            RouterSettings.channel = UiUtils.extractBetween(content, "<ch>", "</ch>");

                            // These four values stay local and go straight to the widgets, while
                            // the values above are shared through RouterSettings.
                            final String wifiEnable = UiUtils.extractBetween(content, "<ind>", "</ind>");
                            final String wlanMode = UiUtils.extractBetween(content, "<mode>", "</mode>");
                            final String maxUsers = UiUtils.extractBetween(content, "<max>", "</max>");
                            final String saveFlag = UiUtils.extractBetween(content, "<save>", "</save>");

                            ((Activity) getContext()).runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Widgets may only be touched on the UI thread, so the parsed
                                    // values are applied there.
                                    applyWifiSettings(wifiEnable, wlanMode, maxUsers, saveFlag);
                                }
                            });
                        }

                        // A reply that fails the check is either a login page, which sends the
                        // auth-lost broadcast, or anything else, which sends the fail broadcast.
                        // Both paths return before the delayed dismiss below.
                        if(!checkData){
                            if(UiUtils.containsLoginPage(content)){
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                                return;
                            }else{
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intent);
                                return;
                            }
                        }
                        // Pauses 500 ms before queuing the loader dismissal. The apply task was
                        // queued first, so the form is filled before the loader closes.
                        Thread.sleep(500);

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.dismissAll();
                            }
                        });
                    } else {
                        throw new Exception("HTTP status " + statusCode);
                    }
                } catch (Exception e) {
                    if(null != e)
                        e.printStackTrace();
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissAll();
                            Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread and copies the fetched values into the widgets. The channel and
     * security spinners get their adapter and listener here, and only on the first call, because
     * the null-adapter checks guard that setup.
     */
    private void applyWifiSettings(String wifiEnable, String wlanMode, String maxUsers, String saveFlag) {

        // wifiEnable comes from an optional tag. A missing "<ind>" value selects Disable.
        if("1".equals(wifiEnable))
            moduleEnable.setChecked(true);
        else
            moduleDisable.setChecked(true);

        if(wlanMode != null){
            if(wlanModeSpinner != null){
                try{
                    // device mode 0/2/3 maps to AP/WDS/AP+WDS
                    Integer mode = Integer.valueOf(wlanMode);
                    // Example: mode 2 selects index 1 (WDS). Any other number, such as 1 or 5,
                    // leaves index 0 (AP), and non-numeric text throws and is only logged.
                    int index = 0;
                    if(mode == 0){
                        index = 0;
                    }else{
                        if(mode == 2){
                            index = 1;
                        } else if (mode == 3) {
                            index = 2;
                        }
                    }
                    wlanModeSpinner.setSelection(index, true);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(maxUsers != null){
            if(maxUserSpinner != null){
                try{
                    // The list holds 1 to 31, so a device value n selects position n-1. Example: 8
                    // selects position 7. Values below 1, and also values above 31, are replaced
                    // by 1 and select position 0.
                    Integer maxUsersNum = Integer.valueOf(maxUsers);
                    int index = 0;
                    if(maxUsersNum < 1) maxUsersNum = 1;
                    if(maxUsersNum > 31) maxUsersNum = 1;
                    index = maxUsersNum - 1;
                    maxUserSpinner.setSelection(index, true);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(RouterSettings.ssid != null)
            ssidInput.setText(RouterSettings.ssid);
        // Position 0 is Auto, and positions 1 to 11 hold the matching channel numbers, so a
        // channel number doubles as its spinner position.
        if(null == channelAdapter && RouterSettings.channel != null){
            ArrayList<String> channels = new ArrayList<String>();
            channels.add("Auto");
            for(int i = 1; i <= 11; i++){
                channels.add(String.valueOf(i));
            }

            channelAdapter = new TextSpinnerAdapter(channels,
                textSize, getContext());
            channelSpinner.setAdapter(channelAdapter);
            // Selection changes need no action here; the chosen position is read only when the
            // form is submitted.
            channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            try{
                // Example: "6" selects channel 6 and "0" selects Auto. Anything above 11 also
                // selects Auto, and non-numeric text is only logged.
                Integer i = Integer.valueOf(RouterSettings.channel);
                if(i > 11) i = 0;
                channelSpinner.setSelection(i, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(null == securityAdapter && RouterSettings.encryption != null){
            ArrayList<String> channels = new ArrayList<String>();
            channels.add("Disabled");
            channels.add("WEP");
            channels.add("WPA-PSK");
            channels.add("WPA2-PSK");
            channels.add("WPA-PSK/WPA2-PSK");

            securityAdapter = new TextSpinnerAdapter(channels,
                textSize, getContext());
            securitySpinner.setAdapter(securityAdapter);
            // Position 0 (Disabled) hides the key, show-key and WPA rows; any other mode shows
            // them, so the user can enter a key only when a mode needs one.
            securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    if(position == 0){
                        keyRow.setVisibility(View.GONE);
                        showKeyRow.setVisibility(View.GONE);
                        wpaRow.setVisibility(View.GONE);
                        wpaRow.setVisibility(View.GONE);
                    }else{
                        keyRow.setVisibility(View.VISIBLE);
                        showKeyRow.setVisibility(View.VISIBLE);
                        wpaRow.setVisibility(View.VISIBLE);
                        wpaRow.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            try{
                String strAuth = RouterSettings.encryption;
                String strWpaTkip = RouterSettings.authMode;

                // The encryption digit selects the security position directly: 0 Disabled, 1 WEP,
                // 2 WPA-PSK, 3 WPA2-PSK, 4 WPA-PSK/WPA2-PSK. Values above 4 select position 0.
                Integer i = Integer.valueOf(strAuth);
                if(i == 0){
                    securitySpinner.setSelection(0, true);
                    keyRow.setVisibility(View.GONE);
                    showKeyRow.setVisibility(View.GONE);
                }else{
                    keyRow.setVisibility(View.VISIBLE);
                    showKeyRow.setVisibility(View.VISIBLE);
                    if(i > 4) i = 0;
                    securitySpinner.setSelection(i, true);
                }
                // An authMode of n selects WPA position n-1 (1 TKIP, 2 AES, 3 AES+TKIP). Values of
                // 0 or less, and above 3, select position 2. Example: "2" gives position 1, AES.
                Integer i1 = Integer.valueOf(strWpaTkip);
                if(i1 > 3){
                    i1 = 2;
                }else{
                    i1 = i1-1;
                }
                if(i1 < 0) i1 = 2;
                wpaSpinner.setSelection(i1, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(RouterSettings.wifiKey != null)
            keyInput.setText(RouterSettings.wifiKey);

        // "1" checks Enable and any other text checks Disable; a null value leaves both buttons as
        // they are.
        if(RouterSettings.broadcast != null){
            if(RouterSettings.broadcast.equals("1"))
                broadcastEnable.setChecked(true);
            else
                broadcastDisable.setChecked(true);
        }
    }

    /**
     * Builds a label-plus-input row whose SSID input is capped at 32 characters.
     */
    private void buildSsidRow() {
        // SSID input rows
        LinearLayout ssidInputRow = new LinearLayout(getContext());
        ssidInputRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(ssidInputRow);
        TextView ssidNameLabel = new TextView(getContext());
        styleLabel(ssidNameLabel);
        ssidNameLabel.setText("Name(SSID)");
        UiUtils.applyFixedWidth(ssidNameLabel, labelWidth);
        ssidInputRow.addView(ssidNameLabel);
        ssidNameLabel.setFocusableInTouchMode(true);
        ssidInput = UiUtils.addEditText(ssidInputRow);
        UiUtils.setMaxLength(ssidInput, 32);
        // Runs after addEditText, so the shared color, size and single-line settings reach the
        // input as well.
        styleLabel(ssidInput);
        rootLayout.addView(ssidInputRow);

    }

    /**
     * createRadioRow returns its parts in a list read by index: the row, the label, the group,
     * then the Disable and Enable buttons. The indexes here must match that helper's order.
     */
    private void buildModuleRow() {
        // module row
        java.util.ArrayList<Object> rowParts = TextSizeUtil.createRadioRow(getContext(), labelWidth, "Wi-Fi Module", "Disable", "Enable", textSize);
        LinearLayout moduleSwRow = (LinearLayout) rowParts.get(0);
        moduleSwRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        styleLabel((TextView) rowParts.get(1));
        moduleGroup = (RadioGroup) rowParts.get(2);
        moduleDisable = (RadioButton) rowParts.get(3);
        moduleEnable = (RadioButton) rowParts.get(4);
        moduleSwRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(moduleSwRow);

    }

    /**
     * The TKIP, AES, AES+TKIP order matters: submitSettings sends position+1 and applyWifiSettings
     * selects authMode-1.
     */
    private void buildWpaRow() {
        // WPA option row
        java.util.ArrayList<Object> rowParts = TextSizeUtil.createSpinnerRow(getContext(), labelWidth, "WPA Option", textSize);
        LinearLayout wpaRow0 = (LinearLayout) rowParts.get(0);
        wpaRow = wpaRow0;
        styleLabel((TextView) rowParts.get(1));
        wpaSpinner = (Spinner) rowParts.get(2);
        ArrayList<String> wpa = new ArrayList<String>();
        wpa.add("TKIP");
        wpa.add("AES");
        wpa.add("AES+TKIP");
        wpaAdapter = new TextSpinnerAdapter(wpa, textSize, getContext());
        wpaSpinner.setAdapter(wpaAdapter);
        wpaSpinner.setSelection(0, true);
        wpaRow0.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(wpaRow0);
    }

    /**
     * Builds two rows. The key input starts masked, because false matches the unchecked Show box.
     * The checkbox row has an empty fixed-width label so the checkbox lines up under the inputs.
     */
    private void buildWifiKeyRow() {
        // Wi-Fi Key row
        keyRow = new LinearLayout(getContext());
        keyRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(keyRow);
        TextView keyNameLabel = new TextView(getContext());
        styleLabel(keyNameLabel);
        keyNameLabel.setText("Wi-Fi Key");
        UiUtils.applyFixedWidth(keyNameLabel, labelWidth);
        keyRow.addView(keyNameLabel);
        keyInput = UiUtils.addEditText(keyRow);
        styleLabel(keyInput);
        UiUtils.setPasswordMode(keyInput, false);
        UiUtils.setMaxLength(keyInput, 32);
        int gap = UiUtils.dpToPx(getContext(), 10);
        keyRow.setPadding(0, gap, 0, 0);
        rootLayout.addView(keyRow);
        // show key checkbox row
        showKeyRow = new LinearLayout(getContext());
        showKeyRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(showKeyRow);
        TextView showLabel = new TextView(getContext());
        styleLabel(showLabel);
        showLabel.setText("");
        UiUtils.applyFixedWidth(showLabel, labelWidth);
        showKeyRow.addView(showLabel);
        CheckBox showKeyCheck = new CheckBox(getContext());
        showKeyCheck.setTextSize(textSize);
        styleLabel(showKeyCheck);
        showKeyCheck.setText("Show Wi-Fi Key");
        // A checked box passes true, which reveals the key; unchecking masks it again.
        showKeyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtils.setPasswordMode(keyInput, isChecked);
            }
        });
        showKeyRow.addView(showKeyCheck);
        showKeyRow.setPadding(0, gap, 0, 0);
        rootLayout.addView(showKeyRow);
    }

    /**
     * The spinner is left without an adapter; applyWifiSettings fills it once the fetch returns.
     */
    private void buildChannelRow() {
        // channel row
        LinearLayout channelRow = new LinearLayout(getContext());
        channelRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(channelRow);
        TextView channelNameLabel = new TextView(getContext());
        styleLabel(channelNameLabel);
        channelNameLabel.setText("Channel");
        UiUtils.applyFixedWidth(channelNameLabel, labelWidth);
        channelRow.addView(channelNameLabel);
        channelSpinner = new Spinner(getContext());
        channelSpinner.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        channelRow.addView(channelSpinner);
        channelRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(channelRow);

    }

    /**
     * Like the channel row, the spinner stays empty until applyWifiSettings supplies its five
     * modes and the listener that toggles the key rows.
     */
    private void buildSecurityRow() {
        // security mode row
        LinearLayout securityRow = new LinearLayout(getContext());
        securityRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(securityRow);
        TextView securityNameLabel = new TextView(getContext());
        styleLabel(securityNameLabel);
        securityNameLabel.setText("Security Mode");
        UiUtils.applyFixedWidth(securityNameLabel, labelWidth);
        securityRow.addView(securityNameLabel);
        securitySpinner = new Spinner(getContext());
        securitySpinner.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        securityRow.addView(securitySpinner);
        securityRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(securityRow);

    }

    /**
     * The AP, WDS, AP+WDS order must match the mode mappings in applyWifiSettings and
     * submitSettings.
     */
    private void buildWlanModeRow() {
        // WLAN mode row
        java.util.ArrayList<Object> rowParts = TextSizeUtil.createSpinnerRow(getContext(), labelWidth, "WLAN Mode", textSize);
        LinearLayout wlanModeRow = (LinearLayout) rowParts.get(0);
        styleLabel((TextView) rowParts.get(1));
        wlanModeSpinner = (Spinner) rowParts.get(2);
        ArrayList<String> wlanModes = new ArrayList<String>();
        wlanModes.add("AP");
        wlanModes.add("WDS");
        wlanModes.add("AP+WDS");
        wlanModeAdapter = new TextSpinnerAdapter(wlanModes, textSize, getContext());
        wlanModeSpinner.setAdapter(wlanModeAdapter);
        wlanModeSpinner.setSelection(0, true);
        wlanModeRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        wlanModeRow.setVisibility(View.GONE); // dont show wlan mode row.
        rootLayout.addView(wlanModeRow);
    }

    private void buildMaxUserRow() {
        // max users row — LTE only
        java.util.ArrayList<Object> rowParts = TextSizeUtil.createSpinnerRow(getContext(), labelWidth, "Max User", textSize);
        LinearLayout maxUserRow = (LinearLayout) rowParts.get(0);
        styleLabel((TextView) rowParts.get(1));
        maxUserSpinner = (Spinner) rowParts.get(2);
        ArrayList<String> maxUsers = new ArrayList<String>();
        // The loop stops before 32, so positions 0 to 30 hold 1 to 31.
        for(int i = 1; i < 32; i++){
            maxUsers.add(String.valueOf(i));
        }
        maxUserAdapter = new TextSpinnerAdapter(maxUsers, textSize, getContext());
        maxUserSpinner.setAdapter(maxUserAdapter);
        maxUserSpinner.setSelection(0, true);
        maxUserRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(maxUserRow);
    }

    /**
     * Built by hand rather than with createRadioRow. Each button has zero width and weight 1 and
     * the group's weight sum is 2, so the two buttons split the row width equally.
     */
    private void buildBroadcastRow() {
        // SSID broadcast row
        LinearLayout broadcastRow = new LinearLayout(getContext());
        broadcastRow.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(broadcastRow);
        TextView broadcastLabel = new TextView(getContext());
        styleLabel(broadcastLabel);
        broadcastLabel.setText("SSID Broadcast");
        UiUtils.applyFixedWidth(broadcastLabel, labelWidth);
        broadcastRow.addView(broadcastLabel);
        broadcastGroup = new RadioGroup(getContext());
        UiUtils.applyMatchWidthWrapHeight(broadcastGroup);
        broadcastGroup.setOrientation(LinearLayout.HORIZONTAL);
        broadcastDisable = new RadioButton(getContext());
        broadcastDisable.setTextSize(textSize);
        broadcastDisable.setText("Disable");
        RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
        broadcastDisable.setLayoutParams(rlp);
        broadcastGroup.addView(broadcastDisable);
        broadcastEnable = new RadioButton(getContext());
        broadcastEnable.setTextSize(textSize);
        broadcastEnable.setText("Enable");
        RadioGroup.LayoutParams rlp2 = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
        broadcastEnable.setLayoutParams(rlp2);
        broadcastGroup.addView(broadcastEnable);
        broadcastGroup.setWeightSum(2);
        broadcastRow.addView(broadcastGroup);
        broadcastRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(broadcastRow);
    }

    /**
     * Adds a right-aligned button whose click only validates; the post happens only after the user
     * confirms.
     */
    void buildApplyButton() {
        // apply button
        LinearLayout buttonRow = new LinearLayout(getContext());
        UiUtils.applyMatchWidthWrapHeight(buttonRow);
        TextView applyButton = BaseTheme.createButton(getContext());
        applyButton.setText(NetworkConfig.getStringRes(getContext(), R.string.apply));
        UiUtils.applyWrapContent(applyButton);
        buttonRow.setGravity(Gravity.RIGHT);
        buttonRow.addView(applyButton);
        buttonRow.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        rootLayout.addView(buttonRow);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndConfirm();
            }
        });
    }

    /**
     * Posts the form on a worker thread, then checks the reply inside a do-while(false) block
     * whose breaks jump to the result handling. Each setting's check must pass before the next one
     * is tried, so RouterSettings keeps the new values only for the settings checked before the
     * first failure.
     */
    public void submitSettings(){
        DialogUtil.showCancelableLoader(this.getContext(), "", this.getContext().getString(R.string.please_wait));

        new Thread(new Runnable(){

            @Override
            public void run() {
                String urlStr = null;
                // The path depends on the environment. The slash test makes a base ending in "/"
                // get wxml/setting_wifi.xml appended, and a base without one get
                // /wxml/setting_wifi.xml.
                if(UiUtils.isLteEnv()){
                    if(MainActivity.getServerUrl().endsWith("/")){
                        urlStr = MainActivity.getServerUrl() + "wxml/setting_wifi.xml";
                    }else{
                        urlStr = MainActivity.getServerUrl() + "/wxml/setting_wifi.xml";
                    }
                }else if(UiUtils.is6600Env()){
                    if(MainActivity.getServerUrl().endsWith("/")){
                        urlStr = MainActivity.getServerUrl() + "setting_wifi.xml";
                    }else{
                        urlStr = MainActivity.getServerUrl() + "/setting_wifi.xml";
                    }
                }
                StringBuffer postData = new StringBuffer();

                // put SSID in the postData
                String ssid = ssidInput.getText().toString();
                // escape reserved query value characters
                ssid = UiUtils.escapeQueryValue(ssid);
                HttpHelper.appendParam(postData, "ssid", ssid);

                // The channel sent is the spinner position. It equals the channel number because
                // position 0 is Auto and positions 1 to 11 are channels 1 to 11.
                String channel = String.valueOf(channelSpinner.getSelectedItemPosition());
                HttpHelper.appendQueryParam(postData, "ch", channel);

                String enc = String.valueOf(securitySpinner.getSelectedItemPosition());
                // Converts WPA position 0 to 2 into 1 to 3, the inverse of the selection in
                // applyWifiSettings.
                String wpa = String.valueOf(wpaSpinner.getSelectedItemPosition()+1);
                HttpHelper.appendQueryParam(postData, "enc_type", enc);
                HttpHelper.appendQueryParam(postData, "wpa", wpa);
                String key1 = keyInput.getText().toString();
                // escape reserved query value characters
                key1 = UiUtils.escapeQueryValue(key1);
                HttpHelper.appendQueryParam(postData, "key", key1);

                String brd = "1";
                if(broadcastDisable.isChecked())
                    brd = "0";
                HttpHelper.appendQueryParam(postData, "brd", brd);

                String sw = "0";
                if(moduleEnable.isChecked())
                    sw = "1";
                HttpHelper.appendQueryParam(postData, "sw", sw);

                if(wlanModeSpinner != null && wlanModeSpinner.getVisibility() == View.VISIBLE){
                    // AP/WDS/AP+WDS maps to device mode 0/2/3
                    int pos_mode = wlanModeSpinner.getSelectedItemPosition();
                    // Example: position 2 sends "3" and position 1 sends "2"; position 0, or any
                    // other position, sends "0".
                    String mode = "0";
                    if(pos_mode == 1){
                        mode = "2";
                    } else if (pos_mode == 2) {
                        mode = "3";
                    }
                    HttpHelper.appendQueryParam(postData, "mode", mode);
                }
                if(maxUserSpinner != null){
                    int pos_maxUsers = maxUserSpinner.getSelectedItemPosition();
                    // The default of 31 is sent only when nothing is selected (position -1);
                    // otherwise positions 0 to 30 send 1 to 31.
                    String maxUser = "31";
                    if(pos_maxUsers != -1){
                        maxUser = String.valueOf(pos_maxUsers+1);
                    }
                    HttpHelper.appendQueryParam(postData, "max", maxUser);
                }

                if(saveSpinner != null){
                    // Positions 0 to 4 send save values 0, 10, 20, 30 and 40; any other position
                    // sends no save field.
                    int pos_save = saveSpinner.getSelectedItemPosition();
                    if(pos_save == 0){
                        HttpHelper.appendQueryParam(postData, "save", "0");;
                    }else if(pos_save == 1){
                        HttpHelper.appendQueryParam(postData, "save", "10");;
                    }else if(pos_save == 2){
                        HttpHelper.appendQueryParam(postData, "save", "20");;
                    }else if(pos_save == 3){
                        HttpHelper.appendQueryParam(postData, "save", "30");;
                   }else if(pos_save == 4){
                        HttpHelper.appendQueryParam(postData, "save", "40");;
                   }
                }

                if(UiUtils.isLteEnv()){
                    // LTE posts with restart=0 first. After every check passes, the same data is
                    // posted again with restart=1.
                    HttpHelper.appendQueryParam(postData, "restart", "0");;
                }

                HttpHelper.HttpResult hr = HttpHelper.httpPost(urlStr, postData.toString());

                final boolean success;
                do{
                    // A nonzero code from httpPost counts as failure without looking at the body.
                    if(hr.code != 0){
                        success = false;
                        break;
                    }
                    String strResponse = hr.body;
                    // The reply echoes each field tag with a result value. When no ssid value can
                    // be extracted, the reply is handled as a login page or a data failure and the
                    // method returns without the success or failure toast below.
                    String ssidResult = UiUtils.extractBetween(strResponse, "<ssid>", "</ssid>");
                    if (ssidResult == null) {
                        if (UiUtils.containsLoginPage(strResponse)) {
                            ((Activity)getContext()).runOnUiThread(new Runnable () {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                    DialogUtil.dismissAll();
                                }
                            });

                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                        } else {
                            HttpHelper.showDataFailure(getContext());
                        }
                        return;
                    }
                    try{
                        // A positive ssid result stores the new SSID. Zero or non-numeric text
                        // leaves RouterSettings.ssid unchanged and does not fail the submission.
                        if(Integer.valueOf(ssidResult) > 0)
                            RouterSettings.ssid = ssidInput.getText().toString();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // From here on, each field must report 1 or the loop breaks with failure.
                    // Example: a reply with <ch>0</ch> stops here, so encryption, key, broadcast
                    // and module are not checked and no RouterSettings value changes after the
                    // ssid.
                    if(strResponse.indexOf("<ch>1</ch>") == -1){
                        success = false;
                        break;
                    }
                    RouterSettings.channel = channel;
                    if(strResponse.indexOf("<enc_type>1</enc_type>") == -1){
                        success = false;
                        break;
                    }
                    RouterSettings.encryption = enc;
                    RouterSettings.authMode = wpa;
                    if(UiUtils.isLteEnv()){
                        if(strResponse.indexOf("<key>1</key>") == -1){
                            success = false;
                            break;
                        }
                        RouterSettings.wifiKey = keyInput.getText().toString();
                    }else if(UiUtils.is6600Env()){
                        // In this environment, the key result must equal the key's character
                        // count. Example: a 10-character key needs <key>10</key>.
                        if(strResponse.indexOf("<key>" + String.valueOf(keyInput.getText().toString().length()) + "</key>") == -1){
                            success = false;
                            break;
                        }
                        RouterSettings.wifiKey = keyInput.getText().toString();
                    }


                    if(strResponse.indexOf("<brd>1</brd>") == -1){
                        success = false;
                        break;
                    }
                    RouterSettings.broadcast = brd;
                    // The module switch result is checked, but no RouterSettings value is updated
                    // for it.
                    if(strResponse.indexOf("<sw>1</sw>") == -1){
                        success = false;
                        break;
                    }

                    // LTE additionally requires mode and max results of 1, then reposts the same
                    // data with restart=1; the reply to that second post is not examined.
                    if(UiUtils.isLteEnv()){
                        if(strResponse.indexOf("<mode>1</mode>") == -1){
                            success = false;
                            break;
                        }
                        if(strResponse.indexOf("<max>1</max>") == -1){
                            success = false;
                            break;
                        }
                        HttpHelper.httpPost(urlStr, postData.toString().replace("restart=0", "restart=1"));
                    }
                    success = true;
                    break;
                }while(false);

                ((Activity)getContext()).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(success == true){
                            Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("END?", true);
                            intent.putExtras(bundle);
                            ((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
                            ((Activity)getContext()).finish();
                        }else if(success == false){
                            Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                        DialogUtil.dismissAll();
                    }
                });
            }

        }).start();
    }

    /**
     * Runs the checks in order and reports only the first failure. The SSID needs at least 4 UTF-8
     * bytes, a WEP key (position 1) exactly 5 or 13 bytes, and any WPA mode (position above 1) at
     * least 8 bytes; Disabled skips the key checks. Example: the SSID café is 5 bytes and passes.
     */
    public void validateAndConfirm() {
        boolean shouldSubmit = true;
        if(UiUtils.utf8ByteLength(ssidInput.getText().toString()) < 4){
            shouldSubmit = false;
            Toast.makeText(getContext(), "ssid too short", Toast.LENGTH_SHORT).show();
        }else if(securitySpinner.getSelectedItemPosition() == 1
            && (UiUtils.utf8ByteLength(keyInput.getText().toString()) != 5
                && UiUtils.utf8ByteLength(keyInput.getText().toString()) != 13)){
            shouldSubmit = false;
            Toast.makeText(getContext(), "KEY WEP length must be 5 or 13", Toast.LENGTH_SHORT).show();
        }else if(securitySpinner.getSelectedItemPosition() > 1
            && UiUtils.utf8ByteLength(keyInput.getText().toString())< 8){
            shouldSubmit = false;
            Toast.makeText(getContext(), "KEY too short(Minimum 8 characters).", Toast.LENGTH_SHORT).show();
        }else{
            shouldSubmit = true;
        }

        // Submission starts only from the dialog's confirm button; cancel just closes the dialog
        // and leaves the form as it is.
        if(shouldSubmit){
            new AlertDialog.Builder(getContext())
                .setMessage("The Wi-Fi module will be reset, it will cause the Wi-Fi disconnection.Sure to continue?")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
            return;
        }

    }
}
