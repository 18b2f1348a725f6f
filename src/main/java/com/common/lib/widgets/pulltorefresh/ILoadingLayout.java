package com.common.lib.widgets.pulltorefresh;

/**
 * The words shown while pulling: the release label once the pull is far enough, the refreshing
 * label while the refresh runs.
 */
public interface ILoadingLayout {
    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
