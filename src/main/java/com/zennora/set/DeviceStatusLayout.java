/*
 * Vertical card that lists device status: a header, a thin divider, then six label/value rows
 * whose value TextViews are public fields for callers to fill. The WAN IP and DNS rows are also
 * kept as whole row containers, so callers can act on an entire row rather than just its value
 * text.
 */
package com.zennora.set;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;

// Extends linear layout:
public class DeviceStatusLayout extends LinearLayout {
	// Labels and values:
	public TextView networkModeView, networkStatusView, wanIpView, dnsView, wifiStatusView, userCountView;
	public LinearLayout wanIpRow, dnsRow;
	public static int minWidth = 20;

	public DeviceStatusLayout(Context c) {
		super(c);
		ScreenDimens mDim=ScreenDimens.getInstance(c);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		this.setPadding(0, mDim.size5dp, 0, mDim.size15dp);
		
		FormBuilder.addHeaderText(this, c.getString(R.string.status_devicestatus));
		//add horizontal line:
		View hl=new View(c);
		// ARGB color with partial alpha over a gray; with the 1px height below, this draws a
		// hairline divider under the header.
		hl.setBackgroundColor(0x6F999999);
		this.addView(hl, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		// Add labels/values:
		networkModeView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_networkmode));
		networkStatusView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_networkstatus));
		wanIpView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_wanip));
		// Relies on FormBuilder placing the value view directly inside a LinearLayout row; any
		// other parent type makes this cast throw ClassCastException.
		wanIpRow = (LinearLayout) (((View) wanIpView.getParent()));
		dnsView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_dns));
		dnsRow = (LinearLayout) (((View) dnsView.getParent()));
		wifiStatusView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_wifistatus));
		userCountView = FormBuilder.addLabelValueRow(this, c.getString(R.string.status_devicestatus_usercount));
	}
};
