/*
 * Draws a file-browsing scene with OpenGL ES 2.0 on a GLSurfaceView and streams its textures in
 * from background threads. Touch events are copied on the UI thread into a queue that the render
 * thread drains once per frame, sending each gesture to the element hit by its ACTION_DOWN.
 * Textures move through a flags state machine: bindTexture queues an unloaded texture to one of
 * four load queues, five TextureLoaderThreads decode bitmaps into uploadedQueue, and onDrawFrame
 * uploads at most one per frame. The display lists, queues and loader threads are static, so every
 * view instance shares them, and release tears them down so the next GlRenderer starts fresh
 * threads.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.velrerio.media.MathUtils;
import com.velrerio.media.bq;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Most per-frame work runs on the GL thread through GlRenderer; methods that issue GLES20 calls
 * (uploadTexture, requestTexture, bindTexture) need that thread's current context.
 */
public class MainGlView extends GLSurfaceView
{
    //-------- static attr ----------
    private static TextureLoaderThread      textureThreadMain;
    /**
     * Loader thread serving loadQueueFirst; GlRenderer gives index 4 this role, index 0 to
     * textureThreadSecond (loadQueueSecond) and index 1 to textureThreadMain (loadQueueThird).
     */
    private static TextureLoaderThread      textureThreadFirst;
    private static TextureLoaderThread      textureThreadSecond;

    /**
     * Rebuilt by updateLayers and read by onDrawFrame and findLayerAt; its own monitor keeps a
     * rebuild from interleaving with a render pass.
     */
    private static final LayerLists         displayLists                = new LayerLists();
    public static CircularQueue<Object>     pendingObjects              = new CircularQueue<Object>();
    public static ArrayList<FileGroup> sources                     = new ArrayList<FileGroup>();

    /**
     * Textures whose handle is neither 1 nor 100 go here; the loader threads at indices 2 and 3
     * both take from it.
     */
    private static final CircularQueue<BaseTexture>  loadQueue                   = new CircularQueue<BaseTexture>();
    private static final CircularQueue<BaseTexture>  loadQueueFirst              = new CircularQueue<BaseTexture>();
    /**
     * Textures with handle 100 are split between this queue and loadQueueThird, whichever is
     * shorter, so two threads share that kind of load.
     */
    private static final CircularQueue<BaseTexture>  loadQueueSecond             = new CircularQueue<BaseTexture>();
    private static final CircularQueue<BaseTexture>  loadQueueThird              = new CircularQueue<BaseTexture>();

    /**
     * Decoded textures wait here for the GL thread, which creates the GL textures; loader threads
     * append and processLoadQueue removes, each under this queue's monitor.
     */
    private static final CircularQueue<BaseTexture>  uploadedQueue               = new CircularQueue<BaseTexture>();

    /**
     * Five loader threads, created once in GlRenderer's constructor while textureThreadFirst is
     * null.
     */
    private static final TextureLoaderThread[]       textureThreads              = new TextureLoaderThread[5];
    /**
     * Screen density scale, read once from the first Activity's display; zero means it has not
     * been read yet.
     */
    public static float                     density;
    //-------- static attr end----------

    public MediaListLoader                          updateThread;
    public MainGlView.GlRenderer                    renderer;

    //-------- member attr ---------
    private boolean                         active                      = false;
    /**
     * Element that received the current gesture's ACTION_DOWN; later events of the gesture go to
     * it even outside its bounds, and ACTION_UP or ACTION_CANCEL clear it.
     */
    private GlElement                       touchedLayer                = null;
    /**
     * When set, the next onDrawFrame rebuilds the display lists from rootLayer and then clears it.
     */
    private boolean                         layoutDirty                 = true;
    private BaseOverlay                     rootLayer                   = null;
    private int                             viewWidth                   = 0;
    private int                             viewHeight                  = 0;
    /**
     * Textures queued by queueTexture and not yet taken off uploadedQueue; bindTexture stops
     * queueing non-text textures once this reaches 8.
     */
    private int                             pendingLoads                = 0;
    /**
     * Uptime of the previous frame in milliseconds; it is zero before the first frame, whose delta
     * the 50 ms cap then limits to 0.05 s.
     */
    private long                            lastFrameTime               = 0;
    private float                           frameDelta                  = 0f;
    /**
     * Copies of touch events, appended on the UI thread and drained on the GL thread, each side
     * holding this queue's monitor.
     */
    private final CircularQueue<MotionEvent>  eventQueue                  = new CircularQueue<MotionEvent>();

