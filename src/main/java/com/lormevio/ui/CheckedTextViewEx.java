/*
 * CheckedTextView whose check changes go through an optional FooterListener. setChecked consults
 * the listener's onCheckChanging before changing state, and reports the applied change through
 * onCheckedChanged. Without a listener, or when the value is unchanged, it behaves like the plain
 * widget.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextViewEx extends CheckedTextView {

    private FooterListener listener;

    public CheckedTextViewEx(Context context) {
        super(context);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any previous listener; passing null restores plain setChecked behaviour.
     */
    public void setOnCheckedChangeListener(FooterListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Comparing with the current state means setting the same value never consults the
        // listener.
        boolean isChecked = isChecked();

        // the listener may veto a change; it is only notified when the change is applied
        if (isChecked != checked && listener != null) {
            if (listener.onCheckChanging(this, checked)) {
                super.setChecked(checked);
                // Checked again because the listener field can be set to null between the veto
                // call and this point.
                if (listener != null) {
                    listener.onCheckedChanged(this, checked);
                }
            }
        } else {
            // Also covers setChecked calls made during construction or inflation, when no listener
            // has been set yet.
            super.setChecked(checked);
        }
    }

}
