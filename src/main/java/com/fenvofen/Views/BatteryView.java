/*
 * Draws a battery outline, cap and charge fill, all sized from the view's own width and height.
 * setPower clamps the level and triggers a redraw.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outlined body with a cap on the right, filled from the left to the charge
 * level; the fill is red at 20 % and below, green above.
 */
public class BatteryView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPower = 0;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Charge in percent, kept within 0..100; redraws. */
    public void setPower(int percent) {
        mPower = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 30 by 15 dp, while resolveSize still lets an exact or smaller parent spec
        // win.
        setMeasuredDimension(resolveSize((int) (30 * density), widthMeasureSpec),
                resolveSize((int) (15 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // A 90 by 45 px view gives stroke 4.5, cap 7.5 and body 82.5. The outline is inset by half
        // a stroke, so the whole line stays inside the view.
        float stroke = Math.max(2, h / 10), cap = w / 12, body = w - cap;
        mPaint.setColor(0xFF757575);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body, h / 3, w, h * 2 / 3, mPaint);
        mPaint.setColor(mPower <= 20 ? 0xFFE53935 : 0xFF4CAF50);
        // The fill is inset 1.5 strokes on each side, leaving a half-stroke gap inside the
        // outline. With the numbers above, inner is 69, and 50 % fills from 6.75 to 41.25.
        float inner = body - 3 * stroke;
        canvas.drawRect(1.5f * stroke, 1.5f * stroke, 1.5f * stroke + inner * mPower / 100f, h - 1.5f * stroke, mPaint);
    }
}
