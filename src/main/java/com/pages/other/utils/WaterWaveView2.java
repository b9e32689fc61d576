/*
 * Draws two translucent filled waves: each is a cosine-shaped curve around the line set by
 * waterLevel, with the area below it filled to the bottom edge. Each onDraw advances the two wave
 * phases by different steps, 25 and 30 px, so repeated redraws make the waves drift at different
 * speeds. The handler created in initPaints redraws every 60 ms while animating is true. Sizes
 * come from onSizeChanged and from initPaints, which multiplies dp-based values by
 * MetroMainAct.getScaleWidth and by scale.
 */
package com.pages.other.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.ui.UiUtils;
import zallaVel.MetroMainAct;

/**
 * 类说明 ：水波动画View
 */
public class WaterWaveView2 extends View {
	//圆边宽度
	private int ringWidth = 15;
	//内圆颜色
    private Paint ringPaint;
	//圆边宽度
	private int borderWidth = 1;
	//内圆颜色
    private Paint borderPaint;
	//外圆边颜色
    private Paint outerRingPaint;
    //外圆填充色
    private Paint outerFillPaint;
	//界面线宽度
	private int thinStrokeWidth = 2;
	//文字
	private Paint largeTextPaint;
	//文字
	private Paint mediumTextPaint;
	//文字
	private Paint smallTextPaint;
	//半径
	private int radius;
	//暂停
	private boolean paused = false;
    private int primaryColor = Color.WHITE;
    private int waveColor = Color.WHITE;
	private Handler invalidateHandler;

    private int viewWidth;
    private int viewHeight;
	private long savedPhase = 0;
	private boolean animating = false;

	private final float waveFactor = 0.033f;
    private float waveAmplitude = 380.0f;
    private float waveOffset = 0.0f;
    private float waterLevel = 0.76f;
	private String titleText = "";
	private String subtitleText = "";
    private float arcAngle = 0.f;
    private int arcOffset = 0;
    private final float arcRatio = 0.07f;
    private float arcDelta = 0.f;
    private int arcInset = 0;
	public float scale = 1.0f;

    private Path firstWavePath;
    private Path secondWavePath;
    
    private int firstAlpha = 0x2b;
	private int secondAlpha = 0x2b;
	private int lineColor = 0x00ffffff;
	private int spareColor = Color.WHITE;

	private Paint firstWaveLinePaint;
	private Paint secondWaveFillPaint;
	private Paint thirdWaveLinePaint;
	
	private long phase1 = 0;
	private long phase2 = 0;
	private long lastPhase1 = 0;
	private long lastPhase2 = 0;

    private Context context;
	
	/**
	 * scale is stored before initPaints runs, so it enters every derived size; the other
	 * constructors keep 1.0.
	 */
	public WaterWaveView2(Context context,float scale) {
		super(context);
		this.scale = scale;
		this.context = context;
		initPaints(this.context);
	}

