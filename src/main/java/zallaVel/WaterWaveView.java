/*
 * Draws a circular gauge: a thick translucent ring, a thin inner ring, a centered title, subtitle
 * and tap hint, and a filled segment at the bottom of the circle. While animating is true, that
 * segment carries a moving sine wave. A Handler built along with the paints reposts itself every
 * 60 ms while animating, invalidating each time so onDraw advances phase by one per frame. Touches
 * show a pressed fill, and phase survives state save and restore.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

public class WaterWaveView extends View
{
	private int primaryColor = 0xFFFFFFFF;
	private int secondaryColor = 0xFFFFFFFF;
	private int waveColor = 0xFFFFFFFF;

	private Paint outerRingPaint;
	private Paint innerRingPaint;
	private Paint borderPaint;
	private Paint wavePaint;
	private Paint titlePaint;
	private Paint subtitlePaint;
	private Paint hintPaint;
	private Paint fillPaint;

	private Context context;
	private boolean animating = false;
	private long phase = 0;
	private Path wavePath;
	
	private final float waveFrequency = 0.033F;

	private int sampleCount = 50;
	private int ringStrokeWidth = 15;
	private int innerStrokeWidth = 2;
	private int borderStrokeWidth = 1;
	
	private boolean pressed = false;
	private float waveAmplitude = 10;
	private float waveLevel = 0.5f;
	private int radius;
	private Handler redrawHandler;

	private String titleText = "";
	private String subtitleText = "";
	private float startAngle = 0;
	private int textOffsetY = 0;
	
	private final float angleRatio = 0.07F;

	private float endAngle = 0;
	private int inset = 0;
	public float scale = 1;
	private int viewHeight;
	private int viewWidth;
	
	/**
	 * Forces a square by taking the smaller of the two measured sides. For example, a 400 by 300
	 * exact spec yields 300 by 300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int i = measureDimension(widthMeasureSpec, true);
		int j = measureDimension(heightMeasureSpec, false);
		if (i < j) 
		{
			setMeasuredDimension(i, i);
		} 
		else 
		{
			setMeasuredDimension(j, j);
		}
	}

	/**
	 * EXACTLY returns the spec size. Any other mode starts from padding plus the suggested
	 * minimum, and AT_MOST then combines that with the spec size using max for width and min for
	 * height. Under UNSPECIFIED, 20 px of padding with no minimum gives 20.
	 */
	private int measureDimension(int measureSpec, boolean horizontal) 
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding;
		if (horizontal) 
		{
			padding = getPaddingLeft() + getPaddingRight();
		} 
		else 
		{
			padding = getPaddingTop() + getPaddingBottom();
		}
		int result = size;
		if (mode == MeasureSpec.EXACTLY) 
		{
		} 
		else 
		{
			result = padding;
			if (horizontal) 
			{
				result += getSuggestedMinimumWidth();
			} 
			else 
			{
				result += getSuggestedMinimumHeight();
			}
			if (mode == MeasureSpec.AT_MOST) 
			{
				if (horizontal) 
				{
					result = Math.max(result, size);
				} 
				else 
				{
					result = Math.min(result, size);
				}
			}
		}

		return result;
	}

	public WaterWaveView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		initPaints(this.context);
	}

	public WaterWaveView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		initPaints(this.context);
	}

	/**
	 * Sizes depend on scale, which is still 1 here. This method runs only from the constructors,
	 * so changing scale later leaves the paints and amplitude as built. If dpToPx(10) is 30,
	 * dpToPx(8) is 24 and the width ratio is 1, the ring stroke is 30 px, the inner stroke is
	 * 30*2/15 = 4 px and the amplitude is 24 px.
	 */
	private void initPaints(Context context)
	{
		ringStrokeWidth = (int) (UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getScaleWidth(getContext())*scale);

		innerStrokeWidth = (int) (UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getScaleWidth(getContext())*2/15*scale);

		waveAmplitude = (float)(scale*UiUtils.dpToPx(getContext(), 8)*MetroMainAct.getScaleWidth(getContext()));

		outerRingPaint = new Paint();
		outerRingPaint.setColor(secondaryColor);
		outerRingPaint.setAlpha(100);
		outerRingPaint.setStyle(Style.STROKE);
		outerRingPaint.setAntiAlias(true);
		outerRingPaint.setStrokeWidth(ringStrokeWidth);
		
		fillPaint = new Paint();
		fillPaint.setColor(secondaryColor);
		fillPaint.setAlpha(50);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(ringStrokeWidth);
		
		innerRingPaint = new Paint();
		innerRingPaint.setColor(primaryColor);
		innerRingPaint.setStyle(Style.STROKE);
		innerRingPaint.setAntiAlias(true);
		innerRingPaint.setStrokeWidth(innerStrokeWidth);
		
		borderPaint = new Paint();
		borderPaint.setColor(primaryColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderStrokeWidth);
		
		// Set up our paint for our label text
		titlePaint = new Paint();
		titlePaint.setColor(primaryColor);
		titlePaint.setStyle(Style.FILL);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 24)*MetroMainAct.getScaleWidth(getContext()) );

		// Set up our paint for our label text
		subtitlePaint = new Paint();
		subtitlePaint.setColor(primaryColor);
		subtitlePaint.setStyle(Style.FILL);
		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 21)*MetroMainAct.getScaleWidth(getContext()));

		hintPaint = new Paint();
		hintPaint.setColor(primaryColor);
		hintPaint.setStyle(Style.FILL);
		hintPaint.setAntiAlias(true);
		hintPaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getScaleWidth(getContext()));
		
		// For the water wave
		wavePaint = new Paint();
		wavePaint.setStrokeWidth(1.0F);
		wavePaint.setColor(waveColor);
		wavePaint.setAlpha(100);
		wavePath = new Path();
		
		// DRaw the wave asynchronously to keep smooth
		redrawHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message message)
			{
				if (message.what != 0) 
				{
					return;
				}
				invalidate();
				if (animating) 
				{
					redrawHandler.sendEmptyMessageDelayed(0, 60L);
				}
			}
		};
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		// Radius is measured to the middle of the ring stroke, so the thick ring fits inside the
		// view. Width 300 with stroke 30 gives 135.
		radius = viewWidth/2 - ringStrokeWidth/2;
		
		// Angle below the horizontal where the inner circle, of radius 120 here, sits
		// waveAmplitude below the center. asin(24/120) is about 11.5°, so the arc's chord lies 24
		// px under the center.
		double angle = Math.asin(waveAmplitude/(radius-ringStrokeWidth/2));
		startAngle = (float)(180*angle/Math.PI);
		// Shifts all three text lines down by 7% of the radius; a radius of 135 gives 9 px.
		textOffsetY = (int)(radius*angleRatio);
		endAngle = 4.0107045f;
		
		inset = (int) (radius * (1 - Math.sqrt(0.9951f)));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		int ringRadius = radius;
		if (pressed)
		{
			// When pressed, a translucent disc fills up to the inner edge of the ring.
			canvas.drawCircle(viewWidth/2, viewHeight/2, ringRadius, outerRingPaint);
			canvas.drawCircle(viewWidth/2, viewHeight/2, ringRadius - ringStrokeWidth/2, fillPaint);
		}
		else
			canvas.drawCircle(viewWidth/2, viewHeight/2, ringRadius, outerRingPaint);
		
		canvas.drawCircle(viewWidth/2, viewHeight/2, ringRadius - ringStrokeWidth/2, innerRingPaint);
		
		//标题，即流量使用
		float textHalfWidth = titlePaint.measureText(titleText);
		// measureText returns the full width, which is halved to center each string horizontally.
		// The title sits at half height, the subtitle at three eighths and the hint at three
		// quarters, each plus textOffsetY.
		canvas.drawText(titleText, viewWidth*4/8 - textHalfWidth/2.0f, viewHeight*4/8 + textOffsetY, titlePaint); 

		textHalfWidth = subtitlePaint.measureText(subtitleText);
		canvas.drawText(subtitleText, viewWidth*4/8 - textHalfWidth/2.0f, viewHeight*3/8 + textOffsetY, subtitlePaint); 
		
        // tap notice
        String caption = getContext().getResources().getString(R.string.flow_tapnotice);
		textHalfWidth = hintPaint.measureText(caption);
		int y = viewHeight*6/8 + textOffsetY;
		canvas.drawText(caption, viewWidth*4/8 - textHalfWidth/2.0f, y, hintPaint); 

		if (animating && viewWidth != 0 && viewHeight != 0) 
		{
			RectF waveRect = new RectF(viewWidth / 2 - radius + ringStrokeWidth/2, viewHeight / 2 - radius + ringStrokeWidth/2,
					viewWidth / 2 + radius - ringStrokeWidth/2, viewHeight / 2 + radius - ringStrokeWidth/2);
			// Paint defaults to FILL, so this arc with useCenter false fills the circular segment
			// below the chord. It runs clockwise from startAngle to 180 - startAngle, for example
			// from 11.5° to 168.5°.
			canvas.drawArc(waveRect, startAngle, 180 - (2 * startAngle), false, wavePaint);

			// Wrapping keeps phase below 0x7FFFFF, which also keeps the int cast in
			// onSaveInstanceState exact.
			if (phase >= 0x7FFFFFL) phase = 0L;
			int muTop = 0; 
			
			float waterLevel = viewHeight * (1 - waveLevel);
			// This is the lowest point the wave surface can reach, and each column's line runs
			// from the surface down to it. With height 300 and waveLevel 0.5 it is 174, equal to
			// the chord depth, so the lines meet the filled segment.
			int muBottom = (int)(waveAmplitude + waterLevel);

			phase++;
			canvas.save();
			wavePath.reset();
			// Columns span the inner edge of the ring, 30 to 270 for the numbers above. The sine's
			// period is one view width, and each frame shifts it by 2π·0.033, about 0.21 rad, so
			// one full cycle takes about 30 frames, or 1.8 s at 60 ms per frame.
			for (int i = viewWidth / 2 - radius + ringStrokeWidth/2; i < viewWidth / 2 + radius - ringStrokeWidth/2; i++)
			{
				//频率似乎与屏幕横宽有关
				canvas.drawLine(i, (int)(waterLevel + muTop - waveAmplitude*Math.sin(2 * (w*phase*waveFrequency + i) * Math.PI / w)), i, muBottom, wavePaint);
			}
			canvas.restore();
		} 
		else 
		{
			// When not animating, only the static segment bounded by the fixed endAngle is filled.
			canvas.drawArc(new RectF(viewWidth / 2 - radius + ringStrokeWidth/2, viewHeight / 2 - radius + ringStrokeWidth/2,
						viewWidth / 2 + radius - ringStrokeWidth/2, viewHeight / 2 + radius - ringStrokeWidth/2), endAngle, 180 - (2 * endAngle), false, wavePaint);
		}
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState state = new SavedState(parcelable);
		state.savedPhase = (int)phase;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable restoredState) 
	{
        // Assumes the state came from onSaveInstanceState above; any other Parcelable throws
        // ClassCastException.
        SavedState savedState = (SavedState) restoredState;
        super.onRestoreInstanceState(savedState.getSuperState());

        phase = savedState.savedPhase;
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int x;
		int y;
		switch (event.getAction()) 
		{
		// 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
		case 0 :
			x = (int)event.getX();
			y = (int)event.getY();
			int w = getWidth();
			int h = getHeight();
			int r = radius;
			int cx = w / 2;
			int cy = h / 2;
			// The hit test uses the circle's bounding square, so corners outside the ring count
			// too. With radius 135 and center 150, x from 15 to 285 counts.
			boolean bool = (x >= cx-r) && (x <= cx+r) && (y >= cy-r) && (y <= cy+r) ? true:false;
			if (bool) {
				pressed = true;
				invalidate();
				// Consuming the down event makes the view receive the following up or cancel.
				return true;
			}
			break;

		// Up runs the connect action (62) after a press inside; cancel only clears the press. The host context must be a
		// MetroMainAct, or the cast throws.
		case 1 :;
		case 3 :
			if (pressed) 
			{
				if (event.getAction() == 1)
					((MetroMainAct)getContext()).onMenuAction(62);
				pressed = false;
				invalidate();
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * The parcel layout is the superclass state followed by one int. writeToParcel and the parcel
	 * constructor must keep that order.
	 */
	static class SavedState extends View.BaseSavedState
	{
	    /**
	     * Parcelable requires this public static CREATOR; createFromParcel and newArray delegate
	     * to the two helper methods.
	     */
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
	    {
	        public SavedState fromParcel(Parcel parcel)
	        {
	            return new SavedState(parcel);
	        }

	        public SavedState[] newStates(int size)
	        {
	            return new SavedState[size];
	        }

			@Override
			public SavedState[] newArray(int size) 
			{
				return newStates(size);
			}

			@Override
			public SavedState createFromParcel(Parcel source) 
			{
				return fromParcel(source);
			}
	    };

	    int savedPhase;

	    SavedState(Parcelable superState) { super(superState); }

	    private SavedState(Parcel parcel)
	    {
	        super(parcel);
	        this.savedPhase = parcel.readInt();
	    }

	    @Override
		public void writeToParcel(Parcel parcel, int flags)
	    {
	        super.writeToParcel(parcel, flags);
	        parcel.writeInt(this.savedPhase);
	    }
	}
}
