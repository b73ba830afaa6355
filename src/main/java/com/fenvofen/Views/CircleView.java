/*
 * Draws a fixed track circle and, when the fraction is above zero, a narrower arc on the same
 * circle. All state lives in fields that the setters write before invalidating. One Paint serves
 * both parts, so onDraw resets shader, width and colour before each.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey track ring and, inside it by the gap, an arc from 12 o'clock clockwise
 * covering the given fraction of the circle. Every setter redraws, since callers never do.
 */
public class CircleView extends View {
    private static final int TRACK_COLOR = 0xFFE6E6E6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mFraction = 0;
    private int mColor = 0xFF6DCE29;
    private int mStrokeWidth = 10;
    private int mStrokeGap = 0;
    private boolean mGradual = false;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The share of the circle to fill: 0.5 is half. Values above 1 draw a full ring and negative
     * values an empty one.
     */
    public void setCurrentDegree(float fraction) {
        mFraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    /** true draws the arc with a gradient ending in the paint colour, false in the plain colour. */
    public void setGradual(boolean gradual) {
        mGradual = gradual;
        invalidate();
    }

    public void setPaintColor(int color) {
        mColor = color;
        invalidate();
    }

    /** Distance in px between the edge of the track ring and the progress arc inside it. */
    public void setStrokeGrap(int gap) {
        mStrokeGap = gap;
        invalidate();
    }

    /** Width in px of the track ring. */
    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Half the stroke is taken off, so the ring's outer edge touches the shorter side of the
        // view.
        float radius = Math.min(cx, cy) - half;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Clears the gradient left from the last frame's arc, which would otherwise paint the
        // track.
        mPaint.setShader(null);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawCircle(cx, cy, radius, mPaint);

        if (mFraction <= 0) return;
        // The arc shares the track's centre line and is narrower by the gap on both sides: width
        // 10 and gap 2 give a 6 px arc. It stays at least 1 px even when the gaps exceed the
        // width.
        mPaint.setStrokeWidth(Math.max(1, mStrokeWidth - 2 * mStrokeGap));
        mPaint.setColor(mColor);
        if (mGradual) {
            // Starts at alpha 64 of 255 and reaches the full colour at the arc's end; a quarter
            // arc reaches it at 3 o'clock.
            mPaint.setShader(new SweepGradient(cx, cy,
                    new int[]{Color.argb(64, Color.red(mColor), Color.green(mColor), Color.blue(mColor)), mColor},
                    new float[]{0, mFraction}));
            canvas.save();
            // A sweep gradient begins at 3 o'clock, so the canvas is turned back a quarter turn to
            // make it begin where the arc does, at 12 o'clock.
            canvas.rotate(-90, cx, cy);
            canvas.drawArc(mOval, 0, mFraction * 360, false, mPaint);
            canvas.restore();
        } else {
            canvas.drawArc(mOval, -90, mFraction * 360, false, mPaint);
        }
    }
}
