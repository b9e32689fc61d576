/*
 * Draws an open chevron, two stroked lines meeting at one edge of the view, pointing LEFT, RIGHT,
 * UP or DOWN. readAttributes takes the direction and colour from the Arrow styleable, with RIGHT
 * as the default direction, and builds an anti-aliased 5 px stroke paint. onDraw rebuilds the path
 * from the current width and height on every draw.
 */
package com.mv007.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.id.parastar.mv007.R;

public class BLArrow extends View {
	/**
	 * These are the values the direction attribute is read as; any other value draws an empty
	 * path.
	 */
	public final static int LEFT = 1;
	public final static int RIGHT = 2;
	public final static int UP = 3;
	public final static int DOWN = 4;

	private int color;
	Paint paint;
	Context context;
	int direction;

	public BLArrow(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public BLArrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLArrow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	public void setDirecrion(int direction) {
		this.direction = direction;
	}

	private void setPaintColor(int color2) {
		this.paint.setColor(color2);
	}

	public void setColor(int color) {
		this.color = color;
		setPaintColor(color);
	}

	public int getColor() {
		return this.color;
	}

	/**
	 * attrs may be null, as the one-argument constructor passes, and then the defaults apply.
	 * Index 0 of the styleable holds the direction and index 1 the colour.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray array = this.context.obtainStyledAttributes(attrs,
				R.styleable.Arrow);
		this.direction = array.getInt(0, 2);
		int newColor = array.getColor(1, 0xFFF78F1E);
		array.recycle();

		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(5);
		setColor(newColor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawArrow(canvas);
	}

	private void drawArrow(Canvas canvas) {
		Path path = new Path();
		switch (this.direction) {
		case LEFT:
			path.moveTo(getWidth(), 0.0F);
			// The tip sits 3 px in from the edge, which keeps half of the 5 px stroke width inside
			// the view.
			path.lineTo(3.0F, getHeight() / 2);
			path.lineTo(getWidth(), getHeight());
			break;
		case RIGHT:
			// With no moveTo, the contour starts at (0, 0), so RIGHT runs from the top-left corner
			// to the tip and on to the bottom-left; DOWN also starts at (0, 0).
			path.lineTo(getWidth() - 3, getHeight() / 2);
			path.lineTo(0.0F, getHeight());
			break;
		case UP:
			path.moveTo(0.0F, getHeight());
			path.lineTo(getWidth() / 2, 3.0F);
			path.lineTo(getWidth(), getHeight());
			break;
		case DOWN:
			path.lineTo(getWidth() / 2, getHeight() - 3);
			path.lineTo(getWidth(), 0.0F);
			break;
		}
		canvas.drawPath(path, this.paint);
	}
}
