/*
 * Builds a list of setting rows from the parallel arrays iconIds and titleIds, and turns a tap on
 * a row into a CommonActivity.ContentType ordinal passed to a registered listener. Each clickable
 * row gets view id index + 100, so onClick can recover its array index. The first iconIds.length
 * rows show icons and later rows a blank spacer of equal width. The row at the last icon index (7)
 * gets id 0 and no click listener, so it is not clickable and has no divider line.
 */
package com.pages.other.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.Main.CommonActivity;

public class SettingsLayout extends WdgLinearLayout implements View.OnClickListener{
	
	/**
	 * Its eight entries pair by position with the first eight titleIds.
	 */
	public static final int[] iconIds = { 
		R.drawable.setting_iv_quick,
		R.drawable.setting_iv_wifi,
		R.drawable.setting_iv_network,
		R.drawable.setting_iv_network_operation,
		R.drawable.setting_iv_roaming,
		R.drawable.setting_iv_admin,
		R.drawable.setting_iv_storage,
		R.drawable.setting_iv_advance
	};
	/**
	 * Positions must match the onClick switch: 20 titles, indexes 0 to 19, with the cases skipping
	 * 7. Inserting or reordering an entry shifts every later row's id and thus its target.
	 */
	public static final int[] titleIds = { 
		R.string.quicksetting,
		R.string.wifisetting,
		R.string.networksetting,
		R.string.networkoperatorssetting,
		R.string.roaming,
		R.string.adminsetting,
		R.string.storagesetting,
		R.string.setting_advance,
		
		R.string.setting_advance_pin,
		R.string.setting_advance_dhcp,
		R.string.setting_advance_macfilter,
		R.string.setting_advance_ipfilter,
		R.string.setting_advance_urlfilter,
		R.string.setting_advance_portfilter,
		R.string.setting_advance_portforward,
		
		R.string.setting_advance_ddns,
		R.string.setting_advance_wps,
		R.string.setting_advance_wds,
		
		R.string.setting_ussd,
		R.string.setting_dmz
	};

	/**
	 * While null, taps on rows are ignored.
	 */
	private ItemClickedListener listener = null;

	public SettingsLayout(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		int count1 = iconIds.length;
		int count2 = titleIds.length;
		for (int i = 0; i < count2; i++) {
			if (i < count1) {
				// Only i = 7 meets this with eight icons, so that row is built without id or
				// listener.
				if(i+1 == count1) {
					createItemRow(scrollContent,
							context.getString(titleIds[i]), iconIds[i], 0, null);
				}
				else {
					createItemRow(scrollContent,
							context.getString(titleIds[i]), iconIds[i], i + 100, this);
				}
				
			} else {
				// Icon -1 makes createItemRow add a spacer in place of an image.
				createItemRow(scrollContent, context.getString(titleIds[i]),
						-1, i + 100, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Example: the row for titleIds[9] has id 109, giving index 9 and the DHCP content type.
		int index = v.getId() - 100;
		// If the index matches no case, the listener receives -1.
		int settingItemId = -1;
		switch(index){
		case 0:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal();
			break;
		case 1:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal();
			break;	
		case 2:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal();
			break;
		case 3:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal();
			break;
		case 4:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Roaming.ordinal();
			break;
		case 5:
			settingItemId =CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal();
			break;
		case 6:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_StorageSetting.ordinal();
			break;
		case 8:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal();
			break;
		case 9:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal();
			break;
		case 10:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal();
			break;
		case 11:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal();
			break;
		case 12:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal();
			break;
		case 13:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal();
			break;
		case 14:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal();
			break;
		case 15:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal();
			break;
		case 16:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal();
			break;
		case 17:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal();
			break;
		case 18:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_USSD.ordinal();
			break;
		case 19:
			settingItemId = CommonActivity.ContentType.MACRO_CONTENT_Setting_DMZ.ordinal();
			break;
		}
		if(listener != null) {
			listener.onItemSelected(settingItemId);
		}
	}
	
	/**
	 * Adds a horizontal row to parent holding an icon or spacer, then a weighted column with the
	 * title and, for clickable rows, a one-pixel divider; returns the row, already added.
	 */
	public static final View createItemRow(LinearLayout parent, String title,
			int iconId, int id, View.OnClickListener listener) {
		Context context = parent.getContext();
		ScreenDimens d = ScreenDimens.getInstance(context);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setId(id);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundResource(R.drawable.btn_setting_item);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		if(listener != null)
			ll.setOnClickListener(listener);
		parent.addView(ll, lp);

		if (iconId == -1) {
			View v = new View(context);
			// Zero height, but its width and margin match the icon so titles line up with icon
			// rows.
			lp = new LinearLayout.LayoutParams(d.size35dp, 0);
			lp.leftMargin = d.size20dp;
			ll.addView(v, lp);
		} else {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(iconId);
			lp = new LinearLayout.LayoutParams(d.size35dp, d.size35dp);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = d.size20dp;
			ll.addView(iv, lp);
		}

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 makes the column fill the rest of the row at a fixed 56dp
		// height.
		lp = new LinearLayout.LayoutParams(0, d.size56dp);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = d.size20dp;
		lp.weight = 1;
		ll.addView(ll2, lp);

		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize((float) 18.0);
		tv.setTextColor(Color.BLACK);
		tv.setText(title);

		// Weight 1 gives the title all the column height left after the divider.
		lp = new LinearLayout.LayoutParams(-1, 0);
		lp.topMargin = d.size2dp;
		lp.weight = 1;
		ll2.addView(tv, lp);
		
		// Rows without a listener, such as index 7, are drawn with no divider.
		if(listener != null) {
			View h_split_line = new View(context);
			h_split_line.setBackgroundColor(0x8A7A7A7A);
			lp = new LinearLayout.LayoutParams(-1, 1);
			lp.rightMargin = d.size20dp;
			ll2.addView(h_split_line, lp);
		}
		
		return ll;
	}

	/**
	 * The int passed is a ContentType ordinal, or -1, not a row position.
	 */
	public interface ItemClickedListener {
		void onItemSelected(int index);
	}
	
	/**
	 * Replaces any earlier listener; null stops taps from being reported.
	 */
	public void setOnItemClickedListener(ItemClickedListener listener) {
		this.listener = listener;
	}

}
