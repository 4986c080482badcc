/*
 * Self-animating spinner with no timer of its own. Each onDraw computes the arc's angle and length
 * from SystemClock.uptimeMillis and schedules the next frame, so the animation runs for as long as
 * the view is shown and drawn.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welmera.yeexm.R;

/**
 * A waiting spinner: an arc that turns round while the view is shown, and grows and shrinks as
 * it turns.
 */
public class ProgressBarCircularIndeterminate extends View {
	/** Milliseconds for one turn. */
	private static final int TURN_TIME = 1200;
	private static final long FRAME_TIME = 16;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(getResources().getColor(R.color.md_progress_arc));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 48dp square unless the layout sets a size.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		// resolveSize keeps an exact size given by the layout, and caps the 48dp default at an
		// AT_MOST limit.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0)
			return;
		float stroke = Math.max(2, size / 10);
		mPaint.setStrokeWidth(stroke);
		// The square is centred in the padded area and inset by half a stroke so the stroke stays
		// inside it; a 200 by 144 view with no padding and a 14.4 px stroke gives a left of 35.2.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
		mOval.set(left, top, left + size - stroke, top + size - stroke);

		long now = SystemClock.uptimeMillis();
		float turn = (now % TURN_TIME) / (float) TURN_TIME;
		// The arc sweeps between 30 and 270 degrees over two turns.
		float phase = (now % (2 * TURN_TIME)) / (float) (2 * TURN_TIME);
		// At uptime 3000 ms, turn is 0.5 (a start of 90 degrees) and phase is 0.25, so the sweep
		// is 30 + 240 × 0.5 = 150 degrees.
		float sweep = 30 + 240 * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
		// drawArc counts angles from three o'clock, so the -90 makes a zero turn start at the top.
		canvas.drawArc(mOval, turn * 360 - 90, sweep, false, mPaint);

		if (isShown())
			postInvalidateDelayed(FRAME_TIME);
	}
}
