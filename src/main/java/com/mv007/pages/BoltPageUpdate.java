/*
 * Firmware update page: it shows the installed version, lets the user check for, download, pause,
 * resume or cancel an update, and follows the router's progress by polling. Each user action sets
 * pendingAction, shows the loading dialog and sends one RouterHttp request from a new thread.
 * Dialogs and progress follow from the polled state. refreshRecord loads the first record into
 * recordModel and then calls initViews, which starts the polling thread; requestStatus writes into
 * recordModel's fields, so that object has to exist first. Each successful poll merges the reply,
 * runs one-time steps when the state differs from recordState, and posts handleRecord to the UI
 * thread to pick the dialog page.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.mv007.widget.BLWImageView;
import com.mv007.widget.DownloadErrorDialog;
import com.mv007.widget.FotaDownloadDialog;
import com.mv007.widget.InstallFailedDialog;
import com.mv007.widget.InstallProgressDialog;
import com.mv007.widget.LowBatteryDialog;
import com.mv007.widget.RebootConfirmDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.RecordModel;
import com.aldenex.util.Logger;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.Main.Refreshable;

import java.util.Locale;
import java.util.Map;

public class BoltPageUpdate extends WdgLinearLayout implements View.OnClickListener, Refreshable{
	
	BLWImageView checkButton;
	BLWImageView downloadButton;
	BLWImageView cancelButton;
	
	TextView currentVersionView;
	TextView currentInfoView;
	
	TextView newVersionNoteView;
	TextView newInfoView;
	
	/**
	 * A Thread can be started only once, so one page instance polls in a single run of this loop.
	 */
	Thread updateThread = null;
	
	/**
	 * One field per dialog page; showPage clears all six through dismissDialogs before it opens
	 * its own, and handleRecord null-checks them before updating progress.
	 */
	FotaDownloadDialog downloadDialog = null;
	InstallProgressDialog loadingDialog = null;
	LowBatteryDialog finishDialog = null;
	RebootConfirmDialog restartDialog = null;
	DownloadErrorDialog retryDialog = null;
	InstallFailedDialog rebootDialog = null;
	
	/**
	 * The polling loop tests this at the top and again after each request, so a stop takes effect
	 * once the request in flight returns.
	 */
	boolean running = false;
	/**
	 * Set by refreshRecord after its first successful read; while it is set, a return to state -1
	 * or 0 in handleRecord sends the auto-finish broadcast.
	 */
	boolean autoUpdating = false;
	
	/**
	 * Shared by the polling thread, the request threads and the UI thread. refreshRecord replaces
	 * the object, and later code updates single fields, so version texts and the pause flag
	 * survive across polls.
	 */
	RecordModel recordModel = null;
	
	/**
	 * Last record state acted on; requestStatus compares each polled state to it to run transition
	 * steps once, and isStateBusy reads it.
	 */
	int recordState = 0;
	
	/**
	 * Codes set by the click handlers: 49 download, 50 check, 51 cancel button, 52 cancel
	 * download, 53 pause, 54 resume, 56 finish, 57 reboot. handleRecord resets it to 0 and closes
	 * the loading dialog when a polled record answers that action; for example, state 2 with
	 * result 4 answers 53.
	 */
	int pendingAction = 0;
	
	/**
	 * When polling sees the state fall from 1 to 0, it consumes this flag instead of showing the
	 * no-update toast.
	 */
	private boolean cancelRequested = false;
	
	public BoltPageUpdate(Context context) {
		super(context);
		initViews5();
	}
	
	/**
	 * Inflates the layout, binds the version texts and buttons, tints and wires the buttons,
	 * starts in the idle layout and creates the polling thread without starting it.
	 */
	private void initViews5() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false, so this only supplies layout params; the view goes into
		// scrollContent, which, like context, comes from WdgLinearLayout.
		View rootView = inflater.inflate(R.layout.bolt_page_update, this, false);
		scrollContent.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		checkButton = (BLWImageView)rootView.findViewById(R.id.btnCheckNewVersion);
		downloadButton = (BLWImageView)rootView.findViewById(R.id.btnDownload);
		cancelButton = (BLWImageView)rootView.findViewById(R.id.btnCancel);
		
		currentVersionView = (TextView)rootView.findViewById(R.id.tvCurrentVersion);
		currentInfoView = (TextView)rootView.findViewById(R.id.tvCurrentInfo);
		
		newVersionNoteView = (TextView)rootView.findViewById(R.id.tvNewVersionNote);
		newInfoView = (TextView)rootView.findViewById(R.id.tvNewInfo);
		
		styleButton(checkButton, getTintedDrawable(R.drawable.btn_update_check, R.color.color2));
		styleButton(downloadButton, getTintedDrawable(R.drawable.btn_update_download, R.color.color2));
		styleButton(cancelButton, getTintedDrawable(R.drawable.btn_update_cancle, R.color.color2));
		
		showCurrentVersionView();
		
		// Each pass maps the record state to a request code, sends it through requestStatus and
		// paces passes about one second apart.
		updateThread = new Thread(new Runnable() {
			private int idleCount = 0;
			
			@Override
			public void run() {
				while(running) {
					long startTime = System.currentTimeMillis();
					
					// polling request code for the current record state
					int statusCode = 33;
					// Until recordModel is set, and for states -1, 0 or above 4, the plain code 33
					// is sent; state 2 gives 35, which requestStatus maps to the download-progress
					// params.
					if(recordModel != null) {
						switch(recordModel.state) {
						case 1:
							statusCode = 34;
							break;
						case 2:
							statusCode = 35;
							break;
						case 3:
							statusCode = 36;
							break;
						case 4:
							statusCode = 37;
						}
					}
					
					// A result of 5 (the request failed: no reply) skips the one-second pacing
					// below, so it is retried at once; the counter resets on any other result.
					int status = requestStatus(statusCode);
					if(status == 5) {
						idleCount++;
						// Three consecutive failed requests end polling for good: the record state
						// drops to 0, the auto-finish broadcast goes out, and the loop exits. Only
						// a new call to initViews() could restart it, and that call would hit the
						// already-started thread.
						if(idleCount == 3) {
							recordState = 0;
							sendAutoFinishBroadcast();
							break;
						}
						continue;
					}
					else {
						idleCount = 0;
					}
					// running may have been cleared while the request was in flight; checking here
					// skips the final sleep.
					if(!running) break;
					
					// Example: a request that takes 300 ms is followed by a 700 ms sleep, and one
					// that takes 1000 ms or more starts the next pass at once.
					long elapse = System.currentTimeMillis() - startTime;
					if(elapse < 1000) {
						try {
							Thread.sleep(1000 - elapse);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * The code is stored before the request starts so that handleRecord can tell which polled
	 * record answers it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnCheckNewVersion:
			pendingAction = 50;
			checkNewVersion();
			break;
		case R.id.btnDownload:
			pendingAction = 49;
			startDownload();
			break;
		case R.id.btnCancel:
			pendingAction = 51;
			cancelDownload();
			break;
		}
	}

	private void styleButton(BLWImageView button, Drawable drawable) {
		button.setImageDrawable(drawable);
		button.setColorById(R.color.color2);
		// Color 0 is fully transparent, so only the tinted image shows.
		button.setBackgroundColor(0);
		button.setOnClickListener(this);
	}
	
	/**
	 * Idle layout: it hides the container of the new-version notes, shows the current info and the
	 * check button, and removes the gap under the version text.
	 */
	private void showCurrentVersionView() {
		((View)newVersionNoteView.getParent()).setVisibility(View.GONE);
		
		currentInfoView.setVisibility(View.VISIBLE);
		checkButton.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)currentVersionView.getLayoutParams();
		if(params != null) {
			params.bottomMargin = 0;
			currentVersionView.setLayoutParams(params);
		}
	}
	
	/**
	 * The inverse layout, used by handleRecord for state 1 with subState 2, leaves a 10dp gap
	 * below the current version.
	 */
	private void showNewVersionView() {
		((View)newVersionNoteView.getParent()).setVisibility(View.VISIBLE);
		
		currentInfoView.setVisibility(View.GONE);
		checkButton.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)currentVersionView.getLayoutParams();
		if(params != null) {
			params.bottomMargin = ScreenDimens.getInstance(context).size10dp;
			currentVersionView.setLayoutParams(params);
		}
	}
	
	private void sendAuthLostBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sent after three failed polls in a row, and when handleRecord sees state -1 or 0 after
	 * autoUpdating is set.
	 */
	private void sendAutoFinishBroadcast() {
		Intent intent = new Intent();
		intent.setAction("broadcast_action.atuo.finish");
		context.sendBroadcast(intent);
	}
	
	/**
	 * running is set before start so that the loop's first check passes; refreshRecord calls this
	 * after a successful read.
	 */
	public void initViews() {
		running = true;
		updateThread.start();
	}
	
	public void stopPolling() {
		Logger.info("关闭线程");
		running = false;
	}
	
	/**
	 * True for states 2 and 3, which handleRecord shows with the download and install dialogs, and
	 * for values above 4; false for -1, 0, 1 and 4.
	 */
	public boolean isStateBusy() {
		return recordState > 1 && recordState != 4;
	}
	
	/**
	 * SRC_IN keeps the drawable's shape and alpha and paints it in colorId.
	 */
	public Drawable getTintedDrawable(int resId, int colorId) {
		Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
		drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN));
		return drawable;
	}

	/**
	 * Anonymous listeners can capture only final locals, so they report success through this
	 * field, and the caller reads it once the request call returns.
	 */
	class ResultHolder {
		boolean success = false;
	}
	
	/**
	 * Page 81. Its left button sends code 52 through resumeCheck and requestCheck to the
	 * cancel-download request.
	 */
	private void showDownloadControlDialog() {
		downloadDialog = new FotaDownloadDialog(context);
		downloadDialog.setRightButtonVisible(true);
		downloadDialog.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 52;
				resumeCheck();
			}
		});
		downloadDialog.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles on downloadPaused, which requestPause and requestResume set
				// only after a 200 reply that passes the isAuthorizedPage check.
				if(recordModel.downloadPaused) {
					Logger.debug("---执行-继续-下载 -- > recordModel.isDownloadPaused = " + recordModel.downloadPaused);
					pendingAction = 54;
					resumeDownload();
				}
				else {
					Logger.debug("---执行-暂停-下载 -- > recordModel.isDownloadPaused = " + recordModel.downloadPaused);
					pendingAction = 53;
					pauseDownload();
				}				
			}
		});
		downloadDialog.show();
	}
	
	/**
	 * Page 86. Cancel goes to the cancel-download request as on page 81; retry sends the download
	 * request again with code 49.
	 */
	private void showRetryDialog() {
		retryDialog = new DownloadErrorDialog(context);
		retryDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 52;
				resumeCheck();
			}
		});
		retryDialog.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 49;
				startDownload();
			}
		});
		retryDialog.show();
	}
	
	private void showLoadingDialog() {
		loadingDialog = new InstallProgressDialog(context);
		loadingDialog.show();
	}
	
	/**
	 * Page 84, for state 3 with result 5; its cancel button sends the cancel-install request with
	 * code 56.
	 */
	private void showFinishDialog() {
		finishDialog = new LowBatteryDialog(context);
		finishDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 56;
				confirmFinish();
			}
		});
		finishDialog.show();
	}
	
	/**
	 * Page 83, for state 3 with result 3 or 4; its button sends the reboot request with code 57.
	 */
	private void showRebootDialog() {
		rebootDialog = new InstallFailedDialog(context);
		rebootDialog.setRebootListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 57;
				confirmReboot();
			}
		});
		rebootDialog.show();
	}
	
	/**
	 * Page 85, opened for state 4 and by refreshRecord; confirming sends the reboot request.
	 */
	private void showRestartDialog() {
		restartDialog = new RebootConfirmDialog(context);
		restartDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 57;
				confirmReboot();
			}
		});
		restartDialog.show();
	}
	
	/**
	 * currentPage is left unchanged here, so showPage with the same id stays a no-op until a
	 * caller resets currentPage to -1.
	 */
	void dismissDialogs() {
		if (restartDialog != null) {
			restartDialog.dismissDialog();
		}
		
		if (finishDialog != null) {
			finishDialog.dismissDialog();
		}

		if (loadingDialog != null) {
			loadingDialog.dismissDialog();
		}
		
		if (downloadDialog != null) {
			downloadDialog.dismissDialog();
		}

		if (retryDialog != null) {
			retryDialog.dismissDialog();
		}

		if (rebootDialog != null) {
			rebootDialog.dismissDialog();
		}

		restartDialog = null;
		finishDialog = null;
		loadingDialog = null;
		downloadDialog = null;
		retryDialog = null;
		rebootDialog = null;
	}
	
	/**
	 * -1 means no page, so the next showPage opens its page whatever the id.
	 */
	int currentPage = -1;
	/**
	 * handleRecord calls this on each poll in states 2 to 4; the early return keeps the open
	 * dialog from being rebuilt every second.
	 */
	void showPage(int pageId) {
		Log.v("ADDC","进入这里333。。。");
		if(currentPage == pageId) {
			return;
		}
		dismissDialogs();

		switch (pageId) {
		case 81://下载
			Log.v("ADDC","进入这里222。。。");
			showDownloadControlDialog();
			break;

		case 82://正在安装
			showLoadingDialog();
			break;

		case 83://升级失败
			showRebootDialog();
			break;

		case 84:
			showFinishDialog();
			break;

		case 85://重新启动,升级版本
			Log.v("ADDC","进入这里-----设备重启。。。");
			showRestartDialog();
			break;

		case 86:
			showRetryDialog();
			break;
		}

		currentPage = pageId;
	}
	
	/**
	 * Runs on the UI thread with the record just parsed; the parameter shadows the field, so
	 * recordModel here means the posted model. It chooses the layout or dialog page from the state
	 * and result code and answers pendingAction.
	 */
	private void handleRecord(RecordModel recordModel) {
		int state = recordModel.state;
		switch(state) {
		// A pending cancel (51), cancel download (52) or finish (56) is answered by these states.
		// currentPage resets so that the page can reopen later.
		case -1:
		case 0:
			if(pendingAction == 51 || 
			   pendingAction == 52 || 
			   pendingAction == 56) {
				
				//取消下载
				if(pendingAction == 52) {
					if(downloadDialog != null) {
						downloadDialog.dismissDialog();
					}
					currentPage = -1;
				}
				
				//取消升级
				if(pendingAction == 56) {
					if(finishDialog != null) {
						finishDialog.dismissDialog();
					}
					currentPage = - 1;
				}
				
				pendingAction = 0;
				LoadingDialog.dismiss();
			}
			
			Log.v("ADDC","recordState == " + recordState + "/n" + "State" + state);
			// requestStatus assigns recordState before it posts this call, so the reset below runs
			// only if recordState differs from the posted state at this point.
			if(recordState == state) {
				return;
			}
			
			recordState = state;
			currentPage = -1;
			dismissDialogs();
			showCurrentVersionView();
			
			if(autoUpdating) {
				sendAutoFinishBroadcast();
			}
			break;
		case 1:
			if(recordState != state) {
				recordState = state;
			}
			
			// subState 1 gives the no-update toast and 2 the notes layout; either one answers a
			// pending check (50).
			if(recordModel.subState == 1 || recordModel.subState == 2) {
				
				if(recordModel.subState == 1) {
					showShortToast(context.getString(R.string.fota_noupdate));
				}
				else {
					showNewVersionView();
				}
				
				if(pendingAction == 50) {
					pendingAction = 0;
					LoadingDialog.dismiss();
				}
			}
			
			break;
		case 2:
			if(recordState != state) {
				recordState = state;
			}
			Log.v("FWFW","model.resultCode == " + recordModel.resultCode);
			// Result 3 opens the retry page and 2 closes the dialogs; any other result keeps page
			// 81 and answers a pending download (49).
			if(recordModel.resultCode == 2 || recordModel.resultCode == 3) {
				LoadingDialog.dismiss();
				if(recordModel.resultCode == 3) {
					showPage(86);
				}
				else {
					dismissDialogs();
				}
			}
			else {
				Log.v("ADDC","进入这里111。。。  == " + currentPage);
				showPage(81);
				if(pendingAction == 49) {
					pendingAction = 0;
					LoadingDialog.dismiss();
				}
				// Result 1 is a running download and 4 a paused one, as refreshRecord sets
				// downloadPaused; each updates progress, sets the button state and answers a
				// pending resume (54) or pause (53).
				if(recordModel.resultCode == 1 || recordModel.resultCode == 4) {
					if(downloadDialog != null) {
						downloadDialog.updateProgress(recordModel.info);
					}
					if(recordModel.resultCode == 1) {
						if(pendingAction == 54) {
							pendingAction = 0;
							LoadingDialog.dismiss();
						}
						if(downloadDialog != null) {
							downloadDialog.setButtonState(1);
						}
					} 
					else {
						if(pendingAction == 53) {
							pendingAction = 0;
							LoadingDialog.dismiss();
						}
						if(downloadDialog != null) {
							downloadDialog.setButtonState(2);
						}
					}
				}
			}
			break;
		case 3:
			if(recordState != state) {
				recordState = state;
			}
			
			// Results -1, 0 and 1 show install progress, and only 1 updates it; 5 opens page 84, 2
			// closes the dialogs, 3 and 4 open the failure page, and anything else shows a toast.
			if(recordModel.resultCode == -1 || recordModel.resultCode == 0 || 
			   recordModel.resultCode == 1  || recordModel.resultCode == 5) {
				if(recordModel.resultCode == 5) {
					showPage(84);
				}
				else {
					showPage(82);
					if(recordModel.resultCode == 1 && loadingDialog != null) {
						loadingDialog.updateProgress(recordModel.info);
					}
				}
			}
			else if(recordModel.resultCode == 2) {
				dismissDialogs();
			}
			else if(recordModel.resultCode == 4 || recordModel.resultCode == 3) {
				showPage(83);
			}
			else {
				showLongToast("Unkown Error");
			}
			break;
			
		case 4:
			if(recordState != state) {
				recordState = state;
			}
			showPage(85);
			break;
		}
	}
	
	public void refreshInBackground() {
		// refreshRecord sends requests, so it runs on a new thread and closes this dialog on the
		// UI thread.
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				refreshRecord();
			}
		}).start();
	}
	
	//检查新版本
	private void checkNewVersion() {
		// The dialog closes after 6000 ms even if no poll answers; otherwise handleRecord closes
		// it for state 1 with subState 1 or 2.
		LoadingDialog.show(context).show();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
			}
		}, 6000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestCheckNewVersion();
			}
		}).start();
	}
	
	private void cancelDownload() {
		// Set before the request so that the poll that sees state 1 fall to 0 skips the no-update
		// toast.
		cancelRequested = true;
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestCancel();
			}
		}).start();
	}
	
	//开始下载
	private void startDownload() {
		// The download page opens later, when a poll reports state 2 and handleRecord shows page
		// 81.
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				isDownloadAvailable();
			}
		}).start();
	}
	
	private void resumeCheck() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestCheck();
			}
		}).start();
	}
	
	//暂停下载
	private void pauseDownload() {
		// The loading dialog closes when a poll reports state 2 with result 4 while code 53 is
		// pending.
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestPause();
			}
		}).start();
	}
	
	//继续下载
	private void resumeDownload() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestResume();
			}
		}).start();
	}
	
	private void confirmFinish() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestFinish();
			}
		}).start();
	}
	
	private void confirmReboot() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestConfirm();
			}
		}).start();
	}
	
	//获取状态、版本、检查
	public void refreshRecord() {
		// It reads the state; on success it loads the installed version and polls once with the
		// matching code, which posts handleRecord. On the UI thread it then syncs recordState, the
		// pause flag and the buttons, and starts polling.
		final ResultHolder holder = new ResultHolder();
		Map<String, String> params = RequestParams.buildGetParams();
		RouterHttp.getFotaState(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(statusCode == 200) {
					// When isAuthorizedPage returns false, the response is treated as lost
					// authentication. The auth-lost broadcast goes out, and recordModel stays as
					// it was.
					if(!ResponseParser.isAuthorizedPage(response)) {
						sendAuthLostBroadcast();
						return;
					}
					holder.success = true;
					recordModel = ResponseParser.parseFotaState(response);
				}
			}
		});
		
		if(holder.success) {
			loadCurrentVersion();
			
			// Same mapping as the polling loop; for example, state 3 gives 36, the
			// install-progress params.
			int statusCode = 33;
			autoUpdating = true;
			switch(recordModel.state) {
			case 1:
				statusCode = 34;
				break;
			case 2:
				statusCode = 35;
				break;
			case 3:
				statusCode = 36;
				break;
			case 4:
				statusCode = 37;
			}
			requestStatus(statusCode);//处理 更新状态
		}
		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
				if(holder.success) {
					recordState = recordModel.state;
					switch(recordModel.state) {
					case 2:
						Logger.verbose("----->recordModel.resultCode=" + recordModel.resultCode);								
						// The pause flag set here drives the pause/resume toggle of page 81.
						if(recordModel.resultCode == 1) {
							recordModel.downloadPaused = false;
							// The dialog exists only if the status request above has already
							// shown page 81 for state 2.
							if(downloadDialog != null) {
								downloadDialog.setButtonState(1);
							}
						}
						else if(recordModel.resultCode == 4) {
							recordModel.downloadPaused = true;
							if(downloadDialog != null) {
								downloadDialog.setButtonState(2);
							}
						}
						break;
					case 4:
						showRestartDialog();
						break;
					}

					// Polling starts only once recordModel is set, since requestStatus writes into
					// its fields.
					initViews();
				}
				Log.v("XX","刷新完成");
			}
		});
	}

	/**
	 * Returns getFotaState's result, which the polling loop counts as a failure when it is 5; a
	 * code outside 33 to 37 leaves params null. On an authorized 200 reply it merges the record,
	 * fetches release notes, runs transition steps and posts handleRecord.
	 */
	private int requestStatus(final int status) {
		Map<String, String> params = null;
		switch(status) {
		case 33:
		case 37:
			params = RequestParams.buildGetParams();
			break;
		case 34:
			params = RequestParams.buildCheckResultParams();
			break;
		case 35:
			params = RequestParams.buildDownloadProgressParams();
			break;
		case 36:
			params = RequestParams.buildInstallProgressParams();
			break;
		}
		
		final ResultHolder holder = new ResultHolder();
		return RouterHttp.getFotaState(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(statusCode == 200) {
					// Lost authorization is acted on only for code 33; for other codes the reply
					// is dropped.
					if(!ResponseParser.isAuthorizedPage(response)) {
						if(status == 33) {
							sendAuthLostBroadcast();
							updateThread.interrupt();
						}
						return;
					}
					holder.success = true;
					final RecordModel model = ResponseParser.parseFotaState(response);
					// Only these four fields are copied, so version texts and downloadPaused
					// survive each poll.
					recordModel.state = model.state;
					recordModel.subState = model.subState;
					recordModel.info = model.info;
					recordModel.resultCode = model.resultCode;
					
					// Example: state 1 with subState 1 fetches nothing, while state 1 with
					// subState 2, or state 2 to 4, calls loadNewVersionInfo.
					if(recordModel.state >= 1) {
						if(recordModel.state == 1 && recordModel.subState == 2 ||
						   recordModel.state > 1) {
							loadNewVersionInfo();
						}
					}
					
					if(recordState != model.state) {
						// The change from state 2 to 3 sends the install request through
						// requestRestart.
						if(recordState == 2 && model.state == 3) {
							requestRestart();
						}
						else if(model.state == 0) {
							// A fall to 0 from 2 or 3 closes the dialogs and restores the idle
							// layout; a fall from 1 shows the no-update toast unless a cancel
							// caused it.
							if(recordState == 2 || recordState == 3) {
								((Activity)context).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										LoadingDialog.dismiss();
										dismissDialogs();
										showCurrentVersionView();
									}
								});
							}
							else if(recordState == 1) {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.dismiss();
										if(cancelRequested) {
											cancelRequested = false;
										}
										else {
											showShortToastRes(R.string.page_fota_no_update);
										}
									}
								});
							}
						}
						
						// Updated after the transition steps so that each step runs once per
						// change.
						recordState = model.state;
					}
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleRecord(model);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Called once per successful refreshRecord.
	 */
	private void loadCurrentVersion() {
		Map<String, String> params = RequestParams.buildCurrParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					recordModel.currentVersion = ResponseParser.parseFotaVersion(response);
					
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							currentVersionView.setText(recordModel.currentVersion);
						}
					});
				}
			}
		});
	}
	
	private void loadNewVersionInfo() {
		// Notes are fetched until newVersion becomes non-empty; later polls return here.
		if(!TextUtils.isEmpty(recordModel.newVersion)) {
			return;
		}
		
		Map<String, String> params = RequestParams.buildNoteParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					final RecordModel info = ResponseParser.parseReleaseNote(response);
					recordModel.newVersion = info.newVersion;
					recordModel.newSize = info.newSize;
					recordModel.newDate = info.newDate;
					recordModel.newInfo = info.newInfo;
					
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//显示新版本信息
							String cotentInfo = context.getString(R.string.title_version) + ": " + info.newVersion + "\n" + 
									context.getString(R.string.fota_info_size) + ": " + formatSize(info.newSize) + "\n" +
									context.getString(R.string.fota_info_date) + ": " + formatDate(info.newDate);
							newVersionNoteView.setText(cotentInfo);
							newInfoView.setText(info.newInfo);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Converts a byte count to megabytes with one decimal, and Locale.ENGLISH keeps the dot
	 * separator: 1572864 / 1024 / 1024 = 1.5 gives 1.5MB. A value that Long.valueOf cannot parse
	 * is returned unchanged.
	 */
	private String formatSize(String sizeStr) {
		try {
			long size = Long.valueOf(sizeStr);
			float sizeFloat = size * 1F / 1024 / 1024;
			return String.format(Locale.ENGLISH, "%.1fMB", sizeFloat);
		} catch(Exception ex) {
			
		}
		return sizeStr;
	}
	
	/**
	 * The outcome is read through polling, from state 1 and its subState.
	 */
	private void requestCheckNewVersion() {
		Map<String, String> params = RequestParams.buildCheckParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * Request for the cancel button; a 200 reply restores the idle layout.
	 */
	private void requestCancel() {
		Map<String, String> params = RequestParams.buildUncheckParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCurrentVersionView();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Returns true only for a 200 reply that passes isAuthorizedPage.
	 */
	private boolean isDownloadAvailable() {
		Map<String, String> params = RequestParams.buildDownloadParams();
		final ResultHolder holder = new ResultHolder();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					if(!ResponseParser.isAuthorizedPage(response)) {
						return;
					}
					holder.success = true;
				}
			}
		});
		
		if(!holder.success) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The flag is set only after an authorized 200 reply; the dialog button follows the next
	 * polled result code.
	 */
	private void requestPause() {
		Map<String, String> params = RequestParams.buildPauseParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					if(!ResponseParser.isAuthorizedPage(response)) {
						return;
					}
					recordModel.downloadPaused = true;
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}
	
	private void requestResume() {
		Map<String, String> params = RequestParams.buildResumeParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					if(!ResponseParser.isAuthorizedPage(response)) {
						return;
					}

					recordModel.downloadPaused = false;
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * Sends the cancel-download request; a 200 reply restores the idle layout.
	 */
	private void requestCheck() {
		Map<String, String> params = RequestParams.buildCancelDownloadParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCurrentVersionView();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Install request, sent when polling sees state 2 change to 3.
	 */
	private void requestRestart() {
		Map<String, String> params = RequestParams.buildInstallParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * Cancel-install request from page 84; a 200 reply restores the idle layout.
	 */
	private void requestFinish() {
		Map<String, String> params = RequestParams.buildCancelInstallParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCurrentVersionView();
						}
					});
				}
			}
		});
	}
	
	private void requestConfirm() {
		Map<String, String> params = RequestParams.buildRebootParams();
		RouterHttp.fotaOperate(params, new ResponseListener() {
			@Override
			public void onResponse(int statusCode, String response) {
				if(200 == statusCode) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * Refreshable hook that only stops polling.
	 */
	@Override
	public void refresh() {
		stopPolling();
	}
	
	/**
	 * An input of the form dTt.f yields "d t". Without exactly one T the result is empty; when the
	 * time lacks exactly one dot, only d is returned; null gives an empty string.
	 */
	public static final String formatDate(String source) {
		if (source == null)
			return "";

		StringBuilder result = new StringBuilder();
		String[] strings = source.split("T");
		if (2 == strings.length) {
			result.append(strings[0]);
			strings = strings[1].split("\\.");
			if (2 == strings.length) {
				result.append(" ");
				result.append(strings[0]);
			}
		}
		return result.toString();
	}
}
