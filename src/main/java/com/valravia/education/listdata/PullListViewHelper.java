/*
 * Connects a pull-to-refresh list view to an IData source. getListView looks up the view,
 * registers this object for refresh and last-item callbacks, starts in pull-from-start mode and
 * sets a loading tip. A pull from the top calls refresh on the data and a pull from the bottom
 * calls next, so setData must be called before the first pull. setMode turns bottom pulling on
 * only while more pages exist.
 */
package com.valravia.education.listdata;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.common.lib.widgets.pulltorefresh.PullToRefreshBase;
import com.common.lib.widgets.pulltorefresh.PullToRefreshListView;

/**
 * 使用方法
 * 1 保持原有的listview布局ID不变
 * 2 获取listview mListView = new PullListViewHelper(this).getListView(R.id.listview);
 * 3 将数据类和这个类绑定 new PullListViewHelper(this).setData(data);
 */

public class PullListViewHelper implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    private Activity mContext;
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;
    protected IData mData;


    public PullListViewHelper(final Activity context) {
        this.mContext = context;
    }

    /**
     * The view with resId must be a PullToRefreshListView or the cast throws; the returned
     * ListView is the inner view that takes the adapter.
     */
    public ListView getListView(final int resId) {
        mPullToRefreshListView = (PullToRefreshListView) mContext.findViewById(resId);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        LoadingTipsHelper.setTips(mPullToRefreshListView);
        return mListView;
    }

    /**
     * Same setup as getListView(int), but it searches under the given parent view instead of the
     * activity.
     */
    public ListView getListView(final View paretView, final int resId) {
        mPullToRefreshListView = (PullToRefreshListView) paretView.findViewById(resId);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        LoadingTipsHelper.setTips(mPullToRefreshListView);
        return mListView;
    }

    public void setData(final IData data) {
        mData = data;
    }


    /**
     * When more pages exist, both ends can be pulled; otherwise only the top can, which removes
     * the bottom pull that calls next.
     */
    protected void setMode(boolean hasNext) {
        if (hasNext) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }


    /**
     * Only puts the view into its refreshing state; this method calls nothing on the data.
     */
    public void refresh() {
        mPullToRefreshListView.setRefreshing();
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        // The view's current mode tells which end was pulled; any other mode does nothing.
        PullToRefreshBase.Mode type = refreshView.getCurrentMode();
        switch (type) {
            case PULL_FROM_START:
                mData.refresh();
                break;
            case PULL_FROM_END:
                mData.next();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLastItemVisible() {

    }


}
