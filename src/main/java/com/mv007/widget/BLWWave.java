/*
 * Draws a circle with a rippling liquid fill and animates its level on touch. onMeasure fixes the
 * circle's geometry from the first measured size. onDraw fills the part below waveY with a moving
 * cosine edge, then adds two faint outer rings and an outline. startAnimation keeps a handler
 * redrawing every 30 ms, and each draw shifts the wave. A press inside the circle lifts waveY
 * toward the top, and release or cancel lowers it back to targetWaveY. action 1 or 3 selects the
 * colour pair and the resting level.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.util.Logger;

public class BLWWave extends View {
	private static String dayUnit;
	private static String daysUnit;

	private static int modeOneFillColor = -1611947713;
	private static int modeOneStrokeColor = -1334977;

	private static int modeThreeFillColor = -1617909802;
	private static int modeThreeStrokeColor = -7297066;

	int viewWidth = 0;
	int viewHeight;
	int radius;
	int diameter;
	int centerX;
	int centerY;

	/**
	 * waveY is the current wave line in pixels and targetWaveY its resting line. waveLevel 0 or 1
	 * places that rest half a radius below or above the centre.
	 */
	int waveY;
	int targetWaveY;
	int waveAmplitude;
	int waveLevel = 0;
	/**
	 * Horizontal shift of the cosine, advanced 5 px per draw.
	 */
	int phase;
	RectF waveBounds;
	Path wavePath;

	Paint fillPaint;
	Paint strokePaint;
	Paint ringPaint;

	/**
	 * Set false by each raise step and set back only when a lowering reaches its target; onMeasure
	 * skips its work while it is false.
	 */
	boolean settled = true;
	/**
	 * Mode 1 or 3, starting at 3. raiseWave and lowerWave pick colours from it.
	 */
	int action;
	int paddingSmall;
	int paddingLarge;
	long timestamp;

	Context context;
	Handler refreshHandler;
	boolean running;

	public BLWWave(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public BLWWave(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWWave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	/**
	 * fallTask holds the running WaveRaiseTask and riseTask the running WaveLowerTask. Starting
	 * either clears both before creating the new one.
	 */
	WaveRaiseTask fallTask;
	WaveLowerTask riseTask;

	@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
	private void initialize() {
		ScreenDimens scrDimens = ScreenDimens.getInstance(this.context);

		this.wasPressed = false;
		dayUnit = this.context.getString(R.string.value_day);
		daysUnit = this.context.getString(R.string.value_days);
		this.paddingSmall = ScreenDimens.dpToPx(scrDimens.density * 26.0F);
		this.paddingLarge = ScreenDimens.dpToPx(scrDimens.density * 32.0F);

		this.timestamp = 0L;
		// redraws every 30 ms while the animation is running
		this.refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// stopAnimation only clears running; the next message sees that and ends the loop
				// without another redraw.
				if (!BLWWave.this.running) {
					return;
				}
				BLWWave.this.invalidate();
				BLWWave.this.refreshHandler.sendEmptyMessageDelayed(0, 30L);
			}
		};
		this.strokePaint = createPaint(modeThreeStrokeColor);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(ScreenDimens
				.dpToPx(scrDimens.density * 4.0F));

		this.fillPaint = createPaint(modeThreeFillColor);
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.ringPaint = createPaint(530488990);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(ScreenDimens
				.dpToPx(scrDimens.density * 4.0F));

		this.waveAmplitude = 10;
		this.wavePath = new Path();
		this.phase = 0;
		this.action = 3;
		setFocusable(true);
		setFocusableInTouchMode(true);

		setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				Logger.debug("getAction() = " + action + "| action = "
						+ BLWWave.this.action);

				// MotionEvent actions are 0 down, 1 up, 2 move and 3 cancel. A press 30 px right
				// and 40 px below the centre is 50 px away, which raises the wave when radius is
				// 125.
				if (action == 0) {
					this.downX = event.getX();
					this.downY = event.getY();
					int distanceX = (int) Math.abs(BLWWave.this.centerX
							- this.downX);
					int distanceY = (int) Math.abs(BLWWave.this.centerY
							- this.downY);
					int distanceZ = (int) Math.sqrt(Math.pow(distanceX, 2.0D)
							+ Math.pow(distanceY, 2.0D));
					Logger.debug("down--distanceZ=" + distanceZ + "|radius="
							+ BLWWave.this.radius);
					// only a touch inside the circle raises the wave
					if (distanceZ < BLWWave.this.radius)
						BLWWave.this.raiseWave();
				} else if (action == 2) {
					float xxx = Math.abs(event.getX() - this.downX);

					// A horizontal drag of more than 5 px cancels the raise where it stands; the
					// wave stays there until release lowers it.
					if ((xxx > 5.0F) && (BLWWave.this.fallTask != null)) {
						BLWWave.this.fallTask.running = false;
						BLWWave.this.fallTask = null;
					}
				} else if ((action == 1) || (action == 3)) {
					if (BLWWave.this.fallTask != null) {
						BLWWave.this.fallTask.running = false;
						BLWWave.this.fallTask = null;
					}
					BLWWave.this.lowerWave();
				}
				// Consuming every event keeps the move, up and cancel events of the gesture coming
				// to this listener.
				return true;
			}
		});
	}

	/**
	 * Passing a stroke colour to setPaintColor sets both fill and outline to that colour for the
	 * pressed look.
	 */
	public void raiseWave() {
		if (this.action == 3)
			setPaintColor(modeThreeStrokeColor);
		else if (this.action == 1)
			setPaintColor(modeOneStrokeColor);
		if (this.riseTask != null) {
			this.riseTask.running = false;
			this.riseTask = null;
		}
		if (this.fallTask != null) {
			this.fallTask.running = false;
			this.fallTask = null;
		}
		// The first step runs on a new thread; each later step is reposted to the UI thread with
		// postDelayed.
		this.fallTask = new WaveRaiseTask();
		this.fallTask.running = true;
		new Thread(this.fallTask).start();
	}

	/**
	 * Passing a fill colour restores that mode's fill and outline pair; other modes keep the
	 * current colours.
	 */
	public void lowerWave() {
		if (this.action == 3)
			setPaintColor(modeThreeFillColor);
		else if (this.action == 1)
			setPaintColor(modeOneFillColor);
		if (this.fallTask != null) {
			this.fallTask.running = false;
			this.fallTask = null;
		}
		if (this.riseTask != null) {
			this.riseTask.running = false;
			this.riseTask = null;
		}
		this.riseTask = new WaveLowerTask();
		this.riseTask.running = true;
		new Thread(this.riseTask).start();
	}

	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!this.settled)
			return;
		// Geometry is taken from the first measure only, so later size changes do not move the
		// circle.
		if (this.viewWidth == 0) {
			this.viewWidth = getMeasuredWidth();
			this.viewHeight = getMeasuredHeight();
			this.centerX = (this.viewWidth / 2);
			this.centerY = (this.viewHeight / 2);
			// Diameter is five sixths of the shorter side, with the integer division done first. A
			// 300 px side gives 300 / 6 * 5 = 250 and radius 125; a 301 px side also gives 250.
			this.diameter = (Math.min(this.viewWidth, this.viewHeight) / 6 * 5);
			this.radius = (this.diameter / 2);

			// waveLevel is applied here because centerY and radius are still 0 if a mode was
			// chosen before the first measure.
			setWaveHeight(this.waveLevel);
			this.waveBounds = new RectF(this.centerX - this.radius,
					this.centerY - this.radius, this.centerX + this.radius,
					this.centerY + this.radius);
		}
	}

	/**
	 * Sets both the current and the resting line, so the wave jumps without animating; values
	 * other than 0 and 1 change nothing. With centerY 150 and radius 125, level 0 gives 150 + 62 =
	 * 212 and level 1 gives 88.
	 */
	private void setWaveHeight(int percentage) {
		switch (percentage) {
		case 0:
			this.targetWaveY = (this.waveY = this.centerY + this.radius / 2 * 1);
			break;
		case 1:
			this.targetWaveY = (this.waveY = this.centerY - this.radius / 2 * 1);
			break;
		}
	}

	private Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		return paint;
	}

	/**
	 * A mode's fill colour gives the outline that mode's stroke colour; any other colour is used
	 * for both outline and fill.
	 */
	private void setPaintColor(int color) {
		if (color == modeThreeFillColor)
			this.strokePaint.setColor(modeThreeStrokeColor);
		else if (color == modeOneFillColor) {
			this.strokePaint.setColor(modeOneStrokeColor);
		} else
			this.strokePaint.setColor(color);
		this.fillPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode())
			return;
		this.wavePath.reset();

		// The cosine's period is 2 * radius, one diameter, so wrapping at 2 * diameter shifts it
		// by exactly two periods and the wave does not jump. With radius 125 the period is 250 px
		// and the phase wraps at 500.
		this.phase += 5;
		if (this.phase >= 2 * this.diameter) {
			this.phase = 0;
		}

		double distance = 0.0D;
		if (this.waveY >= this.centerY)
			distance = this.waveY - this.centerY;
		else {
			distance = this.centerY - this.waveY;
		}
		float startAngle = (float) Math.toDegrees(Math.acos(distance
				/ this.radius));
		double xSpan = Math.sqrt(this.radius * this.radius - distance
				* distance);
		int startX = this.centerX - (int) xSpan;
		int endX = this.centerX + (int) xSpan;
		// arc of the circle below the wave line, then the wave itself
		if (this.waveY >= this.centerY)
			this.wavePath.addArc(this.waveBounds, 90.0F - startAngle,
					2.0F * startAngle);
		else {
			// Angles run clockwise from three o'clock, so 90 degrees is the bottom. A line at or
			// below the centre takes the bottom arc of 2 * startAngle; a higher line takes
			// everything but the top cap. At the top, distance equals radius, startAngle is 0 and
			// the arc is the whole circle.
			this.wavePath.addArc(this.waveBounds, -90.0F + startAngle,
					360.0F - 2.0F * startAngle);
		}
		// Each pixel column inside the chord adds one wave point; filling closes the path from the
		// last point back to the start of the arc.
		for (int i = (int) this.waveBounds.left; i < (int) this.waveBounds.right; i++) {
			if ((i < startX) || (i > endX))
				continue;
			this.wavePath.lineTo(
					i,
					(float) (this.waveY + this.waveAmplitude
							* Math.cos((float) (this.phase + i) / this.radius
									* Math.PI)));
		}

		canvas.drawPath(this.wavePath, this.fillPaint);

		// Two translucent rings sit 2 dp and 1 dp outside the outline, and ringPaint's colour is
		// reset before each one.
		this.ringPaint.setColor(0x1FFFFFFF);
		canvas.drawCircle(
				this.centerX,
				this.centerY,
				this.radius
						+ ScreenDimens.getInstance(this.context).size2dp,
				this.ringPaint);
		this.ringPaint.setColor(0x3FFFFFFF);
		canvas.drawCircle(
				this.centerX,
				this.centerY,
				this.radius
						+ ScreenDimens.getInstance(this.context).size1dp,
				this.ringPaint);

		canvas.drawCircle(this.centerX, this.centerY, this.radius,
				this.strokePaint);
	}

	/**
	 * The guard keeps a single message loop; a second loop would double the redraw rate.
	 */
	public void startAnimation() {
		if (this.running) {
			return;
		}
		this.running = true;
		this.refreshHandler.sendEmptyMessage(0);
	}

	public void stopAnimation() {
		if (!this.running) {
			return;
		}
		this.running = false;
	}

	boolean wasPressed;

	/**
	 * Switches to mode 1 and jumps the wave to the upper rest line; calling it again while in mode
	 * 1 does nothing.
	 */
	public void useModeOne() {
		if (this.action == 1)
			return;
		this.action = 1;
		setPaintColor(modeOneFillColor);
		this.waveLevel = 1;
		setWaveHeight(1);
	}

	public void useModeThree() {
		if (this.action == 3)
			return;
		this.action = 3;
		setPaintColor(modeThreeFillColor);
		this.waveLevel = 0;
		setWaveHeight(0);
	}

	/**
	 * Changes the mode without touching colours or level, and requests a redraw that happens only
	 * if the animation is running.
	 */
	public void setAction(int action) {
		if (this.action != action) {
			this.action = action;
			this.refreshHandler.sendEmptyMessage(0);
		}
	}

	class WaveRaiseTask implements Runnable {
		boolean running;

		WaveRaiseTask() {
		}

		@Override
		public void run() {
			// Marks the wave as moving; only WaveLowerTask sets it back.
			BLWWave.this.settled = false;

			if (this.running) {
				long startTime = System.currentTimeMillis();
				int factor = 6;

				BLWWave.this.waveY -= factor;
				if (BLWWave.this.waveY <= BLWWave.this.centerY
						- BLWWave.this.radius) {
					// Clamped to the top of the circle, where the fill covers the whole disc.
					BLWWave.this.waveY = (BLWWave.this.centerY - BLWWave.this.radius);
					((Activity) BLWWave.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					return;
				}
				long duration = 13L
						- (System.currentTimeMillis() - startTime);
				if (this.running)
					BLWWave.this.postDelayed(this, duration < 0L ? 0L : duration);
			}
		}
	}

	class WaveLowerTask implements Runnable {
		boolean running;

		WaveLowerTask() {
		}

		@Override
		public void run() {
			if (this.running)
				if (BLWWave.this.waveY < BLWWave.this.targetWaveY) {
					long startTime = System.currentTimeMillis();
					int factor = 6;

					BLWWave.this.waveY += factor;
					if (BLWWave.this.waveY >= BLWWave.this.targetWaveY) {
						BLWWave.this.waveY = BLWWave.this.targetWaveY;
						// Reaching the rest line marks the wave settled again.
						BLWWave.this.settled = true;
						return;
					}
					long duration = 13L
							- (System.currentTimeMillis() - startTime);
					if (this.running)
						BLWWave.this.postDelayed(this,
								duration < 0L ? 0L : duration);
				}
		}
	}
}
