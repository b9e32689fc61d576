/*
 * Keeps process-wide static matrix state for drawing. It holds a model matrix changed by
 * translate, rotate and scale, a stack that saves up to ten model matrices, and separate view and
 * projection matrices. resetModelMatrix must run before any model call, because modelMatrix starts
 * out null.
 */
package com.sydalia.ui.openGl;

import android.opengl.Matrix;

public class MatrixStack {

    static float[][] matrixStack = new float[10][16];
    /**
     * A value of -1 means the stack is empty. Each push raises it, so an eleventh push without a
     * pop, or a pop on an empty stack, indexes outside matrixStack and throws.
     */
    static int stackDepth = -1;

    static float[] modelMatrix;
    private static float[] viewMatrix = new float[16];
    private static float[] projectionMatrix = new float[16];
    private static float[] mvpMatrix;

    public static void resetModelMatrix() {
        modelMatrix = new float[16];
        // A rotation of 0 degrees gives the identity matrix.
        Matrix.setRotateM(modelMatrix, 0, 0, 1, 0, 0);
    }

    public static void pushMatrix() {
        stackDepth++;
        for (int i = 0; i < 16; i++) {
            matrixStack[stackDepth][i] = modelMatrix[i];
        }
    }

    public static void popMatrix() {
        for (int i = 0; i < 16; i++) {
            modelMatrix[i] = matrixStack[stackDepth][i];
        }
        stackDepth--;
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public static void rotate(float x, float y, float z, float w) {
        Matrix.rotateM(modelMatrix, 0, x, y, z, w);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    public static void setLookAt(float eyeX, float eyeY, float eyeZ,
                                   float lookX, float lookY, float lookZ,
                                   float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
    }

    public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public static float[] getMvpMatrix() {
        // Combines the matrices as projection × view × model and returns a new array on each call.
        mvpMatrix = new float[16];
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        return mvpMatrix;
    }
}
