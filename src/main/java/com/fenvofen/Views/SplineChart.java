/*
 * Draws a single-series line chart on a canvas with optional axes, ticks, labels, horizontal
 * reference lines and a tooltip over the highest point. Callers pass the range, step, margins,
 * labels and data through the setters. On each draw, initDraw paints the x-axis, the y-axis, the
 * custom lines and the data line, in that order, so the series and tooltip land on top. Every
 * drawing method computes positions from the margin fields and the mWidth/mHeight values stored by
 * onSizeChanged. They all reuse the shared mPath by resetting it first. The setters only store
 * values and request no redraw, so a change shows on the next onDraw.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SplineChart extends View {

    /**
     * Index of the highest value found by the last drawLine pass. It is -1 until a series has been
     * drawn.
     */
    protected Integer tipIndex = -1;
    //Flags
    private boolean xLine = true;
    private boolean xScale = false;
    private boolean xLabel = true;
    private boolean yLine = false;
    private boolean yScale = false;
    private boolean yLabel = false;
    private boolean isShowTip = true;
    private Integer scaleWidth = 10;
    /**
     * Multiplied by fontOffset (5 × 5 = 25 px by default), this gives the horizontal inset of the
     * first and last data points and labels from the plot edges.
     */
    private Integer xOffset = 5;
    private Integer tipOffset = 13;
    private Integer tipWidthOffset = 10;
    //Values
    private List<CustomLineData> customLineDataList;
    private List<String> labels = new ArrayList<>();
    private List<Float> lineData = new ArrayList<>();
    //Chart features
    private String mUnitText = "";
    private Path mPath;
    private Path mPath2;
    private Paint mPaint;
    private Paint mPointPaint;
    private Paint mLabelPaint;
    private Paint mPathPaint;
    private Paint tipPaint;
    private Paint tipFontPaint;
    private Float maxValue;
    private Float minValue;
    private Float mStep;
    private Integer fontOffset;
    private int[] mColorLinear;
    private Path tipPath;
    //Inner lengths
    private Float mLeft;
    private Float mTop;
    private Float mRight;
    private Float mBottom;
    private Float mRadius;
    /**
     * Filled only by onSizeChanged. The drawing code unboxes these, so they must be set before any
     * draw.
     */
    protected Integer mHeight;
    protected Integer mWidth;

    public SplineChart(Context context) {
        this(context, null);
    }

    public SplineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up the paints and the default scale: a range of 0–100 with a step of 10, and margins of
     * 20/20/10/25 dp for left, top, right and bottom.
     */
    public SplineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPath = new Path();
        mPath2 = new Path();

        mPaint = new Paint();
        mPaint.setTextSize(sp2px(8));
        mPaint.setColor(Color.parseColor("#aabbc4"));
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mPointPaint = new Paint();
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setColor(Color.GREEN);
        mPointPaint.setAntiAlias(true);

        mLabelPaint = new Paint();
        mLabelPaint.setStrokeWidth(1);
        mLabelPaint.setColor(Color.parseColor("#5F6569"));
        mLabelPaint.setTextSize(sp2px(8));
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setAntiAlias(true);

        mPathPaint = new Paint();
        mPathPaint.setStrokeWidth(4);
        mPathPaint.setColor(Color.RED);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);

        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setStrokeWidth(2);
        tipPaint.setColor(Color.BLACK);
        tipPaint.setAntiAlias(true);

        tipFontPaint = new Paint();
        tipFontPaint.setStyle(Paint.Style.FILL);
        tipFontPaint.setStrokeWidth(1);
        tipFontPaint.setTextSize(sp2px(8));
        tipFontPaint.setColor(Color.WHITE);
        tipFontPaint.setAntiAlias(true);

        //Initialize values
        maxValue = 100F;
        minValue = 0F;
        mStep = 10F;
        fontOffset = 5;
        mLeft = (float) dp2px(20);
        mTop = (float) dp2px(20);
        mRight = (float) dp2px(10);
        mBottom = (float) dp2px(25);
        mRadius = 10F;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                break;
        }

        return true;
    }

    /**
     * Draws a filled balloon. Its pointer apex sits at the horizontal centre of rect and at
     * rect.top, which is the data point. The box above the pointer is rect widened by half the
     * text width on each side, and fontHeight + 2 × fontOffset tall. The text is then drawn inside
     * the box, roughly centred on rect.
     */
    private void drawTip(Canvas canvas, Rect rect, String tip) {
        float fontHeight = getPaintFontHeight(tipFontPaint);
        float tipWidth = getTextWidth(tipFontPaint, tip + mUnitText);

        tipPath = new Path();
        tipPath.reset();
        tipPath.moveTo((rect.right - rect.left) / 2 + rect.left, rect.top);
        tipPath.lineTo(rect.left + (rect.right - rect.left) / 4, rect.top - tipWidthOffset);
        tipPath.lineTo(rect.left - tipWidth / 2, rect.top - tipWidthOffset);
        tipPath.lineTo(rect.left - tipWidth / 2, rect.top - tipWidthOffset - fontHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + tipWidth / 2, rect.top - tipWidthOffset - fontHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + tipWidth / 2, rect.top - tipWidthOffset);
        tipPath.lineTo(rect.right - (rect.right - rect.left) / 4, rect.top - tipWidthOffset);
        tipPath.close();
        canvas.drawPath(tipPath, tipPaint);
        canvas.drawText(tip + mUnitText, rect.left + (rect.right - rect.left) / 2 - tipWidth / 2, rect.top - fontOffset * 2 - fontHeight / 2, tipFontPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        drawCustomLines(canvas);
        drawLine(canvas);
    }

    /**
     * Y ticks run from minValue in steps of mStep. With the defaults, (100 − 0) / 10 = 10 gives 11
     * ticks (i = 0..10). The spacing is the plot height divided by mStep, so with mStep = 10 the
     * tick at i = 10 reaches the top margin.
     */
    private void drawY(Canvas canvas) {
        if (yLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mTop);
            mPath.lineTo(mLeft, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }
        int mStepCount = (int) ((maxValue - minValue) / mStep);
        float mStepSize = (mHeight - (mTop + mBottom)) / mStep;
        float h = getPaintFontHeight(mPaint);

        for (int i = 0; i < mStepCount + 1; i++) {
            if (yScale) {
                canvas.drawLine(mLeft, mHeight - i * mStepSize - mBottom, mLeft - scaleWidth, mHeight - i * mStepSize - mBottom, mPaint);
            }
            if (yLabel) {
                String text = "" + (int) (minValue + mStep * i);
                float w = getTextWidth(mPaint, text);
                // Places the label right-aligned against the tick: its width w plus scaleWidth and
                // fontOffset are subtracted from mLeft.
                canvas.drawText(text, mLeft - (scaleWidth + w + fontOffset), mHeight - i * mStepSize - mBottom + h / 2 - fontOffset, mLabelPaint);
            }
        }

    }

    private void drawX(Canvas canvas) {
        if (xLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mHeight - mBottom);
            mPath.lineTo(mWidth - mRight, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        if (labels.size() > 0) {
            // Labels are spread evenly from mLeft to mWidth − mRight, so n labels give n − 1 gaps.
            float mStepSize = (mWidth - (mLeft + mRight)) / (labels.size() - 1);
            float h = getPaintFontHeight(mLabelPaint) + fontOffset;
            for (int i = 0; i < labels.size(); i++) {
                if (xScale) {
                    canvas.drawLine(mLeft + i * mStepSize, mHeight - mBottom, mLeft + i * mStepSize, mHeight - mBottom + scaleWidth, mPaint);
                }
                if (xLabel && i < labels.size()) {
                    // The width is measured with mPaint but the text is drawn with mLabelPaint.
                    // Both use the same 8 sp text size.
                    float w = getTextWidth(mPaint, labels.get(i));
                    // The first label starts 25 px right of mLeft and the last ends 25 px left of
                    // its slot, matching the inset in drawLine. Middle labels are centred on their
                    // slot.
                    if (i == 0) {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft + xOffset * fontOffset, mHeight - mBottom + h, mLabelPaint);
                    } else if (i == labels.size() - 1) {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft - w - xOffset * fontOffset, mHeight - mBottom + h, mLabelPaint);
                    } else {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft - w / 2, mHeight - mBottom + h, mLabelPaint);
                    }
                }
            }
        }
    }

    /**
     * Maps each value to pixels. Example: height 600, top 60, bottom 75 and range 0–100 give 465 /
     * 100 = 4.65 px per unit, so a value of 40 sits at y = 600 − (75 + 186) = 339. The x step
     * excludes the 25 px inset on both sides. With width 1000, left 60, right 30 and 5 points,
     * (1000 − 90 − 50) / 4 = 215, so point 2 lies at 430 + 60 + 25 = 515.
     */
    private void drawLine(Canvas canvas) {
        if (lineData.size() > 0) {
            float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
            float mStepSize = (mWidth - (mLeft + mRight) - xOffset * 2 * fontOffset) / (lineData.size() - 1);
            mPath.reset();
            Float lastVal = 0F;
            for (int i = 0; i < lineData.size(); i++) {
                float dataPosition = (lineData.get(i) - minValue) * mStepHeight;
                if (i == 0)
                    mPath.moveTo(i * mStepSize + mLeft + xOffset * fontOffset, mHeight - (mBottom + dataPosition));
                else
                    mPath.lineTo(i * mStepSize + mLeft + xOffset * fontOffset, mHeight - (mBottom + dataPosition));
                // Because the test uses >=, the last of several equal maxima wins the tooltip.
                // lastVal starts at 0, so only values of at least 0 can be chosen.
                if (lineData.get(i) >= lastVal) {
                    lastVal = lineData.get(i);
                    tipIndex = i;
                }
            }
            // The gradient runs vertically from the x-axis to the top margin. With null positions
            // the colours are spread evenly. The shader overrides the solid colour given to
            // setLineData.
            if (mColorLinear != null && mColorLinear.length > 0) {
                LinearGradient mLinearGradient = new LinearGradient(0, mHeight - mBottom, 0,
                        mTop, mColorLinear, null,
                        Shader.TileMode.REPEAT);
                mPathPaint.setShader(mLinearGradient);
                mPointPaint.setColor(mPathPaint.getColor());
                mPointPaint.setShader(mLinearGradient);
            }
            canvas.drawPath(mPath, mPathPaint);
            // The tooltip is skipped when no value above zero was found. In that case lastVal is
            // still 0.
            if (isShowTip && lastVal != 0F) {
                String tip = "" + lastVal.intValue();

                Rect rect = new Rect();
                // The rect is 12 dp wide and centred on the highest point's x. It spans vertically
                // from that point down to just above the x-axis.
                rect.left = (int) (tipIndex * mStepSize + xOffset * fontOffset + mLeft - dp2px(6));
                rect.right = (int) (tipIndex * mStepSize + xOffset * fontOffset + mLeft + dp2px(6));
                rect.top = (int) (mHeight - ((lastVal - minValue) * mStepHeight + mBottom));
                rect.bottom = (int) (mHeight - mBottom - 1);

                drawTip(canvas, rect, tip);
            }
        }
    }

    /**
     * Uses the same x and y mapping as drawLine, drawing a circle of radius mRadius at each point.
     */
    private void drawPoint(Canvas canvas) {
        if (lineData.size() > 0) {
            float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
            float mStepSize = (mWidth - (mLeft + mRight) - xOffset * 2 * fontOffset) / (lineData.size() - 1);
            mPath.reset();

            for (int i = 0; i < lineData.size(); i++) {
                float dataPosition = (lineData.get(i) - minValue) * mStepHeight;
                canvas.drawCircle(i * mStepSize + mLeft + xOffset * fontOffset, mHeight - (mBottom + dataPosition), mRadius, mPointPaint);
            }
        }
    }

    /**
     * The paints are created again on every draw, so per-line stroke, colour and dash settings
     * never leak into the next draw.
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
                // A dashed line uses 4 px on and 3 px off. Any other style clears the effect,
                // because paintLine is reused across lines in the loop.
                if (line.getLineStyle() == ChartEnum.LineStyle.DASH) {
                    paintLine.setPathEffect(new DashPathEffect(new float[]{4, 3}, 0));
                } else {
                    paintLine.setPathEffect(null);
                }

                // Uses the same value-to-y mapping as drawLine, so a reference line at a value
                // crosses the series where the series has that value.
                Float linePosition = (float) mHeight - (line.getValue() - minValue) * mStepHeight - mBottom;
                mPath.reset();
                mPath.moveTo(mLeft, linePosition);
                mPath.lineTo(mWidth - mRight, linePosition);
                canvas.drawPath(mPath, paintLine);

                float w = getTextWidth(paintText, line.getLabel());
                float h = getPaintFontHeight(paintText);
                // The label is right-aligned just left of mLeft. The baseline is lowered by a
                // third of the font height so the text sits roughly centred on the line.
                canvas.drawText(line.getLabel(), mLeft - (fontOffset + w), linePosition + h / 3, paintText);
            }
        }

    }

    /**
     * Arguments are in dp and are converted to px here. Each drawing method reads these margins.
     */
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom) {
        mLeft = (float) dp2px(left);
        mTop = (float) dp2px(top);
        mRight = (float) dp2px(right);
        mBottom = (float) dp2px(bottom);
    }

    public void setCustomLines(List<CustomLineData> customLines) {
        customLineDataList = customLines;
    }

    public void setUnitText(String unitText) {
        mUnitText = unitText;
    }

    public void setMaxValue(Float max_value) {
        maxValue = max_value;
    }

    public void setMinValue(Float min_value) {
        minValue = min_value;
    }

    public void setStepValue(Float stepValue) {
        mStep = stepValue;
    }

    /**
     * A non-null list is stored by reference, not copied. A null argument clears the currently
     * held list in place, which may be a list a caller passed earlier.
     */
    public void setLabels(List<String> labels) {
        if (labels == null) {
            this.labels.clear();
        } else {
            this.labels = labels;
        }
    }

    public List<String> getLabels() {
        return labels;
    }

    /**
     * A null data argument empties the held list. In every case the colour is applied to the path
     * paint.
     */
    public void setLineData(List<Float> data, int color) {
        if (data == null) {
            lineData.clear();
        } else {
            lineData = data;
        }
        mPathPaint.setColor(color);
    }

    /**
     * Null colours keep any gradient set earlier. Once set, the gradient is applied on every
     * drawLine.
     */
    public void setShaderLineData(List<Float> data, int[] colors) {
        if (data == null) {
            lineData.clear();
        } else {
            lineData = data;
        }
        if (colors != null) {
            mColorLinear = colors;
        }
    }

    public List<Float> getLineData() {
        return lineData;
    }

    public Paint getLabelPaint() {
        return mLabelPaint;
    }

    public Paint getPathPaint() {
        return mPathPaint;
    }

    public Paint getTipFontPaint() {
        return tipFontPaint;
    }

    /**
     * Treats (cX, cY) as the top-left of the circle's bounding box, so the centre is offset by cR.
     * The distance is truncated to an int before comparing. Example: cX = cY = 0, cR = 10 and a
     * touch at (13, 14) give offsets 3 and 4, a distance of 5, so the touch is inside.
     */
    private boolean circleContains(int lastX, int lastY, float cX, float cY, float cR) {
        float vCenterX = cX + cR;
        float vCenterY = cY + cR;
        float distanceX = Math.abs(vCenterX - lastX);
        float distanceY = Math.abs(vCenterY - lastY);
        //Checking if the distance is not greater than cR (Using Pythagoras)
        int distanceZ = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
        return !(distanceZ > cR);
    }

    /**
     * The ascent is negative, so descent − ascent is the full line height. It is rounded up to
     * whole pixels.
     */
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    private float getTextWidth(Paint paint, String str) {
        // An empty string returns 0 without calling measureText.
        return str.length() == 0 ? 0 : paint.measureText(str, 0, str.length());
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. With a scale of 2.75, 8 sp becomes
     * (int) 22.5 = 22.
     */
    private int sp2px(int value) {
        float v = getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * v + 0.5f);
    }

    /**
     * Example: at density 3, 20 dp gives (int) 60.5 = 60 px.
     */
    private int dp2px(int value) {
        float v = getResources().getDisplayMetrics().density;
        return (int) (value * v + 0.5f);

    }
}
