/*
 * Builds a six-vertex screen rectangle from pixel coordinates into direct float buffers and draws
 * it with AlphaDirectProgram, uploading the alpha passed to drawWithAlpha as a uniform. setup runs
 * from the constructor and can be called again. drawWithAlpha reads AlphaDirectProgram's static
 * program and handles, so these must be set when it runs.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Same quad layout as QuadShape, drawn through AlphaDirectProgram with a uniform alpha.
 */
public class FadeQuad {

	FloatBuffer texCoordBuffer;
	FloatBuffer vertexBuffer;
	public float alpha = 1;

	int vertexCount = 0;

	public FadeQuad(float x, float y, float z, float w, float h, float screenW, float screenH) {
		setup(x, y, z, w, h, screenW, screenH);
	}

	public void setup(float x, float y, float z, float w, float h, float screenW, float screenH) {
		// Two triangles share the bottom-right and top-left corners, so 6 vertices of 3 floats
		// fill 18 slots.
		vertexCount = 6;
		float[] verts = new float[vertexCount * 3];
		x = UiUtils.toNormalized(x, screenW);
		// y is negated, so the rectangle's top edge is y and its bottom edge, y - h, lies lower in
		// GL space.
		y = -1 * UiUtils.toNormalized(y, screenH);
		w = UiUtils.normalizeSize(w, screenW);
		h = UiUtils.normalizeSize(h, screenH);

		int vertexIndex = 0;
		verts[vertexIndex++] = x;
		verts[vertexIndex++] = y;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x;
		verts[vertexIndex++] = y - h;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x + w;
		verts[vertexIndex++] = y - h;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x + w;
		verts[vertexIndex++] = y - h;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x + w;
		verts[vertexIndex++] = y;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x;
		verts[vertexIndex++] = y;
		verts[vertexIndex++] = z;

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(verts.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(verts);
		vertexBuffer.position(0);

		// Texture v is 0 at the top corners and 1 at the bottom ones, in the same order as the
		// vertices above.
		float[] texCoords = new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
		ByteBuffer tcBB = ByteBuffer.allocateDirect(texCoords.length * 4);
		tcBB.order(ByteOrder.nativeOrder());
		texCoordBuffer = tcBB.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

	public void drawWithAlpha(float alpha) {
		GLES20.glUseProgram(AlphaDirectProgram.program);
		GLES20.glUniform1f(AlphaDirectProgram.alphaHandle, alpha);
		// Strides of 12 and 8 bytes are 3 and 2 floats. No texture is bound here, so the caller
		// binds one first.
		GLES20.glVertexAttribPointer(AlphaDirectProgram.positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glVertexAttribPointer(AlphaDirectProgram.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(AlphaDirectProgram.positionHandle);
		GLES20.glEnableVertexAttribArray(AlphaDirectProgram.texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

}
