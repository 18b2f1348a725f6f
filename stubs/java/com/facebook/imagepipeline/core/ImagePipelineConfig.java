package com.facebook.imagepipeline.core;

import android.content.Context;

/**
 * Stand-in for Fresco's ImagePipelineConfig. Fresco, an image loading library, can't be had here:
 * 0.6.1, the version the app is written for, does not resolve from Maven Central, its parts being
 * named as jars and needing a support-v4 that is not served, and its pipeline keeps pictures in
 * native memory that the JVM under Robolectric can't load. It is the configuration
 * Fresco.initialize takes. The app sets nothing on it, and the stand-in keeps no caches, so it
 * holds nothing.
 */
public class ImagePipelineConfig {

    private ImagePipelineConfig() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig();
        }
    }
}
