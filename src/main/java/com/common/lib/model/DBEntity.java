package com.common.lib.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Base of the entities that DbUtils stores. id is the local row id (column "id"): 0 until the
 * entity is saved; it is not taken from or written to JSON.
 */
public class DBEntity implements BaseModel, Serializable {

    private long id;

    @JSONField(serialize = false, deserialize = false)
    public long getId() {
        return id;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setId(long id) {
        this.id = id;
    }
}
