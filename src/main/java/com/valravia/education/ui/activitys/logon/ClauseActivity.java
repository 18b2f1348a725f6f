/*
 * Shows the usage terms page in a WebView, with a progress wheel visible from the moment a page
 * starts loading until it finishes. The activity registers no broadcast receiver and reads no
 * intent extras.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.progresswheel.ProgressWheel;

/**
 * Description : 使用条款页面
 */
public class ClauseActivity extends BaseActivity {

    private WebView mWebView;

    private ProgressWheel mProgressWheel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clause;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findViewById(R.id.activity_clause_webview);
        mProgressWheel = (ProgressWheel) findViewById(R.id.activity_clause_progressWheel);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mWebView.loadUrl("http://m.tutorsite.example/guide/clause");
        // These callbacks drive the wheel for the terms page and for any page opened from it
        // inside the WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressWheel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected boolean registerReceiver() {
        // Nothing on this screen listens for broadcasts.
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle("使用条款");
    }
}
