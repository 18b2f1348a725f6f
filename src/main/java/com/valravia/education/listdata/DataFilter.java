/*
 * Predicate over list models; getList keeps the items for which filter returns true.
 */
package com.valravia.education.listdata;

import com.common.lib.model.BaseModel;

public interface DataFilter<T extends BaseModel> {
    public boolean filter(T item);
}
