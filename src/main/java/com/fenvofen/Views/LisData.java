/*
 * Holds a maximum and minimum as boxed Floats; the no-argument constructor leaves both null, and
 * the getters return whatever was last set.
 */
package com.fenvofen.Views;

public class LisData {

    private Float maxValue;
    private Float minValue;

    public LisData() {

    }

    public LisData(float maxValue, float minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    public void setMaxValue(Float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Float minValue) {
        this.minValue = minValue;
    }

    public Float getMaxValue() {
        return maxValue;
    }

    public Float getMinValue() {
        return minValue;
    }

}
