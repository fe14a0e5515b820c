/*
 * Lays out RadioButton children from left to right, adding each child's margins from
 * setChildMargin. onMeasure and onLayout use the same rule for breaking rows, so the measured size
 * matches where children are placed. addView gives each child an id and the shared checked
 * listener, and that listener unchecks the other children and reports the new id.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons wrap into rows, each spaced by the margins of setChildMargin.
 * One button is checked at a time; checking one unchecks the others and reports its id.
 */
public class FNRadioGroup extends ViewGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FNRadioGroup group, int checkedId);
    }

    /**
     * These margins go around every child and are all zero until setChildMargin is called.
     */
    private int childLeft;
    private int childTop;
    private int childRight;
    private int childBottom;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Set on every added button, so a button checked after addView is reported too.
     */
    private CompoundButton.OnCheckedChangeListener childCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events, including the ones this loop itself causes, end here. That keeps
            // them from cascading or being reported.
            if (!isChecked) {
                return;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Every child is cast to RadioButton. addView casts the same way, so any other
                // kind of view fails with ClassCastException as soon as it is added.
                if (child != buttonView) {
                    ((RadioButton) child).setChecked(false);
                }
            }
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(FNRadioGroup.this, buttonView.getId());
            }
        }
    };

    public FNRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildMargin(int left, int top, int right, int bottom) {
        childLeft = left;
        childTop = top;
        childRight = right;
        childBottom = bottom;
        // Margins change both the measured size and the positions, so a full layout pass is
        // needed.
        requestLayout();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The checked id is how the listener finds the button, so each one needs its own id.
        if (child.getId() == View.NO_ID) {
            child.setId(View.generateViewId());
        }
        ((RadioButton) child).setOnCheckedChangeListener(childCheckedListener);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = childLeft + child.getMeasuredWidth() + childRight;
            int h = childTop + child.getMeasuredHeight() + childBottom;
            // A button that does not fit the rest of the row starts the next row.
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The loop never flushes the last row, so it is added here.
        width = Math.max(width, lineWidth);
        height += lineHeight;
        // resolveSize takes the exact size under EXACTLY and caps the content size under AT_MOST.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l and r are in the parent's coordinates, so the usable right edge is computed in the
        // group's own coordinates.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > getPaddingLeft() mirrors lineWidth > 0 in onMeasure. The rows match as long as
            // the width given here equals the measured width.
            if (x > getPaddingLeft() && x + childLeft + w + childRight > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // childLeft and childTop offset the child within its slot. childRight and childBottom
            // only advance x and the row height.
            child.layout(x + childLeft, y + childTop, x + childLeft + w, y + childTop + h);
            x += childLeft + w + childRight;
            lineHeight = Math.max(lineHeight, childTop + h + childBottom);
        }
    }
}
