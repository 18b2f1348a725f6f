/*
 * Looks up a teacher by number using the same URL and "user_id" field as
 * PersonalInfoApi.requestTeacherInfo, but as an instance method.
 */
package com.valravia.education.api;

import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class TeacherApi {
    public void getTeacherInfo(String teacherNumber,HttpListener listener) {

        RequestParams params = new RequestParams();
        params.setHttpMethod(HttpMethod.POST);
        params.setUrl(UrlConstainer.TEACHER_INFO_URL);
        params.put("user_id",teacherNumber);

        // The HttpCall is discarded, so results reach only the listener.
        ServiceApi.getInstance().doHttpRequest(params, listener);

    }
}
