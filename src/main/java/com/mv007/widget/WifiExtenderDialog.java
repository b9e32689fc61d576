/*
 * Shows a dialog with an SSID, an IP and a single OK button. The values and the OK handler are
 * stored in fields and copied into the views when createView inflates the layout.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.aldenex.dialog.BaseDialog;

public class WifiExtenderDialog extends BaseDialog{
    Button okButton;
    TextView ipView;
    TextView ssidView;

    View.OnClickListener okListener = null;
    String ip = null;
    String ssid = null;

	public WifiExtenderDialog(Context context) {
		super(context, "0s");
	}
	@Override
	@SuppressLint("InflateParams")
	public View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_wifi_extender, null);

		okButton = (Button) v.findViewById(R.id.btnOk);
		ipView = (TextView) v.findViewById(R.id.tvIp);
		ssidView = (TextView) v.findViewById(R.id.tvSsid);

		ipView.setText(ip);
		ssidView.setText(ssid);

		// The listener is only attached here, so setOnOkButtonClickedListener must be called
		// before the view is built; if it never is, the button has no handler.
		if (okListener != null) {
			okButton.setOnClickListener(okListener);
		}
		return v;
	}



	public void setOnOkButtonClickedListener(View.OnClickListener l) {
		if (l != null) {
			okListener = l;
		} else {
			// A null argument falls back to a handler that only dismisses the dialog.
			okListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
	}
	
	public void setSsidAndIp(String strSsid, String strIp) {
		ip = strIp;
		ssid = strSsid;
		Log.v("ADDC", "strSsid = " + ssid + "/strIp = " + ip);
		// The views are null before createView runs; the fields keep the values until then.
		if (ipView != null) {
			ipView.setText(ip);
		}
		if (ssidView != null) {
			ssidView.setText(ssid);
		}
	}
}
