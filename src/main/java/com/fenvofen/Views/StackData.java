/*
 * Holds one segment for StackChart: a Float amount that sets its share of the bar and an ARGB
 * colour int; the no-argument form gives a zero-valued black segment, which takes up no length.
 */
package com.fenvofen.Views;

import android.graphics.Color;

/**
 * Description:  根据传入的值   以及对应的颜色  可以生成一个堆积图
 * 支持 横向 + 纵向的展示
 */
public class StackData {
    private Float mValue;
    private int mColor;

    public StackData() {
        this.mValue = (0f);
        this.mColor = Color.BLACK;
    }

    public StackData(Float value, int color) {
        this.mValue = value;
        this.mColor = color;
    }

    public Float getValue() {
        return mValue;
    }

    public void setValue(Float mValue) {
        this.mValue = mValue;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }
}
