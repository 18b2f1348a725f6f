package com.common.lib.http;

/**
 * Result of a default request; called on OkHttp's thread.
 */
public interface HttpListener {

    void onSucceed(HttpResponse result, RequestParams params);

    void onFailure(int code, String message, RequestParams params);
}
