package com.valravia.education.ui.widgets.stikheader;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valravia.education.ui.widgets.stikheader.animator.BaseStickyHeaderAnimator;

/**
 * Puts an empty row as tall as the header at the top of the list, so the first rows start below
 * the header, and moves the header with the list's scroll. It takes the list's scroll listener;
 * the one given to setOnScrollListener gets every call after it.
 */
public class StikkyHeaderListView {

    private final ListView mListView;
    private final View mHeader;
    private final View mSpacer;
    private final BaseStickyHeaderAnimator mAnimator;
    private AbsListView.OnScrollListener mDelegate;

    StikkyHeaderListView(ListView listView, View header, int minHeightHeader, BaseStickyHeaderAnimator animator) {
        mListView = listView;
        mHeader = header;
        mAnimator = animator;
        mAnimator.setupAnimator(header, minHeightHeader);
        mSpacer = new View(listView.getContext());
        mSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, header.getHeight()));
        mListView.addHeaderView(mSpacer, null, false);
        mHeader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (mSpacer.getLayoutParams().height != height) {
                    mSpacer.getLayoutParams().height = height;
                    mSpacer.requestLayout();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mDelegate != null) {
                    mDelegate.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mAnimator.onScroll(getScrolledY());
                if (mDelegate != null) {
                    mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mDelegate = listener;
    }

    /**
     * How far the list has scrolled past its top, while the spacer row is still in view; beyond
     * that, more than any header height.
     */
    private int getScrolledY() {
        if (mListView.getChildCount() == 0) {
            return 0;
        }
        if (mListView.getFirstVisiblePosition() == 0) {
            return -mListView.getChildAt(0).getTop();
        }
        return Integer.MAX_VALUE;
    }
}
