/*
 * A clickable tile that shows an icon and a title side by side, with a square count badge over its
 * right edge. initView builds everything in code: a 60 dp horizontal LinearLayout centred in this
 * RelativeLayout holds the icon and the title. The badge TextView is added after it, so it draws
 * on top, and it starts invisible. setCount shows, resizes and fades in the badge for positive
 * counts and hides it otherwise.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;

public class WdgButtonTin extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;
    private LinearLayout contentLayout;
    private TextView badgeView;
    private int count = 0;
    private Animation inAnimation = null;
    private Animation outAnimation = null;
    private Context context;

	public WdgButtonTin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        initView();
	}

	public WdgButtonTin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WdgButtonTin(Context context) {
		this(context, null);
	}
	
	@SuppressLint("NewApi")
    private void initView() {
        setClickable(true);
        ScreenDimens screenDimens = ScreenDimens.getInstance(context);
        // The icon is square: about one eleventh of screenDimens.screenWidth minus size5dp. A
        // width of 1080 gives round(98.18) = 98 before the subtraction.
        int iconWidth = Math.round(screenDimens.screenWidth / 11f) - screenDimens.size5dp;
        int iconHeight = iconWidth;
        
        inAnimation = createFadeAnimation(0f, 1f);
        outAnimation = createFadeAnimation(1f, 0f);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setPadding(screenDimens.size5dp, screenDimens.size10dp,
                screenDimens.size5dp, screenDimens.size10dp);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(context, 60));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, params);

        // BadgeView
        badgeView = new TextView(context);
        badgeView.setTextSize(12);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(Color.WHITE);
        // In the layout editor the badge background is not loaded.
        if (!isInEditMode()) {
            // setBackground exists from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                badgeView.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_btn_homepage_count));
            } else {
                badgeView.setBackgroundDrawable(ContextCompat.getDrawable(
                        context, R.drawable.bg_btn_homepage_count));
            }
        }
        
        // Layout
        LayoutParams badgeParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeView.setVisibility(INVISIBLE);
        addView(badgeView, badgeParams);

        // Icon
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                iconWidth, iconHeight);
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        imgParams.leftMargin = screenDimens.size10dp;
        contentLayout.addView(iconView, imgParams);
        
        // TextView
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        txtParams.leftMargin = screenDimens.size8dp;
        contentLayout.addView(titleView, txtParams);
        titleView.setText("USSD");
    }

    private AlphaAnimation createFadeAnimation(float startAlpha, float endAlpha) {
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(200);

        return animation;
    }

	public void setInAnimation(Animation inAnimation) {
        // Passing null restores the default 200 ms fade-in.
        if (inAnimation == null) {
            this.inAnimation = createFadeAnimation(0f, 1f);
        } else {
            this.inAnimation = inAnimation;
        }
    }
    
	public void setImageResourceId(int id) {
	    iconView.setImageResource(id);
	}
	
	public void setText(String text) {
	    titleView.setText(text);
	}
	
	public void setCount(int count) { 
		if (count > 0) {
			ScreenDimens screenDimens = ScreenDimens.getInstance(context);
            badgeView.setText(count + "");
            // The badge is measured with no bounds so its own text decides the size. The larger
            // side is then used for both sides, which keeps it square. Example: text measuring 30
            // wide by 40 high gives a square of 40 + size2dp.
            badgeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int layoutWidth = 0;
            if (badgeView.getMeasuredWidth() > badgeView.getMeasuredHeight()) {
                layoutWidth = badgeView.getMeasuredWidth();
            } else {
                layoutWidth = badgeView.getMeasuredHeight();
            }
            LayoutParams badgeLayoutParams = new LayoutParams(
                    layoutWidth + screenDimens.size2dp, layoutWidth
                            + screenDimens.size2dp);
            badgeLayoutParams.rightMargin = screenDimens.size10dp;
            badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badgeView.setVisibility(VISIBLE);
            badgeView.setLayoutParams(badgeLayoutParams);

			// The fade plays only when the number changes, so calling again with the same count
			// does not replay it. The first positive count always differs from the initial 0.
			if (this.count != count)
				badgeView.startAnimation(inAnimation);
        } else {
        	// Zero and negative counts both clear and hide the badge, and this.count still stores
        	// the given value.
        	badgeView.setText("");
			badgeView.setVisibility(INVISIBLE);
        }
        this.count = count;
    }
    
    public int dpToPx(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dp * scale + 0.5f);
    }
}
