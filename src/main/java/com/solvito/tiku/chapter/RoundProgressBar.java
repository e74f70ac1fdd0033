/*
 * Draws a full grey ring, then a blue arc from the top, clockwise, sized by progress over max,
 * with a stroke scaled to the view.
 */
package com.solvito.tiku.chapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress out of max: a grey circle with a blue arc over the done part.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * Uses postInvalidate, so progress can be set from a worker thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the shorter side, at least 2 px, so a 120 px view gets a 10
		// px stroke. The oval is inset by the stroke so the ring stays inside the view.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.parseColor("#D4D4D4"));
		canvas.drawOval(oval, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(Color.parseColor("#157EFB"));
			// Progress above max is capped at a full circle. A progress of 25 out of 100 sweeps 90
			// degrees.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
