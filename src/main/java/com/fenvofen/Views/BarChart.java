/*
 * A custom View that draws a bar chart: a horizontal axis with one slot per label, an optional
 * vertical scale, caller-supplied horizontal reference lines, one filled bar per data item, and a
 * pointer balloon over a chosen bar. Callers set labels, bar data, value range and step, margins
 * and flags through setters that only store values. Each onDraw lays everything out from the
 * current size and those values, drawing axes, reference lines and then bars. drawRect rebuilds
 * rectList with each bar's pixel rectangle, and onTouchEvent hit-tests a press against it, builds
 * the balloon with drawTip, notifies the ClickCallback and requests a redraw.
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

public class BarChart extends View {

    /**
     * Set by onSizeChanged; all layout reads these, so drawing relies on the view having been
     * sized first.
     */
    protected Integer mWidth;    //控件宽度
    protected Integer mHeight;    //控件高度
    private List<CustomLineData> customLineDataList;//自定义多条线
    private ClickCallback clickCallback;//回调

    /**
     * Passed to the parent's requestDisallowInterceptTouchEvent on press and move, so while true a
     * scrolling parent cannot take over gestures that start on the chart.
     */
    private boolean dispatchTouch = true;
    private boolean xLine = true;//是否绘制x轴线
    private boolean xScale = false;//是否绘制x轴刻度
    private boolean xLabel = true;    //是否绘制x轴label文字
    private boolean yLine = false;//是否绘制y轴线
    private boolean yScale = false;//是否绘制y轴刻度
    private boolean yLabel = false;//是否绘制y轴label文字
    private boolean barText = false;//是否水柱上绘制值
    /**
     * Set by showDefaultTip; while true, each drawRect points the balloon at the tallest bar. A
     * press on a bar clears it.
     */
    private boolean isShowTip = false;//默认显示设置
    /**
     * When true the balloon holds two text lines, the upper one showing the selected bar's label.
     */
    private boolean isShowTipLabel = false;//默认显示设置

    //刻度线长度
    private Integer scaleWidth = 10;
    //三角形离水柱的距离
    private Integer tipOffset = 13;
    //最高水柱的索引
    private Integer tipIndex = -1;
    //点击的那一个
    private Integer selectIndex = -1;

    //坐标刻度文字
    private List<String> labels = new ArrayList<>();
    //水柱数据
    private List<BarData> barDataList = new ArrayList<>();
    //矩形list数组，记录BarData
    private List<BarData> rectList;

    /**
     * Mapped linearly: minValue sits on the x-axis line and maxValue mTop pixels below the top
     * edge.
     */
    private Float maxValue;//y轴最大值
    private Float minValue;//y轴最小值
    /**
     * Used only for y-axis ticks and labels; bar heights use maxValue and minValue directly.
     */
    private Float mStep;//y轴最小分度值

    /**
     * A pixel gap, not converted from dp, between text and axes, inside the balloon and above bar
     * values.
     */
    private Integer fontOffset;//y轴刻度文字偏移值

    /**
     * Appended only to the balloon text, so value 72 with unit "kg" shows "72kg".
     */
    private String mUnitText = "";//单位

    //四个边界
    private Float mLeft;
    /**
     * Margins in pixels between the view edges and the plot area, converted from dp in the
     * constructor and in setPanning.
     */
    private Float mTop;
    private Float mRight;
    private Float mBottom;

    //水柱中心相对刻度的偏移
    private Float barOffset;

    //点击显示三角和矩形框
    private Paint tipPaint;
    private Paint tipFontPaint;
    /**
     * Outline built by drawTip around the selected bar and painted by drawRect.
     */
    private Path tipPath;
    /**
     * Set by drawTip and set back to null once the balloon is painted, so a selection shows on the
     * next draw only, unless isShowTip rebuilds it.
     */
    private BarData barData;

    //默认画笔
    private Paint mPaint;
    private Paint mLabelPaint;
    //水柱画笔
    private Paint mRectPaint;

    //路径
    private Path mPath;
    private Path mPath2;


    /**
     * Each constructor goes on to the three-argument one, which creates the paints and paths and
     * sets the default range and margins.
     */
    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPath = new Path();
        mPath2 = new Path();
        //初始化默认的画笔
        mPaint = new Paint();
        mPaint.setTextSize(sp2px(8));
        mPaint.setColor(Color.parseColor("#6dce29"));
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        //label默认画笔
        mLabelPaint = new Paint();
        mLabelPaint.setStrokeWidth(1);
        mLabelPaint.setTextSize(sp2px(8));
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setColor(Color.parseColor("#5F6569"));
        mLabelPaint.setAntiAlias(true);

        //柱状图画笔
        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(2);
        mRectPaint.setColor(Color.BLUE);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);

        //默认值
        maxValue = 100f;
        minValue = 0f;
        mStep = 10f;

        fontOffset = 5;
        //初始化Panning
        mLeft = (float) dp2px(30);
        mTop = (float) dp2px(20);
        mRight = (float) dp2px(10);
        mBottom = (float) dp2px(20);

    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for layout; every draw method reads these rather than getWidth and getHeight.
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
                if (rectList != null && rectList.size() > 0) {
                    for (int i = 0; i < rectList.size(); i++) {
                        // rectList holds the rectangles from the last draw, so hits match what is
                        // on screen, and a press before the first draw finds nothing. The loop
                        // does not stop at a hit, so if rectangles overlapped the last one would
                        // win.
                        if (rectList.get(i).getRect().contains((int) event.getX(), (int) event.getY())) {
                            // Clearing the flag makes the user's choice replace the default
                            // tallest-bar balloon on later draws.
                            isShowTip = false;
                            selectIndex = i;
                            drawTip(rectList.get(i));

                            String val = rectList.get(i).getText();

                            if (clickCallback != null) {
                                // Sends code 1 and the bar's integer value text, e.g. "7" for a
                                // value of 7.9.
                                clickCallback.onClickSuccess(1, val);
                            }

                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture even when the press
        // missed every bar.
        return true;
    }

    //点击当前水柱后显示三角形和文本框
    private void drawTip(BarData data) {
        // Only paints and the outline are prepared here; drawRect paints them and needs both
        // barData and tipPath set.
        barData = data;

        //初始化tipPaint
        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setStrokeWidth(2);
        tipPaint.setAntiAlias(true);
        tipPaint.setColor(Color.BLACK);
        //初始化文本paint
        tipFontPaint = new Paint();
        tipFontPaint.setStyle(Paint.Style.FILL);
        tipFontPaint.setStrokeWidth(1);
        tipFontPaint.setTextSize(sp2px(8));
        tipFontPaint.setAntiAlias(true);
        tipFontPaint.setColor(Color.WHITE);
        String text = barData.getText() + mUnitText;
        float fHeight = getPaintFontHeight(tipFontPaint);
        float fWidth = getTextWidth(tipFontPaint, text);

        Rect rect = barData.getRect();

        // Room for one line of text, or two when the x label goes above the value.
        int hStep = 1;
        if (isShowTipLabel) {
            hStep = 2;
        }

        tipPath = new Path();
        tipPath.reset();
        //从水柱顶部中点开始，依次连接三角形和文本框的各个顶点
        tipPath.moveTo((rect.right - rect.left) / 2 + rect.left, rect.top);
        tipPath.lineTo(rect.left + (rect.right - rect.left) / 4, rect.top - tipOffset);
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - tipOffset);
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - tipOffset - hStep * fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - tipOffset - hStep * fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - tipOffset);
        tipPath.lineTo(rect.right - (rect.right - rect.left) / 4, rect.top - tipOffset);
        //未绘制的线不会回到起始点画线，close之后回到起始点
        tipPath.close();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(dispatchTouch);//是否禁用父view的滑动事件
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Released on up or cancel so the parent can intercept the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 绘制坐标轴,水柱
     */
    private void initDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        drawCustomLines(canvas);
        drawRect(canvas);
    }

    /**
     * 绘制y轴
     */
    private void drawY(Canvas canvas) {
        //绘制y轴轴线
        if (yLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mTop);
            mPath.lineTo(mLeft, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        // Truncated interval count: 100/10 gives 10 intervals and 11 ticks, while 100/30 gives 3.
        // The plot height is still split into three equal parts, labelled 0, 30, 60 and 90.
        int mStepCount = (int) ((maxValue - minValue) / mStep);

        //计算出y轴各刻度线之间的距离
        float mStepSize = (mHeight - (mTop + mBottom)) / mStepCount;

        float h = getPaintFontHeight(mPaint);

        for (int i = 0; i < mStepCount + 1; i++) {
            //绘制y轴刻度线
            if (yScale) {
                canvas.drawLine(mLeft, mHeight - i * mStepSize - mBottom, mLeft - scaleWidth, mHeight - i * mStepSize - mBottom, mPaint);
            }

            //绘制y轴刻度label
            if (yLabel) {
                // Labels are truncated to int, so a step of 2.5 labels 0, 2, 5, 7.
                String text = "" + (int) (minValue + mStep * i);
                float w = getTextWidth(mPaint, text);
                // Right-aligned left of the tick with a gap of fontOffset; the baseline moves half
                // a text height down, then fontOffset up.
                canvas.drawText(text, mLeft - (scaleWidth + w + fontOffset),
                        mHeight - i * mStepSize - mBottom + h / 2 - fontOffset, mPaint);
            }
        }

    }

    /**
     * 绘制坐标轴横轴
     */
    private void drawX(Canvas canvas) {
        //绘制x轴轴线
        if (xLine) {
            mPath.reset();
            mPath.moveTo(mLeft, mHeight - mBottom);
            mPath.lineTo(mWidth - mRight, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        if (labels != null && labels.size() > 0) {
            //计算x轴各刻度线之间的距离
            float mStepSize = (mWidth - (mLeft + mRight)) / labels.size();

            float h = getPaintFontHeight(mPaint) + fontOffset;

            // i runs from 1 to size, so ticks fall on each slot's right edge and label i-1 is
            // centred in slot i; the first label's centre is 30 + 65 - 32.5 = 62.5.
            for (int i = 1; i < labels.size() + 1; i++) {
                //绘制x轴刻度线
                if (xScale) {
                    canvas.drawLine(mLeft + i * mStepSize, mHeight - mBottom, mLeft + i * mStepSize, mHeight - mBottom + scaleWidth, mPaint);
                }

                //绘制x轴上的label
                if (xLabel) {
                    if (i > 0 && i <= labels.size()) {
                        float w = getTextWidth(mPaint, labels.get(i - 1));
                        canvas.drawText(labels.get(i - 1), i * mStepSize - mStepSize / 2 + mLeft - w / 2,
                                mHeight - mBottom + h, mLabelPaint);
                    }
                }

            }
        }
    }

    /**
     * 绘制坐标轴线上的矩形 (柱状图)
     */
    private void drawRect(Canvas canvas) {
        if (barDataList != null && barDataList.size() > 0) {
            //矩形对象
            rectList = new ArrayList<>();
            //计算y轴每一单位高度
            float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);

            //刻度间隔 （x轴）
            float mStepSize = (mWidth - (mLeft + mRight)) / labels.size();
            //水柱中心相对刻度的偏移
            barOffset = mStepSize / 2;
            //水柱半宽
            float mStepHalf = mStepSize / (labels.size() > 7 ? 3 : 5);

            Float lasVal = 0f;
            for (int i = 0; i < barDataList.size(); i++) {
                //实例化rect
                Rect rect = new Rect();
                //获取值大小
                Float val = barDataList.get(i).getValue();

                int color = barDataList.get(i).getColor();

                //计算左上右下的位置 left - right  top - bottom
                rect.left = (int) ((i + 1) * mStepSize - barOffset + mLeft - mStepHalf);
                rect.top = (int) (mHeight - ((val - minValue) * mStepHeight + mBottom));
                rect.right = (int) ((i + 1) * mStepSize - barOffset + mLeft + mStepHalf);
                // One pixel above the axis line, so the bar does not cover it.
                rect.bottom = (int) (mHeight - mBottom - 1);

                //绘制矩形
                mRectPaint.setColor(color);
                canvas.drawRect(rect, mRectPaint);
                // The truncated int text is what the balloon, the bar labels and the click
                // callback show.
                String valueText = "" + val.intValue();
                //记录水柱
                BarData rData = new BarData(rect, valueText);
                rectList.add(rData);
                if (barText) {
                    //绘制文字
                    float w = getTextWidth(mPaint, valueText);
                    canvas.drawText(valueText,
                            (i + 1) * mStepSize - barOffset + mLeft - w / 2,
                            mHeight - ((val - minValue) * mStepHeight + mBottom) - fontOffset,
                            mLabelPaint);
                }

                //记录最大值的矩形
                if (val >= lasVal) {
                    tipIndex = i;
                    lasVal = val;
                }

            }

            if (isShowTip) {
                // A chart whose largest value is 0 gets no default balloon.
                if (lasVal != 0) {
                    selectIndex = tipIndex;
                    drawTip(rectList.get(tipIndex));
                }
            }


            // With no bar above zero the balloon is not drawn, even after a press.
            if (tipPath != null && lasVal > 0) {
                if (barData != null) {
                    //绘制三角形
                    canvas.drawPath(tipPath, tipPaint);
                    //绘制文本框
                    Rect rect = barData.getRect();
                    String text = barData.getText() + mUnitText;
                    float fHeight = getPaintFontHeight(tipFontPaint);
                    float fWidth = getTextWidth(tipFontPaint, text);
                    // Value text is centred over the bar, with its baseline half a text height
                    // above the balloon's lower edge.
                    canvas.drawText(text, rect.left + (rect.right - rect.left) / 2 - fWidth / 2,
                            rect.top - tipOffset - fHeight / 2, tipFontPaint);
                    //绘制X值
                    if (isShowTipLabel) {
                        if (selectIndex >= 0) {
                            String s;
                            // An empty label is built from the first two characters of the first
                            // label plus the 1-based index: "05/01" with selectIndex 2 gives
                            // "05.3". Otherwise slashes become dots, so "05/03" shows "05.03". The
                            // first label then needs at least two characters.
                            if (labels.get(selectIndex).equals("")) {

                                s = labels.get(0).substring(0, 2) + "." + (selectIndex + 1);
                            } else {
                                s = labels.get(selectIndex).replace('/', '.');
                            }

                            float lWidth = getTextWidth(tipFontPaint, s);

                            canvas.drawText(s, rect.left + (rect.right - rect.left) / 2 - lWidth / 2,
                                    rect.top - tipOffset - fHeight - fontOffset * 2, tipFontPaint);
                        }
                    }
                    barData = null;
                }
            }

        }
    }

    /**
     * 绘制自定义水平线
     */
    private void drawCustomLines(Canvas canvas) {
        //默认实线
        Paint paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setAntiAlias(true);
        //Label
        Paint paintText = new Paint();
        paintText.setTextSize(sp2px(8));
        paintText.setStrokeWidth(1);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#5F6569"));
        paintText.setAntiAlias(true);

        // Same value-to-pixel scale as the bars, so a line at 40 meets the top of a bar of 40.
        float mStepHeight = (mHeight - (mTop + mBottom)) / (maxValue - minValue);

        if (customLineDataList != null && customLineDataList.size() > 0) {
            for (CustomLineData line : customLineDataList) {
                paintLine.setStrokeWidth(line.getLineStroke());
                paintLine.setColor(line.getColor());

                //线型判断
                if (line.getLineStyle() == ChartEnum.LineStyle.DASH) {
                    // 4 px dashes with 3 px gaps; the else branch resets the effect, since one
                    // paint serves every line.
                    paintLine.setPathEffect(new DashPathEffect(new float[]{4, 3}, 0));
                } else {
                    paintLine.setPathEffect(null);
                }

                Float linePosition = mHeight - (line.getValue() - minValue) * mStepHeight - mBottom;
                mPath.reset();
                mPath.moveTo(mLeft, linePosition);
                mPath.lineTo(mWidth - mRight, linePosition);
                canvas.drawPath(mPath, paintLine);

                //label 默认靠左
                float w = getTextWidth(paintText, line.getLabel());
                float h = getPaintFontHeight(paintText);
                // Label right-aligned left of the plot area, with its baseline a third of a text
                // height below the line so it sits roughly centred on it.
                canvas.drawText(line.getLabel(), mLeft - (fontOffset + w), linePosition + h / 3, paintText);

            }
        }
    }

    //设置四周边距
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom) {
        // Arguments are dp, stored as pixels, and take effect on the next draw.
        mLeft = (float) dp2px(left);
        mTop = (float) dp2px(top);
        mRight = (float) dp2px(right);
        mBottom = (float) dp2px(bottom);
    }

    //自定义多条线
    public void setCustomLines(List<CustomLineData> customLines) {
        customLineDataList = customLines;
    }

    public Paint getAxisPaint() {
        return mPaint;
    }

    public Paint getLabelPaint() {
        return mLabelPaint;
    }

    //显示水柱上的文字
    public void showBarText(boolean status) {
        barText = status;
    }

    //设置y轴最大值
    public void setMaxValue(Float max_value) {
        maxValue = max_value;
    }

    //设置y轴最小值
    public void setMinValue(Float min_value) {
        minValue = min_value;
    }

    //y轴最小分度值
    public void setStepValue(Float value) {
        mStep = value;
    }

    //默认显示最大值水柱
    public void showDefaultTip() {
        isShowTip = true;
    }

    //提示框中显示X轴label
    public void showTipLabel() {
        isShowTipLabel = true;
    }

    //设置横轴文字
    public void setLabels(List<String> mLabels) {
        if (mLabels == null) {
            labels.clear();
        } else {
            // A non-null list is kept by reference, so the caller's later changes show on the next
            // draw; null empties the list currently held.
            labels = mLabels;
        }
    }

    public void setBarData(List<BarData> temp) {
        this.barDataList = temp;
    }

    //设置单位
    public void setUnitText(String text) {
        this.mUnitText = text;
    }

    //点击
    public interface ClickCallback {
        /**
         * Called with code 1 and the bar's value text on each press that hits a bar.
         */
        void onClickSuccess(Integer code, String val);
    }

    //获取paint高度
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so the difference is the full line height, rounded up.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    // 获取text宽度
    private float getTextWidth(Paint paint, String str) {
        float iRet = 0;
        // Empty strings measure 0 without calling measureText.
        if (str.length() > 0) {
            int len = str.length();
            iRet = paint.measureText(str, 0, len);
        }
        return iRet;
    }

    private int sp2px(int sp) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity follows the user's font-size setting, so text scales with it while margins
        // do not.
        return (int) (sp * scaledDensity + 0.5f);
    }

    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 25dp at density 1.5 gives 37.5 + 0.5, so
        // 38 px.
        return (int) (dp * density + 0.5f);
    }

}
