/*
 * Keeps one shared GLES 2.0 shader program, with an alpha uniform and an MVP matrix uniform, and
 * its attribute and uniform locations in static fields. load reads both shader sources from
 * assets, links them through ShaderLoader and then caches the locations. release deletes the
 * program and raises needsReload, so the next user knows to call load again on the GL thread.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;

public class AlphaMvpProgram {

	public static String vertexSource,fragmentSource;
	public static int program;
	public static int positionHandle;
	public static int texCoordHandle;
	public static int mvpMatrixHandle;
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
		vertexSource = ShaderLoader.loadFromAssets("vertex_alpah.sh", context.getResources());
		fragmentSource = ShaderLoader.loadFromAssets("frag_alpha.sh", context.getResources());

		try {
			program = ShaderLoader.createProgram(
					vertexSource,
					fragmentSource);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// A zero from createProgram ends the load with false and leaves the previous locations in
		// place.
		if (program == 0) {
			return false;
		}

		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
		return true;
	}
}
