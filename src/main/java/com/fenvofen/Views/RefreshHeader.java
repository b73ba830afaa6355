/*
 * Header view driven only by RefreshLayout's callbacks: pull when the drag passes the threshold,
 * refreshing on release, complete when the refresh ends, and reset after closing or when the drag
 * falls back. Each callback swaps the string resource and shows or hides the spinner, while
 * onPositionChange sets the opacity.
 */
package com.fenvofen.Views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvofen.R;

/**
 * Header of RefreshLayout: a line of text saying what releasing will do, with a spinner while the
 * refresh runs. It fades in as it is pulled out.
 */
public class RefreshHeader extends LinearLayout implements IRefreshHeader {
    private final ProgressBar mProgressBar;
    private final TextView mText;

    public RefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 56 dp in px; RefreshLayout uses the measured height as the pull threshold and as the
        // open height while loading.
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(GONE);
        mText = new TextView(context);
        mText.setPadding(mText.getPaddingLeft() + 16, 0, 0, 0);
        mText.setText(R.string.refresh_pull);
        addView(mProgressBar);
        addView(mText);
    }

    @Override
    public void pull() {
        mText.setText(R.string.refresh_release);
    }

    @Override
    public void refreshing() {
        mProgressBar.setVisibility(VISIBLE);
        mText.setText(R.string.refresh_loading);
    }

    @Override
    public void onPositionChange(float fraction, float offset, float rate, boolean isTouching, State leftState) {
        // fraction is offset over header height, so the header is half opaque at half the
        // threshold and fully opaque at or beyond it; the other arguments are ignored.
        setAlpha(Math.min(1f, fraction));
    }

    @Override
    public void complete() {
        mProgressBar.setVisibility(GONE);
        mText.setText(R.string.refresh_complete);
    }

    @Override
    public void reset() {
        mProgressBar.setVisibility(GONE);
        mText.setText(R.string.refresh_pull);
    }
}
