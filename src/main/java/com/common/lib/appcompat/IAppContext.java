package com.common.lib.appcompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;
import com.common.lib.common.Logger;
import com.common.lib.common.NetworkState;

/**
 * Base of the app's process-wide context, built on the Application. The constructor runs the
 * hooks showLog, initSetting, initDB and init in that order; asyncInit runs afterwards on the main
 * thread (the subclass's instance is published by then), and then initializeComplete is set and
 * ACTION_APP_INITIALIZE_COMPLETE is broadcast.
 */
public abstract class IAppContext extends ContextWrapper {

    public static NetworkState networkState;

    private static Broadcast mBroadcast;

    protected Context context;
    public final Handler handler;
    public boolean initializeComplete = false;

    public IAppContext(Context context) {
        super(context);
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        mBroadcast = new Broadcast(context);
        networkState = new NetworkState(context);

        Logger.setShowLog(showLog());
        initSetting();
        initDB();
        init();
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInit();
                initializeComplete = true;
                mBroadcast.sendBroadcast(INotifyAction.ACTION_APP_INITIALIZE_COMPLETE, INotifyType.TYPE_DEFAULT);
            }
        });
    }

    public static Broadcast getBroadcast() {
        return mBroadcast;
    }

    /**
     * Return true to let Logger print.
     */
    protected abstract boolean showLog();

    protected abstract void initSetting();

    protected abstract void initDB();

    protected abstract void init();

    /**
     * Runs on the main thread after the constructor has returned.
     */
    protected abstract void asyncInit();

    public abstract void release();

    /**
     * In-process broadcasts. Senders may call from any thread; receivers get them on the main
     * thread. The intent's action is the action, with the extras "type" (int) and "data" (Bundle).
     */
    public static class Broadcast {
        public static final String EXTRA_TYPE = "type";
        public static final String EXTRA_DATA = "data";

        private final LocalBroadcastManager manager;

        Broadcast(Context context) {
            manager = LocalBroadcastManager.getInstance(context);
        }

        public void sendBroadcast(String action, int type) {
            sendBroadcast(action, type, null);
        }

        public void sendBroadcast(String action, int type, Bundle data) {
            Intent intent = new Intent(action);
            intent.putExtra(EXTRA_TYPE, type);
            if (data != null) {
                intent.putExtra(EXTRA_DATA, data);
            }
            manager.sendBroadcast(intent);
        }

        public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            manager.registerReceiver(receiver, filter);
        }

        /**
         * Registers a receiver that hands each action, with its type and data, to the listener;
         * the receiver is returned for unregisterReceiver.
         */
        public BroadcastReceiver registerReceiver(final Listener listener, IntentFilter filter) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onReceive(intent.getAction(), getType(intent), getData(intent));
                }
            };
            registerReceiver(receiver, filter);
            return receiver;
        }

        public interface Listener {
            void onReceive(String action, int type, Bundle data);
        }

        public void unregisterReceiver(BroadcastReceiver receiver) {
            manager.unregisterReceiver(receiver);
        }

        public static int getType(Intent intent) {
            return intent.getIntExtra(EXTRA_TYPE, 0);
        }

        /**
         * The Bundle sent with the action, or null when none was sent.
         */
        public static Bundle getData(Intent intent) {
            return intent.getBundleExtra(EXTRA_DATA);
        }
    }
}
