/*
 * Builds a textured screen rectangle from a pixel position and size as two triangles in direct
 * float buffers, and draws it with DirectProgram. The six-argument constructor places the
 * rectangle at z 0.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class QuadShape {

	FloatBuffer texCoordBuffer;
	FloatBuffer vertexBuffer;

	int vertexCount = 0;

	public QuadShape(float x, float y, float w, float h, float screenW, float screenH) {
		setup(x, y, 0, w, h, screenW, screenH);
	}

	public QuadShape(float x, float y, float z, float w, float h, float screenW, float screenH) {
		setup(x, y, z, w, h, screenW, screenH);
	}

	public void setup(float x, float y, float z, float w, float h, float screenW, float screenH) {
		// Example with values after the conversion below of x -0.5, y 0.5, w 0.4, h 0.2: the
		// corners are (-0.5,0.5), (-0.5,0.3), (-0.1,0.3), then (-0.1,0.3), (-0.1,0.5), (-0.5,0.5).
		vertexCount = 6;
		float[] verts = new float[vertexCount * 3];
		x = UiUtils.toNormalized(x, screenW);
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

		// create for tri 2
		verts[vertexIndex++] = x + w;
		verts[vertexIndex++] = y - h;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x + w;
		verts[vertexIndex++] = y;
		verts[vertexIndex++] = z;

		verts[vertexIndex++] = x;
		verts[vertexIndex++] = y;
		verts[vertexIndex++] = z;

		// Each call allocates new direct buffers, so calling setup again rebuilds the shape and
		// replaces the old buffers.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(verts.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(verts);
		vertexBuffer.position(0);

		// v runs from 0 at the top corners to 1 at the bottom ones, following the vertex order
		// above.
		float[] texCoords = new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
		ByteBuffer tcBB = ByteBuffer.allocateDirect(texCoords.length * 4);
		tcBB.order(ByteOrder.nativeOrder());
		texCoordBuffer = tcBB.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

	public void draw() {
		// Uses DirectProgram's static program and handles; it binds no texture and leaves both
		// attribute arrays enabled.
		GLES20.glUseProgram(DirectProgram.program);

		GLES20.glVertexAttribPointer(DirectProgram.positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glVertexAttribPointer(DirectProgram.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

		GLES20.glEnableVertexAttribArray(DirectProgram.positionHandle);
		GLES20.glEnableVertexAttribArray(DirectProgram.texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

}
