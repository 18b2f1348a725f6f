/*
 * Shows a splash screen whose text fades in, then opens MainActivity when AppContext reports a
 * logged-in user or LogonActivity otherwise, and closes itself. Navigation starts at once in
 * initData if AppContext has already finished initializing, or else when the
 * ACTION_APP_INITIALIZE_COMPLETE broadcast arrives in onReceive. The back key is consumed so the
 * splash cannot be left by hand.
 */
package com.valravia.education.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.logon.LogonActivity;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.widgets.secrettextview.SecretTextView;

/**
 * 打开程序初始页面
 *
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be bound in findViewById before initData uses it.
     */
    private SecretTextView textView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        textView = (SecretTextView) findViewById(R.id.activity_launcher_text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The text starts hidden; posting show() to the view's UI-thread queue runs the reveal
        // only after the view is attached.
        textView.setIsVisible(false);
        textView.setDuration(1000);
        textView.post(new Runnable() {
            @Override
            public void run() {
               textView.show();
            }
        });
        // If initialization is not finished yet, navigation waits for the broadcast handled in
        // onReceive instead.
        if(AppContext.getInstance().initializeComplete) {
            openNextScreen(1500);
        }
        AppContext.getInstance().configUMeng();
    }

    private void openNextScreen(long delay) {
        // Runs on AppContext's shared handler after the delay in milliseconds, so 1500 keeps the
        // splash up for 1.5 s before switching.
        AppContext.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppContext.getInstance().isLogon()) {
                    // 跳转到主界面
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LauncherActivity.this, LogonActivity.class);
                    startActivity(intent);
                }
                // Removing the launcher keeps the user from returning to it with back from the
                // next screen.
                finish();
            }
        }, delay);
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.hide();
        super.initTitle(navBarLayout);
    }

    @Override
    protected boolean registerReceiver() {
        // True asks BaseActivity to listen for the actions added in setBroadcastFilter.
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_APP_INITIALIZE_COMPLETE");
    }

    @Override
    public void onReceive(String action, int type, Bundle mBundle) {
        if(action.equals("ACTION_APP_INITIALIZE_COMPLETE")) {
            openNextScreen(1500);
        }
        super.onReceive(action, type, mBundle);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Returning true marks the back key as handled, so it does nothing here; all other
            // keys keep their default handling.
            case KeyEvent.KEYCODE_BACK :
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
