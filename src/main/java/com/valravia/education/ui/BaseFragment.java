package com.valravia.education.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.appcompat.IAppContext;
import com.common.lib.navigation.NavBarLayout;

/**
 * Base of the screens' fragments. onCreateView inflates getLayoutId(), then calls createView,
 * initTitle with the hosting screen's nav bar, init, and registers the receiver for the actions
 * of setBroadcaseFilter when registerReceiver() is true. The receiver lives as long as the view.
 */
public abstract class BaseFragment extends Fragment {

    private BroadcastReceiver mReceiver;

    public abstract int getLayoutId();

    public abstract void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState);

    public abstract void init(Bundle savedInstanceState);

    protected abstract boolean registerReceiver();

    protected abstract void setBroadcaseFilter(IntentFilter filter);

    /**
     * Given the hosting BaseActivity's nav bar, or null under another activity.
     */
    public void initTitle(NavBarLayout navBarLayout) {
    }

    /**
     * A broadcast of one of the filter's actions, always on the main thread.
     */
    public void onReceive(String action, int type, Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        createView(inflater, container, view, savedInstanceState);
        initTitle(getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).navBarLayout : null);
        init(savedInstanceState);
        if (registerReceiver()) {
            IntentFilter filter = new IntentFilter();
            setBroadcaseFilter(filter);
            mReceiver = IAppContext.getBroadcast().registerReceiver(this::onReceive, filter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mReceiver != null) {
            IAppContext.getBroadcast().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroyView();
    }
}
