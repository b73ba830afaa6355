/*
 * Draws ECG grid paper and a polyline of samples, and turns horizontal drags into pixel offsets
 * for a callback. setData replaces the samples and their placement, setBackgroundOffset scrolls
 * the grid, and onDraw renders both from the stored fields. onTouchEvent claims the gesture from
 * the parent and reports movement in whole pixels.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * ECG trace over ECG paper: thin lines every 1 mm square (round(densityDpi / 25.4) px, the size
 * the screens lay out with) and bold lines every 5 squares. Sample i is drawn at
 * x = startX + i * speed, y = startY - value / zoom. A horizontal drag is reported in px,
 * positive when the finger moved left.
 */
public class CardiographPathView extends View {

    public interface MoveCallback {
        void onMoveSuccess(Integer moveX);
    }

    private final Paint mThinPaint = new Paint();
    private final Paint mBoldPaint = new Paint();
    private final Paint mTracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mGrid;
    private MoveCallback mMoveCallback;
    private List<Float> mData = new ArrayList<>();
    private int mStartX;
    private int mStartY;
    private float mSpeed = 1;
    private float mZoom = 1;
    private float mBackgroundOffset = 0;
    // Where the drag was last reported from.
    private float mLastX;

    public CardiographPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // densityDpi 480 gives 480 / 25.4 = 18.9, so squares are 19 px.
        mGrid = (int) Math.round(getResources().getDisplayMetrics().densityDpi / 25.4);
        mThinPaint.setColor(0xFFF8D0D0);
        mBoldPaint.setColor(0xFFE89090);
        mBoldPaint.setStrokeWidth(2);
        mTracePaint.setColor(0xFF202020);
        mTracePaint.setStrokeWidth(2);
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        mMoveCallback = moveCallback;
    }

    /**
     * zoom divides the sample values (a larger zoom draws a flatter trace). null data draws the
     * paper only.
     */
    public void setData(List<Float> data, int startX, int startY, float speed, float zoom) {
        mStartX = startX;
        mStartY = startY;
        mSpeed = speed;
        mZoom = zoom;
        setData(data);
    }

    /**
     * Keeps the placement of the last call. The list is copied, since callers pass views of lists
     * they keep appending to, and the redraw is posted, since a worker thread may call this.
     */
    public void setData(List<Float> data) {
        // The field is swapped for a new list rather than changed in place, so onDraw, which reads
        // it once into a local, never sees a half-built list.
        mData = data == null ? new ArrayList<Float>() : new ArrayList<>(data);
        postInvalidate();
    }

    /** Shifts the paper left by px, so the grid scrolls with the trace. */
    public void setBackgroundOffset(float px) {
        mBackgroundOffset = px;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Reported every 5 mm so the trace follows the finger; the rest on release.
                if (Math.abs(mLastX - event.getX()) >= mGrid * 5) reportMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reportMove(event.getX());
                break;
        }
        // Consuming every event, DOWN included, is what makes the MOVE and UP that follow arrive
        // here.
        return true;
    }

    private void reportMove(float x) {
        // The move is truncated to whole px, and mLastX shifts by exactly that amount, so the
        // fraction stays pending: mLastX 100 and x 37.6 report 62 and leave mLastX at 38.
        int move = (int) (mLastX - x);
        if (move == 0) return;
        mLastX -= move;
        if (mMoveCallback != null) mMoveCallback.onMoveSuccess(move);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // Taken modulo one bold block, so line i is bold exactly when i % 5 == 0, and bold lines
        // keep their places as the paper scrolls.
        float shift = mBackgroundOffset % (mGrid * 5);
        for (int i = 0; i * mGrid - shift <= width; i++) {
            float x = i * mGrid - shift;
            if (x >= 0) canvas.drawLine(x, 0, x, height, i % 5 == 0 ? mBoldPaint : mThinPaint);
        }
        for (int j = 0; j * mGrid <= height; j++) {
            canvas.drawLine(0, j * mGrid, width, j * mGrid, j % 5 == 0 ? mBoldPaint : mThinPaint);
        }
        List<Float> data = mData;
        // One segment needs two samples.
        if (data.size() < 2) return;
        // drawLines takes four floats per segment, so n samples give n - 1 segments; 3 samples
        // fill 8 floats.
        float[] points = new float[(data.size() - 1) * 4];
        for (int i = 0; i < data.size() - 1; i++) {
            points[i * 4] = mStartX + i * mSpeed;
            points[i * 4 + 1] = mStartY - data.get(i) / mZoom;
            points[i * 4 + 2] = mStartX + (i + 1) * mSpeed;
            points[i * 4 + 3] = mStartY - data.get(i + 1) / mZoom;
        }
        canvas.drawLines(points, mTracePaint);
    }
}
