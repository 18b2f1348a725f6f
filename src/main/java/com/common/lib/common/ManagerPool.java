package com.common.lib.common;

import com.common.lib.appcompat.AbstractManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every AbstractManager registers here when it is built. release() (at log-off) releases them
 * all; the managers stay registered, because they are process-wide singletons that are used
 * again after the next logon.
 */
public class ManagerPool {

    private static List<AbstractManager> managers = new ArrayList<AbstractManager>();

    public static synchronized void register(AbstractManager manager) {
        if (!managers.contains(manager)) {
            managers.add(manager);
        }
    }

    public static synchronized void release() {
        for (AbstractManager manager : new ArrayList<AbstractManager>(managers)) {
            manager.release();
        }
    }
}
