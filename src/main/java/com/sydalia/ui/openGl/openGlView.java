/*
 * Shows a GL ES 1.x surface that renders itself with the fixed-function pipeline. The constructor
 * loads a logo bitmap and reads the screen size. The GL thread then calls onSurfaceCreated to
 * upload the logo as a texture and fill direct buffers with a triangle, onSurfaceChanged to set a
 * perspective projection, and onDrawFrame to clear to white, place the camera and draw from the
 * vertex buffer. The buffers are valid only after onSurfaceCreated has run.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class openGlView extends GLSurfaceView implements  GLSurfaceView.Renderer {
    // buffer holding the vertices
    private FloatBuffer vertexBuffer;
	Matrix matrix = new Matrix();

	/**
	 * Three corners of a triangle in the z = 0 plane, three floats each.
	 */
	float[] vertices = { -0.5f, -0.5f, 0.0f, // V0
            0.5f, -0.5f, 0.0f, // V1
            0.5f, 0.5f, 0.0f // V2
    };
	private short[] indices = {0, 1, 2};
	private int vertexCount = 3;
	private ShortBuffer indexBuffer;
	Bitmap logoBitmap;
	int screenWidth,screenHeight;
    public openGlView(Context context) {
        super(context);
		
		setBackgroundDrawable(null);
        setFocusable(true);
		// Must come before setRenderer, as GLSurfaceView requires; true asks for a config with a
		// depth buffer.
		setEGLConfigChooser(true);
        setRenderer(this);
		
		// Loaded here so the bitmap already exists when onSurfaceCreated uploads it on the GL
		// thread.
		logoBitmap=UiUtils.decodeRawResource(context, R.drawable.logo_trans);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
    }
	
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// The camera sits 3 units along +z, looking at the origin with y up, so the triangle at z
		// = 0 falls inside the 0.1 to 10 depth range set in onSurfaceChanged.
		GLU.gluLookAt(gl, 0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Aspect is width over height: 1080 by 1920 gives 0.5625, which keeps shapes unstretched.
		GLU.gluPerspective(gl, 45.0f, ((float)width) / height, 0.1f, 10.0f);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		int[] textureNamePointer = new int[1];
		gl.glGenTextures(1, textureNamePointer, 0);
		
		// attach the texture to a GLSurface
		gl.glBindTexture(GL10.GL_TEXTURE_2D,textureNamePointer[0]);
		// Uploads the bitmap as level 0 of the texture bound just above, so the binding must come
		// first.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, logoBitmap, 0);
		
		// set filtering
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		// The default minifying filter uses mipmaps, which are never built, so it is set to linear
		// to make the single level usable.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);

		gl.glShadeModel(GL10.GL_SMOOTH);
		
		// GL needs direct, native-ordered storage to read the data: 3 vertices times 3 floats
		// times 4 bytes is 36 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		
		// short is 2 bytes, therefore we multiply the number if 
        // vertices with 2.
        ByteBuffer ibb = ByteBuffer.allocateDirect(
                this.vertexCount * 2);
        ibb.order(ByteOrder.nativeOrder());
        this.indexBuffer = ibb.asShortBuffer();
		
        // put the vertices into the vertex buffer
        this.vertexBuffer.put(vertices);
        
        // put indices into the index-buffer
        this.indexBuffer.put(this.indices);
		
		((Buffer) this.vertexBuffer).position(0);
		((Buffer) this.indexBuffer).position(0);

		// Enable vertex buffer
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
