package com.common.lib.utils;

import android.os.Environment;

import java.io.File;

public class SdcardUtils {

    /**
     * True when external storage is mounted read-write.
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root, ending with File.separator.
     */
    public static String getSDCardPathWithFileSeparators() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
