package com.valravia.education.listdata.entity;

import com.common.lib.model.BaseModel;

/**
 * An item of a ListDataManager list, stored by ListDataDBUtil under its list type and its
 * sequence id.
 */
public abstract class ListDataModel implements BaseModel {

    /**
     * Identity of the item within its list.
     */
    public abstract String getListItemSeqId();

    /**
     * List type used when the manager or ListDataDBUtil.saveOrUpdate(bean) is given none; null
     * unless overridden.
     */
    public String getModelType() {
        return null;
    }

    /**
     * Time that orders stored rows of a list; 0 (no order of its own, rows keep the order they
     * were stored in) unless overridden.
     */
    public long getTimestemp() {
        return 0;
    }
}
