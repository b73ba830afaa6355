/*
 * Draws a range chart as an Android view: labels mark evenly spaced columns along the bottom axis,
 * and each RangeData becomes a vertical bar in its column from its min to its max value, with dots
 * and integer value texts at both ends. Dashed lines join the max points and the min points in
 * list order, and labelled horizontal reference lines come from CustomLineData. Each onDraw pass
 * recomputes all geometry from the current size, margins, value range and label count, and reuses
 * the shared mPath after a reset. A horizontal swipe does not scroll the chart: it is turned into
 * a whole number of columns and passed to MoveCallback, and the setters only store values without
 * calling invalidate().
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RangeChart extends View {

    /**
     * Receives the column count of each swipe; while null, swipes are measured but not reported.
     */
    private MoveCallback moveCallback;


    private boolean xLine = true;  //是否显示x线
    private boolean xScale = true; //是否显示x刻度
    private boolean xLabel = true;//是否显示x标签

    private boolean yLine = false;  //是否显示Y线
    private boolean yScale = false; //是否显示Y刻度
    private boolean yLabel = false;//是否显示Y标签


    private Paint mPaint;
    private Paint mLabelPaint;
    private Paint mPointPaint;
    private Paint mLinePaint;
    private Paint mPathPaint;
    private Paint mCirclePaint;

    private Path mPath;
    private Path mPath2;
    private Path tipPath;

    private Paint tipPaint;
    private Paint tipFontPaint;
    private Paint bpTextPaint;

    /**
     * Plot margins in pixels, converted from dp by the constructor and by setPanning; the plot
     * area is the view minus these four.
     */
    private Float mLeft;
    private Float mTop;
    private Float mRight;
    private Float mBottom;

    protected Integer mWidth;
    protected Integer mHeight;


    private Float rangeOffset;  //波峰波谷偏移量

    private Float moveOffset;   //滚动偏移量

    private Float mStepSizeX;   //X轴 步进大小

    private Float mRadius;    //波峰波谷圆点半径

    /**
     * May stay null; drawCustomLines skips it then.
     */
    private List<CustomLineData> customLineDataList;

    /**
     * Value axis: maxValue - minValue is a divisor in every value-to-pixel step, and mStep is used
     * only for the tick count in drawY.
     */
    private Float maxValue;
    private Float minValue;
    private Float mStep;

    /**
     * Pixel gap between texts and the axis, tick or point they belong to.
     */
    private Integer fontOffset;
    /**
     * Length in pixels of the Y ticks, drawn leftwards from mLeft.
     */
    private Integer scaleWidth = 10;
    private Integer xOffset = 0;

    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP position.
     */
    private Integer downX = 0;


    /**
     * The label count sets the number of columns, and so the column width used by every X position
     * and by swipe steps.
     */
    private List<String> labels = new ArrayList<>();

    private List<RangeData> rangeDataList = new ArrayList<>();

    public RangeChart(Context context) {
        this(context, null);
    }

    public RangeChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults give a 0 to 100 value axis with ticks every 10, margins of 10dp on three sides and
     * 20dp at the bottom for the X labels; the point and bar paints start green but take each
     * item's color when drawn.
     */
    public RangeChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPath = new Path();
        mPath2 = new Path();


        mPaint = new Paint();
        mPaint.setTextSize(sp2px(8));
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);


        mLabelPaint = new Paint();
        mLabelPaint.setTextSize(sp2px(8));
        mLabelPaint.setColor(Color.GRAY);
        mLabelPaint.setStrokeWidth(1);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setAntiAlias(true);


        mPointPaint = new Paint();
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setColor(Color.parseColor("#6DCE29"));
        mPointPaint.setAntiAlias(true);


        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(Color.parseColor("#6DCE29"));
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setAntiAlias(true);

        mPathPaint = new Paint();
        mPathPaint.setStrokeWidth(2);
        mPathPaint.setColor(Color.GRAY);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setStrokeWidth(3);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);


        maxValue = 100f;
        minValue = 0f;
        mStep = 10f;
        fontOffset = 5;


        moveOffset = 0f;


        // dp2px returns a rounded int, which is turned into a Float through its string form; at
        // density 2.0, 10dp gives (int)(20 + 0.5) = 20px.
        mLeft = Float.parseFloat(dp2px(10) + "");
        mTop = Float.parseFloat(dp2px(10) + "");
        mRight = Float.parseFloat(dp2px(10) + "");
        mBottom = Float.parseFloat(dp2px(20) + "");

        mRadius = 10f;


    }

    public void setMoveCallback(MoveCallback callback) {
        this.moveCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept in pixels for the draw methods, which read the size on each pass.
        mWidth = w;
        mHeight = h;
        // The swipe column width is recomputed here and again on each swipe, so it follows the
        // current label count. With no labels yet, the result is infinite and every swipe rounds to
        // zero steps.
        mStepSizeX = ((mWidth - (mLeft + mRight)) / labels.size());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        initDraw(canvas);

    }


    /**
     * ACTION_DOWN stores x; ACTION_UP turns downX - upX into whole columns, so a finger moving
     * left gives a positive count. With a plot 680px wide and 10 labels each column is 68px: a
     * 150px left swipe gives (int)(150 / 68) = 2, the same swipe rightwards gives -2, and anything
     * under 68px truncates to 0 and is not reported. Returning true for every event keeps the
     * gesture, so ACTION_UP arrives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = (int) event.getX();
                downX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                currentX = (int) event.getX();
                if (downX != currentX) {
                    moveOffset = Float.parseFloat((downX - currentX) + "");
                    mStepSizeX = ((mWidth - (mLeft + mRight)) / labels.size());
                    int moveStep = (int) (moveOffset / mStepSizeX);

                    if (moveCallback != null && moveStep != 0) {
                        moveCallback.onMoveSuccess(moveStep, labels.size());
                    }
                }
                break;
        }

        return true;

    }

    /**
     * Keeps the parent from intercepting from DOWN until UP or CANCEL, so a scrolling parent
     * cannot take over the horizontal swipe midway.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Later layers paint over earlier ones: bars cover the axes, and the custom lines with their
     * labels lie on top of everything.
     */
    private void initDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        drawRangeLine(canvas);
        drawCustomLines(canvas);
    }

    /**
     * All three Y flags start false, so by default this only does the tick math. With 0..100 and
     * step 10 there are (int)(100 / 10) = 10 intervals, and the loop draws 11 ticks from the
     * bottom axis up to the top margin.
     */
    private void drawY(final Canvas canvas) {


        if (yLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mTop);
            mPath.lineTo(mLeft, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }
        int mStepCount = (int) ((maxValue - minValue) / mStep);
        float mStepSize = (mHeight - (mTop + mBottom)) / mStepCount;
        float h = getPaintFontHeight(mPaint);
        for (int i = 0; i < mStepCount + 1; i++) {
            if (yScale)
                canvas.drawLine(mLeft, mHeight - (i * mStepSize) - mBottom, mLeft - scaleWidth, mHeight - (i * mStepSize) - mBottom, mPaint);
            if (yLabel) {
                String text = (int) (minValue + (mStep * i)) + "";
                float w = getTextWidth(mPaint, text);
                // The text ends fontOffset to the left of the tick, and h / 2 moves its baseline
                // down so the number sits near the tick's height.
                canvas.drawText(text, mLeft - (scaleWidth + w + fontOffset), mHeight - (i * mStepSize) - mBottom + (h / 2) - fontOffset, mPaint);
            }
        }


    }

    /**
     * Each label is centered in its column: center = mLeft + i * step - step / 2. With mLeft 20, a
     * 680px plot and 4 labels, step is 170 and the centers are 105, 275, 445 and 615.
     */
    private void drawX(Canvas canvas) {

        if (xLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mHeight - mBottom);
            mPath.lineTo(mWidth - mRight, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        if (labels.size() > 0) {
            float mStepSize = ((mWidth - (mLeft + mRight)) / labels.size());
            // The label baseline sits one font height plus fontOffset below the axis, so the text
            // hangs under the dots.
            float h = getPaintFontHeight(mPaint) + fontOffset;

            float pointOffset = mStepSize / 2;
            for (int i = 1; i < labels.size() + 1; i++) {
                if (xScale)
                    canvas.drawCircle((i * mStepSize) - pointOffset + mLeft, mHeight - mBottom, 3, mCirclePaint);
                if (xLabel && i <= labels.size()) {
                    float w = getTextWidth(mLabelPaint, labels.get(i - 1));
                    canvas.drawText(labels.get(i - 1), (i * mStepSize) - pointOffset + mLeft - (w / 2), mHeight - mBottom + h, mLabelPaint);
                }
            }
        }


    }

    /**
     * Value to pixel: y = mHeight - (mBottom + (value - minValue) * pxPerUnit). With height 400,
     * top 20, bottom 40 and range 0..100 there are 3.4px per unit, so 50 maps to y = 400 - (40 +
     * 170) = 190. RangeData.getX is a 1-based column, so the X formula matches drawX and bars line
     * up with their labels.
     */
    private void drawRangeLine(Canvas canvas) {
        if (rangeDataList.size() > 0) {
            float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
            float mStepSize = ((mWidth - (mLeft + mRight)) / labels.size());
            mPath.reset();

            mPath2.reset();
            rangeOffset = mStepSize / 2;
            for (int i = 0; i < rangeDataList.size(); i++) {
                float mX = rangeDataList.get(i).getX();
                float maxValuePosition = (rangeDataList.get(i).getMaxValue() - minValue) * mStepHeight;
                float minValuePosition = (rangeDataList.get(i).getMinValue() - minValue) * mStepHeight;
                // The first item starts both paths and later items extend them, so the dashed
                // lines follow list order, not X order.
                if (i == 0) {
                    mPath.moveTo((mStepSize * mX) - rangeOffset + mLeft, mHeight - (mBottom + maxValuePosition));
                    mPath2.moveTo((mStepSize * mX) - rangeOffset + mLeft, mHeight - (mBottom + minValuePosition));
                } else {
                    mPath.lineTo((mStepSize * mX) - rangeOffset + mLeft, mHeight - (mBottom + maxValuePosition));
                    mPath2.lineTo((mStepSize * mX) - rangeOffset + mLeft, mHeight - (mBottom + minValuePosition));
                }

                // The shared bar paint is recolored for each item and keeps the last item's color
                // afterwards.
                mLinePaint.setColor(rangeDataList.get(i).getColor());
                canvas.drawLine((mStepSize * mX) - rangeOffset + mLeft,
                        mHeight - (mBottom + maxValuePosition),
                        (mStepSize * mX) - rangeOffset + mLeft,
                        mHeight - (mBottom + minValuePosition), mLinePaint);
            }
            // Dashes of 4px with 3px gaps; set here before drawing the two paths.
            mPathPaint.setPathEffect(new DashPathEffect(new float[]{4f, 3f}, 0f));
            canvas.drawPath(mPath, mPathPaint);
            canvas.drawPath(mPath2, mPathPaint);

            // Called after the paths so the dots cover the dashed line ends.
            drawRangePoint(canvas);
        }


    }

    /**
     * Uses the same scale as drawRangeLine so dots sit on the bar ends.
     */
    private void drawRangePoint(Canvas canvas) {
        if (rangeDataList.size() > 0) {
            float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
            float mStepSize = ((mWidth - (mLeft + mRight)) / labels.size());
            rangeOffset = mStepSize / 2;

            bpTextPaint = new Paint();
            bpTextPaint.setTextSize(sp2px(8));
            bpTextPaint.setStrokeWidth(1);
            bpTextPaint.setAntiAlias(true);

            for (int i = 0; i < rangeDataList.size(); i++) {
                float mX = rangeDataList.get(i).getX();
                Float max_Value = rangeDataList.get(i).getMaxValue();
                Float min_Value = rangeDataList.get(i).getMinValue();
                Float maxValuePosition = (max_Value - minValue) * mStepHeight;
                Float minValuePosition = (min_Value - minValue) * mStepHeight;
                mPointPaint.setColor(rangeDataList.get(i).getColor());
                bpTextPaint.setColor(rangeDataList.get(i).getColor());
                canvas.drawCircle((mStepSize * mX) - rangeOffset + mLeft,
                        mHeight - (maxValuePosition + mBottom),
                        mRadius, mPointPaint);


                canvas.drawCircle((mStepSize * mX) - rangeOffset + mLeft,
                        mHeight - (minValuePosition + mBottom),
                        mRadius, mPointPaint);
                // intValue truncates, so 37.9 shows as 37.
                String maxStr = max_Value.intValue() + "";
                String minStr = min_Value.intValue() + "";
                float maxValueWidth = getTextWidth(bpTextPaint, maxStr);
                float minValueWidth = getTextWidth(bpTextPaint, minStr);
                // Measured on mLabelPaint, which has the same 8sp text size as bpTextPaint.
                float ValueHeight = getPaintFontHeight(mLabelPaint);


                // The max text's baseline is one font height above the max dot, and the min text's
                // baseline is a font height plus twice fontOffset below the min dot, so both clear
                // the dot radius.
                canvas.drawText(maxStr, (mStepSize * mX) - rangeOffset + mLeft - (maxValueWidth / 2),
                        mHeight - (maxValuePosition + mBottom) - ValueHeight,
                        bpTextPaint);

                canvas.drawText(minStr, (mStepSize * mX) - rangeOffset + mLeft - (minValueWidth / 2),
                        mHeight - (minValuePosition + mBottom) + ValueHeight + fontOffset * 2,
                        bpTextPaint);


            }
        }


    }

    /**
     * Each line spans the full plot width at its value's height using the same scale as the bars;
     * values outside min..max are not clamped.
     */
    private void drawCustomLines(Canvas canvas) {
        Paint paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setAntiAlias(true);

        Paint paintText = new Paint();
        paintText.setTextSize(sp2px(8));
        paintText.setStrokeWidth(1);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
        if (customLineDataList != null && customLineDataList.size() > 0) {
            for (CustomLineData line : customLineDataList) {
                paintLine.setStrokeWidth(line.getLineStroke());
                paintLine.setColor(line.getColor());
                // paintLine is shared by every line, so the effect is cleared for solid lines;
                // otherwise a dash would carry over to the lines after it.
                if (line.getLineStyle() == ChartEnum.LineStyle.DASH)
                    paintLine.setPathEffect(new DashPathEffect(new float[]{4f, 3f}, 0));
                else
                    paintLine.setPathEffect(null);
                Float linePosition = mHeight - ((line.getValue() - minValue) * mStepHeight) - mBottom;
                mPath.reset();
                mPath.moveTo(mLeft, linePosition);
                mPath.lineTo(mWidth - mRight, linePosition);
                canvas.drawPath(mPath, paintLine);

                float w = getTextWidth(paintText, line.getLabel());
                float h = getPaintFontHeight(paintText);
                // The label ends fontOffset left of the plot, and h / 3 moves its baseline down to
                // roughly center the text on the line.
                canvas.drawText(line.getLabel(), mLeft - (fontOffset + w), linePosition + (h / 3), paintText);
            }
        }

    }

    /**
     * Takes dp and stores pixels; the draw methods read the margins on each pass, so the new
     * values show on the next draw.
     */
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom) {
        this.mLeft = Float.parseFloat(dp2px(left) + "");
        this.mTop = Float.parseFloat(dp2px(top) + "");
        this.mRight = Float.parseFloat(dp2px(right) + "");
        this.mBottom = Float.parseFloat(dp2px(bottom) + "");
    }

    /**
     * Stored by reference; null is allowed and disables the lines.
     */
    public void setCustomLines(List<CustomLineData> customLines) {
        customLineDataList = customLines;
    }


    /**
     * maxValue - minValue divides the scale, and (maxValue - minValue) / mStep gives the Y tick
     * count.
     */
    public void setMaxValue(Float max_value) {
        this.maxValue = max_value;
    }

    public void setMinValue(Float min_value) {
        this.minValue = min_value;
    }

    public void setStepValue(Float stepValue) {
        this.mStep = stepValue;
    }

    /**
     * A non-null list is kept by reference, so a later null clears that same caller list instead
     * of storing null.
     */
    public void setLabels(List<String> labels) {
        if (labels == null) {
            this.labels.clear();
        } else
            this.labels = labels;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getLabels() {
        return this.labels;
    }


    /**
     * Same reference and clearing rules as setLabels.
     */
    public void setRangeData(List<RangeData> data) {
        if (data == null)
            rangeDataList.clear();
        else
            this.rangeDataList = data;
    }

    public List<RangeData> getRangeData() {
        return this.rangeDataList;
    }

    /**
     * (cX, cY) is treated as the top-left of the circle's bounding box, so the center is offset by
     * cR. The distance is truncated to int before the test: with center (10, 10), radius 10 and
     * point (17, 17), 9.89 becomes 9 and counts as inside.
     */
    private boolean circleContains(int lastX, int lastY, float cX, float cY, float cR) {
        float vCenterX, vCenterY;//圆心position
        vCenterX = cX + cR;
        vCenterY = cY + cR;
        float distanceX, distanceY;
        distanceX = Math.abs(vCenterX - lastX);
        distanceY = Math.abs(vCenterY - lastY);
        int distanceZ;//distanceZ代表点（lastX，lastY）到圆心的直线距离
        distanceZ = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
        return !(distanceZ > cR);
    }


    /**
     * 得到画笔的高度
     */
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this is the full line height rounded up: ascent -12.3 and descent
        // 3.1 give 16.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }


    /**
     * 得到给定的字符串的宽度
     */
    private float getTextWidth(Paint paint, String str) {
        // An empty string returns 0 without measuring.
        return str.length() == 0 ? 0 : paint.measureText(str, 0, str.length());
    }


    /**
     * sp转px
     */
    private int sp2px(int spValue) {
        // scaledDensity includes the user's font scale; adding 0.5 before the int cast rounds, so
        // 8sp at 2.625 gives 21.
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * dp转px
     */
    private int dp2px(int dpValue) {
        // Uses density, which ignores font scale, so margins stay the same when the user's text
        // size changes.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface MoveCallback {
        /**
         * mStep is the signed column count (positive when the finger moved left) and mMax is the
         * current label count.
         */
        void onMoveSuccess(Integer mStep, Integer mMax);
    }
}
