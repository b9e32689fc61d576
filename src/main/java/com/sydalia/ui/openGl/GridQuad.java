package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Textured quad of one grid cell, centred on the origin in world units; callers move it with
 * MatrixStack before draw(). The world maps the screen onto -rangeMax..rangeMax vertically and
 * that times UiUtils.zoomFactor horizontally, so setup needs the surface size set first.
 */
public class GridQuad {
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    int vertexCount = 0;

    /**
     * w by h pixels on a screenW by screenH surface, e.g. 192x144 on 1280x720 (aspect 1.78) gives
     * a half-width of 192/1280*5*1.78 = 1.33 and a half-height of 144/720*5 = 1.
     */
    public void setup(float w, float h, float screenW, float screenH) {
        float halfW = UiUtils.normalizeSize(w, screenW) / 2 * ClipLimits.rangeMax * UiUtils.zoomFactor;
        float halfH = UiUtils.normalizeSize(h, screenH) / 2 * ClipLimits.rangeMax;
        float[] verts = {
                -halfW, halfH, 0,
                -halfW, -halfH, 0,
                halfW, -halfH, 0,
                halfW, -halfH, 0,
                halfW, halfH, 0,
                -halfW, halfH, 0
        };
        vertexCount = 6;
        vertexBuffer = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(verts);
        vertexBuffer.position(0);

        // V = 0 is the top row of the bitmap.
        float[] texCoords = {0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0};
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * Draws with ShaderProgram and the current MatrixStack matrix; the texture must be bound.
     */
    public void draw() {
        if (vertexBuffer == null) {
            return;
        }
        GLES20.glUseProgram(ShaderProgram.programId);
        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, MatrixStack.getMvpMatrix(), 0);
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(ShaderProgram.positionLocation);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }
}
