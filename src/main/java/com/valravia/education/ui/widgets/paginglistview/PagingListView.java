package com.valravia.education.ui.widgets.paginglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that loads page by page: while its loading footer shows, reaching the end of the
 * list calls DataListener.onLoading, once per arrival at the end. The list's own scroll listener
 * is getScrollListener(); whoever replaces it must pass the calls on to it.
 */
public class PagingListView extends ListView {

    public interface DataListener {
        void onRefresh();

        void onLoading();
    }

    private DataListener mDataListener;
    private View mFooterContent;
    /**
     * The item count at the last onLoading call, -1 once the end has been left.
     */
    private int mLoadingCount = -1;

    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!atEnd) {
                mLoadingCount = -1;
            } else if (mLoadingCount != totalItemCount && mFooterContent.getVisibility() == View.VISIBLE
                    && mDataListener != null) {
                mLoadingCount = totalItemCount;
                mDataListener.onLoading();
            }
        }
    };

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer row stays in the list; only its content is shown or hidden, so a hidden
        // footer takes no height.
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        mFooterContent = new ProgressBar(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mFooterContent.setPadding(0, padding, 0, padding);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(mScrollListener);
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    public void showFooterView() {
        mFooterContent.setVisibility(View.VISIBLE);
    }

    public void hiddenFooterView() {
        mFooterContent.setVisibility(View.GONE);
    }
}
