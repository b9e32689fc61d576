/*
 * Renders a string into an ARGB_4444 bitmap for use as a texture, taking color, shadow, weight,
 * alignment and fit rules from a TextStyle. renderBitmap builds a Paint once through createPaint,
 * measures the text bounds, replaces width and height with the bitmap size, and draws the text
 * offset by a shadow margin. Mode 3 is a one-line layout that also records textWidth, textHeight
 * and scale. The static measure methods share one Paint under a lock.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.velrerio.media.MathUtils;

public final class TextLabel extends BaseTexture {

	private TextStyle	style;
	public float		textWidth;
	public float		textHeight;
	public float		textSize;
	public float		scale;
	float				maxWidth	= 65535.0f;
	private String		text;
	private int			baseline;						// Baseline of the text
	private Paint		paint;

	/**
	 * Shared by every measureTextWidth call, which reconfigures it while holding its monitor.
	 */
	private static final Paint	sharedPaint	= new Paint();

	public TextLabel(String text, TextStyle style, int width, int height) {
		this.text = text;
		this.style = style;
		this.width = width;
		this.height = height;
	}

	public String getText() {
		return text;
	}

	// Returns the width of the text given a style.
	public static int measureText(String text, TextStyle style) {
		Typeface typeface = (style.bold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
		// Measure the width.
		int textWidth = (int) measureTextWidth(style.fontSize, typeface, text);
		return textWidth;
	}

	public static int measureTextWidth(float fontSize, Typeface typeface, String text) {
		// Setup paint
		float shadowPad = 10 * MainGlView.density;
		synchronized (sharedPaint) {
			Paint paint = sharedPaint;
			paint.setAntiAlias(true);
			paint.setTypeface(typeface);
			// Precise to the nearest pixel.
			paint.setTextSize(fontSize);
			int width = (int) Math.ceil(paint.measureText(text)) + (int) shadowPad;
			return width;
		}
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public TextLabel(String text, TextStyle style) {
		this(text, style, style.maxTextureWidth, style.maxTextureHeight);
	}

	protected Paint createPaint() {
		// The paint is built once per label, so later changes to the style's paint settings or to
		// textSize are not picked up.
		if (paint != null) {
			return paint;
		}
		Paint paint = new Paint();
		this.paint = paint;
		TextStyle style = this.style;
		paint.setAntiAlias(true);
		// Style channels run from 0 to 1 and are scaled to 0 to 255; for example, alpha 0.5 gives
		// 127.
		int color = Color.argb((int) (style.alpha * 255), (int) (style.red * 255), (int) (style.green * 255),
				(int) (style.blue * 255));
		paint.setColor(color);
		paint.setShadowLayer(style.shadowRadius, 0, 0, Color.BLACK);
		paint.setUnderlineText(style.underline);
		Typeface typeface = (style.bold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
		paint.setTypeface(typeface);
		paint.setStrikeThruText(style.strikeThru);
		if (style.alignment == 1) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else if (style.alignment == 2) {
			paint.setTextAlign(Paint.Align.RIGHT);
		} else {
			paint.setTextAlign(Paint.Align.CENTER);
		}
		if (style.italic) {
			paint.setTextSkewX(-0.25f);
		}

		String text = this.text;
		paint.setTextSize(style.fontSize);
		// Shrink mode: reduce the font size until the text fits the width.
		if (style.mode == 1) {
			// Stops at the first size that measures under width + 20. If the text never fits and
			// starts at size 20, sizes 20 down to 6 are measured and the paint is left at size 5
			// without a check.
			float textSize;
			do {
				textSize = paint.getTextSize();
				int usableWidth = width + 20;
				if (paint.measureText(text) < usableWidth) {
					return paint;
				}
				paint.setTextSize(textSize - 1);
			} while (textSize > 6);
		} else {
			return paint;
		}
		return paint;
	}

	@Override
	protected Bitmap renderBitmap(MainGlView view) {
		// Returns null for null text, and below whenever the computed width or height is not
		// positive.
		if (text == null) {
			return null;
		}

		Paint paint = createPaint();
		String text = this.text;
		TextStyle style = this.style;

		// One-line layout: the bitmap is sized from the text bounds plus the shadow margin,
		// whatever width and height the label held.
		if (style.mode == 3) {
			Bitmap bitmap = null;
			Bitmap.Config config = Bitmap.Config.ARGB_4444;
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// With density 2, shadowRadius 8 gives shadowOffset 9, which widens both descent and
			// ascent by 9.
			int shadowOffset = (style.shadowRadius + 1);
			int descent = fontMetrics.descent + shadowOffset;
			int ascent = fontMetrics.ascent - shadowOffset;
			int width = this.width;
			int height = this.height;
			Rect bounds = new Rect();
			String myText = text;
			paint.getTextBounds(myText, 0, myText.length(), bounds);
			width = bounds.width() + (2 * shadowOffset);
			textWidth = width;
			height = descent - ascent + shadowOffset;
			textHeight = height;
			if (width <= 0 || height <= 0) {
				return null;
			}
			int textureWidth = MathUtils.nextPowerOf2(width);
			int textureHeight = MathUtils.nextPowerOf2(height);
			bitmap = Bitmap.createBitmap(textureWidth, textureHeight, config);
			this.width = textureWidth;
			this.height = textureHeight;

			// scale relates the font size to the texture height: textSize 20, a texture height of
			// 32 and textHeight 30 give 21.33. textSize stays 0 unless setTextSize was called.
			scale = ((textSize * this.height) / textHeight);
			if (this.width > 1024) {
				// Rescales textWidth as if the texture were 1024 wide: textWidth 1500 in a
				// 2048-wide texture becomes 750.
				textWidth = ((textWidth * 1024) / this.width);
			}
			Canvas canvas = new Canvas(bitmap);
			// Center alignment centres the text box in the texture, then puts x at its middle:
			// textureWidth 128 and width 100 give 14 + 50 = 64. Alignment values other than 0, 1
			// and 2 give x 0.
			int xpos = style.alignment == 1 ? shadowOffset : (style.alignment == 0 ? ((textureWidth - width) / 2)
					+ (width / 2) : (style.alignment == 2 ? width - shadowOffset : 0));
			// Top alignment lowers the baseline by the font's top plus the margin, bottom sets it
			// descent above height, and any other value centres it in the texture.
			int ypos = style.verticalAlignment == 3 ? -(fontMetrics.top - shadowOffset)
					: (style.verticalAlignment == 4 ? height - descent : (textureHeight - (descent + ascent)) / 2);
			canvas.drawText(text, xpos, ypos, paint);
			return bitmap;
		}

		// Create the bitmap
		int width = this.width;
		int height = this.height;
		Bitmap bitmap = null;
		Bitmap.Config config = Bitmap.Config.ARGB_4444;
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int shadowOffset = (style.shadowRadius + 1);
		int descent = fontMetrics.descent + shadowOffset;
		int ascent = fontMetrics.ascent - shadowOffset;
		Rect bounds = new Rect();
		String myText = text;
		paint.getTextBounds(myText, 0, myText.length(), bounds);
		// Mode 2 sizes the layout to the bounds; other modes keep width and height from the
		// constructor or a previous render.
		if (style.mode == 2) {
			// Use measuredText as the width.
			width = bounds.width() + (2 * shadowOffset);
			height = descent - ascent + shadowOffset;
		}
		if (width <= 0 || height <= 0) {
			return null;
		}

		int myBoundsWidth = bounds.width();
		int myBoundsHeight = bounds.height();
		// Unlike in mode 3, the texture is sized from the bare bounds, and the text box is then
		// centred in it by the offsets added to xpos and ypos.
		int textureWidth = MathUtils.nextPowerOf2(myBoundsWidth);
		int textureHeight = MathUtils.nextPowerOf2(myBoundsHeight);
		bitmap = Bitmap.createBitmap(textureWidth, textureHeight, config);
		this.width = textureWidth;
		this.height = textureHeight;

		Canvas canvas = new Canvas(bitmap);
		int xpos = style.alignment == 1 ? shadowOffset : (style.alignment == 2 ? (myBoundsWidth - shadowOffset)
				: ((myBoundsWidth) / 2));
		xpos += (textureWidth - myBoundsWidth) / 2;
		int ypos = style.verticalAlignment == 3 ? -(fontMetrics.top - shadowOffset)
				: (style.verticalAlignment == 4 ? myBoundsHeight - descent : (myBoundsHeight - (descent + ascent)) / 2);
		ypos += (textureHeight - myBoundsHeight) / 2;
		canvas.drawText(text, xpos, ypos, paint);

		// Fade out the right edge of text wider than the available space
		if (bounds.width() > width && style.fadeMode == 2) {

			LinearGradient gradient = new LinearGradient(myBoundsWidth - 30, 0, myBoundsWidth, 0, Color.WHITE,
					0xFFFFFF, Shader.TileMode.CLAMP);
			Paint p = new Paint();
			p.setShader(gradient);
			p.setDither(true);

			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(myBoundsWidth - 30, 0, myBoundsWidth, myBoundsHeight, p);
		}
		// baseline is recorded only on this path, not in mode 3.
		baseline = shadowOffset + fontMetrics.bottom;
		return bitmap;
	}

	// Style is a class that represents the text style.
	public static final class TextStyle {

		public float			fontSize		= 20;						// Font size in pixels.
		public float			red				= 1;
		public float			green			= 1;
		public float			blue			= 1;
		public float			alpha			= 1;
		/**
		 * Density is cast to int before multiplying, so density 1.5 gives 4, not 6.
		 */
		public int				shadowRadius	= 4 * (int) MainGlView.density;
		public boolean			underline		= false;
		public boolean			bold			= false;
		public boolean			italic			= false;
		public boolean			strikeThru		= false;
		public int				maxTextureWidth	= 256;
		public int				maxTextureHeight = 32;
		public int				alignment		= 1;						// 0 center, 1 left, 2 right
		public int				verticalAlignment	= 5;					// 3 top, 4 bottom, otherwise middle
		public int				mode			= 2;						// 1 shrink to fit, 2 fit the text bounds, 3 one-line label
		public int				fadeMode		= 2;						// 2 fades labels larger than the available space

		/**
		 * DEFAULT and SHRINK are shared instances with public fields, so changing one affects
		 * every label holding it.
		 */
		public static final TextStyle DEFAULT	= new TextStyle();
		public static final TextStyle SHRINK	= new TextStyle(1);

		public TextStyle(int mode) {
			this.mode = mode;
		}

		public TextStyle() {
		}
	}

}
