/*
 * Keeps the plainest shared GLES 2.0 program, with only position and texture-coordinate
 * attributes, in static fields. load fills them from the two asset shaders via ShaderLoader and
 * reports false if linking gives 0. release deletes the program and sets needsReload, so callers
 * check that flag and call load again before drawing.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;

public class DirectProgram {

	public static String vertexSource,fragmentSource;
	public static int program;
	public static int positionHandle;
	public static int texCoordHandle;

	public static boolean needsReload = true;
	
	public static void release()
	{
		GLES20.glDeleteProgram(program);
		program = 0;
		needsReload = true;
	}
	
	public static boolean load(Context context)
	{
		vertexSource = ShaderLoader.loadFromAssets("vertex_direct.sh", context.getResources());
		fragmentSource = ShaderLoader.loadFromAssets("frag_direct.sh", context.getResources());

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
		return true;
	}
}
