package com.common.lib.appcompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.common.lib.common.ManagerPool;

/**
 * Base of the app's managers. The constructor registers the manager with ManagerPool (which
 * calls release() at log-off), calls init(), and, when registerReceiver() returns true, registers
 * a receiver for the actions that setBroadcastFilter adds; those arrive in onReceive on the main
 * thread. init() and the two hooks run inside this constructor, before the subclass's own field
 * initialisers.
 */
public abstract class AbstractManager {

    private BroadcastReceiver mReceiver;

    public AbstractManager() {
        ManagerPool.register(this);
        init();
        if (registerReceiver()) {
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AbstractManager.this.onReceive(intent.getAction(), IAppContext.Broadcast.getType(intent),
                            IAppContext.Broadcast.getData(intent));
                }
            };
            IAppContext.getBroadcast().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Return true to receive the actions set in setBroadcastFilter. None by default.
     */
    protected boolean registerReceiver() {
        return false;
    }

    protected void setBroadcastFilter(IntentFilter filter) {
    }

    public void onReceive(String action, int type, Bundle data) {
    }

    public void init() {
    }

    /**
     * Drops what the manager holds for the current account; called by ManagerPool at log-off.
     */
    public void release() {
    }
}
