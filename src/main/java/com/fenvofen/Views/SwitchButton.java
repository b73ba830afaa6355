/*
 * CompoundButton that draws itself wholly in onDraw from isChecked alone; without a call to
 * super.onDraw, no text or button drawable is shown. Toggling and the listener come from
 * CompoundButton's click handling, so a change in looks needs only onDraw.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off toggle drawn as a rounded track with a round thumb: green with the thumb on the right
 * when on, grey with the thumb on the left when off. A tap toggles it; the checked-change
 * listener fires only when the state really changes (CompoundButton behaviour).
 */
public class SwitchButton extends CompoundButton {
    private static final int ON_COLOR = 0xFF4CAF50;
    private static final int OFF_COLOR = 0xFFBDBDBD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a button style a CompoundButton is not clickable, and a click is what toggles.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size 52 by 30 dp, used when the layout gives no exact size.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height turns the track's ends into semicircles.
        float h = getHeight(), radius = h / 2f;
        mTrack.set(0, 0, getWidth(), h);
        mPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        float cx = isChecked() ? getWidth() - radius : radius;
        // The thumb's centre sits one radius in from the chosen end, and its radius of 0.8 leaves
        // a margin of a fifth of the half-height around it.
        canvas.drawCircle(cx, radius, radius * 0.8f, mPaint);
    }
}
