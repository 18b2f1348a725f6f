/*
 * Picks a loading label for a pull-to-refresh list from a fixed array of tips, rotating through it
 * with a counter kept in the default shared preferences.
 */
package com.valravia.education.listdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valravia.education.teacherqa.AppContext;
import com.common.lib.widgets.pulltorefresh.PullToRefreshBase;

public class LoadingTipsHelper {
    private static final String[] TIPS_LIST = new String[]{
            "正在加载, 请耐心等待"
    };
    private static final String KEY_TIPS_INDEX = "tips_index";


    private static String getNextTips() {
        Context context = AppContext.getInstance();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int index = sp.getInt(KEY_TIPS_INDEX, 0);
        //每个item添加一次两次获取到同一个，所以使用索引的 index/2
        if (index >= TIPS_LIST.length * 2)
            index = 0;
        sp.edit().putInt(KEY_TIPS_INDEX, index + 1).commit();
        // Each stored index serves two calls: with three tips, indexes 0 to 5 give tips 0, 0, 1,
        // 1, 2, 2, then index 6 resets to 0.
        return TIPS_LIST[index / 2];
    }


    /**
     * Does nothing for a null view; one tip is fetched, advancing the counter once, and used for
     * both the refreshing and release labels.
     */
    public static void setTips(final PullToRefreshBase<ListView> mPullToRefreshListView) {
        if (mPullToRefreshListView != null) {
            final String tips = getNextTips();
            //只影响下拉状态的数据获取
            mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(tips);
            mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(tips);
        }

    }

}
