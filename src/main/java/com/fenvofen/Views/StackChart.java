/*
 * Draws one stacked bar whose segments are StackData values laid end to end, each sized by its
 * share of the total, with optional axis lines, ticks and labels around it. onDraw calls drawX,
 * then drawY, then drawStack, and each of them reads the pixel margins (set in init or setPanning)
 * and the view size recorded in onSizeChanged. HORIZONTAL direction spreads the segments left to
 * right; any other direction stacks them upward from the bottom margin. setStackData triggers a
 * redraw, while the other setters only store their value until the next draw.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StackChart extends View {
    /**
     * Null until onSizeChanged runs; every drawing method unboxes them, so they must be set before
     * onDraw.
     */
    protected Integer mWidth, mHeight;
    //是否响应滑动
    private boolean dispatchTouch = true;
    /**
     * Of these flags only xLabel starts true, so by default the chart shows the bar and the x
     * labels with no axis lines, ticks or y labels.
     */
    private boolean xLine = false;
    private boolean xScale = false;
    private boolean xLabel = true;
    private boolean yLine = false;
    private boolean yScale = false;
    private boolean yLabel = false;
    //刻度长
    private Integer scaleWidth = 10;
    private Integer downX = 0;

    /**
     * mPath is shared by drawX and drawY, and each resets it before building its line.
     */
    private Path mPath, mPath2;
    private Paint mPaint;
    private Paint mRectPaint;
    /**
     * The y ticks run from minValue to maxValue in steps of mStep, for (max - min) / step
     * intervals.
     */
    private Float maxValue;
    private Float minValue;
    private Float mStep;
    /**
     * Pixel gap placed between text and the ticks, axis or bubble edge.
     */
    private Integer fontOffset;
    /**
     * Margins are kept in pixels, converted from dp by init and setPanning.
     */
    private Float mLeft;
    private Float mTop;
    private Float mRight;
    private Float mBottom;


    private ChartEnum.Direction direction = ChartEnum.Direction.HORIZONTAL;
    /**
     * setLabels stores the caller's list itself, not a copy.
     */
    private List<String> labels = new ArrayList<String>();

    /**
     * Stays null until setStackData, and drawStack draws nothing while it is null or empty.
     */
    private List<StackData> stackDataList;
    private List<BarData> rectList;
    private Path tipPath;
    private Paint tipPaint;
    /**
     * Written by drawTip and also replaced by drawX on every draw.
     */
    private Paint tipFontPaint;
    private BarData barData;

    public StackChart(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls init, which creates the paths and paints and sets the margins and
     * value range that drawing depends on.
     */
    public StackChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Defaults are 10 dp margins on three sides and 20 dp at the bottom, which leaves room for the
     * x labels drawn below the baseline.
     */
    private void init() {
        mPath = new Path();
        mPath2 = new Path();
        mPaint = new Paint();
        // Sizes in sp follow the user's font scale, unlike the dp margins.
        mPaint.setTextSize(sp2px(10)); //字体大小
        mPaint.setColor(Color.parseColor("#5F6569")); //字体颜色
        mPaint.setStrokeWidth(2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(2f);
        mRectPaint.setColor(Color.BLUE);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);

        // A range of 0 to 100 with a step of 10 gives ten intervals and eleven y ticks.
        maxValue = 100.0f;
        minValue = 0f;
        mStep = 10.0f;
        fontOffset = 5;
        mLeft = ((float) dp2px(10));
        mTop = ((float) dp2px(10));
        mRight = ((float) dp2px(10));
        mBottom = ((float) dp2px(20));
    }

    public StackChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for the drawing methods, which position everything from these two values.
        mWidth = w;
        mHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //底层通用的画线
        initDraw(canvas);
    }

    //    这个方法实现了绘制气泡的操作
    private void drawTip(BarData barData) {
        // The bubble is a box that is wider than the rect by half the text width on each side. A
        // pointer runs from the rect's top centre up 15 px to the quarter and three-quarter
        // points. For a rect from 100 to 180 with 40 px of text, the pointer sits at 140 and meets
        // the box at 120 and 160, and the box spans 80 to 200.
        this.barData = barData;

        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setStrokeWidth(2f);
        tipPaint.setColor(Color.BLACK);

        tipFontPaint = new Paint();
        tipFontPaint.setStyle(Paint.Style.FILL);
        tipFontPaint.setStrokeWidth(2f);
        tipFontPaint.setColor(Color.WHITE);

        String text = barData.getText();
        float fHeight = getPaintFontHeight(tipFontPaint);
        float fWidth = getTextWidth(tipFontPaint, text);
        Rect rect = barData.getRect();

        tipPath = new Path();
        tipPath.reset();
        // The rect coordinates are ints, so these halves and quarters use integer division: a
        // width of 81 gives a centre offset of 40.
        tipPath.moveTo((rect.right - rect.left) / 2 + rect.left, rect.top);
        tipPath.lineTo(rect.left + (rect.right - rect.left) / 4, rect.top - 15);
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - 15);
        tipPath.lineTo(rect.left - fWidth / 2, rect.top - 15 - fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - 15 - fHeight - fontOffset * 2);
        tipPath.lineTo(rect.right + fWidth / 2, rect.top - 15);
        tipPath.lineTo(rect.right - (rect.right - rect.left) / 4, rect.top - 15);
        tipPath.close();

    }

    /**
     * drawStack runs last so its filled bars paint over any axis lines or ticks where they
     * overlap.
     */
    private void initDraw(Canvas canvas) {
        //绘制X轴
        drawX(canvas);
        //绘制Y轴
        drawY(canvas);
        //绘制棒状图
        drawStack(canvas);
    }

    //绘制Y坐标轴
    private void drawY(Canvas canvas) {
        //绘制Y轴
        if (yLine) {
            // The y axis spans from the top margin down to the baseline at mHeight - mBottom.
            mPath.reset();
            mPath.moveTo(mLeft, mTop);
            mPath.lineTo(mLeft, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        // The cast truncates: a range of 100 with a step of 30 gives 3, so ticks land at 0, 30, 60
        // and 90, and 100 gets none.
        int mStepCount = (int) ((maxValue - minValue) / mStep);
        //根据数值范围和子表个数进行 Y轴方向递增变换，每次增加子表格高度
        // End 点 终点数据 + 下边距
        //  start点 开始数据 + 上边距
        //  height 控件的高度
        float mStepSize = (mHeight - (mTop + mBottom)) * mStep / (maxValue - minValue);
        float h = getPaintFontHeight(mPaint);

        // The extra pass draws i = 0, which is minValue on the baseline.
        for (int i = 0; i < mStepCount + 1; i++) {
            //判断是否要绘制刻度
            if (yScale) {
                // Each tick reaches scaleWidth pixels left of the axis, into the left margin.
                canvas.drawLine(mLeft, mHeight - mStepSize * i - mBottom,
                        mLeft - scaleWidth, mHeight - mStepSize * i - mBottom, mPaint);
            }
            //判断是否要绘制刻度值
            if (yLabel) {
                // The label is truncated to an int, so a minimum of 0.5 with a step of 0.5 reads
                // 0, 1, 1, 2.
                String str = (int) (minValue + mStep * i) + "";
                float textWidth = getTextWidth(mPaint, str);
                // The text ends fontOffset short of the tick's outer end, and shifting the
                // baseline by h / 2 - fontOffset roughly centres it on the tick.
                canvas.drawText(str, mLeft - (scaleWidth + textWidth + fontOffset),
                        mHeight - mStepSize * i - mBottom + h / 2 - fontOffset, mPaint);
            }
        }
    }


    /**
     * 画X坐标
     * 需要与集合中的label结合了
     * 知道label的个数，就可以知道画了多少条变
     *
     * @param canvas
     */
    private void drawX(Canvas canvas) {
        if (xLine) {
            mPath.reset();
            // The x axis lies on the same baseline that the bars stand on.
            mPath.moveTo(mLeft, mHeight - mBottom);
            mPath.lineTo(mWidth - mRight, mHeight - mBottom);
            canvas.drawPath(mPath, mPaint);
        }

        if (labels.size() > 0) {
            // The labels are spaced so the first sits at the left margin and the last at the
            // right: a width of 400 with 20 px side margins and 5 labels gives 360 / 4 = 90 px.
            float mStepSize = ((mWidth - (mLeft + mRight)) / (labels.size() - 1));
            tipFontPaint = new Paint();
            tipFontPaint.setStyle(Paint.Style.FILL);
            tipFontPaint.setTextSize(sp2px(10));
            tipFontPaint.setColor(Color.parseColor("#5F6569"));
            tipFontPaint.setAntiAlias(true);
            tipFontPaint.setStrokeWidth(1f);
            // The label baselines sit one font height plus fontOffset below the axis, inside the
            // bottom margin.
            float textHeight = getPaintFontHeight(tipFontPaint) + fontOffset;
            for (int i = 0; i < labels.size(); i++) {
                if (xScale) {
                    // The x ticks hang downward from the baseline by scaleWidth.
                    canvas.drawLine(mLeft + i * mStepSize, mHeight - mBottom, mLeft + i * mStepSize, mHeight - mBottom + scaleWidth, mPaint);
                }
                if (xLabel && i < labels.size()) {
                    // The width is measured with mPaint but the text is drawn with tipFontPaint;
                    // both use sp2px(10) and the default typeface, so the widths match.
                    float textWidth = getTextWidth(mPaint, labels.get(i));
                    // The first label is left-aligned on its tick, the last right-aligned, and the
                    // rest centred, so the end labels stay inside the side margins.
                    if (i == 0) {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft, mHeight - mBottom + textHeight, tipFontPaint);
                    } else if (i == labels.size() - 1) {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft - textWidth, mHeight - mBottom + textHeight, tipFontPaint);
                    } else {
                        canvas.drawText(labels.get(i), i * mStepSize + mLeft - textWidth / 2, mHeight - mBottom + textHeight, tipFontPaint);
                    }
                }
            }
        }
    }

    private void drawStack(Canvas canvas) {
        // The total of all values sets the scale, so each segment's size is its value divided by
        // the sum, whatever units are used.
        float sum = 0f;
        if (stackDataList != null && stackDataList.size() > 0) {
            for (int i = 0; i < stackDataList.size(); i++) {
                sum += stackDataList.get(i).getValue();
            }
            if (direction == ChartEnum.Direction.HORIZONTAL) {
                // With a width of 400, side margins of 20 and values 1, 2 and 3 (sum 6), this is
                // 360 / 6 = 60 px per unit, giving segments of 60, 120 and 180 px.
                float mStepSize = (mWidth - (mLeft + mRight)) / sum; //每个值占用的长度，主要是为了简单
                // Because rect.top is mHeight minus this value, every horizontal segment's top
                // lands exactly at mTop.
                float mStepSizeRemainder = mHeight - mTop;  //剩余的高度
                int startLocation = mLeft.intValue();
                for (int i = 0; i < stackDataList.size(); i++) {
                    Rect rect = new Rect();
                    rect.left = startLocation;
                    rect.top = (int) (mHeight - mStepSizeRemainder);
                    // The right edge is truncated to an int and becomes the next segment's left
                    // edge, so segments touch with no gaps; the lost fractions add up, so the last
                    // edge may fall a little short of the right margin.
                    rect.right = (int) (stackDataList.get(i).getValue() * mStepSize + startLocation);
                    rect.bottom = (int) (mHeight - mBottom);
                    // One paint is shared by all segments, so its colour is set again before each
                    // rect.
                    mRectPaint.setColor(stackDataList.get(i).getColor());
                    canvas.drawRect(rect, mRectPaint);
                    startLocation = rect.right;
                }
            } else {
                // The vertical form scales values to the plot height between the top and bottom
                // margins instead of the width.
                float mStepSize = (mHeight - (mTop + mBottom)) / sum; //每个值占用的长度，主要是为了简单
                // Stacking starts at the baseline and moves upward, so the first list item is the
                // bottom segment.
                int startLocation = mHeight - mBottom.intValue();
                for (int i = 0; i < stackDataList.size(); i++) {
                    Rect rect = new Rect();
                    rect.left = mLeft.intValue();
                    rect.right = (int) (mWidth - mRight);
                    // Each top becomes the next segment's bottom, as in the horizontal case.
                    rect.top = (int) (startLocation - stackDataList.get(i).getValue() * mStepSize);
                    rect.bottom = startLocation;
                    mRectPaint.setColor(stackDataList.get(i).getColor());
                    canvas.drawRect(rect, mRectPaint);
                    startLocation = rect.top;
                }
            }
        }
    }

    /**
     * The values are converted from dp to pixels; no redraw is requested, so they show on the next
     * draw.
     */
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom) {
        mLeft = ((float) dp2px(left));
        mTop = ((float) dp2px(top));
        mRight = ((float) dp2px(right));
        mBottom = ((float) dp2px(bottom));
    }

    /**
     * The list is kept by reference, and invalidate schedules a redraw; later edits to the list
     * show only when the view redraws again.
     */
    public void setStackData(List<StackData> stackDatas) {
        stackDataList = stackDatas;
        invalidate();

    }

    /**
     * The range and step setters do not invalidate, so set them before setStackData or call
     * invalidate afterwards.
     */
    public void setMaxValue(Float max_value) {
        this.maxValue = (max_value);
    }

    public void setMinValue(Float min_value) {
        this.minValue = (min_value);
    }

    public void setStepValue(Float stepValue) {
        this.mStep = (stepValue);
    }

    /**
     * Only HORIZONTAL gives side-by-side segments; any other value takes the vertical path in
     * drawStack.
     */
    public void setDirection(ChartEnum.Direction direction) {
        this.direction = direction;
    }

    /**
     * Null clears the list held now, which after an earlier call is the caller's own list.
     */
    public void setLabels(List<String> labels) {
        if (labels == null) {
            this.labels.clear();
            return;
        }
        this.labels = labels;
    }

    /**
     * Returns the live list, so changing it changes what drawX draws next.
     */
    public List<String> getLabels() {
        return labels;
    }


    /**
     * 获取画笔字体的高度
     * 根据上升线和下降线进行计算
     *
     * @return 字体高度
     */
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height, rounded up: -23.2 and
        // 6.1 give 29.3, which becomes 30.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 获取输入字体的真实宽度
     *
     * @param paint 画笔
     * @param str   字符串
     * @return 所占像素
     */
    private float getTextWidth(Paint paint, String str) {
        // An empty string returns 0 without calling measureText.
        return str.length() == 0 ? 0 : paint.measureText(str, 0, str.length());
    }

    /**
     * sp转换为px
     *
     * @param spValue sp值
     * @return
     */
    private int sp2px(int spValue) {
        float scale = getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 sp at a
        // scale of 2.75 is 27.5 + 0.5, which gives 28.
        return (int) (spValue * scale + 0.5f);
    }


    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // At a density of 1.5, 20 dp becomes 30 px.
        return (int) (dp * scale + 0.5f);
    }


}
