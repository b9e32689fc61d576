/*
 * Draws one row of bordered text cells side by side: callers clear it with resetWithBackground,
 * append cells with addCell, and onDraw lays them out left to right by each cell's pixel width
 * over the view's measured height. The cell list is the only state carried between calls, so a
 * reset followed by new addCell calls builds a fresh row.
 */
package com.wc.myacharengine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGridView extends View {

	private List<GridCell> cells = new ArrayList<GridCell>();
	Paint paint;
	private int backgroundColor = Color.parseColor("#a1c9dc");
	/**
	 * Replaced by the measured height on each draw; drawCell uses it for the border height and the
	 * text position.
	 */
	private int height = 40;
	private int textSize = 25;

	public MyGridView(Context context) {
		super(context);
		initPaint();
	}

	public MyGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		readAttributes(context, attributeSet);
		initPaint();
	}

	public MyGridView(Context context, AttributeSet attributeSet, int style) {
		super(context, attributeSet, style);
		readAttributes(context, attributeSet);
		initPaint();
	}

	private void readAttributes(Context context, AttributeSet attributeSet) {

	}

	private void initPaint() {
		// Overwrites the initial 25, so the text size follows screen density.
		textSize = UiUtils.dpToPx(getContext(), 15);
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setBackgroundColor(backgroundColor);

		height = getMeasuredHeight();
		int left = 0;
		for (GridCell cell : cells) {
			paint.setStyle(Paint.Style.STROKE);
			drawCell(canvas, cell, left);
			left += cell.getWidth();
		}
	}

	/**
	 * Draws one cell's border and its text, starting at the given x offset.
	 */
	private void drawCell(Canvas canvas, GridCell cell, int left) {
		canvas.drawRect(left, 0, left + cell.width, height, paint);
		// FILL makes the text solid; onDraw sets STROKE again before the next border.
		paint.setStyle(Paint.Style.FILL);
		// With a measured height of 50 px and textSize 30 px, top = (50 - 30) / 2 - 4 = 6, so the
		// text baseline sits at y = 26, 2 px in from the cell's left edge.
		int top = (height - textSize) / 2 - 4;
		canvas.drawText(cell.getText(), left + 2, 20 + top, paint);
	}

	public void addCell(String text, int width) {
		cells.add(new GridCell(text, width));
	}

	public void resetWithBackground(int color) {
		cells.clear();
		this.backgroundColor = color;
		// Only schedules a redraw, which draws whatever cells have been added by the time it runs.
		invalidate();
	}

	static public class GridCell {

		public String text;
		public int width;

		public GridCell(String text, int width) {
			this.text = text;
			this.width = width;
		}

		public String getText() {
			return text;
		}

		public int getWidth() {
			return width;
		}

	}

}
