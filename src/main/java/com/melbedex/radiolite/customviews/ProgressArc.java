/*
 * Draws one stroked arc whose start and length come from two setters, each of which invalidates so
 * the next draw shows the new value. The ring's thickness and inset follow the view's smaller
 * side.
 */
package com.melbedex.radiolite.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The buffering spinner: an arc that starts at the start angle (degrees, clockwise from 12
 * o'clock) and spans the progress, in percent of the full circle.
 */
public class ProgressArc extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mStartAngle = 0;
    private int mProgress = 0;

    public ProgressArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(21, 101, 192));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixteenth of the smaller side, and insetting the oval by it keeps the
        // stroke, which is centred on the oval's edge, inside the view; a 160 by 160 view gets a
        // 10px stroke and an oval from 10 to 150.
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Canvas angles start at 3 o'clock, so subtracting 90 moves zero to 12 o'clock; progress
        // 25 sweeps 25 * 360 / 100 = 90 degrees.
        canvas.drawArc(mOval, mStartAngle - 90, mProgress * 360 / 100f, false, mPaint);
    }
}
