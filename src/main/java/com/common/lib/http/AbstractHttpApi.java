/*
 * Sends HTTP requests through a shared OkHttp client and turns each outcome into a listener
 * callback. executeDeafultRequest may skip a request whose cache age has not run out. Otherwise it
 * upgrades the URL to https when asked, builds a GET query or a POST form or multipart body, and
 * parses a successful reply as an HttpResponse envelope. Subclasses supply configCommonParams,
 * whose pairs join every POST body, and handleError, which sees each failure first and stops the
 * listener being told when it returns true. executeFileRequest streams a download to its listener
 * and reports progress through a wrapping response body.
 */
package com.common.lib.http;

import com.alibaba.fastjson.JSON;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.common.Logger;
import com.common.lib.common.NetworkState;
import com.common.lib.http.period.AgePeriod;
import com.common.lib.http.period.AgePeriodManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractHttpApi implements HttpApi {

    private static final int TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 30;
    /**
     * Built once per instance and used by every default request; file downloads run on a clone, so
     * their interceptor stays off this client.
     */
    protected OkHttpClient client;

    public AbstractHttpApi() {
        client = createHttpClient();
    }

    /**
     * Returns true only when the request has an age period, the timestamp AgePeriodManager holds
     * for its URL is nonzero, and that timestamp is still within the period. Example: timestamp
     * 1000, period.age 500 and clock 1400 give 1500 > 1400, so the result is true and the request
     * is skipped; at clock 1500 it is false. period.age is added to a millisecond clock, so it is
     * read as milliseconds.
     */
    private boolean verifyAge(RequestParams request) {
        boolean result = false;
        AgePeriod period = request.getAge();
        if (period != null) {
            String url = request.getUrl();
            long age = AgePeriodManager.getAgeTimestamp(url);
            // Zero is treated as no earlier success for this URL, so the request goes ahead.
            if (age == 0) {
                Logger.d(HttpApi.TAG, "verifyAge > age : " + age);
            } else if (age + period.age <= System.currentTimeMillis()) {
                Logger.d(HttpApi.TAG, "verifyAge > age : " + age + "age + period.age <= System.currentTimeMillis()");
            } else {
                Logger.d(HttpApi.TAG, "verifyAge > age : " + age + "XXXXXX");
                result = true;
            }
        }
        return result;
    }

    /**
     * When the cached age is still fresh this returns at once with an HttpCall whose call is not
     * set, and no listener method runs. Otherwise the request is queued and the returned HttpCall
     * holds the OkHttp call. Listener methods run later on OkHttp's callback thread, not the
     * caller's.
     */
    public HttpCall executeDeafultRequest(final RequestParams params, final HttpListener listener) {

        if (params.getAge() != null) {
            if (verifyAge(params)) {
                Logger.d(HttpApi.TAG, "HttpRequest | verifyAge  > quit request " + params.getUrl());
                return new HttpCall();
            }
            Logger.d(HttpApi.TAG, "HttpRequest | verifyAge  > execute request " + params.getUrl());
        }

        // Must run before any URL is read below, since it may rewrite the stored URL from http to
        // https.
        params.verifySecurity();
        Logger.d(HttpApi.TAG, "HttpRequest | " + params.toString());

        Request.Builder requestBuilder;
        if (params.method == RequestParams.HttpMethod.POST) {
            requestBuilder = new Request.Builder().url(params.getUrl());
            // POST sends the request params and the common params in the body; the URL stays bare.
            RequestBody body = createRequestBody(params);
            requestBuilder.post(body);
        } else {
            String urlWithParams = params.getUrlWithParams();
            getUrlWithCommonString(urlWithParams, params);
            // GET sends only the request's own params, as a query string; with no params the URL
            // goes out unchanged.
            requestBuilder = new Request.Builder().url(params.getUrlWithParams());
        }

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseContent = response.body().string();

                    Logger.i(HttpApi.TAG, "HttpResponse | response.code() " + response.code() + response.message() + " responseContent : " + responseContent);
                    HttpResponse result = null;
                    try {
                        result = JSON.parseObject(responseContent, HttpResponse.class);
                    } catch (Exception e) {
                        Logger.e(TAG, e.fillInStackTrace());
                        if (listener != null) {
                            // A reply that looks like a JSON object but fails to parse is reported
                            // as a parse error; anything else, such as an HTML page, counts as a
                            // server error. result stays null, so nothing below runs.
                            String content = responseContent.trim();
                            if(content.startsWith("{")&&content.endsWith("}")){
                                listener.onFailure(HttpResponse.RESPONSE_ERROR_PARSE, "数据解析错误!", params);
                            }else {
                                listener.onFailure(HttpResponse.RESPONSE_ERROR_SERVER, "服务器异常!", params);
                            }
                        }
                    }
                    if (result != null) {
                        Logger.i(HttpApi.TAG, "HttpResponse | " + result.toString());
                        // Only code RESPONSE_OK counts as success. The age timestamp is recorded
                        // for the URL only then, and only for a positive period, so failed replies
                        // never suppress later requests.
                        if (result.code == HttpResponse.RESPONSE_OK) {
                            if (params.getAge() != null && params.getAge().age > 0) {
                                AgePeriodManager.putAge(params.getUrl(), params.getAge());
                            }
                            if (listener != null) {
                                listener.onSucceed(result, params);
                            }
                        } else {
                            // handleError sees the failure first; when it returns true the
                            // listener is not called.
                            if (!handleError(result.code, result.message, params)) {
                                if (listener != null) {
                                    listener.onFailure(result.code, result.message, params);
                                }// else, UI will never update
                            }
                        }
                    }
                } else {

                    int networkType = IAppContext.networkState.getNetworkType();
                    // NETWORK_NONE reports the disconnect code. Any other type passes the HTTP
                    // status to handleError.
                    if (networkType == NetworkState.NETWORK_NONE) {
                        String message = "当前网络不可用, 请检查网络连接";
                        if (!handleError(HttpResponse.RESPONSE_ERROR_NETWORK_DISCONNECT, message, params)) {
                            if (listener != null) {
                                listener.onFailure(HttpResponse.RESPONSE_ERROR_NETWORK_DISCONNECT, message, params);
                            }
                        }
                    } else {
                        if (!handleError(response.code(), response.message(), params)) {
                            if (listener != null) {
                                Logger.e(response.message());
                                // The listener gets a fixed message; the server's status text is
                                // only logged.
                                listener.onFailure(response.code(), "系统出现错误，请稍候重试", params);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                int networkType = IAppContext.networkState.getNetworkType();
                if (networkType == NetworkState.NETWORK_NONE) {
                    // handleError receives the exception text, while the listener gets a fixed
                    // user message.
                    if (!handleError(HttpResponse.RESPONSE_ERROR_NETWORK_DISCONNECT, e.getMessage(), params)) {
                        if (listener != null) {
                            listener.onFailure(HttpResponse.RESPONSE_ERROR_NETWORK_DISCONNECT, "当前网络不可用, 请检查网络连接", params);
                        }
                    }
                } else {
                    if (!handleError(HttpResponse.RESPONSE_ERROR_SERVER, e.getMessage(), params)) {
                        if (listener != null) {
                            listener.onFailure(HttpResponse.RESPONSE_ERROR_SERVER, "系统出现错误，请稍候重试", params);
                        }
                    }
                }
            }
        });
        HttpCall httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }

    /**
     * Unlike the default path, this makes no age check, and handleError cannot stop the listener:
     * on failure both are always called. listener is used without a null check, so it must not be
     * null.
     */
    public HttpCall executeFileRequest(final RequestParams params, final HttpFileListener listener) {
        params.verifySecurity();
        Logger.i(HttpApi.TAG, "HttpRequest | " + params.toString());
        Request request = new Request.Builder().url(params.getUrl()).build();
        // progress interceptor only for this download, so it does not pile up on the shared client
        OkHttpClient fileClient = client.clone();
        // A network interceptor wraps the body, so every read the listener makes is counted by
        // ProgressResponseBody.
        fileClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        });
        Call call = fileClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                Logger.i(HttpApi.TAG, params.toString());
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    long contentLength = response.body().contentLength();
                    Logger.i(HttpApi.TAG, "Response contentLength : " + contentLength);

                    // The stream is closed as soon as onResponse returns, so the listener must
                    // read all it needs inside that call.
                    listener.onResponse(contentLength, is, params);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    handleError(response.code(), response.message(), params);
                    listener.onFailure(response.code(), response.message(), params);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // No response arrived, so code -1 goes to both handleError and the listener, along
                // with the exception text.
                handleError(-1, e.getMessage(), params);
                listener.onFailure(-1, e.getMessage(), params);
            }
        });
        HttpCall httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }

    /**
     * Static, so a client with the same timeouts can be built without an instance; connects and
     * writes time out after 10 seconds, reads after 30.
     */
    public static final OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return client;
    }

    /**
     * Uses multipart when any file is attached, otherwise URL-encoded form fields. Request params
     * go first, then the pairs from configCommonParams, then the files. A key present in both
     * lists is sent twice rather than replaced.
     */
    public RequestBody createRequestBody(RequestParams params) {
        RequestBody body = null;
        if (params.isMultipart()) {
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MultipartBuilder.FORM);
            List<BasicNameValuePair> valuePairs = params.getParamsList();

            for (BasicNameValuePair pair : valuePairs) {
                builder.addFormDataPart(pair.getName(), pair.getValue());
            }
            List<BasicNameValuePair> commons = configCommonParams(params);
            for (BasicNameValuePair pair : commons) {
                builder.addFormDataPart(pair.getName(), pair.getValue());
            }
            Logger.i(HttpApi.TAG, "HttpRequest | Common params[ url=" + params.getUrl() + ", " + getParamsString(commons) + "]");
            ConcurrentHashMap<String, RequestParams.FileWrapper> fileList = params.getFileList();
            for (Map.Entry<String, RequestParams.FileWrapper> entry : fileList.entrySet()) {
                RequestParams.FileWrapper wrapper = entry.getValue();
                // Each file part is named by its map key and carries the wrapper's file name and
                // content type; the file itself is read when the body is written, not here.
                builder.addFormDataPart(entry.getKey(), wrapper.fileName, RequestBody.create(wrapper.contentType, wrapper.file));
                Logger.i(HttpApi.TAG, "HttpRequest | File params[ contentType=" + wrapper.contentType.toString() +
                        ", filePath=" + wrapper.file.getPath() + "]");
            }
            body = builder.build();
            // The pairs are already in the builder, so clearing the list leaves the built body
            // unchanged.
            commons.clear();
        } else {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            List<BasicNameValuePair> valuePairs = params.getParamsList();
            for (BasicNameValuePair pair : valuePairs) {
                builder.add(pair.getName(), pair.getValue());
            }
            List<BasicNameValuePair> commons = configCommonParams(params);
            for (BasicNameValuePair pair : commons) {
                builder.add(pair.getName(), pair.getValue());
            }
            Logger.i(HttpApi.TAG, "HttpRequest | Common params[" + "url=" + params.getUrl() + " " + getParamsString
                    (commons) + "]");
            body = builder.build();
            commons.clear();
        }
        return body;
    }

    /**
     * Appends the request's params with '?' when the URL has no query yet, otherwise with '&'.
     * Example: "/a" with k=v gives "/a?k=v", and "/a?x=1" gives "/a?x=1&k=v".
     */
    private String getUrlWithCommonString(String url, RequestParams params) {
        List<BasicNameValuePair> paramsList = params.getParamsList();
        String paramsString = getParamsString(paramsList);
        if (url.indexOf("?") == -1) {
            url = url + "?" + paramsString;
        } else {
            url = url + "&" + paramsString;
        }
        Logger.d(TAG, "url with common string:" + url);
        return url;
    }

    private String getParamsString(List<BasicNameValuePair> paramsList) {
        // Form-encodes as UTF-8 and joins the pairs with '&'; for example the pair (q, "a b")
        // becomes "q=a+b".
        return URLEncodedUtils.format(paramsList, "UTF-8");
    }

    /**
     * Wraps a download body so each read reports progress to the listener while the bytes pass
     * through unchanged.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final HttpFileListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, HttpFileListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Example for a 10000-byte body read as 8192, then 1808, then -1: onProgress
                    // gets (8192, 10000, false), then (10000, 10000, false), then (10000, 10000,
                    // true). The total is -1 when the server sent no length.
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counting stream and the
            // count never restarts.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }
    }

}
