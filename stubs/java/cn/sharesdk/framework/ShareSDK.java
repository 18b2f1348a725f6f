package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK entry point (a third-party sign-in service, not rebuilt): keeps
 * the application context that the platforms store their accounts with.
 */
public class ShareSDK {

    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        return sContext;
    }
}
