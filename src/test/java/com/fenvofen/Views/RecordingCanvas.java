/*
 * Records each drawArc sweep in call order and a copy of the latest drawLines points, drawing
 * nothing, so view tests can read back what onDraw painted.
 */
package com.fenvofen.Views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Canvas that keeps the arc sweeps and line points a view draws. */
class RecordingCanvas extends Canvas {
    final List<Float> sweeps = new ArrayList<>();
    float[] lines;

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        sweeps.add(sweepAngle);
    }

    @Override
    public void drawLines(float[] pts, Paint paint) {
        // Cloned, so later changes to the caller's array leave the recorded points as they were
        // drawn.
        lines = pts.clone();
    }
}