	public WaterWaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints(this.context);
	}

	public WaterWaveView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints(this.context);
	}
	
	/** 初始化画笔 */
	private void initPaints(final Context context) {
		// Example, with 10 dp converting to 20 px and both factors at 1: ringWidth is 20,
		// thinStrokeWidth is 20 × 2 / 15 = 2.67 cut to 2, and waveAmplitude is 48.
		ringWidth = (int) (UiUtils.dpToPx(getContext(), 10) * MetroMainAct.getScaleWidth(getContext()) * scale);
		thinStrokeWidth = (int) (UiUtils.dpToPx(getContext(), 10) * MetroMainAct.getScaleWidth(getContext()) * 2.0f / 15.0f * scale);
		waveAmplitude = UiUtils.dpToPx(getContext(), 24) * scale * MetroMainAct.getScaleWidth(getContext());
		waveOffset = 0.0f;
		outerRingPaint = new Paint();
		outerRingPaint.setColor(waveColor);
		// setAlpha after setColor replaces the color's alpha, so this ring draws waveColor at
		// alpha 100 of 255, and the fill below uses 50.
		outerRingPaint.setAlpha(100);
		outerRingPaint.setStyle(Paint.Style.STROKE);
		outerRingPaint.setAntiAlias(true);
		outerRingPaint.setStrokeWidth(ringWidth);
		
		outerFillPaint = new Paint();
		outerFillPaint.setColor(waveColor);
		outerFillPaint.setAlpha(50);
		outerFillPaint.setStyle(Paint.Style.FILL);
		outerFillPaint.setAntiAlias(true);
		outerFillPaint.setStrokeWidth(ringWidth);
		
		ringPaint = new Paint();
		ringPaint.setColor(primaryColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(thinStrokeWidth);
		
		borderPaint = new Paint();
		borderPaint.setColor(primaryColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderWidth);
		
		largeTextPaint = new Paint();
		largeTextPaint.setColor(primaryColor);
		largeTextPaint.setStyle(Paint.Style.FILL);
		largeTextPaint.setAntiAlias(true);
        largeTextPaint.setTextSize(UiUtils.dpToPx(getContext(), 24) * scale * MetroMainAct.getScaleWidth(getContext()));
		
		mediumTextPaint = new Paint();
		mediumTextPaint.setColor(primaryColor);
		mediumTextPaint.setStyle(Paint.Style.FILL);
		mediumTextPaint.setAntiAlias(true);
        mediumTextPaint.setTextSize(UiUtils.dpToPx(getContext(), 21) * scale * MetroMainAct.getScaleWidth(getContext()));

		smallTextPaint = new Paint();
		smallTextPaint.setColor(primaryColor);
		smallTextPaint.setStyle(Paint.Style.FILL);
		smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(UiUtils.dpToPx(getContext(), 10) * scale * MetroMainAct.getScaleWidth(getContext()));
        
		firstWaveLinePaint = new Paint();
		firstWaveLinePaint.setStrokeWidth(1.0f);
		// lineColor has zero alpha, and setAlpha then gives each wave paint its own alpha: 0x2b
		// (43) for the first two and 0x2b + 0x2b − 5 = 81 for the third. No style is set, so the
		// paint keeps its default fill style and the wave paths are filled.
		firstWaveLinePaint.setColor(lineColor);
		firstWaveLinePaint.setAlpha(firstAlpha);
		
		secondWaveFillPaint = new Paint();
		secondWaveFillPaint.setStrokeWidth(1.0f);
		secondWaveFillPaint.setColor(lineColor);
		secondWaveFillPaint.setAlpha(secondAlpha);
		
		thirdWaveLinePaint = new Paint();
		thirdWaveLinePaint.setStrokeWidth(1.0f);
		thirdWaveLinePaint.setColor(lineColor);
		thirdWaveLinePaint.setAlpha(firstAlpha+secondAlpha-5);
		
		firstWavePath = new Path();
        secondWavePath = new Path();
        firstWavePath.setFillType(Path.FillType.WINDING);
        secondWavePath.setFillType(Path.FillType.WINDING);
        
		// Message 0 redraws and, while animating stays true, posts itself again 60 ms later, about
		// 16 redraws per second. Once animating is false, the chain stops after the current
		// message.
		invalidateHandler = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		        switch (msg.what)
		        {
		        case 0:
					invalidate();
			        if (animating)
			        {
			        	invalidateHandler.sendEmptyMessageDelayed(0, 60);
			        }
		         break;
		        }       
		    }
		};
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // radius keeps the ring stroke inside the view: width 400 with ringWidth 20 gives 190.
        radius = viewWidth / 2 - ringWidth / 2;
        // This is the angle in degrees whose sine is waveAmplitude over the inner radius. Example:
        // amplitude 48 and inner radius 190 − 10 = 180 give asin(0.267), about 15.5 degrees.
        arcAngle = (float) (180.0 * Math.asin(waveAmplitude / (radius - ringWidth / 2)) / Math.PI);
        arcOffset = (int) (radius * arcRatio);
        arcDelta = 4.0107045f;
        arcInset = (int) (radius * (1.0 - Math.sqrt(0.9951f)));
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        int myHeight = getHeight();
        int mySelectedHeight = viewHeight;
        // tempHeight is the wave's centre line measured from the top. waterLevel 0.76 on a 400 px
        // view puts it at 96 px, with 76% of the height below it.
        float tempHeight = mySelectedHeight * (1 - waterLevel);

        int leftHeight = (int) (waveAmplitude + tempHeight);
        
        drawFirstWave(canvas, tempHeight, leftHeight);
        drawSecondWave(canvas, tempHeight, leftHeight);
	}
	
	//绘制第一条波浪
	private void drawFirstWave(Canvas canvas,float tempHeight,int leftHeight) {
		firstWavePath.reset();
        phase1 += 25;
        // The cosine repeats every viewWidth pixels across x, so wrapping at 2 × viewWidth is
        // seamless when the step lands on it exactly. Example with width 400: phases run 0, 25,
        // ..., 775, then 800 resets to 0, which is the same point of the curve.
        if (phase1 >= 2 * viewWidth) {
            phase1 = 0;
        }
        lastPhase1 = phase1;
        for (int width = 0; width < viewWidth; width++) {
        	firstWavePath.lineTo(width, (float) (tempHeight + waveAmplitude * (Math.cos(((float) width + phase1) / (viewWidth / 2f) * Math.PI))));
        }
        // These two corners, plus the implicit close back to the start, enclose the area from the
        // wave down to the bottom edge, which the paint fills.
        firstWavePath.lineTo(getWidth(), getHeight());
        firstWavePath.lineTo(0, getHeight());
        canvas.drawPath(firstWavePath, firstWaveLinePaint);
	}
	
	//绘制第二条波浪
	private void drawSecondWave(Canvas canvas,float tempHeight,int leftHeight) {
		secondWavePath.reset();
        phase2 += 30;
        if (phase2 >= 2 * viewWidth) {
            phase2 = 0;
        }
        lastPhase2 = phase2;
        for (int width = 0; width < viewWidth; width++) {
            secondWavePath.lineTo(width,
                    (float) (tempHeight + waveAmplitude * (Math.sin(((float) width + phase2) / (viewWidth / 2f) * Math.PI + Math.PI))));
        }
        secondWavePath.lineTo(getWidth(), getHeight());
        secondWavePath.lineTo(0, getHeight());
        canvas.drawPath(secondWavePath, secondWaveFillPaint);
	}
	
    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // savedPhase is cast to int. phase1 and phase2 are not part of the saved state, so the
        // waves restart from phase 0.
        ss.phase = (int) savedPhase;

        return ss;
    }
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // state must be the SavedState produced by onSaveInstanceState above, or the cast throws.
        WaterWaveView2.SavedState ss = (WaterWaveView2.SavedState)state;
         
        super.onRestoreInstanceState(ss.getSuperState());

        savedPhase = ss.phase;
    }
    static class SavedState extends BaseSavedState {
        int phase;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            // Fields are read in the order writeToParcel wrote them: the base state first, then
            // phase.
            phase = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(phase);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<WaterWaveView2.SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public WaterWaveView2.SavedState createFromParcel(Parcel in) {
                    return new WaterWaveView2.SavedState(in);
                }
                public WaterWaveView2.SavedState[] newArray(int size) {
                    return new WaterWaveView2.SavedState[size];
                }
        };
    }
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach switches this view to a software layer, so its paths are drawn in software
        // rather than by the hardware renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
