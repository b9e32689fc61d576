/*
 * Keeps a second shared GLES 2.0 program in static fields; this one takes an alpha uniform but no
 * matrix uniform. load reads the two asset shaders, links them through ShaderLoader and caches the
 * position, texture-coordinate and alpha locations. release deletes the program and sets
 * needsReload, so load must run again before the next use.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;

public class AlphaDirectProgram {

	public static String vertexSource,fragmentSource;
	public static int program;
	public static int positionHandle;
	public static int texCoordHandle;
	public static int alphaHandle;

	public static boolean needsReload = true;
	
	public static void release()
	{
		GLES20.glDeleteProgram(program);
		program = 0;
		needsReload = true;
	}
	
	public static boolean load(Context context)
	{
		vertexSource = ShaderLoader.loadFromAssets("vertex_alpah_direct.sh", context.getResources());
		fragmentSource = ShaderLoader.loadFromAssets("frag_alpha_direct.sh", context.getResources());

		try {
			program = ShaderLoader.createProgram(
					vertexSource,
					fragmentSource);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (program == 0) {
			return false;
		}

		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		// glGetUniformLocation yields -1 when the linked shader has no active uAlpha, and GL
		// ignores uniform writes to location -1.
		alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
		return true;
	}
}
