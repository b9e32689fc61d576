/*
 * Keeps one GLES20 program and its attribute and uniform locations in static fields that drawing
 * code reads directly, and starts and stops three other programs alongside it. init loads the
 * others, reads vertex.sh and frag.sh from assets, links them, and looks up aPosition, aTexCoor
 * and uMVPMatrix. release deletes all of them and resets programId to 0. GLES20 calls need a
 * current GL context.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;

public class ShaderProgram {
    public static int programId, positionLocation, texCoordLocation, mvpMatrixLocation;
    public static String vertexShaderSource, fragmentShaderSource;
    public static boolean released = true;

    public static void release() {
        DirectProgram.release();
        AlphaDirectProgram.release();
        AlphaMvpProgram.release();
        GLES20.glDeleteProgram(programId);
        programId = 0;
        released = true;
    }

    public static boolean init(Context context) {
        DirectProgram.load(context);
        AlphaDirectProgram.load(context);
        AlphaMvpProgram.load(context);

        vertexShaderSource = ShaderLoader.loadFromAssets("vertex.sh", context.getResources());
        fragmentShaderSource = ShaderLoader.loadFromAssets("frag.sh", context.getResources());

        try {
            programId = ShaderLoader.createProgram(vertexShaderSource, fragmentShaderSource);
        } catch (RuntimeException e) {
            // On an exception, programId keeps its previous value, which is 0 at startup and after
            // release.
            e.printStackTrace();
        }

        // A zero id leaves the old locations in place and reports failure to the caller.
        if (programId == 0)
            return false;
        else {
            positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoor");
            mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
            return true;
        }
    }
}
