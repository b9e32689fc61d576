/*
 * Hosts the main screen: a GL file grid (glView), a login dialog and a background thread that
 * uploads camera photos to the router. Camera results either go into uploadQueue, which
 * uploadThread drains under the queue's monitor with wait/notify, or go straight into the local
 * "Cache" group. A file that fails any upload step is also moved to that group. One broadcast
 * receiver, for auth-lost and connectivity-change intents, drives the connected flag and the
 * dialog's busy state. Static helpers keep the server URL in App.instance.extraData, where null
 * means unset.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.LoginLayout;
import com.sydalia.ui.Main.PreferenceFlag;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.openGl.ActionMenu;
import com.sydalia.ui.openGl.CircularQueue;
import com.sydalia.ui.openGl.FileBitmapLoader;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.FileGroup;
import com.sydalia.ui.openGl.FileItem;
import com.sydalia.ui.openGl.FileItemView;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.ShaderProgram;
import com.sydalia.ui.openGl.WifiFileLoader;
import com.zennora.set.RouterSettings;
import zallaVel.LoginDialog;

import java.io.File;

public class MainActivity extends FragmentActivity implements UiCallback, TransferListener {
    public static int sVersion = 1;
    LoginDialog loadingDialog;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
     */
    private long lastBackPressTime = 0;
    public static String uploadPath;
    /**
     * Static, so it is read from the display only once per process, in the first onCreate.
     */
    public static float density;
    LinearLayout container;
    LoginLayout loginLayout;

    public static AnimationHelper animationHelper;

    public MainGlView glView;
    /**
     * Mirrors glView's active state; only setConnected changes it.
     */
    public boolean connected = false;
    boolean enabled = true;

    BroadcastReceiver networkReceiver;

    /**
     * Created when the activity is constructed, so it posts to the main thread; getHandler hands
     * it out.
     */
    private final Handler handler = new Handler();

    /**
     * Filled by onActivityResult and drained by uploadThread; its monitor is the lock for wait and
     * notify between the two.
     */
    public CircularQueue<String> uploadQueue = new CircularQueue<>();


    /**
     * Acts only on a real change, so repeated calls with the same value cause no extra redraw.
     */
    public void setConnected(boolean con){
        if(connected!=con) {
            connected = con;
            glView.setActive(connected);
            glView.requestRender();
        }
    }

    public void onStatus(int status) {
    }

    @Override
    public void onResult(boolean success, String info) {
        if(UiUtils.environment==UiUtils.ServerEnv.prod_LTE) {
            RouterSettings.clear();
            if (success)
                RouterSettings.startLoading();
        }
        setConnected(success);
        loadingDialog.onLoginResult(success, info);
        if(success){
            PreferenceFlag flag = new PreferenceFlag(this,"cache_auto_upload_when_change_to_con");
            if(flag.isEnabled()){
                glView.getMainLayer().uploadCachedItems();
            }
        }
    }

    @Override
    public void updateProgress(int percent, String info) {

    }

    /**
     * Consumer loop: takes one path at a time, checks the device, folder and upload readiness in
     * that order, uploads, and on success adds the remote item on the GL thread; any failed step
     * sends the path to the cache instead.
     */
    public Thread uploadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            String remoteFolder = "/" + WifiFileLoader.photosFolderName + "/";
            String localPath;
            b:
            while (true) {
                synchronized (uploadQueue) {
                    // Loops until a non-null path is taken, so a notify with an empty queue only
                    // sends the thread back to waiting.
                    while (true) {
                        localPath = uploadQueue.removeFirst();
                        if(localPath==null) {
                            try {
                                uploadQueue.wait();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                                // Restores the interrupt flag before leaving the outer loop
                                // labelled b, which ends the thread.
                                Thread.currentThread().interrupt();
                                break b;
                            }
                        }
                        if (localPath != null) break;
                    }
                }
                // Covers an interrupt that arrives while the thread is not waiting; the path just
                // taken is then dropped.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if(!glView.isActive()||isServerUrlUnset()){
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, R.string.tip_upload_device_not_ok, Toast.LENGTH_SHORT).show();
                        }
                    });
                    addToCache(localPath);
                    continue;
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.tip_upload_begin, Toast.LENGTH_SHORT).show();
                    }
                });
                if(!WifiFileLoader.createPhotosFolder()) {
                    addToCache(localPath);
                    continue;
                }
                boolean done = WifiFileLoader.isUploadDone();
                if (!done) {
                    addToCache(localPath);
                    continue;
                }
                // the device's upload service listens on port 61726
                String serverUrl = getServerUrl();
                String postfix = serverUrl.substring(0, serverUrl.length() - 1) + ":61726/upload";
                CountHolder cs = new CountHolder();
                // A count of -1 means no result; only a count of 0 after upload counts as
                // success.
                cs.count = -1;
                // Runs on this worker thread; the outcome is read from cs.count afterwards, which
                // starts at -1.
                FileUploader.upload(postfix, localPath, remoteFolder, MainActivity.this, cs);
                final String fileName = new String(localPath);
                // On success the local file's size and name are recorded under the remote photos
                // folder, its thumbnail is stored in fileInfo, and the local copy is deleted.
                if (cs.count == 0) {
                    final FileInfo fileInfo = new FileInfo();
                    File file = new File(fileName);
                    if (file.exists()) {
                        String dstPath = "/" + WifiFileLoader.photosFolderName + "/";
                        fileInfo.length = file.length();
                        fileInfo.path = dstPath;
                        fileInfo.name = file.getName();
                        Bitmap bitmap = FileItemView.decodeThumbnail(fileName);
                        FileItemView.applyFileInfo(bitmap, fileInfo);
                        // The thumbnail bitmap is freed once applyFileInfo has used it.
                        bitmap.recycle();
                        file.delete();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // The restored flag makes the loop stop at its next queue check.
                        Thread.currentThread().interrupt();
                    }
                    // Scene changes run on the GL thread: an HTTP-backed item is inserted at index
                    // 0 of the remote group through insertUnique, then the label, group and frame
                    // are refreshed.
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            final FileGridScene scene = glView.getMainLayer();
                            FileGroup fg = scene.getOrCreateRemoteGroup();
                            FileItem fi = new FileItem();
                            UnifiedFile thumbPack = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE, fileInfo);
                            fi.sourceType = 100;
                            fi.task = new FileItemView(thumbPack);
                            fi.task.setKind(1);
                            fi.task.handle = 100;
                            fi.fileInfo = thumbPack;
                            fg.insertUnique(fi,0);
                            fg.updateLabel();
                            scene.updateGroup(fg);
                            glView.requestRender();
                        }
                    });
                } else {
                    addToCache(localPath);
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity","onCreate");
        super.onCreate(savedInstanceState);
        ( (App)getApplicationContext()).setMainActivity(this);
        if (animationHelper == null) {
            animationHelper = new AnimationHelper();
        }
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        glView = new MainGlView(this);
        // The GL view receives the saved state to restore its own state.
        glView.savedState = savedInstanceState;
        setContentView(glView);
        loadingDialog = new LoginDialog(this);
        registerNetworkReceivers();
        try {
            // The flag is read by reflection; when the field does not exist, the exception is
            // ignored.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField(
                    "FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // field not present on this Android version
        } catch (IllegalAccessException e) {
            Log.w("menukey.example", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        if(density==0.f) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        // Each instance owns its own thread object, and a Java thread can be started only once.
        uploadThread.start();
    }

    /**
     * One receiver is registered for two filters, the custom auth-lost action and connectivity
     * change; onDestroy's single unregisterReceiver removes both registrations.
     */
    private void registerNetworkReceivers(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydalia.webserver.auth.lost");
        filter.setPriority(1000);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter2.setPriority(1000);

        if(networkReceiver==null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Lost auth relays a ".child" broadcast, drops the connection, marks the
                    // dialog busy, and frees unused textures on the GL thread.
                    if (intent.getAction().equals("com.sydalia.webserver.auth.lost")) {
                        Intent i = new Intent();
                        i.setAction("com.sydalia.webserver.auth.lost.child");
                        MainActivity.this.sendBroadcast(i);
                        MainActivity.this.setConnected(false);
                        MainActivity.this.loadingDialog.setBusy(true);
                        glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.glView.recycleUnusedTextures();
                            }
                        });
                    } else if (UiUtils.isNetworkAvailable(context)) {
                        MainActivity.this.loadingDialog.setBusy(true);
                    } else {
                        MainActivity.this.setConnected(false);
                        MainActivity.this.loadingDialog.setBusy(false);
                        glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.glView.recycleUnusedTextures();
                            }
                        });
                        Intent i = new Intent();
                        i.setAction("com.sydalia.webserver.auth.lost.child");
                        MainActivity.this.sendBroadcast(i);
                    }
                }
            };
        }
        registerReceiver(networkReceiver, filter2);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public Context getContext() {
        return this;
    }


    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu shows nothing.
        return true;
    }


    public void onClick(View v) {
        Log.d("Main", "onClick");
        // Replaces the GL view with the XML layout as the window content.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(loginLayout!=null) {
            loginLayout.startEntrance();
        }
    }

    @Override
    public void onResume() {
        Log.d("MainActivity", "onResume");
        super.onResume();
        // The GL view is resumed here; the shown code pauses it only in onDestroy.
        glView.onResume();
    }

    @Override
    public void onPause() {
        Log.d("MainActivity","onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("MainActivity","onStop");
        super.onStop();
    }

    @Override
    public void finalize() {
        Log.d("finalize","finalize");
    }

    @Override
    public void onDestroy(){
        Log.d("MainActivity","onDestroy");
        // Interrupting wakes a thread blocked in wait through InterruptedException; the notify
        // under the lock also wakes it.
        uploadThread.interrupt();
        synchronized (uploadQueue){
            uploadQueue.notify();
        }
        RouterSettings.stop();
        unregisterReceiver(networkReceiver);
        ActionMenu.release();
        glView.onPause();
        glView.release();
        ShaderProgram.release();
        ( (App)getApplicationContext()).setMainActivity(null);
        super.onDestroy();
    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The scene gets the back press first; when handleBack returns false, the press ends
        // there.
        if(!glView.getMainLayer().handleBack()) return;
        long T = System.currentTimeMillis();
        // E.g. a first press at 10000 ms shows the toast, and a second at 11500 ms (1500 ms later)
        // leaves the screen.
        if (T - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the dock bar with the icon of the tab just chosen; the icon is shown in the
     * action bar when the window has one.
     */
    public void showTab(int icon){
        if (getActionBar() != null) {
            getActionBar().setIcon(icon);
        }
    }

    public void removeLoginLayout(){
        // Clearing loginLayout also makes isSetupWizardMode return false.
        container.removeView(loginLayout);
        loginLayout = null;
    }

    /**
     * Adds the file to the first group named "Cache", or creates that group when none exists. It
     * runs on the GL thread while holding MainGlView.sources.
     */
    private void addToCache(final String localPath){
        // The new item uses a FileBitmapLoader of kind 1 and is put at index 0 of an existing
        // Cache group; otherwise a new TYPE_NONE group rooted at the picture directory is created
        // to hold it.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                FileItem fg = new FileItem(localPath);
                fg.sourceType = 0;
                fg.task = new FileBitmapLoader(localPath);
                fg.task.setKind(1);
                FileGroup current = null;
                synchronized (MainGlView.sources) {
                    for (int i = 0; i < MainGlView.sources.size(); i++) {
                        FileGroup fgg = MainGlView.sources.get(i);
                        if (fgg.getFolderName().equals("Cache")) {
                            fgg.insertItem(fg,0);
                            fgg.setFolderName("Cache");
                            current = fgg;
                            break;
                        }
                    }
                    if (current != null) {
                        glView.getMainLayer().updateGroup(current);
                    } else {
                        current = new FileGroup(UiUtils.getPicDir());
                        current.addItem(fg);
                        current.type = FileGroup.TYPE_NONE;
                        current.setFolderName("Cache");
                        glView.getMainLayer().updateGroup(current);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // camera capture request
        if (requestCode == 1) {
            // UiUtils.cameraPhotoPath holds the captured file path; when auto-upload is off or the
            // device is not ready, the photo goes to the cache.
            UiUtils.objectList = null;
            if (resultCode == Activity.RESULT_OK) {
                // A copy of the path is taken before anything is queued.
                final String fileName = new String(UiUtils.cameraPhotoPath);
                // Upload is tried only when the device is active and a server URL is recorded; if
                // the camera auto-upload preference is off, the photo is cached even then.
                if (glView.isActive() && !isServerUrlUnset()) {
                    PreferenceFlag flag = new PreferenceFlag(this,"camera_auto_upload_when_in_con");
                    if(!flag.isEnabled()){
                        addToCache(fileName);
                    }else{
                        uploadQueue.addLast(fileName);
                        // notify must be called while holding the queue's monitor; it wakes
                        // uploadThread if it is waiting on an empty queue.
                        synchronized (uploadQueue) {
                            uploadQueue.notify();
                        }
                    }
                } else {
                    addToCache(fileName);
                }
            }
        }
    }

    public void onTouchConnect(View v){
    }

    public void sendMessage(View v){
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * The first call also records the IP-based URL in App.instance.extraData so that isServerUrlUnset
     * becomes false. The URL returned is always built from the router host.
     */
    public static String getServerUrl(){
        // getRouterIp may call setRouterIp, which writes extraData itself; this line then stores
        // the same IP-based URL.
        if (App.instance.extraData==null) {
            String serverUrlTmp = "http://" + NetworkConfig.getRouterIp() + "/";
            App.instance.extraData = serverUrlTmp;
        }
        String serverUrlTmp = "http://" + NetworkConfig.getRouterHost() + "/";
        return serverUrlTmp;
    }

    public static void setServerUrl(String url){
        App.instance.extraData = url;
    }

    public static boolean isServerUrlUnset(){
        // Null extraData is the only state counted as unset.
        return App.instance.extraData==null;
    }

    /**
     * True while the main screen still shows its login layout (the first-run setup); uploads wait
     * until it is gone.
     */
    public static boolean isSetupWizardMode(){
        // Null-safe: with no App instance or no registered activity the result is false.
        MainActivity activity = App.instance == null ? null : App.instance.getMainActivity();
        return activity != null && activity.loginLayout != null;
    }
}
