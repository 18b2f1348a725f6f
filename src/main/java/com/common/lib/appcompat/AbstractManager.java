package com.common.lib.appcompat;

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

    public AbstractManager() {
        ManagerPool.register(this);
        init();
        if (registerReceiver()) {
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            IAppContext.getBroadcast().registerReceiver(this::onReceive, filter);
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
