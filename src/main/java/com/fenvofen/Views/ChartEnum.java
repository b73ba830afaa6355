package com.fenvofen.Views;

/**
 * Options shared by the charts.
 */
public class ChartEnum {
    /** Which way a bar grows: HORIZONTAL to the right, VERTICAL upward. */
    public enum Direction { HORIZONTAL, VERTICAL }

    /** LINE is solid; DASH is drawn with a dash effect. */
    public enum LineStyle { LINE, DASH }
}
