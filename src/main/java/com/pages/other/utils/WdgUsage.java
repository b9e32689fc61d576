/*
 * Horizontal traffic tile: an icon and a centred text block sit between two spacers, and the block
 * shows a value with a trend icon above a title. mode picks one of six figures from a DataTraffic,
 * 0–2 from the current group and 3–5 from the total group, and bindData fills the texts and icons
 * for it. Tapping the text block steps through all six modes, tapping the icon jumps between the
 * two groups, and both replay the fade-in animation. Both taps are ignored while ready is false or
 * no data is held.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.aldenex.model.DataTraffic;

import java.util.ArrayList;
import java.util.List;

public class WdgUsage extends LinearLayout {
	/**
	 * Indexed by the figure's position within its group, e.g. mode 4 (total download) uses index
	 * 1.
	 */
	private static int[] iconResources = new int[] { R.drawable.iv_usage_ud,
			R.drawable.iv_usage_download, R.drawable.iv_usage_upload,
			R.drawable.iv_usage_ud1, R.drawable.iv_usage_download1,
			R.drawable.iv_usage_upload1 };
	private Context context;
	private LinearLayout row;
	private ImageView icon, trendIcon;
	private TextView primaryText, valueText;
	private LinearLayout contentLayout;
	private DataTraffic data;

	/**
	 * 0 up+down, 1 download, 2 upload for current figures; 3, 4 and 5 the same for totals,
	 * following the list order in getValueForMode.
	 */
	private int mode = 0;

	/**
	 * Gates both click listeners; set true at the end of initViews and overwritten by
	 * setClickable.
	 */
	private boolean ready = false;
	private Animation inAnimation = null;
	private OnClickListener rowClickListener, iconClickListener;

	private AlphaAnimation createFadeAnimation(float fromInvisible,
			float toVisible) {
		AlphaAnimation a = new AlphaAnimation(fromInvisible, toVisible);
		a.setDuration(200);
		return a;
	}

	public WdgUsage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public WdgUsage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WdgUsage(Context context) {
		this(context, null);
	}

	private void initViews() {
		ScreenDimens d = ScreenDimens.getInstance(context);
		// E.g. screenWidth 1080 gives spacers 154 wide, an icon 257 by 154 and a trend icon 54
		// wide.
		int iconWidth = Math.round(d.screenWidth / 7f);
		int trafficIconWidth = Math.round(d.screenWidth / 20f);
		setOrientation(HORIZONTAL);
		setPadding(0, d.size5dp, 0, d.size5dp);
		// inAnimation is still null here, so this installs the default 200 ms fade-in.
		setInAnimation(inAnimation);
		// leading spacer
		addView(new View(context), new LayoutParams(iconWidth, 0));

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		int iconW = Math.round(iconWidth / 3f * 5);
		LayoutParams icon_params = new LayoutParams(iconW, iconWidth);
		icon_params.gravity = Gravity.CENTER_VERTICAL;
		addView(icon, icon_params);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(VERTICAL);
		// Zero width with weight 1 gives the text block all the width the spacers and icon leave.
		LayoutParams contentLayout_params = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);

		contentLayout_params.gravity = Gravity.CENTER_VERTICAL;
		contentLayout_params.weight = 1;
		addView(contentLayout, contentLayout_params);
		// trailing spacer
		addView(new View(context), new LayoutParams(iconWidth, 0));

		row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		LayoutParams row_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		row_params.gravity = Gravity.CENTER_HORIZONTAL;
		// The value row is added first, so it sits above primaryText.
		contentLayout.addView(row, row_params);
		primaryText = new TextView(context);
		primaryText.setTextSize(17f);
		LayoutParams primatyTextLayout_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		primaryText.setTextColor(0xff3df13d);
		primatyTextLayout_params.gravity = Gravity.CENTER_HORIZONTAL;
		primatyTextLayout_params.topMargin = d.size5dp;
		contentLayout.addView(primaryText, primatyTextLayout_params);
		primaryText.setText("");
		valueText = new TextView(context);
		valueText.setTextSize(18f);
		valueText.setTextColor(0xffffffff);
		LayoutParams valueText_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueText_params.gravity = Gravity.CENTER_VERTICAL;
		row.addView(valueText, valueText_params);
		valueText.setText("");
		trendIcon = new ImageView(context);
		trendIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LayoutParams trendIcon_layout_params = new LayoutParams(
				trafficIconWidth, LayoutParams.WRAP_CONTENT);
		trendIcon_layout_params.leftMargin = d.size5dp;
		trendIcon_layout_params.gravity = Gravity.CENTER_VERTICAL;
		row.addView(trendIcon, trendIcon_layout_params);
		ready = true;
		setupIconClick();
		setupRowClick();
	}

	private void setupIconClick() {
		iconClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ready || data == null) {
					return;
				}
				// Going to 3 or back to 0 shows the first figure of the other group.
				if (mode < 3) {
					mode = 3; // first is in [0,2] second one is in [3,5]
				} else {
					mode = 0; // switch back
				}
				bindData(data);
				contentLayout.startAnimation(inAnimation);
			}
		};
		icon.setOnClickListener(iconClickListener);
	}

	private void setupRowClick() {
		rowClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ready || data == null) {
					return;
				}
				// Steps 0 → 1 → … → 5 and wraps to 0, crossing from current to total at 3.
				mode++;
				if (mode > 5) {
					mode = 0;
				}
				bindData(data);
				// Modes 0 and 3 start a new group, so the whole text block fades in; other steps
				// fade only the value row.
				if (mode == 0 || mode == 3) {
					contentLayout.startAnimation(inAnimation);
				} else {
					row.startAnimation(inAnimation);
				}
			}
		};
		contentLayout.setOnClickListener(rowClickListener);
	}

	public void setDataTrafficObject(DataTraffic dt) {
	}

	private void bindData(DataTraffic data) {
		String value = getValueForMode(data);
		valueText.setText(value);
		trendIcon.setImageResource(iconResources[mode < 3 ? mode : mode - 3]);
		if (mode < 3) {
			primaryText.setText(data.currentTitle);
			icon.setImageResource(R.drawable.iv_usage_current1);
		} else {
			primaryText.setText(data.totalTitle);
			icon.setImageResource(R.drawable.iv_usage_total1);
		}
	}

	/**
	 * The list order fixes the meaning of each mode; a mode outside 0–5 would throw
	 * IndexOutOfBoundsException.
	 */
	private String getValueForMode(DataTraffic data) {
		List<String> values = new ArrayList<String>();
		values.add(data.currentUpDown);
		values.add(data.currentDownload);
		values.add(data.currentUpload);
		values.add(data.totalUpDown);
		values.add(data.totalDownload);
		values.add(data.totalUpload);
		return values.get(mode);
	}

	/**
	 * null falls back to a 200 ms fade from transparent to opaque.
	 */
	public void setInAnimation(Animation animation) {
		if (animation == null) {
			inAnimation = createFadeAnimation(0f, 1f);
		} else {
			inAnimation = animation;
		}
	}

	/**
	 * Overridden to set only ready and not call super, so it toggles tap handling for the tile's
	 * listeners while this view's own clickable flag stays unchanged.
	 */
	@Override
	public void setClickable(boolean cl) {
		this.ready = cl;
	}

	/**
	 * Built with the default constructor, so it runs on the Looper of the thread that constructed
	 * the view; message 1 refreshes the trend icon for the current mode, and other codes do
	 * nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				trendIcon.setImageResource(iconResources[mode < 3 ? mode
						: mode - 3]);
				break;
			}
		}
	};
}
