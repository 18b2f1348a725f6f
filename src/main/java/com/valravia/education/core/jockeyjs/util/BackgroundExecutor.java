package com.valravia.education.core.jockeyjs.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared pool of background threads.
 */
public class BackgroundExecutor {
    private static final Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
