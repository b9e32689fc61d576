/*
 * Static helpers for sizing text and building simple form rows. The measure and fit methods each
 * make a Paint with the given typeface, turn the size into pixels through UiUtils.spToPx, and
 * measure the string. The fit methods start at the requested size and step down one unit at a time
 * until the measured width no longer exceeds the limit. Each row builder makes a horizontal
 * LinearLayout holding a fixed-width label followed by a value or input widget, and returns the
 * views in an untyped list that callers must index by position. Two small helpers detach a view
 * from its parent and show a one-button confirmation dialog.
 */
package com.sydalia.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class TextSizeUtil {
    /**
     * Removes the view from its current parent so it can be added to another container, since a
     * view that already has a parent cannot be added elsewhere; a view with no parent, or a parent
     * that is not a ViewGroup, is left as it is.
     */
    public static void detachFromParent(View view) {
        ViewParent par = view.getParent();
        if (par != null && par instanceof ViewGroup) {
            ((ViewGroup) par).removeView(view);
        }
    }

    /**
     * Shows the message with a single positive button that runs the action; there is no negative
     * button, so closing the dialog any other way skips the action.
     */
    public static void showConfirmDialog(String text, Context context,
            final Runnable action) {
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Runs on the UI thread, inside the dialog's click callback.
                                action.run();
                            }
                        }).create();

        dlg.show();
    }

    /**
     * Despite the parameter name, sizeDp is treated as sp and converted to pixels before
     * measuring; the result is the tight box around the drawn glyphs, which can be narrower than
     * the advance width from measureTextWidth.
     */
    public static Rect measureTextBounds(Context context, int sizeDp,
            String text, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(UiUtils.spToPx(context, sizeDp));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static int measureTextWidth(Context context, int sizeDp,
            String text, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(UiUtils.spToPx(context, sizeDp));
        // measureText gives a float advance width and the cast truncates it, so one pixel is added
        // to keep the result from falling short, e.g. 41.3 becomes 41 and then 42.
        return (int) paint.measureText(text) + 1;
    }

    /**
     * Returns the first size, counting down from sizeDp, at which text fits in width pixels; e.g.
     * if size 18 measures 230 px against a width of 200 and 16 measures 198 px, the loop tries 18,
     * 17 and 16 and returns 16. If the text already fits, sizeDp comes back unchanged, and the
     * loop ends only when some size fits.
     */
    public static int fitTextSize(Context context, int sizeDp, int width,
            String text, Typeface typeface) {
        int dp = sizeDp;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        while (true) {
            paint.setTextSize(UiUtils.spToPx(context, dp));
            if (paint.measureText(text) <= width) {
                break;
            }
            dp--;
        }
        return dp;
    }

    /**
     * Same downward search as fitTextSize, with the typeface fixed to the default bold face.
     */
    public static int fitBoldTextSize(Context context, int sizeDp, int width,
            String text) {
        int dp = sizeDp;
        Typeface typeface = Typeface.DEFAULT_BOLD;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        while (true) {
            paint.setTextSize(UiUtils.spToPx(context, dp));
            if (paint.measureText(text) <= width) {
                break;
            }
            dp--;
        }
        return dp;
    }

    /**
     * Same search as fitBoldTextSize, with the limit set to the display width in pixels minus
     * margin, so margin must be given in pixels; e.g. a 1080 px wide screen with margin 40 gives a
     * limit of 1040.
     */
    public static int fitBoldTextSizeToScreen(Context context, int sizeDp,
            int margin, String text) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels
                - margin;
        int dp = sizeDp;
        Typeface typeface = Typeface.DEFAULT_BOLD;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        while (true) {
            paint.setTextSize(UiUtils.spToPx(context, dp));
            if (paint.measureText(text) <= screenWidth) {
                break;
            }

            dp--;
        }

        return dp;
    }

    /**
     * Returns [row layout, title label, value view] in that order; the value TextView gets no text
     * or size here, so the caller fills it through index 2.
     */
    public static ArrayList<Object> createTextRow(Context context,
            int titleWidth, String title, int textSize) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(layout);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // The int overload of setTextSize takes sp units.
        textView.setTextSize(textSize);
        textView.setText(title);
        UiUtils.applyFixedWidth(textView, titleWidth);
        layout.addView(textView);
        TextView valueView = new TextView(context);
        UiUtils.applyMatchWidthWrapHeight(valueView);
        layout.addView(valueView);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(layout);
        list.add(textView);
        list.add(valueView);

        return list;
    }

    /**
     * Returns [row layout, key label, spinner]; the spinner has no adapter yet, so the caller must
     * set one before it shows any items.
     */
    public static ArrayList<Object> createSpinnerRow(Context context,
            int keyWidth, String key, int textSize) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(layout);
        TextView keyView = new TextView(context);
        keyView.setTextColor(Color.BLACK);
        keyView.setTextSize(textSize);
        keyView.setText(key);
        UiUtils.applyFixedWidth(keyView, keyWidth);
        layout.addView(keyView);
        Spinner spinner = new Spinner(context);
        UiUtils.applyMatchWidthWrapHeight(spinner);
        layout.addView(spinner);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(layout);
        list.add(keyView);
        list.add(spinner);

        return list;
    }

    /**
     * Returns [row layout, key label, radio group, first button, second button]; both buttons get
     * width 0 with weight 1 so they split the group's width equally, and neither is checked here.
     */
    public static ArrayList<Object> createRadioRow(Context context,
            int keyWidth, String key, String option1, String option2,
            int textSize) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(layout);
        TextView keyView = new TextView(context);
        keyView.setTextSize(textSize);
        keyView.setTextColor(Color.BLACK);
        keyView.setText(key);
        UiUtils.applyFixedWidth(keyView, keyWidth);
        layout.addView(keyView);
        RadioGroup group = new RadioGroup(context);
        UiUtils.applyMatchWidthWrapHeight(group);
        group.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton radioButton1 = new RadioButton(context);
        radioButton1.setTextSize(textSize);
        radioButton1.setText(option1);
        radioButton1.setLayoutParams(new RadioGroup.LayoutParams(0,
                RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        group.addView(radioButton1);
        RadioButton radioButton2 = new RadioButton(context);
        radioButton2.setTextSize(textSize);
        radioButton2.setText(option2);
        // This button gets its layout params after addView; setLayoutParams replaces the default
        // ones the group created and asks for a new layout, so the weight still applies.
        group.addView(radioButton2);
        radioButton2.setLayoutParams(new RadioGroup.LayoutParams(0,
                RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(group);
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(layout);
        list.add(keyView);
        list.add(group);
        list.add(radioButton1);
        list.add(radioButton2);

        return list;
    }

    /**
     * Returns [row layout, key label, edit text], with the edit text using the same text size as
     * its label.
     */
    public static ArrayList<Object> createEditRow(Context context,
            int keyWidth, String key, int textSize) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(layout);
        TextView keyView = new TextView(context);
        keyView.setTextColor(Color.BLACK);
        keyView.setTextSize(textSize);
        keyView.setText(key);
        UiUtils.applyFixedWidth(keyView, keyWidth);
        layout.addView(keyView);
        EditText editText = new EditText(context);
        UiUtils.applyMatchWidthWrapHeight(editText);
        editText.setTextSize(textSize);
        layout.addView(editText);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(layout);
        list.add(keyView);
        list.add(editText);

        return list;
    }
}
