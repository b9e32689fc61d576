/*
 * Builds a full-screen page in code: a white RelativeLayout holding a vertical body, a colored
 * strip over the status bar area and a title bar with a back arrow, a title and an optional
 * right-hand button. buildLayout creates these views and stores the title row, title, button and
 * body container in fields, so the setters only work after it has run. Subclasses fill the page
 * through setContentMain and the title and button setters. On each touch-down it can also hide the
 * soft keyboard and clear focus from listed input fields, driven by two array getters that
 * subclasses override.
 */
package com.pages.other.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.mv007.widget.BLFocusableArrow;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.util.RandomColor;

public class ActivityNormal extends ActivityOriginal {
	
	private LinearLayout titleRow;
	private TextView titleView;
	private Button rightButton;
	private LinearLayout contentContainer;

	@Override @SuppressLint("NewApi")
	public void buildLayout() {
		// Seeds the shared top inset with the status bar height on first use; since initSequence
		// calls buildLayout before watchInsets and getStatusBarHeight falls back to a positive
		// value, watchInsets then finds it non-zero and returns without adding its listener.
		if (ScreenInsets.visibleTop == 0) {
			ScreenInsets.visibleTop = ActivityOriginal.getStatusBarHeight(activity);
		}

		RelativeLayout contentView = new RelativeLayout(activity);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(contentView);

		// The body's second child is the weighted content area; setContentMain relies on this
		// index, so the child order in createBodyLayout must stay as it is.
		LinearLayout container = (LinearLayout) createBodyLayout();
		contentContainer = (LinearLayout) container.getChildAt(1);
		// Children are added as body, then strip, then title bar; RelativeLayout draws later
		// children on top, so the strip and bar sit over the body's placeholder.
		contentView.addView(container);
		contentView.addView(createDivider());
		contentView.addView(createTitleBar());
	}
	
