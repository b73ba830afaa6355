/*
 * Draws a bar chart as a custom Android view: an x axis with one label slot per entry, an optional
 * y axis scale, horizontal reference lines, and one coloured bar per value with a tooltip that
 * shows the value as hours and minutes. Each draw runs the x axis, the y axis, the reference lines
 * and then the bars, and the bar step rebuilds the hit rectangles. On a finger-down, the touch
 * handler looks up the bar under the finger, builds the tooltip outline and notifies the callback.
 * Layout uses the width and height stored in onSizeChanged. Setters only store values and do not
 * trigger a redraw.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SleepBarChart extends View {

    /**
     * Called from onTouchEvent with type 1 and the touched bar's value, truncated to an integer,
     * as text.
     */
    public interface ClickCallback {

        void onClickSuccess(Integer type, String value);

    }

    private ClickCallback clickCallback;

    /**
     * Horizontal reference lines drawn by drawCustomLines; null or empty draws none.
     */
    private List<CustomLineData> customLineDataList;

    /**
     * Passed to requestDisallowInterceptTouchEvent on down and move; while false the parent may
     * still take over the gesture.
     */
    private boolean dispatchTouch = false;

    /**
     * mPath is shared by both axes and every custom line, so each use resets it first.
     */
    private Path mPath, mPath2; // 轴绘制Path

    private Paint mPaint;       // 轴线画笔

    private Paint mLabelPaint;  // 标签画笔

    private Paint mRectPaint;

    /**
     * Width and height in pixels, set in onSizeChanged; all drawing geometry is derived from them.
     */
    protected Integer mHeight;

    protected Integer mWidth;

    /**
     * The range minValue..maxValue is mapped onto the plot height; mStep sets the y tick count,
     * e.g. 0..100 with step 10 gives 10 intervals and 11 ticks.
     */
    private Float maxValue;

    private Float minValue;

    private Float mStep;       // 刻度步长

    private boolean xLine = true, xScale = false, xLabel = true;

    private boolean yLine = false, yScale = false, yLabel = false;

    private boolean barText = false;

    /**
     * When true, drawRect selects the tallest bar on its own; a touch sets it back to false.
     */
    private boolean isShowTip = false;

    /**
     * Doubles the tooltip height and adds a second row holding the selected bar's label.
     */
    private boolean isShowTipLabel = false;

    private Integer scaleWidth = 10;       // 刻度宽度

    /**
     * Plot margins in pixels, converted from dp in init or setPanning.
     */
    private Float mLeft;

    private Float mTop;

    private Float mRight;

    private Float mBottom;

    private Integer fontOffset;

    /**
     * Half of one label slot, recomputed on each drawRect, so bar i is centred in slot i.
     */
    private Float barOffset;

    // 刻度值

    private List<String> labels = new ArrayList<>();

    private List<BarData> barDataList = new ArrayList<>();

    private String mUnitText = "";

    /**
     * Bar whose tooltip is waiting to be drawn; drawRect clears it after drawing, so a redraw
     * without a new touch omits the tooltip unless isShowTip picks a bar again.
     */
    private BarData barData;

    /**
     * Pixel rectangles of the bars from the last drawRect, paired with their integer value text;
     * onTouchEvent hit-tests against them.
     */
    private List<BarData> rectList;

    private Path tipPath;

    private Paint tipPaint;

    private Paint tipFontPaint;

    /**
     * Height in pixels of the tooltip's pointer between the bar top and the box.
     */
    private Integer tipOffset = 13;       // 提示框偏移

    /**
     * Index of the largest bar value; with >= the last of several equal maxima wins.
     */
    private Integer tipIndex = -1;

    /**
     * Index of the touched bar, used to pick the label row in the tooltip; -1 until a bar is
     * touched.
     */
    private Integer selectIndex = -1;

    public SleepBarChart(Context context) {
        this(context, null);
    }

    public SleepBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 初始化画笔和默认边距
    private void init() {
        mPath = new Path();
        mPath2 = new Path();
        mPaint = new Paint();
        mPaint.setTextSize(sp2px(8));
        mPaint.setColor(Color.parseColor("#6dce29"));
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mLabelPaint = new Paint();
        mLabelPaint.setStrokeWidth(1);
        mLabelPaint.setTextSize(sp2px(8));
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setColor(Color.parseColor("#5F6569"));
        mLabelPaint.setAntiAlias(true);
        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(2);
        mRectPaint.setColor(Color.BLUE);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);
        // Default range 0..100 with step 10, and margins of 30, 20, 10 and 20 dp.
        maxValue = 100.0f;
        minValue = 0.0f;
        mStep = 10.0f;
        fontOffset = 5;
        mLeft = Float.valueOf(dp2px(30));
        mTop = Float.valueOf(dp2px(20));
        mRight = Float.valueOf(dp2px(10));
        mBottom = Float.valueOf(dp2px(20));
    }

    public void setClickCallback(ClickCallback callback) {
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
        initDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; returning true keeps the view receiving the rest of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (rectList != null && rectList.size() > 0) {
                    for (int i = 0; i < rectList.size(); i++) {
                        if (rectList.get(i).getRect().contains((int) event.getX(), (int) event.getY())) {
                            // Cleared so drawRect does not replace the touched bar's tooltip with
                            // the tallest bar's.
                            isShowTip = false;
                            selectIndex = i;
                            drawTip(rectList.get(i));
                            String val = rectList.get(i).getText();
                            if (clickCallback != null) {
                                clickCallback.onClickSuccess(1, val);
                            }
                            invalidate();
                        }
                    }
                }
            break;
        }
        return true;
    }

    /**
     * Builds a closed outline that starts at the bar's top centre, rises tipOffset to the quarter
     * points, and forms a box as wide as the bar plus the text width, centred on the bar. For
     * example, a bar from 100 to 140 with text 40 wide gives a box from 80 to 160.
     */
    private void drawTip(BarData data) {
        barData = data;
        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setStrokeWidth(2);
        tipPaint.setAntiAlias(true);
        tipPaint.setColor(Color.BLACK);
        tipFontPaint = new Paint();
        tipFontPaint.setStyle(Paint.Style.FILL);
        tipFontPaint.setStrokeWidth(1);
        tipFontPaint.setTextSize(sp2px(8));
        tipFontPaint.setAntiAlias(true);
        tipFontPaint.setColor(Color.WHITE);
        float fHeight = getPaintFontHeight(tipFontPaint);
        // The bar text is the integer value set in drawRect, read here as minutes.
        Long[] dateTime = getTimeDifference(Long.valueOf(barData.getText()));
        String text = dateTime[0] + "h" + dateTime[1] + "m";
        float fWidth = getTextWidth(tipFontPaint, text);
        Rect rect = barData.getRect();
        int hStep = 1;
        if (isShowTipLabel) {
            hStep = 2;
        }
        tipPath = new Path();
        tipPath.reset();
        tipPath.moveTo(rect.left + (rect.right - rect.left) / 2, rect.top);
        tipPath.lineTo(rect.left + (rect.right - rect.left) / 4, rect.top - tipOffset);
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - tipOffset);
        // Box height is one or two font rows plus fontOffset above and below.
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - tipOffset - hStep * fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - tipOffset - hStep * fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - tipOffset);
        tipPath.lineTo(rect.right - (rect.right - rect.left) / 4, rect.top - tipOffset);
        tipPath.close();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Up and cancel always hand interception back to the parent; down and move block it only
        // when dispatchTouch is true.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(dispatchTouch);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bars and the tooltip come last so they are painted over the axis and the reference lines.
     */
    private void initDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        drawCustomLines(canvas);
        drawRect(canvas);
    }


    /**
     * 绘制y轴
     *
     * @param canvas
     */
    private void drawY(Canvas canvas) {
        if (yLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mTop);
            mPath.lineTo(mLeft, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }
        // y轴刻度
        int mStepCount = (int) ((maxValue - minValue) / mStep);
        // The int cast truncates, so a range that is not a multiple of the step drops the last
        // partial interval; tick i sits i*mStepSize above the x axis.
        float mStepSize = (mHeight - (mTop + mBottom)) / (float) mStepCount;
        float h = getPaintFontHeight(mPaint);
        for (int i = 0; i < mStepCount + 1; i++) {
            // 此处画刻度线
            if (yScale) {
                canvas.drawLine(mLeft, mHeight - i * mStepSize - mBottom, mLeft - scaleWidth, mHeight - i * mStepSize - mBottom, mPaint);
            }
            if (yLabel) {
                String text = "" + (int)(minValue + i * mStep);
                float w = getTextWidth(mPaint, text);
                // y轴刻度值显示位置
                canvas.drawText(text, mLeft - (scaleWidth + w + fontOffset), mHeight - i * mStepSize - mBottom + h / 2.0f - fontOffset, mPaint);
            }
        }
    }


    /**
     * 绘制x轴
     *
     * @param canvas
     */
    private void drawX(Canvas canvas) {
        if (xLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mHeight - mBottom);
            mPath.lineTo(mWidth - mRight, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        if (labels != null) {
            if (labels.size() > 0) {
                // 刻度X
                float mStepSize = (mWidth - (mLeft + mRight)) / (float)labels.size();
                float h = getPaintFontHeight(mPaint) + fontOffset;
                // Loop runs from 1, so each tick falls on a slot's right edge and label i-1 is
                // centred at mLeft + (i - 0.5) * slot.
                for (int i = 1; i < labels.size() + 1; i++) {
                    // 此处画刻度线
                    if (xScale) {
                        canvas.drawLine(mLeft + i * mStepSize, mHeight - mBottom, mLeft + i * mStepSize, mHeight - mBottom + scaleWidth, mPaint);
                    }
                    // X轴刻度值显示
                    if (xLabel && i > 0 && i <= labels.size()) {
                        float w = getTextWidth(mPaint, labels.get(i - 1));
                        // Baseline one font height plus fontOffset below the axis line.
                        canvas.drawText(labels.get(i - 1), (i) * mStepSize - (mStepSize / 2.0f) + mLeft - (w / 2.0f), mHeight - mBottom + h, mLabelPaint);
                    }
                }
            }
        }
    }

    /**
     * 绘制柱形图
     *
     * @param canvas
     */
    private void drawRect(Canvas canvas) {
        if (barDataList != null) {
            if (barDataList.size() > 0) {
                rectList = new ArrayList<>();
                // y轴数据步长
                float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
                // x轴刻度步长
                float mStepSize = (mWidth - (mLeft + mRight)) / labels.size();
                barOffset = mStepSize / 2.0f;
                // Half the bar width: a third of the slot when there are more than 7 labels, a
                // fifth otherwise. A 120 px slot with 7 labels gives a 48 px bar.
                float mStepHalf = mStepSize / (labels.size() > 7 ? 3 : 5);
                Float lasVal = 0.0f;
                for (int i = 0; i < barDataList.size(); i++) {
                    Rect rect = new Rect();
                    Float val = barDataList.get(i).getValue();
                    int color = barDataList.get(i).getColor();
                    rect.left = (int) ((i + 1) * mStepSize - barOffset + mLeft - mStepHalf);
                    rect.top = (int) (mHeight - ((val - minValue) * mStepHeight + mBottom));
                    rect.right = (int) ((i + 1) * mStepSize - barOffset + mLeft + mStepHalf);
                    // Bars stop one pixel above the axis line.
                    rect.bottom = (int) (mHeight - mBottom - 1.0f);
                    mRectPaint.setColor(color);
                    canvas.drawRect(rect, mRectPaint);
                    String valueText = "" + val.intValue();
                    BarData rData = new BarData(rect, valueText);
                    rectList.add(rData);
                    if (barText) {
                        // 绘制柱子数字
                        float w = getTextWidth(mPaint, valueText);
                        canvas.drawText(valueText, (i + 1) * mStepSize - barOffset + mLeft - (w / 2.0f),
                                mHeight - ((val - minValue) * mStepHeight + mBottom) - fontOffset, mLabelPaint);
                    }
                    // lasVal starts at 0, so only a bar value of zero or more can set tipIndex.
                    if (val >= lasVal) {
                        tipIndex = i;
                        lasVal = val;
                    }
                }
                // The automatic tooltip goes to the tallest bar only when its value is not zero.
                if (isShowTip && lasVal.floatValue() != 0) {
                    drawTip(rectList.get(tipIndex));
                }
                if (tipPath != null && lasVal > 0 && barData != null) {
                    canvas.drawPath(tipPath, tipPaint);
                    Rect rect = barData.getRect();
                    Long[] dateTime = getTimeDifference(Long.valueOf(barData.getText()));
                    String text = dateTime[0] + "h" + dateTime[1] + "m";
                    float fHeight = getPaintFontHeight(tipFontPaint);
                    float fWidth = getTextWidth(tipFontPaint, text);
                    // Duration text is centred over the bar in the lower row of the box, half a
                    // font height above the pointer base.
                    canvas.drawText(text, rect.left + (rect.right - rect.left) / 2 - fWidth / 2, rect.top - tipOffset - fHeight / 2, tipFontPaint);
                    // The label row appears only after a touch, since selectIndex stays -1 when
                    // the bar was chosen on its own.
                    if (isShowTipLabel && selectIndex >= 0) {
                        String s;
                        // An empty label becomes the first two characters of the first label plus
                        // the 1-based index, e.g. "03/01" and index 4 give "03.5"; otherwise
                        // slashes become dots, so "03/05" gives "03.05".
                        if (labels.get(selectIndex).equals("")) {
                            s = labels.get(0).substring(0, 2) + ".";
                            s = s + (selectIndex + 1);
                        } else {
                            s = labels.get(selectIndex).replace('/', '.');
                        }
                        float lWidth = getTextWidth(tipFontPaint, s);
                        canvas.drawText(s, rect.left + (rect.right - rect.left) / 2 - (lWidth / 2.0f),
                                rect.top - tipOffset - fHeight - fontOffset * 2, tipFontPaint);
                    }
                    barData = null;
                }

            }
        }
    }

    private void drawCustomLines(Canvas canvas) {
        Paint paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setAntiAlias(true);
        Paint paintText= new Paint();
        paintText.setTextSize(sp2px(8));
        paintText.setStrokeWidth(1);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#5F6569"));
        paintText.setAntiAlias(true);
        // Same pixels-per-unit scale as drawRect, so a line at value v lines up with the top of a
        // bar of value v.
        float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);
        if(customLineDataList != null && customLineDataList.size() > 0) {
            for(CustomLineData line: customLineDataList) {
                paintLine.setStrokeWidth(line.getLineStroke());
                paintLine.setColor(line.getColor());
                if(line.getLineStyle() == ChartEnum.LineStyle.DASH) {
                    // Dashes 4 px long with 3 px gaps.
                    paintLine.setPathEffect(new DashPathEffect(new float[] { 4, 3 }, 0));
                } else {
                    paintLine.setPathEffect(null);
                }
                Float linePosition = mHeight - (line.getValue() - minValue)*mStepHeight - mBottom;
                mPath.reset();
                mPath.moveTo(mLeft, linePosition);
                mPath.lineTo(mWidth - mRight,linePosition);
                canvas.drawPath(mPath, paintLine);
                float w = getTextWidth(paintText, line.getLabel());
                float h = getPaintFontHeight(paintText);
                // Label right-aligned just left of the plot, baseline a third of a font height
                // below the line so it looks centred.
                canvas.drawText(line.getLabel(), mLeft - (fontOffset + w), linePosition + (h / 3.0f), paintText);
            }
        }
    }

    /**
     * Values are in dp and take effect on the next draw.
     */
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom) {
        mLeft = Float.valueOf(dp2px(left));
        mTop = Float.valueOf(dp2px(top));
        mRight = Float.valueOf(dp2px(right));
        mBottom = Float.valueOf(dp2px(bottom));
    }

    public void setCustomLines(List<CustomLineData> customLines) {
        this.customLineDataList = customLines;
    }

    /**
     * Returns the live paint, so changes to it affect later draws of axes, ticks and y labels.
     */
    public Paint getAxisPaint() {
        return mPaint;
    }

    public Paint getLabelPaint() {
        return mLabelPaint;
    }

    public void showBarText(boolean status) {
        this.barText = status;
    }

    public void setMaxValue(Float max_value) {
        this.maxValue = max_value;
    }

    public void setMinValue(Float min_value) {
        this.minValue = min_value;
    }

    public void setStepValue(Float stepValue) {
        this.mStep = stepValue;
    }

    public void showDefaultTip() {
        this.isShowTip = true;
    }

    public void showTipLabel() {
        this.isShowTipLabel = true;
    }

    /**
     * Null clears the current list; otherwise the caller's list itself is kept, so later edits to
     * it show on the next draw.
     */
    public void setLabels(List<String> labels) {
        if (labels == null) {
            this.labels.clear();
        } else {
            this.labels = labels;
        }
    }

    /**
     * Bar i is drawn in label slot i, so positions depend on the label count.
     */
    public void setBarData(List<BarData> data) {
        barDataList = data;
    }

    public void setUnitText(String unitText) {
        mUnitText = unitText;
    }

    // 测量字体高度
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height rounded up from the font's ascent to descent.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    // 测量某段文字宽度
    private float getTextWidth(Paint paint, String str) {
        // An empty string measures as 0 without calling the paint.
        return str.length() == 0 ? 0.0f : paint.measureText(str, 0, str.length());
    }

    /**
     * sp转px
     *
     * @param spValue
     * @return
     */
    private int sp2px(int spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest pixel; for example, 8 sp at scale 3 gives 24 px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * dp转px
     *
     * @param dpValue
     * @return
     */
    private int dp2px(int dpValue) {
        // For example, 30 dp at density 3 gives 90 px.
        final float fontScale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * fontScale + 0.5f);
    }

    /**
     * Splits minutes into hours and minutes, with whole days folded back into hours. For example,
     * 1530 gives 91800 seconds, 1 day, 1 hour and 30 minutes, which returns [25, 30].
     */
    public Long[] getTimeDifference(long min) {
        Long second = min * 60;
        Long day = second / 86400;//天
        Long hour = second % 86400 / 3600;//小时
        Long minute = second % 3600 / 60;//分钟
        Long[] time = new Long[2];
        time[0] = (day > 0 ? day * 24 + hour : hour);
        time[1] = minute;
        return time;
    }
}
