package com.common.lib.widgets.pull2refresh;

import android.app.Activity;

import com.common.lib.widgets.pull2refresh.listeners.OnRefreshListener;

/**
 * Sets up a PullToRefreshLayout:
 * {@code ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(l).setup(layout)}.
 * setup may be run again on the same layout to change the listener.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean mAllChildrenArePullable;
        private OnRefreshListener mRefreshListener;

        SetupWizard() {
        }

        /** Every child of the layout can be pulled (otherwise none is). */
        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        /** A null listener turns pulling off. */
        public SetupWizard listener(OnRefreshListener listener) {
            mRefreshListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.setup(mAllChildrenArePullable, mRefreshListener);
        }
    }
}
