/*
 * Draws a filled band or triangle in a square view, with rotated text over it. A mode value from 0
 * to 7 picks both the shape and the text placement. applyAttributes reads the size, colors, slant
 * width, text and mode from XML attributes and builds the two paints once; onDraw then uses them
 * on every draw. drawBackground fills the shape path, then drawText rotates the canvas about a
 * computed pivot and draws the text.
 */
package com.mv007.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.id.parastar.mv007.R;

public class SlantedTextView extends View {

    private float    slantSize = 40f;
    private float    textSize  = 16f;
    private int      backgroundColor = Color.TRANSPARENT;
    private int      textColor = Color.WHITE;
    private String   text = "";
    private int      mode = 0;
    private Paint    fillPaint;
    private TextPaint textPaint;

    public SlantedTextView(final Context context) {
        this(context, null);
    }

    public SlantedTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SlantedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlantedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    public void applyAttributes(final AttributeSet attrs) {
        // Attributes missing from the XML keep the field defaults. getDimension returns pixels, so
        // the defaults of 40 and 16 act as raw pixel values.
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SlantedTextView);

        // indices into R.styleable.SlantedTextView
        textSize = ta.getDimension(5, textSize);
        textColor = ta.getColor(4, textColor);
        slantSize = ta.getDimension(1, slantSize);
        backgroundColor = ta.getColor(0, backgroundColor);

        // only override the defaults when the attribute is set
        if (ta.hasValue(3)) {
            text = ta.getString(3);
        }
        if (ta.hasValue(2)) {
            mode = ta.getInt(2, 0);
        }

        ta.recycle();

