package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform (a third-party sign-in service, not rebuilt). authorize()
 * signs this install in on the platform: the user id, token and expiry are made once per platform
 * and kept (PlatformDb), so they stay the same on this install; the result reaches the listener's
 * onComplete with ACTION_AUTHORIZING on a background thread. removeAccount() ends the
 * authorisation.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

    private final PlatformDb mDb;
    private final SharedPreferences mPrefs;
    private PlatformActionListener mListener;

    public Platform(Context context) {
        mPrefs = ShareSDK.getContext().getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE);
        mDb = new PlatformDb(mPrefs);
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isValid() {
        return mPrefs.getBoolean(PlatformDb.KEY_VALID, false);
    }

    public void removeAccount() {
        mPrefs.edit().putBoolean(PlatformDb.KEY_VALID, false).commit();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * true turns single sign-on (through the platform's own app) off. The stand-in has no
     * platform app, so both ways sign in the same.
     */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        final PlatformActionListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPrefs.edit();
                if (!mPrefs.contains(PlatformDb.KEY_USER_ID)) {
                    editor.putString(PlatformDb.KEY_USER_ID, UUID.randomUUID().toString().replace("-", ""));
                    editor.putString(PlatformDb.KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""));
                    editor.putLong(PlatformDb.KEY_EXPIRES_IN, EXPIRES_IN);
                    putAccountFields(editor);
                }
                editor.putBoolean(PlatformDb.KEY_VALID, true).commit();
                if (listener != null) {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put(PlatformDb.KEY_USER_ID, mDb.getUserId());
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, result);
                }
            }
        }, "sharesdk-" + getName()).start();
    }

    /**
     * The platform's own fields of a new account.
     */
    protected void putAccountFields(SharedPreferences.Editor editor) {
    }
}
