/*
 * Subclasses get typed accessors over one SharePreferenceUtil opened for the given file name.
 * Numbers, booleans and strings pass straight through to it, while models and model lists go
 * through getString and putString, with fastjson turning them into and out of text.
 */
package com.common.lib.appcompat;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.common.lib.common.Logger;
import com.common.lib.utils.SharePreferenceUtil;

import java.util.List;

/**
 * Settings kept in one SharedPreferences file per name. Models and model lists are stored as JSON
 * text; text that no longer parses reads as null.
 */
public abstract class AbstractSetting {

    /**
     * Created once in the constructor and used by every accessor; it is protected, so subclasses
     * can also call the preference helper directly.
     */
    protected SharePreferenceUtil mPreference;

    public AbstractSetting(Context context, String settingFileName) {
        mPreference = new SharePreferenceUtil(context, settingFileName);
    }

    public int getInt(String key, int defValue) {
        return mPreference.getIntValue(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreference.putInt(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreference.getBooleanValue(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreference.putBoolean(key, value);
    }

    public String getString(String key, String defValue) {
        return mPreference.getStringValue(key, defValue);
    }

    public void putString(String key, String value) {
        mPreference.putString(key, value);
    }

    public <T> T getModel(String key, Class<T> clazz) {
        // The null default tells a missing key apart from stored text, so an absent key returns
        // null without any parse attempt.
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Any exception from parsing, such as text that does not match clazz, is caught below,
            // logged under the tag AbstractSetting and turned into null.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Logger.e("AbstractSetting", e);
            return null;
        }
    }

    /**
     * A null model removes the key.
     */
    public void putModel(String key, Object model) {
        putString(key, model == null ? null : JSON.toJSONString(model));
    }

    public <T> List<T> getModelList(String key, Class<T> clazz) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // The text must be a JSON array; for example, "[{...},{...}]" gives a two-element list
            // of clazz instances.
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Logger.e("AbstractSetting", e);
            return null;
        }
    }

    public void putModelList(String key, List<?> list) {
        // A null list is passed on as a null string, the same path putModel takes for a null
        // model.
        putString(key, list == null ? null : JSON.toJSONString(list));
    }

    public void delete(String key) {
        mPreference.remove(key);
    }
}
