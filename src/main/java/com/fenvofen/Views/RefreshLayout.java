/*
 * ViewGroup that lays the header directly above the content, with both shifted down by mOffset.
 * The touch handlers decide when a drag starts, turn finger movement into offset and move the
 * state between RESET, PULL and LOADING. animateTo eases the offset to 0 or to the header height,
 * and its end handler turns COMPLETE back into RESET. No drag starts until setRefreshHeader has
 * supplied a header; the listener is optional.
 */
package com.fenvofen.Views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around one scrolling content child. When the content is scrolled to its top, a
 * downward drag pushes it down (at half the finger's speed) and shows the header above it. Pulled
 * past the header's height the state is PULL; released there it becomes LOADING, the header stays
 * open and the listener runs. refreshComplete() closes it again and returns to RESET. Released
 * short of the header's height, it closes without refreshing.
 */
public class RefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The offset grows by half the finger's movement: a 200 px drag moves the content 100 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    private RefreshHeader mHeader;
    private OnRefreshListener mListener;
    private State mState = State.RESET;
    /**
     * Distance in px the content is pushed down, 0 when closed; layoutChildren reads it on every
     * layout pass.
     */
    private float mOffset = 0;
    private float mDownY;
    private float mLastY;
    private boolean mDragging = false;
    private ValueAnimator mAnimator;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshHeader(RefreshHeader header) {
        // Without this the old header would stay a child, and content() could return it as the
        // content.
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Ends a running refresh; does nothing when none is running. */
    public void refreshComplete() {
        // Also ignores a second call while the closing animation of COMPLETE is still running.
        if (mState != State.LOADING) return;
        mState = State.COMPLETE;
        mHeader.complete();
        animateTo(0);
    }

    /**
     * Returns the first child other than the header, or null when there is none, so the layout and
     * drag code must accept null.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Each child's spec comes from its own LayoutParams against this exact size: a
        // match_parent content fills the layout, while the wrap_content header is held to at most
        // its height.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        // The header's bottom sits at the content's top: at offset 0 the header lies wholly above
        // the visible area, and at an offset equal to its height it is fully shown.
        int top = (int) mOffset;
        View content = content();
        if (content != null) content.layout(0, top, getWidth(), top + content.getMeasuredHeight());
        if (mHeader != null) mHeader.layout(0, top - mHeader.getMeasuredHeight(), getWidth(), top);
    }

    private void moveTo(float offset, boolean isTouching) {
        mOffset = offset;
        layoutChildren();
        float threshold = mHeader.getMeasuredHeight();
        // A header of height 0 would divide by zero, so the fraction is 1 in that case.
        mHeader.onPositionChange(threshold > 0 ? offset / threshold : 1, offset, DRAG_RATE, isTouching, mState);
    }

    private void animateTo(final float target) {
        // Cancelling keeps two animators from writing mOffset at once, for example when
        // refreshComplete starts closing while the opening animation still runs.
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the close after a finished refresh resets here; a short release is already
                // RESET, and the LOADING animation has a non-zero target.
                if (target == 0 && mState == State.COMPLETE) {
                    mState = State.RESET;
                    mHeader.reset();
                }
            }
        });
        mAnimator.start();
    }

    /** Starts a pull once the finger has gone down past the slop with the content at its top. */
    private boolean startDrag(float y) {
        View content = content();
        // Drags start only from RESET, so an open header cannot be dragged during LOADING or
        // COMPLETE; canScrollVertically(-1) is false once the content is at its top.
        if (!mDragging && mHeader != null && mState == State.RESET && y - mDownY > mTouchSlop
                && (content == null || !content.canScrollVertically(-1))) {
            mDragging = true;
            // Measuring from here rather than from mDownY keeps the slop distance out of the
            // offset.
            mLastY = y;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY());
        }
        // Returning true once dragging takes the rest of the gesture from the content and sends
        // later events to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!startDrag(ev.getY())) break;
                // Clamped at 0 so an upward drag cannot lift the content above its place: offset
                // 40 plus a 30 px finger move gives 40 + 15 = 55.
                float offset = Math.max(0, mOffset + (ev.getY() - mLastY) * DRAG_RATE);
                mLastY = ev.getY();
                int threshold = mHeader.getMeasuredHeight();
                // Crossing the threshold in either direction swaps the state and the header text
                // during the same drag, keeping RESET and PULL in step with the offset.
                if (mState == State.RESET && offset >= threshold) {
                    mState = State.PULL;
                    mHeader.pull();
                } else if (mState == State.PULL && offset < threshold) {
                    mState = State.RESET;
                    mHeader.reset();
                }
                moveTo(offset, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) break;
                mDragging = false;
                if (mState == State.PULL) {
                    mState = State.LOADING;
                    mHeader.refreshing();
                    animateTo(mHeader.getMeasuredHeight());
                    // The listener runs synchronously in this touch event, after the open
                    // animation starts; the refresh ends only when refreshComplete is called.
                    if (mListener != null) mListener.onRefresh();
                } else {
                    animateTo(0);
                }
                break;
        }
        // Consuming every event keeps the gesture coming here after a down that no child took.
        return true;
    }
}
