/*
 * Contract for a paged list source: refresh reloads, next fetches the following page, and getList
 * returns all items or only those that pass a filter.
 */
package com.valravia.education.listdata;

import com.common.lib.model.BaseModel;

import java.util.List;

public interface IData {
    void refresh();
    void next();
    void release();
    int getTotalCount();
    int getCurrentCount();
    <T extends BaseModel> List<T> getList();
    <T extends BaseModel> List<T> getList(DataFilter<T> filter);
    <T extends BaseModel> void setFileter(DataFilter<T> filter);
    void cancelHttpCall();
    boolean hasNext();
}
