/*
 * Drives a measured RefreshLayout with synthetic touches from the shared helper and watches a
 * recording header. A long downward drag moves the header to PULL, and release starts one refresh
 * in LOADING. refreshComplete then plays complete and reset, but does nothing while idle.
 * Animations advance by idling the main looper. A second pull proves the layout came back to a
 * state that takes new refreshes.
 */
package com.fenvofen.Views;

import static com.fenvofen.Views.ViewsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    /** The real header, also noting the calls and the state of the last position change. */
    static class NotingHeader extends RefreshHeader {
        /**
         * Header callbacks in call order, compared as one list after a full cycle.
         */
        final List<String> calls = new ArrayList<>();
        State state;

        NotingHeader(Context context) {
            super(context);
        }

        @Override public void pull() { calls.add("pull"); super.pull(); }
        @Override public void refreshing() { calls.add("refreshing"); super.refreshing(); }
        @Override public void complete() { calls.add("complete"); super.complete(); }
        @Override public void reset() { calls.add("reset"); super.reset(); }

        /**
         * Records the state, then calls super so the header still moves and draws as in the app.
         */
        @Override
        public void onPositionChange(float fraction, float offset, float rate, boolean isTouching, State leftState) {
            state = leftState;
            super.onPositionChange(fraction, offset, rate, isTouching, leftState);
        }
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceAndCompleteResetsButIsANoOpWhenIdle() {
        Context context = RuntimeEnvironment.getApplication();
        RefreshLayout layout = new RefreshLayout(context, null);
        layout.addView(new View(context)); // content at its top
        NotingHeader header = new NotingHeader(context);
        layout.setRefreshHeader(header);
        // An array so the anonymous listener can increment it.
        final int[] refreshes = {0};
        layout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Fixed 480x800 so the content and header have sizes before any touch arrives.
        layout.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // The 60 s timeout and the disconnect path call this while nothing refreshes.
        layout.refreshComplete();
        // No header call at all, not even reset.
        assertEquals(0, header.calls.size());

        // A 350 px drag down from y 50, starting on content that is already at its top.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 50);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(State.PULL, header.state);
        touch(layout, MotionEvent.ACTION_UP, 100, 400);
        // One second of looper time lets the release animation settle at the loading position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.LOADING, header.state);
        // Exactly one onRefresh for one pull.
        assertEquals(1, refreshes[0]);

        layout.refreshComplete();
        // Lets the closing animation finish so the header reaches reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("pull", "refreshing", "complete", "reset"), header.calls);
        // Back at RESET: a new pull starts another refresh.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 50);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 400);
        touch(layout, MotionEvent.ACTION_UP, 100, 400);
        // Checked without idling, so onRefresh fires during the release itself.
        assertEquals(2, refreshes[0]);
    }
}
