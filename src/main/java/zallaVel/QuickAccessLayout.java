/*
 * Shows a horizontal row of four coloured shortcut tiles, each showing the ItemType whose ordinal
 * is saved for that slot in the "quick_access" preferences. The constructor reads each saved
 * ordinal, addSlot builds the tile views, and QuickAccessItem.applyType then sets the icon, title,
 * subtitle and long-press mode. A tap passes the slot index and ordinal to the hosting
 * MetroMainAct. A long press acts on the item's mode and offers remove or configure dialogs;
 * removal goes through setItemType, which redraws the tile and saves the new ordinal.
 * setLoginState keeps the title of any Loginout tile in step with the login state.
 */
package zallaVel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache.SourceType;

import zallaVel.MenuIcons.MenuItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The row is the click and long-click listener for every slot, so each handler tells slots apart
 * by view identity or by child index.
 */
public class QuickAccessLayout  extends LinearLayout implements View.OnClickListener,View.OnLongClickListener{
	/**
	 * Slot views in index order; onLongClick compares the pressed view against these four fields
	 * to find its index.
	 */
	ClickableLinelayout quickSlot0,quickSlot1,quickSlot2,quickSlot3;
	/**
	 * One QuickAccessItem per slot, appended in the same order as the slot views, so items.get(i)
	 * and child i describe the same tile.
	 */
	ArrayList<QuickAccessItem> items;
	/**
	 * What a long press offers: none does nothing, only_remove asks to clear the slot, and
	 * has_config opens a camera-specific menu.
	 */
	public enum ItemMode{
		none,
		only_remove,
		has_config,
	}
	/**
	 * Types are stored in preferences and compared in itemType by ordinal, as the trailing numbers
	 * mark, so reordering or inserting constants changes what an already saved slot shows.
	 */
	public enum ItemType{
		None,
        Default,
        Loginout,
        Status,
        Connection,
        wifi_disk,
        setting,
        more,//7
        advance_setting,
        quick_setting,
        mac_filter_setting,//10
        wifi_camera,//11
        internet_camera,//12
        http_share,//13
        pin_page,//14
        wps_setting_page,//15
        wps_pin,//16
        wps_pbc,//17
        special_wifi_usrs,//18
        quick_my_smartfren,//19
        sms,//20
        network_setting,//21
        fota,//22
        about,
        web_rtc,//24
        admin_setting,//25
        ussd,//26
        parent_control,//27
        wifi_setting,//28
	}
	/**
	 * Maps true to state 1 and false to state 0.
	 */
	public void setLoggedIn(boolean loggedIn)
	{
		setLoginState(loggedIn?1:0);
	}
	int loginState;
	/**
	 * Rewrites Loginout titles only when the state differs from the last stored one, and any
	 * non-zero state counts as logged in. loginState starts at 0, so a first call with 0 changes
	 * nothing and the titles stay as applyType set them from ctx.isLoggedIn().
	 */
	public void setLoginState(int state)
	{
		if(loginState!=state){
			for(int i=0;i<items.size();i++)
			{
				QuickAccessItem item=items.get(i);
				if (item.itemType==ItemType.Loginout.ordinal()) {
					if(state!=0)
					{
						item.titleView.setText(NetworkConfig.getStringRes(getContext(), R.string.clicktologout));
					}else{
						item.titleView.setText(NetworkConfig.getStringRes(getContext(), R.string.clicktologin));
					}
				}
			}
			loginState=state;
		}
	}
	/**
	 * View holders for one tile plus its current ordinal and long-press mode; addSlot fills the
	 * views before it calls applyType.
	 */
	public static class QuickAccessItem{
		public ImageView iconView;
		public TextView titleView,subtitleView;
		/**
		 * An ItemType ordinal, compared against ItemType.X.ordinal() everywhere in this class.
		 */
		int itemType;
		ItemMode mode;
		public QuickAccessItem(){
			
		}
		
