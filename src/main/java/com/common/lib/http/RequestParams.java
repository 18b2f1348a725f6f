/*
 * Collects one request's URL, method, string params and files, plus an optional cache age and an
 * https flag, for AbstractHttpApi to read. String params become a query string for GET or form
 * fields for POST, and any file makes the POST multipart. verifySecurity must run before the URL
 * is used, since it may rewrite it.
 */
package com.common.lib.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.http.period.AgePeriod;
import com.squareup.okhttp.MediaType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	/**
	 * The part file name is taken from the file at construction, so file must not be null.
	 */
	public static class FileWrapper {
		public File file;
		public String fileName;
		public com.squareup.okhttp.MediaType contentType;

		public FileWrapper(File file, com.squareup.okhttp.MediaType contentType) {
			this.file = file;
			this.contentType = contentType;
			this.fileName = file.getName();
		}

		public String getFileName() {
			return fileName != null ? fileName : "nofilename";
		}

	}

	/**
	 * Image
	 */
	public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

	/**
	 * MEDIA_TYPE_MARKDOWN
	 */
	public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

	/**
	 * MEDIA_TYPE_AUDIO
	 */
	public static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/mp3");

	/**
	 * MEDIA_TYPE_JSON
	 */
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

	public static enum HttpMethod {
		GET, POST
	}

	/**
	 * Defaults to GET; only POST builds a request body.
	 */
	public HttpMethod method = HttpMethod.GET;
	/**
	 * need use ssl
	 */
	private boolean security;
	private static final String HTTP_HEADER = "http://";
	/**
	 * ConcurrentHashMap rejects null keys and values, so put drops them. Iteration order, and so
	 * parameter order on the wire, does not follow insertion order.
	 */
	protected ConcurrentHashMap<String, String> urlParams;
	protected ConcurrentHashMap<String, FileWrapper> fileParams;
	private String url = null;
	public boolean needSaveCache = true;
	public Bundle paramBundle = new Bundle();

	private AgePeriod period;
	public String entryContent; // 條目名

	public RequestParams(boolean canSaveCache) {
		super();
		this.needSaveCache = canSaveCache;
		urlParams = new ConcurrentHashMap<String, String>();
		fileParams = new ConcurrentHashMap<String, FileWrapper>();
	}

	@Override
	public String toString() {
		return "RequestParams [method=" + method + ", url=" + url + ", urlParams=" + getParamString() + "]";
	}

	public RequestParams() {
		this(true);
	}

	public static RequestParams CreateRequestParams(String urlString) {
		RequestParams requestParams = new RequestParams();
		requestParams.setUrl(urlString);
		return requestParams;
	}

	public static RequestParams CreatePostRequestParams(String urlString) {
		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.POST);
		requestParams.setUrl(urlString);
		return requestParams;
	}

	public static RequestParams CreateRequestParams() {
		return new RequestParams();
	}

	public boolean canSaveCache() throws SecurityException {
		return needSaveCache;
	}

	public RequestParams setUrl(String url) {
		this.url = url;
		return this;
	}

	public RequestParams setHttpMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	/**
	 * A null key or value is ignored; an existing key is replaced.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Adds a file to the request
	 * 
	 */
	public void put(String key, File file) {
		put(key, file, null);
	}

	/**
	 * Adds a file to the request
	 * 
	 */
	public void put(String key, File file, com.squareup.okhttp.MediaType contentType) {
		// A second file under the same key replaces the first.
		if (key != null) {
			fileParams.put(key, new FileWrapper(file, contentType));
		}
	}

	public void removeUrlPamamKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (urlParams.containsKey(key)) {
			urlParams.remove(key);
		}
	}

	public boolean isSecurity() {
		return security;
	}

	/**
	 * 
	 * @param age
	 *            缓存时间
	 * @param type
	 *            缓存类型
	 */
	public void setAge(long age, AgePeriod.PeriodType type) {
		// Replaces any earlier period. AbstractHttpApi uses it to skip requests while the last
		// success for the URL is still within age.
		period = new AgePeriod(age, type);
	}

	public AgePeriod getAge() {
		return period;
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	/**
	 * get paramsList
	 * 
	 * @return
	 */
	public List<BasicNameValuePair> getParamsList() {
		// Builds a new list on every call, so callers may change it without touching the map.
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		for (ConcurrentHashMap.Entry<String, String> entry : urlParams.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}

	public ConcurrentHashMap<String, FileWrapper> getFileList() {
		return fileParams;
	}

	public boolean isMultipart() {
		return !fileParams.isEmpty();
	}

	/**
	 * Returns all request params as a url-encoded string
	 */
	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	public String getUrlWithParams() {
		String params = getParamString();
		// Example: url "/a" with k=v gives "/a?k=v"; with no params the URL is returned as is.
		return TextUtils.isEmpty(params) ? url : url + "?" + params;
	}

	public String getUrl() {
		return url;
	}

	public void verifySecurity() {
		if (security) {
			if (url.startsWith(HTTP_HEADER)) {
				//使用https 请求
				url = "https" + url.substring(4);
			}
		}
	}

}
