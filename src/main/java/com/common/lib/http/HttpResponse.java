/*
 * Holds the reply envelope parsed from JSON: a status code, a message, a uuid and a raw JSON
 * string in result. Each helper reparses result from scratch, so nothing is cached between calls.
 * The data and list helpers read a nested key of result.
 */
package com.common.lib.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class HttpResponse {
	public static final int RESPONSE_ERROR = 0;
	/**
	 * The only code the default request path treats as success; the negative codes below are set
	 * locally when no usable reply exists.
	 */
	public static final int RESPONSE_OK = 1;
	public static final int RESPONSE_ERROR_NETWORK_DISCONNECT = -1003;
	public static final int RESPONSE_ERROR_SERVER = -1002;
	public static final int RESPONSE_ERROR_PARSE = -1001;
	
	private static final String LABEL_DATA = "data";
	private static final String LABEL_LIST = "list";
	public int code;
	public String message;
	public String uuid;
	public String result;


	public <T> T getResult(Class<T> clzz){
		return JSON.parseObject(result, clzz);
	}

	public <T> T getData(Class<T> clzz) {
		return parse(getDataJSONObejct(), clzz);
	}

	public JSONObject getResultJSONObject() {
		return JSONObject.parseObject(result);
	}
	
	public JSONObject getDataJSONObejct() {
		// A result without a data key yields null here, and getData then returns null.
		return JSONObject.parseObject(result).getJSONObject(LABEL_DATA);
	}

	public JSONArray getListJSONObejct(String listLabel) {
		return JSONObject.parseObject(result).getJSONArray(listLabel);
	}

	/**
	 * parse the object stored under the given root key of the result
	 * 
	 * @param rootLabel
	 * @param clzz
	 * @return
	 */
	public <T> T parseRootKey(String rootLabel, Class<T> clzz) {
		JSONObject jobject = JSONObject.parseObject(result).getJSONObject(rootLabel);
		return parse(jobject, clzz);
	}

	public <T> T parse(String result, Class<T> clzz) {
		return JSON.parseObject(result, clzz);
	}

	public <T> T parse(JSONObject jobject, Class<T> clzz) {
		return jobject == null ? null : parse(jobject.toJSONString(), clzz);
	}

	public <T> List<T> parseArray(String result, Class<T> clzz) {
		// An empty string gives null, not an empty list.
		return TextUtils.isEmpty(result) ? null : JSON.parseArray(result, clzz);
	}

	public <T> List<T> parseArray(JSONArray jarray, Class<T> clzz) {
		// A null array gives null; otherwise the array is turned back into text and parsed into
		// the given type.
		return jarray == null ? null : parseArray(jarray.toString(), clzz);
	}

	public <T> List<T> getList(Class<T> clzz) {
		return parseArray(getListJSONObejct(LABEL_LIST), clzz);
	}

	public <T> List<T> getList(Class<T> clzz, String label) {
		return parseArray(getListJSONObejct(label), clzz);
	}

	@Override
	public String toString() {
		return "HttpResponse [code=" + code + ", message=" + message + ", uuid=" + uuid + ", result=" + result + "]";
	}

}
