/*
 * Draws itself from one flag: setIsPlaying stores the state and invalidates, and onDraw picks two
 * bars or a triangle scaled to the view's current width and height, so the shape fits any size.
 */
package com.melbedex.radiolite.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round play button: a green play triangle, or two orange pause bars while playing.
 */
public class PlayPauseButton extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mIsPlaying = false;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The path is a field kept across draws, so it is cleared here; without the reset each
        // frame's lineTo calls would add to the last frame's triangle.
        mPath.reset();
        if (mIsPlaying) {
            mPaint.setColor(Color.rgb(230, 81, 0));
            // The bars span 25 to 42 and 58 to 75 percent of the width, leaving a gap in the
            // middle; on a 100 by 100 view that is x 25 to 42 and 58 to 75, with y 20 to 80.
            canvas.drawRect(width * 0.25f, height * 0.2f, width * 0.42f, height * 0.8f, mPaint);
            canvas.drawRect(width * 0.58f, height * 0.2f, width * 0.75f, height * 0.8f, mPaint);
        } else {
            mPaint.setColor(Color.rgb(46, 125, 50));
            mPath.moveTo(width * 0.25f, height * 0.2f);
            mPath.lineTo(width * 0.8f, height * 0.5f);
            mPath.lineTo(width * 0.25f, height * 0.8f);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
