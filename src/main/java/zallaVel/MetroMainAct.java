/*
 * Runs the home screen for a connected device. It shows the device's status, its login state, a
 * side popup menu, the quick-access tiles and four home buttons, and it uploads photos taken with
 * the camera. Status arrives once from the launching intent and then from the bound heartbeat
 * service through onStatus, and applyHomeStatus passes it on to the views, the login panel, the SD
 * state and the FOTA handling. Clicks from buttons, popup rows and login views go through
 * MenuClickListener to onMenuAction, which maps ids to item types for onQuickItemClick; a choice
 * made while logged out is replayed when applyLoginStatus sees the login succeed. Camera results
 * are put on cameraLanQueue or cameraWanQueue and taken by two long-lived threads, which afterInit
 * starts and onDestroy interrupts. A broadcast receiver tracks Wi-Fi access point changes and
 * lost-authentication broadcasts.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.mv007.check.UpdateChecker;
import com.mv007.check.AppStatus;
import com.mv007.widget.BLWWave;
import com.mv007.widget.MessageDialog;
import com.mv007.widget.WifiExtenderDialog;
import com.pages.other.activitys.ActivityOriginal;
import com.pages.other.activitys.ScreenInsets;
import com.pages.other.utils.AppVersion;
import com.pages.other.utils.ColorHelper;
import com.pages.other.utils.FontScale;
import com.pages.other.utils.LoginDialog;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ScreenMetrics;
import com.pages.other.utils.WdgButtonTin;
import com.pages.other.utils.WdgScrollView;
import com.test.sdcard.SdActivity;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.DeviceStatus;
import com.aldenex.model.NetworkSetting;
import com.aldenex.util.BLHomeHeatService;
import com.aldenex.util.KeyboardHelper;
import com.aldenex.util.Logger;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.RouterHttp;
import com.aldenex.util.StatusListener;
import com.sydalia.ui.CountHolder;
import com.sydalia.ui.HomeStatusListener;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerEnv;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.openGl.CircularQueue;
import com.sydalia.ui.openGl.MediaListLoader;
import com.sydalia.ui.openGl.WifiFileLoader;
import com.zennora.set.Preferencetest;
import com.zennora.set.QuickSetupAct;
import com.zennora.set.SetMobileLayout;
import com.zennora.set.advance.SetWPSLayout;

import zallaVel.QuickAccessLayout.ItemType;
import zallaVel.SideTipLayout_Camera.CameraSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroMainAct extends ActivityOriginal implements StatusListener, UiCallback, TransferListener, BaseMetroActivity, HomeStatusListener{
	/**
	 * Static, so one value is shared by the whole process. applyHomeStatus sets it from the
	 * extender fields of each status and performLoginAction sets it again; applyHomeStatus also
	 * reads it to decide whether a refresh is pending.
	 */
	public static boolean isExtender = false;
	public static float uiScale = 1;
	public static  float scaleHeight,scaleWidth;
	
	public static Bitmap placeholderBitmap, backgroundBitmap;
	public static int networkChangeFlag = 0;
	public static AnimationHelper animHelper = new AnimationHelper();

	SideTipLayout_Camera sideTip; 
	QuickAccessLayout quickAccess;
	MainMetro_Cpy mainMetro;
	public static float getUiScale() {
		return uiScale;
	}

	/**
	 * Ratio of the display height in dp to a 569 dp reference. It is computed on the first call
	 * and cached in the static field, so later calls ignore the context they pass. Example: a
	 * display 640 dp tall gives 640 / 569 ≈ 1.125.
	 */
	public static float getScaleHeight(Context mContext) {
		if(scaleHeight == 0){
			scaleHeight = UiUtils.pxToDp(mContext, mContext.getResources().getDisplayMetrics().heightPixels)/569.0F;
		}
		return scaleHeight;
	}

	/**
	 * Same caching as getScaleHeight, against a 320 dp reference width. Example: a display 360 dp
	 * wide gives 360 / 320 = 1.125.
	 */
	public static float getScaleWidth(Context mContext) {
		if(scaleWidth == 0){
			scaleWidth = UiUtils.pxToDp(mContext, mContext.getResources().getDisplayMetrics().widthPixels)/320.0F;
		}
		return scaleWidth;
	}
	/**
	 * Created in afterInit on the UI thread, so onDeviceDisconnected posts to the main thread;
	 * getHandler returns null before afterInit has run.
	 */
	Handler handler;
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * True from setConnectionState until the next resetLoginState. checkDeviceConnected and the
	 * camera item read it to block or redirect actions while no device is present.
	 */
	boolean deviceConnected;
	/**
	 * The login code from the last status. It stays 0 until applyLoginStatus sees its first
	 * status, and isLoggedIn treats only LOGIN_STATUS_ISLOGGINGIN as logged in.
	 */
	public int loginState;
	BroadcastReceiver networkReceiver;
	HeartbeatController heartbeatService;
	StatusPoller statusPoller;
	private boolean receiverInitialized;

	/**
	 * SD card code from the status. While it is still -1, before any status, both hasSdCard and
	 * isWifiDiskMode return true. 0 means no card; 2 means a card that is not in Wi-Fi disk mode;
	 * any other value passes both checks.
	 */
	int sdState = -1;

	public boolean hasSdCard() {
		return sdState != 0;
	}

	public boolean isWifiDiskMode() {
		return sdState != 2;
	}

	private View statusView;
	private View homeChips;

	private View menuButton;
	private View fotaButton;
	private TextView noDeviceText;
	private TextView autoUpdatingText;

	private View pukButton;
	private View pinButton;
	private View noUimIcon;
	private View extenderIcon;
	private View noSdcardIcon;
	private View wifiOnIcon;
	private ViewGroup msisdnGroup;
	private ViewGroup signalGroup;
	private WdgButtonTin homeButton1;

	private ViewGroup batteryGroup;
	private WdgButtonTin homeButton2;
	private WdgButtonTin homeButton3;
	private WdgButtonTin homeButton4;
	private ViewGroup waveGroup;
	private BLWWave waveView;
	private TextView waveTextA;
	private TextView waveTextB;
	private ImageView batteryIcon;
	private TextView batteryPercentText;
	private TextView extenderIconText;
	private TextView msisdnText;

	private LinearLayout ssidLayout;
	private TextView ssidText;
	private TextView passwordText;
	private ViewGroup trafficGroup;
	private TextView totalUsageText;
	private TextView totalTimeText;
	
	private TextView signalText;
	private ImageView signalIcon;
	private TextView connectText;
	private ImageView connectIcon;
	
	/**
	 * BSSID of the access point seen by the last connectivity broadcast, or null when there was
	 * none. The network receiver compares against it to decide whether the network changed.
	 */
	String lastNetworkId;

	private TextView cspnText;

	/**
	 * Paths of photos waiting for upload. Each queue's own monitor also carries the wait/notify
	 * handshake between onActivityResult and the matching upload thread.
	 */
	public CircularQueue<String> cameraLanQueue = new CircularQueue<String>();
	public CircularQueue<String> cameraWanQueue = new CircularQueue<String>();
	
	/**
	 * Consumes cameraWanQueue one path at a time: log in to the HTTP share server, check and
	 * create the target folder, make sure no other upload is running, then upload. Every failure
	 * shows a toast, marks the WAN tip as failed and moves on to the next path. The local file is
	 * deleted only after a successful upload.
	 */
	public Thread wanUploadThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// The remote path is this prefix plus the folder name that createDirectory returns,
			// e.g. "/" + photosFolderName + "/" + folder.
			final String categoryFlag = "/"+WifiFileLoader.photosFolderName+"/";
			String id = null;
			do {
				// Holds the queue's monitor while taking the head and waits while the queue is
				// empty. An interrupt during wait() sets the flag again and breaks out with id
				// still null, so the check below ends the thread.
				synchronized (cameraWanQueue) {
					do {
						id = cameraWanQueue.removeFirst();
						if (id == null)
							try {
								cameraWanQueue.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								break;
							}
					} while (id == null);
				}
				if (Thread.currentThread().isInterrupted()) {// 中断时退出线程
					return;
				}
				// Each early failure below posts a toast and the failure tip to the UI thread,
				// then continue drops this photo. The cached file stays on disk in that case.
				if(!UiUtils.isNetworkAvailable(MetroMainAct.this)){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.wan);
						}
					});
					continue;
				}
				//开始前toast 提醒
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								MetroMainAct.this,
								getString(R.string.tip_upload_begin), Toast.LENGTH_SHORT).show();
					}
				});
				//登陆
				SharedPreferences sharedPreferences = getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE, Context.MODE_PRIVATE);
				String url = sharedPreferences.getString(HttpShareLoginAct.EXTRA_URL, "");
				String user = sharedPreferences.getString(HttpShareLoginAct.EXTRA_USER, "");
				String password = sharedPreferences.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
				if(!url.startsWith("http://")){
					url = "http://" + url;
				}
				// On failure, login fills im.text, and the toast appends that text to the generic
				// error.
				final RequestInfo im = new RequestInfo();
				if (!HttpShareApi.login(url, user, password,im)) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getResources().getString(R.string.login_errorhappen) + " " + im.text, Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.wan);
						}
					});
					continue;
				}
				if(!HttpShareApi.checkDirectoryExists(url)){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getResources().getString(R.string.w_failedcreatedir),Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.wan);
						}
					});
					continue;
				}
				// createDirectory fills createDirIo.text with the folder name, which becomes the
				// last part of the remote path below.
				final RequestInfo createDirIo = new RequestInfo();

				if(! HttpShareApi.createDirectory(url, id, createDirIo)){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getResources().getString(R.string.w_failedcreatedir),Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.wan);
						}
					});
					continue;
				}

				//判断上传是否完毕
				if(!HttpShareApi.isUploadIdle(url))
				{
					runOnUiThread(new Runnable() {//弹出提示
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getResources().getString(R.string.w_anoteruploadison),Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.wan);
						}
					});
					continue;
				}
				String uploadUrl;
				if (url.endsWith("/"))
				{
					uploadUrl = url.substring(0, url.length() - 1)+":61726/upload";
				}
				else
				{
					uploadUrl = url+":61726/upload";
				}
				// The count is preset to -1, so unless the upload sets it to exactly 0 the photo
				// counts as failed.
				CountHolder countHolder = new CountHolder();
				countHolder.count = -1;
				if(createDirIo.text.equals(WifiFileLoader.Other))
				{
					FileUploader.upload(uploadUrl, id, categoryFlag + createDirIo.text, MetroMainAct.this, countHolder);
				}
				else
				{
					FileUploader.upload(uploadUrl, id, categoryFlag + createDirIo.text, MetroMainAct.this, countHolder);
				}
				String photoPath=new String(id);
				if(countHolder.count == 0)
				{//等于0表示传输完毕
					runOnUiThread(new Runnable() {
						public void run() {
							sideTip.setPath(false,categoryFlag + createDirIo.text);
							sideTip.showSuccess(categoryFlag);
						}
					});
					
					// After a success the cached photo file is deleted. An interrupt during the
					// short sleep sets the flag again, so the thread ends at its next check.
					File locationFile = new File(photoPath);
					if(locationFile.exists())
					{
						locationFile.delete();//删除缓存
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				else
				{
					runOnUiThread(new Runnable() {// 取消提示框
						public void run() {
							sideTip.showFailure(CameraSource.wan);
						}
					});
				}

			} while (true);
		}

	});
	/**
	 * Same dequeue, interrupt and failure rules as the WAN thread, but it uploads to the device
	 * itself. It needs a login outside the setup wizard and an SD card in Wi-Fi disk mode, and it
	 * creates the folders through WifiFileLoader instead of the HTTP share API.
	 */
	public Thread lanUploadThread = new Thread(new Runnable() {

		@Override
		public void run() {
			final String categoryFlag = "/"+WifiFileLoader.photosFolderName+"/";
			String id = null;
			do {
				synchronized (cameraLanQueue) {
					do {
						id = cameraLanQueue.removeFirst();
						if (id == null)
							try {
								cameraLanQueue.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								break;
							}
					} while (id == null);
				}
				if (Thread.currentThread().isInterrupted()) {// 中断时退出线程
					return;
				}
				if(!UiUtils.isNetworkAvailable(MetroMainAct.this)){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
							sideTip.showFailure(CameraSource.lan);
						}
					});
					continue;
				}
				
				// When logged out, or while the setup wizard is active, the else branch only shows
				// a "device not ready" toast and the failure tip.
				if(isLoggedIn()&&!MainActivity.isSetupWizardMode()){
					if(!hasSdCard()){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										MetroMainAct.this,
										getString(R.string.camera_upload_sd_not_exist), Toast.LENGTH_SHORT).show();
								sideTip.showFailure(CameraSource.lan);
							}
						});
						continue;
					}
					if(!isWifiDiskMode()){
						runOnUiThread(new Runnable() {
							public void run() {
								// When the card is not in Wi-Fi disk mode, a dialog appears
								// instead of a toast. Its confirm button only closes it.
								AlertDialog.Builder show = new AlertDialog.Builder(MetroMainAct.this);
								show.setMessage(R.string.sd_mode_need_swich_from_local);
					            show.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
					              }
					            });
					            AlertDialog create = show.create();
					            create.show();
								sideTip.showFailure(CameraSource.lan);
							}
						});
						continue;
					}
					
					final RequestInfo createDirIo = new RequestInfo();
					// Stays null unless createFolder succeeds and fills in the folder name used
					// below.
					createDirIo.text = null;
					runOnUiThread(new Runnable() {//开始时弹出提示框
						public void run() {
							Toast.makeText(
									MetroMainAct.this,
									getString(R.string.tip_upload_begin), Toast.LENGTH_SHORT).show();
						}
					});
					if(!WifiFileLoader.createPhotosFolder()){
						runOnUiThread(new Runnable() {//弹出提示
							public void run() {
								Toast.makeText(
										MetroMainAct.this,
										getResources().getString(R.string.w_failedcreatedir),Toast.LENGTH_LONG).show();
								sideTip.showFailure(CameraSource.lan);
							}
						});
						continue;
					}
					if(!WifiFileLoader.createFolder(id,createDirIo)){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										MetroMainAct.this,
										getResources().getString(R.string.w_failedcreatedir),Toast.LENGTH_LONG).show();
								sideTip.showFailure(CameraSource.lan);
							}
						});
						continue;
					}
					//判断上传是否完毕
					if(!WifiFileLoader.isUploadDone())
					{
						runOnUiThread(new Runnable() {//弹出提示
							public void run() {
								Toast.makeText(
										MetroMainAct.this,
										getResources().getString(R.string.w_anoteruploadison),Toast.LENGTH_LONG).show();
								sideTip.showFailure(CameraSource.lan);
							}
						});
						continue;
					}
					String serverUrl = MainActivity.getServerUrl();
					String uploadUrl = serverUrl.substring(0, serverUrl.length() - 1)+":61726/upload";

					CountHolder countHolder = new CountHolder();
					countHolder.count = -1;
					if(createDirIo.text.equals(WifiFileLoader.Other))
					FileUploader.upload(uploadUrl, id, categoryFlag + createDirIo.text, MetroMainAct.this, countHolder);
					else
						FileUploader.upload(uploadUrl, id, categoryFlag + createDirIo.text, MetroMainAct.this, countHolder);
					String photoPath=new String(id);
					// The same completion rule as the WAN thread: a count of 0 means done, and the
					// cached photo is deleted. setPath receives true here, for the LAN source.
					if(countHolder.count == 0)
					{//等于0表示传输完毕
						runOnUiThread(new Runnable() {
							public void run() {
								sideTip.setPath(true,categoryFlag + createDirIo.text);
								sideTip.showSuccess(categoryFlag);
							}
						});
						
						File locationFile = new File(photoPath);
						if(locationFile.exists())
						{
							locationFile.delete();//删除缓存
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					else
					{
						runOnUiThread(new Runnable() {// 取消提示框
							public void run() {
								sideTip.showFailure(CameraSource.lan);
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MetroMainAct.this,
									R.string.tip_upload_device_not_ok,
									Toast.LENGTH_SHORT).show();
							sideTip.showFailure(CameraSource.lan);
						}
					});
				}

			} while (true);
		}

	});
	
	/**
	 * Set to the item type that a logged-out user picked in openQuickSetup, the camera item or the
	 * about item.
	 */
	int menuSelection = ItemType.None.ordinal();
	
	/**
	 * The ordinals are the request codes passed with startActivityForResult and checked in
	 * onActivityResult: add shortcut is 0, LAN camera is 1 and WAN camera is 2.
	 */
	public static enum ActivityRequest {
		act_add_shortcut, act_lan_camera, act_wan_camera, act_lan_cache, act_wan_cache
	}

	boolean loginPending = false;

	/**
	 * Resumes the heartbeat and the poller that onStop paused. The null checks are needed because
	 * the service binds later and the poller is created in afterInit.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		if (heartbeatService != null)
			heartbeatService.resume();
		if (statusPoller != null)
			statusPoller.resumePolling();
	}

	@Override
	protected void onPause() {
		// Clearing resumed keeps handleFotaState from opening the FOTA page and onHeatServiceBound
		// from resuming the heartbeat while this screen is not in front.
		super.onPause();
		resumed = false;
	}

	@Override
	public void onStop() {
		// Status traffic is paused only at onStop, so it keeps running while the screen is merely
		// paused.
		super.onStop();
		if (heartbeatService != null)
			heartbeatService.pause();
		if (statusPoller != null)
			statusPoller.pause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the single receiver, which covers both filters from registerNetworkReceiver,
		// and clears the App's reference to this activity.
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		((App) this.getApplicationContext()).setMetroActivity(null);
		// An interrupt wakes a thread blocked in wait() with InterruptedException so that it
		// exits. A thread busy uploading exits at its next interrupted check.
		lanUploadThread.interrupt();
		synchronized (cameraLanQueue) {
			cameraLanQueue.notify();
		}
		wanUploadThread.interrupt();
		synchronized (cameraWanQueue) {
			cameraWanQueue.notify();
		}
		// Removes the "home_page_heat" listener this screen added in onHeatServiceBound, then
		// stops the poller and releases the shared home state and the wave animation.
		this.unregisterHeartbeat();
		statusPoller.interrupt();
		HomeState.release();
		waveView.stopAnimation();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private RelativeLayout rootLayout = null;
	private PopupWindow menuPopup = null;
	private LoginDialog loginDialog = null;

	private LoginPanel loginPanel = null;

	/**
	 * The status login code that means logged in; isLoggedIn and applyLoginStatus compare against
	 * it.
	 */
	private static final int LOGIN_STATUS_ISLOGGINGIN = 18;

	// 未连接设备时提示并返回 true
	private boolean checkDeviceConnected() {
		if (deviceConnected)
			return false;
		Toast.makeText(this, getResources().getString(R.string.w_devicenotconnected), Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Toggles the session. When logged in it starts a LogoutThread, whose outcome reaches
	 * onResult; when logged out it opens the login dialog.
	 */
	public void handleLoginClick() {
		if (checkDeviceConnected())
			return;
		
		if(isLoggedIn()){
			loginPending = true;
			
			LogoutThread thread = new LogoutThread(this);
			thread.start();

		}else{
			loginPending = false;
			requireLogin();
		}
		
	}

	public void openMobileSetup() {
		CommonActNewActionBarWay.launchActivity(SetMobileLayout.class.getName(),MetroMainAct.this);
	}
	/*打开文件管理器*/

	public void openFileManager() {
		if (checkDeviceConnected())
			return;
		
		if(isLoggedIn()){
			String serverUrl = "http://"+NetworkConfig.getRouterIp()+"/";
			MainActivity.setServerUrl(serverUrl);
			Intent fileIntent = new Intent(MetroMainAct.this,FileAct_Imi.class);
			 fileIntent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
			 BaseTheme.getInstance().startWithAnim(this, fileIntent);
		}else
		{
			requireLogin();
		}
	}
	
	public void openStatus() {
		Intent intent = new Intent(MetroMainAct.this,CommonActivity.class);
		intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_STATUS.ordinal());
		BaseTheme.getInstance().startWithAnim(this, intent);
	}
	
	/*打开快速设置页面*/

	public void openQuickSetup() {
		
		if (checkDeviceConnected())
			return;
		
		if(isLoggedIn()){
			if(UiUtils.environment == ServerEnv.prod_LTE){
				Intent intent = new Intent(MetroMainAct.this,Preferencetest.class);
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				Intent intent = new Intent(MetroMainAct.this, QuickSetupAct.class);
				intent.putExtra("mode", (byte)1);
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}
		}else{
			// When not logged in, this records the wanted item and opens the login dialog.
			loginPending = false;
			menuSelection = ItemType.setting.ordinal();
			requireLogin();
		}
		
	}
	
	@Override
	public void onResult(boolean result, String source) {
		if (result){
			Toast.makeText(this, getResources().getString(R.string.w_loggedin), Toast.LENGTH_SHORT).show();
			quickAccess.setLoggedIn(result);
			mainMetro.setLoginStatus(result);
		}
		else{
			quickAccess.setLoggedIn(result);
			mainMetro.setLoginStatus(result);
			if(source == LeftPage.judgeOnOffKey)
				Toast.makeText(this, getResources().getString(R.string.w_loggedoutsuccessfully), Toast.LENGTH_SHORT).show();
		}
		
	}

	public boolean loginActive = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode ==ActivityRequest.act_add_shortcut.ordinal()){
			if(data == null) return;
			if(resultCode == RESULT_OK){
				int position = data.getIntExtra("Position", -1);
				int type =  data.getIntExtra("CONTENT", -1);
				if(position == -1 || type == -1) 
					return;
				if(quickAccess.containsItemType(type)){
					return;
				}
				quickAccess.setItemType(position, type);
			}
		}else if (requestCode == ActivityRequest.act_lan_camera.ordinal()){
			if(resultCode == RESULT_OK){
				// The photo path comes from UiUtils.cameraPhotoPath, not from the returned intent. A
				// path whose file is missing is rejected before it is queued.
				String photoPath = new String(UiUtils.cameraPhotoPath);
				File file = new File(photoPath);
				if (!file.exists()) {
					Toast.makeText(
							this,
							getResources().getString(R.string.w_failedtotakephoto),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// notify must run while the queue's monitor is held, hence the synchronized block.
				// It wakes the LAN thread if that thread is waiting on an empty queue.
				cameraLanQueue.addLast(photoPath);
				synchronized(cameraLanQueue)
				{
					cameraLanQueue.notify();
				}
			}
		}else if (requestCode == ActivityRequest.act_wan_camera.ordinal()){
			if(resultCode == RESULT_OK){
				String photoPath = new String(UiUtils.cameraPhotoPath);
				File file = new File(photoPath);
				if (!file.exists()) {
					Toast.makeText(this,getResources().getString(R.string.w_failedtotakephoto),Toast.LENGTH_SHORT).show();
					return;
				}
				// Same hand-off as the LAN camera, into the WAN queue and its thread.
				cameraWanQueue.addLast(photoPath);
				synchronized(cameraWanQueue)
				{
					cameraWanQueue.notify();
				}
			}
		
		}
		
	}

	public void updateQuickAccessItem(int position, int type) {
		quickAccess.setItemType(position, type);
	}
	
	/**
	 * Dispatches on an ItemType ordinal. position matters only for the Default slot, where it
	 * tells the shortcut picker which slot to fill. Most items need a login and call requireLogin
	 * otherwise, and several also stop first when checkDeviceConnected reports no device.
	 */
	void onQuickItemClick(int position,int type){
		if(type == ItemType.special_wifi_usrs.ordinal()){
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this,CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.Default.ordinal()){//进入添加快捷方式页面
			Intent intent = new Intent(MetroMainAct.this,CommonPrefrence.class);
			intent.putExtra("CONTENT", CommonPrefrence.ContentType.Add_shortcut.ordinal());
			intent.putExtra("Position",position);
			BaseTheme.getInstance().startWithAnimForResult(MetroMainAct.this, intent, ActivityRequest.act_add_shortcut.ordinal());
		}else if(type == ItemType.Loginout.ordinal()){//进入登陆登出页面
			if (checkDeviceConnected())
				return;
			handleLoginClick();
		}else if(type == ItemType.Status.ordinal()){//进入工作状态页面
			if (checkDeviceConnected())
				return;
			openStatus();
		}else if(type == ItemType.Connection.ordinal()){//网络连接开关页面
			if (checkDeviceConnected())
				return;
			if(isLoggedIn()){
				openMobileSetup();
			}else{
				requireLogin();
			}
		}else if(type == ItemType.wifi_disk.ordinal()){//进入WIFI网盘页面
			if (checkDeviceConnected())
				return;
			if(!isLoggedIn()){//如果没有登陆
				requireLogin();
				return;
			}
			
			// sdState 0 shows the no-SD-card dialog. sdState 2 shows the "needs Wi-Fi storage"
			// dialog. Only the other values reach SdActivity.
			if (!hasSdCard())
			{
				new MessageDialog(activity).setMessage(R.string.w_nosdcard).show();
				return ;
			}
			if (!isWifiDiskMode()){
				new MessageDialog(activity).setMessage(R.string.w_needwifistorage).show();
				return;
			}
			startActivity(new Intent(activity, SdActivity.class));
			this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}else if(type == ItemType.setting.ordinal()){//普通设置页面
			if (checkDeviceConnected())
				return;
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_Settings.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
			
		}else if(type == ItemType.quick_setting.ordinal()){//快速设置页面
			if (checkDeviceConnected())
				return;
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
			
		}else if(type == ItemType.advance_setting.ordinal()){//高级设置菜单
			if(isLoggedIn()){
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, new Intent(MetroMainAct.this, com.zennora.set.Preferencetest_High.class));
			}else{
				requireLogin();
			}
		}else if(type == ItemType.mac_filter_setting.ordinal() || type == ItemType.wps_setting_page.ordinal()){//MAC过滤/WPS页
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", (type == ItemType.wps_setting_page.ordinal() ? ContentType.MACRO_CONTENT_Setting_Advance_WPS
						: ContentType.MACRO_CONTENT_SettingMACFilterSetting).ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.fota.ordinal()){//FOTA页
			if(isLoggedIn()){
				// FOTA opens only when connectionState is 9, or when the extender reports
				// COMPLETED with an IP that is neither null nor "0". applyHomeStatus stores an
				// empty IP and state when there is no extender, so that case is blocked unless the
				// state is 9.
				if(connectionState!=9&&(!"COMPLETED".equals(wpaState)||extenderIp==null||extenderIp.equals("0")) )
				{
					new MessageDialog(activity).setMessage(activity.getString(R.string.w_needconnectnetwork)+"!")
					.setButton(0, null).show();
					return;
				}
				
				Log.v("ADDC", "be fota called-----------------");
				Intent intent = new Intent(this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_FOTA.ordinal());
				BaseTheme.getInstance().startWithAnim(this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.wifi_camera.ordinal()){//拍照上传
			// With no device connected, the camera opens at once with no login. With a device
			// connected, a login is required first.
			if(!deviceConnected){
				//本地拍照
				MediaListLoader.launchCamera(this);
				return;
			}
			if(isLoggedIn()){
				//WIFI网络拍照
				MediaListLoader.launchCamera(this);
			}else{
				loginPending = false;
				 menuSelection = ItemType.wifi_camera.ordinal();
				 requireLogin();
			}
		}else if(type == ItemType.about.ordinal()){
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_ABOUT.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				 loginPending = false;
				 menuSelection = ItemType.about.ordinal();
					requireLogin();
			}
		}else if(type == ItemType.parent_control.ordinal()){//家长控制
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_Setting_Parental_Controls.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.admin_setting.ordinal()){//ADMIN配置页
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.network_setting.ordinal()){//网络设置
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.wifi_setting.ordinal()){//WIFI设置
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.pin_page.ordinal()){//PIN页
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type == ItemType.sms.ordinal()){//MESSAGE页
			if(isLoggedIn()){
				Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
				intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMSLayout.ordinal());
				BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
			}else{
				requireLogin();
			}
		}else if(type==ItemType.wps_pbc.ordinal()){//WPS 一键连接
			if (checkDeviceConnected())
				return;
			if(isLoggedIn()){
				SetWPSLayout.showPbcDialog(this);
			}else{
				requireLogin();
			}
		}else if(type==ItemType.http_share.ordinal()){//HTTP 共享
			// HTTP share, the next content page and the internet camera need neither a connected
			// device nor a login. The internet camera uses the WAN request code, so its photo goes
			// to cameraWanQueue.
			BaseTheme.getInstance().startWithAnim(MetroMainAct.this, new Intent(MetroMainAct.this, HttpShareLoginAct.class));
		}else if(type==ItemType.quick_my_smartfren.ordinal()){//My Smartfren 页
			Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
			intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_MYSMARFREN.ordinal());
			BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
		}else if(type==ItemType.internet_camera.ordinal()){//拍照上传到外网
			MediaListLoader.launchCamera(this, ActivityRequest.act_wan_camera.ordinal());
		}
	}
	private void requireLogin(){
		showLoginDialog();
	}
	
	public static void gloSetSmartBg(View view) {
	    view.setBackgroundResource(R.drawable.login_801);//设置背景
	}
	  
	  public static void gloSetSmartBgForLoginPage(View view)
	  {
	    view.setBackgroundResource(R.drawable.login_801);
	  }
	  
	  public static void gloSetSmartBgAlpha(View view)
	  {
	    view.setBackgroundColor(-1);
	  }
	
	  @SuppressLint("NewApi")
	public static String getFilePathFromUri(Context context, Uri uri) {
	    Uri contentUri = null;
	    if ((context == null) || (uri == null))
	      return null;
	    if ((Build.VERSION.SDK_INT >= 19) && (DocumentsContract.isDocumentUri(context, uri)))
	    {
		  String sVersion = "\r\nVERSION:" + Build.VERSION.SDK_INT + "\n\ris" + "DocumentUri=true";
	      if (isExternalStorageDocument(uri))
	      {
	        String str1 = sVersion + "\r\n-------------isExternalStorageDocument";
	        try {
				FileUploader.writeErrorLog(str1);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // The document id has the form "volume:relative/path". Example: "primary:DCIM/a.jpg"
	        // becomes the external storage directory plus "/DCIM/a.jpg". A volume other than
	        // primary falls through to the final null.
	        String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
	        if ("primary".equalsIgnoreCase(idParts[0])){
	          return Environment.getExternalStorageDirectory() + "/" + idParts[1];
	        }
	     }else{
	        if (isDownloadsDocument(uri))
	        {
	          String str4 = sVersion + "\r\n-------------isDownloadsDocument";
	          try {
				FileUploader.writeErrorLog(str4);
			} catch (IOException e) {
				e.printStackTrace();
			}
	          String documentId = DocumentsContract.getDocumentId(uri);
	          // The Downloads document id is parsed as a long. A "raw:" id already holds the path,
	          // and any other non-numeric id gives null.
	          if (documentId.startsWith("raw:"))
	            return documentId.substring(4);
	          try {
	            return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(documentId).longValue()), null, null);
	          } catch (NumberFormatException e) {
	            return null;
	          }
	        }
	        if (isMediaDocument(uri))
	        {
	          String str2 = sVersion + "\r\n-------------isMediaDocument";
	          try {
	        	FileUploader.writeErrorLog(str2);
			  } catch (IOException e) {
				e.printStackTrace();
			  }
	          // Example: the id "image:42" selects the images content URI and queries the row
	          // whose _id is 42. Any type other than image, video or audio returns null.
	          String[] s = DocumentsContract.getDocumentId(uri).split(":");
	          String type = s[0];
	          String str5 = str2 + "\r\n>>>type=" + type;
	          if ("image".equals(type))
	          {
	            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	          }
	          else if ("video".equals(type))//上传视频的
	          {
	            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	          }
	          else if ("audio".equals(type))//上传音频的
	          {
	            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	          }
	          if (contentUri == null)
	            return null;
	          String localUri = getDataColumn(context, contentUri, "_id=?", new String[] { s[1] });
	          String str6 = str5 + "\r\n***" + localUri;
	          try {
	          	FileUploader.writeErrorLog(str6);
	          } catch (IOException e) {
	          	e.printStackTrace();
	          }
	          return localUri;
	        }  
	      }
	    }else {
	      if ("content".equalsIgnoreCase(uri.getScheme()))
	      {
	        // For the photos provider authority, the last path segment is returned as it stands,
	        // without a query.
	        if (isGooglePhotosUri(uri))
	        {
	          return uri.getLastPathSegment();
	        }
	        String str7 = getDataColumn(context, uri, null, null);
	        String sLog = "\r\n-------------'content:'// head" + "\r\n***" + str7;
	        try {
	   	     FileUploader.writeErrorLog(sLog);
	   	     } catch (IOException e) {
	   	     e.printStackTrace();
	   	     }
	        return str7;
	      }
	      if ("file".equalsIgnoreCase(uri.getScheme()))
	      {
	        try {
				FileUploader.writeErrorLog("\r\n-------------'file:'// head");
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return uri.getPath();
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Returns the _data column of the first row that matches, or null when the query gives no
	   * cursor or no rows. getColumnIndexOrThrow throws if the provider has no _data column. The
	   * finally block closes the cursor on every path, including that exception.
	   */
	  public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	   {
	    String[] projection = { "_data" };
	    Cursor cursor = null;
	    try
	    {
	      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	      if ((cursor == null) || (!cursor.moveToFirst()))
	        return null;
	      return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
	    }
	    finally
	    {
	      if (cursor != null)
	    	  cursor.close();
	    }
	  }
	  
	  public static boolean isExternalStorageDocument(Uri uri)
	   {
	    return "com.android.externalstorage.documents".equals(uri.getAuthority());
	  }
	  
	  public static boolean isDownloadsDocument(Uri uri)
	   {
	    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	  }
	  
	  public static boolean isMediaDocument(Uri uri){
	    return "com.android.providers.media.documents".equals(uri.getAuthority());
	  }
	  
	public static boolean isGooglePhotosUri(Uri uri){
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
		}

	private int selectedIndex = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && menuPopup != null && menuPopup.isShowing()){
			dismissPopupMenu();
			return true;
		}
		 return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts 2000 ms in the past, so the first back press is measured against an interval that has
	 * already run out.
	 */
	long lastBackPressTime = System.currentTimeMillis() - 2000;

	@Override
	public void onBackPressed() {
		 if(System.currentTimeMillis() - lastBackPressTime >2000){
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
			 lastBackPressTime = System.currentTimeMillis();
		 }else{
			 super.onBackPressed();
		 }
	}

	@Override
	public void buildLayout() {
		setContentView(R.layout.activity_main1);
		this.rootLayout = (RelativeLayout) findViewById2(R.id.root);
		// The status page fills one screen; the quick-access slots and the tile homes follow below.
		findViewById2(R.id.dashPage).getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
		
		View topInsetView= findViewById2(R.id.btnTop);
		View bottomInsetView= findViewById2(R.id.btnBottom);
		this.menuButton = findViewById2(R.id.btnMenu);
		this.fotaButton = findViewById2(R.id.btnFota);
		this.noDeviceText = this.findTextViewById(R.id.tvNoDevice);
		this.autoUpdatingText = this.findTextViewById(R.id.tvAutoUpdating);
		View logoView =findViewById2(R.id.logo);
		 this.statusView = findViewById2(R.id.vgStatus);
		 pukButton = findViewById2(R.id.btnPuk);
		 pinButton = findViewById2(R.id.btnPin);
		 noUimIcon = findViewById2(R.id.ivNoUim);
		 extenderIcon = findViewById2(R.id.ivExtender);
		 noSdcardIcon = findViewById2(R.id.ivNoSdcard);
		 wifiOnIcon = findViewById2(R.id.ivWifiOn);
		 // These casts rely on the child order in the layout: signal text then icon, battery icon
		 // then percent, the MSISDN text at index 1, and usage and time at indexes 2 and 3.
		 msisdnGroup = findViewGroup(R.id.tvMsisdn);
		 trafficGroup = findViewGroup(R.id.traffic);
		 signalGroup = findViewGroup(R.id.ivSingal);
		 signalText = (TextView)this.signalGroup.getChildAt(0);
		 signalIcon = (ImageView)this.signalGroup.getChildAt(1);
		 batteryGroup = findViewGroup(R.id.ivBattery1);
		 batteryIcon = (ImageView)this.batteryGroup.getChildAt(0);
		 batteryPercentText = (TextView)this.batteryGroup.getChildAt(1);
		 
		 msisdnText = (TextView)this.msisdnGroup.getChildAt(1);
		 msisdnGroup.setVisibility(View.INVISIBLE);
		 totalUsageText = (TextView)this.trafficGroup.getChildAt(2);
		 totalTimeText = (TextView)this.trafficGroup.getChildAt(3);
		 homeChips = findViewById2(R.id.vgHomeChips);

		 homeButton1 = (WdgButtonTin)findViewById2(R.id.btn1);
		 homeButton2 =(WdgButtonTin)findViewById2(R.id.btn2);
		 homeButton3 =(WdgButtonTin)findViewById2(R.id.btn3);
		 homeButton4 =(WdgButtonTin)findViewById2(R.id.btn4);

		 ssidLayout = (LinearLayout) findViewById2(R.id.home_ll_ssid);
		 
		 this.ssidText = (TextView) findViewById(R.id.home_tv_ssid);
		 this.passwordText = (TextView) findViewById(R.id.home_tv_pwd);
		
/*打印屏幕高度*/
Log.v("ADDC", "打印高度："+ScreenInsets.bottomInset);
		// initMenuItems reads the home buttons found just above. initMenuViews sets waveGroup,
		// which the deferred callback from initLogoLayout later measures.
		initMenuItems();
		initMenuViews();
		
		initLogoLayout(logoView);//动态改变布局高度
		topInsetView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenInsets.visibleTop));
		bottomInsetView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenInsets.bottomInset));

		buildPopupMenu();
		invisibleViews(autoUpdatingText, signalText);
		
		cspnText = (TextView) findViewById2(R.id.home_tv_cspn);
		// The tip bar is 56 dp tall, scaled by density, and sits above the bottom inset at the
		// bottom of the root layout. The upload threads report success and failure through it.
		sideTip = new SideTipLayout_Camera(this);//初始化sidetip
		sideTip.setText(activity.getString(R.string.w_photouploadsuccess));
		int tipHeight = ScreenDimens.dpToPx(ScreenDimens.getInstance(activity).density * 56);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,tipHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = ScreenInsets.bottomInset;
		  this.rootLayout.addView(sideTip, lp);
		  // Example: a screen 1080 px wide caps the SSID, password and MSISDN lines at 864 px.
		  int maxWidth = (int) (ScreenMetrics.getInstance(this).screenWidth * 4.0f / 5);
		  ssidText.setMaxWidth(maxWidth);
		  passwordText.setMaxWidth(maxWidth);
		  msisdnText.setMaxWidth(maxWidth);

		  initSignalViews();//初始化信号等
		  initClickListeners();//点击事件

		  // The quick-access strip comes first, then two tile pages, each one screen height tall,
		  // inside the dashboard column.
		  int pageHeight = getResources().getDisplayMetrics().heightPixels;
		  LinearLayout dashContent = (LinearLayout) findViewById2(R.id.dashContent);
		  quickAccess = new QuickAccessLayout(this);
		  dashContent.addView(quickAccess);
		  mainMetro = new MainMetro_Cpy(this);
		  dashContent.addView(mainMetro, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight));
		  dashContent.addView(new MainMetro(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight));
		  
		  // A DeviceStatus passed in the "home_status" extra is applied at once. Without it, the
		  // screen starts in the no-device state until the first heartbeat status arrives.
		  if(!getIntent().hasExtra("home_status")){
			  this.showDeviceDisconnected();
		  }else{
			  DeviceStatus status = new DeviceStatus();
			  status = (DeviceStatus) getIntent().getExtras().get("home_status");
			  this.applyHomeStatus(status);
		  }
		
	}
	/**
	 * The wave group holds the animated wave as child 0 and, inside child 1, two texts at indexes
	 * 1 and 2. The square size is then forced in code and centred in its parent.
	 */
	private void initMenuViews() {
		ScreenDimens dimens = ScreenDimens.getInstance(activity);
		
		waveGroup = findViewGroup(R.id.wave);
		waveView = (BLWWave)waveGroup.getChildAt(0);
		this.waveTextA = (TextView)((ViewGroup)waveGroup.getChildAt(1)).getChildAt(1);
		this.waveTextB = (TextView)((ViewGroup)waveGroup.getChildAt(1)).getChildAt(2);
		
		waveView.startAnimation();
		
		// The wave is a square whose side is 3/4 of the shorter screen side. Example: 1080x1920 px
		// gives 810 px.
		int width = ScreenDimens.dpToPx((dimens.screenWidth > dimens.screenHeight ? dimens.screenHeight : dimens.screenWidth) / 4.0F * 3.0F);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		waveGroup.setLayoutParams(params);
	}

	/**
	 * Uses the first keyboard-height callback as a one-time hook: the logo is adjusted once and
	 * the watcher is removed right away.
	 */
	private void initLogoLayout(final View logoView) {
		KeyboardHelper.watch(activity, new KeyboardHelper.HeightListener() {
			@Override
			public void onHeightChanged(int keyboardheight) {
				adjustLogoHeight(logoView);
				KeyboardHelper.unwatch(activity);
			}
		});
	}
	/**动态调整 logo view 的高度*/
	private void adjustLogoHeight(final View logoView) {
		// Both positions come from getLocationInWindow, so they are in the same coordinates.
		// Example: the logo at y=100 with height 400 and the wave at y=420 gives 420 < 500, so the
		// logo height becomes 320 plus 10 dp. If the wave starts at or below the logo's bottom,
		// nothing changes.
		int[] logoInt = getLocationOnScreen(logoView);
		int[] wavePInt = getLocationOnScreen(waveGroup);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
				int lH = layoutParams.height;
				Logger.info("------位置点位:logoInt=[" + logoInt[0] + "," + logoInt[1] + "],wavePInt="
						+ "[" + wavePInt[0] + "," + wavePInt[1] + "]");
				ScreenMetrics metrics = ScreenMetrics.getInstance(activity);
				if(wavePInt[1] < logoInt[1] + lH){
					layoutParams.height = wavePInt[1] - logoInt[1] + metrics.size10dp;
					logoView.setLayoutParams(layoutParams);
				}
	}

	/**
	 * Shows the "no device" text, hides every status element and resets the login state, which
	 * blocks device actions until the next setConnectionState.
	 */
	public void showDeviceDisconnected() {
		showViews(new View[]{ noDeviceText});
		invisibleViews(menuButton,fotaButton,homeChips,statusView,pinButton,pukButton,waveGroup,autoUpdatingText,msisdnGroup,ssidLayout,cspnText);
		
		if (loginDialog != null)
			loginDialog.reset();
		resetLoginState();
	}
	
	/** Shows the MSISDN line (the SIM's phone number, or a waiting/unknown text). */
	public void showMsisdn(String msisdn) {
		msisdnText.setText(msisdn);
		showViews(msisdnGroup);
	}

	/**
	 * Used for the FOTA states that applyHomeStatus handles by showing only the auto-updating
	 * text. Unlike the disconnected view, it leaves the MSISDN group and the extender and SD icons
	 * as they were.
	 */
	public void showDeviceConnectedView(){
		showViews(new View[]{autoUpdatingText});
		invisibleViews(menuButton,fotaButton,homeChips,statusView,pinButton,pukButton,waveGroup,noDeviceText,ssidLayout,cspnText);
		if (loginDialog != null)
			loginDialog.reset();

		resetLoginState();
	}

	/**
	 * Clears the connection flag and the cached counters, disables the login panel and closes the
	 * popup. loginState is not touched here.
	 */
	private void resetLoginState() {
		deviceConnected = false;
		networkChangeFlag = 0;
		selectedIndex = -1;
		lastFotaState = 0;

		loginPanel.resetViews();
		if (menuPopup != null && menuPopup.isShowing())
			dismissPopupMenu();
	}
	private int connectionState;
	/**
	 * Code 9 puts the wave in mode one and labels the connect row with the disconnect text; any
	 * other code uses mode three and the connect text. It also marks the device as connected and
	 * shows the status group.
	 */
	public void setConnectionState(int status)
	{
		deviceConnected = true;
		connectionState = status;
		
		if(status == 9){
			waveView.useModeOne();
			connectText.setText(R.string.connection_dialhang_disconnect);
		}else{
			waveView.useModeThree();
			connectText.setText(R.string.connection_dialhang_connect);
		}
		invisibleViews(new View[]{noDeviceText,autoUpdatingText});
		showViews(statusView,homeChips,menuButton,waveGroup,ssidLayout,cspnText);
		loginPanel.enableViews();
	}
	
	boolean resumed = false;

	/**
	 * Despite its name, it returns window coordinates through getLocationInWindow.
	 * adjustLogoHeight compares two results of this same call.
	 */
	public static int[] getLocationOnScreen(View view){
		int[] outLocation = new int[2];
		view.getLocationInWindow(outLocation);
		Logger.info("输出int[]={"+outLocation[0] + "," +outLocation[1] + "}");
		return outLocation;
	}

	/**
	 * The item type picked through onMenuAction, kept so that applyLoginStatus can open it once a
	 * login succeeds. -1 means nothing is pending.
	 */
	private int loginIndexRecord = -1;
		
		private void initSignalViews(){
			// The extender icon is a text view in the icon font from the app's assets, showing a
			// single glyph. Tapping it opens a dialog with the extender SSID and IP stored by
			// applyHomeStatus.
			extenderIconText = (TextView)((ViewGroup)extenderIcon).getChildAt(0);
			Typeface fontFromAsset = Typeface.createFromAsset(activity.getAssets(),
					"Flat-UI-Icons.ttf");
			extenderIconText.setTypeface(fontFromAsset);
			char CHARS[] = {0xe039};
			String iconChar = String.copyValueOf(CHARS);
			extenderIconText.setTextColor(Color.WHITE);
			extenderIconText.setText(iconChar);
			extenderIconText.setClickable(true);
			extenderIconText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramAnonymousView) {
						WifiExtenderDialog extenderDialog = new WifiExtenderDialog(activity);
						extenderDialog.setOnOkButtonClickedListener(null);
						extenderDialog.show();
						extenderDialog.setSsidAndIp(extenderSsid,extenderIp);
					}
				});

		}
		private void initClickListeners(){
			
			// Setting a listener makes this view clickable, so a tap on it stops there and does
			// nothing.
			findViewById2(R.id.iconX).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			this.menuButton.setOnClickListener(new MenuClickListener());
			this.fotaButton.setOnClickListener(new MenuClickListener());
			this.pukButton.setOnClickListener(new MenuClickListener());
			this.pinButton.setOnClickListener(new MenuClickListener());
		}
		public void initMenuItems(){
			// The ids 40 to 43 given to the buttons here are the ones onMenuAction maps to quick
			// setting, users, Wi-Fi disk and about.
			setupMenuItem(homeButton1,quickMenuIcons[0], R.string.leftmenu_quicksetting, 40);
			setupMenuItem(homeButton2,quickMenuIcons[1], R.string.title_users, 41);
			setupMenuItem(homeButton3,quickMenuIcons[2], R.string.title_wifidisk, 42);
			setupMenuItem(homeButton4,quickMenuIcons[3], R.string.title_device_information, 43);
			
			initLayoutObserver();
		}
		private void initLayoutObserver() {
			// Runs once, on the first global layout: it copies button 4's measured height onto
			// button 2, then removes itself so later layouts do not repeat it.
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					//第四个按钮的高度
					int height = homeButton4.getHeight();
					//设置第二个按钮的高度与第四个一致
					Logger.debug("4打印高度 ：" + homeButton4.getHeight()  +"----2的高度 ："+ homeButton2.getHeight());
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)homeButton2.getLayoutParams();
					layoutParams.height = height;
					homeButton2.setLayoutParams(layoutParams);
					Logger.debug("4打印高度 ：" + height  +"----新2的高度 ："+ homeButton2.getHeight());
					rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		/**
		 * Expects the parent's child 0 to be a group holding an icon and a title, and child 1 to
		 * be a separate text view. Only the users button (id 41) shows that second text; it also
		 * keeps the count set from status.userCount.
		 */
		private void setupMenuItem(ViewGroup parent, 
				int iconResId, int titleResId, int id) {
			ViewGroup viewGroup = (ViewGroup)parent.getChildAt(0);
			TextView titleView = (TextView)parent.getChildAt(1);
			ImageView imC = (ImageView)viewGroup.getChildAt(0);
			
			imC.setImageDrawable(getTintedDrawable(iconResId, R.color.color_white));
			
			((TextView)viewGroup.getChildAt(1)).setText(activity.getString(titleResId));
			if(id == 41)
			showViews(titleView);
			else
			hideViews(titleView);
			parent.setId(id);
			parent.setOnClickListener(new MenuClickListener());
		}
		
		/**
		 * SRC_IN keeps the icon's shape and paints it with the given color resource.
		 */
		public Drawable getTintedDrawable(int drawable, int color){
			Drawable returnDrawable = ResourcesCompat.getDrawable(getResources(), drawable, null);
			returnDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN));
			return returnDrawable;
		}
		
		@Override
		public void afterInit() {
			handler = new Handler();
			((App) this.getApplicationContext()).setMetroActivity(this);
			lanUploadThread.start();
			wanUploadThread.start();

			initMetroMenus();
			registerNetworkReceiver();
			// StatusPoller reads the status each second and looks up the MSISDN line.
			statusPoller = new StatusPoller();
			statusPoller.lock = new Object();
			statusPoller.activity = this;
			statusPoller.start();
		}

		/**
		 * Maps click ids to actions. The popup items 0 to 5 use their index in menuIcons, 10 is the FOTA
		 * button, 20 is PIN/PUK, 40 to 43 are home buttons, 60 is login, 62 is connect and 63 opens the
		 * menu.
		 */
		public void onMenuAction(int id) {
			// Any action other than login clears a pending record. The block after the switch then
			// records the new item type, or -1 when the id maps to none, including login itself.
			if (id != 60 && loginIndexRecord != -1) {
				loginIndexRecord = -1;
			}
			
		    int index =  -1;
			switch (id) {
			case 0:
				index = ItemType.wifi_setting.ordinal();
				break;
			case 1:
				index = ItemType.network_setting.ordinal();
				break;
			case 2:
				index = ItemType.admin_setting.ordinal();
				break;
			case 3:
				index = ItemType.sms.ordinal();
				break;
			case 4:
				index = ItemType.fota.ordinal();
				break;
			case 5:
				checkNetworkSetting2();
				break;
			case 10:
				index = ItemType.fota.ordinal();
				break;
			case 20://PIN 页面
				index =ItemType.pin_page.ordinal();
				break;
			case 40:
				index = ItemType.quick_setting.ordinal();
				break;
			case 41:
				index = ItemType.special_wifi_usrs.ordinal();
				break;
			case 42:
				index = ItemType.wifi_disk.ordinal();
				break;
			case 43:
				index = ItemType.about.ordinal();
				break;
			case 60:
				if (!loginActive) {
					showLoginDialog();
				} else {
					loginPanel.performLogout();
				}
				break;
			case 62:
				checkNetworkSetting2();
				break;
			case 63:
				showPopupAt(rootLayout);
				break;
			}
			
			// Recording the index before onQuickItemClick lets a choice made while logged out be
			// replayed by applyLoginStatus after the login succeeds. Example: tapping button 42
			// while logged out records the wifi_disk ordinal and opens the login dialog.
			if (index == -1){
				loginIndexRecord = -1;
			}
			else{
				loginIndexRecord = index;
			}
			
			if(index != -1){
				onQuickItemClick(0, index);
			}
			
		}
		
		/**
		 * The popup rows are built from menuIcons and menuTitles, which are read in parallel, and
		 * each row's id is its index. Index 5 is the connect row, found by its icon in
		 * createMenuItemView.
		 */
		public static final int[] menuIcons = { R.drawable.setting_iv_wifi,
				R.drawable.setting_iv_network, R.drawable.setting_iv_admin,
				R.drawable.home_messages1,
				R.drawable.slidemenu_icon_update,
				R.drawable.homepage_network_connected
				};
		public static final int[] quickMenuIcons = {
			R.drawable.left_v_quick_setting, 
			R.drawable.left_v_users_list, 
			R.drawable.slidemenu_icon_wifidisk,
			R.drawable.slidemenu_icon_info
			};
		public static final int[] menuTitles = { R.string.title_wifi_setting,
				R.string.title_network_setting, R.string.setting_admin,
				R.string.title_messages,R.string.title_online_update,
				R.string.connection_dialhang_disconnect
				};

		@SuppressLint("InflateParams") 
		private void buildPopupMenu() {
			if (menuPopup != null)
				return;
			
			ScreenDimens dimens = ScreenDimens.getInstance(activity);
			float density = dimens.density;
			
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.activity_main1_menu, null);
			this.menuPopup = new PopupWindow(contentView,
					ScreenDimens.dpToPx(density * 220),
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			menuPopup.setContentView(contentView);
			menuPopup.setTouchable(true);
			menuPopup.setOutsideTouchable(true);
			
			// A fully transparent background drawable is set because PopupWindow needs one for
			// outside touches to close it on older platform versions.
			ColorDrawable cd = new ColorDrawable(0x0000);
			menuPopup.setBackgroundDrawable(cd);

			// Restores the window alpha when the popup closes by an outside touch. The repeated
			// dismiss call on a popup that is no longer showing does nothing.
			menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					MetroMainAct.this.dismissPopupMenu();
				}
			});
			menuPopup.setAnimationStyle(R.style.popwindow_anim_style);
			
			LinearLayout root = findLinearLayout(contentView, R.id.root);
			root.setLayoutParams(new ViewGroup.LayoutParams(ScreenDimens.dpToPx(dimens.screenWidth/3.0F*2.0F), ViewGroup.LayoutParams.MATCH_PARENT));
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			
			RelativeLayout loginPlace = (RelativeLayout) findViewInChild(contentView,R.id.loginPlace);
			
			loginPlace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenDimens.dpToPx(dimens.screenWidth/3.0F*2.0F+ScreenInsets.visibleTop)));
			View user = findViewInChild(contentView,R.id.user);

			ImageView cornerView = findImageView(contentView, R.id.userImg1);
			// Both the user area and its corner image get id 60, which onMenuAction treats as the
			// login or logout action. loginPanel also controls whether they can be clicked.
			user.setId(60);
			cornerView.setId(60);
			user.setOnClickListener(new MenuClickListener());
			cornerView.setOnClickListener(new MenuClickListener());

			this.loginPanel = new LoginPanel(findTextView(root, R.id.userText),
					findImageView(contentView, R.id.userImg2));
			this.loginPanel.addClickableView(user);
			this.loginPanel.addClickableView(cornerView);
			
			WdgScrollView scrollView = new WdgScrollView(activity);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			root.addView(scrollView,params );

			// Each row's id is its array index (0 to 5), which MenuClickListener recognises as a
			// popup row and closes the popup for.
			int count = menuIcons.length;
			Logger.verbose("count == " + count);
			for (int i = 0; i < count; i++) {
				Logger.verbose("i == "+ i);
				this.lastMenuItem=createMenuItemView(getString(menuTitles[i]),
						menuIcons[i]);
				FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				if(i == 0){
					lParams.topMargin = dimens.itemMargin;
				}
				scrollView.addView(lastMenuItem,lParams );
				
				lastMenuItem.setId(i);
			}
			
			String versionName = AppVersion.getVersionName(this);
			float fontSize = FontScale.scale(this, getResources().getDimension(R.dimen.font_size_small));
			TextView textView = new TextView(this);
			textView.setTextSize(fontSize);
			textView.setTextColor(ColorHelper.parseColor("#ffebebeb"));
			textView.setText("v"+versionName);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(dimens.itemPadding, dimens.itemMargin, dimens.itemPadding, dimens.itemMargin);
			textView.setLines(1);
			loginPlace.addView(textView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		/**
		 * Builds one popup row: a gray-tinted 30-unit icon and a gray 17 sp title, with the row's
		 * background and a MenuClickListener. The id is set by the caller.
		 */
		private View createMenuItemView(String title, int icon){
			ScreenDimens dimens = ScreenDimens.getInstance(activity);
			float density = dimens.density;
			int iconWidth = ScreenDimens.dpToPx(density*30);

			LinearLayout item = new LinearLayout(activity);
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setPadding(dimens.itemPadding, dimens.itemPadding, dimens.itemPadding, dimens.itemPadding);
			item.setBackgroundResource(R.drawable.shortcut_suspension_item);
			item.setOnClickListener(new MenuClickListener());

			ImageView iconImageView = new ImageView(activity);
			iconImageView.setImageDrawable(getTintedDrawable(icon, R.color.color_gray));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
			llp.gravity = Gravity.CENTER_VERTICAL;
			item.addView(iconImageView, llp);

			TextView titleTextView = new TextView(activity);
			titleTextView.setTextSize(17);
			titleTextView.setTextColor(Color.GRAY);
			titleTextView.setText(title);

			LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tp.leftMargin = dimens.itemMargin;
			tp.gravity = Gravity.CENTER_VERTICAL;
			item.addView(titleTextView, tp);

			// The row with the connect icon is kept so that setConnectionState can relabel it and
			// applyHomeStatus can show or hide it through connectText's parent.
			if (icon == menuIcons[5]) {
				connectText = titleTextView;
				connectIcon = iconImageView;
			}
			
			return item;
		}

		/**
		 * Dims the activity window to 60% alpha behind the popup and shows the popup at the left
		 * edge; dismissPopupMenu sets the alpha back to 1.
		 */
		private void showPopupAt(View root) {
			buildPopupMenu();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.6F;
			getWindow().setAttributes(lp);
			this.menuPopup.showAtLocation(root,
					Gravity.LEFT, 0, 0);
			
		}

		private void dismissPopupMenu() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0F;
			getWindow().setAttributes(lp);
			this.menuPopup.dismiss();
		}

		/**
		 * The dialog is created lazily and reused. After a login it restarts the heartbeat service
		 * when that service is no longer running, so status pushes resume, then resets the dialog
		 * and shows a toast.
		 */
		private void showLoginDialog() {
			if (loginDialog == null) {
				loginDialog = new LoginDialog(activity);
				loginDialog.setOnLoginListener(new LoginDialog.LoginListener() {
					@Override
					public void onLogin() {
						// 如服务停止，则重启服务
						if (!AppStatus.isServiceRunning(activity,
								BLHomeHeatService.class.getName())) {
							Logger.info("==========重新启动服务==========");
							initMetroMenus();
						}
						loginDialog.reset();
						MetroMainAct.this.showToast(activity
								.getString(R.string.login_loginsuccess));
					}
				});
			}
			loginDialog.show();
		}

		/**
		 * Toggles the device's data connection. With a live extender it only shows a notice.
		 * Otherwise it shows a loading dialog, sends the request on a worker thread, and then
		 * shows a toast and closes the dialog on the UI thread.
		 */
		private void performLoginAction(){
			if("COMPLETED".equals(wpaState)&& (extenderIp!=null&&!extenderIp.equals("0"))){
				isExtender = true;
				new MessageDialog(activity).setMessage(R.string.doconnection_notice).show();
				return;
			}
			else{
				isExtender = false;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.show(activity).show();
				}
			});
			
			new Thread(new Runnable() {
				public void run() {
					String toastMessage =null;
					String conn = null;
					//conn: 0:connect,1:disconnect
					if (connectionState == 8){
						toastMessage = getString(R.string.w_connected); 
						conn="0";
					}else if(connectionState == 9){
						toastMessage = getString(R.string.w_disconnected); 
						conn="1";
					}
					final String str = toastMessage;
					Map<String, String> params=new HashMap<>();
					params.put("conn",conn);

					// The response only clears pendingRefresh; success and failure are treated
					// alike.
					RouterHttp.setConn(params,new ResponseListener() {
						@Override
						public void onResponse(int responseCode, String responseMessage) {
							pendingRefresh=false;
						}
					});
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.info("执行完成");
							if (str != null) {
								showToast(str);
							}
							LoadingDialog.dismiss();
						}
					});
				}
			}).start();
		}
		
		/**
		 * Reads the network setting first. In automatic connect mode it only explains that in a
		 * dialog; in manual mode it goes on to performLoginAction. Errors are ignored, so nothing
		 * is shown when the check fails.
		 */
		private void checkNetworkSetting2(){
			UpdateChecker checker = new UpdateChecker();
			checker.setOnCheckListener(new UpdateChecker.CheckListener() {
				@Override
				public void onUpdate(NetworkSetting setting) {
					Logger.info("checkNetworkSetting() result=" + setting.toString());
					if (setting.isConnectModeAuto()) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Logger.info("刷新数据，显示Dialog");
								new MessageDialog(activity)
								.setMessage( activity.getString(R.string.page_main_mobile_connection_infomation1))
								.setButton(0, null).show();

							}
						});
					} else {
						performLoginAction();
					}
				}
				@Override
				public void onError(int errorCode) {}
			});
			checker.checkForUpdate();
		}
		
		/**
		 * A level of 1024 or more uses icon 10 whatever the percentage. Otherwise the percentage
		 * picks the icon: under 10 gives 11, under 20 gives 1, under 40 gives 3, under 60 gives 5,
		 * under 80 gives 7, and anything else gives 9. Example: 35% gives icon 3.
		 */
		public void updateBattery(int level, int percentage) {
			if(level >= 1024){
				showViews(batteryIcon);
				batteryIcon.setImageResource(App.batteryIcons[10]);
			}else
			{
				int batteryIdx = 9;
				if(percentage<10)
					batteryIdx = 11;
				else if(percentage<20)
					batteryIdx = 1;
				else if(percentage<40)
					batteryIdx = 3;
				else if(percentage<60)
					batteryIdx = 5;
				else if(percentage<80)
					batteryIdx = 7;
				showViews(batteryIcon);
				batteryIcon.setImageResource(App.batteryIcons[batteryIdx]);
			}	
			batteryPercentText.setText(percentage + "%");
			}
		/**
		 * Only 0 shows the no-SD icon. The stored code also drives hasSdCard and isWifiDiskMode
		 * for the Wi-Fi disk item and LAN uploads.
		 */
		public void setSdState(int sdcard) {
			sdState = sdcard;
			if(sdcard == 0){
				showViews(noSdcardIcon);
			}else{
				hideViews(noSdcardIcon);
			}
		}

		/**
		 * Reacts only when the login code changes. The very first status that is not logged in
		 * just records the code and shows the login text, without a broadcast. A change to 18
		 * marks the session active and replays a pending item. A change away from 18 broadcasts
		 * the lost-auth action, which this screen's own receiver also handles, and closes any
		 * loading dialog.
		 */
		public void applyLoginStatus(DeviceStatus status) {
			int loginStatus = status.login;
			
			// Both labels ignore a repeated state themselves, so they get the first one too.
			quickAccess.setLoggedIn(loginStatus == LOGIN_STATUS_ISLOGGINGIN);
			mainMetro.setLoginStatus(loginStatus == LOGIN_STATUS_ISLOGGINGIN);
			if (loginState == loginStatus){
				return;
			}
			
			if (loginState == 0 && loginStatus != LOGIN_STATUS_ISLOGGINGIN) {
				this.loginState = loginStatus;
				loginPanel.showLogin();
				return;
			}
			
			this.loginState = loginStatus;
			if (loginStatus == LOGIN_STATUS_ISLOGGINGIN) {
				Log.v("ADDC", "!isExtender == "+!isExtender);
				loginActive = true;
				loginPanel.showLogout();
					
				if (loginIndexRecord != -1){
					Log.v("ADDC", "loginIndexRecord == "+loginIndexRecord);
					onQuickItemClick(0, loginIndexRecord);
					loginIndexRecord = -1;
				}
			} else {
				loginActive = false;
				loginPanel.showLogin();
				Intent sendIntent = new Intent();
				sendIntent.setAction("com.sydalia.webserver.auth.lost");
				activity.sendBroadcast(sendIntent);
				LoadingDialog.dismiss();
			}
		}
		
		/**
		 * Controls the login entry in the popup: its label and whether its views can be clicked.
		 * loggedIn follows the label: showLogout sets it, showLogin clears it.
		 */
		class LoginPanel {
			List<View> views = null;
			TextView userText = null;
			ImageView userImage = null;
			
			public boolean loggedIn;

			public LoginPanel(TextView userText2, ImageView userImage2) {
				this.views = new ArrayList<View>();
				this.userText = userText2;
				this.userImage = userImage2;
				this.loggedIn = false;
				this.resetViews();
			}

			public void showLogout() {
				this.loggedIn = true;
				this.userText.setText(activity
						.getString(R.string.clicktologout));
			}

			public void showLogin() {
				this.loggedIn = false;
				this.userText.setText(activity
						.getString(R.string.clicktologin));
			}

			public void resetViews() {
				invisibleViews(this.userText);
				setAllClickable(false);
			}

			public void enableViews() {
				showViews(this.userText);
				setAllClickable(true);
			}

			public void addClickableView(View v) {
				this.views.add(v);
			}

			public void setAllClickable(boolean b) {
				for (int i = 0; i < this.views.size(); i++) {
					this.views.get(i).setClickable(b);
				}
			}

			/**
			 * Sends the logout on a worker thread and toasts according to whether the callback saw
			 * HTTP 200. The loading dialog is not closed here; applyLoginStatus closes it when a
			 * later status leaves the logged-in state.
			 */
			public void performLogout() {
				LoadingDialog.show(activity).show();
				
				new Thread(new Runnable() {
					boolean success=false;
					public void run() {
						success=false;
						RouterHttp.loginExit( new ResponseListener() { 
						    @Override
						    public void onResponse(int responseCode, String responseMessage) {
						    	if (responseCode == 200 ){ 
						    		success=true;
						    	}
						    }
						 });
						
						runOnUiThread(new Runnable() { 
							public void run() {
								 if(success){
									 showToast(getString(R.string.login_logoutsuccess));
								 }else{
									 showToast(getString(R.string.login_errorhappen));
								 }
							 }
						});
					}
				 }).start();
			}
		}
		
	@Override
	public void onDeviceDisconnected() {
		handler.post(new Runnable() {
			public void run() {
				MetroMainAct.this.showDeviceDisconnected();
			}
		});
	}

	View findViewById2(int resId){
		return findViewById(resId);
	}
	ViewGroup findViewGroup(int resId){
		return (ViewGroup) findViewById(resId);
	}
	View findViewInChild(View parent, int resId){
		return parent.findViewById(resId);
	}
	ImageView findImageView(View parent, int resId){
		return (ImageView) parent.findViewById(resId);
	}
	TextView findTextView(View parent , int resId){
		return (TextView)parent.findViewById(resId);
	}
	TextView findTextViewById(int resId){
		return (TextView) findViewById(resId);
	}
	/**
	 * GONE releases the views' space in the layout, while invisibleViews below keeps it with
	 * INVISIBLE.
	 */
	void hideViews(View ... views){
		for(int i=0;i<views.length;i++){
			views[i].setVisibility(View.GONE);
		}
	}
	void invisibleViews(View ... views){
		for(int i=0;i<views.length;i++){
			views[i].setVisibility(View.INVISIBLE);
		}
	}
	void showViews(View ... views){
		for(int i=0;i<views.length;i++){
			views[i].setVisibility(View.VISIBLE);
		}
	}
	private static LinearLayout findLinearLayout(View contentView,
			int r) {
		return (LinearLayout) contentView.findViewById(r);
	}
	private View lastMenuItem;
	/**
	 * Translates layout ids into action ids: the menu button becomes 63, PIN and PUK become 20,
	 * and FOTA becomes 10. Every other id, such as popup rows 0 to 5, home buttons 40 to 43 and
	 * the login views (60), passes through unchanged.
	 */
	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();

			int i;
			Log.v("FWFW", " id == " + id);

			// 弹出菜单中的条目
			if (id <= 7 && id > -1) {
				dismissPopupMenu();
			}

			 if (id == R.id.btnMenu) {
				i = 63;
			} else if (id == R.id.btnPuk || id == R.id.btnPin) {
				i = 20;
			}
			 else if (id == R.id.btnFota ) {
				i = 10;
			}  
			else {
				i = id;
			}

			onMenuAction(i);
		}		
	}

	public final void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	private String pendingText = null;

	private boolean pendingRefresh = false;

	/**
	 * Unbinds with the same "home_page_heat" key that onHeatServiceBound used to add this
	 * listener.
	 */
	public void unregisterHeartbeat(){
		unbindHeatService("home_page_heat");
	}
	@Override
	public void onStatus(final DeviceStatus status) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyHomeStatus(status);
			}
		});
	}
	
	/**
	 * Applies one status snapshot. FOTA state 3, or state 4 while the status login code is not 18,
	 * switches to the auto-updating view and skips everything else. Otherwise it updates
	 * connection, signal, Wi-Fi, PIN, users, extender, SD, battery, login and FOTA in that order;
	 * login comes before FOTA so that isLoggedIn already reflects this status.
	 */
	private void applyHomeStatus(DeviceStatus status)
	{	
		if(status.fota==3||(status.fota==4&& status.login!=18)){
			showDeviceConnectedView();
			return;
		}
		setConnectionState(status.networkStatus);
		
		int signal = status.signal;
		
		// A signal outside the icon range uses the last icon. With n icons, a signal of -1 or of n
		// both show icon n-1.
		int idx = signal < 0 || signal > App.signalIcons.length - 1 
                ? App.signalIcons.length - 1 : signal;

		signalIcon.setImageResource(App.signalIcons[idx]);
		
		if(status.wifi==1){
			showViews(wifiOnIcon);
		}else{
			hideViews(wifiOnIcon);
		}
		
		// A PIN code of -1 shows the no-UIM icon, 2 shows the PIN button, 3 shows the PUK button,
		// and any other value shows neither button.
		if(status.pin == -1){
			showViews(noUimIcon);
			invisibleViews(pinButton,pukButton);
		}else if(status.pin == 2){
			hideViews(pukButton);
			showViews(pinButton);
			hideViews(noUimIcon);
		}else if(status.pin == 3){
			hideViews(pinButton);
			showViews(pukButton);
			hideViews(noUimIcon);
		}
		else{
			invisibleViews(pinButton,pukButton);
			hideViews(noUimIcon);
		}
		
		homeButton2.setCount(status.userCount);
		// Any exception here, such as a missing extender object or a null field, resets the
		// extender fields and hides its icon. An empty or non-COMPLETED extender does the same.
		try {
            if(!status.extender.ipAdress.equals("") && !status.extender.ssid.equals("") && status.extender.wpaState.equals("COMPLETED")){
				showViews(extenderIcon,extenderIconText);
				extenderIp = status.extender.ipAdress;
				wpaState = status.extender.wpaState;
				extenderSsid = status.extender.ssid;
				isExtender = true;
			}else{
				extenderIp="";
				wpaState="";
				hideViews(extenderIcon,extenderIconText);
				isExtender = false;
			}
        } catch (Exception e) {
            extenderIp="";
            wpaState="";
    		hideViews(extenderIcon,extenderIconText);
            isExtender = false;
        }
        
        applyWifiStatus(status);
        setSdState(status.sdcard);
        updateBattery(status.battery, status.batteryPercent);
        applyLoginStatus(status);
        handleFotaState(status.fota,status.fotaOld);
        
		// The connect row is shown only with signal 1 to 5 and login code 18.
		if(status.signal>0&&status.signal<6&&status.login==18)
			showViews(((View)connectText.getParent()));//显示连网络按钮
		else
			hideViews(((View)connectText.getParent()));
        
		// && binds tighter than ||, so the refresh is pending when the signal is 1 to 5 with
		// network status 9, or whenever an extender is active.
		if(status.signal>0&&status.signal<6&&status.networkStatus==9||isExtender){
	 		if(!pendingRefresh){
				pendingRefresh = true;
			}
		}else{
			pendingRefresh = false;
			totalUsageText.setText("--");//取消连接时，清空流量显示
		}
			
		applyHomeStatusText(status);
	}
	
	private String extenderIp,wpaState,extenderSsid;
	/**
	 * 针对几项文字的处理
	 * @param status
	 */
	private void applyHomeStatusText(DeviceStatus status) {
			if("-1".equals(status.cspn)){
				hideViews(cspnText);
			}else{
				showViews(cspnText);
				cspnText.setText(status.cspn);
			}		
		ssidText.setText(getString(R.string.page_main_ssid,status.ssid));
		if("0".equals(status.encType.split(",")[0])){
			passwordText.setVisibility(View.INVISIBLE);
		}else{
			passwordText.setVisibility(View.VISIBLE);
			passwordText.setText(getString(R.string.page_main_password, status.wifiKey));
		}
		totalUsageText.setText(status.totalUsage);
		totalTimeText.setText(status.totalTime);
	}

	/**
	 * The FOTA button stays hidden when fotaOld is not 1 and the state is below 2 or is 5.
	 * Example: state 0 with fotaOld 0 hides it; the same state with fotaOld 1 shows it.
	 */
	private void handleFotaState(int fotaState,int fotaOld) {
		if(fotaOld != 1 && (fotaState < 2 || fotaState == 5)){			
			invisibleViews(fotaButton);		
		}else{
			showViews(fotaButton);
		}
		
		// updateDialog is only ever assigned here and never set back to null, so the new-version
		// notice appears at most once per activity, and only while logged in. Confirming clears
		// the device's FOTA tip on a worker thread and closes the dialog on the response.
		if(fotaState == 5 && updateDialog == null&&loginActive){
			updateDialog = new MessageDialog(MetroMainAct.this,"nan");
			updateDialog.setMessage(R.string.newupdate_notice);
			updateDialog.setButton(R.string.confirm,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						public void run() {
							RouterHttp.clearFotaTips( new ResponseListener() {
							@Override
							public void onResponse(int responseCode, String responseMessage) {
            		   			updateDialog.dismissDialog();
            		   		}});
						}
					}).start();
				}}
			);
			updateDialog.show();
		}else{
			// State 4 while resumed and logged in opens the FOTA page. State 3, or 4 while logged
			// out, sends the finish broadcast only when it differs from the last state handled.
			if(fotaState > 1 && (fotaState == 3 || fotaState == 4)){
				
				//判断在界面中显示
				if (fotaState==4 && resumed && isLoggedIn()) {
					Intent intent = new Intent(MetroMainAct.this, CommonActivity.class);
					intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_FOTA.ordinal());
					BaseTheme.getInstance().startWithAnim(MetroMainAct.this, intent);
				}else if(fotaState == 3 || 
						(fotaState == 4 && !isLoggedIn())){
					if (lastFotaState == fotaState) {
						return;
					}
					sendBroadcast(new Intent("broadcast_action.atuo.finish"));
				}
			}
		}
		lastFotaState = fotaState;
	}

	private int lastFotaState = 0;
	MessageDialog updateDialog = null;
	
	/**
	 * The single test for being logged in, based on the code stored by applyLoginStatus.
	 */
	public boolean isLoggedIn(){
		return loginState == LOGIN_STATUS_ISLOGGINGIN;
	}
	
	@Override
	protected void onHeatServiceBound(BLHomeHeatService service) {
		service.addListener("home_page_heat", this);
		heartbeatService = service;
		// A heartbeat paused by an earlier home screen is resumed once this one is visible.
		if (resumed)
			heartbeatService.resume();
	}

	/**
	 * Starts the status heartbeat service and binds to it; onHeatServiceBound then registers this
	 * screen for its status pushes.
	 */
	public void initMetroMenus() {
		// Starting the service before binding keeps it running on its own rather than only while
		// bound.
		startService(new Intent(this, BLHomeHeatService.class));
		bindHeatService();
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void updateProgress(int progress, String key) {
	}

	public void onProgressUnused(int progress, long total) {
	}

	public void onSuccess(long total) {
	}

	public void onFailure(long total) {
	}

	@Override
	public void setTitleText(String title) {
	}

	public void applyWifiStatus(DeviceStatus status) {
	}

	public void onMessage(String message) {
	}

	@Override
	public boolean isStopped() {
		return false;
	}

    /**
     * One receiver serves both filters: lost-authentication broadcasts and connectivity changes.
     * The first connectivity callback after registration only records the current access point,
     * with no toast, because receiverInitialized is still false.
     */
    private void registerNetworkReceiver() {
    	IntentFilter userFilter = new IntentFilter();//判断用户
    	userFilter.addAction("com.sydalia.webserver.auth.lost");
    	userFilter.setPriority(1000);
    	receiverInitialized = false;
    	
    	IntentFilter networkChangeFilter = new IntentFilter();//判断网络
    	networkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    	networkChangeFilter.setPriority(1000);
    	if( networkReceiver == null ){
			networkReceiver = new BroadcastReceiver() { 
				@Override
				public void onReceive(Context context, Intent intent) {
					// A lost-auth broadcast is passed on as the ".child" action and shows a toast.
					// It skips the network checks below.
					if( intent.getAction().equals("com.sydalia.webserver.auth.lost") ){
						
						//用户广播接收
						Intent sendIntent = new Intent();
						 sendIntent.setAction("com.sydalia.webserver.auth.lost.child");
						 sendBroadcast(sendIntent);
						 onProgressUnused(0, SystemClock.uptimeMillis());
						Toast.makeText(MetroMainAct.this, R.string.auth_lost, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The current gateway, when there is one, becomes the router IP that
					// openFileManager later uses.
					String gateway = UiUtils.getGatewayIp(MetroMainAct.this);
					if(gateway != null){
						NetworkConfig.setRouterIp(gateway);
					}
					
					// A change means: connected where there was no access point, disconnected from
					// one, or a different BSSID. Example: null then "A" is a change, "A" then "A"
					// is not, and "A" then null is a change. Each change broadcasts
					// "com.sydalia.network.change" and resets networkChangeFlag.
					String networkId = UiUtils.getWifiBssid(MetroMainAct.this);
					int changed = 1;
					if( networkId == null ){
						//未连接接入点
						if( lastNetworkId != null ){ 
							//由连接接入点变成不连接接入点
							lastNetworkId = networkId;
						}else{
							changed = 0;
						}
					}else{
						//连接接入点
						if( lastNetworkId == null ){
							//原先不连接接入点
							lastNetworkId = networkId;
						}else if( ! networkId.equals(lastNetworkId) ){
							//原先连接其他接入点
							lastNetworkId = networkId;
						}else{
							changed = 0;
						}
					}
					
					if (changed == 1) {
						Intent sendIntent = new Intent();
						sendIntent.setAction("com.sydalia.network.change");
						sendBroadcast(sendIntent);
						lastNetworkId = networkId;
						if (receiverInitialized) {
							Toast.makeText(MetroMainAct.this, getResources().getString(R.string.w_neytworkchanged),Toast.LENGTH_SHORT).show();
						}
						networkChangeFlag = 0;//网络发生变化
					}
					receiverInitialized = true;
					
					long now = SystemClock.uptimeMillis();
					long last = ProbeThread.lastCheckTime;
				}
			}; 
		}
		
        registerReceiver(networkReceiver, networkChangeFilter);
        registerReceiver(networkReceiver, userFilter);
    }

}
