/*
 * Sorts the device's active connection into three codes by asking ConnectivityManager on each
 * call, with nothing cached. A static check answers only whether any connection is up, and it
 * needs just a Context.
 */
package com.common.lib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current connection, read from ConnectivityManager on every call.
 */
public class NetworkState {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    private Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    /**
     * 0 no connection, 1 mobile (any connected type other than wifi), 2 wifi.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null active network and one that exists but is not connected both give NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null service from getSystemService is treated as no active network instead of
        // throwing.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
