/*
 * Holds the popup flag and the three listeners in static fields, and each method reads them once
 * when it is called, so a listener set later does not reach a check or download already under way.
 * Every callback is posted to the main looper, including those raised on the download thread.
 * Unlike the real SDK, which asks Umeng's servers over the network, this one answers a missing
 * system property or an unreadable file with status 1 and a null response.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (an update service, not rebuilt). The
 * latest version is described by the properties file (UTF-8) named by the system property
 * "umeng.update.file" (keys version, version_code, target_size, update_log, path: the package
 * file); without that file there is no update. "Downloading" copies the package file into the
 * app's cache dir.
 */
public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;
    private static UmengDialogButtonListener sDialogListener;
    private static UmengDownloadListener sDownloadListener;

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        sUpdateAutoPopup = updateAutoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        sDownloadListener = listener;
    }

    /**
     * Checks for a newer version; the stand-in keeps no "ignored version", so this is update().
     */
    public static void forceUpdate(Context context) {
        update(context);
    }

    /**
     * Compares the latest version code with the installed one and answers on the main thread:
     * the listener gets 0 and the description for a newer version, 1 otherwise; with auto popup on,
     * a newer version shows the update dialog.
     */
    public static void update(final Context context) {
        Properties latest = loadLatest();
        final UpdateResponse response;
        if (latest == null) {
            response = null;
        } else {
            response = new UpdateResponse();
            response.version = latest.getProperty("version");
            response.updateLog = latest.getProperty("update_log");
            response.path = latest.getProperty("path");
            response.target_size = latest.getProperty("target_size",
                    response.path == null ? null : String.valueOf(new File(response.path).length()));
            int versionCode = Integer.parseInt(latest.getProperty("version_code", "0").trim());
            response.hasUpdate = versionCode > getInstalledVersionCode(context);
        }
        final int status = response != null && response.hasUpdate ? 0 : 1;
        final UmengUpdateListener listener = sUpdateListener;
        final boolean autoPopup = sUpdateAutoPopup;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, response);
                }
                if (autoPopup && status == 0) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    /**
     * The SDK's own dialog: "update" installs the downloaded package or starts the download.
     */
    public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
        if (updateInfo == null) {
            return;
        }
        final UmengDialogButtonListener dialogListener = sDialogListener;
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + updateInfo.version + "\n\n" + updateInfo.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onClick(5);
                        }
                        File file = downloadedFile(context, updateInfo);
                        if (file != null) {
                            startInstall(context, file);
                        } else {
                            startDownload(context, updateInfo);
                        }
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onClick(7);
                        }
                    }
                })
                .show();
    }

    /**
     * The package downloaded for this version, or null while it is not (completely) there.
     */
    public static File downloadedFile(Context context, UpdateResponse updateInfo) {
        if (updateInfo == null || updateInfo.path == null) {
            return null;
        }
        File file = getDownloadFile(context, updateInfo);
        return file.isFile() ? file : null;
    }

    /**
     * Hands the package to Android's installer.
     */
    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Copies the package into the cache dir on a background thread, reporting start, progress
     * (percent) and end to the download listener on the main thread.
     */
    public static void startDownload(final Context context, final UpdateResponse updateInfo) {
        final UmengDownloadListener listener = sDownloadListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnDownloadStart();
                        }
                    });
                }
                File target = getDownloadFile(context, updateInfo);
                File temp = new File(target.getPath() + ".tmp");
                boolean ok = false;
                try {
                    copy(new File(updateInfo.path), temp, listener);
                    ok = temp.renameTo(target);
                } catch (IOException e) {
                    Log.e(TAG, "download failed", e);
                }
                if (!ok) {
                    temp.delete();
                }
                final int result = ok ? 1 : 0;
                final String path = ok ? target.getPath() : null;
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnDownloadEnd(result, path);
                        }
                    });
                }
            }
        }, "umeng-update-download").start();
    }

    private static void copy(File source, File target, final UmengDownloadListener listener)
            throws IOException {
        target.getParentFile().mkdirs();
        long total = source.length();
        long done = 0;
        int lastProgress = -1;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 100;
                if (listener != null && progress != lastProgress) {
                    lastProgress = progress;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnDownloadUpdate(progress);
                        }
                    });
                }
            }
        }
    }

    private static File getDownloadFile(Context context, UpdateResponse updateInfo) {
        return new File(new File(context.getCacheDir(), "umeng_update"),
                updateInfo.version + "_" + new File(updateInfo.path).getName());
    }

    private static int getInstalledVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static Properties loadLatest() {
        String path = System.getProperty("umeng.update.file");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties latest = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            latest.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path, e);
            return null;
        }
        return latest;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
