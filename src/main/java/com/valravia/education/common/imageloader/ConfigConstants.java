/*
 * Sizes for the image cache: a quarter of the maximum heap in memory, 40 MiB on disk.
 */
package com.valravia.education.common.imageloader;

public class ConfigConstants {

    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    public static final int MAX_DISK_CACHE_SIZE = 40 * 1024 * 1024;
}
