/*
 * Each setter opens an editor, writes one key and calls commit(), which saves synchronously on the
 * calling thread before returning. Each getter returns the caller's default when the key is
 * missing. Reading a key stored with a different type throws ClassCastException.
 */
package com.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, named by the caller.
 */
public class SharePreferenceUtil {

    /**
     * The file is opened once per instance in MODE_PRIVATE, so only this app can read it.
     */
    private SharedPreferences sp;

    public SharePreferenceUtil(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public long getLongValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        // Removing a key that is not present changes nothing.
        sp.edit().remove(key).commit();
    }
}