		/**
		 * Records the type first, then picks the icon, title, subtitle and mode of the matching
		 * branch. The views must already exist, and titleView's context must be a MetroMainAct or
		 * the cast throws ClassCastException. A type with no branch of its own still updates
		 * itemType but keeps the previous icon, text and mode.
		 */
		public void applyType(int type){
			itemType=type;
			MetroMainAct ctx=(MetroMainAct)titleView.getContext();
			
			if(type==ItemType.Default.ordinal() ){
				MenuIcons.setMenuIcon(iconView, MenuItem.plus.ordinal());
				mode=ItemMode.none;
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.clicktoaddcomponents));
				subtitleView.setText("");
			}else if(type==ItemType.Loginout.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.usr.ordinal());
				mode=ItemMode.only_remove;
				if(ctx.isLoggedIn()){
					titleView.setText(NetworkConfig.getStringRes(ctx, R.string.clicktologout));
				}else{
					titleView.setText(NetworkConfig.getStringRes(ctx, R.string.clicktologin));
				}
			}else if(type==ItemType.Connection.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.conn.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_connection));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.Status.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.status.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_status));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.wifi_disk.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.wifidisk.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_wifidisk));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.setting.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_setting));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.more.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.more.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.components_more));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.advance_setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.configTool.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.setting_advance));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.quick_setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.configure.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.setting_quick));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.mac_filter_setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.firewall.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.setting_advance_macfilter));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.wifi_camera.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.camera.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.components_item_lancamera));
				mode=ItemMode.has_config;
				subtitleView.setText(NetworkConfig.getStringRes(ctx, R.string.quickaccess_longclicktoviewcache));
			}else if(type==ItemType.internet_camera.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.wan_camera.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.components_item_wancamera));
				mode=ItemMode.has_config;
				subtitleView.setText(NetworkConfig.getStringRes(ctx, R.string.quickaccess_longclicktoviewconfig));
			}else if(type==ItemType.http_share.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.http_share.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.components_item_httpshare));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.pin_page.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.uim.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.setting_advance_pin));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.wps_setting_page.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.wps_config.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.setting_advance_wps));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.wps_pin.ordinal()){
			}else if(type==ItemType.wps_pbc.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.wps.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.wpssetting_pbc));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type==ItemType.quick_my_smartfren.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.mysmartfren.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.mysmartfren));
				mode=ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type== ItemType.fota.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.fota.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_onlineupdate));
				subtitleView.setText("");
				mode=ItemMode.only_remove;
			}else if(type== ItemType.about.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.about.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_about));
				subtitleView.setText("");
				mode=ItemMode.only_remove;
			}else if(type== ItemType.web_rtc.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.web_rtc.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.leftmenu_webrtc));
				subtitleView.setText("");
				mode=ItemMode.only_remove;
				
			}else if(type== ItemType.wifi_setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.setting.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.title_wifi_setting));
				subtitleView.setText("");
				mode=ItemMode.only_remove;
			}else if(type== ItemType.network_setting.ordinal()){
				MenuIcons.setMenuIcon(iconView, MenuItem.setting.ordinal());
				titleView.setText(NetworkConfig.getStringRes(ctx, R.string.title_network_setting));
				subtitleView.setText("");
				mode=ItemMode.only_remove;
			}
            
		}
	}
	/**
	 * Multiplier for the icon edge, which starts as an eighth of the screen width in addSlot.
	 */
	public static float iconScale=1.15f;
	// ARGB tile colours
	public static int tileColorOrange=-1426748611;
	public static int tileColorBrown=-1432660445;
	public static int tileColorSlate=-1439941299;
	public static int tileColorCharcoal=-1440995534;
	public static int tileColorGray=-1434419324;
	public static int tileColorDarkGray=-1436721825;
	public static int tileColorRed=-1430052049;
	public static int tileColorDarkRed=-1432148946;
	/**
	 * Builds the four slots in index order from the tile colour pairs, each showing the type saved
	 * under "quick_<i>_v1" (Default, an empty slot, when none is saved). The context must be the
	 * MetroMainAct that hosts the row: applyType and onClick cast it.
	 */
	public QuickAccessLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Must exist before the addSlot calls below, because each call appends to it.
		items=new ArrayList<QuickAccessItem>(4);
		// Mode 0 is Context.MODE_PRIVATE; setItemType writes to the same file and keys.
		SharedPreferences sp=context.getSharedPreferences("quick_access", 0);
		// Slots are added in the order 0 to 3, so the child index, the items index and the number
		// in the preference key agree.
		quickSlot0=addSlot(tileColorOrange, tileColorBrown, sp.getInt("quick_0_v1", ItemType.Default.ordinal()));
		quickSlot1=addSlot(tileColorSlate, tileColorCharcoal, sp.getInt("quick_1_v1", ItemType.Default.ordinal()));
		quickSlot2=addSlot(tileColorGray, tileColorDarkGray, sp.getInt("quick_2_v1", ItemType.Default.ordinal()));
		quickSlot3=addSlot(tileColorRed, tileColorDarkRed, sp.getInt("quick_3_v1", ItemType.Default.ordinal()));
	}

	/** One tile (icon, title, subtitle) at the next index of items, with this row's click handlers. */
	private ClickableLinelayout addSlot(int color, int pressedColor, int type){
		int margin=UiUtils.dpToPx(getContext(), 3);
		// The integer division comes before the scaling: a 1080 px wide screen gives 1080/8 = 135,
		// times 1.15 = 155.25, truncated to a 155 px square.
		int iconSize=(int)(getResources().getDisplayMetrics().widthPixels/8*iconScale);
		ClickableLinelayout slot=new ClickableLinelayout(getContext(), color, pressedColor);
		slot.setOrientation(VERTICAL);
		slot.setGravity(Gravity.CENTER_HORIZONTAL);
		slot.setPadding(margin, 2*margin, margin, 2*margin);
		QuickAccessItem item=new QuickAccessItem();
		item.iconView=new ImageView(getContext());
		slot.addView(item.iconView, new LayoutParams(iconSize, iconSize));
		item.titleView=new TextView(getContext());
		item.subtitleView=new TextView(getContext());
		for(TextView tv:new TextView[]{item.titleView, item.subtitleView}){
			tv.setTextColor(0xFFFFFFFF);
			tv.setTextSize(11);
			tv.setGravity(Gravity.CENTER);
			slot.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Runs only after the icon, title and subtitle views exist, because applyType writes to
		// all three and takes the context from titleView.
		item.applyType(type);
		items.add(item);
		slot.setOnClickListener(this);
		slot.setOnLongClickListener(this);
		// Zero width with weight 1 gives the four tiles equal shares of the row width.
		LayoutParams lp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(margin, margin, margin, margin);
		addView(slot, lp);
		return slot;
	}
	
	/**
	 * Redraws the tile, then saves the ordinal under that slot's key. An index outside 0 to 3
	 * throws from items.get before anything is saved. Duplicates are not checked here;
	 * containsItemType is the separate check.
	 */
	public void setItemType(final int index, int type){
		QuickAccessItem item= items.get(index);
		
		item.applyType(type);
		SharedPreferences sp=getContext().getSharedPreferences("quick_access", 0);
		SharedPreferences.Editor e=sp.edit();
		if(index==0){
			e.putInt("quick_0_v1", type);
		}else if(index==1){
			e.putInt("quick_1_v1", type);
		}else if(index==2){
			e.putInt("quick_2_v1", type);
		}else if(index==3){
			e.putInt("quick_3_v1", type);
		}
		// commit writes synchronously, so the value is stored before this method returns.
		e.commit();
	}
	/**
	 * Returns true at the first slot whose ordinal equals type and shows an "already exists" toast
	 * as a side effect. Empty Default slots match when type is Default's ordinal.
	 */
	public boolean containsItemType(int type){
		for(int i=0;i<items.size();i++){
			if(type==items.get(i).itemType){
				Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(), R.string.quickaccess_exist), Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean onLongClick(View v) {
		final int index;
		
		if(v==quickSlot0){
			index=0;
		}else if(v==quickSlot1 ){
			index=1;
		}else if(v==quickSlot2 ){
			index=2;
		}else if(v==quickSlot3 ){
			index=3;
		}else{
			index=-1;
		}
		QuickAccessItem item= items.get(index);
		// An empty Default slot does nothing on long press.
		if(item.mode==ItemMode.none){
			
		}else if(item.mode==ItemMode.only_remove){
			
			// Runs only if the user confirms: it resets the slot to Default and saves that.
			Runnable deleteRun=new Runnable() {
				
				@Override
				public void run() {
					setItemType(index, ItemType.Default.ordinal());
				}
			};
			DialogHelper.showConfirmDialog(NetworkConfig.getStringRes(getContext(), R.string.quickaccess_removecomponent), NetworkConfig.getStringRes(getContext(), R.string.confirm), getContext(),DialogHelper.getIntroduction(item.itemType, getContext()), deleteRun);
		}else if(item.mode==ItemMode.has_config){
			// The internet camera offers three actions: open HttpShareLoginAct in config mode,
			// browse the local picture directory tagged as wan camera, or clear the slot.
			if(item.itemType==ItemType.internet_camera.ordinal()){
				Runnable item1_1=new Runnable() {
					
					@Override
					public void run() {
						Intent intent=new Intent (getContext(),HttpShareLoginAct.class );
						intent.putExtra(HttpShareLoginAct.EXTRA_MARK_MODE, HttpShareLoginAct.Mode.mode_config_access.ordinal());
						BaseTheme.getInstance().startPlain(getContext(), intent);
					}
				};
				Runnable item1_2=new Runnable() {
					
					@Override
					public void run() {
						 Intent intent = new Intent(getContext(), FileAct_Imi.class);
							String sdcard = UiUtils.getPicDir();
							File camera = new File(sdcard);
							
							// Creates the picture directory before the file activity is opened on
							// it.
							if (!camera.exists()) {
								camera.mkdirs();
							}
							// The same extras as the wifi_camera branch below, except that src is
							// src_wan_camera.
							intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
							
							intent.putExtra("PATH", UiUtils.getPicDir());
							intent.putExtra("src", SourceType.src_wan_camera.ordinal());
							BaseTheme.getInstance().startPlain(getContext(), intent);
					}
				};
				Runnable item1_3=new Runnable() {
					
					@Override
					public void run() {
						setItemType(index, ItemType.Default.ordinal());
					}
				};
				DialogHelper.showThreeChoiceDialog(NetworkConfig.getStringRes(getContext(), R.string.quickaccess_configcomponent),
						NetworkConfig.getStringRes(getContext(), R.string.quickaccess_longclicktoviewcache),
						NetworkConfig.getStringRes(getContext(), R.string.quickaccess_removecomponent),
						NetworkConfig.getStringRes(getContext(), R.string.confirm),
						getContext(),DialogHelper.getIntroduction(item.itemType, getContext()), item1_1, item1_2, item1_3);
			}else if(item.itemType==ItemType.wifi_camera.ordinal()){
				
				// Same browsing of the picture directory, tagged src_lan_camera; the wifi camera
				// has no config entry, only browse and remove.
				Runnable item2_1=new Runnable() {
					
					@Override
					public void run() {
						 Intent intent = new Intent(getContext(), FileAct_Imi.class);
							String sdcard = UiUtils.getPicDir();
							File camera = new File(sdcard);
							
							if (!camera.exists()) {
								camera.mkdirs();
							}
							intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
							
							intent.putExtra("PATH", UiUtils.getPicDir());
							intent.putExtra("src", SourceType.src_lan_camera.ordinal());
							BaseTheme.getInstance().startPlain(getContext(), intent);
					}
				};
				Runnable item2_2=new Runnable() {
					
					@Override
					public void run() {
						setItemType(index, ItemType.Default.ordinal());
					}
				};
				DialogHelper.showTwoChoiceDialog(
						NetworkConfig.getStringRes(getContext(), R.string.quickaccess_longclicktoviewcache),
						NetworkConfig.getStringRes(getContext(), R.string.quickaccess_removecomponent),
						NetworkConfig.getStringRes(getContext(), R.string.confirm),
						getContext(),DialogHelper.getIntroduction(item.itemType, getContext()), item2_1, item2_2);
			}
			
		}
		return true;
	}
	/** A tap runs the slot's item on the dashboard; an empty slot opens "add component". */
	@Override
	public void onClick(View v) {
		// The child index equals the items index because addSlot adds the only children of this
		// row, in slot order.
		int index=indexOfChild(v);
		((MetroMainAct)getContext()).onQuickItemClick(index, items.get(index).itemType);
	}

}
