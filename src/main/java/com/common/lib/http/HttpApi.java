/*
 * Contract that AbstractHttpApi builds on. configCommonParams supplies pairs added to every POST
 * body; handleError returning true tells the default request path not to call its listener.
 */
package com.common.lib.http;

import com.common.lib.http.exception.ParseException;

import java.io.IOException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：网络请求接口
 */
public interface HttpApi {

    /**
     * Log tag for every request and response line.
     */
    final static String TAG = "HttpApi";

    public List<BasicNameValuePair> configCommonParams(RequestParams params);

    public HttpCall doHttpRequest(RequestParams params, HttpFileListener httpListener) throws IOException;

    /**
     * 执行网络请求
     *
     * @param params
     *            请求参数
     * @param httpListener
     *            请求回调
     * @throws ParseException
     * @throws IOException
     */
    public HttpCall doHttpRequest(RequestParams params, HttpListener httpListener)
            throws ParseException, IOException;

    public boolean handleError(int code, String message, RequestParams params);

}
