package com.sydalia.ui.openGl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with an RGB565 colour buffer and a 16-bit depth buffer. It asks
 * for 2x multisampling first, then for NVIDIA coverage antialiasing, and else takes a plain
 * config. usesCoverageAa tells the renderer to also clear the coverage buffer.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    private boolean coverageAa = false;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        coverageAa = false;
        EGLConfig config = pick(egl, display, new int[] {
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,
        });
        if (config == null) {
            config = pick(egl, display, new int[] {
                    EGL_COVERAGE_BUFFERS_NV, 1,
                    EGL_COVERAGE_SAMPLES_NV, 2,
            });
            coverageAa = config != null;
        }
        if (config == null) {
            config = pick(egl, display, new int[0]);
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config for OpenGL ES 2.0");
        }
        return config;
    }

    public boolean usesCoverageAa() {
        return coverageAa;
    }

    /**
     * Returns the first config matching the base attributes plus extra, or null.
     */
    private EGLConfig pick(EGL10 egl, EGLDisplay display, int[] extra) {
        int[] base = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        };
        int[] spec = new int[base.length + extra.length + 1];
        System.arraycopy(base, 0, spec, 0, base.length);
        System.arraycopy(extra, 0, spec, base.length, extra.length);
        spec[spec.length - 1] = EGL10.EGL_NONE;

        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, spec, configs, configs.length, count)) {
            return null;
        }
        // Prefer an exact 565 match; eglChooseConfig also returns deeper colour buffers.
        for (EGLConfig c : configs) {
            if (c != null && attrib(egl, display, c, EGL10.EGL_RED_SIZE) == 5
                    && attrib(egl, display, c, EGL10.EGL_GREEN_SIZE) == 6
                    && attrib(egl, display, c, EGL10.EGL_BLUE_SIZE) == 5) {
                return c;
            }
        }
        return configs[0];
    }

    private int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
