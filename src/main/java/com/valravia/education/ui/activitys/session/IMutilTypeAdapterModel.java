/*
 * Model contract that reports an int item view type, so one adapter can show mixed kinds of rows.
 */
package com.valravia.education.ui.activitys.session;

import com.common.lib.model.BaseModel;

public interface IMutilTypeAdapterModel extends BaseModel {

    /**
     * 获取itemView的类型
     */
    int getItemViewType();

}
