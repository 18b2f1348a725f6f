/*
 * Keeps a paged list of models in memory, mirrors it in a local database under a model-type key,
 * and loads pages over HTTP. Construction fills the list from the database and starts a refresh.
 * refresh asks for the first page with no cursor; next asks for the page at the stored cursor
 * while more pages exist. Only one request runs at a time, tracked by call, which the success and
 * failure handlers reset. A successful response updates the paging fields, replaces or extends the
 * list, saves the new items and posts an event to the listener.
 */
package com.valravia.education.listdata;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.listdata.dbutil.ListDataDBUtil;
import com.valravia.education.listdata.entity.ListDataModel;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ListDataManager<T extends ListDataModel> implements IData {

	private List<T> mList;
	/**
	 * The request in flight, or null; refresh and next start no request while it is set.
	 */
	private HttpCall call;
	/**
	 * hasMore, next and totalCount hold the paging state from the last parsed response.
	 */
	private boolean hasMore = false;
	private int next;
	private int totalCount;
	private RequestParams mParams;
	private IDataListener<T> dataListener;
	/**
	 * When true, each successful response at once calls next(), so pages keep loading until
	 * has_more stops being 1 or a request fails.
	 */
	private boolean autoRequest = false;
	private boolean clearCache = true;
	/**
	 * Key under which this list's rows are read, saved and deleted in the database; the
	 * constructor always replaces this default.
	 */
	private String listDataModeType = "DEFAULT";
	private Class<T> clzz;
	/**
	 * When set, getList() returns only the items that pass this filter.
	 */
	private DataFilter<T> mfilter;

	public void setListener(final IDataListener<T> listener) {
		this.dataListener = listener;
	}

	public ListDataManager(final String url, final Class<T> clzz) {
		this(url, clzz, null);
	}

	public ListDataManager(final String url, final Class<T> clzz, final boolean desc) {
		this(url, clzz, null, desc);
	}

	/**
	 * The String-URL constructors wrap the URL in POST request parameters; when not given, desc
	 * defaults to true.
	 */
	public ListDataManager(final String url, final Class<T> clzz, final String type) {
		this(RequestParams.CreatePostRequestParams(url), clzz, type, true);
	}

	public ListDataManager(final String url, final Class<T> clzz, final String type,
						   final boolean desc) {
		this(RequestParams.CreatePostRequestParams(url), clzz, type, desc);

	}

	public ListDataManager(final RequestParams params, final Class<T> clzz) {
		this(params, clzz, null);
	}

	public ListDataManager(final RequestParams params, final Class<T> clzz, final boolean desc) {
		this(params, clzz, null, desc);
	}

	public ListDataManager(final RequestParams params, final Class<T> clzz, final String type) {
		this(params, clzz, type, true);
	}

	/**
	 * True appends fetched pages to the end of the list; false inserts them at the front. It is
	 * also passed to the database read at construction.
	 */
	public boolean desc = true;

	public ListDataManager(final RequestParams params, final Class<T> clzz, final  String type, final boolean desc) {
		mList = new ArrayList<T>();
		this.desc = desc;
		this.mParams = params;
		this.clzz = clzz;
		// Without an explicit type, clzz needs a public no-arg constructor so its model type can
		// be read. If reflection fails, this throws, as a null model type does.
		if (type == null) {
			try {
				String moudleType = clzz.newInstance().getModelType();
				if (moudleType != null) {
					this.listDataModeType = moudleType;
				} else {
					throw new NullPointerException(
							"List modelType is null, plase Override class ListDataModel getModelType()");
				}
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		} else {
			this.listDataModeType = type;
		}
		// Cached rows fill the list before any network result; the refresh started below replaces
		// them when it succeeds.
		final long stratTime = System.currentTimeMillis();
		List<T> list = ListDataDBUtil.findAll(clzz, listDataModeType, desc);
		if (list != null) {
			mList.addAll(list);
		}
		Logger.d("list data manager > findAll delay" + (System.currentTimeMillis() - stratTime));
		// The listener is read only when the posted event runs, so a listener set after
		// construction can still receive this refresh's result.
		this.refresh();
	}

	public void setAutoRequest(boolean autoRequest) {
		this.autoRequest = autoRequest;
	}

	public void setClearCache(boolean clearCache) {
		this.clearCache = clearCache;
	}

	public String getListDataModeType() {
		return listDataModeType;
	}

	public void setListDataModeType(final String listDataModeType) {
		this.listDataModeType = listDataModeType;
	}

	/**
	 * Key of the item array in the response, read in onSucceed.
	 */
	public String listTag = "list";

	public void setListTag(final String tag) {

		listTag = tag;

	}

	/**
	 * Without has_more, all paging fields reset, so next() then reports NO_NEXT. For example,
	 * has_more 1, next_cursor 40 and total_number 95 give hasMore true, next 40 and totalCount 95.
	 */
	public void parseJson(final JSONObject resultObject) {
		if (resultObject.containsKey("has_more")) {
			hasMore = resultObject.getIntValue("has_more") == 1;
			next = resultObject.getIntValue("next_cursor");
			totalCount = resultObject.getIntValue("total_number");
		} else {
			hasMore = false;
			next = 0;
			totalCount = 0;
		}
	}

	/**
	 * Posts to the app handler, so the listener runs later on that handler's thread; hasMore, next
	 * and totalCount are read when the event runs, not when it is posted.
	 */
	public void onRequestEvent(final int type, final String message,final HttpResponse response) {
		AppContext.getInstance().handler.post(new Runnable() {

			@Override
			public void run() {
				if (dataListener != null) {
					dataListener.onEvent(type, message, ListDataManager.this, hasMore,
										 next, totalCount, response);
				}
			}
		});
	}

	/**
	 * Linear scan comparing each item's getListItemSeqId with id; returns the first match, or null
	 * when none matches or the list is empty.
	 */
	public T getItemByID(final String id) {
		T model = null;
		for (int i = 0; i < mList.size(); i++) {
			model = mList.get(i);
			if (model.getListItemSeqId().equals(id)) {
				break;
			} else {
				model = null;
			}
		}
		return model;

	}

	@Override
	public void refresh() {
		// Ignored while any request is in flight, including a page load. Dropping the cursor asks
		// for the first page, and the refresh flag travels in the params bundle so onSucceed knows
		// to replace the list.
		if (call == null) {
			mParams.removeUrlPamamKey("next_cursor");
			mParams.paramBundle.putBoolean("refresh", true);
			call = ServiceApi.getInstance().doHttpRequest(mParams, updataListener);
		}
	}

	@Override
	public boolean hasNext() {
		return hasMore;
	}

	/**
	 * Three outcomes: with no more pages it reports NO_NEXT; with a request in flight it reports
	 * DO_REQUESTING; otherwise it requests the page at next. The first two events reach the
	 * listener directly on the calling thread, unlike response events.
	 */
	@Override
	public void next() {
		if (hasNext()) {
			if (call == null) {
				// Clears a refresh flag left by an earlier refresh so this response appends
				// instead of replacing; the old cursor is removed before the new one is put, so
				// only one is sent.
				mParams.paramBundle.remove("refresh");
				mParams.removeUrlPamamKey("next_cursor");
				mParams.put("next_cursor", String.valueOf(next));
				call = ServiceApi.getInstance().doHttpRequest(mParams, updataListener);
			} else {
				if (dataListener!=null) {

					dataListener.onEvent(IDataListener.DO_REQUESTING, null, this, hasMore, next,
										 totalCount, null);
				}
			}
		} else {
			if(dataListener!=null){
				dataListener.onEvent(IDataListener.NO_NEXT, null, this, hasMore, next, totalCount, null);
			}

		}
	}

	/**
	 * Drops the listener and empties the in-memory list only; database rows and any request in
	 * flight are left as they are.
	 */
	@Override
	public void release() {
		dataListener = null;
		mList.clear();
	}

	@Override
	public int getTotalCount() {
		// While more pages exist, this is the server total; after the last page it is the loaded
		// count. For example, total_number 95 with 40 items loaded gives 95 until has_more becomes
		// 0.
		if (hasMore) {
			return totalCount;
		} else {
			return mList.size();
		}
	}

	@Override
	public int getCurrentCount() {
		return mList.size();
	}

	/**
	 * Handles the responses of both refresh and next requests.
	 */
	HttpListener updataListener = new HttpListener() {

		@Override
		public void onSucceed(final HttpResponse result, final RequestParams params) {
			// The list backs a screen's adapter, so it changes on the main thread only.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				AppContext.getInstance().handler.post(new Runnable() {
					@Override
					public void run() {
						onSucceed(result, params);
					}
				});
				return;
			}
			// When not logged on, the response is dropped and only call is reset, so no event
			// reaches the listener.
			if (AppContext.getInstance().isLogon()) {
				// The flag comes from this response's own params, which tells a refresh from a
				// page load.
				boolean refresh = params.paramBundle.getBoolean("refresh", false);
				JSONObject resultObject = result.getResultJSONObject();
				parseJson(resultObject);
				final long stratTime = System.currentTimeMillis();

				// A refresh wipes this type's database rows and the in-memory list before the
				// first page is added.
				if (refresh) {
					ListDataDBUtil.deleteAll(getListDataModeType());
					mList.clear();
				}

				List<T> list = result.parseArray(result.getListJSONObejct(listTag), clzz);
				Logger.d("list data manager > saveOrUpdateAll delay1 " + (System.currentTimeMillis() - stratTime));
				if (list != null) {
					// With desc false, the new page goes before the existing items.
					if (desc) {
						mList.addAll(list);
					} else {
						if (mList.size() > 0) {
							mList.addAll(0, list);
						} else {
							mList.addAll(list);
						}
					}
					// Only the newly received page is written to the database.
					ListDataDBUtil.saveOrUpdateAll(list, getListDataModeType());
				}
				Logger.d("list data manager > saveOrUpdateAll delay2 " + (System.currentTimeMillis() - stratTime));
				if (refresh) {
					onRequestEvent(IDataListener.REFRESH, result.message, result);
				} else {
					onRequestEvent(IDataListener.LOAD_MORE, result.message, result);
				}
				// call is cleared after the event is posted; autoRequest then chains next(), which
				// reports NO_NEXT once has_more is gone.
				call = null;
				if (autoRequest) {
					next();
				}
			} else {
				call = null;
			}
		}

		// Reports REQUEST_FAILED with no response and frees call so refresh or next can run again;
		// the paging fields stay unchanged.
		@Override
		public void onFailure(final int code, final String message, final RequestParams params) {
			onRequestEvent(IDataListener.REQUEST_FAILED, message, null);
			call = null;
		}
	};

	/**
	 * Replaces an item already present, found by equals, saves it and notifies CONTENT_CHANGED. It
	 * returns false with no side effects for a null or absent item.
	 */
	public boolean update(final T bean) {
		boolean sucess = false;
		if (bean != null && mList.contains(bean)) {
			int idx = mList.indexOf(bean);
			mList.set(idx, bean);
			sucess = true;
			ListDataDBUtil.saveOrUpdate(bean, listDataModeType);
			if (dataListener != null) {
				dataListener.onEvent(IDataListener.CONTENT_CHANGED, null, this, hasMore, next,
									 totalCount, null);
			}
		}
		return sucess;
	}

	public void saveOrUpdate(final T bean) {
		saveOrUpdate(bean, true);
	}

	/**
	 * addToFrist true inserts the whole batch before the existing items; needNotifyEvent false
	 * saves without telling the listener.
	 */
	public void saveList(final List<T> list, final boolean addToFrist, final boolean needNotifyEvent) {
		if (!addToFrist) {
			mList.addAll(list);
		} else {
			if (mList.size() > 0) {
				mList.addAll(0, list);
			} else {
				mList.addAll(list);
			}
		}
		ListDataDBUtil.saveOrUpdateAll(list, listDataModeType);
		if (dataListener != null && needNotifyEvent) {
			dataListener.onEvent(IDataListener.CONTENT_CHANGED, null, this, hasMore, next,
								 totalCount, null);
		}
	}

	/**
	 * A present item is replaced at its current position; a new item goes to the front when
	 * addToFrist is true, else to the end. A null bean does nothing.
	 */
	public void saveOrUpdate(final T bean, final boolean addToFrist) {
		// Called from HTTP callbacks too; the list changes on the main thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AppContext.getInstance().handler.post(new Runnable() {
				@Override
				public void run() {
					saveOrUpdate(bean, addToFrist);
				}
			});
			return;
		}
		if (bean != null) {
			if (mList.contains(bean)) {
				mList.set(mList.indexOf(bean), bean);
			} else {
				if (!addToFrist) {
					mList.add(bean);
				} else {
					if (mList.size() > 0) {
						mList.add(0, bean);
					} else {
						mList.add(bean);
					}
				}
			}

			ListDataDBUtil.saveOrUpdate(bean, listDataModeType);
			if (dataListener != null) {
				dataListener.onEvent(IDataListener.CONTENT_CHANGED, null, this, hasMore, next,
									 totalCount, null);
			}
		}

	}

	/**
	 * Moves the item to the front, removing its earlier copy first, and saves it with the
	 * database's own to-top call.
	 */
	public void saveOrUpdate2Top(final T bean) {
		if (mList.contains(bean)) {
			mList.remove(bean);
		}
		if (mList.size() > 0) {
			mList.add(0, bean);
		} else {
			mList.add(bean);
		}
		ListDataDBUtil.saveOrUpdate2Top(bean, listDataModeType);
		if (dataListener != null) {
			dataListener.onEvent(IDataListener.CONTENT_CHANGED, null, this, hasMore, next,
								 totalCount, null);
		}

	}

	/**
	 * Removes the first equal item from memory and its database row, then notifies the listener
	 * even when nothing was removed.
	 */
	public void delete(final T bean) {
		mList.remove(bean);
		ListDataDBUtil.delete(listDataModeType, bean);
		if (dataListener != null) {
			dataListener.onEvent(IDataListener.CONTENT_CHANGED, null, this, hasMore, next,
								 totalCount, null);
		}
	}

	public boolean contains(final T bean) {
		return mList.contains(bean);
	}

	/**
	 * With a filter set, returns a new filtered list; otherwise it returns the internal list
	 * itself, so a caller's changes to it alter this manager's contents.
	 */
	@Override
	public List<T> getList() {
		if (mfilter != null) {
			return getList(mfilter);
		}
		return mList;
	}

	/**
	 * Builds a new list that keeps the original order of the passing items.
	 */
	@Override
	public List<T> getList(final DataFilter filter) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < mList.size(); i++) {
			T bean = mList.get(i);
			if (filter.filter(bean)) {
				list.add(bean);
			}
		}
		return list;
	}

	@Override
	public void setFileter(final DataFilter filter) {
		mfilter = filter;
	}

	/**
	 * Also drops the listener, so events already posted find none and are skipped.
	 */
	@Override
	public void cancelHttpCall() {
		this.dataListener = null;
		if (call != null) {
			call.cancel();
			call = null;
		}

	}

}
