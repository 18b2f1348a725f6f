package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's PushManager (a push service, not rebuilt). startWork binds
 * this install: a user id and a channel id, made once and kept in the preferences file
 * "baidu_push", reach the app's receiver (the one the manifest registers for
 * PushMessageReceiver.ACTION_RECEIVE) as onBind. The system property "baidu.push.fail" = "true"
 * makes the bind fail with errorCode 30607. The server stand-in pushes through deliverMessage,
 * which reaches the app only while it works (startWork, and no stopWork since).
 */
public class PushManager {
    private static final String TAG = "PushManager";

    public static final int ERROR_BIND_FAILED = 30607;

    private static final String PREFS = "baidu_push";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static volatile Context sContext;
    private static volatile String sApiKey;
    /** A bind succeeded in this process. */
    private static volatile boolean sConnected;
    /** startWork or resumeWork was called, and stopWork not since. */
    private static volatile boolean sEnabled;

    public static void startWork(Context context, int loginType, String apiKey) {
        sContext = context.getApplicationContext();
        sApiKey = apiKey;
        sEnabled = true;
        bind();
    }

    /**
     * Pushes stop arriving until startWork or resumeWork.
     */
    public static void stopWork(Context context) {
        sEnabled = false;
        Intent intent = newIntent(PushMessageReceiver.METHOD_UNBIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        send(context.getApplicationContext(), intent);
    }

    public static void resumeWork(Context context) {
        startWork(context, 0, sApiKey);
    }

    public static boolean isPushEnabled(Context context) {
        return sEnabled;
    }

    public static boolean isConnected(Context context) {
        return sConnected;
    }

    /**
     * For the server stand-in: pushes a message to the install bound to channelId. Returns false,
     * delivering nothing, when that is not this install or push is stopped.
     */
    public static boolean deliverMessage(String channelId, String message, String customContentString) {
        Context context = sContext;
        if (context == null || !sEnabled || !sConnected || channelId == null
                || !channelId.equals(getPrefs(context).getString(KEY_CHANNEL_ID, null))) {
            Log.d(TAG, "no bound install for channel " + channelId);
            return false;
        }
        Intent intent = newIntent(PushMessageReceiver.METHOD_MESSAGE);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContentString);
        send(context, intent);
        return true;
    }

    private static void bind() {
        Context context = sContext;
        Intent intent = newIntent(PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID,
                sApiKey == null ? null : String.valueOf(sApiKey.hashCode() & 0x7fffffff));
        if ("true".equals(System.getProperty("baidu.push.fail"))) {
            sConnected = false;
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_BIND_FAILED);
        } else {
            SharedPreferences prefs = getPrefs(context);
            if (!prefs.contains(KEY_CHANNEL_ID)) {
                Random random = new Random();
                prefs.edit()
                        .putString(KEY_USER_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE))
                        .putString(KEY_CHANNEL_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE))
                        .commit();
            }
            sConnected = true;
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
            intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, prefs.getString(KEY_USER_ID, null));
            intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, prefs.getString(KEY_CHANNEL_ID, null));
        }
        send(context, intent);
    }

    private static Intent newIntent(String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        return intent;
    }

    /**
     * An explicit broadcast to each receiver of this package registered for ACTION_RECEIVE, sent
     * from the main thread.
     */
    private static void send(final Context context, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent query = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
                List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, 0);
                if (receivers.isEmpty()) {
                    Log.w(TAG, "no receiver for " + PushMessageReceiver.ACTION_RECEIVE);
                }
                for (ResolveInfo receiver : receivers) {
                    Intent explicit = new Intent(intent);
                    explicit.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
                    context.sendBroadcast(explicit);
                }
            }
        });
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
