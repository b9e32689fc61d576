/*
 * Warns that power is too low to install, using the dlg_fota layout with the progress bar, right
 * button's row and byte-count row hidden and the battery row shown. The reboot button is relabeled
 * cancel; clicking it dismisses the dialog and then calls the optional cancel listener, which is
 * read at click time. updateBattery changes the icon and percent text and needs createView to have
 * run first, since it uses the fields set there.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;

public class LowBatteryDialog extends BaseDialog {

    TextView batteryText;
    ImageView batteryImage;

    /**
     * Indexes 0 to 9 are the level icons, 10 is the charging icon and 11 the warning icon.
     * updateBattery only ever picks 1, 3, 5, 7, 9, 10 and 11.
     */
    public static final int[] batteryIcons = new int[]{
            R.drawable.homepage_battery_1,

            R.drawable.homepage_battery_2,

            R.drawable.homepage_battery_3,

            R.drawable.homepage_battery_4,

            R.drawable.homepage_battery_5,

            R.drawable.homepage_battery_6,

            R.drawable.homepage_battery_7,

            R.drawable.homepage_battery_8,

            R.drawable.homepage_battery_9,

            R.drawable.homepage_battery_10,

            R.drawable.homepage_battery_charge,

            R.drawable.homepage_battery_warn,
    };


    View.OnClickListener cancelListener;

    public LowBatteryDialog(Context context) {
        super(context, "nan");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens dim = ScreenDimens.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_fota, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ScreenDimens.dpToPx(((float) (Math.min(dim.screenWidth, dim.screenHeight)) / 3f * 4)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        batteryText = (TextView) v.findViewById(R.id.tvBattery);
        batteryImage = (ImageView) v.findViewById(R.id.ivBattery);
        Button btnRight = (Button) v.findViewById(R.id.btnReboot);

        v.findViewById(R.id.pbPercent).setVisibility(View.GONE);
        ((View) v.findViewById(R.id.btnRight).getParent()).setVisibility(View.GONE);
        ((View) v.findViewById(R.id.tvReality).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_installpackage));
        ((TextView) v.findViewById(R.id.tvMessage)).setText(context.getString(R.string.error_install_lowpower));

        btnRight.setText(R.string.title_cancel);

        // Starts at the warning icon and "0%", since a percent of 0 falls in the lowest band.
        updateBattery(0, 0);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        return v;
    }

    public LowBatteryDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public void updateBattery(int mV, int percent) {
        // values above 1024 show the charging icon
        if (mV > 1024) {
            batteryImage.setImageResource(batteryIcons[10]);
        }
        else {
            int index;

            // Each band maps to every other level icon. For example, 55 percent is below 60,
            // giving index 5, the sixth level icon. Anything under 10, including negative values,
            // shows the warning icon.
            if (percent < 10) index = 11;
            else if (percent < 20) index = 1;
            else if (percent < 40) index = 3;
            else if (percent < 60) index = 5;
            else if (percent < 80) index = 7;
            else index = 9;

            batteryImage.setImageResource(batteryIcons[index]);
        }
        batteryText.setText(percent + "%");
    }

}