        // The paints are built only after every attribute is read, so they take the final color
        // and text size.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawBackground(canvas);
        drawText(canvas);
    }

    private void drawBackground(final Canvas canvas) {
        Path path = new Path();
        final int w = getWidth();
        final int h = getHeight();

        // This is checked on every draw, so a non-square layout fails at the first draw rather
        // than at inflation.
        if (w != h) {
            throw new IllegalStateException("SlantedTextView's width must equal to height");
        }

        // A mode outside 0 to 7 matches no case and leaves an empty path, so no background is
        // drawn.
        switch (mode) {
            case 0:
                path = buildPathTopLeft(path, w, h);
                break;
            case 1:
                path = buildPathTopRight(path, w, h);
                break;
            case 2:
                path = buildPathBottomRight(path, w, h);
                break;
            case 3:
                path = buildPathBottomLeft(path, w, h);
                break;
            case 4:
                path = buildPathDiagonal(path, w, h);
                break;
            case 5:
                path = buildPathRightEdge(path, w, h);
                break;
            case 6:
                path = buildPathBottomEdge(path, w, h);
                break;
            case 7:
                path = buildPathBottomHalf(path, w, h);
                break;
        }

        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.save();
    }

    /**
     * With w = h = 100 and slantSize 40, the points (100,0), (0,100), (0,60), (60,0) outline the
     * strip between the lines x+y=60 and x+y=100. That strip lies on the top-left side of the
     * bottom-left to top-right diagonal.
     */
    private Path buildPathTopLeft(Path path, int w, int h) {
        path.moveTo(w, 0F);
        path.lineTo(0F, h);
        path.lineTo(0F, h - slantSize);
        path.lineTo(w - slantSize, 0F);
        return path;
    }

    /**
     * Without a moveTo the path starts at the origin, so the points (0,0), (w,h), (w,h-slantSize),
     * (slantSize,0) outline a strip on the upper-right side of the top-left to bottom-right
     * diagonal.
     */
    private Path buildPathTopRight(Path path, int w, int h) {
        path.lineTo(w, h);
        path.lineTo(w, h - slantSize);
        path.lineTo(slantSize, 0F);
        return path;
    }

    /**
     * Starting again at the origin, the points (w,h), (w-slantSize,h), (0,slantSize) outline the
     * matching strip on the lower-left side of that same diagonal.
     */
    private Path buildPathBottomRight(Path path, int w, int h) {
        path.lineTo(w, h);
        path.lineTo(w - slantSize, h);
        path.lineTo(0F, slantSize);
        return path;
    }

    /**
     * Outlines the strip between x+y=h and x+y=h+slantSize, on the bottom-right side of the
     * bottom-left to top-right diagonal.
     */
    private Path buildPathBottomLeft(Path path, int w, int h) {
        path.moveTo(0F, h);
        path.lineTo(slantSize, h);
        path.lineTo(w, slantSize);
        path.lineTo(w, 0F);
        return path;
    }

    /**
     * Modes 4 to 7 fill whole halves of the square instead of strips: 4 the top-left half, 5 the
     * top-right, 6 the bottom-left and 7 the bottom-right, each cut along a corner-to-corner
     * diagonal.
     */
    private Path buildPathDiagonal(Path path, int w, int h) {
        path.lineTo(0F, h);
        path.lineTo(w, 0F);
        return path;
    }

    private Path buildPathRightEdge(Path path, int w, int h) {
        path.lineTo(w, 0F);
        path.lineTo(w, h);
        return path;
    }

    private Path buildPathBottomEdge(Path path, int w, int h) {
        path.lineTo(w, h);
        path.lineTo(0F, h);
        return path;
    }

    private Path buildPathBottomHalf(Path path, int w, int h) {
        path.moveTo(0F, h);
        path.lineTo(w, h);
        path.lineTo(w, 0F);
        return path;
    }

    private void drawText(final Canvas canvas) {

        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        // The text is centered in a box shrunk by half the slant width. For a 100-pixel canvas and
        // slantSize 40, the box is 80 by 80.
        final float[] pos = computeTextPosition(canvas, (int) (w - slantSize / 2), (int) (h - slantSize / 2));

        final float x = pos[0];
        final float y = pos[1];
        final float px = pos[2];
        final float py = pos[3];
        final float degree = pos[4];

        // Rotating about the pivot before drawing turns the text, drawn at (x, y), by the mode's
        // angle around that point.
        canvas.rotate(degree, px, py);
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Returns the text x, the baseline y, the pivot x, the pivot y and the rotation angle. Each
     * case sets up a w-by-h box, shifted right, down or both by correction, which is half the
     * slant. It stores the text's width and height in the rectangle's right and bottom, then
     * centers the text in the box. The baseline is the top minus the ascent, which is negative.
     */
    private float[] computeTextPosition(Canvas canvas, int w, int h) {
        float[] pos = new float[5];
        int correction = (int) (slantSize / 2F);
        Rect rect;
        RectF rectF;

        switch (mode) {
            // Example with w = h = 80 and correction 20: text 30 wide and 20 tall gives left 25,
            // top 30, pivot (40,40) and -45 degrees. In cases 1 and 5 the box moves right by 20,
            // giving left 45 and pivot (60,40).
            case 0:
            case 4:
                rect = new Rect(0, 0, w, h);
                rectF = new RectF(rect);
                rectF.right = textPaint.measureText(text, 0, text.length());
                rectF.bottom = textPaint.descent() - textPaint.ascent();
                rectF.left += (rect.width() - rectF.right) / 2.0f;
                rectF.top += (rect.height() - rectF.bottom) / 2.0f;
                pos[0] = rectF.left;
                pos[1] = rectF.top - textPaint.ascent();
                pos[2] = w / 2;
                pos[3] = h / 2;
                pos[4] = -45F;
                break;
            case 1:
            case 5:
                rect = new Rect(correction, 0, w + correction, h);
                rectF = new RectF(rect);
                rectF.right = textPaint.measureText(text, 0, text.length());
                rectF.bottom = textPaint.descent() - textPaint.ascent();
                rectF.left += (rect.width() - rectF.right) / 2.0f;
                rectF.top += (rect.height() - rectF.bottom) / 2.0f;
                pos[0] = rectF.left;
                pos[1] = rectF.top - textPaint.ascent();
                pos[2] = w / 2 + correction;
                pos[3] = h / 2;
                pos[4] = 45F;
                break;
            case 2:
            case 6:
                rect = new Rect(0, correction, w, h + correction);
                rectF = new RectF(rect);
                rectF.right = textPaint.measureText(text, 0, text.length());
                rectF.bottom = textPaint.descent() - textPaint.ascent();
                rectF.left += (rect.width() - rectF.right) / 2.0f;
                rectF.top += (rect.height() - rectF.bottom) / 2.0f;
                pos[0] = rectF.left;
                pos[1] = rectF.top - textPaint.ascent();
                pos[2] = w / 2;
                pos[3] = h / 2 + correction;
                pos[4] = 45F;
                break;
            case 3:
            case 7:
                rect = new Rect(correction, correction, w + correction, h + correction);
                rectF = new RectF(rect);
                rectF.right = textPaint.measureText(text, 0, text.length());
                rectF.bottom = textPaint.descent() - textPaint.ascent();
                rectF.left += (rect.width() - rectF.right) / 2.0f;
                rectF.top += (rect.height() - rectF.bottom) / 2.0f;
                pos[0] = rectF.left;
                pos[1] = rectF.top - textPaint.ascent();
                pos[2] = w / 2 + correction;
                pos[3] = h / 2 + correction;
                pos[4] = -45F;
                break;
        }

        // A mode outside 0 to 7 reaches here with all five values still 0, so the text is drawn at
        // the origin without rotation.
        return pos;
    }

    public String getText() {
        return text;
    }

    public int getMode() {
        return mode;
    }
}
