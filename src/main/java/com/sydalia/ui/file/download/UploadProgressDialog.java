/*
 * Builds a fixed-size progress dialog in code, with a branded background, a title line, a status
 * line and a horizontal percentage bar. Callers set the title with showTitle, which also resets
 * the bar, then send the percentage and text through updateProgress. Every size comes from a 320
 * dp width, so the layout scales with screen density.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.WeightLayoutUtil;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;

import java.util.ArrayList;

public class UploadProgressDialog extends Dialog {
    public TextView     titleView;
    public TextView     statusView;
    ProgressBar mProgress;

    public void showTitle(String title) {
        titleView.setText(title);
        mProgress.setProgress(0);
    }

    public void updateProgress(int progress, String info) {
        statusView.setText(info);
        mProgress.setProgress(progress);
    }

    public   UploadProgressDialog(Context context ) {
        super(context, R.style.bubble_dialog);

        float fontSize;
        // All dimensions follow from this width, and the padding is one twentieth of it: at
        // density 2 the dialog is 640 px wide with 32 px padding.
        int dlgWidth = UiUtils.dpToPx(context, 320);
        int paddingSpace = dlgWidth / 20;
        LinearLayout dlg = new LinearLayout(context);
        Bitmap dlgBmp;

        // Two brand themes load their background image from assets; any other brand uses the
        // built-in drawable.
        if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO) {
            dlgBmp = UiUtils.loadAssetBitmap(getContext(), "res/smartfren_haier/upload_red.png");
            UiUtils.setBackgroundCompat(dlg, new BitmapDrawable(context.getResources(), dlgBmp));
        }
        else if (UiTheme.isZteMts()) {
            dlgBmp = UiUtils.loadAssetBitmap(getContext(), "res/mts/upload_red.png");
            UiUtils.setBackgroundCompat(dlg, new BitmapDrawable(context.getResources(), dlgBmp));
        } else {
            dlgBmp = UiUtils.decodeRawResource(context, R.drawable.upload);
            dlg.setBackgroundDrawable(new BitmapDrawable(context.getResources(), dlgBmp));
        }

        dlg.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setPadding(paddingSpace, 0, paddingSpace, 0);
        // Text is 70 percent of the padding, in pixels: 32 px padding gives 22 px text after
        // integer division.
        fontSize = (float) (paddingSpace * 7 / 10);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        statusView = new TextView(context);
        statusView.setPadding(paddingSpace, 0, paddingSpace, 0);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        LinearLayout progressPanel = new LinearLayout(getContext());
        progressPanel.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed-width spacers on both sides centre the bar, whose width is the dialog width minus
        // both paddings.
        OccupyView padding = new OccupyView(getContext(), true);
        padding.setFixedWidth(paddingSpace);
        progressPanel.addView(padding);

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(dlgWidth - paddingSpace * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProgress.setLayoutParams(progressLp);
        // The range is 0 to 100, so updateProgress expects a percentage.
        mProgress.setMax(100);
        progressPanel.addView(mProgress);

        padding = new OccupyView(getContext(), true);
        padding.setFixedWidth(paddingSpace);
        progressPanel.addView(padding);

        ArrayList<View> viewArray = new ArrayList<View>();
        ArrayList<Integer> percentArray = new ArrayList<Integer>();

        viewArray.add(titleView);
        viewArray.add(statusView);
        viewArray.add(progressPanel);
        // These seven weights add up to 414, the same total passed to setWeightSum, so together
        // they fill the full height.
        percentArray.add(130);
        percentArray.add(47);
        percentArray.add(17);
        percentArray.add(47);
        percentArray.add(17);
        percentArray.add(47);
        percentArray.add(109);

        dlg.setWeightSum(414);
        WeightLayoutUtil.addVerticalWeighted(dlg, viewArray, percentArray);

        setContentView(dlg);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = dlgWidth;
        // The height keeps a 414:1014 ratio to the width, so 640 px wide gives 261 px tall; 414 is
        // also the weight total.
        wl.height = dlgWidth * 414 / 1014;
        window.setAttributes(wl);
    }
}
