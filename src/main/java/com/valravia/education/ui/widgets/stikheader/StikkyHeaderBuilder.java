package com.valravia.education.ui.widgets.stikheader;

import android.view.View;
import android.widget.ListView;

import com.valravia.education.ui.widgets.stikheader.animator.BaseStickyHeaderAnimator;

/**
 * StikkyHeaderBuilder.stickTo(listView).setHeader(view).minHeightHeader(px).animator(a).build()
 * makes the header view (laid over the top of the list) move up with the list's scroll until only
 * minHeightHeader of it is left.
 */
public class StikkyHeaderBuilder {

    private final ListView mListView;
    private View mHeader;
    private int mMinHeightHeader;
    private BaseStickyHeaderAnimator mAnimator;

    private StikkyHeaderBuilder(ListView listView) {
        mListView = listView;
    }

    public static StikkyHeaderBuilder stickTo(ListView listView) {
        return new StikkyHeaderBuilder(listView);
    }

    public StikkyHeaderBuilder setHeader(View header) {
        mHeader = header;
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        mMinHeightHeader = minHeight;
        return this;
    }

    public StikkyHeaderBuilder animator(BaseStickyHeaderAnimator animator) {
        mAnimator = animator;
        return this;
    }

    public StikkyHeaderListView build() {
        return new StikkyHeaderListView(mListView, mHeader, mMinHeightHeader, mAnimator);
    }
}
