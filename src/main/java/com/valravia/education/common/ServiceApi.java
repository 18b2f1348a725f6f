/*
 * Singleton HTTP client for the teacher app that adds common parameters and a signature to
 * requests and keeps the auth token. doHttpRequest first checks the token; when it is empty,
 * fetchAnonymityKey requests an anonymous token, stores it in authToken, then re-sends the
 * original request. configCommonParams adds app, device and token fields and signs the request URL
 * with the token, a fresh timestamp and appKey via computeSignaute. handleError turns session
 * errors into a logoff.
 */
package com.valravia.education.common;

import android.os.Build;
import android.text.TextUtils;

import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.utils.MD5;
import com.common.lib.common.Logger;
import com.common.lib.http.AbstractHttpApi;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 描述:老师的服务端请求代理
 * <p/>
 */
public class ServiceApi extends AbstractHttpApi {

    /**
     * Server error codes that mean the session is no longer usable; handleError logs the user off
     * for each of them.
     */
    public static final int ERROR_ANOTHER_LOGIN = 1003;
    public static final int ERROR_OAUTH_TOKEN_BROKEN = 1004;
    public static final int ERROR_NEED_REFRESH_OAUTH_TOKEN = 1005;
    private static ServiceApi instance;
    /**
     * Empty array used only as the monitor for getInstance.
     */
    private static byte[] mLock = new byte[]{};
    private String appKey = "YOUR_APP_KEY";
    /**
     * Null or empty until setAuthToken runs or the anonymous-token request fills it; while empty,
     * default requests trigger that fetch first.
     */
    private String authToken;

    private ServiceApi() {
    }

