package com.valravia.education.common.imageloader;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The one image pipeline configuration of the app, built on first use.
 */
public class ImagePipelineConfigFactory {
    private static ImagePipelineConfig sImagePipelineConfig;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = ImagePipelineConfig.newBuilder(context).build();
        }
        return sImagePipelineConfig;
    }
}
