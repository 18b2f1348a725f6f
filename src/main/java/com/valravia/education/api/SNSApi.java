/*
 * Drives third-party login and the phone-binding steps around it, each sent as a POST through the
 * ServiceApi singleton with a listener defined here. Every success that returns an account reads
 * "auth_token" and the "user" object from the result JSON. It then calls AppContext.onLogon, so
 * onLogon has run by the time the broadcast is sent. Failures broadcast the error text under
 * "message". The login and bind requests send usertype "2". Only requestThirdLogin returns its
 * HttpCall; the others return nothing, leaving broadcasts as their only outcome.
 */
package com.valravia.education.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class SNSApi {

	/**
	 * sns_type is final because the anonymous listener captures it for the failure bundle's "tag".
	 */
	public static HttpCall requestThirdLogin(String openId, String accessToken,
			String expiresIn, final String sns_type, String unionId) {

		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.REQUEST_SNS_LOGIN);
		params.put("openid", openId);
		params.put("access_token", accessToken);
		params.put("expires_in", expiresIn);
		params.put("sns_type", sns_type);
		params.put("usertype", "2");
		// unionId is put even when empty or null here, whereas both bind methods leave it out when
		// empty.
		params.put("unionid", unionId);
		return ServiceApi.getInstance().doHttpRequest(params,
				new HttpListener() {

					@Override
					public void onSucceed(HttpResponse result,
							RequestParams params) {
						// auth_token comes from the top level of the result object and user from
						// its "user" child, which is parsed into UserAccount.
						String token = result.getResultJSONObject().getString(
								"auth_token");
						UserAccount userAccount = result.parse(result
								.getResultJSONObject().getJSONObject(
										"user"), UserAccount.class);
						AppContext.getInstance()
								.onLogon(token, userAccount);
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_THIRD_LOGIN",
								NOTIFY_TYPE.TYPE_SUCCEED);
						Logger.d("third login succeed");
					}

					@Override
					public void onFailure(int errorCode, String error,
							RequestParams params) {
						// The failure bundle carries message, code, and "tag" with the sns_type,
						// so a receiver can tell which sns_type's login failed.
						Bundle bundle = new Bundle();
						bundle.putString("message", error);
						bundle.putInt("code", errorCode);
						bundle.putString("tag", sns_type);
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_THIRD_LOGIN",
								NOTIFY_TYPE.TYPE_FAILED, bundle);
						Logger.e("third login error");
					}
				});

	}

	/**
	 * Sends only mobile and sns_type, without usertype, and discards the HttpCall.
	 */
	public static void getSecurityCodeForBindPhoneNumber(String phoneNumber,
			String sns_type) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER);
		params.put("mobile", phoneNumber);
		params.put("sns_type", sns_type);
		ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				Boolean registed = result.getResultJSONObject().getBoolean(
						"registerd");
				Bundle bundle = new Bundle();
				// The server's "registerd" value goes to "flag"; an absent or null value becomes
				// false rather than unboxing null.
				bundle.putBoolean("flag", registed == null ? false : registed);
				AppContext
						.getBroadcast()
						.sendBroadcast(
								"ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER",
								NOTIFY_TYPE.TYPE_SUCCEED, bundle);
				Logger.d("get securityCode succeed  for bind phone number");
			}

			@Override
			public void onFailure(int errorCode, String error,
					RequestParams params) {
				// This failure bundle holds only "message", with no code.
				Bundle bundle = new Bundle();
				bundle.putString("message", error);
				AppContext
						.getBroadcast()
						.sendBroadcast(
								"ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER",
								NOTIFY_TYPE.TYPE_FAILED, bundle);
				Logger.e("get securityCode error for bind phone number");
			}

		});
	}

	/**
	 * Takes the same openid, access_token, expires_in and sns_type fields that requestThirdLogin
	 * sends, plus mobile and verifycode.
	 */
	public static void bindPhoneNumber(String phoneNumber, String securityCode,
			String sns_type, String openid, String access_token,
			String expires_in, String unionid) {
		RequestParams params = new RequestParams();
		params.setUrl(UrlConstainer.BIND_PHONE_NUMBER_FOR_THIRD_LOGIN);
		params.setHttpMethod(HttpMethod.POST);
		params.put("sns_type", sns_type);
		params.put("usertype", "2");
		params.put("mobile", phoneNumber);
		params.put("verifycode", securityCode);
		params.put("openid", openid);
		params.put("access_token", access_token);
		params.put("expires_in", expires_in);
		// An empty or null unionid is left out of the request.
		if (!TextUtils.isEmpty(unionid)) {
			params.put("unionid", unionid);
		}
		ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				String token = result.getResultJSONObject().getString(
						"auth_token");
				UserAccount userAccount = result.parse(
						result.getResultJSONObject().getJSONObject("user"),
						UserAccount.class);
				AppContext.getInstance().onLogon(token, userAccount);
				AppContext.getBroadcast().sendBroadcast(
						"ACTION_BIND_PHONE_NUMBER",
						NOTIFY_TYPE.TYPE_SUCCEED);
				Logger.d("bind phone num succeed");
			}

			@Override
			public void onFailure(int errorCode, String error,
					RequestParams params) {
				Bundle bundle = new Bundle();
				bundle.putString("message", error);
				bundle.putInt("code", errorCode);
				AppContext.getBroadcast().sendBroadcast(
						"ACTION_BIND_PHONE_NUMBER",
						NOTIFY_TYPE.TYPE_FAILED, bundle);

				Logger.e("bind phone num error");
			}
		});
	}

	/**
	 * Differs from bindPhoneNumber only in the URL. Both announce ACTION_BIND_PHONE_NUMBER with
	 * the same bundle keys, so a receiver cannot tell which of the two finished.
	 */
	public static void bindAndSignupPhoneNumber(String phoneNumber,
			String securityCode, String sns_type, String openid,
			String access_token, String expires_in, String unionid) {
		RequestParams params = new RequestParams();
		params.setUrl(UrlConstainer.SIGNUP_FOR_BIND_PHONE_NUMBER);
		params.setHttpMethod(HttpMethod.POST);
		params.put("sns_type", sns_type);
		params.put("usertype", "2");
		params.put("mobile", phoneNumber);
		params.put("verifycode", securityCode);
		params.put("openid", openid);
		params.put("access_token", access_token);
		params.put("expires_in", expires_in);
		if (!TextUtils.isEmpty(unionid)) {
			params.put("unionid", unionid);
		}
		ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				String token = result.getResultJSONObject().getString(
						"auth_token");
				UserAccount userAccount = result.parse(
						result.getResultJSONObject().getJSONObject("user"),
						UserAccount.class);
				AppContext.getInstance().onLogon(token, userAccount);
				AppContext.getBroadcast().sendBroadcast(
						"ACTION_BIND_PHONE_NUMBER",
						NOTIFY_TYPE.TYPE_SUCCEED);
				Logger.d("bind phone num succeed");
			}

			@Override
			public void onFailure(int errorCode, String error,
					RequestParams params) {
				// The failure bundle has message and code but no tag, unlike the login failure.
				Bundle bundle = new Bundle();
				bundle.putString("message", error);
				bundle.putInt("code", errorCode);
				AppContext.getBroadcast().sendBroadcast(
						"ACTION_BIND_PHONE_NUMBER",
						NOTIFY_TYPE.TYPE_FAILED, bundle);
				Logger.e("bind phone num error");
			}
		});
	}
}
