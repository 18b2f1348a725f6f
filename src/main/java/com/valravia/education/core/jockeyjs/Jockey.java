/*
 * Declares a bridge between native code and a WebView: it configures a view, checks hosts through
 * a validate listener, sends typed events with an optional payload and callback, triggers a
 * callback by numeric id, and registers or removes handlers for each event type.
 */
package com.valravia.education.core.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {

    public interface OnValidateListener {

        boolean validate(String host);
    }

    public void configure(WebView webview);

    public void setWebViewClient(WebViewClient client);

    public void setOnValidateListener(OnValidateListener listener);

    public void send(String type, WebView webview, Object payload,
            JockeyCallback callback);

    public void send(String type, WebView webview, JockeyCallback callback);

    public void send(String type, WebView webview, Object payload);

    public void send(String type, WebView webview);

    public void triggerCallbackOnWebView(WebView webview, int id);

    public void on(String type, JockeyHandler... handlers);

    public void off(String type);

    public boolean handles(String type);
}
