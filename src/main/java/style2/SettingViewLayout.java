/*
 * Builds a settings menu inside a scrolling layout: a padded vertical container holding one text
 * button per settings area, with thin dividers between them. The view itself listens to every
 * button it creates. A tap is matched against the stored button references, and for each matched
 * entry a distinct string naming a layout in this package is passed, with the context, to
 * BaseTheme.setActionBarTitle.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;

public class SettingViewLayout extends MTSCmnLayout_WithScroll implements View.OnClickListener{
	MyButton quickSettingsButton,wifiSettingsButton,networkSettingsButton,natSettingsButton,systemSettingsButton,
	storageSettingsButton,macFilterButton,ipFilterButton,urlFilterButton,portForwardButton,spareButton,unusedButton;
	/**
	 * Used as the style argument of every MyButton built here; since it is public and static,
	 * changing it affects buttons created afterwards in any instance.
	 */
	public static int buttonStyle = 0x80D70100;
	LinearLayout container;
	@Override
	public void onClick(View v) {
		// Buttons are matched by reference, so a click only counts if it comes from the exact
		// object stored in one of the fields; a view with no matching branch is ignored.
		if (v == quickSettingsButton) {
			BaseTheme.setActionBarTitle("style2.SettingBasicSetting", getContext());
		} else if (v == wifiSettingsButton) {
			BaseTheme.setActionBarTitle("style2.SettingWifiSetting",getContext());
		} else if (v == networkSettingsButton) {
			BaseTheme.setActionBarTitle("style2.SettingNetworkLayout",getContext());
		}else if(v==natSettingsButton){
			BaseTheme.setActionBarTitle("style2.SettingNATLayout",getContext());
		}else if (v == spareButton){
			// no action for this button
		}else if (v == systemSettingsButton) {
			BaseTheme.setActionBarTitle("style2.SettingAdminSetting",getContext());
		}else if(v==storageSettingsButton) {
			BaseTheme.setActionBarTitle("style2.SettingStorageSetting",getContext());
		}else if (v == macFilterButton) {
			BaseTheme.setActionBarTitle("style2.SettingMacFilterSetting",getContext());
		}else if(v == ipFilterButton) {
			BaseTheme.setActionBarTitle("style2.SetIpFilterLayout",getContext());
		}else if(v == urlFilterButton) {
			BaseTheme.setActionBarTitle("style2.SetURLFilterLayout",getContext());
		}else if(v == portForwardButton) {
			BaseTheme.setActionBarTitle("style2.SetPortForwardLayout",getContext());
		}else if (v == unusedButton) {

		}
	}


	@Override
	public void attachActionBar(ActionBar actionBar) {
			actionBar.setTitle("SETTING");
	}
	


	/**
	 * The container must be created and added before any addMenuButton or addDivider call, because
	 * both append to it. The call order sets the on-screen order, and dividers go only between
	 * entries, so none follows the last one.
	 */
	public SettingViewLayout(Context context) {
		super(context);
		int p = UiUtils.dpToPx(context, 5);
		container = new LinearLayout(context);
		container.setPadding(p,p,p,p);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
		quickSettingsButton=addMenuButton("Quick Settings");
		addDivider();
		wifiSettingsButton=addMenuButton("Wi-Fi Settings");
		addDivider();
		networkSettingsButton=addMenuButton("Network Settings");
		addDivider();
		natSettingsButton=addMenuButton("NAT Settings");
		addDivider();
		systemSettingsButton=addMenuButton("System Settings");
		addDivider();
		storageSettingsButton=addMenuButton("Storage Settings");
		addDivider();
		macFilterButton=addMenuButton("MAC Filter");
		addDivider();
		ipFilterButton=addMenuButton("IP Filter");
		addDivider();
		urlFilterButton=addMenuButton("URL Filter");
		addDivider();
		portForwardButton=addMenuButton("Port Forward");
	}
	
	/**
	 * The one-pixel-density-unit height is applied twice, once through OccupyView and once through
	 * UiUtils, so the line keeps that height either way.
	 */
	private void addDivider() {
		OccupyView line = new OccupyView(getContext());
		line.setFixedHeight(UiUtils.dpToPx(getContext(), 1));
		UiUtils.applyFixedHeight(line, UiUtils.dpToPx(getContext(), 1));
		line.setBackgroundColor(UiTheme.getSlateColor());
		container.addView(line);
	}
	
	/**
	 * Registers this view as the click listener and returns the button so the caller can keep it
	 * for the reference checks in onClick; padding is 10 dp vertically and zero horizontally.
	 */
	MyButton addMenuButton(String s) {
		MyButton b = new MyButton(getContext(),0,buttonStyle,true);
		b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		b.setTextSize(15);
		b.setTextColor(Color.BLACK);
		b.setText(s);
		int vPadding = UiUtils.dpToPx(getContext(), 10);
		b.setPadding(0, vPadding, 0, vPadding);
		b.setOnClickListener(this);
		container.addView(b);
		return b;
	}
}
