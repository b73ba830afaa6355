/*
 * Stores a baseline and the px width of one second through setScaleLocation, and draws a
 * fixed-shape pulse path from them in squares of secondWidth / 25 px.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Calibration mark laid over the start of the live ECG trace: a square pulse 10 squares high and
 * 5 squares wide standing on the baseline. Nothing is drawn until its place is set.
 */
public class CardiographScaleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBaseY;
    private int mSecondWidth;

    public CardiographScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(0xFF1565C0);
    }

    /** baseY: the trace baseline in px; secondWidth: px of one second (25 squares at 25 mm/s). */
    public void setScaleLocation(int baseY, int secondWidth) {
        mBaseY = baseY;
        mSecondWidth = secondWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width stays zero until setScaleLocation is called, which keeps the view blank.
        if (mSecondWidth <= 0) return;
        // secondWidth 475 gives 19 px squares, a pulse 190 px tall and a whole mark 133 px wide.
        float grid = mSecondWidth / 25f;
        mPath.reset();
        // One square of baseline runs before the rise and one after the fall, so the mark spans 7
        // squares in all.
        mPath.moveTo(0, mBaseY);
        mPath.lineTo(grid, mBaseY);
        mPath.lineTo(grid, mBaseY - 10 * grid);
        mPath.lineTo(6 * grid, mBaseY - 10 * grid);
        mPath.lineTo(6 * grid, mBaseY);
        mPath.lineTo(7 * grid, mBaseY);
        canvas.drawPath(mPath, mPaint);
    }
}
