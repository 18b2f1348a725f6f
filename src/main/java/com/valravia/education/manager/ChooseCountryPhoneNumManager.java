/*
 * A lazily created singleton pairs one server request with the common-database table that caches
 * its result. requestCountryPhoneNumList replaces the whole table on each successful reply and
 * then broadcasts; getCountryNumList reads the table back on the calling thread.
 */
package com.valravia.education.manager;

import android.os.Bundle;

import com.valravia.education.api.UserApi;
import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.model.CountryPhoneNumItem;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.appcompat.AbstractManager;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

import java.util.List;

/**
 * The country phone code list: kept in the common database, refreshed from the server.
 */
public class ChooseCountryPhoneNumManager extends AbstractManager {
    /**
     * Guards the creation of mInstance so that threads calling getInstance at the same time get
     * the same manager.
     */
    private final static Object mLock = new Object();

    private static ChooseCountryPhoneNumManager mInstance;

    public static ChooseCountryPhoneNumManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ChooseCountryPhoneNumManager();
            }
        }
        return mInstance;
    }

    /**
     * The stored list, in the server's order; empty before the first successful request.
     */
    public List<CountryPhoneNumItem> getCountryNumList() {
        // findAll returns the rows directly, so the list reflects the last successful replacement.
        return AppContext.getInstance().commonDB.findAll(CountryPhoneNumItem.class);
    }

    /**
     * Fetches the list, replaces the stored one with it and sends
     * ACTION_GET_COUNTRY_PHONE_NUM_LIST TYPE_SUCCEED (TYPE_FAILED with "message" on failure).
     */
    public HttpCall requestCountryPhoneNumList() {
        return UserApi.requestCountryPhonNumList(new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                List<CountryPhoneNumItem> list = result.getList(CountryPhoneNumItem.class);
                // A reply without a list leaves the stored rows as they were, yet TYPE_SUCCEED is
                // still sent, so a reader may get the earlier list.
                if (list != null) {
                    // The table is deleted before the save because saveOrUpdateAll alone would
                    // keep codes the server no longer lists.
                    AppContext.getInstance().commonDB.deleteAll(CountryPhoneNumItem.class);
                    AppContext.getInstance().commonDB.saveOrUpdateAll(list);
                }
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_COUNTRY_PHONE_NUM_LIST, NOTIFY_TYPE.TYPE_SUCCEED);
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                // Only the message is passed on; unlike LogonManager's failures, no code is added
                // to the bundle.
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY.MESSAGE, message);
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_COUNTRY_PHONE_NUM_LIST, NOTIFY_TYPE.TYPE_FAILED,
                        bundle);
            }
        });
    }
}
