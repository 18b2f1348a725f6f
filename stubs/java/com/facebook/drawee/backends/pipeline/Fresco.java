package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Fresco's entry point. Fresco, an image loading library, can't be had here: 0.6.1,
 * the version the app is written for, does not resolve from Maven Central, its parts being named
 * as jars and needing a support-v4 that is not served, and its pipeline keeps pictures in native
 * memory that the JVM under Robolectric can't load. initialize starts the threads that
 * SimpleDraweeView loads pictures on, shutDown ends them.
 */
public class Fresco {
    private static ExecutorService sExecutor;

    public static synchronized void initialize(Context context, ImagePipelineConfig config) {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(3);
        }
    }

    public static synchronized void shutDown() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    /**
     * For SimpleDraweeView: runs a load in the background.
     */
    public static synchronized void execute(Runnable load) {
        if (sExecutor == null) {
            throw new IllegalStateException("Fresco was not initialized");
        }
        sExecutor.execute(load);
    }
}
