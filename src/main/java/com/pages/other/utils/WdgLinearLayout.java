/*
 * Vertical layout that builds three stacked sections in code: a top section hidden until
 * showTopView puts a view in it, a middle section that fills the leftover height with a
 * WdgScrollView holding a vertical content layout, and a bottom container. The protected fields
 * hand the top, scroll content and bottom containers to subclasses, which add their own views to
 * them. Toast and visibility helpers round it out.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.id.parastar.mv007.R;

public class WdgLinearLayout extends LinearLayout {

	protected Context context;
	private static char[] scratchChars;
	/**
	 * topBar holds the whole top container, not the bar itself; showTopView finds the
	 * RelativeLayout bar as its child at index 1, after the one-pixel strip.
	 */
	protected LinearLayout topBar, scrollContent, bottomContainer;
	/**
	 * Field initializers run after super() returns, so this colour is already set when the
	 * constructor body calls initViews.
	 */
	int backgroundColor = 0xfff78f1e;

	public WdgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public WdgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WdgLinearLayout(Context context) {
		super(context);
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		setOrientation(VERTICAL);
		context = getContext();
		ScreenDimens d = ScreenDimens.getInstance(context);
		// top section, hidden until a view is shown in it
		LinearLayout topContainer = new LinearLayout(context);
		topContainer.setOrientation(VERTICAL);
		addView(topContainer, new LayoutParams(-1, -2));
		topContainer.setVisibility(View.GONE);

		View topFixComponent = new View(context);
		topFixComponent.setBackgroundColor(backgroundColor);
		topContainer.addView(topFixComponent, new LayoutParams(-1, 1));
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setMinimumHeight(ScreenDimens.dpToPx(120 * d.density));
		LayoutParams layoutParams = new LayoutParams(-1, -2);
		topBar.setBackgroundColor(backgroundColor);
		topContainer.addView(topBar, layoutParams);

		// scrolling content section
		RelativeLayout container = new RelativeLayout(context);
		// Zero height with weight 1 gives this section all the height left over by the top and
		// bottom sections.
		layoutParams = new LayoutParams(-1, 0);
		layoutParams.weight = 1;
		addView(container, layoutParams);

		WdgScrollView scrollContainer = new WdgScrollView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
		container.addView(scrollContainer, lp);
		// Added after the scroll view with no positioning rules, so it is drawn over the scroll
		// view's top edge.
		View bottomShadow = new View(context);
		bottomShadow.setBackgroundResource(R.drawable.bg_shadow_bottom_5_only);
		container.addView(bottomShadow, new RelativeLayout.LayoutParams(-1,
				d.size2dp));

		LinearLayout scrollContent = new LinearLayout(context);
		scrollContent.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(scrollContent, new ViewGroup.LayoutParams(
				-1, -2));

		// bottom section
		LinearLayout bottomContainer = new LinearLayout(context);
		bottomContainer.setOrientation(VERTICAL);
		addView(bottomContainer, new LayoutParams(-1, -2));
		this.topBar = topContainer;
		this.scrollContent = scrollContent;
		this.bottomContainer = bottomContainer;
	}

	protected void showTopView(View view) {
		ScreenDimens d = ScreenDimens.getInstance(context);
		// The shown view gets a width of 5/6 of screenWidth passed through dpToPx, e.g.
		// screenWidth 720 gives 600 before conversion.
		int padding = ScreenDimens.dpToPx(d.screenWidth * 1.0f / 6.0f * 5.0f);
		topBar.setVisibility(VISIBLE);
		RelativeLayout secondBar = (RelativeLayout) topBar.getChildAt(1);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				padding, -2);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Each call adds another view; views from earlier calls stay in the bar.
		secondBar.addView(view, mLayoutParams);
	}

	public final void showLongToast(String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}

	public final void showShortToast(String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	public final void showShortToastRes(int resId) {
		showShortToast(context.getString(resId));
	}

	/**
	 * A null entry throws NullPointerException; GONE also frees the view's layout space, unlike
	 * the INVISIBLE used by makeInvisible.
	 */
	public void hideViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	public void showViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void makeInvisible(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.INVISIBLE);
		}
	}
}
