package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics and online configuration
 * service, not rebuilt). Events are only logged, in debug mode. The online parameters (e.g. "forceUpdate") are
 * read from the properties file named by the system property "umeng.update.file"; without that
 * file there are none.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static boolean sDebugMode;
    private static UmengOnlineConfigureListener sOnlineConfigureListener;

    public static void onEvent(Context context, String eventId) {
        if (sDebugMode) {
            Log.d(TAG, "event " + eventId + " channel " + AnalyticsConfig.getChannel());
        }
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * The stand-in collects no crash reports, so there is nothing to switch.
     */
    public static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        sOnlineConfigureListener = listener;
    }

    /**
     * Fetches the online parameters and hands them to the listener on the main thread, as a JSON
     * object of all parameters, or null when there are none.
     */
    public static void updateOnlineConfig(Context context) {
        final UmengOnlineConfigureListener listener = sOnlineConfigureListener;
        if (listener == null) {
            return;
        }
        Properties params = loadParams();
        JSONObject data = null;
        if (params != null) {
            data = new JSONObject();
            try {
                for (String key : params.stringPropertyNames()) {
                    data.put(key, params.getProperty(key));
                }
            } catch (JSONException e) {
                Log.e(TAG, "online config", e);
            }
        }
        final JSONObject result = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(result);
            }
        });
    }

    /**
     * One online parameter, or null when it is not set.
     */
    public static String getConfigParams(Context context, String key) {
        Properties params = loadParams();
        return params == null ? null : params.getProperty(key);
    }

    private static Properties loadParams() {
        String path = System.getProperty("umeng.update.file");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties params = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            params.load(in);
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path, e);
            return null;
        }
        return params;
    }
}
