/*
 * Lists country phone prefixes, lets the user pick one and returns the tapped item to the caller
 * as an activity result. The list comes from the ChooseCountryPhoneNumManager singleton. initData
 * shows whatever the manager already holds and then asks it to reload, and the
 * ACTION_GET_COUNTRY_PHONE_NUM_LIST broadcast makes onReceive read the list again. A progress
 * wheel stays visible while no rows are shown, and the inner adapter draws each row, marking one
 * selected position with a tick and darker text.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.education.common.Const;
import com.valravia.education.manager.ChooseCountryPhoneNumManager;
import com.valravia.education.model.CountryPhoneNumItem;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.progresswheel.ProgressWheel;
import com.common.lib.utils.ToastUtils;

import java.util.List;

/**
 * Description :选择国家电话区号
 */
public class ChooseCountryActivity extends BaseActivity {

    private ProgressWheel mProgressWheel;

    private ListView mListView;

    private ChooseCountryAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_country;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.activity_choose_country_listView);
        mProgressWheel = (ProgressWheel) findViewById(R.id.activity_choose_country_progressWheel);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mAdapter = new ChooseCountryAdapter(this);

        List<CountryPhoneNumItem> list = ChooseCountryPhoneNumManager.getInstance().getCountryNumList();
        // Cached data is shown at once; with a null or empty cache the wheel spins until the
        // broadcast arrives.
        if (null != list && list.size() != 0) {
            mProgressWheel.setVisibility(View.GONE);
            mAdapter.setData(list);
        } else {
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mAdapter);
        // A tapped country gets the tick and goes back to the caller as the result's "item".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectPosition(position);
                // The caller reads the chosen item from the "item" extra of a RESULT_OK result.
                // Leaving with Back instead of tapping keeps the default cancelled result.
                setResult(RESULT_OK, new Intent().putExtra("item", mAdapter.getItem(position)));
                finish();
            }
        });
        // 加载数据
        ChooseCountryPhoneNumManager.getInstance().requestCountryPhoneNumList();
    }


    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        super.initTitle(navBarLayout);
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle("选择国家");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Without this action, onReceive never hears that the manager finished loading.
        filter.addAction("ACTION_GET_COUNTRY_PHONE_NUM_LIST");
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        super.onReceive(action, type, data);
        if ("ACTION_GET_COUNTRY_PHONE_NUM_LIST".equals(action)) {
            switch (type) {
                case Const.NOTIFY_TYPE.TYPE_SUCCEED:
                    // The broadcast carries no list, so the list is read back from the manager. An
                    // empty or null result keeps the rows already shown.
                    List<CountryPhoneNumItem> list = ChooseCountryPhoneNumManager.getInstance().getCountryNumList();
                    if (null != list && list.size() != 0) {
                        mProgressWheel.setVisibility(View.GONE);
                        mAdapter.setData(list);
                    }

                    // Visibility follows what the adapter holds, not this reply: rows from an
                    // earlier load hide the wheel even if this load came back empty.
                    if (mAdapter.getCount() > 0) {
                        mProgressWheel.setVisibility(View.GONE);
                    } else {
                        mProgressWheel.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case Const.NOTIFY_TYPE.TYPE_FAILED:
                    if (null != data) {
                        String msg = data.getString("message");
                        ToastUtils.showLongToast(this, msg);
                    }
                    // On failure, a toast shows the message, and the wheel keeps spinning only
                    // when there are no rows at all.
                    if (mAdapter.getCount() > 0) {
                        mProgressWheel.setVisibility(View.GONE);
                    } else {
                        mProgressWheel.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    class ChooseCountryAdapter extends AbstractAdapter<CountryPhoneNumItem> {

        /**
         * Defaults to 0, so the first row shows the tick until a row is tapped.
         */
        private int selectPosition;

        public ChooseCountryAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_choose_country_item;
        }

        @Override
        public void initView(int position, View v, CountryPhoneNumItem bean) {

            TextView countryName = (TextView) v.findViewById(R.id.layout_choose_country_item_name);
            TextView countryNum = (TextView) v.findViewById(R.id.layout_choose_country_item_phone_num);
            TextView tickMark = (TextView) v.findViewById(R.id.layout_choose_country_item_tick);

            countryName.setText(bean.text);
            countryNum.setText(bean.code);

            // A selected row gets #333333 text and a visible tick. Other rows get #666666 text and
            // a GONE tick, so a reused row view does not keep an old tick.
            if (selectPosition == position) {
                countryName.setTextColor(Color.parseColor("#333333"));
                countryNum.setTextColor(Color.parseColor("#333333"));
                tickMark.setVisibility(View.VISIBLE);
            } else {
                countryName.setTextColor(Color.parseColor("#666666"));
                countryNum.setTextColor(Color.parseColor("#666666"));
                tickMark.setVisibility(View.GONE);
            }
        }

        /**
         * Redraws all rows so the tick moves from the previous position to the new one.
         */
        public void setSelectPosition(int position) {
            selectPosition = position;
            notifyDataSetChanged();
        }
    }

}
