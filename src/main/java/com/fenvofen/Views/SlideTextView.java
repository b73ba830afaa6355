/*
 * View that keeps the items, the selected index and a drag distance not yet applied. Touch events
 * add finger movement to mScrollY, and step() turns whole item heights into selection changes
 * while keeping the remainder. onDraw draws the rows around the selection shifted by that
 * remainder, so the text follows the finger between steps. setItems, setOffset and setUnitText may
 * be called in any order, and each one redraws.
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
 * Vertical wheel picker of strings: the selected item sits in the middle between two lines with
 * the unit text beside it, and offset items show above and below it. Dragging moves the
 * selection one item per item height; on release it snaps to the nearest item.
 */
public class SlideTextView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final float mTextSize;
    private List<String> mItems = new ArrayList<>();
    private String mUnitText = "";
    private int mOffset = 1;
    private int mSelected = 0;
    // Drag not yet turned into whole items, in px; positive when the items moved up.
    private float mScrollY = 0;
    private float mLastY;

    public SlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        mItems = new ArrayList<>(items);
        // Re-clamps the old index to the new list, so shrinking the list moves the selection to
        // its last item.
        setSeletion(mSelected);
    }

    public void setUnitText(String unitText) {
        mUnitText = unitText == null ? "" : unitText;
        invalidate();
    }

    /** Number of items shown above and below the selected one. */
    public void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at index, kept within the list: callers pass -1 for a value not in the
     * list and indexes past its end.
     */
    public void setSeletion(int index) {
        // An empty list gives max(0, min(-1, index)) = 0, so mSelected is 0 even with no items;
        // getSeletedItem checks for that case.
        mSelected = Math.max(0, Math.min(mItems.size() - 1, index));
        invalidate();
    }

    public String getSeletedItem() {
        return mItems.isEmpty() ? null : mItems.get(mSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width defaults to five item heights, and height fits the selection plus mOffset rows on
        // each side: offset 1 with 40 dp rows gives 120 dp.
        setMeasuredDimension(resolveSize((int) (mItemHeight * 5), widthMeasureSpec),
                resolveSize((int) (mItemHeight * (2 * mOffset + 1)), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps scrolling parents from taking the vertical drag as their own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mScrollY += mLastY - event.getY();
                mLastY = event.getY();
                // Truncation applies only whole items while moving: 100 px with 40 px rows steps 2
                // and keeps 20 px for drawing.
                step((int) (mScrollY / mItemHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounding on release snaps to the nearest row: a 25 px remainder steps once more,
                // 15 px steps none, and the rest is dropped.
                step(Math.round(mScrollY / mItemHeight));
                mScrollY = 0;
                break;
        }
        invalidate();
        return true;
    }

    private void step(int items) {
        setSeletion(mSelected + items);
        // The full step is subtracted even when setSeletion clamped it at a list end, so dragging
        // past an end is thrown away rather than stored.
        mScrollY -= items * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - mItemHeight / 2, getWidth(), cy - mItemHeight / 2, mPaint);
        canvas.drawLine(0, cy + mItemHeight / 2, getWidth(), cy + mItemHeight / 2, mPaint);
        // One extra row is drawn on each side, so a row sliding in during a drag is already drawn
        // before it reaches the visible band.
        for (int k = -mOffset - 1; k <= mOffset + 1; k++) {
            int i = mSelected + k;
            if (i < 0 || i >= mItems.size()) continue;
            mPaint.setTextSize(k == 0 ? mTextSize * 1.2f : mTextSize);
            mPaint.setColor(k == 0 ? 0xFF212121 : 0xFF9E9E9E);
            // Subtracting half of ascent plus descent centres the glyphs on the row's middle;
            // mScrollY shifts all rows together.
            float baseline = cy + k * mItemHeight - mScrollY - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(mItems.get(i), cx, baseline, mPaint);
            if (k == 0 && mUnitText.length() > 0) {
                float x = cx + mPaint.measureText(mItems.get(i)) / 2 + mTextSize / 3;
                mPaint.setTextSize(mTextSize * 0.8f);
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mUnitText, x, baseline, mPaint);
                // Restores centre alignment, which the remaining rows and the next draw rely on.
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }
}
