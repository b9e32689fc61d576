/*
 * Full-screen picture viewer that pages through images with FlingGallery, opens the current one in
 * a zoomable view, and deletes pictures locally or on a server. onCreate picks the list of paths
 * from the intent or from the static fileStore, sets sourceMode, and hands the list to an adapter
 * whose pages each call loadBitmap. loadBitmap decodes local files scaled to the screen and
 * fetches remote pictures over HTTP into a memory-bounded LruCache. deleteCurrent removes the
 * current picture and then, on the UI thread, drops the same index from paths, the gallery and, in
 * mode 1, fileStore, which keeps those lists aligned by index.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.MessageDialog;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.openGl.FileGroup;
import com.sydalia.ui.openGl.FileItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ImageSwitcher extends Activity {
    /**
     * Static hand-off from the launching code: in mode 1 it must be set before this activity
     * starts, because onCreate reads its items and onDestroy clears it.
     */
    public static FileGroup fileStore;
    // 0: remote files over HTTP, 1: items of fileStore, 2: local file list
    public int sourceMode = 1;
    /**
     * Page the gallery opens on, from the "index" extra with 0 as default, or 0 for an ACTION_VIEW
     * intent.
     */
    private int currentIndex;
    private FlingGallery gallery;
    private ImageZoomView zoomView;
    private ArrayList<String> paths;
    private int screenWidth;
    private int screenHeight;
    private ZoomState zoomState;
    private ZoomTouchListener touchController;
    /**
     * Holds only remotely loaded pictures (mode 0 and sourceType 100), keyed by the hashCode of
     * their URL or of path plus name; locally decoded pictures are never cached.
     */
    public LruCache<Integer, Bitmap> bitmapCache;
    /**
     * Play-button image drawn over the centre of each video thumbnail; decoded once in onCreate.
     */
    Bitmap videoOverlay;
    /**
     * Bitmap currently shown in the zoom view; onDestroy recycles it.
     */
    private Bitmap lastBitmap;
    /**
     * View that is visible only while zooming; its background marks whether pan mode is on.
     */
    private ImageView removedView;
    /**
     * Toggled by movedClick; true selects PAN touch mode, false ZOOM.
     */
    private boolean panMode;
    private ProgressBar progressBar;
    MenuItem deleteMenuItem;
    /**
     * Touch on the gallery is enabled only for GONE, so both VISIBLE and INVISIBLE block paging
     * while something loads.
     */
    public void setLoadingVisible(int visibility) {
        progressBar.setVisibility(visibility);
        gallery.setCanTouch(View.GONE == visibility);
    }

    /**
     * An ACTION_VIEW intent means another app asked to open one picture by its data Uri.
     */
    private boolean isViewAction() {
        final String action = getIntent().getAction();
        return Intent.ACTION_VIEW.equals(action);
    }

    /**
     * Reads screen size, sizes the cache, picks the source, then builds the views; the screen size
     * must be known before any page is created, because loadBitmap scales to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.enableHomeButton(getActionBar());
        final Intent intent = getIntent();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        final int memClass = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Budget in bytes is one eighth of the app's memory class in MB; for a memory class of 64
        // this is 1024*1024*64/8 = 8,388,608 bytes.
        final int cacheSize = 1024*1024*memClass / 8;
        bitmapCache = new LruCache<Integer,Bitmap>(cacheSize) {

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                onBitmapRemoved(evicted, key, oldValue, newValue);
            }
            // Counts each bitmap by its real pixel bytes; a 1024x768 ARGB_8888 bitmap is 4096*768
            // = 3,145,728 bytes, so two of them fit in the 8 MB example budget.
            protected int bitmapSize(Integer integer, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return bitmapSize(key, value);
            }
            // A bitmap removed or replaced explicitly is recycled. An evicted bitmap may still be
            // shown by a page, so it is left to the garbage collector.
            protected void onBitmapRemoved(boolean evicted,Integer key,Bitmap bitmap,Bitmap newBitmap) {
                if (!evicted && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }

        };
        // The source is picked in this order: an ACTION_VIEW intent shows only its single data
        // path (mode 2), then an HTTPFILE list (mode 0), then a LOCALFILE list (mode 2), and otherwise the
        // items of fileStore (mode 1).
        if (isViewAction()) {
            paths = new ArrayList<String>();
            // The list holds just this one path, taken from the data Uri, so the gallery has a
            // single page.
            paths.add(intent.getData().getPath());
            sourceMode = 2;
            currentIndex = 0;
        } else {
            paths = intent.getStringArrayListExtra("HTTPFILE");
            if (paths != null) {
                sourceMode = 0;
                currentIndex = intent.getIntExtra("index", 0);
            } else {
                paths = intent.getStringArrayListExtra("LOCALFILE");
                if (paths == null) {
                    paths = new ArrayList<String>();
                    // fileStore must be non-null here; paths is filled in item order so that a
                    // gallery position is also an index into fileStore's items.
                    for (int i = 0; i < fileStore.getItemCount(); ++i) {
                        paths.add(fileStore.getItem(i).path);
                    }
                    currentIndex = intent.getIntExtra("index", 0);
                } else {
                    sourceMode = 2;
                    currentIndex = intent.getIntExtra("index", 0);
                }
            }
        }
        // Decoded before the views exist because pages that show video thumbnails draw it during
        // loadBitmap.
        videoOverlay = UiUtils.decodeRawResource(this, R.drawable.videooverlay);
        setContentView(R.layout.myhorizontalview);
        progressBar = (ProgressBar)findViewById(R.id.progress_circular);
        removedView = (ImageView) findViewById(R.id.removed);
        gallery = (FlingGallery) findViewById(R.id.horizontalview);
        zoomView = (ImageZoomView) findViewById(R.id.zoomview);
        zoomState = new ZoomState();
        touchController = new ZoomTouchListener();

        // The listener and the zoom view share one ZoomState: touches change it and the view reads
        // it; a double tap goes through DoubleTapListener back to the gallery.
        touchController.setGestureDetector(new GestureDetector(this, new DoubleTapListener()));
        touchController.setZoomState(zoomState);
        touchController.setTouchMode(ZoomTouchListener.TouchMode.ZOOM);
        zoomView.setZoomState(zoomState);
        zoomView.setOnTouchListener(touchController);

        // The adapter is built on paths itself, so removing an entry from paths also changes what
        // the adapter holds; getView ignores convertView and builds a fresh page, loading its
        // bitmap each time.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new ImagePage(getApplicationContext(), position);
            }
        };
        // Opens the gallery on currentIndex.
        gallery.setAdapter(adapter, currentIndex);
    }

    /**
     * Returns the response stream only for HTTP 200, with redirects followed; any other status or
     * any failure gives null. The caller owns the returned stream and must close it.
     */
    public static InputStream openHttpStream(String urlString) {
        InputStream in = null;

        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            if (!(conn instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP connection");
            }

            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                int response = httpConn.getResponseCode();

                // Any non-200 status leaves in null without an exception.
                if (response == HttpURLConnection.HTTP_OK) {
                    in = httpConn.getInputStream();
                }
            } catch (Exception ex) {
                Log.d("Networking", ex.getLocalizedMessage());
                // This IOException is caught by the outer catch below, so the method still returns
                // null instead of throwing.
                throw new IOException("Error connecting");
            } // end try/catch
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }

    /**
     * Builds the bitmap for a gallery position according to sourceMode; val is 1 for a gallery
     * page and 2 for the zoom view, doubling the local decode target. Returns null when the
     * position is out of range in modes 0 and 1, or when loading fails.
     */
    private Bitmap loadBitmap(int index, int val) {
        if (sourceMode == 0) {
            if (index >= 0 && index < paths.size()) {
                // The server path is encoded as one URI component and appended after the base path
                // and "sd".
                final String url = FileAct_Imi.currentPath + "sd" + Uri
                        .encode(paths.get(index));
                // This key formula is repeated in deleteCurrent to drop the entry after a remote
                // delete, so both must stay the same.
                final Integer key = url.hashCode();
                Bitmap target = bitmapCache.get(key);
                if (target != null) {
                    return target;
                }
                InputStream inputStream = openHttpStream(url);
                if (inputStream != null) {
                    try {
                        target = UiUtils.decodeStreamToMaxSize(inputStream, 1024);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ImageSwitcher.this, R.string.memory_not_enough, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        try {
                            // The stream is closed on every path, success or failure, and close
                            // errors are ignored.
                            if (inputStream != null) inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // A failed load is not cached, so the next request for this index tries the
                // network again.
                if (target != null) {
                    bitmapCache.put(key, target);
                }
                return target;

            }
        } else if (sourceMode == 2) {
            // Local file: only decodeFile is used here, with no cache.
            String path = paths.get(index);
            int scale =1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int destWidth = o.outWidth, destHeight = o.outHeight;
            // Doubles the sample size until both sides fit within twice the screen times val; a
            // 4000x3000 picture on a 1080x1920 screen with val 1 has limits 2160 and 3840, so
            // scale goes 1 then 2 and stops, since 2000 and 1500 fit.
            while(true)
            {
                if(((destWidth/scale) > (screenWidth * 2 * val)) || ((destHeight/scale) > (screenHeight * 2 * val)))
                {   
                    scale = scale * 2;
                } else {
                    break;
                }
            }
            // The real decode with the power-of-two sample size; in the example this yields about
            // 2000x1500 pixels.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            op.inSampleSize = scale;
            Bitmap target = BitmapFactory.decodeFile(path, op);
            if (target != null) { 
                int honrizontal = target.getHeight();
                int vertically = target.getWidth();
                
                // a is width over height of the decoded picture (honrizontal holds the height,
                // vertically the width) and ratio is the screen's width over height.
                float a = (float)vertically / (float)honrizontal;
                float ratio = (float)screenWidth / (float)screenHeight;
                int to_width, to_height;
                // A picture wider than the screen's shape fills the width, otherwise the height;
                // in the example a is 1.333 and ratio 0.5625, so to_width is 1080 and to_height is
                // (int)(1080/1.333) = 810.
                if (a >= ratio) {
                    to_width = screenWidth * val;
                    to_height = (int) (to_width / a);
                } else {
                    to_height = screenHeight * val;
                    to_width = (int) (to_height * a);
                }

                float scaleWidth = (float)to_width / (float)vertically;
                float scaleHeight = (float)to_height / (float)honrizontal;
                // Rescales only when needed; both factors are 0.54 in the example. The source is
                // recycled only if createBitmap returned a new bitmap, since recycling a returned
                // source would break the result.
                if (scaleWidth != 1 || scaleHeight != 1) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth,scaleHeight);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(target, 0, 0, vertically, honrizontal, matrix, true);
                    if (rotatedBitmap != target) {
                        target.recycle();
                        target = rotatedBitmap;
                    }
                }
            }
            return target;
        } else if (index >= 0 && index < paths.size()) {
            FileItem item = fileStore.getItem(index);
            // sourceType 0 is a local file and is decoded the same way as in mode 2.
            if (item.sourceType == 0) {
                String path = paths.get(index);
                int scale =1;
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);
                int destWidth = o.outWidth, destHeight = o.outHeight;
                while(true)
                {
                    if(((destWidth/scale) > (screenWidth * 2 * val)) || ((destHeight/scale) > (screenHeight * 2 * val)))
                    {   
                        scale = scale * 2;
                    } else {
                        break;
                    }
                }
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                op.inSampleSize = scale;
                Bitmap target = BitmapFactory.decodeFile(path, op);
                if (target != null) { 
                    int honrizontal = target.getHeight();
                    int vertically = target.getWidth();
                    
                    float a = (float)vertically / (float)honrizontal;
                    float ratio = (float)screenWidth / (float)screenHeight;
                    int to_width, to_height;
                    if (a >= ratio) {
                        to_width = screenWidth * val;
                        to_height = (int) (to_width / a);
                    } else {
                        to_height = screenHeight * val;
                        to_width = (int) (to_height * a);
                    }

                    float scaleWidth = (float)to_width / (float)vertically;
                    float scaleHeight = (float)to_height / (float)honrizontal;
                    if (scaleWidth != 1 || scaleHeight != 1) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth,scaleHeight);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(target, 0, 0, vertically, honrizontal, matrix, true);
                        if (rotatedBitmap != target) {
                            target.recycle();
                            target = rotatedBitmap;
                        }
                    }
                }
                return target;

            } else if (item.sourceType == 100) {
                // sourceType 100 is a remote file reached through UnifiedFile; its target is cast
                // to FileInfo, whose path and name form the cache key.
                UnifiedFile ufile = item.fileInfo;
                FileInfo fileInfo = (FileInfo) ufile.target;
                // The same path plus name key is used in deleteCurrent to drop this entry after a
                // successful remote delete.
                Integer key = (fileInfo.path + fileInfo.name).hashCode();
                Bitmap target = bitmapCache.get(key);
                if (target != null) return target;
                InputStream inputStream = ufile.openInputStream();
                if (inputStream != null) {
                    try {
                        target = UiUtils.decodeStreamToMaxSize(inputStream, 1024);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                if (target != null) {
                    bitmapCache.put(key, target);
                } else {
                    // A failed remote load is only logged, under the file's name, and null is
                    // returned.
                    Log.d("VIEW",ufile.getName2());
                }
                return target;
            } else {
                // Any other sourceType is treated as a video: item.status is passed as the
                // MediaStore video id and kind 1 is MINI_KIND.
                ContentResolver cr = getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(cr, item.status, 1, options);
                if (thumb != null) {
                    Bitmap.Config config = thumb.getConfig();
                    // The thumbnail is drawn into a new bitmap of the same size and config because
                    // a Canvas needs a mutable bitmap to draw the overlay on.
                    Bitmap temp = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), config);
                    Canvas canvas = new Canvas(temp);
                    canvas.drawBitmap(thumb, 0, 0, null);
                    // draw the video overlay centered on the thumbnail
                    canvas.drawBitmap(videoOverlay, thumb.getWidth() / 2 - videoOverlay.getWidth() / 2, thumb.getHeight() / 2 - videoOverlay.getHeight() / 2, null);
                    // The original thumbnail is no longer needed once copied into temp.
                    thumb.recycle();
                    thumb = temp;
                }
                return thumb;
            }
        }
        return null;
    }

    /**
     * One gallery page: a vertical layout filling its parent, holding a single ImageView.
     */
    private class ImagePage extends LinearLayout {

        public ImagePage(Context context, int i) {
            super(context);
            this.setOrientation(VERTICAL);
            LayoutParams lp1 = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
            this.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);

            ImageView view = new ImageView(context);
            // The bitmap is loaded synchronously while the page is built, with val 1 so local
            // pictures are sized to about one screen.
            view.setImageBitmap(loadBitmap(i, 1));
            this.addView(view, lp2);
        }
    }

    /**
     * Switches back from zoom to paging; the reverse of showZoom.
     */
    public void showGallery() {
        removedView.setVisibility(View.GONE);
        gallery.setVisibility(View.VISIBLE);
        zoomView.setVisibility(View.GONE);
    }

    /**
     * Shows the current picture in the zoom view at zoom 1, centred; a local picture is decoded at
     * up to twice the gallery's size.
     */
    public void showZoom() {
        lastBitmap = loadBitmap(gallery.getCurrentPosition(), 2);
        zoomView.setImage(lastBitmap);
        // Offsets of 0.5 on both axes put the centre of the picture in the middle of the view.
        zoomState.setZoom(1);
        zoomState.setoffsetx(0.5f);
        zoomState.setoffsety(0.5f);
        zoomState.notifyObservers();
        removedView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.GONE);
        zoomView.setVisibility(View.VISIBLE);
    }

    /**
     * A double tap inside the zoom view returns to the gallery.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showGallery();
            return true;
        }
    }

    /**
     * Flips between PAN and ZOOM touch modes; the highlighted background on removedView shows that
     * PAN is active, and color 0 clears it.
     */
    public void movedClick(View v) { // pan mode
        panMode = !panMode;
        if (panMode) {
            touchController.setTouchMode(ZoomTouchListener.TouchMode.PAN);
            removedView.setBackgroundResource(R.drawable.pressed_application_background);
        } else {
            touchController.setTouchMode(ZoomTouchListener.TouchMode.ZOOM);
            removedView.setBackgroundColor(0);
        }

    }

    @Override
    protected void onDestroy() {
        // fileStore is cleared so a later launch in mode 1 has to set it again before starting
        // this activity.
        if (lastBitmap != null) lastBitmap.recycle();
        // Evicting all entries releases every cached bitmap from the cache.
        bitmapCache.evictAll();
        fileStore = null;
        super.onDestroy();
    }
    public void onImageChanged() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.clear removes whatever super added, leaving only the delete action.
        final boolean c = super.onCreateOptionsMenu(menu);
        menu.clear();
        // Item id 0 is the value deleteClickListener checks for.
        MenuItem item = menu.add(0, 0, 0, "");
        item.setIcon(R.drawable.operation_button_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(deleteClickListener);
        deleteMenuItem = item;
        return c;
    }
    /**
     * Deleting is refused with a toast while the progress bar is visible, so a picture is not
     * removed while something is still loading.
     */
    private MenuItem.OnMenuItemClickListener deleteClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int id = item.getItemId();
            if (id == 0) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ImageSwitcher.this, R.string.image_switcher_del_loading, Toast.LENGTH_SHORT).show();
                } else {
                    deleteCurrent();
                }
                return true;
            }

            return false;
        }
        
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in onCreate just closes the viewer.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then deletes the current picture in the way its source needs: a
     * server request on a background thread for remote pictures, or File.delete for local ones.
     * The lists are updated only after the deletion is done or, for server deletes, reported as
     * successful.
     */
    private void deleteCurrent() {
        // With an empty list there is nothing to delete, so a toast is shown and no dialog opens.
        if (paths.size() == 0) {
            Toast.makeText(this, getString(R.string.w_therearenopicturestobedeleted), Toast.LENGTH_SHORT).show();
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage2(getString(R.string.operation_delete_confirm_message));
        dialog.showCancelButton();
        dialog.setButtonClickListener(new DialogButtonListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                if (sourceMode == 0) {
                    DialogUtil.showCancelableLoader(ImageSwitcher.this, "", getString(R.string.please_wait));
                    // The position is captured before the thread starts, so the later removal
                    // applies to the picture that was confirmed even if the gallery moves.
                    final int index = gallery.getCurrentPosition();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String path = paths.get(index);
                            // The delete endpoint sits under "wxml/" only in the prod_LTE
                            // environment.
                            String action = UiUtils.environment == UiUtils.ServerEnv.prod_LTE ? FileAct_Imi.currentPath + "wxml/sd_del.xml" : FileAct_Imi.currentPath + "sd_del.xml";
                            // A path with no slash is left alone and reported as a failure.
                            int idx = path.lastIndexOf('/');
                            if (idx == -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.dismissAll();
                                        Toast.makeText(ImageSwitcher.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return ;
                            }
                            // The server wants folder and file name apart; "/DCIM/a.jpg" splits
                            // into path1 "/DCIM/" and file1 "a.jpg", keeping the trailing slash on
                            // the folder.
                            String file1 = path.substring(idx + 1);
                            String path1 = path.substring(0, idx + 1);
                            boolean result = false;
                            try {
                                HttpPost post = UiUtils.createHttpPost(action);
                                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                params.add(new BasicNameValuePair("path1", path1));
                                params.add(new BasicNameValuePair("file1",file1));
                                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                HttpResponse response = UiUtils.createHttpClient().execute(post);
                                
                                // result becomes true when the status is 200 and the body
                                // contains <del>1</del>. An exception leaves it false.
                                if (response.getStatusLine().getStatusCode() == 200
                                        && EntityUtils.toString(response.getEntity()).indexOf("<del>1</del>") != -1) {
                                    result = true;
                                }
                            } catch (Exception e) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                
                            }
                            // A final copy is needed to use the result inside the UI-thread
                            // Runnable.
                            final boolean b = result;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.dismissAll();
                                    if (b) {
                                        Toast.makeText(ImageSwitcher.this, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                        // paths and the gallery both lose the same index so
                                        // positions stay aligned with the remaining entries.
                                        paths.remove(index);
                                        gallery.removeAt(index);
                                        // Rebuilds the exact key loadBitmap used for this URL so
                                        // the deleted picture's bitmap leaves the cache.
                                        Integer key = (FileAct_Imi.currentPath + "sd" + Uri.encode(path)).hashCode();
                                        bitmapCache.remove(key);
                                    } else {
                                        Toast.makeText(ImageSwitcher.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                } else if (sourceMode == 2) {
                    // Local list: the file is deleted directly on the UI thread.
                    if (paths.size() == 0) return ;
                    final int index = gallery.getCurrentPosition();
                    final String path = paths.get(index);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The entry leaves the list and gallery whether or not the file existed.
                    paths.remove(index);
                    gallery.removeAt(index);
                } else {
                    // fileStore source: the handling depends on the item's sourceType, and any
                    // sourceType other than 0 and 100 does nothing.
                    final int index = gallery.getCurrentPosition();
                    if (index >= 0 && index < paths.size()) {
                        FileItem item = fileStore.getItem(index);
                        if (item.sourceType == 0) {
                            final String path = paths.get(index);
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            paths.remove(index);
                            // Removing the same index from fileStore keeps it aligned with paths;
                            // the label and the main activity's GL layer are then refreshed so the
                            // caller's view matches.
                            fileStore.getItems().remove(index);
                            fileStore.updateLabel();
                            ((App)getApplicationContext()).getMainActivity().glView.getMainLayer().updateGroup(fileStore);
                            gallery.removeAt(index);
                        } else if (item.sourceType == 100) {
                            // Remote item: the server request runs on a background thread behind a
                            // cancelable loader.
                            DialogUtil.showCancelableLoader(ImageSwitcher.this, "", getString(R.string.please_wait));
                            final UnifiedFile ufile = item.fileInfo;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // With no server URL configured the delete fails at once with
                                    // a toast and no request is sent.
                                    if (MainActivity.isServerUrlUnset()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtil.dismissAll();
                                                Toast.makeText(ImageSwitcher.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        return ;
                                    }

                                    FileInfo fi = (FileInfo) ufile.target;
                                    // Uses the main activity's server URL rather than
                                    // FileAct_Imi.currentPath, with the same "wxml/" rule for
                                    // prod_LTE.
                                    String url = (UiUtils.environment == UiUtils.ServerEnv.prod_LTE ? MainActivity.getServerUrl() + "wxml/" : MainActivity.getServerUrl()) + "sd_del.xml";
                                    boolean result = false;
                                    try {
                                        HttpPost post = UiUtils.createHttpPost(url);
                                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                        params.add(new BasicNameValuePair("path1", fi.path));
                                        params.add(new BasicNameValuePair("file1",fi.name));
                                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                        HttpResponse response = UiUtils.createHttpClient().execute(post);
                                        
                                        if (response.getStatusLine().getStatusCode() == 200
                                                && EntityUtils.toString(response.getEntity()).indexOf("<del>1</del>") != -1) {
                                            result = true;
                                        }
                                    } catch (Exception e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                        
                                    }
                                    final boolean b = result;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.dismissAll();
                                            if (b) {
                                                Toast.makeText(ImageSwitcher.this, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                                // On success paths, fileStore, the GL layer and the
                                                // gallery are all updated at the same index, as in
                                                // the local branch.
                                                paths.remove(index);
                                                fileStore.getItems().remove(index);
                                                fileStore.updateLabel();
                                                ((App)getApplicationContext()).getMainActivity().glView.getMainLayer().updateGroup(fileStore);
                                                gallery.removeAt(index);
                                                FileInfo fi = (FileInfo) ufile.target;
                                                // Same path plus name key as loadBitmap, so the
                                                // cached bitmap is dropped.
                                                Integer key = (fi.path + fi.name).hashCode();
                                                bitmapCache.remove(key);
                                            } else {
                                                Toast.makeText(ImageSwitcher.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }).start();

                        }
                    }
                }
                // Runs as soon as a branch returns; the background requests keep running and
                // report through their own toasts.
                dialog.dismiss();
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                
            }

            public void onClose(BaseDialog dialog) {
                
            }});
        dialog.show();
    }

}
