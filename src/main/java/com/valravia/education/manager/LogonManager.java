package com.valravia.education.manager;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.valravia.education.api.UserApi;
import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.appcompat.AbstractManager;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

/**
 * Logon and register by phone number. Both end the same way: on success the account is logged on
 * (AppContext.onLogon) before ACTION_LOGON or ACTION_REGISTER goes out with TYPE_SUCCEED; on failure
 * the server's message is shown and the action goes out with TYPE_FAILED and "message".
 */
public class LogonManager extends AbstractManager {
    private final static Object mLock = new Object();

    private static LogonManager mInstance;

    public static LogonManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new LogonManager();
            }
        }
        return mInstance;
    }

    /**
     * Returns the request's call, so the caller can cancel it.
     */
    public HttpCall logon(String account, String password) {
        return UserApi.requestLogon(account, password, mLogonListener);
    }

    public HttpCall register(String phone, String password, String verifyCode, String inviteCode) {
        return UserApi.requestRegister(phone, password, verifyCode, inviteCode, mLogonListener);
    }

    private final HttpListener mLogonListener = new HttpListener() {
        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            JSONObject json = result.getResultJSONObject();
            String token = json.getString("auth_token");
            UserAccount userAccount = result.parse(json.getJSONObject("user"), UserAccount.class);
            // Logged on before the broadcast, so receivers already see the account.
            AppContext.getInstance().onLogon(token, userAccount);
            AppContext.getBroadcast().sendBroadcast(getAction(params), NOTIFY_TYPE.TYPE_SUCCEED);
            Logger.d(getAction(params) + " succeed");
        }

        @Override
        public void onFailure(int code, String message, RequestParams params) {
            // The logon and register screens show nothing on failure, so the message is shown here.
            ToastUtils.showLongToast(AppContext.getInstance(), message);
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY.MESSAGE, message);
            bundle.putInt(BUNDLE_KEY.CODE, code);
            AppContext.getBroadcast().sendBroadcast(getAction(params), NOTIFY_TYPE.TYPE_FAILED, bundle);
            Logger.e(getAction(params) + " error: " + message);
        }
    };

    /**
     * UserApi.requestRegister marks its request with FLAG; a logon request has none.
     */
    private static String getAction(RequestParams params) {
        return params.paramBundle.getBoolean(BUNDLE_KEY.FLAG, false) ? NOTIFY_ACTION.ACTION_REGISTER
                : NOTIFY_ACTION.ACTION_LOGON;
    }
}
