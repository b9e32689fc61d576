/*
 * Builds a translucent black vertical panel holding one clickable horizontal row: a personal icon
 * sized from the screen width, followed by a white "Log on" label. Clicks on that row are
 * delivered to this view's onClick.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class LeftView extends LinearLayout implements View.OnClickListener {

	ClickableLinelayout container;
	public static int normalColor;
	/**
	 * Both colours are read once, when buildLayout passes them into the row, so changing these
	 * statics later does not reach rows already built.
	 */
	public static int pressedColor = 0x80FFFFFF;
	TextView logOnLabel;

	public LeftView(Context context) {
		super(context);
		setBackgroundColor(0xa0000000);
		setOrientation(VERTICAL);

		buildLayout();
	}

	private void buildLayout() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int PADDING = UiUtils.dpToPx(getContext(), 6);
		// The row is the only child and the only click source wired to this view.
		container = new ClickableLinelayout(getContext(), normalColor, pressedColor);
		container.setOrientation(HORIZONTAL);
		container.setOnClickListener(this);

		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/Personal change small.png"));
		// The integer math gives the same icon size as the other panels, for example 171 px on a
		// 1080-pixel-wide screen.
		int ICON_SIZE = 326 * screenWidth / 2048;
		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		container.addView(icon);

		logOnLabel = new TextView(getContext());
		logOnLabel.setText("Log on");
		logOnLabel.setTextColor(0xffffffff);
		container.addView(logOnLabel);
		addView(container);
	}

	/**
	 * Receives clicks from the row container.
	 */
	@Override
	public void onClick(View v) {

	}
}
