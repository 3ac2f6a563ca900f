/*
 * Draws a grey full ring with a blue arc over it and turns touches into progress. Within one touch
 * the listener hears start tracking, then each new value with fromUser true, then stop on lift or
 * cancel. setProgress clamps every value into 0..max whether it comes from code or a touch, but a
 * call from code does not notify the listener.
 */
package com.melbedex.radiolite.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The volume ring: a full circle from 12 o'clock, clockwise, whose filled part is the progress
 * out of the max. A touch on it sets the progress to the touched angle.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * Optional; every call on it is null-checked, so events that arrive before it is set are
     * dropped.
     */
    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.rgb(21, 101, 192));
        mProgressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within the full ring; 150 with max 100 becomes 100, and -5
        // becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mOnSeekArcChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // A max of zero draws no sweep instead of dividing by zero; progress 30 of max 120 sweeps
        // 90 degrees from -90, that is from 12 to 3 o'clock.
        canvas.drawArc(mOval, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // The view takes every gesture, so move and up events keep arriving after the down.
        return true;
    }

    /**
     * The touched angle, clockwise from 12 o'clock around the centre, gives the progress.
     */
    private void updateOnTouch(MotionEvent event) {
        // With screen y growing downward, atan2(dx, -dy) measures clockwise from 12 o'clock: a
        // touch right of centre gives 90, one below gives 180, and one to the left gives -90.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // Negative angles from the left half wrap into 180..360, so -90 becomes 270, which is
        // progress 75 of max 100.
        if (angle < 0) {
            angle += 360;
        }
        // Rounding can reach max near the top: 359 degrees with max 100 gives 99.7, which rounds
        // to 100.
        setProgress((int) Math.round(angle / 360 * mMax));
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onProgressChanged(this, mProgress, true);
        }
    }
}
