/*
 * Builds in code a dialog that shows a download, then an install, then an install error, using a
 * progress bar, text lines, a battery row and cancel, pause and continue buttons. The views are
 * created in initView through the base constructor. Callers then move the dialog between phases
 * with resetProgress and updateProgress, showInstalling and updateInstallProgress, and
 * showInstallError, each of which only changes the text and visibility of those views. Button
 * presses are passed to a DialogButtonListener together with this dialog.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.App;

public class UpgradeProgressDialog extends BaseDialog {
    private TextView titleText;
    private TextView subtitleText;
    private TextView statusText;
    private Button cancelButton;
    private TextView speedText;
    private Button pauseButton;
    private Button continueButton;
    LinearLayout iconRow;
    ImageView iconView;
    TextView percentText;
    private ProgressBar progressBar;

    public UpgradeProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        ScreenDimens mScreenDimens = ScreenDimens.getInstance(context);
        // Three quarters of the screen width, rounded; on a 1080px-wide screen the dialog is 810px
        // wide.
        int dialogWidth=ScreenDimens.dpToPx((float) mScreenDimens.screenWidth / 4f * 3f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // Uses the cancelable value the base constructor set before calling initView; it only
        // governs touches outside the dialog, not the back key.
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.addContentView(layout, ViewUtils.createLayoutParams(ViewUtils.LAYOUT_PARAMS, dialogWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setBackgroundColor(0xFF014DA1);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layout.addView(middleLayout, new LinearLayout.LayoutParams(-1, -2));
        middleLayout.setPadding(mScreenDimens.size10dp,mScreenDimens.size15dp,mScreenDimens.size10dp,mScreenDimens.size15dp);

        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams textLayoutParams=new LinearLayout.LayoutParams(-2, -2);
        textLayoutParams.gravity=Gravity.LEFT;
        middleLayout.addView(titleText, textLayoutParams);
        subtitleText=new TextView(context);
        subtitleText.setTextSize(13);
        subtitleText.setTextColor(Color.WHITE);
         textLayoutParams=new LinearLayout.LayoutParams(-2, -2);
        textLayoutParams.gravity=Gravity.LEFT;
        textLayoutParams.topMargin=mScreenDimens.size5dp;
        middleLayout.addView(subtitleText, textLayoutParams);
        // Hidden until setSubtitle gives it text.
        hideView(subtitleText);
        speedText=new TextView(context); //1.78M/17.85M
        speedText.setTextSize(14);
        speedText.setTextColor(Color.WHITE);
        textLayoutParams=new LinearLayout.LayoutParams(-2, -2);
        textLayoutParams.topMargin=mScreenDimens.size5dp;
        textLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        middleLayout.addView(speedText, textLayoutParams);
        // The bar comes from a layout resource whose first child is taken as the ProgressBar, so
        // that layout must keep it at index 0.
        LinearLayout progressLayout=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.progressbar_horizontal, null);
        progressBar=(ProgressBar) progressLayout.getChildAt(0);
        LinearLayout.LayoutParams progressLayoutParams=new LinearLayout.LayoutParams(-1, mScreenDimens.size4dp);
        progressLayoutParams.topMargin=mScreenDimens.size5dp;
        middleLayout.addView(progressLayout, progressLayoutParams);
        statusText=new TextView(context);
        statusText.setTextSize(14);
        statusText.setTextColor(Color.WHITE);
        textLayoutParams=new LinearLayout.LayoutParams(-2, -2);
        textLayoutParams.topMargin=mScreenDimens.size5dp;
        textLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        middleLayout.addView(statusText, textLayoutParams);
        iconRow=new LinearLayout(context);
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        textLayoutParams=new LinearLayout.LayoutParams(-2, -2);
        textLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        textLayoutParams.topMargin=mScreenDimens.size5dp;
        middleLayout.addView(iconRow, textLayoutParams);
        // Hidden until showInstallError.
        hideView(iconRow);
        iconView=new ImageView(context);
        iconView.setScaleType(ScaleType.CENTER_INSIDE);
        // Icon and percent cells are both 25dp wide (10dp plus 15dp) and 20dp tall.
        textLayoutParams=new LinearLayout.LayoutParams(mScreenDimens.size10dp+mScreenDimens.size15dp,mScreenDimens.size20dp);
        textLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        iconRow.addView(iconView,textLayoutParams);
        percentText=new TextView(context);
        percentText.setTextColor(Color.WHITE);
        percentText.setTextSize(12);
        textLayoutParams=new LinearLayout.LayoutParams(mScreenDimens.size10dp+mScreenDimens.size15dp,mScreenDimens.size20dp);
        textLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        iconRow.addView(percentText,textLayoutParams);

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(0x00000000);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(bottomLayout, new LinearLayout.LayoutParams(-1, -2));
        cancelButton = new Button(context);
        cancelButton.setTextSize(14);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setText(R.string.cancel);
        cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
        // Width 0 with weight 1 splits the row equally among the buttons that are not GONE.
        textLayoutParams=new LinearLayout.LayoutParams(0, -1);
        textLayoutParams.weight=1;
        bottomLayout.addView(cancelButton,textLayoutParams);

        pauseButton = new Button(context);
        pauseButton.setTextSize(14);
        pauseButton.setTextColor(Color.BLACK);
        pauseButton.setText(R.string.fota_dialog_pause);
        pauseButton.setBackgroundResource(R.drawable.btn_custom_transport);
        textLayoutParams=new LinearLayout.LayoutParams(0, -1);
        textLayoutParams.weight=1;
        bottomLayout.addView(pauseButton,textLayoutParams);

        continueButton = new Button(context);
        continueButton.setTextSize(14);
        continueButton.setTextColor(Color.BLACK);
        continueButton.setText(R.string.fota_dialog_continue);
        continueButton.setBackgroundResource(R.drawable.btn_custom_transport);
        textLayoutParams=new LinearLayout.LayoutParams(0, -1);
        textLayoutParams.weight=1;
        bottomLayout.addView(continueButton,textLayoutParams);
        // Only cancel and pause show at first; showPauseButton and showContinueButton swap pause
        // and continue.
        continueButton.setVisibility(View.GONE);
    }

    public void setTitle(String titleStr){
        titleText.setText(titleStr);
    }

    public void setSubtitle(String subtitleStr){
        subtitleText.setText(subtitleStr);
        // Making it visible here means a subtitle line appears only once one is set.
        showView(subtitleText);
    }

    /**
     * Start of the download phase: clears the bar and speed line and shows a 0% status.
     */
    public void resetProgress() {
        logDebug("----\n----\n----\nset download");
        progressBar.setProgress(0);
        speedText.setText("");
        statusText.setText(context.getString(R.string.fota_downloading)+"... ...0%");
    }
    public void updateProgress(String progressStr){
        // Expects "downloaded,total" in bytes; any other number of parts is ignored, and
        // non-numeric parts throw NumberFormatException from Integer.valueOf.
        String[] downloadInfo=progressStr.split(",");
        if (downloadInfo.length==2){
            int downloadLen=Integer.valueOf(downloadInfo[0]);
            int totalLen=Integer.valueOf(downloadInfo[1]);
            // Float division avoids integer truncation to 0; 5242880 of 20971520 gives 25.
            int curPercent=(int)((downloadLen*1f)/(totalLen*1f)*100);
            statusText.setText(context.getString(R.string.fota_downloading)+"... ..."+curPercent+"%");
            // Bytes to megabytes truncated to two decimals: 1867776 bytes is 1.78125, times 100
            // truncates to 178, shown as 1.78.
            float downloadM=(int)((downloadLen*1f)/1024/1024*100)/100f;
            float totelM=(int)((totalLen*1f)/1024/1024*100)/100f;
            speedText.setText(downloadM+"M/"+totelM+"M");
            progressBar.setProgress(curPercent);
        }
    }
    public void showContinueButton(){
        showView(pauseButton);
        hideView(continueButton);
    }
    public void showPauseButton(){
        hideView(pauseButton);
        showView(continueButton);
    }

    /**
     * Start of the install phase: the speed line and the whole button row are hidden, so no
     * cancel, pause or continue is offered while installing.
     */
    public void showInstalling() {
        logDebug("----\n----\n----\nset install");
        progressBar.setProgress(0);
        // Reuses the bar and status line from the download phase, reset to 0 for the new phase.
        statusText.setText(context.getString(R.string.fota_installing)+"... ...0%");
        hideView(speedText);
        // The buttons' parent is the bottom row built in initView, so this hides all three at
        // once.
        hideView((View)cancelButton.getParent());
    }

    public void updateInstallProgress(String progressStr) {
        // Expects a bare integer percent; Integer.valueOf throws on anything else.
        int curPercent=Integer.valueOf(progressStr);
        statusText.setText(context.getString(R.string.fota_installing)+"... ..."+curPercent+"%");
        progressBar.setProgress(curPercent);
    }
    /**
     * All messages go to the verbose log under the ADDC tag.
     */
    private void logDebug(String s){
        Log.v("ADDC",s);
    }

    /**
     * Replaces the progress views with the battery row and brings back the button row with only
     * cancel visible.
     */
    public void showInstallError() {
        logDebug("----\n----\n----\nset install error");
        hideView(speedText);
        hideView(statusText);
        hideView(progressBar);
        hideView(pauseButton);
        hideView(continueButton);
        showView(cancelButton);
        showView(iconRow);
        // Needed after showInstalling hid the whole row; showing cancel alone would stay invisible
        // inside a GONE parent.
        showView((View)cancelButton.getParent());
    }

    /**
     * When html exceeds 1024, index 10 of App.batteryIcons is shown whatever the level; otherwise
     * levels below 10, 20, 40, 60 and 80 map to 11, 1, 3, 5 and 7, and 80 or more to 9, so 45
     * gives 5. The percent text is set in every case.
     */
    public void updateIconAndPercent(int html, int batteryLevelValue) {
        if (html>1024){
            iconView.setImageResource(App.batteryIcons[10]);
        }else{
            int level=9;
            if (batteryLevelValue<10){
                level=11;
            }else if (batteryLevelValue<20){
                level=1;
            }else if (batteryLevelValue<40){
                level=3;
            }else if (batteryLevelValue<60){
                level=5;
            }else if (batteryLevelValue<80){
                level=7;
            }
            iconView.setImageResource(App.batteryIcons[level]);
        }
        percentText.setText(batteryLevelValue+"%");
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void setButtonClickListener(final DialogButtonListener listener) {
        // A null listener leaves any earlier click listeners in place.
        if (listener==null){
            return;
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes self, which the base constructor set to this dialog.
                listener.onCancel(self);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPause(self);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContinue(self);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no space and the dialog shrinks around
     * them.
     */
    private static final void hideView(View v){
        v.setVisibility(View.GONE);
    }

    private static final void showView(View v){
        v.setVisibility(View.VISIBLE);
    }
}
