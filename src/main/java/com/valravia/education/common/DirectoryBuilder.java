/*
 * Builds the app's storage paths: a root folder under the external storage path with image and
 * cache subfolders, plus big-image and voice folders taken from the application context's cache
 * directories. createDir prepares the image and cache folders, then writes an empty .nomedia
 * marker into the root through the private byte writer. The constant paths are computed once, when
 * the class loads, from SdcardUtils.
 */
package com.valravia.education.common;

import android.content.Context;

import com.valravia.education.teacherqa.AppContext;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.SdcardUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryBuilder {
    public static final String ROOT_NAME = "DongDong";
    public static final String USB_ROOT = "/storage/external_storage";
    public static final String SDCARD_ROOT = SdcardUtils.getSDCardPathWithFileSeparators();
    /**
     * The other folder constants are built on this root, and each ends with File.separator, so
     * callers can append a file name directly.
     */
    public static final String RCS_ROOT = SDCARD_ROOT + ROOT_NAME + File.separator;

    public static final String DIR_IMAGE = RCS_ROOT + "image" + File.separator;
    public static final String CACHE = RCS_ROOT + "cache" + File.separator;

    public static void createDir() {
        FileUtils.prepareDir(DIR_IMAGE);
        FileUtils.prepareDir(CACHE);
        // The marker is written after the folders are prepared; an empty .nomedia file tells
        // Android's media scanner to skip images in that folder.
        createNomedia();
    }

    private static void createNomedia() {
        File file = new File(RCS_ROOT + "/.nomedia");
        // A zero-length array gives an empty marker file; only the file's presence matters.
        byte[] data = new byte[0];
        saveByteToFile(file, data);
    }

    /**
     * 获取应用的 files 目录路径
     *
     * @param context
     * @return String
     */
    public static String getSystemDataDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * 将字节数组写到指定文件中
     *
     * @param file
     * @param byteArray
     */
    private static void saveByteToFile(File file, byte[] byteArray) {
        FileOutputStream out = null;
        try {
            // An existing file is deleted and recreated, so the write replaces old content rather
            // than appending to it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(byteArray);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // out stays null when the stream was never opened, for example when createNewFile
            // threw, so close runs only for an opened stream.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams, including the
     * caller's input stream, also when reading or writing fails.
     */
    public void inputStream2File(InputStream inputStream, File targetFile) {

        try (inputStream; OutputStream outStream = new FileOutputStream(targetFile)) {

            int bytesRead;
            byte buffer[] = new byte[8 * 1024];

            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getBigImageDir() {
        String bigImage = "BigImage";
        // With an SD card the folder sits in the external cache dir, otherwise in the internal
        // cache dir; either way the result ends with a separator, like .../BigImage/.
        if (SdcardUtils.checkSDCard()) {
            return AppContext.getInstance().getExternalCacheDir() + File.separator + bigImage
                    + File.separator;
        } else {
            return AppContext.getInstance().getCacheDir() + File.separator + bigImage
                    + File.separator;
        }
    }

    public static String getVoiceDir() {
        String voiceDir = "Voice";
        // Unlike getBigImageDir there is no internal-cache fallback, so without an SD card this
        // returns null and callers must check for it.
        if (SdcardUtils.checkSDCard()) {
            return AppContext.getInstance().getExternalCacheDir() + File.separator + voiceDir
                    + File.separator;
        } else {
            return null;
        }
    }
}
