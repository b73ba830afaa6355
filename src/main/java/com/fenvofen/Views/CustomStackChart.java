/*
 * Draws a horizontal bar split into coloured bands, with threshold labels below it and a tip icon
 * above it whose x position comes from an integer value. onDraw uses the three-band layout when
 * mType is 0 and the four-band layout otherwise. Both layouts read the size stored by
 * onSizeChanged and the pixel margins set by init or setPanning. The value is mapped onto the bar
 * piecewise, one linear segment per band, and the bitmap is centred on that x unless isShowScale
 * is false. setmValue and setmType trigger a redraw, while setPanning and setShowScale take effect
 * only at the next draw.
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

public class CustomStackChart extends View{
    private Paint mPaint;
    private Paint mRectPaint;
    /**
     * These are boxed, so they stay null until onSizeChanged stores the view size; the drawing
     * code unboxes them.
     */
    protected Integer mHeight,mWidth;
    /**
     * An extra downward shift, in raw pixels, applied to every label baseline.
     */
    private Integer fontOffset;
    /**
     * Margins in pixels. mTop also sets the bar's top edge, and half of it is the icon's y
     * position.
     */
    private Float mLeft,mTop,mRight,mBottom;
    private boolean isShowScale =true;
    private int mValue =0;
    /**
     * 0 selects drawStack; any other value selects drawStack2.
     */
    private int mType=0;
    private Bitmap bitmap;



    private String hrv_small,hrv_middle,hrv_large,hrv_poor,hrv_fine,hrv_excellent;

    public CustomStackChart(Context context) {
        super(context);
        init();
    }

    /**
     * The paints, margins, icon bitmap and label strings that onDraw uses are all set up in init(),
     * which every constructor calls.
     */
    public CustomStackChart(Context context, AttributeSet attrs) {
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
        fontOffset=5;
        // The defaults are 10dp left and right, 30dp top and 20dp bottom. At density 1.5 the left
        // margin becomes 15 px.
        mLeft=(float)dp2px(10);mTop=(float)dp2px(30);mRight=(float)dp2px(10);mBottom=(float)dp2px(20);
        // The tip icon is decoded once here and reused on every draw.
        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.tip_icon);
        hrv_small = getResources().getString(R.string.hrv_small);
        hrv_middle = getResources().getString(R.string.hrv_middle);
        hrv_large = getResources().getString(R.string.hrv_large);
        hrv_poor = getResources().getString(R.string.hrv_poor);
        hrv_fine = getResources().getString(R.string.hrv_fine);
        hrv_excellent = getResources().getString(R.string.hrv_excellent);
    }

    public CustomStackChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only the size is stored here. All band geometry is recomputed from it on each draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth=w;
        mHeight=h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected  void onDraw(Canvas canvas){
        initDraw(canvas);
    }

    private void initDraw(Canvas canvas){
        if(mType==0) {
            drawStack(canvas);
        }else{
            drawStack2(canvas);
        }
    }


    /*三分区情况数据*/
    private void drawStack(Canvas canvas){
        mRectPaint.setAntiAlias(true);

        // height is the view height minus the top margin, so mHeight - height puts every band's
        // top at mTop. Band bottoms sit mBottom above the view's bottom edge.
        float height=mHeight-mTop;

        RectF rectGreen=new RectF();
        rectGreen.left=mLeft;
        rectGreen.top=mHeight-height;
        rectGreen.right=(mWidth-mRight)/2;
        rectGreen.bottom=mHeight-mBottom;

        RectF rectRed=new RectF();
        rectRed.left=(mWidth-mRight)/2;
        rectRed.top=mHeight-height;
        rectRed.right=mWidth-mRight;
        rectRed.bottom=mHeight-mBottom;

       // Yellow covers the middle third of the width minus the right margin, with integer edges.
       // Example: width 300 and right margin 20 give left 280/3 = 93 and right (int)93.33*2 = 186,
       // while the green and red halves meet at 140.
       Rect rectYellow=new Rect();
       rectYellow.left=(int)(mWidth-mRight)/3;
       rectYellow.top=(int)(mHeight-height);
       rectYellow.right=(int)((mWidth-mRight)/3f)*2;
       rectYellow.bottom=(int)(mHeight-mBottom);



        // Draw order matters here. Yellow is drawn last with square corners, so it covers the
        // rounded ends where the green and red halves meet.
        mRectPaint.setColor(Color.parseColor("#6DCE29"));
        canvas.drawRoundRect(rectGreen,15,15,mRectPaint);
        mRectPaint.setColor(Color.parseColor("#E03C6A"));
        canvas.drawRoundRect(rectRed,15,15,mRectPaint);
        mRectPaint.setColor(Color.parseColor("#FEFB12"));
        canvas.drawRect(rectYellow,mRectPaint);
        mRectPaint.setColor(Color.GRAY);
        // The band paint is reused for text: gray at 11sp. Each label is centred by subtracting
        // half its measured width. Band names sit in the middle of each band's space, and the
        // numbers sit on the yellow edges. All labels are placed mBottom/2 + fontOffset below the
        // bar.
        mRectPaint.setTextSize(sp2px(11));
        canvas.drawText(hrv_small, rectYellow.left / 2 - getTextWidth(mRectPaint, hrv_small) / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText("60", rectYellow.left - getTextWidth(mRectPaint, "60") / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText(hrv_middle,rectYellow.right -(rectYellow.right-rectYellow.left)/2 - getTextWidth(mRectPaint, hrv_middle) / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText("90", rectYellow.right - getTextWidth(mRectPaint, "90") / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText(hrv_large,rectYellow.right+(rectYellow.right-rectYellow.left)/2 - getTextWidth(mRectPaint, hrv_large) / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);

        // Values 0..60 span mLeft to yellow.left, and 60..90 span the yellow band. With the
        // example above and mLeft 20, a value of 30 gives 30*(73/60)+20 ≈ 56.5, and 75 gives
        // 15*(93/30)+93 = 139.5. Values above 90 move one red-band width per 10 units, starting
        // from yellow.right.
        float dVal=0;
        if(mValue<=60){
            dVal=mValue*((rectYellow.left-rectGreen.left)/60f)+mLeft;
        }else if(mValue>60&&mValue<=90){
            dVal=(mValue-60)*((rectYellow.right-rectYellow.left)/30f)+rectYellow.left;
        }else if(mValue>90){
            dVal=(mValue-90)*((rectRed.right-rectRed.left)/10f)+rectYellow.right;
        }

        if( isShowScale) {
            // The icon's left edge is dVal minus half its width (integer division), so the icon is
            // centred on the value. Its top sits at half the top margin, above the bar.
            canvas.drawBitmap(bitmap, dVal - bitmap.getWidth() / 2, mTop / 2, mRectPaint);
        }

    }

    /*四分区情况数据*/
    private void drawStack2(Canvas canvas){
        mRectPaint.setAntiAlias(true);

        float height=mHeight-mTop;

        // Blue and green split the span in half again. The yellow and orange quarter bands drawn
        // after them cover the second and third quarters and hide the inner rounded corners.
        RectF rectBlue=new RectF();
        rectBlue.left=mLeft;
        rectBlue.top=mHeight-height;
        rectBlue.right=(mWidth-mRight)/2;
        rectBlue.bottom=mHeight-mBottom;

        RectF rectGreen=new RectF();
        rectGreen.left=(mWidth-mRight)/2;
        rectGreen.top=mHeight-height;
        rectGreen.right=mWidth-mRight;
        rectGreen.bottom=mHeight-mBottom;

        // Example for the mapping below: width 300 with a 20 px right margin gives a 280 px span.
        // Yellow then runs from 280/4 = 70 to 70*2 = 140, orange (rectYellow1) from 140 to 210,
        // and green ends at 280; mLeft is 20.
        Rect rectYellow=new Rect();
        rectYellow.left=(int)(mWidth-mRight)/4;
        rectYellow.top=(int)(mHeight-height);
        rectYellow.right=(int)((mWidth-mRight)/4f)*2;
        rectYellow.bottom=(int)(mHeight-mBottom);

        Rect rectYellow1=new Rect();
        rectYellow1.left=(int)(mWidth-mRight)/4*2;
        rectYellow1.top=(int)(mHeight-height);
        rectYellow1.right=(int)((mWidth-mRight)/4f)*3;
        rectYellow1.bottom=(int)(mHeight-mBottom);

        mRectPaint.setColor(Color.parseColor("#00A4C0"));
        canvas.drawRoundRect(rectBlue,15,15,mRectPaint);
        mRectPaint.setColor(Color.parseColor("#6DCE29"));
        canvas.drawRoundRect(rectGreen,15,15,mRectPaint);
        mRectPaint.setColor(Color.parseColor("#FEFB12"));
        canvas.drawRect(rectYellow,mRectPaint);
        mRectPaint.setColor(Color.parseColor("#EE7C19"));
        canvas.drawRect(rectYellow1,mRectPaint);
        mRectPaint.setColor(Color.GRAY);
        mRectPaint.setTextSize(sp2px(11));
        // The label scheme matches the three-band chart, with three thresholds. The last name is
        // centred half an orange width past the orange band's right edge.
        canvas.drawText(hrv_poor, rectYellow.left / 2 - getTextWidth(mRectPaint, hrv_poor) / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText("100", rectYellow.left - getTextWidth(mRectPaint, "100") / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText(hrv_middle,rectYellow.right -(rectYellow.right-rectYellow.left)/2 - getTextWidth(mRectPaint, hrv_middle) / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText("120", rectYellow.right - getTextWidth(mRectPaint, "120") / 2f, rectYellow.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText(hrv_fine,rectYellow1.right -(rectYellow1.right-rectYellow1.left)/2 - getTextWidth(mRectPaint, hrv_fine) / 2f, rectYellow1.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText("140", rectYellow1.right - getTextWidth(mRectPaint, "140") / 2f, rectYellow1.bottom + mBottom / 2f + fontOffset, mRectPaint);
        canvas.drawText(hrv_excellent,rectYellow1.right+(rectYellow1.right-rectYellow1.left)/2 - getTextWidth(mRectPaint, hrv_excellent) / 2f, rectYellow1.bottom + mBottom / 2f + fontOffset, mRectPaint);

        float dVal=0;
        // Each branch scales from its range's lower bound to its upper bound, so 100, 120, 140 and 160 land
        // on 70, 140, 210 and 280 in the example above. Values over 160 run past the bar's end.
        if(mValue<=100){
            dVal=mValue*((rectYellow.left-rectBlue.left)/100f)+mLeft;
        }else if(mValue>100&&mValue<=120){
            dVal=(mValue-100)*((rectYellow.right-rectYellow.left)/20f)+rectYellow.left;
        }else if(mValue>120&&mValue<=140){
            dVal=(mValue-120)*((rectYellow1.right-rectYellow1.left)/20f)+rectYellow1.left;
        }else if(mValue>140){
            dVal=(mValue-140)*((rectGreen.right-rectYellow1.right)/20f)+rectYellow1.right;
        }

        if( isShowScale) {
            // This is one pixel further left than the three-band icon position.
            canvas.drawBitmap(bitmap, dVal - bitmap.getWidth() / 2-1, mTop / 2, mRectPaint);
        }

    }



    /**
     * Takes dp values and stores pixels. It does not call invalidate, so the old margins stay on
     * screen until something else triggers a redraw.
     */
    public void setPanning(Integer left, Integer top, Integer right, Integer bottom){
        mLeft=(float)dp2px(left);mTop=(float)dp2px(top);mRight=(float)dp2px(right);mBottom=(float)dp2px(bottom);
    }

    /**
     * There is no invalidate here either, so the change appears at the next draw.
     */
    public void setShowScale(boolean showScale) {
        isShowScale = showScale;
    }

    /**
     * Stores the value without clamping and requests a redraw, so the icon moves.
     */
    public void setmValue(int mInteger){
        mValue =mInteger;
        invalidate();
    }

    public int getmValue(){
        return mValue;
    }


    /**
     * Requests a redraw so that the other band layout is drawn.
     */
    public void setmType(int mType) {
        this.mType = mType;
        invalidate();
    }

    public int getmType(){
        return mType;
    }

    private float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * An empty string returns 0 without being measured.
     */
    private float getTextWidth(Paint paint, String str) {
        float iRet = 0;
        if (str.length() > 0)
            return paint.measureText(str, 0, str.length());
        return iRet;
    }

    /**
     * Scales by the font scale and adds 0.5 before truncating. For example, 10sp at scaledDensity
     * 2.75 gives (int)28.0 = 28.
     */
    private int sp2px(int sp){
        float fontScale = this.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    /**
     * Uses the same rounding with the display density. For example, 10dp at 1.5 gives (int)15.5 =
     * 15.
     */
    private int dp2px(int dp){
        float screenScale=this.getResources().getDisplayMetrics().density;
        return (int)(dp * screenScale + 0.5f);
    }

}
