package com.valravia.education.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.lib.appcompat.IAppContext;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarLayout;

/**
 * Base of every screen. onCreate builds the content from getLayoutId() with the NavBarLayout
 * above it (or over it when setNavBarOverlay() is true), then calls initBundleExtra(),
 * findViewById(), initTitle(navBarLayout), registers the receiver for the actions of
 * setBroadcastFilter when registerReceiver() is true, and last calls initData.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected NavBarLayout navBarLayout;

    private AlertDialog mProgressDialog;

    private BroadcastReceiver mReceiver;

    /**
     * 0 means the screen has no content of its own, only the nav bar.
     */
    protected abstract int getLayoutId();

    protected abstract void initBundleExtra();

    /**
     * Looks up the views of the content; runs after initBundleExtra and before initTitle.
     */
    protected abstract void findViewById();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract boolean registerReceiver();

    protected abstract void setBroadcastFilter(IntentFilter filter);

    /**
     * True lays the nav bar over the top of the content instead of above it.
     */
    protected boolean setNavBarOverlay() {
        return false;
    }

    /**
     * Screens set up their bar here; the bar keeps its own defaults otherwise.
     */
    public void initTitle(NavBarLayout navBarLayout) {
    }

    /**
     * A broadcast of one of the filter's actions, always on the main thread.
     */
    public void onReceive(String action, int type, Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBarLayout = new NavBarLayout(this);
        int navBarHeight = getResources().getDimensionPixelSize(com.common.lib.nav_bar.R.dimen.navbar_size);
        ViewGroup root;
        if (setNavBarOverlay()) {
            root = new FrameLayout(this);
            if (getLayoutId() != 0) {
                root.addView(LayoutInflater.from(this).inflate(getLayoutId(), root, false),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            root.addView(navBarLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarHeight, Gravity.TOP));
        } else {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(navBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarHeight));
            if (getLayoutId() != 0) {
                layout.addView(LayoutInflater.from(this).inflate(getLayoutId(), layout, false),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            root = layout;
        }
        setContentView(root);

        initBundleExtra();
        findViewById();
        initTitle(navBarLayout);
        if (registerReceiver()) {
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            mReceiver = IAppContext.getBroadcast().registerReceiver(this::onReceive, filter);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            IAppContext.getBroadcast().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // A dialog left showing would leak the destroyed window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * Shows the progress dialog (AlertDialog type 5), made on first use.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = new AlertDialog(BaseActivity.this, AlertDialog.PROGRESS_TYPE);
                }
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Safe from any thread, with no dialog showing, and after onDestroy.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    public void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
