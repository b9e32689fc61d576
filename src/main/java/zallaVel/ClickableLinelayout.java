/*
 * LinearLayout that paints its background pressedColor while a finger is down and normalColor
 * again on release or cancel. The touch listener returns false on every path, so normal click
 * handling still runs, and setting enabled to false stops the colour changes.
 */
package zallaVel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ClickableLinelayout extends LinearLayout {
	int normalColor;
	int pressedColor;
	boolean enabled = true;

	public ClickableLinelayout(Context context, final int normalColor,
                               final int pressedColor) {
		super(context);
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
		setClickable(true);
		setBackgroundColor(normalColor);

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!enabled)
					return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundColor(pressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					setBackgroundColor(normalColor);
				}
				return false;
			}
		});
	}

}
