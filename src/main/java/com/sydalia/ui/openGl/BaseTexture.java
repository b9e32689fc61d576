/*
 * Holds a GL texture id, its size, a bitmap that a subclass produces in renderBitmap, and a kind
 * flag; release frees both the GL texture and the bitmap.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public abstract class BaseTexture {

	static final int[] textureIds = new int[1];

	// ID of the opengles texture.
	int textureId;

	public int handle = -1;
	
	// Size of this texture.
	int width;
	int height;
	Bitmap bitmap;
	
	int flags = 0;

	protected abstract Bitmap renderBitmap(MainGlView view);

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	int kind;
	
	public boolean isSingle () {
		return kind == 1;
	} 
	
	public void release() {
		if (textureId != 0){
			// GL calls need the context's thread; the id is passed through the shared one-element
			// textureIds scratch array.
			textureIds[0] = textureId;
			GLES20.glDeleteTextures(1, textureIds, 0);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

}
