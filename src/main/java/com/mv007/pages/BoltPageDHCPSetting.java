/*
 * Shows a fixed layout, inflated from the PIN setting resource, inside the page's scroll content,
 * with no inputs or actions wired here.
 */
package com.mv007.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;

/**
 * DHCP address Settings.
 * Only shows the PIN setting layout.
 */
public class BoltPageDHCPSetting extends WdgLinearLayout {

    public BoltPageDHCPSetting(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View layout = LayoutInflater.from(context).inflate(R.layout.bolt_page_pin_setting, this, false);
        scrollContent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty arrays report that this page has no text inputs and no views to ignore.
     */
    public EditText[] getEdts() {
        return new EditText[0];
    }

    public View[] getIgnore() {
        return new View[0];
    }
}
