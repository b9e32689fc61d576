/*
 * Draws one table row as cells from left to right: an optional background fill, then for each cell
 * a line along the bottom pixel row and its text centred horizontally, advancing x by each cell's
 * width.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import com.wc.myacharengine.view.MyGridView.GridCell;

import java.util.ArrayList;

public class MyTableSheetItem extends View {

	boolean drawBackground;
	int backgroundColor;
	int measuredHeight;
	int textHeight;
	Paint paint;
	ArrayList<GridCell> cells;

	public MyTableSheetItem(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if(drawBackground)
		{
			canvas.drawColor(backgroundColor);
		}

		int x = 0;

		measuredHeight = this.getMeasuredHeight();

		for(GridCell cell : cells)
		{
			paint.setStyle(Style.STROKE);
			drawCell(canvas, cell, x);

			x += cell.getWidth();
		}

	}

	private void drawCell(Canvas canvas, GridCell cell, int x)
	{

		canvas.drawLine(x, measuredHeight - 1, x + cell.width, measuredHeight - 1, paint);

		paint.setStyle(Style.FILL);

		int dy;
		// For example, with height 40 and textHeight 16, dy is (40 - 16) / 2 - 4 = 8, so the text
		// baseline lands at 24.
		dy = (measuredHeight - textHeight) / 2 - 4;

		float tw = paint.measureText(cell.getText());

		float dx = (cell.width - tw) / 2.0F;
		canvas.drawText(cell.getText(), x + dx, dy + textHeight, paint);

	}
}