    //---------------------------
    Context context;
    /**
     * The activity's saved state when it is recreated, null on a fresh start; the static scene
     * pages are then kept instead of laid out again.
     */
    public Bundle savedState;

    ConfigChooser configChooser;
    /**
     * Scratch id array for uploads from processLoadQueue on the GL thread; requestTexture
     * allocates its own array instead.
     */
    static final int[] tempTextureIds = new int[1];

    public MainGlView(Context context)
    {
        super(context);
        this.context = context;
        // The cast requires the context to be an Activity on first construction; later instances
        // reuse the stored density.
        if (density == 0) {
            // Get the screen's density scale
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }

        // Setup GL
        setEGLContextClientVersion(2);

        // Setup rootLayer layers
        final FileGridScene main = new FileGridScene(context, (int) (96f * density), (int) (72f * density), new com.velrerio.media.y(4), this);
        // The root scene is built with 96 and 72 scaled by density (144 and 108 at density 1.5);
        // getMainLayer, release and other methods cast rootLayer back to FileGridScene.
        rootLayer = main;

        renderer = new GlRenderer(context, this);

        // Setup ConfigChooser
        configChooser = new ConfigChooser();
        // setEGLConfigChooser has to come before setRenderer, which starts the render thread.
        setEGLConfigChooser(configChooser);

        setRenderer(renderer);

        // Start loading the file groups.
        updateThread = new MediaListLoader(sources, this);
        // The loader fills the shared static sources list in the background.
        updateThread.start();

        // Request the first frame.
        requestRender();
    }

    public FileGridScene getMainLayer()
    {
        return (FileGridScene)rootLayer;
    }

    /**
     * Stops the shared loader threads and empties every shared queue and list plus the root
     * scene's items; it expects the five threads started by GlRenderer to exist.
     */
    public void release()
    {
        // A thread blocked in wait exits through InterruptedException, and one that takes a
        // texture after the interrupt returns without decoding it.
        for (int i = 0; i < 5; i++)
        {
            textureThreads[i].interrupt();
        }

        // Each queue's monitor is notified in turn to wake a thread waiting on it.
        synchronized (loadQueue)
        {
            loadQueue.notify();
        }

        synchronized (loadQueueFirst)
        {
            loadQueueFirst.notify();
        }

        synchronized (loadQueueSecond)
        {
            loadQueueSecond.notify();
        }

        synchronized (loadQueueThird)
        {
            loadQueueThird.notify();
        }

        synchronized (uploadedQueue)
        {
            uploadedQueue.notify();
        }

        // With the static thread references cleared, the next GlRenderer constructor sees
        // textureThreadFirst null and starts five new threads.
        for (int i = 0; i < 5; i++)
        {
            textureThreads[i] = null;
        }

        textureThreadFirst          = null;
        textureThreadSecond         = null;
        textureThreadMain           = null;

        // These are static, so this drops pending work for every instance, including the file
        // groups in sources.
        loadQueue.clear();
        loadQueueFirst.clear();
        loadQueueSecond.clear();
        loadQueueThird.clear();
        uploadedQueue.clear();
        eventQueue.clear();
        sources.clear();
        pendingObjects.clear();

        ((FileGridScene) rootLayer).clearItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When more than 8 events already wait, further ACTION_MOVE events are dropped so the
        // render thread can catch up; other actions are always queued so gestures still begin and
        // end.
        if ((eventQueue.size() > 8) && (event.getAction() == MotionEvent.ACTION_MOVE))
        {
            // Skip processing intermediate move events if we're busy.
        }
        else
        {
            synchronized(eventQueue)
            {
                // The framework reuses the passed event after this call returns, so a copy is
                // queued; dispatchTouchEvents recycles it.
                event = MotionEvent.obtain (event);
                eventQueue.addLast (event);
            	requestRender();
            }
        }
        return true;
    }

