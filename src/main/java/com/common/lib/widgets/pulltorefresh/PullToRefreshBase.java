/*
 * Stacks a header label, the refreshable view T and a footer label in a vertical LinearLayout,
 * with T filling the height left over. Subclasses build T and report whether it is at its start or
 * its end. onInterceptTouchEvent starts a pull once the finger passes the touch slop in a
 * direction the Mode allows while T is at that end, and records that end in mCurrentMode.
 * onTouchEvent then switches that end's label between the pull and release text at the threshold.
 * On a release past the threshold it shows the refreshing label and calls the listener.
 */
package com.common.lib.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.R;

/**
 * A refreshable view (T) between a header and a footer label. Pulling down while T is at its
 * start (or up while at its end, as the Mode allows) far enough and letting go starts a refresh
 * and calls the OnRefreshListener; getCurrentMode tells which end was pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

    public enum Mode {
        /**
         * DISABLED allows no pull; BOTH allows either end.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T mRefreshableView;
    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * mMode holds the ends allowed. mCurrentMode is the end chosen by the latest pull or
     * setRefreshing call, and it picks which label is used.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private int mTouchSlop;
    private int mThreshold;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp, e.g. 128px at density 2.
        mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
        mReleaseLabel = context.getString(R.string.lib_release_label);
        mRefreshingLabel = context.getString(R.string.lib_refreshing_label);
        mHeaderView = createLabelView(context);
        mFooterView = createLabelView(context);
        // Called from this constructor, so when a subclass builds T its own constructor body and
        // field initializers have not run yet.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives T all the height the two labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** T shows its first item from the top. */
    protected abstract boolean isReadyForPullStart();

    /** T shows its last item to the bottom. */
    protected abstract boolean isReadyForPullEnd();

    private TextView createLabelView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.common_text_sub_content_color));
        // Labels stay hidden until a pull or a refresh shows them.
        view.setVisibility(View.GONE);
        return view;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** The end pulled for the current (or last) refresh. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    /** The labels of both ends. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        // Returns this view, so its label setters change both ends at once.
        return this;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    /**
     * Starts a refresh from the start, as if pulled down, and calls the listener.
     */
    public final void setRefreshing() {
        // Ignored while a refresh runs; this always uses the header.
        if (!mRefreshing) {
            mCurrentMode = Mode.PULL_FROM_START;
            startRefreshing();
        }
    }

    private TextView currentLabelView() {
        // Only a pull from the end uses the footer.
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterView : mHeaderView;
    }

    /**
     * The refreshing label stays visible after this, and the listener is called before this
     * returns.
     */
    private void startRefreshing() {
        mRefreshing = true;
        TextView label = currentLabelView();
        label.setText(mRefreshingLabel);
        label.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // T then gets every touch.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - mDownY;
                // The pull-down case is checked first. E.g. with a slop of 16px, moving 20px down
                // while T is at its start pulls from the start. Moving 20px up while T is at its
                // end pulls from the end. Each case also needs the Mode to allow it.
                if (distance > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mCurrentMode = Mode.PULL_FROM_START;
                    mPulling = true;
                } else if (distance < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mCurrentMode = Mode.PULL_FROM_END;
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        // True from the first qualifying move on, which hands the rest of the gesture to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that arrive here without a pull are left to the parent.
        if (!mPulling) {
            return false;
        }
        // Absolute, so an upward pull is measured the same way as a downward one.
        float distance = Math.abs(ev.getY() - mDownY);
        TextView label = currentLabelView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Below the threshold this shows the pull text for that direction; from the
                // threshold on it shows the release text.
                label.setText(distance >= mThreshold ? mReleaseLabel : getContext().getString(
                        mCurrentMode == Mode.PULL_FROM_END ? R.string.lib_pull_up_label : R.string.lib_pull_label));
                label.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                // A release short of the threshold just hides the label.
                if (distance >= mThreshold) {
                    startRefreshing();
                } else {
                    label.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                label.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }
}
