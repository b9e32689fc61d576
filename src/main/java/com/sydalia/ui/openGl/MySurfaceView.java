/*
 * Shows two pictures as tilted cards that slide into the scene, each with a frame texture drawn
 * over it, using OpenGL ES 2.0 and drawing only on request. On surface creation the renderer loads
 * the frame from resources. It then fills the two static texture slots from a fixed file in the
 * Download folder: first that file's media-store micro thumbnail, then a second decoded file. An
 * AnimationThread raises the renderer's slideX and slideY and requests frames while they still
 * move. onDrawFrame uses those values, clamped to 5, for each card's depth.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.velrerio.media.MathUtils;
import com.velrerio.media.bq;
import com.id.parastar.mv007.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MySurfaceView extends GLSurfaceView {

	Context context;

	private SceneRenderer renderer;// 场景渲染器

	private ConfigChooser configChooser;// 配置选择器

	/**
	 * The context must be an Activity, because it is cast to read the display metrics.
	 */
	public MySurfaceView(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		density = metrics.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		this.setEGLContextClientVersion(2);// 设置使用OPENGL ES2.0
		renderer = new SceneRenderer();// 创建场景渲染器
		configChooser = new ConfigChooser();// 创建配置选择器
		setEGLConfigChooser(configChooser);// 设置配置选择器
		setRenderer(renderer);// 设置渲染器
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);// 设置渲染模式为按需渲染
	}

	/**
	 * Its callbacks run on the GL thread. slideX and slideY are written by AnimationThread and
	 * never reset, so a recreated surface does not replay the slide.
	 */
	private class SceneRenderer implements GLSurfaceView.Renderer {

		TextureRenderer backgroundSprite;
		TexturedQuad2 frameSprite;
		AnimationThread animationThread;

		float slideX = 0; // Slide offset, in world units.
		float slideY = 0; // Slide offset, in world units.

		@Override
		public void onDrawFrame(GL10 gl) {
			// 清除深度缓冲与颜色缓冲
			int flags = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;
			// 0x8000 is GL_COVERAGE_BUFFER_BIT_NV, cleared too when the config uses coverage antialiasing
			flags |= configChooser.usesCoverageAa() ? 0x8000 : 0;
			GLES20.glClear(flags);

			// A card's depth is distance minus its slide. slideX 0 puts the first card at z 5, on
			// the near plane set in onSurfaceChanged; slideX 2 gives z 3, and 5 or more gives z 0.
			float distance = 5;
			float slideXTemp = slideX >= distance ? distance : slideX;
			float slideYTemp = slideY >= distance ? distance : slideY;

			// Stack position scales with the aspect ratio, e.g. 6 * 1080 / 1920 = 3.375 on a
			// portrait 1080x1920 surface.
			float xposOfStack = 6.0f * viewWidth / viewHeight;
			float xOffset = 0;
			float yOffset1 = -0.6f;
			float angle = -20;

			// Pictures are drawn opaque; blending is switched on only for the frame overlays
			// below.
			GLES20.glDisable(GLES20.GL_BLEND);

			MatrixStack.pushMatrix();
			xOffset += xposOfStack;
			MatrixStack.translate(xOffset, yOffset1, distance - slideXTemp);
			MatrixStack.rotate(angle, 0f, 0f, 1f);
			backgroundSprite.draw(textureIds[0]);
			MatrixStack.popMatrix();

			// The second card appears once slideY has started, tilted the other way at x 1.0. Its
			// local depth value is lowered by 0.002 before both it and its frame are drawn.
			if (slideYTemp != 0) {
				slideYTemp -= 0.002;
				MatrixStack.pushMatrix();
				MatrixStack.translate(1.0f, yOffset1, distance - slideYTemp);
				MatrixStack.rotate(-angle, 0f, 0f, 1f);
				backgroundSprite.draw(textureIds[1]);
				MatrixStack.popMatrix();
			}

			GLES20.glEnable(GLES20.GL_BLEND);
			// ONE and ONE_MINUS_SRC_ALPHA blend the frame as premultiplied-alpha colour over the
			// pictures.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			MatrixStack.pushMatrix();
			// The first frame stays at z 0 whatever slideX is.
			MatrixStack.translate(xOffset, yOffset1, 0);
			MatrixStack.rotate(angle, 0f, 0f, 1f);
			frameSprite.onUpdate(frameTexture);
			MatrixStack.popMatrix();

			if (slideYTemp != 0) {
				MatrixStack.pushMatrix();
				MatrixStack.translate(1.0f, yOffset1, distance - slideYTemp);
				MatrixStack.rotate(-angle, 0f, 0f, 1f);
				frameSprite.onUpdate(frameTexture);
				MatrixStack.popMatrix();
			}
		}

		/**
		 * The frustum spans 1 to 10 in front of a camera at z 6, so world z from 5 down to -4 is
		 * visible. viewWidth and viewHeight feed the stack offset in onDrawFrame.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height); // 为用户指定视区变换所需的值
			float ratio = (float) width / height; // 计算透视投影的比例
			MatrixStack.setFrustum(-ratio, ratio, -1, 1, 1, 10); // 设置平截头体空间
			MatrixStack
					.setLookAt(0.0f, 0.0f, 6.0f, 0.0f, 0.0f, 0.0f, 0f, 1f, 0f); // 观察变换矩阵（相机矩阵）
			MatrixStack.resetModelMatrix();// 重置模型变换矩阵
			viewWidth = width;
			viewHeight = height;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			GLES20.glClearColor(0.0f, 1.0f, 1.0f, 0.0f);

			// 初始化精灵
			backgroundSprite = new TextureRenderer(MySurfaceView.this);
			frameSprite = new TexturedQuad2(MySurfaceView.this);

			// 启用各种功能
			GLES20.glEnable(GLES20.GL_DITHER); // 启用默认抖动
			GLES20.glEnable(GLES20.GL_DEPTH_TEST); // 启用深度测试
			GLES20.glDepthFunc(GLES20.GL_LEQUAL); // 设置深度测试函数为小于等于参考值时通过

			// onSurfaceCreated runs for each new EGL context, so every texture, the frame
			// included, is created again here.
			frameTexture = loadResourceTexture(R.drawable.stack_frame,
					GL10.GL_LINEAR, GL10.GL_LINEAR);

			GLES20.glDisable(GLES20.GL_CULL_FACE);
			
			// sdcard
			String sdcardPath = Environment
					.getExternalStorageDirectory().getPath();

			// textureIndex is static, so it is reset to the first slot on every surface creation.
			textureIndex = 0;
			
			// Decode options shared by both pictures: subsampled by inSampleSize 7 and stored as
			// RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
			final android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 7;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			
			final String fileName = sdcardPath + File.separator + 
					"Download" + File.separator + "1234567890-1.bmp";	
			try {			
				
				Bitmap map = null;		
				File f = new File(fileName);
				
				String my = f.toURI().toString();
				ContentResolver rsv = getContext().getContentResolver();
				
				
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String myimgUri = uri.toString();
				Cursor cur = rsv.query(uri, new String[]{MediaStore.Images.Media.DATA},null,null, null);
				cur.moveToFirst();
				int columnCount = cur.getColumnCount();
				int i = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				for (i = 0; i < columnCount && cur.getCount() > 0; i++) {
					System.out.println(i + "-----------------" + cur.getString(i));
					String coulum = cur.getString(i);
				}	
				String img1;

				cur.moveToFirst();

				while (cur.isAfterLast() == false) {
					img1 = cur.getString(cur
							.getColumnIndex(MediaStore.Images.Media.DATA));

					cur.moveToNext();
				}
				cur.close();
				
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String myVideoUri = uri.toString();
								
				// Both slots are filled only if the first file exists. Any exception in this block
				// is swallowed, leaving slots not yet reached as they were.
				if (f.exists()) {
					
					{
						// The file is looked up in the media store by its path.
						uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						myimgUri = uri.toString();
						cur = rsv.query(uri, 
								new String[]{MediaStore.Images.ImageColumns._ID}, 
								MediaStore.Images.Media.DATA + "=?",
								new String[]{fileName},
								null);
						if(cur != null)
						if (cur == null || cur.getCount() == 0) {
				            map = null;
				        } 
						else 
						{
				            // Get the cursor
				            cur.moveToFirst();
				            // The micro thumbnail for the matched _ID is decoded with the shared
				            // options; with no matching row, map stays null when slot 0 is loaded.
				            String imageId = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns._ID));
				            if(imageId != null)
				            {
				            	cur.close();
				            	map = MediaStore.Images.Thumbnails.getThumbnail(rsv, Long.parseLong(imageId), MediaStore.Images.Thumbnails.MICRO_KIND, options);				            				           
				            }
						}
						// Slot 0 feeds the first card in onDrawFrame; textureIndex then moves on
						// to slot 1.
						textureIds[textureIndex] = loadBitmapTexture(map, GL10.GL_LINEAR,
								GL10.GL_LINEAR);
						
						// 第一个图片，可以作为纹理显示了
						
						textureIndex++;
						
						// The second picture is decoded straight from its path in the same folder,
						// not through the media store.
						map = BitmapFactory.decodeFile(sdcardPath + File.separator + "Download" + File.separator + "1234567890-2" + ".bmp",
								options);	
	
					}
					
					textureIds[textureIndex] = loadBitmapTexture(map, GL10.GL_LINEAR,
							GL10.GL_LINEAR);					
				}
			} catch (Exception exception) {
				
			}
			
			// A new animation thread starts on every surface creation; the earlier one is stopped.
			if (animationThread != null) {
				animationThread.running = false;
			}
			animationThread = new AnimationThread();
			animationThread.start();
		}
	}

	/**
	 * Set from the display metrics in the constructor; being static, it holds the value of the
	 * last view constructed.
	 */
	public static float density;

	/**
	 * Picture texture ids: slot 0 for the first card, slot 1 for the second.
	 */
	static int [] textureIds = new int [2];
	static int textureIndex = -1;
	int frameTexture;

	// 动画线程
	public class AnimationThread extends Thread {

		/**
		 * Volatile, so a false written by the GL thread in onSurfaceCreated is seen at this
		 * thread's next loop check.
		 */
		public volatile boolean running = true;

		public ArrayList<String> paths = new ArrayList<String>();

		@Override
		public void run() {

			// Each pass adds elapsed ms times 0.01 (0.2 / 20). slideX reaches 5 after about 500
			// ms. slideY starts once slideX is 2 (about 200 ms) and ends about 700 ms in. Frames
			// are requested only while something moves, since the view renders only when dirty.
			while (running) {

				long sinceLast = 0;
				// lastFrameTime belongs to the view, not the thread, so a replacement thread
				// measures its first step from the old thread's last timestamp.
				if (lastFrameTime == 0) {
					lastFrameTime = System.currentTimeMillis();
				} else {
					long now = System.currentTimeMillis();
					sinceLast = now - lastFrameTime;
					lastFrameTime = now;
				}
				boolean animationRequired = false;
				// slideX can pass 5 by up to one step; onDrawFrame clamps it.
				if (renderer.slideX < 5) {
					animationRequired = true;
					renderer.slideX += sinceLast * 0.2 / 20;
				}

				if (renderer.slideX >= 2 && renderer.slideY < 5) {
					animationRequired = true;						
					renderer.slideY += sinceLast * 0.2 / 20;
				}

				if (animationRequired) {
					requestRender();
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}
	};

	private long lastFrameTime = 0;

	int viewWidth = 0;
	int viewHeight = 0;

	/**
	 * Creates a linear-filtered, edge-clamped texture from the result of bq.a(bitmap, 1024) and
	 * returns its id; GL calls need the current context on the GL thread. A non-power-of-two
	 * result is copied to the top-left of a bitmap of the next power-of-two size, e.g. 600x400
	 * into 1024x512, so the rest of the texture is blank.
	 */
	public int loadBitmapTexture(Bitmap bitmap, float minFilter, float magFilter) {
		int[] textures = new int[1];
		// 生成纹理
		GLES20.glGenTextures(1, textures, 0);
		// 绑定纹理ID到纹理单元
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Set filtering.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

		// 设置 S 轴（左右）拉伸方式为截取
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		// 降低图片大小
		Bitmap finalBitmap = bq.a(bitmap, 1024);
		int bitmapWidth = finalBitmap.getWidth();
		int bitmapHeight = finalBitmap.getHeight();
		if (!MathUtils.isPowerOf2(bitmapWidth)
				|| !MathUtils.isPowerOf2(bitmapHeight)) {
			// Load the texture into a bitmap of POT size
			int bwidth = MathUtils.nextPowerOf2(bitmapWidth);
			int bheight = MathUtils.nextPowerOf2(bitmapHeight);
			Bitmap.Config config = finalBitmap.getConfig();
			// The copy falls back to RGB_565 when the config is unknown or the image has 262144
			// pixels (256 * 1024) or more. A 600x400 image (240000 pixels) keeps its own config.
			if (config == null) {
				config = Bitmap.Config.RGB_565;
			}
			int area = bitmapWidth * bitmapHeight;
			if (area >= 256 * 1024) {
				config = Bitmap.Config.RGB_565;
			}
			Bitmap potBitmap = Bitmap.createBitmap(bwidth, bheight, config);
			Canvas dstCanvas = new Canvas(potBitmap);
			dstCanvas.drawBitmap(finalBitmap, 0, 0, null);
			// The copy's source is recycled at once. The uploaded bitmap is recycled after
			// texImage2D, which has already copied its pixels into GL.
			finalBitmap.recycle();
			finalBitmap = potBitmap;
		}

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, finalBitmap, 0);

		finalBitmap.recycle();
		return textures[0];
	}

	public int loadResourceTexture(int resource, float minFilter, float magFilter) {
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

		// Set filtering
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		// The stream is closed in finally even if decoding throws; the decoded bitmap is recycled
		// once texImage2D has copied it.
		InputStream is = getResources().openRawResource(resource);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		bitmap.recycle();

		return textureHandle[0];
	}
}
