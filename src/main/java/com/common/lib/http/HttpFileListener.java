package com.common.lib.http;

import java.io.InputStream;

/**
 * Result of a file request; called on OkHttp's thread. The stream must be read inside
 * onResponse.
 */
public interface HttpFileListener {

    void onResponse(long size, InputStream is, RequestParams params);

    /**
     * current bytes read so far, total the content length (-1 when unknown), done on the last read.
     */
    void onProgress(long current, long total, boolean done);

    void onFailure(int code, String message, RequestParams params);
}
