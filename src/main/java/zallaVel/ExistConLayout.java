/*
 * A vertical, centred, clickable panel that shows one connection icon sized from the screen width
 * and swaps its background colour while a finger is down on it.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

public class ExistConLayout extends LinearLayout {
	/**
	 * Left unset, this is 0, which is a fully transparent colour. It is read at construction and
	 * again on every release or cancel, so a change takes effect at the next touch end.
	 */
	public static int normalColor;
	public static int pressedColor = 0x801C2732;
	boolean enabled = true;

	public ExistConLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		setClickable(true);
		setBackgroundColor(normalColor);
		// highlight the background while the layout is pressed
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When enabled is false the colour is left as it is, but the event still passes
				// on.
				if (!enabled) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundColor(pressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					setBackgroundColor(normalColor);
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs after the colour change.
				return false;
			}
		});
		buildContent();
		initExtras();
	}

	private void initExtras() {
	}

	private void buildContent() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Multiplying before dividing keeps the ratio from truncating to zero; a 1080-pixel-wide
		// screen gives 352080 / 2048 = 171 px.
		int ICON_SIZE = 326 * screenWidth / 2048;
		int PADDING = UiUtils.dpToPx(getContext(), 6);

		LinearLayout row = new LinearLayout(getContext());
		UiUtils.applyMatchParent(row);
		row.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/connection.png"));
		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		row.addView(icon);
		addView(row);
	}
}
