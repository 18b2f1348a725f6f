/*
 * Builds the account-related HTTP requests: register, logon, SMS codes, feedback, push info, the
 * country phone list and password reset. Each method fills a fresh RequestParams with a method, a
 * URL and form fields, then passes it to ServiceApi.getInstance().doHttpRequest. Some methods take
 * the caller's HttpListener and return the HttpCall. The others attach their own listener, which
 * turns the outcome into an AppContext broadcast or only logs it. Several methods read the static
 * AppConfig fields baiduUid, baiduCid and isDebug at call time, so their values then decide which
 * fields and settings a request gets.
 */
package com.valravia.education.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.valravia.education.common.AppConfig;
import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

public class UserApi
{
    /**
     * Returns the HttpCall from doHttpRequest, and the result reaches the caller through
     * httpCallBack. The invite code is optional: null or empty leaves out the "code" field.
     */
    public static HttpCall requestRegister(String phoneNum, String password, String sms_code, String invateCode, HttpListener httpCallBack)
    {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.registerUrl);

        params.put("mobile", phoneNum);
        params.put("password", password);
        params.put("verifycode", sms_code);
        params.put("app_type", "QA");
        // baiduUid and baiduCid are sent only when non-empty, so a registration made before they
        // are known simply lacks them. setPushInfo is the separate call that sends this pair.
        if (!TextUtils.isEmpty(AppConfig.baiduUid))
        {
            params.put("baidu_uid", AppConfig.baiduUid);
        }
        if (!TextUtils.isEmpty(AppConfig.baiduCid))
        {
            params.put("baidu_cid", String.valueOf(AppConfig.baiduCid));
        }

        // FLAG and PHONE go on params.paramBundle instead of through put(). Each HttpListener
        // callback receives a RequestParams, which is where a handler can find such values.
        params.paramBundle.putBoolean(BUNDLE_KEY.FLAG, true);
        // Security is turned on only when AppConfig.isDebug is false. AppConfig.initEnvironment
        // leaves isDebug false, so after AppConfig.init these requests have security set.
        if (!AppConfig.isDebug)
        {
            params.setSecurity(true);
        }

        if (!TextUtils.isEmpty(invateCode))
        {
            params.put("code", invateCode);
        }

        params.paramBundle.putString(BUNDLE_KEY.PHONE, phoneNum);

