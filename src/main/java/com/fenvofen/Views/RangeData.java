/*
 * Holds one bar of RangeChart: its 1-based column position, its max and min values, and its color.
 * The no-arg constructor leaves every field null, so each setter must be called first, because
 * RangeChart unboxes each getter.
 */
package com.fenvofen.Views;

import android.graphics.Color;

public class RangeData {

    private Float maxValue;
    private Float minValue;
    private Float mX;
    private Integer mColor;
    public RangeData(){

    }

    /**
     * Uses the same green as RangeChart's default point and bar paints.
     */
    public  RangeData(Float x,float  max, float min){
        this.maxValue = max;
        this.minValue = min;
        this.mX = x;
        this.mColor =  Color.parseColor("#6DCE29");
    }

    public RangeData(Float x,float max, float min, int color){
        this.maxValue = max;
        this.minValue = min;
        this.mX = x;
        this.mColor = color;
    }

    public void setMaxValue(Float value){
        this.maxValue = value;
    }
    public void setMinValue(Float value){
        this.minValue = value;
    }
    /**
     * Column position, 1-based and possibly fractional, which RangeChart multiplies by the column
     * width.
     */
    public void setmX(Float value){
        this.mX = value;
    }
    public void setColor(Integer color){
        this.mColor = color;
    }

    public Float getMaxValue(){
        return this.maxValue;
    }
    public Float getMinValue(){
        return this.minValue;
    }
    public Float getX(){
        return this.mX;
    }

    public Integer getColor(){
        return this.mColor;
    }
}
