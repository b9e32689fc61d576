/*
 * Draws a horizontal bar in three layers: an empty background, then one drawable per segment laid
 * end to end with widths proportional to their values over fullValue, then a mask over the whole
 * view width. While animTimer is set, segments use animatedValue instead of value.
 */
package net.melbeZo.fexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.id.parastar.mv007.R;

import java.util.ArrayList;
import java.util.Timer;

public
class CategoryBar extends View
{
	private
	class Segment
	{
		public
		long value;

		public
		long animatedValue;

		public
		int drawableId;
	}

	private
	Timer animTimer;

	private
	ArrayList <Segment> segments;

	private
	long fullValue;

	public
	CategoryBar(Context context)
	{
		this(context, null);
	}

	public
	CategoryBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public
	CategoryBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		segments=new ArrayList<Segment>();
	}

	public
	void setFullValue(long value)
	{
		fullValue=value;
	}

	@Override
	protected
	void onDraw(Canvas canvas)
	{
		// Leaves a 12-pixel inset on each side; a 224-pixel view gives a 200-pixel track from x 12
		// to 212.
		int widthPixels=getWidth() - 24;
		Drawable emptyDrawable=loadDrawable(R.drawable.category_bar_empty);
		int xPos = 12;
		Rect rect = new Rect(xPos, 0, xPos + widthPixels, emptyDrawable.getIntrinsicHeight());
		emptyDrawable.setBounds(rect);
		emptyDrawable.draw(canvas);
		// A zero fullValue skips all segments, so no division by zero can occur.
		if (fullValue != 0)
		{
			for (Segment segment : segments)
			{ long value;
				if (animTimer == null)
					value = segment.value;
				else
					value = segment.animatedValue;
				// The multiplication happens in long before the division, which truncates: 25 of
				// 100 on a 200-pixel track gives 50 pixels, and values that round down to 0 are
				// skipped.
				int width = (int) (value * widthPixels / fullValue);
				if (width == 0)
					continue;

				rect.left = xPos;
				xPos += width;
				rect.right = xPos;

				Drawable drawable = loadDrawable(segment.drawableId);
				rect.bottom = rect.top + drawable.getIntrinsicHeight();
				drawable.setBounds(rect);
				drawable.draw(canvas);
			}
		}

		// The mask covers the full width, insets included, using the height left in rect by the
		// last drawable drawn.
		rect.left = 0;
		rect.right = rect.left + getWidth();
		Drawable drawable = loadDrawable(R.drawable.category_bar_mask);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}

	private
	Drawable loadDrawable(int resId)
	{
		return getContext().getResources().getDrawable(resId);
	}
	}
