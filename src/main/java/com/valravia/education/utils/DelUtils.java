package com.valravia.education.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps cache folders small: the oldest files are deleted so that at most a given number remain.
 * The folder itself stays.
 */
public class DelUtils {
    public static final int MAX_FILE_COUNT = 50;

    public static void deleteFile(String dir) {
        deleteFile(dir, MAX_FILE_COUNT);
    }

    /**
     * Leaves the newest maxCount files (by last modification) in dir and deletes the rest.
     */
    public static void deleteFile(String dir, int maxCount) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        for (int i = maxCount; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            }
        }
    }
}
