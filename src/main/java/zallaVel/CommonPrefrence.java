/*
 * Builds one of five menus of clickable entries, picked by comparing the int extra CONTENT with
 * ContentType ordinals, and turns a confirmed pick into a QuickAccessLayout.ItemType ordinal
 * returned to the caller. The Add_shortcut menu reopens this same activity in one of three child
 * modes. A child confirms through DialogHelper.showAddComponentDialog, sets RESULT_OK with CONTENT
 * and finishes, and the parent's onActivityResult forwards that value with its own Position and
 * finishes too. The More_fuction menu instead opens HttpShareLoginAct or chains warning and choose
 * dialogs. Every finish call also runs BaseTheme's enter transition.
 */
package zallaVel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.id.parastar.mv007.R;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.navigation.BaseTheme;

/**
 * metro Style CommonPrefrence
 */
public class CommonPrefrence extends PreferenceActivity implements Preference.OnPreferenceClickListener{

    /**
     * Titles of the three Add_shortcut entries. onCreate reads them before any screen is built,
     * and onPreferenceClick compares clicked titles against these same strings.
     */
    private String extendFunctionTitle = null;
    private String shortcutSettingTitle = null;
    private String shortcutCommonTitle = null;

    /**
     * Mode this instance was opened in, as a ContentType ordinal copied from the CONTENT extra.
     * onPreferenceClick branches on it, and any value outside 0 to 4, such as the default -1,
     * matches no branch.
     */
    int currentMode;
    /**
     * Slot index from the Position extra, -1 when absent; only onActivityResult uses it, attaching
     * it to the forwarded result. Child instances started from Add_shortcut get no Position extra,
     * so theirs stays -1.
     */
    int position;

    /**
     * Modes travel between instances as ordinals (Add_shortcut 0, sub_function 1, common_function
     * 2, settings_shortcuts 3, More_fuction 4) and also serve as request codes. Reordering or
     * inserting constants changes which screen a caller's CONTENT value selects.
     */
    public enum ContentType{
        Add_shortcut,
        sub_function,
        common_function,
        settings_shortcuts,
        More_fuction
    }

    BroadcastReceiver receiver;

