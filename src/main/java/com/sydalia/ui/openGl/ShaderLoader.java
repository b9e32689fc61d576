package com.sydalia.ui.openGl;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.sydalia.ui.UiUtils;

import java.io.InputStream;

/**
 * Reads GLSL sources from the assets and links them into programs. Both methods need the GL
 * thread for the program part; a missing asset or a compile or link error gives 0.
 */
public class ShaderLoader {

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public static String loadFromAssets(String name, Resources res) {
        try (InputStream in = res.getAssets().open(name)) {
            return new String(UiUtils.readAllBytes(in), "UTF-8");
        } catch (Exception e) {
            Log.e("ShaderLoader", "cannot read shader " + name, e);
            return null;
        }
    }

    /**
     * Compiles both shaders and links them; returns the program id, or 0 on any failure.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] != GLES20.GL_TRUE) {
                Log.e("ShaderLoader", "link failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The program keeps the attached shaders alive; the names are no longer needed here.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("ShaderLoader", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
