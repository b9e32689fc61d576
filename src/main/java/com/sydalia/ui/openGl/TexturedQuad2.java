/*
 * Builds a flat textured mesh for the stack_frame drawable. The constructor loads that drawable
 * into a GL texture, then fills direct buffers with 16 vertex positions, matching texture
 * coordinates and a 25-entry byte index list. Both steps issue GLES20 calls or build GL-ready
 * buffers, so construction must happen on a thread with a current GL context. The fields keep the
 * texture id, the buffers and the draw count for the drawing code to use.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.id.parastar.mv007.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TexturedQuad2
{
	       
	    FloatBuffer vertexBuffer;	// buffer holding the vertices
	    FloatBuffer texCoordBuffer;
	    private ByteBuffer indexBuffer;
	    int textureId = 0;
	    /**
	     * initBuffers sets this to 16, one per vertex.
	     */
	    int drawCount = 0;
	    float offsetX = 0.0f;
	    float offsetY = 0.0f;
	    float offsetZ = 0.0f;
	    Context context;
	    public TexturedQuad2 (MySurfaceView glView) {
	        // loadTexture needs the context to open the resource, so it is set first.
	        context = glView.getContext();
	        if (textureId == 0) {
	            textureId = loadTexture(R.drawable.stack_frame, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
	        }
	        initBuffers();
	    }

	    public int loadTexture(int fileId, float fMagFilter, float fMinFilter)
	    {
	        int[] name = new int[1];
	        // glGenTextures fills name[0] with a new texture id, which is then bound so the
	        // parameter and upload calls below apply to it.
	        GLES20.glGenTextures(1, name, 0);
	        int nName = name[0];
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nName);
	        // The filter arguments arrive as floats holding GL enum values such as GL_LINEAR.
	        // Clamp-to-edge wrapping keeps edge texels from sampling the opposite side of the
	        // texture.
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,fMinFilter);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, fMagFilter);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
	        InputStream is = context.getResources().openRawResource(fileId);
	        Bitmap bitmap = null;
	        try
	        {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {
	            // The stream is closed even if decoding throws; a failure to close is only logged.
	            try {
	                is.close();
	            } catch(IOException e) {
	                e.printStackTrace();
	            }
	        }
	        // Uploads the bitmap as mip level 0. GL keeps its own copy, so the bitmap is recycled
	        // right after.
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();

	        return nName;
	    }

	    public void initBuffers() {
	        // A 4 by 4 grid of vertices.
	        drawCount = 4 * 4;
	         // Vertices run row by row from the top, with y about 1.043, 0.957, -0.957 and -1.043.
	         // Each row has x about -1.391, -1.304, 1.304 and 1.391, and every vertex lies at z 0.
	         float vertices[] = new float[] {
	                 -139.13044f/100, 104.34784f/100, 0.0f,
	                 -130.43478f/100, 104.34784f/100, 0.0f,
	                   130.43478f/100, 104.34784f/100, 0.0f,
	                   139.13044f/100, 104.34784f/100, 0.0f,
	                 -139.13044f/100, 95.65217f/100, 0.0f,
	                 -130.43478f/100,  95.65217f/100, 0.0f,
	                   130.43478f/100,  95.65217f/100, 0.0f,
	                   139.13044f/100,  95.65217f/100, 0.0f,
	                   -139.13044f/100, -95.65217f/100, 0.0f,
	                   -130.43478f/100, -95.65217f/100, 0.0f,
	                   130.43478f/100, -95.65217f/100, 0.0f,
	                   139.13044f/100, -95.65217f/100, 0.0f,
	                 -139.13044f/100, -104.34784f/100, 0.0f,
	                 -130.43478f/100, -104.34784f/100, 0.0f,
	                 130.43478f/100, -104.34784f/100, 0.0f,
	                 139.13044f/100, -104.34784f/100, 0.0f
	         };
	         // GL vertex pointers read from direct buffers in native byte order; position(0)
	         // rewinds after put so that reads start at the first value.
	         ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); // (# of coordinate values * 4 bytes per float)
	         vbb.order(ByteOrder.nativeOrder());
	         vertexBuffer = vbb.asFloatBuffer();
	         vertexBuffer.put(vertices);
	         ((Buffer) vertexBuffer).position(0);

	         // Two coordinates per vertex in the same row order, given in 64ths of the texture: u
	         // at 8, 14, 49 and 55, and v at 4, 11, 45 and 52.
	         float texCoords[] = new float[] {              
	             8f/64f, 4f/64f,
	            14f/64f, 4f/64f,
	            49f/64f, 4f/64f,
	            55f/64f, 4f/64f,
	             8f/64f, 11f/64f,
	            14f/64f,  11f/64f,
	            49f/64f,  11f/64f,
	            55f/64f,  11f/64f,
	            8f/64f, 45f/64f,
	            14f/64f,  45f/64f,
	            49f/64f,  45f/64f,
	            55f/64f,  45f/64f,
	             8f/64f, 52f/64f,
	            14f/64f, 52f/64f,
	            49f/64f, 52f/64f,
	            55f/64f, 52f/64f
	        };

	         ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4); 
	         tbb.order(ByteOrder.nativeOrder());
	         texCoordBuffer = tbb.asFloatBuffer();
	         texCoordBuffer.put(texCoords);
	         ((Buffer) texCoordBuffer).position(0);

	         // The 25 bytes hold 25 indices written by absolute put, so the buffer position stays
	         // at 0 for drawing.
	         indexBuffer = ByteBuffer.allocateDirect(5 * 5).order(ByteOrder.nativeOrder());
	         indexBuffer.put(0, (byte)(0));
	         indexBuffer.put(1, (byte)(4));
	         indexBuffer.put(2, (byte)(1));
	         indexBuffer.put(3, (byte)(5));
	         indexBuffer.put(4, (byte)(2));
	         indexBuffer.put(5, (byte)(6));
	         indexBuffer.put(6, (byte)(3));
	         indexBuffer.put(7, (byte)(7));
	         indexBuffer.put(8, (byte)(11));
	         indexBuffer.put(9, (byte)(6));
	         indexBuffer.put(10, (byte)(10));
	         indexBuffer.put(11, (byte)(14));
	         indexBuffer.put(12, (byte)(11));
	         indexBuffer.put(13, (byte)(15));
	         indexBuffer.put(14, (byte)(15));
	         indexBuffer.put(15, (byte)(14));
	         indexBuffer.put(16, (byte)(14));
	         indexBuffer.put(17, (byte)(10));
	         indexBuffer.put(18, (byte)(13));
	         indexBuffer.put(19, (byte)(9));
	         indexBuffer.put(20, (byte)(12));
	         indexBuffer.put(21, (byte)(8));
	         indexBuffer.put(22, (byte)(4));
	         indexBuffer.put(23, (byte)(9));
	         indexBuffer.put(24, (byte)(5));
	    }

	    public void onUpdate(int currentTime) {
	    }
}
