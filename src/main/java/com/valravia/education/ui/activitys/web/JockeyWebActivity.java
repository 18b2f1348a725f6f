/*
 * Shows a web page from the intent's "url" extra in a WebView, with the intent's "title" as the
 * title until the page reports its own. Before loading, checkWebUrlScreenWidth adds screen-width,
 * pixel-width and network query parameters to the url, and an auth-token cookie is set when the
 * url is https on the configured host. Link clicks go through the WebViewClient, which rewrites
 * each url the same way, loads it in place and records it in mCurrentUrl so onSaveInstanceState
 * can keep it. initData relies on findViewById having already assigned mWebView.
 */
package com.valravia.education.ui.activitys.web;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valravia.education.common.AppConfig;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.common.lib.common.NetworkState;
import com.common.lib.navigation.NavBarLayout;

import java.util.Map;

public class JockeyWebActivity extends BaseActivity {

    protected WebView mWebView;
    protected String mUrl;
    /**
     * The last url opened by link interception, already carrying the added parameters; stays null
     * until the first intercepted click.
     */
    protected String mCurrentUrl;
    private CookieManager cookieManager;
    private Map<Object, Object> mShareParams;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mUrl = getIntent().getStringExtra("url");
        // A restored url was saved after its parameters were added, so it is used as is; only a
        // fresh intent url is rewritten, which keeps the parameters from being appended twice.
        if (savedInstanceState != null && savedInstanceState.containsKey("url"
        )) {
            mUrl = savedInstanceState.getString("url");
        } else if (!TextUtils.isEmpty(mUrl)) {
            mUrl = checkWebUrlScreenWidth(mUrl);
        }

        String title    = getIntent().getStringExtra("title");

        navBarLayout.setTitle(title);
        // Appends a marker and the app version name to the default user agent, so the server can
        // tell requests from this app apart.
        mWebView.getSettings()
                .setUserAgentString(
                        mWebView.getSettings().getUserAgentString() + "-GenShuiXue-teacher-" +
                                AppConfig.APP_VERSION_NAME);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // 同步cookies
        if (mUrl != null) {
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The cookie is set for mUrl before loadUrl runs, so the first request already carries
            // the token. It is set only when mUrl is https and its host matches the host of
            // UrlConstainer.getMHost().
            if (isGenshuixueHost(mUrl)) {
                if (AppContext.getInstance().isLogon()) {
                    cookieManager.setCookie(
                            mUrl, "AUTH_TOKEN=" + ServiceApi.getInstance().getAuthToken() + "; Secure");
                } else {
                    cookieManager.setCookie(
                            mUrl, "AUTH_TOKEN=" + ServiceApi.getInstance().getAuthToken() + "; Secure");
                }
            }
        }

        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // WebChromeClient reports progress from 0 to 100, so this maximum makes the bar full when
        // the page is done.
        progressbar.setMax(100);
        // The client is installed before loadUrl so that the first page's start and finish events
        // reach the progress bar.
        initWebViewClient(progressbar);


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the intent title on every page load, including
                // later in-page navigations.
                navBarLayout.setTitle(title);
            }

            public void onProgressChanged(WebView view, int progress) {
                progressbar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });

        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the WebView history first and leaves the activity only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initTitle(NavBarLayout titleBar) {
        titleBar.setHomeBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else
                    finish();
            }
        });
        super.initTitle(titleBar);
    }

    @Override
    protected void onPause() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads the current page each time the activity comes to the foreground, so the content
        // is fetched again after returning from another screen.
        mWebView.reload();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy(). mWebView is then set to null,
        // which makes the onPageFinished guard skip any callback that arrives late.
        ViewGroup parent = (ViewGroup)mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setVisibility(View.GONE);
        mWebView.stopLoading();

        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    protected void initWebViewClient(final ProgressBar progressbar) {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted link gets the same query parameters as the first url and loads
                // in this WebView; returning true tells the WebView that the app has handled the
                // navigation.
                mCurrentUrl = checkWebUrlScreenWidth(url);
                view.loadUrl(mCurrentUrl);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checks that onDestroy has not yet set mWebView to null before touching the
                // views.
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an in-page navigation sets mCurrentUrl; otherwise keep the intent url on restore
        if (mCurrentUrl != null) {
            outState.putString("url", mCurrentUrl);
        }
    }


    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    private static boolean isGenshuixueHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Urls without a host, or with any scheme other than https, never get the token cookie.
        if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(UrlConstainer.getMHost()).getHost());
    }

    protected String checkWebUrlScreenWidth(String url) {
        // Urls not starting with "http" are returned unchanged. sw is the width in
        // density-independent units: with screenWidth 1080 and density 3, sw is 360 and pw is
        // 1080.
        if (url.startsWith("http")) {
            int screenWidth = (int) (AppConfig.screenWidth / AppConfig.screenDensity);
            int pixelWidth = AppConfig.screenWidth;
            String net = null;
            // Wi-Fi maps to "wifi" and mobile to "3G"; any other network type leaves net null, so
            // no net parameter is added.
            switch (AppContext.networkState.getNetworkType()) {
                case NetworkState.NETWORK_WIFI:
                    net = "wifi";
                    break;
                case NetworkState.NETWORK_MOBILE:
                    net = "3G";
                    break;
            }

            try {
                BJUrl bjUrl = BJUrl.parse(url);
                if (bjUrl != null) {
                    // With no parsed parameters, "?sw=" opens the query; with parameters but no
                    // sw, "&sw=" is appended; an existing sw is left alone. A null parse or an
                    // exception also falls back to "?sw=".
                    if (bjUrl.getParameters() == null || bjUrl.getParameters().isEmpty()) {
                        url += "?sw=" + screenWidth;
                    } else {
                        if (!bjUrl.getParameters().containsKey("sw")) {
                            url += "&sw=" + screenWidth;
                        }
                    }
                } else {
                    url += "?sw=" + screenWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
                url += "?sw=" + screenWidth;
            }

            // pw and net always follow with "&". A url with no query becomes
            // "…?sw=360&pw=1080&net=wifi" on Wi-Fi.
            url += "&pw=" + pixelWidth;

            if (net != null) {
                url += "&net=" + net;
            }
        }
        return url;
    }
}