	/**
	 * The listener goes on the whole row, so the arrow and the title share one click target;
	 * titleView and titleRow are null until buildLayout has run.
	 */
	public void setTitleAndAction(String title, OnClickListener listener) {
		titleView.setText(title);
		titleRow.setOnClickListener(listener);
	}

	
	/**
	 * Each call appends below earlier children, at full width and wrapped height.
	 */
	public void setContentMain(View childView) {
		contentContainer.addView(childView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The button starts GONE in createTitleBar, and this is the only place here that makes it
	 * visible.
	 */
	public void setRightButton(String text, OnClickListener listener) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
		rightButton.setOnClickListener(listener);
	}
	
	public void setRightButtonRes(int strRes, OnClickListener listener) {
		setRightButton(getString(strRes), listener);
	}

	private View createDivider() {
		int divColor = getResources().getColor(R.color.color1);
		View div = new View(activity);
		div.setBackgroundColor(divColor);
		// Height equals visibleTop, so with the translucent status bar set in ActivityOriginal
		// this strip fills the area behind the status bar.
		div.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenInsets.visibleTop));
		return div;
	}

	private View createTitleBar() {
		ScreenDimens metrics = ScreenDimens.getInstance(activity);
		
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);

		LayoutParams lay;
		int dp60 = ScreenDimens.dpToPx(60 * metrics.density);
		lay = new LayoutParams(LayoutParams.MATCH_PARENT, dp60);
		// The top margin puts the bar just below the status bar strip.
		lay.topMargin = ScreenInsets.visibleTop;
		layout.setLayoutParams(lay);


		titleRow = new LinearLayout(activity);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		lay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lay.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(titleRow, lay);

		BLFocusableArrow arrow = new BLFocusableArrow(activity);
		arrow.setDirecrion(1);
		arrow.setColor(Color.WHITE);
		arrow.setFocusedColor(0xFFDADADA);
		LinearLayout.LayoutParams arrowLay = new LinearLayout.LayoutParams(ScreenDimens.dpToPx(10*metrics.density), ScreenDimens.dpToPx(20*metrics.density));
		arrowLay.leftMargin = metrics.size5dp;
		arrowLay.gravity = Gravity.CENTER_VERTICAL;
		titleRow.addView(arrow, arrowLay);

		titleView = new TextView(activity);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		LinearLayout.LayoutParams titleLay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLay.leftMargin = metrics.size5dp;
		titleLay.gravity = Gravity.CENTER_VERTICAL;
		titleRow.addView(titleView, titleLay);

		rightButton = new Button(activity);
		// An empty ColorDrawable gives the button no visible background, leaving only the
		// state-colored text.
		rightButton.setBackgroundDrawable(new ColorDrawable());
		ColorStateList stateList = getResources().getColorStateList(R.drawable.titlebar_btn_right_textcolor);
		rightButton.setTextColor(stateList);
		rightButton.setTextSize(16);
		lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.CENTER_VERTICAL);
		lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lay.rightMargin = metrics.size5dp;
		layout.addView(rightButton, lay);
		rightButton.setVisibility(View.GONE);
		
		return layout;
	}
	
	private View createBodyLayout() {
		ScreenDimens mertrics = ScreenDimens.getInstance(activity);
		// Placeholder height covers the title bar and the status bar strip so the content starts
		// below both; for example size56dp of 168 plus visibleTop of 72 gives 240.
		int barH = mertrics.size56dp + ScreenInsets.visibleTop;
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		View titleBarHolder = new View(activity);
		titleBarHolder.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(titleBarHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barH));
		
		titleBarHolder.setBackgroundColor(RandomColor.randomColor());
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 lets this container take whatever height remains between the
		// placeholder and the bottom spacer.
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lay.weight = 1;
		layout.addView(container, lay);
		
		View invisBar = createSpacer();
		// bottomInset is read once here; it holds whatever an earlier watchInsets callback stored,
		// or 0 if none has run, and later changes do not resize the spacer.
		layout.addView(invisBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenInsets.bottomInset));
		
		return layout;
	}
	
	private View createSpacer() {
		View spacer = new View(activity);
		spacer.setBackgroundColor(0);
		return spacer;
	}

	protected void closePage() {
		finishWithAnim();
	}

	@Override public void afterInit() {}



	// touch 事件，点到别处就关闭键盘和输入焦点
	public View[] getTouchIgnoreViews() {
		// The default null turns the ignore check off; an override lists views whose taps should
		// leave the keyboard and focus alone.
		return null;
	}
	public EditText[] getInputViews() {
		// The default null turns keyboard dismissal off; the array is fetched several times per
		// touch, so an override should return the same fields each call.
		return null;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down is inspected, and every branch still passes the event to super, so views
		// receive it either way.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			View[] views = getTouchIgnoreViews();
			if(isTouchInside(views, ev)) {
				return super.dispatchTouchEvent(ev);
			}
			if (getInputViews() != null && getInputViews().length > 0) {
				View v = getCurrentFocus();
				// The keyboard is hidden and focus cleared only when the focused view is one of
				// the listed EditTexts; focus elsewhere is left alone.
				if (isEditTextIn(v, getInputViews())) {
					// Hiding comes before clearing focus because hideKeyboard needs the focused
					// view's window token.
					hideKeyboard(this);
					clearFocusIfIn(v, getInputViews());
				}
				return super.dispatchTouchEvent(ev);
			}
			return super.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点击事件是否在view里面
	 */
	public boolean isTouchInside(View[] views, MotionEvent ev) {
		// A null or empty list counts as outside.
		if(views == null || views.length==0)
			return false;
		int[] location = new int[2];
		for(View view : views) {
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			// Strict comparisons put the edges outside: a view at left 100 with width 50 accepts x
			// only between 100 and 150, exclusive.
			if(ev.getX() > left && ev.getX() < left + view.getWidth() && ev.getY() > top && ev.getY() < top + view.getHeight()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by reference, not equals; a null or non-EditText view gives false without reading
	 * the array, but when view is an EditText the array must be non-null.
	 */
	public boolean isEditTextIn(View view, View... et) {
		boolean isin = false;
		if ((view instanceof EditText)) {
			EditText text = (EditText) view;
			for (View vie : et) {
				if (text == vie) {
					isin = true;
					return isin;
				}
			}
		}
		return isin;
	}

	/**
	 * 清除焦点
	 */
	public void clearFocusIfIn(View tmp, View... et) {
		// A null view or an empty list does nothing.
		if (tmp == null || et == null || et.length < 1) {
			return;
		}
		boolean flag = false;
		for (View vv : et) {
			if (tmp == vv) {
				flag = true;
				break;
			}
		}
		if (!flag)
			return;
		// Reached only when tmp is one of the listed views by reference.
		tmp.clearFocus();
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(Activity act) {
		if (act == null) {
			return;
		}
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (act.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