        return ServiceApi.getInstance().doHttpRequest(params, httpCallBack);
    }

    /**
     * Logon sends the account under "value", not "mobile", and the account is also stored as PHONE
     * on paramBundle. The HttpCall is returned for the caller to keep.
     */
    public static HttpCall requestLogon(String account, String pwd, HttpListener httpCallBack)
    {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.logonUrl);

        params.put("value", account);
        params.put("password", pwd);
        params.put("app_type", "QA");
        // usertype is sent as the string "2" on every logon.
        params.put("usertype", String.valueOf(2));

        if (!TextUtils.isEmpty(AppConfig.baiduUid))
        {
            params.put("baidu_uid", AppConfig.baiduUid);
        }
        if (!TextUtils.isEmpty(AppConfig.baiduCid))
        {
            params.put("baidu_cid", AppConfig.baiduCid);
        }
        if (!AppConfig.isDebug)
        {
            params.setSecurity(true);
        }

        params.paramBundle.putString(BUNDLE_KEY.PHONE, account);
        return ServiceApi.getInstance().doHttpRequest(params, httpCallBack);
    }

    /**
     * The caller supplies the whole URL, so one method serves every SMS-code endpoint. The
     * HttpCall from doHttpRequest is dropped here, so the caller has no handle to the request.
     */
    public static void requestSMSCode(String urlStr, String phoneNum, String inviteCode, int isVoice, HttpListener httpCallBack)
    {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(urlStr);

        params.put("mobile", phoneNum);
        if (!TextUtils.isEmpty(inviteCode))
        {
            params.put("code", inviteCode);
        }
        // The int is sent as text: isVoice 1 becomes "1" and 0 becomes "0".
        params.put("voice", String.valueOf(isVoice));

        ServiceApi.getInstance().doHttpRequest(params, httpCallBack);
    }
    /***
     * 检测短信验证码
     * @param phone 手机号
     * @param smscode 短信验证码
     * @param httpCallBack
     */
    public static void requestCheckSmsCode(String phone, String smscode , HttpListener httpCallBack){
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.checkSmsCodeUrl);
        // This endpoint takes the code under "smscode". requestVerifyRegisterSmsCode sends its
        // code under "code".
        params.put("mobile", phone);
        params.put("smscode", smscode);
        ServiceApi.getInstance().doHttpRequest(params, httpCallBack);

    }

    /**
     * 注册验证码检测
     * @param phone
     * @param smscode
     * @param httpCallBack
     */
    public static void requestVerifyRegisterSmsCode(String phone, String smscode , HttpListener httpCallBack){
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.verifyRegisterSMSCodeUrl);
        params.put("mobile", phone);
        params.put("code", smscode);
        ServiceApi.getInstance().doHttpRequest(params, httpCallBack);

    }

    /**
     * This method takes no listener. The result only reaches the app as an ACTION_FEEDBACK_SEND
     * broadcast: TYPE_SUCCEED on success, TYPE_FAILED on failure. errMsg is not passed on.
     */
    public static void requestSendMessage(String content, String userName)
    {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.feedbackRequestSendMessage);
        params.put("content", content);
        params.put("contact_info", userName);

        // The listener is anonymous and built here, so no caller can observe this request except
        // by receiving the broadcast.
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener()
        {

            @Override
            public void onSucceed(HttpResponse result, RequestParams params)
            {

                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_FEEDBACK_SEND, NOTIFY_TYPE.TYPE_SUCCEED);
            }

            @Override
            public void onFailure(int error, String errMsg, RequestParams params)
            {

                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_FEEDBACK_SEND, NOTIFY_TYPE.TYPE_FAILED);
            }
        });
    }

    public static HttpCall setPushInfo(String baiduUid, String baiduCid)
    {
        // If either value is null or empty, nothing is sent and an unsent new HttpCall is
        // returned. Callers therefore get a non-null object in that case too.
        if (TextUtils.isEmpty(baiduUid) || TextUtils.isEmpty(baiduCid))
        {
            return new HttpCall();
        }

        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.pushInfo);

        params.put("baidu_uid", baiduUid);
        params.put("baidu_cid", baiduCid);

        // The outcome is only logged, and neither result reaches any caller.
        return ServiceApi.getInstance().doHttpRequest(params, new HttpListener()
        {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params)
            {
                Logger.d("set pushInfo succeed");
            }

            @Override
            public void onFailure(int error, String errMsg, RequestParams params)
            {
                Logger.e("set pushInfo error");
            }
        });
    }

    /**
     * 获取国家手机号列表
     *
     * @param httpCallBack
     * @return
     */
    public static HttpCall requestCountryPhonNumList(HttpListener httpCallBack)
    {
        // No HTTP method is set, so the RequestParams default applies. The URL is a fixed literal
        // rather than a UrlConstainer field.
        RequestParams params = new RequestParams();
        // 正式官网地址
        params.setUrl("http://api.app.example/resource/countryMobile");
        return ServiceApi.getInstance().doHttpRequest(params, httpCallBack);
    }

    /**
     * 忘记密码获取短信验证码
     */

    public static void getSecurityCodeForForgetPassword(String phone)
    {
        // Returns nothing: a screen learns the outcome by listening for
        // ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD.
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.GET_SECURITY_CODE_FOR_FORGET_PASSWORD);
        params.put("mobile", phone);
        // Uses the same TYPE_SUCCEED/TYPE_FAILED pair as feedback. On failure the broadcast also carries
        // errMsg under BUNDLE_KEY.MESSAGE.
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener()
        {

            @Override
            public void onSucceed(HttpResponse result, RequestParams params)
            {
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD,
                        NOTIFY_TYPE.TYPE_SUCCEED);
                Logger.d("get securityCode succeed  for forget password");
            }

            @Override
            public void onFailure(int error, String errMsg, RequestParams params)
            {
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY.MESSAGE, errMsg);
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD,
                        NOTIFY_TYPE.TYPE_FAILED, bundle);
                Logger.e("get securityCode error for forget password");
            }
        });
    }

    /**
     * 忘记密码根据手机号设置密码
     *
     * @param mobilePhone
     * @param password
     * @param verifyCode
     */

    public static void requestSetPasswordByMobilePhoneNumber(String mobilePhone, String password,
                                                             String verifyCode)
    {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.SET_PASSWORD_BY_MOBILE_PHONE_NUMBER);
        params.put("mobile", mobilePhone);
        params.put("password", password);
        // The code field is named "verify_code" here, while requestRegister uses "verifycode".
        params.put("verify_code", verifyCode);
        // Mirrors getSecurityCodeForForgetPassword, but under
        // ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER: TYPE_SUCCEED on success, TYPE_FAILED plus
        // errMsg under BUNDLE_KEY.MESSAGE on failure.
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener()
        {

            @Override
            public void onSucceed(HttpResponse result, RequestParams params)
            {
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER,
                        NOTIFY_TYPE.TYPE_SUCCEED);
                Logger.d("set password succeed");
            }

            @Override
            public void onFailure(int error, String errMsg, RequestParams params)
            {
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY.MESSAGE, errMsg);
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER,
                        NOTIFY_TYPE.TYPE_FAILED, bundle);
                Logger.e("set password error");
            }
        });
    }
}