    public boolean hasPendingWork()
    {
        return ((FileGridScene)rootLayer).hasPendingWork();
    }

    public void setRootLayer(BaseOverlay layer)
    {
        // Assigning the current layer again does nothing; otherwise the lists are rebuilt on the
        // next frame and the new layer gets the last size from onSurfaceChanged, which is 0 by 0
        // before the first surface change.
        if (rootLayer != layer)
        {
            rootLayer = layer;
            layoutDirty = true;
            if (layer != null)
            {
                rootLayer.setSize (viewWidth, viewHeight);
            }
        }
    }

    /**
     * Hit-tests the pending list from last to first so later entries win, checking each element's
     * bounding box before its own hitTest; returns null when nothing matches.
     */
    private GlElement findLayerAt(float x, float y)
    {
        ArrayList<GlElement> list = displayLists.pending;
        int size = list.size();
        for (int i = size - 1; i >= 0; i--)
        {
            GlElement layer = list.get(i);
            if (layer == null || layer.visible)
            {
                continue;
            }
            float relX = layer.originX;
            float relY = layer.originY;
            if (x >= relX && y >= relY && x < (relX + layer.width) && y < (relY + layer.height))
            {
                if (layer.hitTest(x, y))
                {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the GL thread from onDrawFrame; holding the displayLists monitor makes the clear and
     * refill one step for other users of the lists.
     */
    private void updateLayers() {
        BaseOverlay layer = rootLayer;
        if (layer != null) {
            synchronized (displayLists) {
                displayLists.clearAll();
                rootLayer.attach(this, displayLists);
            }
        }
    }

    public void onLowMemory() {
        Log.i("MainGlView", "Handling low memory condition");
    }

    /**
     * Drops every remote file group from sources, releasing each item's task, and resets the
     * controller's selection to 0 when the selected entry's first item was a remote group.
     */
    public void recycleUnusedTextures() {
        FileGridScene m = ((FileGridScene) rootLayer);
        EntryList w1 = m.getSelectedEntry();
        boolean recycle = false;
        if (w1 != null) {
            Object o = w1.getEntry(0);
            FileGroup v1 = null;
            if (o instanceof FileGroup)
                v1 = (FileGroup)o;

            if ((v1 != null) && (v1.isRemote()))
                recycle = true;
        }
        // Walking from the end keeps the indices of unvisited groups valid as groups are removed.
        for (int i = sources.size() - 1; i > -1; i--) {
            FileGroup localFileGroup = sources.get(i);
            if (localFileGroup.isRemote()) {
                sources.remove(i);
                for (int j = 0; j < localFileGroup.getItemCount(); j++) {
                	FileItem localFileItem = localFileGroup.getItem(j);
                    if (localFileItem.task != null)
                    	localFileItem.task.release();
                }
            }
        }
        int k = 0;
        while (k < sources.size()) {
            FileGroup localFileGroup = sources.get(k);
            if (localFileGroup.getRootPath().equals("HTTP Share"))
                break;
            k++;
        }
        if (recycle)
            m.getController().selectedIndex = 0;
    }

    /**
     * Uploads one decoded texture per call, or drains the queue when all is true; the monitor is
     * held only for the removal so loaders can keep appending during the upload.
     */
    private void processLoadQueue(boolean all)
    {
        CircularQueue<BaseTexture> queue = uploadedQueue;
        BaseTexture texture;
        do
        {
            synchronized (queue)
            {
                texture = queue.removeFirst();
            }
            if (texture == null)
            {
                break;
            }

            uploadTexture(texture, tempTextureIds);
            // Balances the increment made in queueTexture.
            pendingLoads--;
        } while (all);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Dispatches at most the number of events queued on entry, so events arriving meanwhile wait
     * for the next frame; an empty queue returns at once.
     */
    private void dispatchTouchEvents() {
        MotionEvent event;
        int size = eventQueue.size();
        int count = 0;
        do {
            synchronized (eventQueue) {
                event = eventQueue.removeFirst();
            }
            if (event == null) {
                return;
            }
            GlElement layer;
            int action = event.getAction();
            // Only ACTION_DOWN searches for a target; a down, three moves and an up all reach the
            // element found at the down position, or nothing if the down hit nothing.
            if (action == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                layer = findLayerAt(x, y);
                touchedLayer = layer;
            } else {
                layer = touchedLayer;
            }

            if (layer != null) {
                layer.onTouch(event);
            }
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL) {
                touchedLayer = null;
            }
            // Recycles the copy made in onTouchEvent.
            event.recycle();
            count++;
        } while (event != null && count < size);

        // Wakes any thread waiting on this view's monitor once a batch is done.
        synchronized (this) {
            notify();
        }
    }

    /**
     * Synchronous path: for flags 0 or 1 the bitmap is decoded and uploaded on the calling thread,
     * which therefore must hold the GL context; textures in any other state are left untouched.
     */
    public void requestTexture(BaseTexture texture) {
        if (texture != null) {
            switch (texture.flags) {
                case 0:
                case 1:
                    int[] ids = new int[1];
                    texture.flags = 2;
                    decodeBitmap(texture);
                    uploadTexture(texture, ids);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Produces texture.bitmap on the calling thread, a loader thread or the GL thread via
     * requestTexture; a null result or an exception leaves texture.bitmap null, which
     * uploadTexture turns into flags 4.
     */
    private void decodeBitmap(BaseTexture texture) 
    {
        try 
        {
            Bitmap bitmap = texture.renderBitmap(this);
            if (bitmap != null) {

                // Single textures are center-cropped into a 4:3 frame of rv by size and stretched
                // to a square of conwidth: 96 by 72 into 128 at density up to 1.5, and 192 by 144
                // into 256 above it.
                if (texture.isSingle()) {
                    int size = 72;
                    int rv = 96;
                    int conwidth = 128;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (density > 1.5f) {
                        conwidth = 256;
                        rv = 192;
                        size = 144;
                    }
                    Bitmap background;
                    // Wider than 4:3 scales to frame height and crops the sides; at density 1 a
                    // 200 by 100 bitmap gives newwidth = 200*72/100 = 144, drawn at x = (96-144)/2
                    // = -24, cutting 24 pixels each side.
                    if (width > height * 192 / 144) {
                        int newwidth = width * size / height;
                        // Resize and center.
                        if (height != size) {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                                    newwidth, size,
                                    true /* filter */);
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        }
                        // RGB_565 has no alpha, so the cropped thumbnail is opaque.
                        background = Bitmap.createBitmap(rv, size, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(background);
                        canvas.drawBitmap(bitmap, (rv - newwidth) / 2, 0, null);
                        bitmap.recycle();
                    } else {
                        // Otherwise it scales to frame width and crops top and bottom; a 100 by
                        // 200 bitmap gives newheight = 200*96/100 = 192, drawn at y = (72-192)/2 =
                        // -60.
                        int newheight = height * rv / width;
                        // Resize and center.
                        if (width != rv) {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, rv,
                                    newheight, true /* filter */);
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        }
                        background = Bitmap.createBitmap(rv, size, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(background);
                        canvas.drawBitmap(bitmap, 0, (size - newheight) / 2, null);
                        bitmap.recycle();
                    }
                    bitmap = Bitmap.createScaledBitmap(background, conwidth, conwidth, true /* filter */);
                    background.recycle();
                } else {
                    // The result of bq.a with 1024 replaces the bitmap only when a different
                    // object comes back, and only then is the original recycled.
                    Bitmap scaled = bq.a(bitmap, 1024);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Width and height record the size before any power-of-two rescale below.
                    texture.width = width;
                    texture.height = height;
                    // Each side then becomes half of MathUtils.nextPowerOf2 of that side.
                    if (!MathUtils.isPowerOf2(width) || !MathUtils.isPowerOf2(height)) {
                        // Resize to a power-of-two size for the texture.
                        int scaledWidth = MathUtils.nextPowerOf2(width) / 2;
                        int scaledHeight = MathUtils.nextPowerOf2(height) / 2;
                        scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true /* filter */);
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                }
            }

            texture.bitmap = bitmap;
        } 
        catch (Exception e) 
        {
            texture.bitmap = null;
        } 
        catch (OutOfMemoryError e) 
        {
            // An out-of-memory error only logs and calls onLowMemory; texture.bitmap is not
            // assigned on this path.
            Log.i("MainGlView", "Bitmap power of 2 creation fail, outofmemory");
            onLowMemory();
        }
    }

    /**
     * Marks the texture loading (flags 2) so bindTexture does not queue it twice, then routes it
     * by handle: 1 to loadQueueFirst, 100 to the shorter of loadQueueSecond and loadQueueThird
     * with ties going to Second, anything else to loadQueue.
     */
    private void queueTexture(BaseTexture texture, boolean loadFirst)
    {
        texture.flags = 2;

        CircularQueue<BaseTexture> queue;
        if (texture.handle == 1)
        {
            queue = loadQueueFirst;
        }
        else if (texture.handle == 100)
        {
            queue = ((loadQueueSecond.size() > loadQueueThird.size()) ? loadQueueThird : loadQueueSecond);
        }
        else
        {
            queue = loadQueue;
        }

        synchronized (queue)
        {
            // loadFirst puts the texture ahead of work already waiting; bindTexture uses it for
            // TextLabel textures.
            if (loadFirst)
            {
                queue.addFirst(texture);
            }
            else
            {
                queue.addLast(texture);
            }
            // Wakes one loader waiting on this queue.
            queue.notify();
        }

        pendingLoads++;
    }

    public void loadTexture(BaseTexture texture)
    {
        requestTexture(texture);
    }

    /**
     * Binds the GL texture when flags is 3 and returns true; every other state returns false so
     * the caller skips it this frame.
     */
    public boolean bindTexture(BaseTexture texture)
    {
        if (texture != null)
        {
            switch (texture.flags)
            {
                case 0:
                    // Exactly IconImage and ThumbnailBlur, not subclasses, are decoded and
                    // uploaded right here; the call still returns false, so they draw from the
                    // next bind.
                    if (texture.getClass().equals(IconImage.class) || texture.getClass().equals(ThumbnailBlur.class))
                    {
                    	requestTexture(texture);
                    	return false;
                    }
                                    		
                    // Text labels jump the queue and ignore the limit; other textures are queued
                    // only while fewer than 8 loads are pending, and otherwise stay at flags 0 to
                    // be tried on a later bind.
                    if (texture instanceof TextLabel)
                    {
                        queueTexture(texture, true);
                    }
                    else if (pendingLoads < 8)
                    {
                        queueTexture(texture, false);
                    }
                    break;

                case 3:
                    GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
                    return true;

                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Turns texture.bitmap into a GL texture with clamped edges and linear filtering, and recycles
     * the bitmap whether or not the upload succeeds.
     */
    private void uploadTexture(BaseTexture texture, int[] tempIds)
    {
        Bitmap bitmap = texture.bitmap;

        if (bitmap != null)
        {
            int width = texture.width;
            int height = texture.height;
            GLES20.glGenTextures(1, tempIds, 0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, tempIds[0]);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            int error = GLES20.glGetError();

            bitmap.recycle();
            // GL_OUT_OF_MEMORY is reported through onLowMemory before the general error handling
            // below.
            if (error == GLES20.GL_OUT_OF_MEMORY) {
                onLowMemory();
            }
            // On any GL error the texture name is deleted and flags go back to 0 so a later
            // bindTexture retries; on success flags 3 lets bindTexture use it and requestRender
            // draws it.
            if (error != GLES20.GL_NO_ERROR) {
                Log.i("MainGlView", "Texture creation fail, glError " + error);
                GLES20.glDeleteTextures(1, tempIds, 0);
                texture.textureId = 0;
                texture.bitmap = null;
                // Revert to initial state.
                texture.flags = 0;
            } else {
                texture.bitmap = null;
                texture.textureId = tempIds[0];
                texture.flags = 3;
                requestRender();
            }
        } else {
            // Failed to generate a bitmap for this texture.
            texture.flags = 4;
        }
    }

    public void refreshRootLayer(){
    	((FileGridScene) rootLayer).requestRefresh();
	}

    public class GlRenderer implements Renderer {

        Context context;
        MainGlView view;

        public GlRenderer(Context context, MainGlView inView) {
            this.context = context;
            view = inView;

            // Threads are static and started once; the loop stores each role reference before
            // start, so each thread sees its own role when it runs.
            if (textureThreadFirst == null) {
                for (int i = 0; i != 5; i++) {
                    TextureLoaderThread thread = new TextureLoaderThread();

                    if (i == 0)
                    {
                        textureThreadSecond = thread;
                    }
                    else if (i == 1) {
                        textureThreadMain     = thread;
                    }
                    if (i == 4)
                    {
                        textureThreadFirst    = thread;
                    }

                    textureThreads[i] = thread;
                    thread.start();
                }             	

            }
        }

        /**
         * Switches to RENDERMODE_WHEN_DIRTY, so frames run only after requestRender; this is why
         * decoders, uploads, touches and animations all call it.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The Surface was created, init anything needing a GL context
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            android.os.Process.setThreadPriority(-4);

            // Setup texturing, depthing, etc...
            GLES20.glEnable(GL10.GL_DITHER);
            GLES20.glEnable(GL10.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors already multiplied by alpha.
            GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glEnable(GL10.GL_DEPTH_TEST);
            GLES20.glDepthFunc(GL10.GL_LEQUAL);

            GLES20.glEnable(GL10.GL_CULL_FACE);

            // Let the rootLayer layers and any other
            // components that need GL initialize appropriately.
            if (rootLayer != null) {
                rootLayer.onAttachView(view);
            }
        }

        /**
         * For 1080 by 1920 the aspect is 0.5625, so the frustum spans -0.5625 to 0.5625 across and
         * -1 to 1 up, near 1 and far 10, with the eye at z 5 looking at the origin.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            float aspect = (float) width / height;
            UiUtils.zoomFactor = aspect;
            // zoomOffset scales ClipLimits.rangeMax by the same aspect.
            UiUtils.zoomOffset = ClipLimits.rangeMax * aspect;

            MatrixStack.setFrustum(-aspect, aspect, -1, 1, 1, 10);
            MatrixStack.setLookAt(0, 0, 5, 0, 0, 0, 0, 1, 0);
            MatrixStack.resetModelMatrix();

            // Notify rootLayer layers about the new dimensions.
            viewWidth = width;
            viewHeight = height;
            if (rootLayer != null) {
                rootLayer.setSize(width, height);
                rootLayer.resize(view, width, height);
            }
        }

        /**
         * The lists are rebuilt before anything reads them, one texture upload lands before
         * drawing, and touches are dispatched before layers update so updates see this frame's
         * input.
         */
        public void onDrawFrame(GL10 gl)
        {
            // Ensure that our view is cleared before any OpenGL calls are made.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            
            if (layoutDirty) 
            {
                updateLayers();
                layoutDirty = false;
            }
            
            // Drops the loader reference once its thread has finished.
            if (updateThread != null && !updateThread.isAlive()) 
            {
                updateThread = null;
            }
            
            // Upload any textures needed.
            processLoadQueue(false);

            // Frame time in seconds, capped at 50 ms.
            long currentTime = SystemClock.uptimeMillis();
            // Caps the step at 50 ms so a long pause, or the first frame with lastFrameTime 0,
            // does not make animations jump; a 120 ms gap gives 0.05 s.
            float delta = 0.001f * Math.min(50, (currentTime - lastFrameTime));
            frameDelta = delta;
            lastFrameTime = currentTime;

            dispatchTouchEvents();

            // Top to bottom render.
            LayerLists displayLists = MainGlView.displayLists;
            synchronized (displayLists) 
            {
                // Update layers.
                boolean animating = false;
                ArrayList<GlElement> layerList = displayLists.layers;
                int numLayers = layerList.size();
                GlElement layer;

                for (int i = 0; i != numLayers; i++) 
                {
                    layer = layerList.get(i);
                    // Any element reporting true keeps frames coming under RENDERMODE_WHEN_DIRTY.
                    animating |= layer.update(view, frameDelta);
                }

                if (animating) {
                    // If we still have animation requests, force a future render pass.
                    requestRender();
                }

                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                int w = getWidth();
                int h = getHeight();
                // The scissor box covers the whole view.
                GLES20.glScissor(0, 0, w, h);
                GLES20.glDisable(GLES20.GL_BLEND);

                // Render overlays in reverse order without blending.
                ArrayList<GlElement> overlayList = displayLists.overlays;
                int numOverlays = overlayList.size();
                for (int i = numOverlays - 1; i >= 0; i--) {
                    layer = overlayList.get(i);
                    if (layer.visible)
                        continue;
                    layer.onDraw(view);
                }
                GLES20.glEnable(GLES20.GL_BLEND);
                // Render underlays in order with blending.
                ArrayList<GlElement> underlays = displayLists.underlays;
                int numUnderlays = underlays.size();
                for (int i = 0; i != numUnderlays; i++) {
                    layer = underlays.get(i);
                    if (layer.visible)
                        continue;
                    layer.onSurfaceChanged(view);
                }
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    private final class TextureLoaderThread extends Thread
    {
        public boolean loading;

        public TextureLoaderThread()
        {
            super("TextureLoad");
        }

        /**
         * Picks its input queue by comparing itself with the static role references, then loops:
         * block on the queue's monitor until a texture arrives, decode it, and hand it to
         * uploadedQueue for the GL thread.
         */
        public void run()
        {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            BaseTexture texture;

            CircularQueue<BaseTexture> input;

            if (textureThreadFirst == this)
            {
                input = loadQueueFirst;
            }
            else if (textureThreadSecond == this)
            {
                input = loadQueueSecond;
            }
            else if (textureThreadMain == this)
            {
                input = loadQueueThird;
            }
            else
            {
                input = loadQueue;
            }
            CircularQueue<BaseTexture> output = uploadedQueue;

            try
            {
                while (true)
                {
                    synchronized (input)
                    {
                        // The loop rechecks after every wakeup, since the queue can be empty again
                        // when another thread on the same queue took the entry first.
                        while ((texture = input.removeFirst()) == null)
                        {
                            input.wait();
                        }
                    }

                    if (!Thread.currentThread().isInterrupted())
                    {
                        // loading is true only while this thread decodes.
                        loading = true;
                        decodeTexture(texture);
                        loading = false;
                    }
                    else
                    {
                        return;
                    }

                    synchronized (output)
                    {
                        // Textures whose decode failed are passed on too, so uploadTexture can
                        // mark them with flags 4.
                        output.addLast(texture);
                    }
                }
            }
            catch (InterruptedException e)
            {
            	return;
            }
        }

        /**
         * Decodes on this loader thread and asks for a frame so the GL thread uploads the result.
         */
        private void decodeTexture(BaseTexture texture)
        {
        	MainGlView view = MainGlView.this;
            view.decodeBitmap(texture);
            view.requestRender();
        }
    }

    /**
     * Element lists rebuilt together by updateLayers: layers get update calls, overlays and
     * underlays are drawn each frame, and pending is used for hit testing.
     */
    public static final class LayerLists
    {
        public final ArrayList<GlElement> layers = new ArrayList<GlElement>();
        public final ArrayList<GlElement> overlays = new ArrayList<GlElement>();
        public final ArrayList<GlElement> underlays = new ArrayList<GlElement>();
        public final ArrayList<GlElement> pending = new ArrayList<GlElement>();
        public final ArrayList<GlElement> removed = new ArrayList<GlElement>();

        /**
         * Called under the displayLists monitor from updateLayers.
         */
        void clearAll()
        {
            layers.clear();
            overlays.clear();
            underlays.clear();
            pending.clear();
            removed.clear();
        }
    }


}
