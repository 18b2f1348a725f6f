/*
 * Variant where pulling from the top loads the next page instead of refreshing, and pulling is
 * disabled once no pages remain; no pull here triggers a refresh.
 */
package com.valravia.education.listdata;

import android.app.Activity;
import android.widget.ListView;

import com.common.lib.widgets.pulltorefresh.PullToRefreshBase;

public class PullListViewHeplperAsc extends PullListViewHelper {

	public PullListViewHeplperAsc(final Activity context) {
		super(context);
	}

	@Override
	protected void setMode(final boolean hasNext) {
		if (hasNext) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		PullToRefreshBase.Mode type = refreshView.getCurrentMode();
		switch (type) {
			case PULL_FROM_START:
				mData.next();
				break;
			default:
				break;
		}
	}

}
