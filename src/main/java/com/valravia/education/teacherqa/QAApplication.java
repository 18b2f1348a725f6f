/*
 * Application entry point that stores itself in a static field. Only in the process whose name
 * equals the package name does it initialize app config, device info and the AppContext singleton.
 * Any other process of the app skips that setup.
 */
package com.valravia.education.teacherqa;

import android.app.ActivityManager;
import android.app.Application;
import android.util.Log;

import com.valravia.education.common.AppConfig;
import com.valravia.education.common.DeviceInfo;

public class QAApplication extends Application {

    private final static String TAG = "MyApplication";
    public final static String PROCESS_MAIN = "com.valravia.education.teacherqa";

    public static QAApplication mInstance;

    public static QAApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        String processName = getCurrentProcessName();
        Log.d(TAG, "processName : " + processName + " " + PROCESS_MAIN);
        // processName is compared against the package name, so the shared setup runs only in the
        // main process.
        if (processName.equals(PROCESS_MAIN)) {
            AppConfig.init(this);
            DeviceInfo.init(this);
            AppContext.initialize(this);
        }
    }

    /**
     * Finds the name by matching this process's pid against the running app processes, and returns
     * null if no entry matches.
     */
    public String getCurrentProcessName() {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

}
