/*
 * ListView of connected devices whose first row is a header; each later row shows one UserInfo as
 * hostname, IP and MAC label-value rows. The adapter maps position n to users.get(n - 1).
 * onMeasure lets the list report the height of all its rows. Changes made in place to the same
 * users list appear after refresh is called.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.sydalia.ui.NetworkConfig;

import java.util.ArrayList;

public class UserListIpMAC extends ListView{

	/**
	 * Static, so each constructor call overwrites it with the title resolved from the latest
	 * context.
	 */
	public static String statusTitle = "";
	public UserListIpMAC(Context context, ArrayList<UserInfo> users) {
		super(context);
		setDivider(new ColorDrawable(1654233497));
		setDividerHeight(1);
		statusTitle = NetworkConfig.getStringRes(context, R.string.status_userinfo);
		headerLayout = new LinearLayout(getContext());
		headerText = FormBuilder.addHeaderText(headerLayout, statusTitle);
		this.users = users;
		adapter = new UserListAdapter();
		setAdapter(adapter);
	}

	// aby pretekol
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 fits in MeasureSpec's size bits and lets the
		// list take the full height of its content instead of limiting it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	LinearLayout headerLayout;
	TextView headerText;
	UserListAdapter adapter;
	public ArrayList<UserInfo> users;

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public class UserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the header at position 0; users must not be null.
			return users.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return headerLayout;
			}
			// convertView : vrati uz recyklovany view
			View view = convertView;
			// A recycled view may be the header layout, since one view type is reported for all
			// rows. Only a recycled UserHang is reused; anything else is replaced.
			if (view == null) {
				view = new UserHang(getContext());
			} else {
				// je to dobre ? je to view s typu ?
				// ako nejak otestovat ci po pouziti convert pretrva ?
				if (!(view instanceof UserHang)) {
					view = new UserHang(getContext());
				}
			}
			UserHang uh = (UserHang) (view);
			UserInfo ui = users.get(position - 1);
			uh.bind(ui.name, ui.ip, ui.mac);
			return view;
		}
	}

	public class UserHang extends LinearLayout {

		TextView hostnameView;
		TextView ipView;
		TextView macView;

		public void bind(String hostname, String ip, String mac) {
			hostnameView.setText(hostname);
			ipView.setText(ip);
			macView.setText(mac);
		}

		/**
		 * Rows stack vertically in hostname, IP, MAC order, and bind fills their value views.
		 */
		public UserHang(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			hostnameView = FormBuilder.addLabelValueRow(this,
					context.getString(R.string.status_hostname));
			ipView = FormBuilder.addLabelValueRow(this,
					context.getString(R.string.status_ip));
			macView = FormBuilder.addLabelValueRow(this,
					context.getString(R.string.status_mac));
		}
	}
}
