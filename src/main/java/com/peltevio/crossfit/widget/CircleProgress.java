/*
 * Draws a faint full ring as the track and a white arc over it, sized from the last value given to
 * setMainProgress; each call redraws the view. The ring is the largest circle that fits the padded
 * area, centred in it, with the whole stroke kept inside.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the download progress.
 */
public class CircleProgress extends View {

	/**
	 * Not clamped; a value above 100 gives a sweep of more than 360 degrees, which draws the whole
	 * ring.
	 */
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// Stroke is 3dp, scaled by screen density, so the ring looks equally thick on every
		// screen.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param percent 0 to 100
	 */
	public void setMainProgress(int percent) {
		progress = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the path, so the oval is inset by half of it; e.g. a 100px
		// square with a 6px stroke gives an oval from 3 to 97.
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		oval.set(left + half, top + half, left + size - half, top + size - half);
		paint.setColor(0x55FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// Angle -90 is twelve o'clock; e.g. progress 25 gives a 90-degree sweep ending at three
		// o'clock.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
