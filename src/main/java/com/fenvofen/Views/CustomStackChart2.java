/*
 * Draws a horizontal bar split into colored bands, with gray labels under it and a tip icon above
 * it that marks mValue. setmType picks the layout: type 0 draws three bands with edges at 60 and
 * 90 on a 0 to 100 scale, and any other type draws four bands with edges at 100, 120 and 140 on a
 * 0 to 160 scale. init loads the paints, the dp margins, the icon and six label strings once.
 * onSizeChanged stores the view size that both draw methods read. setmValue and setmType request a
 * redraw at once.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvofen.R;

public class CustomStackChart2 extends View {
    //是否显示刻度
    private boolean isShowScale = true;
    /**
     * Marker position in scale units. Nothing checks its range; see the mapping in each draw
     * method.
     */
    private int mValue = 0;
    //范围类型
    private int mType = 1;
    //高度
    protected Integer mHeight;
    //宽度
    protected Integer mWidth;

    private Paint mPaint;
    private Paint mRectPaint;
    private Bitmap bitmap;
    /**
     * Margins in pixels, converted from dp in init or setPanning. mTop also decides where the icon
     * is drawn: its top sits halfway down this margin.
     */
    private Float mLeft;
    private Float mTop;
    private Float mRight;
    private Float mBottom;
    /**
     * Extra downward shift in pixels added to every label baseline.
     */
    private Integer fontOffset;

    /**
     * Labels for the three bands of type 0, left to right, read from resources in init.
     */
    private String hrv_small,hrv_middle,hrv_large;
    /**
     * Labels for the four-band layout: hrv_poor goes under the first band, hrv_fine under the
     * third and hrv_excellent under the fourth, while the second band reuses hrv_middle.
     */
    private String hrv_poor,hrv_fine,hrv_excellent;
    
    public CustomStackChart2(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls init, which sets up the paints, margins, bitmap and label strings
     * that onDraw reads.
     */
    public CustomStackChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setTextSize(sp2px(10));
        mPaint.setColor(Color.parseColor("#5F6569"));
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(2);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);

        // 标签位移
        fontOffset = 5;
        mLeft = (float) dp2px(10);
        mTop = (float) dp2px(30);
        mRight = (float) dp2px(10);
        mBottom = (float) dp2px(20);

        // Tip icon drawn over the bar; its width is used to center it on the marker position.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tip_icon);
        hrv_small = getResources().getString(R.string.hrv_small);
        hrv_middle = getResources().getString(R.string.hrv_middle);
        hrv_large = getResources().getString(R.string.hrv_large);
        hrv_poor = getResources().getString(R.string.hrv_poor);
        hrv_fine = getResources().getString(R.string.hrv_fine);
        hrv_excellent = getResources().getString(R.string.hrv_excellent);
    }

    public CustomStackChart2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored as Integer, so these are null until the first layout. The draw methods unbox them
        // and so depend on layout running before drawing.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initDraw(canvas);
    }

    /**
     * 初始化绘制
     * @param canvas
     */
    private void initDraw(Canvas canvas) {
        // Only 0 selects the three-band layout; the default 1 and every other value select the
        // four-band one.
        if(mType==0) {
            drawStack(canvas);
        }else{
            drawStack2(canvas);
        }
    }

    /**
     * 0-60-90-100
     * @param canvas
     */
    private void drawStack(Canvas canvas) {
        mRectPaint.setAntiAlias(true);
        // Since height is mHeight - mTop, every rectangle's top below works out to mTop.
        float height = mHeight - mTop;

        // The two rounded rectangles meet at (mWidth - mRight) / 2, under the yellow band, so only
        // their outer corners show rounded. Example with mLeft = mRight = 10 px and mWidth = 310:
        // green spans 10 to 150, red 150 to 300, and yellow 100 to 200.
        RectF rectGreen = new RectF(); // 圆角矩形
        rectGreen.left = mLeft;
        rectGreen.top = mHeight - height;
        rectGreen.right = (mWidth - mRight)/2;
        rectGreen.bottom = mHeight - mBottom;

        RectF rectRed = new RectF(); // 圆角矩形
        rectRed.left = (mWidth - mRight)/2;
        rectRed.top = mHeight - height;
        rectRed.right = mWidth - mRight;
        rectRed.bottom = mHeight - mBottom;

        Rect rectYellow = new Rect();
        // Yellow uses integer thirds of mWidth - mRight measured from 0, not from mLeft. The cast
        // applies before the multiply, so right is exactly twice left.
        rectYellow.left = (int) (mWidth - mRight)/3;
        rectYellow.top = (int) (mHeight - height);
        rectYellow.right = (int) ((mWidth - mRight)/3)*2;
        rectYellow.bottom = (int) (mHeight - mBottom);

        mRectPaint.setColor(Color.parseColor("#6DCE29"));
        canvas.drawRoundRect(rectGreen, 15.0f, 15.0f, mRectPaint);
        mRectPaint.setColor(Color.parseColor("#E03C6A"));
        canvas.drawRoundRect(rectRed, 15.0f, 15.0f, mRectPaint);

        // Drawn after the rounded rectangles so its square edges cover their seam.
        mRectPaint.setColor(Color.parseColor("#FEFB12"));
        canvas.drawRect(rectYellow, mRectPaint);


        // The labels share mRectPaint, so its color and text size change here; each fill above
        // sets its own color first.
        mRectPaint.setColor(Color.GRAY);
        mRectPaint.setTextSize(sp2px(11));
        // Every label baseline sits at bar bottom + half the bottom margin + fontOffset. Band
        // names center on band midpoints: the first at rectYellow.left / 2 (50 in the example),
        // the middle one at 150, and the last one band width past the yellow right edge (250).
        // Boundary numbers center on the yellow edges.
        canvas.drawText(hrv_small, (rectYellow.left /2) - getTextWidth(mRectPaint, hrv_small) / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText("60", rectYellow.left - getTextWidth(mRectPaint, "60") / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText(hrv_middle, rectYellow.right - (rectYellow.right - rectYellow.left) / 2 - getTextWidth(mRectPaint, hrv_middle) / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText("90", rectYellow.right - getTextWidth(mRectPaint, "90") / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText(hrv_large, rectYellow.right + (rectYellow.right - rectYellow.left) / 2 - getTextWidth(mRectPaint, hrv_large) / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);

        // Each branch scales mValue from its band's lower bound, so both bounds land on its edges. With
        // the example above, 60 maps to 100 (rectYellow.left), 90 to 200 (rectYellow.right) and
        // 100 to 300 (rectRed.right). Nothing clamps mValue, so values below 0 or above 100 put
        // the marker outside the bar.
        float dVal = 0;
        if(mValue<=60) {
            dVal = (float)mValue * ((float)(rectYellow.left-rectGreen.left) / 60f) + mLeft;
        }else if(mValue>60 && mValue<=90){
            dVal = (float)(mValue-60) * ((float)(rectYellow.right-rectYellow.left) / 30f) + rectYellow.left;
        }else if(mValue>90){
            dVal = (float)(mValue-90) * ((float)(rectRed.right-rectYellow.right) / 10f) + rectYellow.right;
        }

        if (isShowScale) {
            // The icon's left edge is dVal minus half its width, halved with integer division.
            canvas.drawBitmap(bitmap, dVal - (bitmap.getWidth() / 2), mTop/2, mRectPaint);
        }
    }

    /**
     * 0-100-120-140-160
     * @param canvas
     */
    private void drawStack2(Canvas canvas) {
        mRectPaint.setAntiAlias(true);
        float height = mHeight - mTop;

        // Same overlap scheme as drawStack, but the yellow and orange bands take the second and
        // third quarters of the width between the margins. Example with mLeft = mRight = 10 px and
        // mWidth = 420: blue spans 10 to 205, green 205 to 410, yellow 110 to 210, and orange 210
        // to 310.
        RectF rectBlue = new RectF(); // 圆角矩形
        rectBlue.left = mLeft;
        rectBlue.top = mHeight - height;
        rectBlue.right = (mWidth - mRight)/2;
        rectBlue.bottom = mHeight - mBottom;

        RectF rectGreen = new RectF(); // 圆角矩形
        rectGreen.left = (mWidth - mRight)/2;
        rectGreen.top = mHeight - height;
        rectGreen.right = mWidth - mRight;
        rectGreen.bottom = mHeight - mBottom;

        Rect rectYellow = new Rect();
        rectYellow.left = (int) ((mWidth - (mRight+mLeft))/4+mLeft);
        rectYellow.top = (int) (mHeight - height);
        rectYellow.right = (int) ((mWidth - (mRight+mLeft))/4*2+mLeft);
        rectYellow.bottom = (int) (mHeight - mBottom);

        Rect rectYellow1 = new Rect();
        rectYellow1.left = (int) ((mWidth - (mRight+mLeft))/4*2+mLeft);
        rectYellow1.top = (int) (mHeight - height);
        rectYellow1.right = (int) ((mWidth - (mRight+mLeft))/4*3+mLeft);
        rectYellow1.bottom = (int) (mHeight - mBottom);

        // Fills go back to front: the rounded halves first, then the two square bands over their
        // seam.
        mRectPaint.setColor(Color.parseColor("#00A4C0"));
        canvas.drawRoundRect(rectBlue, 15.0f, 15.0f, mRectPaint);
        mRectPaint.setColor(Color.parseColor("#6DCE29"));
        canvas.drawRoundRect(rectGreen, 15.0f, 15.0f, mRectPaint);

        mRectPaint.setColor(Color.parseColor("#FEFB12"));
        canvas.drawRect(rectYellow, mRectPaint);

        mRectPaint.setColor(Color.parseColor("#EE7C19"));
        canvas.drawRect(rectYellow1, mRectPaint);


        mRectPaint.setColor(Color.GRAY);
        mRectPaint.setTextSize(sp2px(11));
        // Same baseline rule as drawStack. hrv_poor centers at rectYellow.left / 2 (55 in the
        // example), and hrv_excellent at 360, one band width past rectYellow1.right.
        canvas.drawText(hrv_poor, (rectYellow.left /2) - getTextWidth(mRectPaint, hrv_poor) / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText("100", rectYellow.left - getTextWidth(mRectPaint, "100") / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText(hrv_middle, rectYellow.right - (rectYellow.right - rectYellow.left) / 2 - getTextWidth(mRectPaint, hrv_middle) / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText("120", rectYellow.right - getTextWidth(mRectPaint, "120") / 2, rectYellow.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText(hrv_fine, rectYellow1.right - (rectYellow1.right - rectYellow1.left) / 2 - getTextWidth(mRectPaint, hrv_fine) / 2, rectYellow1.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText("140", rectYellow1.right - getTextWidth(mRectPaint, "140") / 2, rectYellow1.bottom+mBottom/2+fontOffset, mRectPaint);
        canvas.drawText(hrv_excellent, rectYellow1.right + (rectYellow1.right - rectYellow1.left) / 2 - getTextWidth(mRectPaint, hrv_excellent) / 2, rectYellow1.bottom+mBottom/2+fontOffset, mRectPaint);

        // Up to 140 the mapping is piecewise. With the example above, 100 lands on rectYellow.left
        // (110), 110 at 160, 120 on rectYellow.right (210) and 140 on rectYellow1.right (310).
        // Above 140 the offset counts from rectYellow1.right, reaching rectGreen.right at 160.
        // Nothing clamps mValue.
        float dVal = 0;
        if(mValue<=100) {
            dVal = (float)mValue * ((float)(rectYellow.left-rectBlue.left) / 100f) + mLeft;
        }else if(mValue>100 && mValue<=120){
            dVal = (float)(mValue-100) * ((float)(rectYellow.right-rectYellow.left) / 20f) + rectYellow.left;
        }else if(mValue>120 && mValue<=140){
            dVal = (float)(mValue-120) * ((float)(rectYellow1.right-rectYellow1.left) / 20f) + rectYellow1.left;
        }else if(mValue>140){
            dVal = (float)(mValue-140) * ((float)(rectGreen.right-rectYellow1.right) / 20f) + rectYellow1.right;
        }

        if (isShowScale) {
            // Same placement as drawStack, shifted one more pixel to the left.
            canvas.drawBitmap(bitmap, dVal - (bitmap.getWidth() / 2)-1, mTop/2, mRectPaint);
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
        // Takes dp values and converts them to pixels. They apply on the next draw; this method
        // does not call invalidate.
        mLeft = (float) dp2px(left);
        mTop = (float) dp2px(top);
        mRight = (float) dp2px(right);
        mBottom = (float) dp2px(bottom);
    }

    public void setShowScale(boolean state) {
        // Read only while drawing, so the change shows on the next draw.
        isShowScale = state;
    }

    public void setmValue(int value) {
        mValue = value;
        // invalidate schedules a redraw so the marker moves right away.
        invalidate();
    }

    public int getmValue() {
        return mValue;
    }

    public void setmType(int type) {
        mType = type;
        invalidate();
    }

    public int getmType() {
        return mType;
    }

    /**
     * 获取当前画笔字体高度
     *
     * @param paint
     * @return
     */
    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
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
        // An empty string gives 0 without measuring; a null string throws NullPointerException
        // from length().
        return str.length() == 0 ? 0 : paint.measureText(str, 0, str.length());
    }

    private int sp2px(int value) {
        float v = this.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For
        // example, 10 sp at a scaled density of 2.75 gives 27.5 + 0.5 = 28.
        return (int) (value * v + 0.5f);
    }

    private int dp2px(int value) {
        float v = this.getResources().getDisplayMetrics().density;
        // Same rounding with the plain display density, so margins ignore the user's font scale.
        return (int) (value * v + 0.5f);
    }
}
