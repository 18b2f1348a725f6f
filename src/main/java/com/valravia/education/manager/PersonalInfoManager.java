/*
 * Keeps the student's profile current through two requests, a plain fetch and an update. Both end
 * in updateAccount, which copies the parsed UserAccount into AppContext.userAccount and the
 * settings stores. Each then sends one broadcast whose action and type are chosen by the caller of
 * the private requestInfoData. When an update reply carries no user, a second fetch runs and
 * reports under the update's action and type, so listeners of ACTION_UPDATE_ME_INFO get one result
 * either way.
 */
package com.valravia.education.manager;

import android.os.Bundle;

import com.valravia.education.api.PersonalInfoApi;
import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.appcompat.AbstractManager;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

/**
 * The logged-on student's profile: fetched and changed on the server, then kept in
 * AppContext.userAccount, userSetting and commonSetting.
 */
public class PersonalInfoManager extends AbstractManager {
    private final static Object mLock = new Object();

    private static PersonalInfoManager mInstance;

    public static PersonalInfoManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new PersonalInfoManager();
            }
        }
        return mInstance;
    }

    /**
     * Fetches the profile; ACTION_GET_ME_INFO TYPE_SUCCEED once it is stored (TYPE_FAILED with "message"
     * on failure).
     */
    public HttpCall requestInfoData() {
        // The public fetch reports under its own action with TYPE_SUCCEED; the update path reuses
        // the same request with ACTION_UPDATE_ME_INFO and TYPE_UPDATE.
        return requestInfoData(NOTIFY_ACTION.ACTION_GET_ME_INFO, NOTIFY_TYPE.TYPE_SUCCEED);
    }

    /**
     * Sends the changed fields; ACTION_UPDATE_ME_INFO TYPE_UPDATE once the account is up to date
     * (TYPE_FAILED with "message" on failure, which is also shown).
     */
    public HttpCall requestUpdateInfo(RequestParams params) {
        return PersonalInfoApi.requestUpdateInfo(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The account is read from the reply's "user" object; when that parse gives null,
                // the refetch branch runs instead of a failure.
                UserAccount user = result.parse(result.getResultJSONObject().getJSONObject("user"),
                        UserAccount.class);
                if (user != null) {
                    updateAccount(user);
                    AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_UPDATE_ME_INFO, NOTIFY_TYPE.TYPE_UPDATE);
                } else {
                    // The reply carries no account: fetch it again.
                    requestInfoData(NOTIFY_ACTION.ACTION_UPDATE_ME_INFO, NOTIFY_TYPE.TYPE_UPDATE);
                }
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                // Unlike a failed fetch, a failed update is also shown to the user as a toast.
                ToastUtils.showLongToast(AppContext.getInstance(), message);
                sendFailure(NOTIFY_ACTION.ACTION_UPDATE_ME_INFO, message);
            }
        });
    }

    /**
     * action and type are final so that the listener can carry them to whichever broadcast ends
     * the call.
     */
    private HttpCall requestInfoData(final String action, final int type) {
        return PersonalInfoApi.requestStudentInfo(new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                UserAccount user = result.parse(result.getResultJSONObject().getJSONObject("user"),
                        UserAccount.class);
                // A reply that succeeds but holds no user is reported as a failure with the
                // reply's own message.
                if (user == null) {
                    sendFailure(action, result.message);
                    return;
                }
                updateAccount(user);
                AppContext.getBroadcast().sendBroadcast(action, type);
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                sendFailure(action, message);
            }
        });
    }

    /**
     * The account number is the one logged on, whatever the reply holds.
     */
    private void updateAccount(UserAccount user) {
        AppContext appContext = AppContext.getInstance();
        // For example, with number A held and a reply carrying B, A is stored; when no account is
        // held yet, the reply's number stays.
        if (appContext.userAccount != null) {
            user.number = appContext.userAccount.number;
        }
        appContext.userAccount = user;
        // userSetting may be absent and is then skipped, while commonSetting is written on every
        // call.
        if (appContext.userSetting != null) {
            appContext.userSetting.setUserAccount(user);
        }
        appContext.commonSetting.setUserAccount(user);
    }

    /**
     * Shared by both paths so that every failure carries its message under BUNDLE_KEY.MESSAGE.
     */
    private void sendFailure(String action, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY.MESSAGE, message);
        AppContext.getBroadcast().sendBroadcast(action, NOTIFY_TYPE.TYPE_FAILED, bundle);
    }
}
