/*
 * Holds either a bar's input value and colour or a drawn bar's screen rectangle and tip text. The
 * two constructors fill disjoint fields, and nothing changes them afterwards.
 */
package com.fenvofen.Views;

import android.graphics.Rect;

/**
 * One bar of BarChart/SleepBarChart. The fragments give a value and a colour; while drawing, the
 * charts record the rectangle a bar covers and the text its tip shows, for touch hit-testing.
 */
public class BarData {
    /**
     * Boxed, so it stays null for objects built from a rect and text.
     */
    private Float value;
    private int color;
    private Rect rect;
    private String text;

    public BarData(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public BarData(Rect rect, String text) {
        this.rect = rect;
        this.text = text;
    }

    public Float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public Rect getRect() {
        return rect;
    }

    public String getText() {
        return text;
    }
}
