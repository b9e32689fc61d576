/*
 * Draws a subclass's content onto an Android Bitmap, uploads it as a GLES20 texture whose sides
 * are rounded up to powers of two, and draws it as a TexturedQuad placed with MatrixStack
 * translations. setSize records new content dimensions and flags a size change. prepareTexture,
 * which both draw methods call first, creates the texture id, bitmap and quad when needed. It
 * re-runs drawContent and texImage2D only while the dirty flag is set, and markDirty is how
 * callers ask for new content to be uploaded. Because prepareTexture issues GLES20 calls, it and
 * the draw methods run on the thread holding the GL context.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velrerio.media.MathUtils;
import com.sydalia.ui.UiUtils;

public abstract class CanvasTexture {
	private final Bitmap.Config config;
	/**
	 * Used when the quad is built and in drawAt's offset factor (5f - scaleFactor); subclasses set
	 * it before the first prepareTexture.
	 */
	protected float scaleFactor;
	private int width;
	private int height;

	/*
	 * The texture may be larger than the content; uScale and vScale give the
	 * fraction of the texture that the content covers.
	 */
	private int textureId;
	private int textureWidth;
	private int textureHeight;
	private float uScale;
	private float vScale;

	/**
	 * Stays null until prepareTexture allocates a bitmap with positive sides; both draw methods
	 * call quad.draw() once prepareTexture returns true.
	 */
	TexturedQuad quad = null;

	private final Canvas canvas = new Canvas();
	private Bitmap bitmap = null;
	private boolean dirty = false;
	private boolean sizeChanged = false;

	public CanvasTexture(Bitmap.Config config) {
		this.config = config;
	}

	public final void markDirty() {
		dirty = true;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.sizeChanged = true;
		// Setting these to -1 makes the size comparison in prepareTexture fail, so the next call
		// rebuilds the bitmap and quad instead of keeping the old ones.
		this.textureWidth = -1;
		this.textureHeight = -1;
		onSizeChanged();
	}

	protected abstract void onSizeChanged();

	protected abstract void drawContent(Canvas canvas, Bitmap bitmap, int width, int height);

	/**
	 * Returns false only while no texture id exists; otherwise it leaves the texture bound for the
	 * caller's draw.
	 */
	public boolean prepareTexture(MainGlView glView) {
		boolean textureIsValid = true;
		int width = this.width;
		int height = this.height;
		int textureId = this.textureId;
		int textureWidth = this.textureWidth;
		int textureHeight = this.textureHeight;
		Canvas canvas = this.canvas;
		Bitmap bitmap = this.bitmap;

		// Any size change or first use forces a redraw. For 300 by 100 content, if nextPowerOf2
		// gives 512 and 128, uScale is 300/512 ≈ 0.586 and vScale is 100/128 ≈ 0.781.
		if (sizeChanged || this.textureId == 0) {
			dirty = true;
			textureWidth = MathUtils.nextPowerOf2(width);
			textureHeight = MathUtils.nextPowerOf2(height);
			if (this.textureWidth != textureWidth || this.textureHeight != textureHeight
					|| this.textureId == 0) {
				// Need to allocate a new texture
				if (textureId == 0) {
					int textures[] = new int[1];
					GLES20.glGenTextures(1, textures, 0);
					textureId = textures[0];
					sizeChanged = false;
					this.textureId = textureId;
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
							GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
							GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
							GLES20.GL_LINEAR);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
							GLES20.GL_LINEAR);
				}

				this.textureWidth = textureWidth;
				this.textureHeight = textureHeight;
				uScale = ((float) width) / textureWidth;
				vScale = ((float) height) / textureHeight;
				// The old bitmap is recycled before the canvas is pointed at a new one of the new
				// power-of-two size.
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (textureWidth > 0 && textureHeight > 0) {
					bitmap = Bitmap.createBitmap(textureWidth, textureHeight, this.config);
					canvas.setBitmap(bitmap);
					this.bitmap = bitmap;
					float viewWidth = glView.getWidth();
					float viewHeight = glView.getHeight();
					// The quad is centred in the view and sized from the power-of-two dimensions,
					// so the padded area outside the content is part of it.
					quad = new TexturedQuad(viewWidth / 2, viewHeight / 2, scaleFactor,
							MathUtils.nextPowerOf2(this.width), MathUtils.nextPowerOf2(this.height), viewWidth, viewHeight, false);
				}
			}
		}
		if (textureId == 0) {
			return false;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Uploads the whole bitmap, padding included, only after a size change or markDirty, so
		// unchanged frames skip the drawContent and texImage2D work.
		if (dirty) {
			dirty = false;
			drawContent(canvas, bitmap, width, height);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		return textureIsValid;
	}

	/**
	 * Converts pixel position x,y into an offset from the view centre, normalised by UiUtils, with
	 * y negated because view y grows downward. For a 1280 wide view, x = 640 gives translateX 0,
	 * so the quad stays centred horizontally.
	 */
	public void drawAt(MainGlView glView, int x, int y) {
		if (prepareTexture(glView)) {
			MatrixStack.pushMatrix();
			MatrixStack.translate(0.0f, glView.getMainLayer().getScrollOffset(), 0.0f);
			int viewWidth = glView.getWidth();
			int viewHeight = glView.getHeight();
			float translateX = (x - viewWidth / 2);
			translateX = UiUtils.normalizeSize(translateX, viewWidth);
			float sx = (5f - scaleFactor) * translateX;
			sx *= UiUtils.zoomFactor;
			float translateY = (y - viewHeight / 2);
			translateY = UiUtils.normalizeSize(translateY, viewHeight);
			translateY = -1 * translateY;
			float sy = (5f - scaleFactor) * translateY;
			MatrixStack.translate(sx,  sy, 0.0f);
			quad.draw();
			MatrixStack.popMatrix();
		}
	}

	/**
	 * When scaleFactor is not 1, x and y shift so the point at fractions alignX, alignY of the
	 * content stays fixed. For w = 200, alignX 0.5 and scale 2: x gains 100 and loses 200, a net
	 * -100, which keeps the centre in place.
	 */
	public void drawScaled(MainGlView glView, float x, float y, float alignX, float alignY, float alignZ,
			float scaleFactor) {
		if (prepareTexture(glView)) {
			float w = this.width;
			float h = this.height;
			if (scaleFactor != 1.0f) {
				x += w * alignX;
				y += h * alignY;

				float scaledWidth = w * scaleFactor;
				float scaledHeight = h * scaleFactor;

				x -= scaledWidth * alignX;
				y -= scaledHeight * alignY;
			}
			MatrixStack.pushMatrix();
			MatrixStack.translate(0.0f, glView.getMainLayer().getScrollOffset(), 0.0f);
			MatrixStack.scale(scaleFactor, scaleFactor, 1.0f);

			float sx = x - glView.getWidth() / 2;
			sx = UiUtils.normalizeSize(sx, glView.getWidth());
			sx = sx * UiUtils.zoomOffset;
			// The offset is divided by scaleFactor because this translate follows the scale on the
			// stack, so it would otherwise be multiplied by it.
			sx = sx / scaleFactor;

			float sy = y - glView.getHeight() / 2;
			sy = UiUtils.normalizeSize(sy, glView.getHeight());
			sy = ClipLimits.rangeMin * sy;
			sy = sy / scaleFactor;

			MatrixStack.translate(sx, sy, 0.0f);
			quad.draw();
			MatrixStack.popMatrix();
		}
	}
}
