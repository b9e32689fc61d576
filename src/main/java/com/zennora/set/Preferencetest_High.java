/*
 * Advanced settings menu opened from Preferencetest, built the same way: ten titled entries that
 * each start CommonActivity with a CONTENT ordinal, matched by displayed title. It registers its
 * own receiver for the same four broadcast actions and closes on them or on a child result whose
 * END? extra is true. Titles added in buildScreen and the strings tested in onPreferenceClick must
 * stay identical for a tap to do anything.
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

public class Preferencetest_High extends PreferenceActivity implements Preference.OnPreferenceClickListener{
		
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow acts as back: it ends only this menu and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void finish() {
		// The home, receiver and END? paths all go through here, so each gets the same BaseTheme
		// transition as the parent menu.
		super.finish();
		BaseTheme.getInstance().applyEnterTransition(this, 0);
	}
    
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Active from creation until onDestroy, so a broadcast still closes this menu while one of
		// its child pages is in front.
		this.registerNetworkReceiver();
		UiUtils.enableHomeButton(this.getActionBar());
		// The title is set only in the prod_LTE environment; otherwise the activity keeps its
		// default title.
		if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
			this.setTitle(NetworkConfig.getStringRes(this, R.string.setting_advance));
		}
		setPreferenceScreen(buildScreen());
		// Same brand-specific background alpha as Preferencetest, applied once the preference
		// screen fills the content view.
		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO||BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART){
			 MetroMainAct.gloSetSmartBgAlpha(UiUtils.getContentView(this));
		}		
		BaseTheme.getInstance().enableSwipeBack(this, null);
	}

    /**
     * Each entry is a nested PreferenceScreen used as a clickable row, and this activity listens
     * to all of them, so every tap reaches onPreferenceClick.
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

    	String title = preference.getTitle().toString();
		Intent i = null;
	
    	// Each branch builds its own Intent and launches it with request code 1; for example,
    	// tapping the setting_advance_dhcp entry sends the Setting_Advance_DHCP ordinal. A title
    	// that matches no branch starts nothing.
    	if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_dhcp)))
		{
			i = new Intent(this, CommonActivity.class);
			// CONTENT is an enum ordinal, so the order of CommonActivity.ContentType decides which
			// page opens.
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_pin)))
		{
			
			i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_ipfilter)))
		{
    	
			 i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_urlfilter)))
		{
			 i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		} 
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_portfilter)))
		{
			 i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_portforward)))
    	{ 
    		i = new Intent(this, CommonActivity.class);
			i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal());
			BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
		}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_macfilter)))
    	{
    		// Same ContentType as the MAC filter branch in Preferencetest, so both menus open the
    		// same page.
    		i = new Intent(this, CommonActivity.class);
    		i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
    		BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
    	}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_ddns)))
    	{
    		i= new Intent(this, CommonActivity.class);
    		i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal());
    		BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
    	}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_wps)))
    	{
    		i= new Intent(this, CommonActivity.class);
    		i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal());
    		BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
    	}
    	else if (title.equals(NetworkConfig.getStringRes(this,R.string.setting_advance_wds)))
    	{
    		i= new Intent(this, CommonActivity.class);
    		i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal());
    		BaseTheme.getInstance().startWithAnimForResult(this, i, 1);
    	}
	    // Returning false reports the click as not handled, whichever branch ran.
	    return false;
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		// Either data or its extras may be null, for example when a child closes without a result,
		// and then the menu stays open.
		if(data != null){
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				// The exit extra uses the same key "END?" that the child pages set and that
				// Preferencetest reads.
				boolean isExit= bundle.getBoolean("END?");
				if(isExit){
					finish();
				}
			}
		}	
	}

    /**
     * Entries are shown in the order added here, with ddns, wps and wds at the end; each title
     * needs a matching branch in onPreferenceClick.
     */
    private PreferenceScreen buildScreen() { 

    	
        PreferenceManager pm = getPreferenceManager();
    	PreferenceScreen screen = pm.createPreferenceScreen(this);

        addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_dhcp));
		addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_pin));
		addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_macfilter));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_ipfilter));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_urlfilter));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_portfilter));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_portforward));
	    
        addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_ddns ));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_wps ));
	    addCategory(pm, screen, NetworkConfig.getStringRes(this,R.string.setting_advance_wds ));
	    
	    return screen;
    }
    BroadcastReceiver receiver;
    
    /**
     * Same four actions and priority as the parent menu; setPriority matters only for ordered
     * broadcasts.
     */
    private void registerNetworkReceiver() {
    	IntentFilter filter = new IntentFilter ();
    	filter.addAction("com.sydalia.webserver.auth.lost.child");
    	filter.addAction("com.sydalia.network.change");
    	filter.addAction("com.sydalia.fail.get.data");
    	filter.addAction("com.sydalia.logout");
    	filter.setPriority(1000);
    	// One receiver instance is kept, so onDestroy unregisters exactly the object registered
    	// here.
    	if (receiver == null){
    		receiver = new BroadcastReceiver () {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				DialogUtil.dismissAll();
    				// Closes only this activity; Preferencetest registers its own receiver for the
    				// same actions, so one such broadcast closes both menus.
    				Preferencetest_High.this.finish();
    			}
    		};
    	}
    	registerReceiver(receiver, filter);
    }
}
