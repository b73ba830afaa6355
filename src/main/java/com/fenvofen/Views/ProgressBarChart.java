/*
 * Draws one progress bar, horizontal or vertical, labelled with the progress value followed by a
 * unit text. The bar length is mProgressValue times the free length between the margins divided by
 * mTotal, so setTotal and setProgressValue together set the fill fraction, and onSizeChanged
 * supplies the size. The view keeps each touch gesture from its parent and calls an optional
 * callback when the finger lifts. None of the setters calls invalidate, so a redraw has to come
 * from elsewhere.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ProgressBarChart extends View {

    private Paint mPaint, mRectPaint;
    /**
     * mTop and mBottom trim the bar's thickness in horizontal mode and bound its travel in
     * vertical mode.
     */
    private Float mLeft, mTop, mRight, mBottom;

    /**
     * 比例总值,即最大值
     */
    protected Integer mTotal = 0;
    /**
     * 进度值
     */
    protected Integer mProgressValue = 0;
    /**
     * Color last passed to setColor. Drawing reads it through mRectPaint, which keeps Paint's
     * default black until then.
     */
    protected Integer mColor;

    private String mUnitText = "";

    /**
     * 高度
     */
    protected Integer mHeight;

    /**
     * 宽度
     */
    protected Integer mWidth;
    /**
     * 进度条方向
     */
    private ChartEnum.Direction direction = ChartEnum.Direction.HORIZONTAL;

    public ProgressBarChart(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor creates the paints and margins through init(). The default right margin
     * of 60dp leaves room for the horizontal label.
     */
    public ProgressBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(sp2px(14));
        mPaint.setColor(Color.parseColor("#5F6569"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(2);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);

        mLeft = (float) dp2px(10);
        mTop = (float) dp2px(5);
        mRight = (float) dp2px(60);
        mBottom = (float) dp2px(5);
    }

    public ProgressBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface CustomClickCallback {
        void onCustomClick();
    }

    /**
     * Optional; while null, lifting a finger does nothing.
     */
    private CustomClickCallback clickCallback;

    public void setCustomClickCallback(CustomClickCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, makes this view receive the rest
        // of the gesture. ACTION_UP therefore fires the callback on every release, even after a
        // drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (clickCallback != null) {
                    clickCallback.onCustomClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move ask the parent not to intercept, so a scrolling parent cannot take over
        // mid-gesture; up and cancel hand interception back.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // 告诉父控件是否拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void drawProgress(Canvas canvas) {
        if (direction == ChartEnum.Direction.HORIZONTAL) {
            // 单位净宽
            float blockWidth = mTotal != 0 ? (mWidth - (mLeft + mRight)) / mTotal : 0;
            float height = mHeight - mTop;

            int startLocation = mLeft.intValue();
            Rect rect = new Rect();
            rect.left = startLocation;
            // Works out to mTop.
            rect.top = (int) (mHeight.intValue() - height);
            rect.right = (int) (mProgressValue * blockWidth + startLocation);
            rect.bottom = (int) (mHeight.intValue() - mBottom);
            canvas.drawRect(rect, mRectPaint);

            float fontHeight = getPaintFontHeight(mPaint);
            // The label starts at the right margin's edge. Its baseline is half the bar height
            // (integer division) plus half the font height, measured from the view's top rather
            // than from rect.top.
            canvas.drawText(mProgressValue + mUnitText, mWidth - mRight, ((rect.bottom - rect.top) / 2) + fontHeight / 2, mPaint);
        } else {
            // In vertical mode the bar grows upward from mBottom above the view's bottom; a zero
            // total gives it zero height.
            float blockHeight = mTotal != 0 ? (mHeight - (mTop + mBottom)) / mTotal : 0;
            int startLocation = mHeight - mBottom.intValue();

            Rect rect = new Rect();
            rect.left = mLeft.intValue();
            rect.right = (int) (mWidth - mRight);
            rect.top = (int) (startLocation - mProgressValue * blockHeight);
            rect.bottom = startLocation;
            canvas.drawRect(rect, mRectPaint);

            float fontWidth = getTextWidth(mPaint, mProgressValue + mUnitText);
            // Centered on the bar, with its baseline 5 dp above the bar top.
            canvas.drawText(mProgressValue + mUnitText, rect.left + (rect.right - rect.left) / 2 - fontWidth / 2, ( rect.top - dp2px(5)), mPaint);
        }
    }

    /**
     * 设置边距
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setPanning(Integer left,Integer top,Integer right,Integer bottom){
        // Takes dp values and converts them to pixels; they apply on the next draw.
        mLeft = (float) dp2px(left);
        mTop = (float) dp2px(top);
        mRight = (float) dp2px(right);
        mBottom = (float) dp2px(bottom);
    }

    /**
     * 设置进度值
     */
    public void setProgressValue(int progressValue) {
        mProgressValue = progressValue;
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(int color) {
        mColor = color;
        // Colors only the bar; the label paint keeps its own color.
        mRectPaint.setColor(mColor);
    }

    /**
     * 设置总值
     *
     * @param total
     */
    public void setTotal(int total) {
        // Zero makes drawProgress draw an empty bar instead of dividing by zero.
        mTotal = total;
    }

    /**
     * 设置单位文字
     *
     * @param unitText
     */
    public void setUnitText(String unitText) {
        mUnitText = unitText;
    }

    /**
     * Returns the same paint used for the label, so changes to it affect later draws.
     */
    public Paint getlabelPaint() {
        return mPaint;
    }

    /**
     * 设置进度条方向
     * @param direction
     */
    public void setDirection(ChartEnum.Direction direction) {
        this.direction = direction;
    }

    /**
     * 获取当前画笔字体高度
     *
     * @param paint
     * @return
     */
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Descent minus ascent (ascent is negative), rounded up to whole pixels.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 获取文案宽度
     *
     * @param paint
     * @param str
     * @return
     */
    private float getTextWidth(Paint paint, String str) {
        // An empty string gives 0 without measuring.
        return str.length() == 0 ? 0 : paint.measureText(str, 0, str.length());
    }

    private int sp2px(int value) {
        float v = this.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest pixel for positive values by adding 0.5 before truncating.
        return (int) (value * v + 0.5f);
    }

    private int dp2px(int value) {
        float v = this.getResources().getDisplayMetrics().density;
        // Same rounding with the plain display density, so margins ignore the user's font scale.
        return (int) (value * v + 0.5f);
    }
}
