/*
 * Settings menu activity that builds a list of titled entries. When one is tapped, it opens the
 * matching page in CommonActivity, or the advanced menu in Preferencetest_High, and waits for a
 * result. Entries are matched by their displayed title, so the titles added in buildScreen and the
 * strings compared in onPreferenceClick must stay identical. A broadcast receiver registered in
 * onCreate and removed in onDestroy closes the screen on any of four actions, and a child result
 * carrying a true END? extra closes it too.
 */
package com.zennora.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import zallaVel.MetroMainAct;

public class Preferencetest extends PreferenceActivity implements Preference.OnPreferenceClickListener{
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void finish() {
		// The home, receiver and END? paths all close the screen through this override, so each of
		// them gets the BaseTheme transition.
		super.finish();
		BaseTheme.getInstance().applyEnterTransition(this, 0);
		 
	}
    
	@Override
	protected void onDestroy() {
		// Pairs with registerNetworkReceiver in onCreate; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered, so the two calls must stay paired.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the screen is built and kept until onDestroy, so a matching broadcast
		// that arrives while a child page is on top still finishes this menu underneath it.
		this.registerNetworkReceiver();
		UiUtils.enableHomeButton(this.getActionBar());
		this.setTitle(NetworkConfig.getStringRes(this, R.string.leftmenu_setting));
		setPreferenceScreen(buildScreen());
		// Only these two brands get the background alpha change, applied after setPreferenceScreen
		// has filled the content view.
		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO||BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART){
			 MetroMainAct.gloSetSmartBgAlpha(UiUtils.getContentView(this));
		}
		BaseTheme.getInstance().enableSwipeBack(this, null);
	}

    /**
     * Each entry is a nested PreferenceScreen used as a plain clickable row, with this activity as
     * its listener, so every tap lands in onPreferenceClick.
     */
    private PreferenceScreen addCategory(PreferenceManager pm,
            PreferenceScreen screen, String title) {

        PreferenceScreen newCat = pm.createPreferenceScreen(this);
        newCat.setTitle(title);
        newCat.setOnPreferenceClickListener(this);
        screen.addPreference(newCat);
        return newCat;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
    	// The tapped title is compared with the same localized strings buildScreen used; for
    	// example, the setting_wifi entry starts CommonActivity with CONTENT set to the
    	// SettingWIFISetting ordinal. A title that matches no branch does nothing.
    	String title = preference.getTitle().toString();
    	if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_quick))) {
			Intent i = new Intent(this, CommonActivity.class);
			// CONTENT carries an enum ordinal, so reordering CommonActivity.ContentType changes
			// which page each value opens.
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal());
			// Every entry uses request code 1, and onActivityResult ignores the code and checks
			// only the END? extra.
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_wifi)))
		{
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_network)))
		{
			
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals("SMS Setting"))// SMS Setting
		{ 
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingSMSSetting.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_admin)))
		{
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_storage)))// Storage
		{
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_StorageSetting.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_macfilter)))
		{
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance)))
    	{ 
    		Intent i = new Intent(this, Preferencetest_High.class);
    		BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
    	}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_networkoperators)))
		{
			Intent i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
	   
	    return false;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either data or its extras can be null, for example when a child finishes without setting
		// a result, and then this screen stays open; getBoolean gives false when END? is absent.
		if(data != null){
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				boolean isExit= bundle.getBoolean("END?");
				if(isExit){
					finish();
				}
			}
		}
	}

    /**
     * Entries are displayed in the order they are added here, and each title needs a matching
     * branch in onPreferenceClick to react to a tap.
     */
    private PreferenceScreen buildScreen() { 

    	
        PreferenceManager pm = getPreferenceManager();
    	PreferenceScreen screen = pm.createPreferenceScreen(this);

        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_quick));
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_wifi));
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_network));
        addCategory(pm, screen, "SMS Setting");
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_advance_networkoperators));
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_admin));
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_storage));
        
        addCategory(pm, screen, NetworkConfig.getStringRes(this, R.string.setting_advance));
        
	    return screen;
    }
    BroadcastReceiver receiver;
    
    /**
     * All four actions reach the same handler, which closes open dialogs and then this activity;
     * setPriority only affects ordered broadcasts.
     */
    private void registerNetworkReceiver() {
    	IntentFilter filter = new IntentFilter ();
    	filter.addAction("com.sydalia.webserver.auth.lost.child");
    	filter.addAction("com.sydalia.network.change");
    	filter.addAction("com.sydalia.fail.get.data");
    	filter.addAction("com.sydalia.logout");
    	filter.setPriority(1000);
    	// Reusing the one receiver object means onDestroy unregisters the same instance that was
    	// registered.
    	if (receiver == null){
    		receiver = new BroadcastReceiver () {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				DialogUtil.dismissAll();
    				Preferencetest.this.finish();
    			}
    		};
    	}
    	registerReceiver(receiver, filter);
    }
}
