/*
 * Page that inflates the Wi-Fi extender layout into the inherited scroll content and binds its
 * SSID, password and operator inputs, the broadcast checkbox and the type spinner. It adds no
 * listeners and loads or saves no data itself.
 */
package com.mv007.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;

public class BoltPageWiFiExtender extends WdgLinearLayout {
        EditText ssidInput;
        EditText passwordInput;
        EditText operatorInput;
        CheckBox broadcastCheck;
        Spinner typeSpinner;

        public BoltPageWiFiExtender(Context context) {
          super(context);
          initViews();
        }

        private void initViews() {
          View view = LayoutInflater.from(context).inflate(R.layout.bolt_page_wifi_extender, this, false);
          scrollContent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

          ssidInput = (EditText) view.findViewById(R.id.edtSsid);
          passwordInput = (EditText) view.findViewById(R.id.edtWifiPassword);
          operatorInput = (EditText) view.findViewById(R.id.edtOperatorNet);
          broadcastCheck = (CheckBox) view.findViewById(R.id.cbxWifiBroadcast);
          typeSpinner = (Spinner) view.findViewById(R.id.spnType);
        }

  /**
   * This method and getIgnore return the same three text inputs in the same order; the checkbox
   * and the spinner are in neither array.
   */
  public EditText[] getEdts() {
    return new EditText[] { ssidInput, passwordInput, operatorInput };
  }

  public View[] getIgnore() {
    return new View[] { ssidInput, passwordInput, operatorInput };
  }
}
