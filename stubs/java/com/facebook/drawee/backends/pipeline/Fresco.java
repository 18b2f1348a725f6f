package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Fresco's entry point (an image loading library that can't be had here, see
 * shared/NOTES.md): initialize starts the threads that SimpleDraweeView loads pictures on,
 * shutDown ends them.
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
