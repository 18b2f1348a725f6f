package com.facebook.imagepipeline.core;

import android.content.Context;

/**
 * Stand-in for Fresco's ImagePipelineConfig (an image loading library that can't be had here, see
 * shared/NOTES.md): the configuration Fresco.initialize takes. The app sets nothing on it, and
 * the stand-in keeps no caches, so it holds nothing.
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
