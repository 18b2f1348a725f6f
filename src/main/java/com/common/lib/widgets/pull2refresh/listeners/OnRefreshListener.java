package com.common.lib.widgets.pull2refresh.listeners;

import android.view.View;

/**
 * Told when the user pulled a PullToRefreshLayout far enough to start a refresh.
 */
public interface OnRefreshListener {
    /**
     * @param view the child view that was pulled
     */
    void onRefreshStarted(View view);
}
