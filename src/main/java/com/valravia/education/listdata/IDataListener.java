/*
 * Receives list events; type is one of the constants below. Each call carries the paging state,
 * meaning whether more pages exist, the next cursor and the total count, plus the HTTP response
 * for request results.
 */
package com.valravia.education.listdata;

import com.valravia.education.listdata.entity.ListDataModel;
import com.common.lib.http.HttpResponse;

public interface IDataListener<T extends ListDataModel> {
    public static final int NO_NEXT = 0;
    public static final int LOAD_MORE = 1;
    public static final int REQUEST_FAILED = 2;
    public static final int DO_REQUESTING = 5;
    public static final int REFRESH = 3;
    public static final int CONTENT_CHANGED = 4;

    void onEvent(int type, String message, ListDataManager<T> manager, boolean hasNext, int nextCursor, int totalCount,HttpResponse response);
}
