/*
 * Sets the inherited mViewIndex to 1 and then lets BaseFragment build the view, so the value is in
 * place while that happens.
 */
package com.fenvofen.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_Sleep_Week extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the super call so BaseFragment sees this index while creating the view.
        mViewIndex = 1;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
