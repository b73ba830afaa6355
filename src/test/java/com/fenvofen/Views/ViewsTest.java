package com.fenvofen.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts the view in a parent, as the layouts do; the views ask their parent about drags. */
    private <T extends View> T attached(T view) {
        new FrameLayout(context).addView(view);
        view.layout(0, 0, 400, 400);
        return view;
    }

    private float sweepAfter(CircleView view, float fraction) {
        view.setCurrentDegree(fraction);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas.sweeps.isEmpty() ? 0 : canvas.sweeps.get(0);
    }

    @Test
    public void circleViewFillsTheGivenFractionOfTheRingClampedAndRedraws() {
        CircleView ring = attached(new CircleView(context, null));
        assertEquals(180f, sweepAfter(ring, 0.5f), 0.01f);
        // Steps above the target (1.7) fill the ring once; a negative value draws no arc.
        assertEquals(360f, sweepAfter(ring, 1.7f), 0.01f);
        assertEquals(0f, sweepAfter(ring, -0.3f), 0.01f);
        shadowOf(ring).clearWasInvalidated();
        ring.setCurrentDegree(0.25f);
        assertTrue(shadowOf(ring).wasInvalidated());
    }

    @Test
    public void slideTextViewClampsTheSelectionAndDragMovesIt() {
        SlideTextView wheel = attached(new SlideTextView(context, null));
        wheel.setItems(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        wheel.setSeletion(-1);
        assertEquals("0", wheel.getSeletedItem());
        wheel.setSeletion(90);
        assertEquals("9", wheel.getSeletedItem());

        // Items are 40 px high at this density: dragging up 2.25 items moves on two items.
        wheel.setSeletion(3);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, 100, 210);
        touch(wheel, MotionEvent.ACTION_UP, 100, 210);
        assertEquals("5", wheel.getSeletedItem());
        // Dragging down 1.6 items moves back one, and the release snaps to the nearer item.
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 100, 164);
        touch(wheel, MotionEvent.ACTION_UP, 100, 164);
        assertEquals("3", wheel.getSeletedItem());
    }

    @Test
    public void cardiographDragIsPositiveLeftwardAndSamplesSitAtStartPlusIndexTimesSpeed() {
        CardiographPathView ecg = attached(new CardiographPathView(context, null));
        final List<Integer> moves = new ArrayList<>();
        ecg.setMoveCallback(new CardiographPathView.MoveCallback() {
            @Override
            public void onMoveSuccess(Integer moveX) {
                moves.add(moveX);
            }
        });
        touch(ecg, MotionEvent.ACTION_DOWN, 300, 50);
        touch(ecg, MotionEvent.ACTION_MOVE, 200, 50);
        touch(ecg, MotionEvent.ACTION_UP, 190, 50);
        touch(ecg, MotionEvent.ACTION_DOWN, 100, 50);
        touch(ecg, MotionEvent.ACTION_UP, 160, 50);
        assertEquals(Arrays.asList(100, 10, -60), moves);

        List<Float> samples = new ArrayList<>(Arrays.asList(10f, -20f, 30f));
        ecg.setData(samples, 5, 100, 2f, 10f);
        samples.add(99f); // the caller's list keeps growing; the view drew a copy
        RecordingCanvas canvas = new RecordingCanvas();
        ecg.draw(canvas);
        assertArrayEquals(new float[]{5, 99, 7, 102, 7, 102, 9, 97}, canvas.lines, 0.001f);
    }

    /** Charts made in code, with a context alone or with a style, set themselves up as inflated ones do. */
    @Test
    public void chartsMadeInCodeDraw() {
        for (View chart : new View[]{new BarChart(context), new SplineChart(context), new BarChart(context, null, 0), new SplineChart(context, null, 0)}) {
            attached(chart).draw(new RecordingCanvas());
        }
    }
}
