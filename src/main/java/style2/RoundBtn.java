/*
 * A rounded, bordered, clickable text button that swaps between a normal and a pressed
 * GradientDrawable while it is touched. Both drawables share the corner radius and a 2dp stroke in
 * strokeColor, and each is built on first use and then cached. The touch listener only changes the
 * background and never consumes the event, so click handling still runs.
 */
package style2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.Main.ViewMeasurer;
import com.sydalia.ui.UiUtils;

public class RoundBtn  extends TextView{
	public RoundBtn(Context context,int normalColor,int pressedColor,int strokeColor,int cornersRadius) {
		super(context);
		this.setupView();
		cornerRadius = cornersRadius;
		this.context = context;
		// ready is set just before it is tested, so the colour setup and the touch listener always
		// run.
		ready = true;
		if(ready){
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
			this.strokeColor = strokeColor;
			UiUtils.setBackgroundCompat(this, buildNormalBackground());
		
		
			this.setOnTouchListener(new View.OnTouchListener() {
		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When touchGuard is set and its measureView returns nonzero for this button,
					// the background is left as it is.
					if(touchGuard!=null){
						if(touchGuard.measureView(RoundBtn.this) != 0)
							return false;
					}
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						
						
						UiUtils.setBackgroundCompat(RoundBtn.this, buildPressedBackground());
						
					}
					else if(event.getAction()==MotionEvent.ACTION_UP){
						UiUtils.setBackgroundCompat(RoundBtn.this, buildNormalBackground());
					}
					else if(event.getAction()==MotionEvent.ACTION_CANCEL){
						UiUtils.setBackgroundCompat(RoundBtn.this, buildNormalBackground());
					}
					// Returning false passes the event on, so the click handling enabled by
					// setClickable still fires.
					return false;
				}
			});
		}
	}
	boolean ready = false;
	Drawable  normalBackground ;
	
	Drawable  pressedBackground ;
	
	/**
	 * Passed straight to setCornerRadius, which takes pixels.
	 */
	int cornerRadius ;
	Context context;

	int strokeColor;

	int normalColor;
	
	int pressedColor ;
	
	ViewMeasurer touchGuard;
	
	/**
	 * The colour fields must be set before the first call, because the result is cached; the
	 * constructor sets them before calling this.
	 */
	private Drawable buildNormalBackground() {

		if(normalBackground==null){
	
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(cornerRadius);
			gd.setStroke(UiUtils.dpToPx(this.getContext(), 2), strokeColor);
			gd.setColor(normalColor);
			
			normalBackground = gd ; 
		}
		return normalBackground ;
	}
	private Drawable buildPressedBackground() {
			if(pressedBackground==null){
	
				GradientDrawable gd = new GradientDrawable();
				gd.setCornerRadius(cornerRadius);
				gd.setStroke(UiUtils.dpToPx(this.getContext(), 2),strokeColor);
				gd.setColor(pressedColor);
	
				pressedBackground =gd;
			}
			
			return pressedBackground;
	}

	/**
	 * Applies 10dp horizontal and 7dp vertical padding and centres the text.
	 */
	private void setupView() {
		this.setClickable(true);
		
		int p = UiUtils.dpToPx(this.getContext(), 7);
		int p2 = UiUtils.dpToPx(this.getContext(), 10);
		this.setPadding(p2, p, p2, p);

		
		this.setGravity(Gravity.CENTER);
	}

	
}
