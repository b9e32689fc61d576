/*
 * Form panel for a network profile: a header, an APN spinner and four text inputs for profile
 * name, username, password and APN, all built inside an inner container. The constructor stores
 * the text size, measures a bold label string to set the shared labelWidth, then adds the
 * container and fills it. setEditable reads the four input fields, so it must only be called once
 * the constructor has created them.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;

public class ProfileLayout extends LinearLayout {
    LinearLayout container;
    public EditText
        profileNameEdit,
        usernameEdit,
        passwordEdit,
        extraEdit,
        apnEdit;
    public Spinner apnSpinner;
    public TextSpinnerAdapter apnSelector;

	// Width in px of the widest label text plus spacing
	public static int labelWidth = 20;
	
	/**
	 * Size in sp used when measuring label width; the constructor replaces the default 15 with its
	 * argument before the measurement.
	 */
	int textSize = 15;
	
	/**
	 * Text color is black in both branches, so only the enabled state actually changes; apnSpinner
	 * is not touched.
	 */
	public void setEditable(boolean flag) {
		if(flag == false) {
			profileNameEdit.setTextColor(Color.BLACK);
			usernameEdit.setTextColor(Color.BLACK);
			passwordEdit.setTextColor(Color.BLACK);
			apnEdit.setTextColor(Color.BLACK);
		}else {
			profileNameEdit.setTextColor(Color.BLACK);
			usernameEdit.setTextColor(Color.BLACK);
			passwordEdit.setTextColor(Color.BLACK);
			apnEdit.setTextColor(Color.BLACK);			
		}
		profileNameEdit.setEnabled(flag);
		usernameEdit.setEnabled(flag);
		passwordEdit.setEnabled(flag);
		apnEdit.setEnabled(flag);
	}
	
	public ProfileLayout(Context c, int txtSize) {
		super(c);
		// Must be assigned before the Paint below reads textSize.
		textSize = txtSize;
		// Calculate label width:
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Bold text width plus 10dp of spacing, rounded by adding 0.5 and truncating; for example,
		// 110.3px of text plus 20px at 2x density gives 130. Because the field is static, every
		// new instance overwrites it.
		labelWidth = (int) (p.measureText("Nama Pengguna:") + UiUtils.dpToPx(getContext(), 10) + .5f);
		// Orentation and border:
		this.setOrientation(LinearLayout.VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
        params.setMargins(0, ScreenDimens.getInstance(c).size5dp, 0, 0);
		container.setLayoutParams(params);
		// The container is attached before createFields, so every row it adds lands inside the
		// margined container.
		addView(container);

        // Add the various fields:
        createFields();

	}

    /**
     * The header, spinner and inputs appear in the order they are added here, so reordering these
     * calls reorders the form.
     */
    private void createFields() {
        Context c = getContext();

        // Add main network label
        createHeader();

        // APN:
        apnSpinner = FormBuilder.addSpinnerRow(container, c.getString(R.string.networksetting_profile_apnlist));
        // Profile Name:
        profileNameEdit = FormBuilder.addInputField(container, c.getString(R.string.networksetting_profile_profilename), 32, false);
        // username:
        usernameEdit = FormBuilder.addInputField(container, c.getString(R.string.networksetting_profile_username), 32, false);
        // password:
        passwordEdit = FormBuilder.addInputField(container, c.getString(R.string.networksetting_profile_password), 32, false);
        // APN
        apnEdit = FormBuilder.addInputField(container, c.getString(R.string.networksetting_profile_apn), 32, false);
        
        profileNameEdit.setHint(NetworkConfig.getStringRes(getContext(), R.string.networksetting_profile_profilename_hint));
        usernameEdit.setHint(NetworkConfig.getStringRes(getContext(), R.string.networksetting_profile_username_hint));
        passwordEdit.setHint(NetworkConfig.getStringRes(getContext(), R.string.networksetting_profile_password_hint));
        // Unlike the other three fields, the APN input uses its label string as its hint rather
        // than a separate _hint string.
        apnEdit.setHint(NetworkConfig.getStringRes(getContext(), R.string.networksetting_profile_apn));
        
    }

    private void createHeader() {
        ScreenDimens mDim=ScreenDimens.getInstance(getContext());
        TextView head = new TextView(getContext());
        head.setTextSize(18); 
        head.setTextColor(0xff014da1);
        head.setText(this.getContext().getString(R.string.networksetting_profile));
        head.setGravity(Gravity.CENTER);
        // The header has a fixed 35dp height from ScreenDimens and its text is centered within it.
        container.addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, mDim.size35dp));
    }
}
