package cn.sharesdk.framework;

import android.content.SharedPreferences;

/**
 * Stand-in for ShareSDK's PlatformDb (a third-party sign-in service, not rebuilt): the account a
 * platform authorised, kept in the preferences file "sharesdk_<platform name>".
 */
public class PlatformDb {
    static final String KEY_USER_ID = "userID";
    static final String KEY_TOKEN = "token";
    static final String KEY_EXPIRES_IN = "expiresIn";
    static final String KEY_VALID = "valid";

    private final SharedPreferences mPrefs;

    PlatformDb(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public String getUserId() {
        return mPrefs.getString(KEY_USER_ID, null);
    }

    public String getToken() {
        return mPrefs.getString(KEY_TOKEN, null);
    }

    /**
     * The token's lifetime in seconds.
     */
    public long getExpiresIn() {
        return mPrefs.getLong(KEY_EXPIRES_IN, 0);
    }

    /**
     * Any other field the platform returned, e.g. "unionid" for WeChat; null if none.
     */
    public String get(String key) {
        return mPrefs.getString(key, null);
    }
}
