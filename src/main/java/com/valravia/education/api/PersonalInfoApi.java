/*
 * Static helpers for a user's profile data. Each fills a RequestParams with POST and a
 * UrlConstainer URL, hands it with the caller's listener to the ServiceApi singleton, and returns
 * the HttpCall; no result handling happens here.
 */
package com.valravia.education.api;

import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class PersonalInfoApi {

	public static HttpCall requestStudentInfo(HttpListener listener) {

		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.getStudentInfoUrl);

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	public static HttpCall requestUpdateInfo(RequestParams params,
			HttpListener listener) {
		// Overwrites any method or URL already set on the caller's params, which otherwise carry
		// the fields to update exactly as the caller built them.
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.updateStudentInfo);

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	public static HttpCall requestTeacherInfo(String user_id,
			HttpListener listener) {

		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.TEACHER_INFO_URL);
		params.put("user_id", user_id);

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

}
