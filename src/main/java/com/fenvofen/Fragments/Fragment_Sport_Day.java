/*
 * Sets the inherited mViewIndex to 4 before BaseFragment builds the view, and also acts as a touch
 * listener that never consumes events.
 */
package com.fenvofen.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_Sport_Day extends BaseFragment implements View.OnTouchListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewIndex = 4;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x=(int) event.getX();

        // Returning false leaves the touch event unconsumed, so the view and any other handlers
        // still receive it.
        return false;
    }
}
