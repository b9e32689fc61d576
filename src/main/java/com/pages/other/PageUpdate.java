/*
 * Shows a firmware update page for the device at MainActivity.getServerUrl() and steers the update
 * by polling it. A java.util.Timer thread posts to fota_state.xml about once a second, parses the
 * state and result tags, and posts dialog and button changes to the UI thread through runOnUi.
 * Button and dialog actions each call sendOperation on a new thread; it posts one named flag to
 * fota_op.xml and applies any version or note it gets back. operationState picks which extra
 * fields a poll asks for, and stage drives the handover from download to install to reboot.
 * actionEnabled blocks repeat actions until a reply arrives, and firstReport marks the first
 * parsed poll. Construction starts polling and refresh stops it.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.UpgradeProgressDialog;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PageUpdate extends WdgLinearLayout implements Refreshable {
    /**
     * Created anew by each startPolling call and nulled by stopPolling. Its single thread runs
     * every tick, so ticks never overlap.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set true by the download and install branches of the poll. Nothing in this class sets it
     * back to false after construction.
     */
    public boolean updateInProgress;
    TextView currentVersionView;
    TextView updateInfoView;
    TextView releaseNoteView;
    Button checkButton;
    Button cancelButton;
    Button downloadButton;
    /**
     * The sum of these three goes through UiUtils.dpToPx as the bound for TextSizeUtil when
     * fitting text sizes; the last one is added only for the new-version lines. None is assigned
     * in this class, so each stays 0 unless set from outside.
     */
    int baseTextSize;
    int textSizeOffset;
    int extraTextSizeOffset;
    int initFlag;
    /**
     * True until the end of the first tick that parses a known state (0 to 4). The first-report
     * branches use it to treat a page opened mid-update differently.
     */
    boolean firstReport;
    /**
     * Stays false until showCurrentVersion parses a reply. While it is false, every successful
     * poll also sends "curr".
     */
    boolean versionLoaded;
    /**
     * Set when the first report finds a download, install or reboot under way. The next idle tick
     * then clears it and calls onBackPressed once.
     */
    boolean pendingBack;
    /**
     * Lets a poll request "note" at most once, until a check click or a return to idle sets it
     * again.
     */
    boolean shouldShowNote;
    /**
     * Whether a download or install progress dialog counts as up. The poll branches open a dialog
     * when it is false, and two of the install-error paths clear it.
     */
    boolean dialogShown;
    /**
     * Set while the install-error dialog is the one shown. A later install result other than 5 or
     * -1 swaps back to the install dialog.
     */
    boolean installErrorShown;
    /**
     * Gate against repeat actions. Download, cancel_dl, pause, resume, cancel_install and reboot
     * each run only when it is true, and each clears it first. sendOperation sets it back after
     * any operation except "curr"; a change of dl_result to 1 or 4 and the idle reset also set it.
     */
    boolean actionEnabled;
    /**
     * Set once the reboot dialog is built and never cleared here, so the guarded calls show that
     * dialog at most once per page.
     */
    boolean rebootDialogShown;
    /**
     * Holds the version, size and date lines of the last note. The size line here lacks the "M"
     * suffix that the on-screen text adds.
     */
    String[] infoLines;
    /**
     * Follows the device state codes named by the branch labels below: 0 idle, 1 check, 2
     * download, 3 install, 4 reboot. The poll uses it to choose which result and progress fields
     * to request, and a change from non-zero back to 0 triggers the idle reset.
     */
    int operationState;
    /**
     * The single progress dialog used for download, install and install error. The install methods
     * replace it, and the reboot and idle paths dismiss it and set it to null.
     */
    private UpgradeProgressDialog progressDialog;
    /**
     * Held while a progress dialog is up. acquireWakeLock creates it and releaseWakeLock sets it
     * to null.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Last phase the poll handled: 1 check, 2 download, 3 install, 4 reboot. It is compared with
     * the current state to catch the 2-to-3 and 3-to-4 handovers.
     */
    private int stage;
    /**
     * Last dl_result acted on (1 or 4), so the dialog button is switched once per change rather
     * than on every tick.
     */
    private int progressPhase;
    /**
     * release_version from the first note parsed. Later notes don't replace it, and the reboot
     * message shows it.
     */
    private String releaseVersion;
    private MessageDialog rebootDialog;
    /**
     * Battery status and percent read by readBatteryInfo during an install error. Each defaults to
     * 0 when its tag doesn't parse.
     */
    private int batteryStatus;
    private int batteryPercent;

    public PageUpdate(Context paramContext) {
        super(paramContext);
        this.releaseVersion = null;
        this.rebootDialogShown = false;
        this.actionEnabled = true;
        this.installErrorShown = false;
        this.dialogShown = false;
        this.progressDialog = null;
        this.stage = 0;
        this.progressPhase = 0;
        this.updateInProgress = false;
        this.infoLines = null;
        this.setOrientation(LinearLayout.VERTICAL);
        this.initFlag = 0;
        this.operationState = 0;
        this.versionLoaded = false;
        this.firstReport = true;
        this.shouldShowNote = true;
        this.pendingBack = false;
        // Every flag is set before this call because initViews ends by starting the timer. Its
        // first tick is scheduled with no delay and reads these fields.
        initViews();
    }

    void initViews() {
        ScreenDimens localScreenDimens = ScreenDimens.getInstance(this.context);
        LinearLayout localLinearLayout = new LinearLayout(this.context);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        showTopView(localLinearLayout);
        this.currentVersionView = FormBuilder.createStyledTextView(this.context, "", 0);
        // -1 and -2 are the LayoutParams values for MATCH_PARENT and WRAP_CONTENT, so each text
        // view spans the width and wraps its height.
        localLinearLayout.addView(this.currentVersionView, new LinearLayout.LayoutParams(-1, -2));
        this.updateInfoView = FormBuilder.createStyledTextView(this.context, "", 1);
        localLinearLayout.addView(this.updateInfoView, new LinearLayout.LayoutParams(-1, -2));
        this.releaseNoteView = FormBuilder.createStyledTextView(this.context, "", 2);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        localLayoutParams.topMargin = localScreenDimens.size10dp;
        localLayoutParams.leftMargin = localScreenDimens.size20dp;
        localLayoutParams.rightMargin = localScreenDimens.size20dp;
        // The release note goes into scrollContent rather than the top layout, with 10dp top and
        // 20dp side margins taken from ScreenDimens.
        this.scrollContent.addView(this.releaseNoteView, localLayoutParams);
        this.checkButton = FormBuilder.addButton(this.bottomContainer, this.context.getString(R.string.fota_checkversion));
        this.cancelButton = FormBuilder.addButton(this.bottomContainer, this.context.getString(R.string.fota_cancel));
        // All three buttons share bottomContainer. resetToIdle and showCheckOnly toggle which of
        // them are visible.
        this.downloadButton = FormBuilder.addFullWidthButton(this.bottomContainer, localScreenDimens.size5dp, this.context.getString(R.string.fota_download));
        this.checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // Re-arms shouldShowNote so the check branch of the poll may fetch the note once.
                // operationState 1 makes the following ticks request check_result.
                PageUpdate.this.shouldShowNote = true;
                PageUpdate.this.operationState = 1;
                // The loader stays until some path calls DialogUtil.dismissAll: a no-update
                // result, a note arriving, or the idle reset.
                DialogUtil.showLoader(PageUpdate.this.context, PageUpdate.this.context.getString(R.string.fota_checkversion_wait));
                // sendOperation blocks on the network, so it runs on a new thread, never on the UI
                // thread.
                new Thread(new Runnable() {
                    public void run() {
                        PageUpdate.this.sendOperation("check");
                    }
                }).start();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // Unlike check and download, cancel neither tests actionEnabled nor changes
                // operationState. A later dismissAll clears this loader.
                DialogUtil.showLoader(PageUpdate.this.context, PageUpdate.this.context.getString(R.string.fota_cancel_wait));
                new Thread(new Runnable() {
                    public void run() {
                        Log.d("ADDC", "点击取消按钮。。。。");
                        PageUpdate.this.sendOperation("uncheck");
                    }
                }).start();
            }
        });
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // Set on the UI thread before the request, so the next tick already asks for
                // dl_result and dl_progress.
                PageUpdate.this.operationState = 2;
                DialogUtil.showLoader(PageUpdate.this.context, PageUpdate.this.context.getString(R.string.fota_downloadpackage));
                new Thread(new Runnable() {
                    public void run() {
                        // The gate is tested on the worker thread. A second tap while the first
                        // download request is pending only shows the loader again.
                        if (PageUpdate.this.actionEnabled) {
                            PageUpdate.this.actionEnabled = false;
                            // Clearing dialogShown makes the download branch open the progress
                            // dialog on the next state-2 tick.
                            PageUpdate.this.dialogShown = false;
                            PageUpdate.this.sendOperation("download");
                        }
                    }
                }).start();
            }
        });
        // Puts the page in its idle layout before the first poll can change it.
        resetToIdle();
        startPolling();
    }

    private void resetToIdle() {
        // Idle layout: only the check button is visible, the info view from any earlier note is
        // hidden, and the release-note area goes back to the update_str text.
        showViews(new View[]{this.checkButton});
        hideViews(new View[]{this.updateInfoView, this.cancelButton, this.downloadButton});
        this.releaseNoteView.setText(this.context.getString(R.string.update_str));
    }

    private void showCheckOnly() {
        // Layout after a note or an uncheck reply: cancel and download are visible and check is
        // hidden.
        showViews(new View[]{this.cancelButton, this.downloadButton});
        hideViews(new View[]{this.checkButton});
    }

    public void startPolling() {
        // Each call overwrites timer and timerTask, so stopPolling cancels only the latest pair.
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            public void run() {
                // A base URL ending in '/' gets wxml/fota_state.xml appended; any other base gets
                // /wxml/fota_state.xml, so a single slash separates the two parts.
                String url = MainActivity.getServerUrl() + "wxml/fota_state.xml";
                if (!MainActivity.getServerUrl().endsWith("/")) {
                    url = MainActivity.getServerUrl() + "/wxml/fota_state.xml";
                }
                List localArrayList = new ArrayList();
                // get=1 is always sent. operationState 1 adds check_result, 2 adds dl_result and
                // dl_progress, 3 adds install_result and install_progress, and 0 or 4 add nothing.
                localArrayList.add(new BasicNameValuePair("get", "1"));
                if (PageUpdate.this.operationState == 1) {
                    localArrayList.add(new BasicNameValuePair("check_result", "1"));
                } else if (PageUpdate.this.operationState == 2) {
                    localArrayList.add(new BasicNameValuePair("dl_result", "1"));
                    localArrayList.add(new BasicNameValuePair("dl_progress", "1"));
                } else if (PageUpdate.this.operationState == 3) {
                    localArrayList.add(new BasicNameValuePair("install_result", "1"));
                    localArrayList.add(new BasicNameValuePair("install_progress", "1"));
                }
                try {
                    HttpPost localHttpPost = UiUtils.createHttpPost(url);
                    localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList, "UTF-8"));
                    // The client is built with 8000 passed as its timeout value.
                    HttpResponse localHttpResponse = UiUtils.createHttpClientWithTimeout(8000).execute(localHttpPost);
                    // A non-200 reply ends the tick with no change at all, leaving firstReport
                    // set.
                    if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
                        String body = EntityUtils.toString(localHttpResponse.getEntity());
                        PageUpdate.this.logStatus("\n");

                        PageUpdate.this.logStatus("result----" + body);
                        
                        String stateText = UiUtils.extractBetween(body, "<state>", "</state>");
                        String checkResultText = UiUtils.extractBetween(body, "<check_result>", "</check_result>");
                        final String dlProgressText = UiUtils.extractBetween(body, "<dl_progress>", "</dl_progress>");
                        final String dlResultText = UiUtils.extractBetween(body, "<dl_result>", "</dl_result>");
                        final String installProgressText = UiUtils.extractBetween(body, "<install_progress>", "</install_progress>");
                        final String installResultText = UiUtils.extractBetween(body, "<install_result>", "</install_result>");
                        // Four tags are parsed as ints; the two progress tags stay text and are
                        // compared with "-1". If any of the four isn't a decimal integer,
                        // Integer.valueOf throws NumberFormatException, the catch below prints it,
                        // and the tick ends with nothing changed. installProgressResult holds
                        // install_result, not install_progress.
                        final int state = Integer.valueOf(stateText);
                        final int checkResult = Integer.valueOf(checkResultText);
                        final int dlResult = Integer.valueOf(dlResultText);
                        final int installProgressResult = Integer.valueOf(installResultText);
                        // Until showCurrentVersion succeeds, each tick also sends "curr" on this
                        // timer thread before handling the state, adding one blocking request per
                        // tick.
                        if (!PageUpdate.this.versionLoaded)
                            PageUpdate.this.sendOperation("curr");

                        // FOTA_STATE_IDLE
                        if (state == 0) {
                            // Idle: the reset runs only on a change from another operationState,
                            // so repeated idle ticks do nothing but the pendingBack check. The
                            // reset restores the buttons, dismisses the loaders and any progress
                            // dialog, releases the wake lock and re-arms the flags.
                            PageUpdate.this.runOnUi(new Runnable() {
                                public void run() {
                                    if (PageUpdate.this.operationState != 0) {
                                        PageUpdate.this.operationState = 0;
                                        PageUpdate.this.shouldShowNote = true;
                                        PageUpdate.this.actionEnabled = true;
                                        PageUpdate.this.resetToIdle();
                                        DialogUtil.dismissAll();
                                        if (PageUpdate.this.progressDialog != null) {
                                            PageUpdate.this.progressDialog.dismiss();
                                            PageUpdate.this.progressDialog = null;
                                        }
                                        PageUpdate.this.releaseWakeLock();
                                        PageUpdate.this.dialogShown = false;
                                        PageUpdate.this.installErrorShown = false;
                                    }
                                    // A page first seen mid-update leaves through a single
                                    // onBackPressed once the device is idle again. This cast needs
                                    // context to be a CommonActivity.
                                    if (PageUpdate.this.pendingBack) {
                                        PageUpdate.this.pendingBack = false;
                                        ((CommonActivity) PageUpdate.this.context).onBackPressed();
                                    }
                                }
                            });
                            // FOTA_STATE_CHECK
                        } else if (state == 1) {
                            // check_result -1 while the state is 1 puts operationState back to 1,
                            // so later ticks ask for check_result.
                            if (checkResult == -1)
                                PageUpdate.this.operationState = 1;
                            // Result 1 dismisses the loader and shows the no-update toast. Result
                            // 2 fetches the note once, and its reply fills the info text and shows
                            // cancel and download.
                            if (checkResult == 1) {
                                PageUpdate.this.runOnUi(new Runnable() {
                                    public void run() {
                                        DialogUtil.dismissAll();
                                        Toast.makeText(PageUpdate.this.context, PageUpdate.this.context.getString(R.string.fota_noupdate), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (checkResult == 2 && PageUpdate.this.shouldShowNote) {
                                PageUpdate.this.shouldShowNote = false;
                                PageUpdate.this.sendOperation("note");
                            }
                            // Records the check phase; the handover tests below react only to
                            // stages 2 and 3.
                            PageUpdate.this.stage = 1;
                            // FOTA_STATE_DOWNLOAD
                        } else if (state == 2) {
                            // Download: updateInProgress and operationState 2 are set from the
                            // timer thread, so later ticks ask for the download fields.
                            PageUpdate.this.updateInProgress = true;
                            if (PageUpdate.this.operationState != 2)
                                PageUpdate.this.operationState = 2;
                            // First report mid-download: arm pendingBack, fetch the note once so
                            // releaseVersion gets filled, and open the download dialog.
                            if (PageUpdate.this.firstReport) {
                                PageUpdate.this.pendingBack = true;
                                if (PageUpdate.this.shouldShowNote) {
                                    PageUpdate.this.shouldShowNote = false;
                                    PageUpdate.this.sendOperation("note");
                                }
                                PageUpdate.this.runOnUi(new Runnable() {
                                    public void run() {
                                        PageUpdate.this.showDownloadDialog();
                                        PageUpdate.this.dialogShown = true;
                                    }
                                });
                            }
                            // Posted after the first-report runnable, so on that tick the dialog
                            // is already marked shown and isn't opened twice. dl_result 1 shows
                            // the continue button and 4 shows the pause button, each once per
                            // change through progressPhase, and both re-open actionEnabled. A
                            // dl_progress other than "-1" goes to the dialog.
                            PageUpdate.this.runOnUi(new Runnable() {
                                public void run() {
                                    if (!PageUpdate.this.dialogShown) {
                                        PageUpdate.this.showDownloadDialog();
                                        PageUpdate.this.dialogShown = true;
                                    }
                                    if (dlResult == 1) {
                                        if (PageUpdate.this.progressPhase != 1) {
                                            PageUpdate.this.progressDialog.showContinueButton();
                                            PageUpdate.this.progressPhase = 1;
                                            PageUpdate.this.actionEnabled = true;
                                        }
                                    } else if (dlResult == 4) {
                                        if (PageUpdate.this.progressPhase != 4) {
                                            PageUpdate.this.progressDialog.showPauseButton();
                                            PageUpdate.this.progressPhase = 4;
                                            PageUpdate.this.actionEnabled = true;
                                        }
                                    }
                                    if (!dlProgressText.equals("-1"))
                                        PageUpdate.this.progressDialog.updateProgress(dlProgressText);
                                }
                            });
                            // stage 2 arms the download-to-install handover checked after this
                            // chain.
                            PageUpdate.this.stage = 2;
                            // FOTA_STATE_INSTALL
                        } else if (state == 3) {
                            // Install: same pattern as download, with operationState 3 so later
                            // polls request install_result and install_progress.
                            PageUpdate.this.updateInProgress = true;
                            if (PageUpdate.this.operationState != 3)
                                PageUpdate.this.operationState = 3;
                            // First report mid-install: install_result -1 shows nothing yet, 5
                            // opens the error dialog, and any other value opens the install
                            // dialog.
                            if (PageUpdate.this.firstReport) {
                                PageUpdate.this.pendingBack = true;
                                if (PageUpdate.this.shouldShowNote) {
                                    PageUpdate.this.shouldShowNote = false;
                                    PageUpdate.this.sendOperation("note");
                                }
                                PageUpdate.this.runOnUi(new Runnable() {
                                    public void run() {
                                        Log.d("ADDC", "intInstallProgressResult = " + installProgressResult);
                                        if (installProgressResult == -1)
                                            return;
                                        else if (installProgressResult == 5) {
                                            Log.d("ADDC", "isAutoJump --> start install error");
                                            PageUpdate.this.showInstallErrorDialog();
                                            PageUpdate.this.installErrorShown = true;
                                            PageUpdate.this.dialogShown = true;
                                        } else {
                                            Log.d("ADDC", "isAutoJump --> start install");
                                            PageUpdate.this.showInstallDialog();
                                            PageUpdate.this.dialogShown = true;
                                        }
                                    }
                                });
                            }
                            // readBatteryInfo is a blocking GET, so it runs here on the timer
                            // thread before the UI update that reads the battery fields is posted.
                            if (installProgressResult == 5) {
                                PageUpdate.this.readBatteryInfo();
                            }
                            // Trace for a first report with install_result 5: the earlier runnable
                            // leaves dialogShown true, so this one rebuilds the error dialog once
                            // and clears dialogShown. On later ticks both checks are false and
                            // only the battery icon and percent update. A later result other than
                            // -1 or 5 sees installErrorShown and switches to the install dialog.
                            PageUpdate.this.runOnUi(new Runnable() {
                                public void run() {
                                    Log.d("ADDC", "---show install dialog:" + installProgressResult);
                                    if (installProgressResult == -1)
                                        return;
                                    else if (installProgressResult == 5) {
                                        if (PageUpdate.this.dialogShown == true) {
                                            PageUpdate.this.showInstallErrorDialog();
                                            PageUpdate.this.dialogShown = false;
                                            PageUpdate.this.installErrorShown = true;
                                        }
                                        if (!PageUpdate.this.installErrorShown) {
                                            PageUpdate.this.showInstallErrorDialog();
                                            PageUpdate.this.installErrorShown = true;
                                        }
                                        PageUpdate.this.progressDialog.updateIconAndPercent(PageUpdate.this.batteryStatus, PageUpdate.this.batteryPercent);
                                    } else {
                                        // In this branch install_result 2 forces the bar to "100";
                                        // otherwise an install_progress other than "-1" is passed
                                        // through as text.
                                        if (PageUpdate.this.installErrorShown) {
                                            PageUpdate.this.showInstallDialog();
                                            PageUpdate.this.dialogShown = true;
                                            PageUpdate.this.installErrorShown = false;
                                        }
                                        if (!PageUpdate.this.dialogShown) {
                                            PageUpdate.this.showInstallDialog();
                                            PageUpdate.this.dialogShown = true;
                                        }
                                        // INSTALL_FINNISHED
                                        if (installProgressResult == 2)
                                            PageUpdate.this.progressDialog.updateInstallProgress("100");
                                        else if (!installProgressText.equals("-1"))
                                            PageUpdate.this.progressDialog.updateInstallProgress(installProgressText);
                                    }
                                    return;
                                }
                            });
                            // FOTA_STATE_REBOOT
                        } else if (state == 4) {
                            // Reboot: operationState 4 adds no extra fields to later polls.
                            if (PageUpdate.this.operationState != 4)
                                PageUpdate.this.operationState = 4;
                            // First report in reboot: arm pendingBack, fetch the note once, and
                            // show the reboot dialog.
                            if (PageUpdate.this.firstReport) {
                                PageUpdate.this.pendingBack = true;
                                if (PageUpdate.this.shouldShowNote) {
                                    PageUpdate.this.shouldShowNote = false;
                                    PageUpdate.this.sendOperation("note");
                                }
                                PageUpdate.this.runOnUi(new Runnable() {
                                    public void run() {
                                        PageUpdate.this.showRebootDialog();
                                        PageUpdate.this.rebootDialogShown = true;
                                    }
                                });
                            }
                            // Each reboot tick dismisses a progress dialog still marked shown, and
                            // shows the reboot dialog unless it was already shown.
                            PageUpdate.this.runOnUi(new Runnable() {
                                public void run() {
                                    if ((PageUpdate.this.dialogShown) && (PageUpdate.this.progressDialog != null)) {
                                        PageUpdate.this.progressDialog.dismiss();
                                        PageUpdate.this.progressDialog = null;
                                        PageUpdate.this.dialogShown = false;
                                    }
                                    if (!PageUpdate.this.rebootDialogShown) {
                                        PageUpdate.this.showRebootDialog();
                                        PageUpdate.this.rebootDialogShown = true;
                                    }
                                }
                            });
                        } else {
                            // Any other state value ends the tick early, so neither stage nor
                            // firstReport changes.
                            return;
                        }
                        // Runs on the timer thread, and the install dialogs are posted through
                        // runOnUi so they are created on the UI thread. It fires every tick while
                        // stage is 2 and state is 3 until install_result is not -1, and only then
                        // moves stage to 3.
                        if ((PageUpdate.this.stage == 2) && (state == 3)) {
                            Log.d("ADDC", "change download to install===" + installProgressResult);
                            Log.d("ADDC", "change download to install===" + installProgressResult);
                            // Copied into a final local for the runnable. stage moves to 3 only
                            // once install_result is known.
                            final int j = installProgressResult;
                            PageUpdate.this.updateInProgress = true;
                            if (j != -1) {
                                PageUpdate.this.stage = 3;

                                // Posted after the state-3 runnable of the same tick, so this one
                                // sets the final dialog for that tick. Result 5 gives the error
                                // dialog with dialogShown false; anything else gives a new install
                                // dialog.
                                PageUpdate.this.runOnUi(new Runnable() {
                                    public void run() {
                                        if (j == 5) {
                                            PageUpdate.this.showInstallErrorDialog();
                                            PageUpdate.this.dialogShown = false;
                                            PageUpdate.this.installErrorShown = true;
                                        } else {
                                            PageUpdate.this.showInstallDialog();
                                            PageUpdate.this.dialogShown = true;
                                            PageUpdate.this.installErrorShown = false;
                                        }
                                    }
                                });
                            }
                        }
                        // Only reached after the install branch above has set stage to 3; a device
                        // first seen in state 4 leaves stage unchanged and relies on the
                        // firstReport path instead. The dialog work is posted to the UI thread.
                        if ((PageUpdate.this.stage == 3) && (state == 4)) {
                            // Moving stage to 4 makes this block run only once.
                            PageUpdate.this.stage = 4;
                            PageUpdate.this.runOnUi(new Runnable() {
                                public void run() {
                                    if (PageUpdate.this.progressDialog != null) {
                                        PageUpdate.this.progressDialog.dismiss();
                                        PageUpdate.this.progressDialog = null;
                                    }
                                    if (!PageUpdate.this.rebootDialogShown) {
                                        PageUpdate.this.showRebootDialog();
                                        PageUpdate.this.rebootDialogShown = true;
                                    }
                                }
                            });
                        }
                        // Cleared only after a tick that reached one of the five states, so the
                        // first-report branches can fire on one tick only.
                        if (PageUpdate.this.firstReport)
                            PageUpdate.this.firstReport = false;
                        return;
                    }
                } catch (Exception localException) {
                    // Any failure, network or parsing, is only printed. Nothing is reset, and the
                    // next tick tries again.
                    localException.printStackTrace();
                }
            }
        };
        // The first tick runs at once. Later ticks are fixed-delay 1000 ms apart on the single
        // Timer thread, so a slow request delays the ticks after it instead of stacking them.
        this.timer.schedule(this.timerTask, 0L, 1000L);
    }

    /**
     * Runs a device operation by posting paramString=1 to fota_op.xml. It blocks on the network,
     * so callers use background threads. Except for "curr", it sets actionEnabled back to true at the end,
     * even on failure or a non-200 reply.
     */
    public void sendOperation(String paramString) {
        String url = "";
        // Same slash handling as the poll URL: wxml/fota_op.xml is appended to the base, with a
        // '/' inserted when the base lacks one.
        if (MainActivity.getServerUrl().endsWith("/"))
            url = MainActivity.getServerUrl() + "wxml/fota_op.xml";
        else
            url = MainActivity.getServerUrl() + "/wxml/fota_op.xml";
        logUpdate("url = " + url + "\nvalue = " + paramString);
        try {
            HttpPost localHttpPost = UiUtils.createHttpPost(url);
            List localArrayList = new ArrayList();
            // The operation name becomes the form field name with value 1; for example "pause"
            // posts pause=1.
            localArrayList.add(new BasicNameValuePair(paramString, "1"));
            localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList, "UTF-8"));
            HttpResponse localHttpResponse = UiUtils.createHttpClientWithTimeout(8000).execute(localHttpPost);
            // A non-200 reply skips the UI update and sends no failure broadcast. Only the
            // actionEnabled reset below still runs.
            if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(localHttpResponse.getEntity());
                logUpdate("检测操作结果result = " + body);

                // Each tag comes back as text, and the UI runnable treats the text "-1" as nothing
                // to apply.
                final String currentVersion = UiUtils.extractBetween(body, "<curr_ver>", "</curr_ver>");
                UiUtils.extractBetween(body, "<check>", "</check>");
                final String uncheck = UiUtils.extractBetween(body, "<uncheck>", "</uncheck>");
                final String note = UiUtils.extractBetween(body, "<note>", "</note>");
                final String download = UiUtils.extractBetween(body, "<download>", "</download>");
                final String downloadPause = UiUtils.extractBetween(body, "<download_pause>", "</download_pause>");
                final String downloadResume = UiUtils.extractBetween(body, "<download_resume>", "</download_resume>");
                final String cancelDownload = UiUtils.extractBetween(body, "<cancel_dl>", "</cancel_dl>");
                UiUtils.extractBetween(body, "<install>", "</install>");
                UiUtils.extractBetween(body, "<cancel_install>", "</cancel_install>");
                UiUtils.extractBetween(body, "<reboot>", "</reboot>");
                // curr_ver carries JSON for showCurrentVersion, and an uncheck value switches the
                // buttons. A note fills the info texts, switches the buttons and closes any
                // loader.
                runOnUi(new Runnable() {
                    public void run() {
                        if (!currentVersion.equals("-1"))
                            PageUpdate.this.showCurrentVersion(currentVersion);
                        if (!uncheck.equals("-1"))
                            PageUpdate.this.showCheckOnly();
                        if (!note.equals("-1")) {
                            PageUpdate.this.showNewVersion(note);
                            PageUpdate.this.showCheckOnly();
                            DialogUtil.dismissAll();
                        }
                        download.equals("-1");
                        downloadPause.equals("-1");
                        downloadResume.equals("-1");
                        cancelDownload.equals("-1");
                        return;
                    }
                });
            }

        } catch (Exception error) {
            // Any exception, timeouts included, sends the failure broadcast as well as being
            // printed.
            error.printStackTrace();
            sendFailBroadcast();
        }
        // Runs after both success and failure. Leaving out "curr" keeps the poll's background
        // version requests from re-enabling actions while a user operation is pending.
        if (!"curr".equals(paramString))
            actionEnabled = true;


    }

    private void sendFailBroadcast() {
        // A broadcast with only an action string, no extras and no target package, sent through
        // the view's context.
        Intent intent = new Intent();
        intent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intent);
    }

    private void logStatus(String paramString) {
        Log.v("AC", paramString);
    }

    public void stopPolling() {
        // Must follow startPolling, because it dereferences both fields before setting them to
        // null. A tick already running is not interrupted and may still post UI work.
        this.timerTask.cancel();
        this.timer.cancel();
        this.timerTask = null;
        this.timer = null;
    }

    private void readBatteryInfo() {
        // Same slash rule as the other URLs, but this path has no wxml/ prefix.
        String str = "";
        if (MainActivity.getServerUrl().endsWith("/"))
            str = MainActivity.getServerUrl() + "mark_title.w.xml";
        else
            str = MainActivity.getServerUrl() + "/mark_title.w.xml";
        try {
            HttpGet localHttpGet = UiUtils.createHttpGet(str);
            HttpResponse localHttpResponse = UiUtils.createHttpClientWithTimeout(8000).execute(localHttpGet);
            if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(localHttpResponse.getEntity());
                // The page must contain all six listed tags, or the battery fields keep their old
                // values; only batt and batt_p are read.
                if ((result.indexOf("<batt_p>") == -1) || (result.indexOf("<batt>") == -1) || (result.indexOf("<login>") == -1) || (result.indexOf("<onex>") == -1) || (result.indexOf("<pin>") == -1) || (result.indexOf("<sd_st>") == -1)) {
                    return;
                }
                String battString = UiUtils.extractBetween(result, "<batt>", "</batt>");
                String battPString = UiUtils.extractBetween(result, "<batt_p>", "</batt_p>");
                // Values that don't parse become 0 through parseIntOrDefault.
                this.batteryStatus = UiUtils.parseIntOrDefault(battString, 0);
                this.batteryPercent = UiUtils.parseIntOrDefault(battPString, 0);
                return;
            }
        } catch (ClientProtocolException e) {
            // Network and parse failures are printed and leave the fields unchanged. Other runtime
            // exceptions reach the catch in the poll.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showCurrentVersion(String str) {
        try {
            // str must be a JSON object holding current_version, which is appended to the label.
            // versionLoaded is set last, so a JSONException from bad JSON or a missing key keeps
            // the poll sending curr on every tick.
            JSONObject object = new JSONObject(str);
            String ver = this.context.getString(R.string.fota_info_currentversion) + (String) object.get("current_version");
            // The size comes from TextSizeUtil, fitted to the full label text.
            int size = TextSizeUtil.fitBoldTextSizeToScreen(this.getContext(), 18, UiUtils.dpToPx(this.getContext(), (float) (baseTextSize + textSizeOffset)), ver);
            this.currentVersionView.setTextSize(size);
            this.currentVersionView.setText(ver);
            this.currentVersionView.setVisibility(View.VISIBLE);
            this.versionLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNewVersion(String str) {
        try {
            JSONObject object = new JSONObject(str);
            String release_version = (String) object.get("release_version");
            String size = (String) object.get("size");
            String date = (String) object.get("date");
            // Only the first note sets releaseVersion.
            if (this.releaseVersion == null) {
                this.releaseVersion = release_version;
            }
            // Bytes to megabytes, truncated rather than rounded to two decimals. For example, size
            // 1500000 gives 1.430511…, then 143.05, cast to 143, so 1.43. A size text that isn't
            // an int, including one above Integer.MAX_VALUE, makes Integer.valueOf throw
            // NumberFormatException, which the JSONException catch doesn't cover.
            float kbsize = (int) ((1.0f * Integer.valueOf(size)) / 1024 / 1024 * 100) / 100.0f;
            // An ISO-style stamp shaped like yyyy-MM-ddTHH:mm:ss.000Z becomes yyyy-MM-dd HH:mm:ss.
            // Each replace hits every occurrence, not just the first.
            date = date.replace(".000", "").replace("Z", "").replace("T", " ");

            String newVer = this.context.getString(R.string.fota_info_newversion) + " " + release_version;
            String newSize = this.context.getString(R.string.fota_info_size) + " " + kbsize;
            String time = this.context.getString(R.string.fota_info_date) + " " + date;

            // The array is created on the first note and reused after that.
            if (infoLines == null)
                infoLines = new String[3];
            infoLines[0] = newVer;
            infoLines[1] = newSize;
            infoLines[2] = time;

            // Picks the longest line for fitting. newSize wins a tie with newVer, and time wins a
            // tie with the current longest; the chosen text excludes the "M" suffix.
            String maxStr = newVer;
            if (newVer.length() > newSize.length()) {
                maxStr = newVer;
            } else {
                maxStr = newSize;
            }

            if (maxStr.length() <= time.length()) {
                maxStr = time;
            }
            // Adds extraTextSizeOffset to the bound, unlike the current-version line.
            int infoSize = TextSizeUtil.fitBoldTextSizeToScreen(this.getContext(), 18, UiUtils.dpToPx(this.getContext(), (float) (baseTextSize + textSizeOffset + extraTextSizeOffset)), maxStr);
            this.updateInfoView.setTextSize(infoSize);
            String infoText = newVer + "\n" + newSize + "M" + "\n" + time;
            // CRLF line breaks in the note become LF before display.
            final String text = ((String) object.get("release_note")).replace("\r\n", "\n");
            this.updateInfoView.setText(infoText);
            this.releaseNoteView.setText(text);
            // Only the info view is shown here; the caller switches the buttons with
            // showCheckOnly.
            showViews(new View[]{this.updateInfoView});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void acquireWakeLock() {
        // Created only when none is held, so the several dialog paths that call this never stack
        // locks. It isn't reference-counted, so one release frees it; SCREEN_DIM_WAKE_LOCK keeps
        // the screen on, possibly dimmed.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "waitLock");
            this.wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // Releases only if held, then sets the field to null so the next acquire creates a fresh
        // lock.
        if (wakeLock != null) {
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }
    }

    private void runOnUi(Runnable runnable) {
        ((Activity) this.context).runOnUiThread(runnable);
    }

    @Override
    public void refresh() {
        // Ends the page's background work: the wake lock is released, then the task and timer are
        // cancelled.
        releaseWakeLock();
        stopPolling();
    }

    private void showDownloadDialog() {
        // Builds the dialog and its listeners only once; later calls just reset the title,
        // subtitle and progress. Cancel, pause and continue each pass through actionEnabled and
        // send cancel_dl, pause or resume on a new thread, and sendOperation reopens the gate when
        // it finishes. Confirm does nothing.
        if (this.progressDialog == null) {
            this.progressDialog = new UpgradeProgressDialog(this.context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setButtonClickListener(new DialogButtonListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    if (actionEnabled) {
                        actionEnabled = false;
                        new Thread(new Runnable() {
                            public void run() {
                                PageUpdate.this.sendOperation("cancel_dl");
                            }
                        }).start();
                    }
                }

                @Override
                public void onPause(BaseDialog dialog) {
                    if (PageUpdate.this.actionEnabled) {
                        PageUpdate.this.actionEnabled = false;
                        new Thread(new Runnable() {
                            public void run() {
                                PageUpdate.this.sendOperation("pause");
                            }
                        }).start();
                    }
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                }

                @Override
                public void onContinue(BaseDialog dialog) {
                    if (PageUpdate.this.actionEnabled) {
                        PageUpdate.this.actionEnabled = false;
                        new Thread(new Runnable() {
                            public void run() {
                                PageUpdate.this.sendOperation("resume");
                            }
                        }).start();
                    }
                }
            });
            // The wake lock is taken with a new dialog and released by the idle reset or refresh.
            acquireWakeLock();
            this.progressDialog.setTitle(this.context.getString(R.string.fota_downloadpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.download_str));
            this.progressDialog.resetProgress();
            this.progressDialog.show();
        } else {
            this.progressDialog.setTitle(this.context.getString(R.string.fota_downloadpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.download_str));
            this.progressDialog.resetProgress();
        }
    }

    private void showInstallDialog() {
        // Any current dialog, download or error, is dismissed and a new one built, so the install
        // dialog always starts fresh. No button listener is set on it here.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new UpgradeProgressDialog(this.context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setTitle(this.context.getString(R.string.fota_installpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.install_str));
            this.progressDialog.showInstalling();
            acquireWakeLock();
            this.progressDialog.show();
        } else {
            this.progressDialog.setTitle(this.context.getString(R.string.fota_installpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.install_str));
            this.progressDialog.showInstalling();
        }
    }

    private void showInstallErrorDialog() {
        // Same replace-then-build pattern as the install dialog. Its cancel sends cancel_install
        // through the actionEnabled gate, and confirm does nothing.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new UpgradeProgressDialog(this.context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.showInstallError();
            this.progressDialog.setTitle(this.context.getString(R.string.fota_installpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.fota_error_install));
            this.progressDialog.setButtonClickListener(new DialogButtonListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    if (actionEnabled) {
                        actionEnabled = false;
                        new Thread(new Runnable() {
                            public void run() {
                                PageUpdate.this.sendOperation("cancel_install");
                            }
                        }).start();
                    }
                }


                @Override
                public void onConfirm(BaseDialog dialog) {

                }
            });
            acquireWakeLock();
            this.progressDialog.show();
        } else {
            this.progressDialog.showInstallError();

            this.progressDialog.setTitle(this.context.getString(R.string.fota_installpackage));
            this.progressDialog.setSubtitle(this.context.getString(R.string.fota_error_install));
            this.progressDialog.setButtonClickListener(new DialogButtonListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    if (actionEnabled) {
                        actionEnabled = false;
                        new Thread(new Runnable() {
                            public void run() {
                                PageUpdate.this.sendOperation("cancel_install");
                            }
                        }).start();
                    }
                }


                @Override
                public void onConfirm(BaseDialog dialog) {

                }
            });
        }
    }

    private void logUpdate(String paramString) {
        Log.v("ADDC", paramString);
    }

    private void showRebootDialog() {
        // Builds a new, non-cancelable MessageDialog on every call; the rebootDialogShown guards
        // in the poll keep it to one. The message puts releaseVersion from the first note between
        // two string resources. Confirm sends "reboot" through the actionEnabled gate, and cancel
        // does nothing.
        this.rebootDialog = new MessageDialog(this.context);
        this.rebootDialog.setCancelable(false);
        this.rebootDialog.setConfirmText(this.context.getString(R.string.fota_dialog_titlereboot));
        this.rebootDialog.setMessage2(this.context.getResources().getString(R.string.fota_dialog_rebootmsg) + this.releaseVersion + "\n" + this.context.getResources().getString(R.string.fota_dialog_rebootmsgtail));
        this.rebootDialog.setButtonClickListener(new DialogButtonListener() {
            public void onCancel(BaseDialog paramAnonymousBaseDialog) {
            }


            public void onConfirm(BaseDialog paramAnonymousBaseDialog) {
                if (PageUpdate.this.actionEnabled) {
                    PageUpdate.this.actionEnabled = false;
                    new Thread(new Runnable() {
                        public void run() {
                            PageUpdate.this.sendOperation("reboot");
                        }
                    }).start();
                }
            }
        });
        this.rebootDialog.show();
    }
}
