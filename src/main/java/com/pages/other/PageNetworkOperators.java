/*
 * Builds, entirely in code, a panel with two horizontal rows of radio buttons: one for data
 * roaming (Disable/Enable) and one for operator selection (Auto/Manual). Each group's change
 * listener turns the checked button id into a mode number from 0 to 3 and passes it to
 * onModeSelected. onModeSelected records the choice in roamingMode or operatorMode. Nothing here
 * checks a button at start or sends the choice elsewhere, so both modes stay 0 until the user
 * picks one.
 */
package com.pages.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class PageNetworkOperators extends LinearLayout {
    /**
     * These sizes are passed to setTextSize, which reads them as sp.
     */
    int titleTextSize = 20;
    int subTextSize = 14;
    int radioTextSize = 18;
    /**
     * Field initialisers run after the LinearLayout constructor returns, so getContext() is
     * already available here.
     */
    int radioPaddingRight = UiUtils.dpToPx(getContext(), 20);
    int spacing = UiUtils.dpToPx(getContext(), 10);
    int halfSpacing = UiUtils.dpToPx(getContext(), 5);

    /**
     * Both stay 0 until onModeSelected sets them to 1 or 2.
     */
    int roamingMode;
    int operatorMode;

    String roamingLabel = "Data Roaming";
    String operatorLabel = "Network Operators";

    LinearLayout roamingRow;
    LinearLayout operatorRow;
    LinearLayout extraRow;

    RadioButton disableButton;
    RadioButton enableButton;
    RadioButton autoButton;
    RadioButton manualButton;

    public PageNetworkOperators(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(spacing, 0, spacing, 0);

        // The rows must exist before the build methods run, since those methods add views into
        // roamingRow and operatorRow.
        roamingRow = buildRow();
        operatorRow = buildRow();
        extraRow = buildRow();

        buildRoamingRow();
        buildOperatorRow();

        finishLayout();
    }

    private LinearLayout buildRow() {
        LinearLayout curRow = new LinearLayout(getContext());
        curRow.setOrientation(LinearLayout.HORIZONTAL);

        // Each row fills the width and is pushed down by spacing from the view above.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = spacing;
        curRow.setLayoutParams(lp);
        return curRow;
    }

    private void buildRoamingRow() {
        StringBuilder sb = new StringBuilder(roamingLabel);
        // Pads the shorter label with spaces to the longer one's length: "Data Roaming" has 12
        // characters and "Network Operators" has 17, so 5 spaces are added here and none in
        // buildOperatorRow.
        if (roamingLabel.length() < operatorLabel.length()) {
            int over = operatorLabel.length() - roamingLabel.length();
            for (int i = 0; i < over; ++i) {
                sb.append(" ");
            }
        }

        TextView curLabel = new TextView(getContext());
        setLabelText(curLabel, sb.toString());

        RadioGroup curRadioGroup = getRadioGroup();
        disableButton = new RadioButton(getContext());
        enableButton = new RadioButton(getContext());

        styleRadioButton(disableButton, "Disable");
        styleRadioButton(enableButton, "Enable");

        // Fixed ids let the listener tell the buttons apart by checkedId; they must differ from
        // each other and from 10012 and 10013 in the operator group.
        disableButton.setId(10010);
        enableButton.setId(10011);

        curRadioGroup.addView(disableButton);
        curRadioGroup.addView(enableButton);

        curRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays -1 when checkedId matches neither button, for example after the group is
                // cleared; onModeSelected then changes nothing.
                int mode = -1;
                if (disableButton.getId() == checkedId) {
                    mode = 0;
                } else if (enableButton.getId() == checkedId) {
                    mode = 1;
                }

                PageNetworkOperators.this.onModeSelected(mode);
            }
        });

        roamingRow.addView(curLabel);
        roamingRow.addView(curRadioGroup);

        addView(roamingRow);
    }

    private void buildOperatorRow() {
        StringBuilder sb = new StringBuilder(operatorLabel);
        if (operatorLabel.length() < roamingLabel.length()) {
            int over = roamingLabel.length() - operatorLabel.length();
            for (int i = 0; i < over; ++i) {
                sb.append(" ");
            }
        }

        TextView curLabel = new TextView(getContext());
        setLabelText(curLabel, sb.toString());

        RadioGroup curRadioGroup = getRadioGroup();
        autoButton = new RadioButton(getContext());
        manualButton = new RadioButton(getContext());

        styleRadioButton(autoButton, "Auto");
        styleRadioButton(manualButton, "Manual");

        autoButton.setId(10012);
        manualButton.setId(10013);

        curRadioGroup.addView(autoButton);
        curRadioGroup.addView(manualButton);

        curRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode = -1;
                if (autoButton.getId() == checkedId) {
                    // The operator choices use 2 and 3 so that the single onModeSelected can tell
                    // them from the roaming values 0 and 1.
                    mode = 2;
                } else if (manualButton.getId() == checkedId) {
                    mode = 3;
                }

                PageNetworkOperators.this.onModeSelected(mode);
            }
        });

        operatorRow.addView(curLabel);
        operatorRow.addView(curRadioGroup);
        
        addView(operatorRow);
    }

    private void setLabelText(TextView label, String text) {
        styleLabel(label, text);
        label.setTextSize(titleTextSize);
    }

    private void styleLabel(TextView curLabel, String text) {
        curLabel.setBackgroundColor(Color.TRANSPARENT);
        curLabel.setTextColor(Color.BLACK);
        curLabel.setText(text);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        curLabel.setLayoutParams(lp);
    }


    /**
     * A width of 0 with weight 1 lets the group take the row width left after the label; the left
     * margin keeps it away from the label.
     */
    private RadioGroup getRadioGroup() {
        RadioGroup curRadioGroup = new RadioGroup(getContext());
        curRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        curRadioGroup.setBackgroundColor(Color.TRANSPARENT);
        curRadioGroup.setPadding(0, 0, radioPaddingRight, 0);

        LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = spacing;
        curRadioGroup.setLayoutParams(lp);

        return curRadioGroup;
    }

    /**
     * Every button gets width 0 and weight 1, so the two buttons in a group split its width
     * evenly.
     */
    private void styleRadioButton(RadioButton disableButton, String text) {
        disableButton.setTextSize(radioTextSize);
        disableButton.setText(text);
        disableButton.setLayoutParams(new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    // 目前无需额外布局
    private void finishLayout() {

    }

    /**
     * Maps the listener's values onto per-row settings: 0 gives roamingMode 1, 1 gives roamingMode
     * 2, 2 gives operatorMode 1, and 3 gives operatorMode 2. Any other value, such as -1, changes
     * nothing.
     */
    public void onModeSelected(int mode) {
        if (mode == 0) {
            roamingMode = 1;
        } else if (mode == 1) {
            roamingMode = 2;
        } else if (mode == 2) {
            operatorMode = 1;
        } else if (mode == 3) {
            operatorMode = 2;
        }
    }


}
