/*
 * Lets the user pull a child down from its top to start a refresh. setup stores the listener and
 * the pullable flag and adds a thin progress bar once. Every touch then runs through trackPull,
 * from both onInterceptTouchEvent and onTouchEvent. A down picks the child under the finger. A
 * downward move past the touch slop while that child is at its top starts the pull, and the bar
 * tracks the distance. An up past the threshold marks the layout refreshing and calls the
 * listener. While refreshing, or with no listener, touches go straight to the children.
 */
package com.common.lib.widgets.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.common.lib.widgets.pull2refresh.listeners.OnRefreshListener;

/**
 * A FrameLayout whose pullable children start a refresh when pulled down while scrolled to their
 * top. A thin bar at the top follows the pull and runs while refreshing, until
 * setRefreshComplete. Set up through ActionBarPullToRefresh.
 */
public class PullToRefreshLayout extends FrameLayout {

    private OnRefreshListener mRefreshListener;
    private boolean mAllChildrenArePullable;
    private ProgressBar mHeaderView;
    private int mTouchSlop;
    private int mThreshold;
    private float mDownY;
    private View mPulledView;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 72dp, e.g. 144px at density 2. It is also the bar's maximum, so the bar is full at the
        // threshold.
        mThreshold = (int) (72 * getResources().getDisplayMetrics().density);
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mAllChildrenArePullable = allChildrenArePullable;
        mRefreshListener = listener;
        // The bar is created only once, so running setup again only replaces the listener and the
        // pullable flag.
        if (mHeaderView == null) {
            mHeaderView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mHeaderView.setMax(mThreshold);
            mHeaderView.setVisibility(View.GONE);
            // 4dp high at the top, and added last so it draws over the children.
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (4 * getResources().getDisplayMetrics().density), Gravity.TOP));
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.setIndeterminate(false);
            mHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a pull starts takes the rest of the gesture away from the child.
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also reached when no child took the touch: keep the gesture while a pull is possible.
        boolean handled = trackPull(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mPulledView != null);
        return handled || super.onTouchEvent(ev);
    }

    /**
     * Returns true while a pull is going on.
     */
    private boolean trackPull(MotionEvent ev) {
        // Nothing is tracked, so the children get every touch unchanged.
        if (mRefreshListener == null || mRefreshing) {
            return false;
        }
        // Positive when the finger has moved down from where it went down.
        float distance = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                // Null when children are not pullable or none is under the finger; that gesture
                // then never becomes a pull.
                mPulledView = pullableChildAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The child must be unable to scroll up, which means it shows its top.
                if (!mPulling && mPulledView != null && distance > mTouchSlop
                        && !mPulledView.canScrollVertically(-1)) {
                    mPulling = true;
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                if (mPulling) {
                    // Clamped at 0 when the finger goes back above its starting point.
                    mHeaderView.setProgress((int) Math.max(0, distance));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    // E.g. at density 2 the threshold is 144: a release at 150 starts the refresh,
                    // while a release at 100 just hides the bar.
                    if (distance >= mThreshold) {
                        mRefreshing = true;
                        // The bar keeps running until setRefreshComplete hides it.
                        mHeaderView.setIndeterminate(true);
                        mRefreshListener.onRefreshStarted(mPulledView);
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mHeaderView.setVisibility(View.GONE);
                    return true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    private View pullableChildAt(float x, float y) {
        if (!mAllChildrenArePullable) {
            return null;
        }
        // Goes from the last child to the first, since later children draw on top; the header bar
        // is skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mHeaderView && child.getVisibility() == View.VISIBLE
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
