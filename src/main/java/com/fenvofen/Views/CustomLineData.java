/*
 * Immutable holder for one reference line of a chart. The constructor fixes the label, value,
 * colour and stroke, and the getters hand them to the code that draws the line. There are no
 * setters, so a line never changes after it is made.
 */
package com.fenvofen.Views;

/**
 * A horizontal reference line (goal, average, heart-rate zone) drawn across a chart at value, with
 * its label. The stroke is in px. Every line is a goal or threshold, so the style is dashed.
 */
public class CustomLineData {
    private String label;
    /**
     * Boxed, but the only constructor takes a primitive float, so getValue never returns null.
     */
    private Float value;
    private int color;
    private int lineStroke;
    private ChartEnum.LineStyle lineStyle = ChartEnum.LineStyle.DASH;

    public CustomLineData(String label, float value, int color, int lineStroke) {
        this.label = label;
        this.value = value;
        this.color = color;
        this.lineStroke = lineStroke;
    }

    public String getLabel() {
        return label;
    }

    public Float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public int getLineStroke() {
        return lineStroke;
    }

    public ChartEnum.LineStyle getLineStyle() {
        return lineStyle;
    }
}
