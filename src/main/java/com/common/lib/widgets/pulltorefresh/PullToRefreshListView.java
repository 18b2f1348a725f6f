/*
 * Supplies a ListView as the refreshable view and reads its scroll position to decide when a pull
 * may start. A scroll listener set when the list is built reports when the last item becomes
 * visible.
 */
package com.common.lib.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView (id android.R.id.list), which also tells when the last item
 * comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Whether the last item was visible at the previous scroll callback.
     */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Told once each time the last item comes into view.
                boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // E.g. first 10, 5 visible, 15 in total: 15 >= 15, so the last item is visible.
                // The listener fires only on the change from not visible, and never for an empty
                // list.
                if (lastItemVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastItemVisible;
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A list that cannot scroll up shows its top.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A list that cannot scroll down shows its bottom.
        return !getRefreshableView().canScrollVertically(1);
    }
}