    public static ServiceApi getInstance() {
        // Creation and return happen under one lock, so concurrent first calls get the same
        // instance.
        synchronized (mLock) {
            if (instance == null) {
                instance = new ServiceApi();
            }
            return instance;
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public List<BasicNameValuePair> configCommonParams(RequestParams params) {
        String token = this.authToken;
        String os = "android" + String.valueOf(Build.VERSION.SDK_INT);
        StringBuffer platform = new StringBuffer();
        platform.append("android-").append(Build.MANUFACTURER).append(":").append(Build.MODEL);

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // Each optional value is added only when non-null, and it is URL-encoded; platform reads
        // like android-MANUFACTURER:MODEL and os like android30 for SDK level 30.
        if (AppConfig.APP_VERSION_NAME != null) {
            paramList.add(new BasicNameValuePair("version", URLEncoder.encode(AppConfig
                    .APP_VERSION_NAME)));
        }
        if (AppConfig.APP_CHANNEL != null) {
            paramList.add(new BasicNameValuePair("channel", URLEncoder.encode(AppConfig
                    .APP_CHANNEL)));
        }
        if (AppConfig.APP_CHANNEL_ID != null) {
            paramList.add(new BasicNameValuePair("cid", URLEncoder.encode(AppConfig
                    .APP_CHANNEL_ID)));
        }
        if (AppConfig.UUID != null) {
            paramList.add(new BasicNameValuePair("uuid", URLEncoder.encode(AppConfig.UUID)));
        }
        if (platform != null) {
            paramList.add(new BasicNameValuePair("platform", URLEncoder.encode(platform.toString())));
        }
        if (os != null) {
            paramList.add(new BasicNameValuePair("os", URLEncoder.encode(os)));
        }
        if (DeviceInfo.IMEI != null) {
            paramList.add(new BasicNameValuePair("l_imei", URLEncoder.encode(DeviceInfo.IMEI)));
        }
        if (DeviceInfo.MAC != null) {
            paramList.add(new BasicNameValuePair("l_mac", URLEncoder.encode(DeviceInfo.MAC)));
        }

        paramList.add(new BasicNameValuePair("app_type", String.valueOf(3)));

        // A missing token is sent as an empty string, and that same value goes into the signature,
        // so the signature covers exactly what is sent.
        token = token == null ? "" : token;
        paramList.add(new BasicNameValuePair("auth_token", token));

        // The timestamp is read once and used both as a parameter and in the signature, so the two
        // agree.
        String timestamp = String.valueOf(System.currentTimeMillis());

        paramList.add(new BasicNameValuePair("timestamp", timestamp));
        String signature = computeSignaute(params.getUrl(), token, timestamp, appKey);
        paramList.add(new BasicNameValuePair("signature", signature));
        return paramList;
    }

    @Override
    public HttpCall doHttpRequest(final RequestParams params, final HttpListener listener) {
        HttpCall call = null;
        // When fetchAnonymityKey starts a token request it returns true and this method returns
        // null; the caller's listener is then served by the request re-sent after the token
        // arrives.
        if (!fetchAnonymityKey(params, listener)) {
            call = executeDeafultRequest(params, listener);
        }
        return call;
    }

    @Override
    public HttpCall doHttpRequest(final RequestParams params, HttpFileListener listener) {
        // File requests skip the token check and go straight to executeFileRequest.
        return executeFileRequest(params, listener);
    }

    public boolean fetchAnonymityKey(final RequestParams params, final HttpListener listener) {
        boolean refreshAnonymityKey = false;
        // Only a null or empty token triggers the fetch; the token request goes through
        // executeDeafultRequest directly, not doHttpRequest, so it does not re-enter this check.
        if (TextUtils.isEmpty(authToken)) {
            RequestParams tokenParams = new RequestParams();
            tokenParams.setHttpMethod(RequestParams.HttpMethod.POST);
            tokenParams.setUrl(UrlConstainer.anonymousTokenUrl);
            executeDeafultRequest(tokenParams, new HttpListener() {
                @Override
                public void onSucceed(HttpResponse result, RequestParams param) {
                    MobclickAgent.onEvent(AppContext.getInstance(), UMengEvent.event_007.eventName);
                    // The token is stored before doHttpRequest is called again, so the retry
                    // passes the check and executes normally.
                    authToken = result.getResultJSONObject().getString("auth_token");
                    doHttpRequest(params, listener);
                }

                @Override
                public void onFailure(int code, String message, RequestParams param) {
                    MobclickAgent.onEvent(AppContext.getInstance(), UMengEvent.event_008.eventName);
                    // A failed token fetch is reported to the original request's listener, so the
                    // caller still gets a result.
                    listener.onFailure(code, message, param);
                }
            });
            refreshAnonymityKey = true;
        }
        return refreshAnonymityKey;
    }

    @Override
    public boolean handleError(int code, String message, RequestParams param) {
        // Returns true only for the three session codes, after logging off and showing the server
        // message; other codes return false, leaving them to the caller.
        boolean isHandled = true;
        Logger.d("HttpApi", "HttpResponse > handleError [url=" + param.getUrl() + " code=" + code
                + " message=" + message + "]");
        switch (code) {
            case ERROR_ANOTHER_LOGIN:
            case ERROR_OAUTH_TOKEN_BROKEN:
            case ERROR_NEED_REFRESH_OAUTH_TOKEN:
                AppContext.getInstance().onLogoff(true);
                ToastUtils.showShortToast(AppContext.getInstance(), message);
                break;
            case 2:
                ToastUtils.showShortToast(AppContext.getInstance(), message);
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    public String computeSignaute(String api, String authToken, String timestamp, String appKey) {

        StringBuffer apiGroup = new StringBuffer();
        String apiName = "";
        int protocolEnd = api.indexOf("://") + 3;
        if (protocolEnd > 0) {
            int begin = api.indexOf('/', protocolEnd);
            int end = api.indexOf("?", begin);
            // Without a query string, end falls back to the full length, so the last segment runs
            // to the end of the URL.
            if (end <= 0) {
                end = api.length();
            }
            while (begin < end && begin > protocolEnd) {
                int newBegin = api.indexOf('/', begin + 1);
                // indexOf returns -1 once no slash follows, which ends the loop with begin on the
                // last slash before the name.
                if (newBegin <= begin) {
                    break;
                }
                apiGroup.append(api.subSequence(begin + 1, newBegin));
                begin = newBegin;
            }
            apiName = api.substring(begin + 1, end);
        }

        StringBuffer signautebuffer = new StringBuffer();
        String apiGroupString = apiGroup.toString();
        // A null token is hashed as empty, the same way configCommonParams sends it.
        signautebuffer
                .append(authToken == null ? "" : authToken)
                .append(apiGroupString)
                .append(apiName)
                .append(timestamp)
                .append(appKey);
        return MD5.getMD5(signautebuffer.toString());
    }

}
