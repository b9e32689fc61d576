/*
 * Builds a status strip in code. On most brands a logo image and a hidden red hint come first,
 * followed by a right-aligned row with a SIM status label, three frames of overlapping text views
 * for values, rates and extras, and a symbol glyph. All text sizes are scaled by the screen-height
 * ratio, and the hint size is then refitted to the width left over around the glyph. A click goes
 * past its guards only when the SIM label mentions PIN or PUK.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.BaseTheme;

public class StatusBarLayout extends LinearLayout 
{
	int iconColor = -12303292;
	int backgroundColor = 0xFF22FF22;
	int panelColor = 0xFF22FF22;

	/**
	 * These are base sizes. The constructor multiplies each by the height ratio and truncates, so
	 * at ratio 1.5 a size of 15 becomes 22 and 30 becomes 45.
	 */
	int hintTextSize = 15; 
	int labelTextSize = 15; 
	int smallTextSize = 12; 
	int bigTextSize = 30; 
	int symbolTextSize = 30; 
	
	String unitPrefix;
	String unitSuffix;

	String unitText = "";
	String valueText = "";
	String rateText = "";
	String statusText = "";
	String dataText = "";
	String timeText = "";
	String speedText  = "";
	String totalText  = "";
	String limitText  = "";
	boolean connected = false;

	ImageView iconView;
	TextView hintView;
	TextView simStatusView;
	TextView primaryValueView;
	TextView secondaryValueView;
	TextView alertView;
	
	TextView firstRateView;
	TextView secondRateView;
	TextView thirdRateView;
	FrameLayout extraLayout;
	TextView extraFirstView;
	TextView extraSecondView;
	TextView symbolView;
	
	public StatusBarLayout(Context context) 
	{
		super(context);
		
		// Horizontal padding is 3dp scaled by the height ratio. It is used on both sides of the
		// value frame and subtracted twice from the hint width.
		int hspacing = (int) (UiUtils.dpToPx(getContext(), 3)*MetroMainAct.getScaleHeight(getContext()));
		int border = UiUtils.dpToPx(getContext(), 6);
		UiUtils.applyMatchParent(this).setMargins(border, 0, border, 0);
		
		float ratio = MetroMainAct.getScaleHeight(getContext());
		hintTextSize = (int) (hintTextSize*ratio);
		labelTextSize = (int) (labelTextSize*ratio);
		smallTextSize = (int) (smallTextSize*ratio);
		bigTextSize = (int) (bigTextSize*ratio);
		symbolTextSize = (int) (symbolTextSize*ratio);

		// unit glyphs decoded from UTF-16 bytes
		try {

			byte[] b1 = new byte[2];
			b1[0] = (byte)0x01; 
			b1[1] = (byte)0x53; 
			// Two bytes with no byte-order mark decode as big-endian UTF-16 into a single char.
			// The catch only prints the trace, so a failure would leave both unit strings null.
			unitPrefix = new String(b1,"UTF-16");

			byte[] b2 = new byte[2];
			b2[0] = (byte)0x01; 
			b2[1] = (byte)0x78; 
			unitSuffix = new String(b2,"UTF-16");

		} catch (Exception e){ e.printStackTrace(); }

		this.setGravity(Gravity.CENTER_VERTICAL);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For the one brand compared here, iconView and hintView are never created. hintView then
		// stays null, and the later null check relies on that.
		if (BaseTheme.brand != BaseTheme.Brand.COMMON1_HAIER_SMART) {
			iconView = new ImageView(context);

			BitmapDrawable bd = UiUtils.loadAssetDrawableWidth(this.getContext(), "res/smartfren_haier/smartfren4gLTE.png", dm.widthPixels/3);

			UiUtils.setBackgroundCompat(iconView, bd);
			addView(iconView);
			
			hintView = new TextView(context);
			hintView.setVisibility(View.GONE);
			addView(hintView);
		}	
		
		LinearLayout mainLayout = new LinearLayout(this.getContext());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		UiUtils.applyMatchParent(mainLayout);
		mainLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		simStatusView = new TextView(context);
		simStatusView.setTextSize(labelTextSize);
		mainLayout.addView(simStatusView);

		// One typeface loaded from assets is shared by every numeric view below, including the
		// symbol.
		Typeface digitalFont = Typeface.createFromAsset(context.getAssets(), "font/dinreg.ttf");

		// A FrameLayout stacks its children in the same cell, so these three value views draw over
		// one another rather than side by side. The rate and extra frames behave the same way.
		FrameLayout tailLayout = new FrameLayout(this.getContext());
		primaryValueView = new TextView(this.getContext());
		tailLayout.setPadding(hspacing, 0, hspacing, 0);
		primaryValueView.setTextColor(0xFFFFFFFF);
		primaryValueView.setTypeface(digitalFont);
		primaryValueView.setTextSize(bigTextSize);
		tailLayout.addView(primaryValueView);

		secondaryValueView = new TextView(this.getContext());
		secondaryValueView.setTextColor(0xFFFFFFFF);
		secondaryValueView.setTypeface(digitalFont);
		secondaryValueView.setTextSize(bigTextSize);
		tailLayout.addView(secondaryValueView);
		
		alertView = new TextView(this.getContext());
		alertView.setTextColor(0xFF00BBFF);
		alertView.setTypeface(digitalFont);
		alertView.setTextSize(smallTextSize);
		alertView.setPadding(0, UiUtils.dpToPx(getContext(), 4), 0, 0);
		alertView.setGravity(Gravity.CENTER);
		tailLayout.addView(alertView);

		mainLayout.addView(tailLayout);

		//流量显示区域
		FrameLayout rateLayout = new FrameLayout(this.getContext());
		firstRateView = new TextView(context);
		firstRateView.setTypeface(digitalFont);
		firstRateView.setTextSize(bigTextSize);
		rateLayout .addView(firstRateView);
		
		secondRateView = new TextView(context);
		secondRateView.setTypeface(digitalFont);
		secondRateView.setTextSize(bigTextSize);
		rateLayout.addView(secondRateView);

		thirdRateView = new TextView(context);
		thirdRateView.setTypeface(digitalFont);
		thirdRateView.setTextSize(bigTextSize);
		rateLayout.addView(thirdRateView);
		
		mainLayout.addView(rateLayout);

		extraLayout = new FrameLayout(this.getContext());
		extraLayout.setVisibility(View.GONE);
		extraFirstView = new TextView(context);
		extraFirstView.setTypeface(digitalFont);
		extraFirstView.setTextSize(bigTextSize);
		extraLayout .addView(extraFirstView);

		extraSecondView = new TextView(context);
		extraSecondView.setTypeface(digitalFont);
		extraSecondView.setTextSize(bigTextSize);
		extraLayout .addView(extraSecondView);

		mainLayout.addView(extraLayout);
		
		symbolView = new TextView(context);
		symbolView.setTypeface(digitalFont);
		symbolView.setTextSize(symbolTextSize);
		mainLayout.addView(symbolView);
		
		char c3 = 0xD3;
		String unit3 = String.copyValueOf(new char[]{c3});
		symbolView.setTextColor(iconColor);
		symbolView.setText(unit3);

		// The glyph is measured with the symbol view's paint after its size is set, so the width
		// reflects the scaled symbol size.
		Paint paint = symbolView.getPaint();
		float width = paint.measureText(unit3);
		// The width left for the hint is the screen width minus four glyph widths, 12dp and both
		// paddings. For example, with a 30 px glyph, dpToPx(12) = 36 and hspacing 9, this gives
		// 1080 - 120 - 36 - 18 = 906.
		int screenWidth = (int)(dm.widthPixels - width*4 - UiUtils.dpToPx(getContext(), 12) - hspacing*2);

		// Overwrites the ratio-scaled hint size with the result of fitTextSize for the resource
		// hint string, using labelTextSize and screenWidth.
		hintTextSize = TextSizeUtil.fitTextSize(getContext(), labelTextSize, screenWidth, context.getResources().getString(R.string.w_needsmartfren4gcard), Typeface.DEFAULT);
		
		if (hintView != null && (true)) 
		{
			hintView.setTextColor(0xFFFF0000);
			hintView.setTextSize(hintTextSize);
			hintView.setText("Please Insert Northwind 4G Card" + "    ");
		} 

		simStatusView.setTextSize(labelTextSize);
		
		this.addView(mainLayout);

		this.setFocusableInTouchMode(true);
		this.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				String status = simStatusView.getText().toString();
				
				// Status text without PIN or PUK, or a host context that is not a MetroMainAct,
				// ends the click here.
				if (status.indexOf("PIN") == -1 && status.indexOf("PUK") == -1) return;
				Context context = getContext();
				if (!(context instanceof MetroMainAct)) return;
				MetroMainAct act = (MetroMainAct) context;
			}
		});
	}
}
