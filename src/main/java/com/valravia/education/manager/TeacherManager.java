/*
 * Caches teacher details in two layers: an in-memory map in front of common-database rows whose
 * number column holds the teacher id. getTeacherInfo looks in the map, then in the database, and
 * copies a database hit into the map. requestTeacherInfo fetches from the server, overwrites both
 * layers and broadcasts the result with the id, so receivers can tell which teacher it concerns.
 */
package com.valravia.education.manager;

import android.os.Bundle;

import com.valravia.education.api.TeacherApi;
import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.model.TeacherDetail;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.appcompat.AbstractManager;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Teacher details by teacher id: kept in memory and in the common database, refreshed from the
 * server.
 */
public class TeacherManager extends AbstractManager {
    private final static Object mLock = new Object();

    private static TeacherManager mInstance;

    /**
     * ConcurrentHashMap rejects null keys and values, so getTeacherInfo returns early on a null id
     * and only non-null details are put.
     */
    private final Map<String, TeacherDetail> mTeacherInfos = new ConcurrentHashMap<String, TeacherDetail>();

    public static TeacherManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TeacherManager();
            }
        }
        return mInstance;
    }

    /**
     * Fetches the teacher's detail and stores it under id; then ACTION_GET_TEACHER_INFO TYPE_SUCCEED
     * with "id" (TYPE_FAILED with "id" and "message" on failure).
     */
    public void requestTeacherInfo(final String id) {
        // A new TeacherApi is made per call; the id is captured in the listener so that both
        // outcomes can name it.
        new TeacherApi().getTeacherInfo(id, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                TeacherDetail detail = result.parse(result.getResultJSONObject().getJSONObject("teacher"),
                        TeacherDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY.ID, id);
                // A reply without a "teacher" object is reported as a failure with the reply's
                // message, and any detail cached earlier is kept.
                if (detail == null) {
                    bundle.putString(BUNDLE_KEY.MESSAGE, result.message);
                    AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_TEACHER_INFO, NOTIFY_TYPE.TYPE_FAILED, bundle);
                    return;
                }
                mTeacherInfos.put(id, detail);
                // Deleting rows with this number before the save leaves no older row for the id
                // behind the fresh one.
                AppContext.getInstance().commonDB.delete(TeacherDetail.class, "number = ?", new String[]{id});
                AppContext.getInstance().commonDB.saveOrUpdate(detail);
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_TEACHER_INFO, NOTIFY_TYPE.TYPE_SUCCEED, bundle);
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY.ID, id);
                bundle.putString(BUNDLE_KEY.MESSAGE, message);
                AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_GET_TEACHER_INFO, NOTIFY_TYPE.TYPE_FAILED, bundle);
            }
        });
    }

    /**
     * The detail last fetched for id (also from an earlier run), or null.
     */
    public TeacherDetail getTeacherInfo(String id) {
        if (id == null) {
            return null;
        }
        TeacherDetail detail = mTeacherInfos.get(id);
        if (detail == null) {
            // A database hit, for example from an earlier run, is copied into the map so later
            // calls skip the query; a miss is not remembered, so the next call queries again.
            detail = AppContext.getInstance().commonDB.findFirst(TeacherDetail.class, "number = ?", new String[]{id});
            if (detail != null) {
                mTeacherInfos.put(id, detail);
            }
        }
        return detail;
    }
}
