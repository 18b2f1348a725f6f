package com.valravia.education.ui.widgets.stikheader.animator;

import android.view.View;

/**
 * Moves or animates a sticky header as its list scrolls.
 */
public abstract class BaseStickyHeaderAnimator {

    protected View mHeader;
    protected int mMinHeightHeader;

    public void setupAnimator(View header, int minHeightHeader) {
        mHeader = header;
        mMinHeightHeader = minHeightHeader;
    }

    /**
     * @param scrolledY how far the list is scrolled past its top, in pixels
     */
    public abstract void onScroll(int scrolledY);
}
