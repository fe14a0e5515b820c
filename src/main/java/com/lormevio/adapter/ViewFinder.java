package com.lormevio.adapter;

import android.view.View;

public final class ViewFinder {

    /**
     * Finds the view with this id under the given view.
     */
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
