/*
 * Maps a menu index to an icon image from the app's assets and sets that image as a view's
 * background. Callers pass the ordinal of a MenuItem constant. setMenuIcon compares it against
 * each constant's ordinal in turn, loads the matching asset scaled to a square sized from the
 * screen width, and applies it.
 */
package zallaVel;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.sydalia.ui.UiUtils;

public class MenuIcons 
{
	
	/**
	 * Ordinals are the indices callers pass, so inserting or reordering constants changes which
	 * icon an existing index gets. For example, about is 18 and web_rtc is 19, although web_rtc is
	 * tested first below.
	 */
	public enum MenuItem 
	{
		usr, status, conn, wifidisk, setting, 
		more, camera, wps, plus, http_share, 
		wan_camera, configure,  configTool, firewall, uim,
		wps_config, 
	
		mysmartfren,  fota, about, 
		
		web_rtc,
	};
	
	public static void initialize()
	{
	}
	
	/**
	 * Loads a new drawable on every call. The icon is always square, with width and height both
	 * equal to size.
	 */
	public static void setMenuIcon(View view, int index)
	{
		// Display metrics come from the view's own context resources.
		Resources res = view.getContext().getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	
    	// The multiply and divide run in int before the scale is applied, so the fraction is
    	// truncated first. A 1080-pixel-wide screen gives 1080*326/2048 = 171, which is then
    	// multiplied by the UI scale and cast back to int.
    	int size = (int)(dm.widthPixels*326/2048*MetroMainAct.getUiScale());
		BitmapDrawable bd = null;			
		// Each index loads one asset at size x size. An index matching no entry leaves bd null,
		// and that null is still passed to setBackgroundCompat.
		if (index == MenuItem.usr.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/Personal change small.png", size, size);
		else if (index == MenuItem.status.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/status.png", size, size);
		else if (index == MenuItem.conn.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/connection.png", size, size);
		else if (index == MenuItem.wifidisk.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/wifi_disk chang.png", size, size);
		else if (index == MenuItem.setting.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/setting.png", size, size);
		else if (index == MenuItem.more.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/more.png", size, size);
		else if (index == MenuItem.camera.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/Instagram_change.png", size, size);
		else if (index == MenuItem.wps.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/wps.png", size, size);
		else if (index == MenuItem.plus.ordinal())
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/plus.png", size, size);
		else if (index == MenuItem.http_share.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/http_share.png", size, size);
		else if (index == MenuItem.wan_camera.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/Instagram_inte.png", size, size);
		else if (index == MenuItem.configure.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/Configure.png", size, size);
		else if (index == MenuItem.configTool.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/config_tool.png", size, size);
		
		else if (index == MenuItem.firewall.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/firewall.png", size, size);
		else if (index == MenuItem.uim.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/uim2.png", size, size);
		else if (index == MenuItem.wps_config.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/wps_config.png", size, size);
		else if (index == MenuItem.mysmartfren.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/smart_bk_alpha.png", size, size);
		else if (index == MenuItem.fota.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/fota.png", size, size);
		else if (index == MenuItem.web_rtc.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/web_rtc.png", size, size);
		else if (index == MenuItem.about.ordinal()) 
			bd = UiUtils.loadScaledAssetDrawable(view.getContext(), "res/smartfren_haier/about.png", size, size);
		
		UiUtils.setBackgroundCompat(view, bd);
	}
}
