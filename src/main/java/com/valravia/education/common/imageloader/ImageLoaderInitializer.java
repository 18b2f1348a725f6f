/*
 * Starts Fresco with the pipeline config from ImagePipelineConfigFactory, and shuts it down in
 * recycle. initialize must run before any Fresco view loads an image.
 */
package com.valravia.education.common.imageloader;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class ImageLoaderInitializer {

    /**
     * 图片加载类初始化
     */
    public static void initialize(Context context) {
        Fresco.initialize(context, ImagePipelineConfigFactory.getImagePipelineConfig(context));
    }
    
    public static void recycle() {
        Fresco.shutDown();
    }
}
