/*
 * Builds a vertical, centred layout holding one grey text view that is created in the constructor
 * and padded on all four sides; callers then set its text from a resource and its gravity.
 */
package com.valravia.education.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list or page shows when it has nothing: one line of instruction text, centred.
 */
public class EmptyLayout extends LinearLayout {

    private TextView mInstructionTextView;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mInstructionTextView = new TextView(context);
        mInstructionTextView.setTextColor(Color.GRAY);
        // Sixteen density-independent pixels converted to pixels and truncated, e.g. density 1.5
        // gives 24 and 2.0 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mInstructionTextView.setPadding(padding, padding, padding, padding);
        // The text spans the full width, so setTextGravity can align it horizontally within that
        // width.
        addView(mInstructionTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyLayoutInstructionText(int resId) {
        mInstructionTextView.setText(resId);
    }

    public void setTextGravity(int gravity) {
        mInstructionTextView.setGravity(gravity);
    }
}