    /**
     * Screen for settings_shortcuts mode with five entries. Matching is by title text, so each
     * title must equal a string tested in the settings_shortcuts branch of onPreferenceClick.
     */
    private PreferenceScreen buildSettingsScreen() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen topScreen = preferenceManager.createPreferenceScreen(this);

        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_quicksetting));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_advancesetting));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_macfilter));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_pinsetting));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_wps));

        return topScreen;
    }

    /**
     * Screen for More_fuction mode. Its four titles are the ones buildSubFunctionScreen also uses,
     * but onPreferenceClick handles them differently here and has no branch for the mysmartfren
     * entry in this mode, so clicking that entry does nothing.
     */
    private PreferenceScreen buildMoreScreen() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen topScreen = preferenceManager.createPreferenceScreen(this);

        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_mysmartfren));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_httpshare));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_lancamera));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_wancamera));

        return topScreen;
    }

    /**
     * Screen for Add_shortcut mode; its three entries lead to child instances of this activity,
     * and each title comes from a field set in onCreate.
     */
    private PreferenceScreen buildAddShortcutScreen() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen topScreen = preferenceManager.createPreferenceScreen(this);

        // addScreenItem returns the new entry, which lets its explanatory summary be set directly
        // in the same statement.
        addScreenItem(preferenceManager, topScreen, extendFunctionTitle).setSummary(NetworkConfig.getStringRes(this, R.string.components_extendfunction_introduce));
        addScreenItem(preferenceManager, topScreen, shortcutSettingTitle).setSummary(NetworkConfig.getStringRes(this, R.string.components_shortcutsetting_introduce));
        addScreenItem(preferenceManager, topScreen, shortcutCommonTitle).setSummary(NetworkConfig.getStringRes(this, R.string.components_shortcutcommmonfunction_introduce));

        return topScreen;
    }

    /**
     * Screen for common_function mode with seven entries, each mapped in onPreferenceClick to one
     * ItemType value returned on confirm.
     */
    private PreferenceScreen buildCommonFunctionScreen() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen topScreen = preferenceManager.createPreferenceScreen(this);

        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_loginandlogout));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_status));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_connection));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_wifidisk));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_setting));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_onlineupdate));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_about));
        return topScreen;
    }

    /**
     * Screen for sub_function mode: the four More_fuction entries plus wpspbcbutton. All five
     * return an ItemType on confirm instead of opening activities or warning dialogs.
     */
    private PreferenceScreen buildSubFunctionScreen() {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen topScreen = preferenceManager.createPreferenceScreen(this);

        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_mysmartfren));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_httpshare));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_lancamera));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_wancamera));
        addScreenItem(preferenceManager, topScreen, NetworkConfig.getStringRes(this, R.string.components_item_wpspbcbutton));
        return topScreen;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without setting a result, so a waiting parent gets
        // null data in onActivityResult and does nothing.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when a receiver has been assigned, so unregisterReceiver is never
        // called with nothing to remove.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resolved before the mode switch because both setTitle and buildAddShortcutScreen below
        // read these fields.
        extendFunctionTitle = NetworkConfig.getStringRes(this, R.string.components_extendfunction);
        shortcutSettingTitle = NetworkConfig.getStringRes(this, R.string.components_shortcutsetting);
        shortcutCommonTitle = NetworkConfig.getStringRes(this, R.string.components_shortcutcommmonfunction);
        UiUtils.enableHomeButton(getActionBar());
        // A missing CONTENT extra yields -1, which matches none of the branches below, so no
        // preference screen is set and the title is left unchanged.
        final int mcurrentMode = getIntent().getIntExtra("CONTENT", -1);
        position = getIntent().getIntExtra("Position", -1);
        currentMode = mcurrentMode;
        // Example: a caller passing CONTENT = 2 matches common_function and gets the
        // shortcutCommonTitle heading and the seven-entry list from buildCommonFunctionScreen.
        if (mcurrentMode == ContentType.Add_shortcut.ordinal()) {
            setTitle(NetworkConfig.getStringRes(this, R.string.components_addcomponents));
            setPreferenceScreen(buildAddShortcutScreen());
        } else if (mcurrentMode == ContentType.sub_function.ordinal()) {
            setTitle(extendFunctionTitle);
            setPreferenceScreen(buildSubFunctionScreen());
        } else if (mcurrentMode == ContentType.common_function.ordinal()) {
            setTitle(shortcutCommonTitle);
            setPreferenceScreen(buildCommonFunctionScreen());
        } else if (mcurrentMode == ContentType.More_fuction.ordinal()) {
            setTitle(NetworkConfig.getStringRes(this, R.string.components_more));
            setPreferenceScreen(buildMoreScreen());
        } else if (mcurrentMode == ContentType.settings_shortcuts.ordinal()) {
            setTitle(shortcutSettingTitle);
            setPreferenceScreen(buildSettingsScreen());
        }

        BaseTheme.Brand brand = BaseTheme.brand;
        BaseTheme.Brand metroBrand = BaseTheme.Brand.HAIER_SMARTFREN_METRO;
        View v = null;
        try{
            // Looks two levels into the content view for the view passed to
            // MetroMainAct.gloSetSmartBgAlpha. If that path fails with a cast or null error, the
            // catch falls back to the content view's first child.
            v = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        }catch (Exception e){
            e.printStackTrace();
            v = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        MetroMainAct.gloSetSmartBgAlpha(v);
        BaseTheme.getInstance().enableSwipeBack(this, null);
    }

    /**
     * Creates a nested preference screen as a clickable entry, titles it with itemName, routes its
     * clicks to this activity's onPreferenceClick and appends it to topScreen. The entry is
     * returned so callers can add a summary.
     */
    private PreferenceScreen addScreenItem(PreferenceManager preferenceManager,
                                           PreferenceScreen topScreen, String itemName) {
        PreferenceScreen targetScreen = preferenceManager.createPreferenceScreen(this);

        targetScreen.setTitle(itemName);
        targetScreen.setOnPreferenceClickListener(this);
        topScreen.addPreference(targetScreen);

        return targetScreen;
    }

    // Shows the choose dialog for the given component; the activity finishes from its callback.
    private void showWarningThenSelect(final int content) {
        DialogHelper.showChooseDialog(this, content, new Runnable() {

            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Entries are identified only by their title text, so each comparison below must use the
        // same string source as the builder that created the entry. If two entries had identical
        // text, both would hit the first matching branch.
        String title = preference.getTitle().toString();
        // In More_fuction mode, httpshare opens an activity directly, while the two camera entries
        // first show a warning dialog and then the choose dialog; nothing in this branch sets a
        // result.
        if (currentMode == ContentType.More_fuction.ordinal()) {
            if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_httpshare))) {
                // The login screen opens above this menu without finishing it.
                startActivity(new Intent(this, HttpShareLoginAct.class));
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_lancamera))) {
                // Runnable handed to showAddRunnableDialog; when it runs, it opens the choose
                // dialog for the wifi_camera item.
                final Runnable onConfirm = new Runnable() {
                    @Override
                    public void run() {
                        showWarningThenSelect(QuickAccessLayout.ItemType.wifi_camera.ordinal());
                    }
                };
                // The warning text is the lancamerawarning format string filled with
                // UiUtils.getPicDir() as its argument. It is read through getResources rather than
                // NetworkConfig.getStringRes.
                DialogHelper.showAddRunnableDialog(this, String.format(getResources().getString(R.string.components_item_lancamerawarning), UiUtils.getPicDir()), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_wancamera))) {
                final Runnable onConfirm = new Runnable() {
                    @Override
                    public void run() {
                        showWarningThenSelect(QuickAccessLayout.ItemType.internet_camera.ordinal());
                    }
                };
                // Same flow as the LAN camera entry, for the internet_camera item and the
                // wancamerawarning text.
                DialogHelper.showAddRunnableDialog(this, String.format(getResources().getString(R.string.components_item_wancamerawarning), UiUtils.getPicDir()), onConfirm);
            }
        } else if (currentMode == ContentType.Add_shortcut.ordinal()) {
            // In Add_shortcut mode, each entry opens a new instance of this activity in a child
            // mode. The child mode's ordinal is also passed as the request code, though
            // onActivityResult does not read it.
            if (title.equals(extendFunctionTitle)) {
                Intent intent = new Intent(this, CommonPrefrence.class);
                intent.putExtra("CONTENT", ContentType.sub_function.ordinal());
                // Started through BaseTheme.startWithAnimForResult; a pick confirmed in the child
                // comes back through onActivityResult, which passes it on to this instance's own
                // caller.
                BaseTheme.getInstance().startWithAnimForResult(this, intent, ContentType.sub_function.ordinal());
            } else if (title.equals(shortcutCommonTitle)) {
                Intent intent = new Intent(this, CommonPrefrence.class);
                intent.putExtra("CONTENT", ContentType.common_function.ordinal());
                BaseTheme.getInstance().startWithAnimForResult(this, intent, ContentType.common_function.ordinal());
            } else if (title.equals(shortcutSettingTitle)) {
                Intent intent = new Intent(this, CommonPrefrence.class);
                intent.putExtra("CONTENT", ContentType.settings_shortcuts.ordinal());
                BaseTheme.getInstance().startWithAnimForResult(this, intent, ContentType.settings_shortcuts.ordinal());
            }
        } else if (currentMode == ContentType.settings_shortcuts.ordinal()) {
            // In settings_shortcuts mode, each entry shows DialogHelper.showAddComponentDialog
            // with the introduction for its ItemType. The listener is handed only to that dialog,
            // so tapping an entry by itself returns nothing.
            if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_quicksetting))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // setResult runs before finish so that the caller receives CONTENT. The
                        // value is the quick_setting ordinal alone, with no Position; the parent
                        // instance adds that.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.quick_setting.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                // The same ItemType ordinal drives both the introduction text and the returned
                // value, so the dialog and the result describe the same item.
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.quick_setting.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_advancesetting))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.advance_setting.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.advance_setting.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_macfilter))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.mac_filter_setting.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.mac_filter_setting.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_pinsetting))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.pin_page.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.pin_page.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_wps))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.wps_setting_page.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.wps_setting_page.ordinal(), this), onConfirm);
            }
        } else if (currentMode == ContentType.sub_function.ordinal()) {
            // In sub_function mode, the five entries follow the same confirm-then-return pattern.
            // They map lancamera to wifi_camera, wancamera to internet_camera, httpshare to
            // http_share, wpspbcbutton to wps_pbc and mysmartfren to quick_my_smartfren.
            if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_lancamera))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.wifi_camera.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.wifi_camera.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_wancamera))) {

                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.internet_camera.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.internet_camera.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_httpshare))) {

                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.http_share.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this,
                        DialogHelper.getIntroduction(QuickAccessLayout.ItemType.http_share.ordinal(), this),
                        onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_wpspbcbutton))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.wps_pbc.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this,
                        DialogHelper.getIntroduction(QuickAccessLayout.ItemType.wps_pbc.ordinal(), this),
                        onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_mysmartfren))) {

                // In More_fuction mode this title has no handler; here it returns
                // quick_my_smartfren.
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.quick_my_smartfren.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(
                        this,
                        DialogHelper.getIntroduction(QuickAccessLayout.ItemType.quick_my_smartfren.ordinal(),
                                this), onConfirm);
            }
        }  else if (currentMode == ContentType.common_function.ordinal()) {
            // common_function mode maps its seven entries to Loginout, Status, Connection,
            // wifi_disk, setting, fota and about, using the same dialog pattern.
            if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_loginandlogout))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.Loginout.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.Loginout.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_status))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.Status.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.Status.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_connection))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.Connection.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.Connection.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_wifidisk))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.wifi_disk.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.wifi_disk.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_setting))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.setting.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.setting.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_onlineupdate))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.fota.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.fota.ordinal(), this), onConfirm);
            } else if (title.equals(NetworkConfig.getStringRes(this, R.string.components_item_about))) {
                OnClickListener onConfirm = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CONTENT", QuickAccessLayout.ItemType.about.ordinal());
                        CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                };
                DialogHelper.showAddComponentDialog(this, DialogHelper.getIntroduction(
                        QuickAccessLayout.ItemType.about.ordinal(), this), onConfirm);
            }
        }

        // Returns false on every path, whether or not a branch matched, so a title that matches
        // nothing has no effect here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data means the child closed without setting a result, for example through the home
        // button or back. Nothing is forwarded, and this screen stays open.
        if (data == null)
            return;

        // requestCode is ignored; any RESULT_OK carrying a CONTENT value is treated as a chosen
        // item, whichever child sent it.
        if (resultCode == RESULT_OK) {
            final int homePageAdd = data.getIntExtra("CONTENT", -1);
            // A CONTENT of -1, the default for a missing extra, is not forwarded.
            if (homePageAdd != -1) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CONTENT", homePageAdd);
                // The child returns only CONTENT, so this instance attaches the Position it was
                // opened with. For example, if it was opened with Position 3 and the child returns
                // about's ordinal, the result carries that ordinal and 3.
                resultIntent.putExtra("Position", position);
                CommonPrefrence.this.setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Overridden so that every call to finish, from the dialog confirms, the home button or
        // onActivityResult, runs BaseTheme.getInstance().applyEnterTransition after the framework
        // finish.
        super.finish();
        BaseTheme.getInstance().applyEnterTransition(this, 0);
    }
}
