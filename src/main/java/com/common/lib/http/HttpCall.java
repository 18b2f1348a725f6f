package com.common.lib.http;

import com.squareup.okhttp.Call;

/**
 * Handle of a request. call stays null when no request was sent (e.g. a fresh age period), and
 * cancel() then does nothing.
 */
public class HttpCall {

    public Call call;

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
