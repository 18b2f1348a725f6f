/*
 * Builds question-and-answer requests and sends each as a POST through the ServiceApi singleton.
 * sendImage, sendVoice and answer leave the response to the caller's listener. The other methods
 * install their own listeners, which parse the response and sometimes store it (the subject list
 * in commonSetting, a committed question through ListDataDBUtil). They then announce the outcome
 * through AppContext.getBroadcast() under an action string, so receivers learn results from those
 * broadcasts.
 */
package com.valravia.education.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.listdata.dbutil.ListDataDBUtil;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.model.SubjectItem;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;
import com.common.lib.http.period.AgePeriod;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QAApi {

	/**
	 * When isCache is true the request gets a disk age of TimeUnit.HOURS.toMillis(6) = 21,600,000
	 * ms; when false no age is set at all.
	 */
	public static HttpCall requestSubject(boolean isCache) {

		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.qaSubjectUrl);

		if (isCache)
			params.setAge(TimeUnit.HOURS.toMillis(6),
					AgePeriod.PeriodType.Disk);

		return ServiceApi.getInstance().doHttpRequest(params,
				new HttpListener() {

					@Override
					public void onSucceed(HttpResponse result,
							RequestParams params) {
						// The list is stored in commonSetting before the broadcast, which carries
						// no bundle, so receivers of ACTION_SUBJECT_LIST must read the list from
						// there.
						List<SubjectItem> list = result.getList(
								SubjectItem.class, "wenda_subject_list");
						AppContext.getInstance().commonSetting
								.setSubjectList(list);
						// Every listener in these API classes sends TYPE_SUCCEED from onSucceed and
						// TYPE_FAILED from onFailure.
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_SUBJECT_LIST", NOTIFY_TYPE.TYPE_SUCCEED);
					}

					@Override
					public void onFailure(int errorCode, String error,
							RequestParams params) {
						AppContext.getBroadcast().sendBroadcast("ACTION_SUBJECT_LIST",
								NOTIFY_TYPE.TYPE_FAILED);
					}
				});
	}

	public static HttpCall sendImage(File file, HttpListener listener) {

		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.POST);
		requestParams.setUrl(UrlConstainer.uploadFile);

		// sendImage and sendVoice differ only in URL and media type; both send the file under the
		// form field "attachment".
		requestParams.put("attachment", file, RequestParams.MEDIA_TYPE_IMAGE);

		return ServiceApi.getInstance().doHttpRequest(requestParams, listener);
	}

	public static HttpCall sendVoice(File file, HttpListener listener) {

		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.POST);
		requestParams.setUrl(UrlConstainer.uploadAudio);

		requestParams.put("attachment", file, RequestParams.MEDIA_TYPE_AUDIO);

		return ServiceApi.getInstance().doHttpRequest(requestParams, listener);
	}

	/**
	 * Optional fields use sentinels: empty content and an atta_id of 0 are left out, and the
	 * coordinates go only when neither equals -1.
	 */
	public static HttpCall qaCommit(String content, int atta_id,
			int subject_id, double lng, double lat) {
		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.POST);
		requestParams.setUrl(UrlConstainer.askQuestion);
		requestParams.put("subject_id", String.valueOf(subject_id));
		if (!TextUtils.isEmpty(content))
			requestParams.put("content", content);
		if (atta_id != 0)
			requestParams.put("pic", String.valueOf(atta_id));
		// Both coordinates or none: lng 116.4 with lat -1 sends neither.
		if (lng != -1 && lat != -1) {
			requestParams.put("lng", String.valueOf(lng));
			requestParams.put("lat", String.valueOf(lat));
		}
		return ServiceApi.getInstance().doHttpRequest(requestParams,
				new HttpListener() {
					@Override
					public void onSucceed(HttpResponse result,
							RequestParams param) {
						QuestionItem item = result.getData(QuestionItem.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("item", item);
						// The committed question is saved as a text row with id -2 and, when
						// pic_url is non-empty, an image row with id -1. Both rows go under
						// "message_item_" plus the question number, so number 57 gives
						// "message_item_57". teacher_id is set only when the response has a
						// teacher.
						MessageItem messageItem = new MessageItem();
						messageItem.id = -2;
						messageItem.create_time = item.create_time;
						if(item.teacher!=null){
							messageItem.teacher_id = item.teacher.number;
						}
						messageItem.content = item.content;
						messageItem.question_id = item.number;
						ListDataDBUtil.saveOrUpdate(messageItem, "message_item_" + messageItem.question_id);
						if (!TextUtils.isEmpty(item.pic_url)) {
							MessageItem imgItem = new MessageItem();
							imgItem.id = -1;
							imgItem.create_time = item.create_time;
							if(item.teacher!=null){
								imgItem.teacher_id = item.teacher.number;
							}
							imgItem.pic_url = item.pic_url;
							imgItem.question_id = item.number;
							// messageItem.question_id equals item.number, so the image row shares
							// the text row's key.
							ListDataDBUtil.saveOrUpdate(imgItem, "message_item_" + messageItem.question_id);
						}
						// The broadcast follows the database writes, so a receiver reading the
						// rows finds them; "item" holds the parsed QuestionItem.
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_COMMIT",
								NOTIFY_TYPE.TYPE_SUCCEED, bundle);
						AppStatistics.onEvent(AppContext.getInstance(),
								UMengEvent.event_012);

					}

					@Override
					public void onFailure(int errorCode, String error,
							RequestParams params) {
						// On failure "item" holds the error String instead of a QuestionItem, so
						// receivers must check the notify type before reading it.
						Bundle bundle = new Bundle();
						bundle.putString("item", error);
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_COMMIT",
								NOTIFY_TYPE.TYPE_FAILED, bundle);
						AppStatistics.onEvent(AppContext.getInstance(),
								UMengEvent.event_013);
					}
				});
	}

	public static HttpCall requestQAList(int next_cursor) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.questionListUrl);
		params.put("next_cursor", String.valueOf(next_cursor));

		return ServiceApi.getInstance().doHttpRequest(params,
				new HttpListener() {

					@Override
					public void onSucceed(HttpResponse result,
							RequestParams params) {
						// Its own action: receivers of ACTION_QA_COMMIT take a success as one
						// committed question under "item".
						Bundle bundle = new Bundle();
						// The cast requires the List that getList returns to be Serializable so
						// the Bundle can hold it.
						bundle.putSerializable("list", (Serializable) result.getList(
								QuestionItem.class, "question_list"));
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_LIST",
								NOTIFY_TYPE.TYPE_SUCCEED, bundle);
					}

					@Override
					public void onFailure(int errorCode, String error,
							RequestParams params) {
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_LIST",
								NOTIFY_TYPE.TYPE_FAILED);
					}
				});
	}

	public static HttpCall requestQuestionDetail(String question_id) {

		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(UrlConstainer.getQuestionDetail);
		// The question_id argument is sent under the field "question_number".
		params.put("question_number", question_id);
		return ServiceApi.getInstance().doHttpRequest(params,
				new HttpListener() {

					@Override
					public void onSucceed(HttpResponse result,
							RequestParams params) {
						// Its own action too: the question under "item", its messages under
						// "list".
						Bundle bundle = new Bundle();
						// The question comes from the "question" root key, while the messages are
						// parsed by getList with no key given.
						bundle.putSerializable("item", result.parseRootKey(
								"question", QuestionItem.class));
						bundle.putSerializable("list", (Serializable) result.getList(
								MessageItem.class));
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_DETAIL",
								NOTIFY_TYPE.TYPE_SUCCEED, bundle);
					}

					@Override
					public void onFailure(int errorCode, String error,
							RequestParams params) {
						AppContext.getBroadcast().sendBroadcast(
								"ACTION_QA_DETAIL",
								NOTIFY_TYPE.TYPE_FAILED);
					}
				});
	}

	public static HttpCall answer(String content, int pic, int audio,int audioLength,
			String question_id,long teacher_id, HttpListener listener) {
		// The event_036 statistic is recorded before the request is even built, so it counts
		// attempts whether or not the answer succeeds.
		AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_036);
		RequestParams params = new RequestParams();
		params.setUrl(UrlConstainer.answerUrl);
		params.setHttpMethod(HttpMethod.POST);
		params.put("question_number", question_id);
		// teacher_id is sent as its decimal string, e.g. 1024 becomes "1024".
		params.put("teacher_number",String.valueOf(teacher_id));
		if (!TextUtils.isEmpty(content))
			params.put("content", content);
		// Ids of 0 or less (SessionActivity passes -1) mean no picture or no audio.
		if (pic > 0)
			params.put("pic", String.valueOf(pic));
		// audio_length is sent only together with an audio id.
		if (audio > 0) {
			params.put("audio", String.valueOf(audio));
			params.put("audio_length", String.valueOf(audioLength));
		}

		// No broadcast for answers: the outcome reaches only the caller's listener.
		return ServiceApi.getInstance().doHttpRequest(params, listener);

	}

}
