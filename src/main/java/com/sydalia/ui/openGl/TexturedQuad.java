/*
 * Builds a rectangle as two triangles in direct float buffers and draws it with the ShaderProgram
 * program. Pixel coordinates are mapped to −1..1 against a reference texture size, scaled
 * horizontally by UiUtils.zoomFactor and multiplied by 5 − z, with y negated. Texture coordinates
 * are swapped on both axes when mirrored. buildBuffers runs in the constructor and has to run
 * again after position or size fields change. draw expects ShaderProgram.init to have succeeded.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.sydalia.ui.UiUtils;

public class TexturedQuad {
    FloatBuffer vertexBuffer, texCoordBuffer;
    int vertexCount = 0;
    float x, y, z, width, height, offsetX = 0, offsetY = 0, offsetZ = 0, texWidth, texHeight;
    boolean mirrored = false;
    static float clipMax = 5.0f, clipMin = -5.0f;

    public TexturedQuad(float x1, float y1, float z1, float w, float h, float texW, float texH, boolean mirror) {
        x = x1;
        y = y1;
        z = z1;
        width = w;
        height = h;
        texWidth = texW;
        texHeight = texH;
        mirrored = mirror;
        buildBuffers();
    }

    public void buildBuffers() {
        // Six vertices form two triangles that share the diagonal.
        vertexCount = 6;

        float x1 = x;
        float y1 = y;
        // For example, with texWidth 480, x 0 maps to −1, 240 to 0 and 480 to 1.
        float left = normalize(x1, texWidth);
        float top = normalize(y1, texHeight);
        float right = normalize(x1 + width, texWidth);
        float bottom = normalize(y1 + height, texHeight);

        // Coordinates are scaled by the depth, which is 5 minus the quad's z
        float depth = 5.0f - z;

        // Only the horizontal edges are scaled by the zoom factor. At z 0 with a zoom factor of 1,
        // a quad starting at x 0 has its left edge at −5.
        left = left * UiUtils.zoomFactor; right = right * UiUtils.zoomFactor;
        // Triangles run top-left, bottom-left, bottom-right, then bottom-right, top-right,
        // top-left. Negating y makes larger pixel y values go downward.
        float[] vertexBufferData = {
                depth * left, -1 * depth * top, z,
                depth * left, -1 * depth * bottom, z,
                depth * right, -1 * depth * bottom, z,
                depth * right, -1 * depth * bottom, z,
                depth * right, -1 * depth * top, z,
                depth * left, -1 * depth * top, z
        };
        // Four bytes per float, in native byte order, as GL reads client arrays.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertexBufferData.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        vertexBuffer.put(vertexBufferData);
        ((Buffer) vertexBuffer).position(0);

        // Swapping 0 and 1 on both u and v turns the image by 180 degrees instead of flipping one
        // axis.
        if (mirrored) {
            float[] texBufferData = {
                    1, 1, // Top-left
                    1, 0, // Bottom-left
                    0, 0, // Bottom-right
                    0, 0, // Bottom-right
                    0, 1, // Top-right
                    1, 1 // Top-left
            };
            ByteBuffer texBytes = ByteBuffer.allocateDirect(texBufferData.length * 4);
            texBytes.order(ByteOrder.nativeOrder());
            texCoordBuffer = texBytes.asFloatBuffer();
            texCoordBuffer.put(texBufferData);
            ((Buffer) texCoordBuffer).position(0);
        } else {
            float[] texBufferData = {
                    0, 0, // Top-left
                    0, 1, // Bottom-left
                    1, 1, // Bottom-right
                    1, 1, // Bottom-right
                    1, 0, // Top-right
                    0, 0 // Top-left
            };
            ByteBuffer texBytes = ByteBuffer.allocateDirect(texBufferData.length * 4);
            texBytes.order(ByteOrder.nativeOrder());
            texCoordBuffer = texBytes.asFloatBuffer();
            texCoordBuffer.put(texBufferData);
            ((Buffer) texCoordBuffer).position(0);
        }
    }

    public void draw() {
        GLES20.glUseProgram(ShaderProgram.programId);
        // Sends the current matrix from MatrixStack before the vertices are drawn.
        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, MatrixStack.getMvpMatrix(), 0);
        // A stride of 12 bytes is three floats per position, and a stride of 8 is two floats per
        // texture coordinate.
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(ShaderProgram.positionLocation);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    /**
     * Computes (c − s) / s, where s is half the size. A size of 0 yields infinite or NaN
     * coordinates.
     */
    private float normalize(float coordinate, float size) {
        float s = size / 2;
        return (coordinate - s) / s;
    }
}
