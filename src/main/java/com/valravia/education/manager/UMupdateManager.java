/*
 * Coordinates the in-app update flow from two asynchronous sources: the Umeng update check, which
 * reports whether a newer build exists, and Umeng online configuration, whose "forceUpdate" value
 * decides whether the update is mandatory. Each callback sets its own flag and stores its result
 * in static state, then calls invokeUpdateListener, so queued listeners are told only once both
 * have answered. init must run before registerUpdateListener, because it creates the listener
 * queue and the preferences handle. The last update response is persisted as an encoded string so
 * a later launch can decide on a forced update without waiting for the network.
 */
package com.valravia.education.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.dialog.UpdateDialog;
import com.valravia.education.utils.AppUtils;
import com.common.lib.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class UMupdateManager {
    private final static String TAG = UMupdateManager.class.getSimpleName();

    /**
     * Preferences file "app", holding the serialized last update response under "updateInfo".
     */
    protected static SharedPreferences mSharedPreferences;
    private static UpdateResponse mUpdateInfo;
    /**
     * Listeners waiting for both checks; invoking them does not remove them, so each stays until
     * unregistered.
     */
    private static ConcurrentLinkedQueue<IUpdateListener> mUpdateListeners;
    private static boolean mHasUpdate;
    /**
     * True once the update check has answered; until then hasUpdate reports null rather than
     * false.
     */
    private static boolean mUpdateReturn;
    /**
     * True once online config has answered, or when init could rebuild the force-update decision
     * from cached config and a persisted response.
     */
    private static boolean mHasOnlineConfigReturn;
    private static boolean mNeedForceUpdate;

    public interface IUpdateListener {
        void onCheckUpdateReturn(boolean hasUpdate, boolean forceUpdate);

        void needForceUpdate();
    }

    /**
     * Default listener: a forced update takes priority over an ordinary one, and nothing is shown
     * when neither applies.
     */
    public static class UpdateListener implements IUpdateListener {
        private Context context;

        public UpdateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCheckUpdateReturn(boolean hasUpdate, boolean forceUpdate) {
            if (forceUpdate) {
                UMupdateManager.forceUpdate(context);
            } else if (hasUpdate) {
                UMupdateManager.updateNormally(context);
            }
        }

        @Override
        public void needForceUpdate() {
            UMupdateManager.forceUpdate(context);
        }
    }

    /**
     * Resets every flag and replaces the listener queue, so calling it again drops all registered
     * listeners.
     */
    public static void init(final Context context) {
        mSharedPreferences = context.getSharedPreferences("app", context.MODE_PRIVATE);
        mUpdateListeners = new ConcurrentLinkedQueue<IUpdateListener>();
        mUpdateReturn = false;
        mHasUpdate = false;
        mNeedForceUpdate = false;
        mHasOnlineConfigReturn = false;

        // 不要使用根据umeng统计SDK中提供的自动弹出更新对话框的功能
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Set before the response is stored and the status examined, so
                // invokeUpdateListener below sees this check as finished.
                mUpdateReturn = true;
                mUpdateInfo = updateInfo;

                try {
                    // Persisted even when there is no update, so the cached copy always matches
                    // the latest answer; a serialization failure is only logged and the in-memory
                    // copy is still used.
                    String updateInfoStr = serialize(updateInfo);
                    mSharedPreferences.edit().putString("updateInfo", updateInfoStr)
                            .commit();
                } catch (IOException e) {
                    Log.e(TAG, "serialize error");
                }

                switch (updateStatus) {
                    case 0: // has update
                        Log.d(TAG, "has update, will download apk");
                        mHasUpdate = true;
                        break;
                    case 1: // has no update
                        Log.d(TAG, "has no update");
                        mHasUpdate = false;
                        break;
                    case 2: // none wifi
                        Log.d(TAG, "none wifi");
                        mHasUpdate = false;
                        break;
                    case 3: // time out
                        Log.d(TAG, "time out");
                        mHasUpdate = false;
                        break;
                    default:
                        break;
                }

                invokeUpdateListener();

            }
        });
        // Starts the update check; its result arrives in the listener registered above.
        UmengUpdateAgent.forceUpdate(context);

        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                mHasOnlineConfigReturn = true;

                try {
                    if (data == null) {
                        Log.e(TAG, "configure data return null");
                    } else {
                        String forceUpdate = data.getString("forceUpdate");
                        // A missing key or other failure is only logged, leaving the previous
                        // force flag, and the flag still counts as returned so listeners are not
                        // left waiting.
                        mNeedForceUpdate = checkForceUpdate(context, forceUpdate);
                    }
                } catch (JSONException e1) {
                    Log.e(TAG, "get data from online config error ", e1);
                } catch (Exception e1) {
                    Log.e(TAG, "get data from online config error ", e1);
                }

                invokeUpdateListener();
            }
        });
        MobclickAgent.updateOnlineConfig(context);

        // Reads the locally cached config value; when it exists and a persisted response can be
        // restored, the force decision is made now instead of waiting for the online callback.
        String forceUpdate = MobclickAgent.getConfigParams(context, "forceUpdate");
        if (forceUpdate != null) {
            String updateInfoStr = mSharedPreferences.getString("updateInfo", "");
            if (!TextUtils.isEmpty(updateInfoStr)) {
                try {
                    mUpdateInfo = deSerialization(updateInfoStr);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // A forced update is only acted on with a response to download from, so without one
            // the decision waits for fresh online config.
            if (mUpdateInfo != null) {
                mHasOnlineConfigReturn = true;
                mNeedForceUpdate = checkForceUpdate(context, forceUpdate);
            } else {
                MobclickAgent.updateOnlineConfig(context);
            }
        } else {
            MobclickAgent.updateOnlineConfig(context);
        }
    }

    /**
     * Runs on the application handler and does nothing while the shared UpdateDialog is already
     * showing.
     */
    public static void updateNormally(final Context context) {
        Log.d(TAG, "updateNormally");
        AppContext.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                UpdateDialog updateDialog = UpdateDialog.getInstance(context, R.style.DialogThemeNoAnim);
                if (!updateDialog.isShowing()) {
                    // Boolean.TRUE.equals handles the null case: before the check returns,
                    // hasUpdate gives null and this falls through to the else branch.
                    if(Boolean.TRUE.equals(UMupdateManager.hasUpdate())){
                        UmengUpdateAgent.showUpdateDialog(context, mUpdateInfo);
                    }else{
                        // Hands the flow back to the SDK's own popup and clears this manager's
                        // listeners, so later check results no longer reach onUpdateReturned or
                        // the queued IUpdateListeners.
                        UmengUpdateAgent.setUpdateAutoPopup(true);
                        UmengUpdateAgent.setUpdateListener(null);
                        UmengUpdateAgent.setDialogListener(null);
                        UmengUpdateAgent.setDownloadListener(null);
                        UmengUpdateAgent.update(context);
                    }
                }
            }
        });
    }

    public static Boolean hasUpdate() {
        // Tri-state: null means the update check has not answered yet, otherwise whether an update
        // is available.
        return mUpdateReturn ? mHasUpdate : null;
    }

    /**
     * Forced when the installed version code is at or below the configured code: with current 12,
     * "12" or "15" gives true, "11" gives false, and an empty or non-numeric value such as "abc"
     * gives false.
     */
    private static boolean checkForceUpdate(Context context, String forceUpdate) {
        boolean ret = false;
        if (!TextUtils.isEmpty(forceUpdate)) {
            Integer forceCode;
            try {
                forceCode = Integer.parseInt(forceUpdate);
            } catch (NumberFormatException e) {
                Log.e(TAG, "force update code is not int");
                return ret;
            }

            int currCode = AppUtils.getAppVersionCode(context);
            if (currCode <= forceCode) {
                Log.d(TAG, "get force update command, curr code:" + currCode + " force code:" + forceCode);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Shows a dialog that cannot be dismissed with back and either installs an already downloaded
     * package or starts a background download that installs itself when done.
     */
    public static void forceUpdate(final Context context) {
        AppContext.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                // 如果强制更新弹框已经显示，则重置弹框内容
                UpdateDialog updateDialog = UpdateDialog.getInstance(context, R.style.DialogThemeNoAnim);
                if (updateDialog.isShowing()) {
                    // The dialog is a shared instance, so a second call only refreshes its content
                    // with the current response.
                    updateDialog.showContent(mUpdateInfo);
                } else {
                    // 弹出需要强制更新的弹框，backkey不消失，下载完后自动安装，当下载出现错误时弹Toast
                    updateDialog.setCancelable(false);
                    updateDialog.show(mUpdateInfo, new UpdateDialog.OnClickListener() {
                        @Override
                        public void onUpdateClick() {
                            // The download may still be running, so the user is told to wait
                            // instead of installing a missing file.
                            File file = UmengUpdateAgent.downloadedFile(context, mUpdateInfo);
                            if (file == null) {
                                ToastUtils.showShortToast(context, context.getString(R.string.force_update_wait_download));
                            } else {
                                UmengUpdateAgent.startInstall(context, file);
                            }

                        }
                    });

                    // 进行后台的下载，并且在下载结束之后执行自动进行安装
                    UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                        @Override
                        public void OnDownloadStart() {
                            Log.d(TAG, "OnDownloadStart");
                        }

                        @Override
                        public void OnDownloadUpdate(int progress) {
                            Log.d(TAG, "OnDownloadUpdate");
                        }

                        @Override
                        public void OnDownloadEnd(int result, String file) {
                            // Only a result of 1 is treated as a finished download; any other
                            // value shows the error toast and the dialog stays up.
                            if (result == 1) {
                                Log.d(TAG, "OnDownloadEnd success, file:" + file);
                                UmengUpdateAgent.startInstall(context, new File(file));

                            } else {
                                ToastUtils.showShortToast(context, context.getString(R.string.force_update_download_error));
                                Log.d(TAG, "OnDownloadEnd failed");
                            }
                        }
                    });

                    // With no response there is nothing to download, so the dialog is shown
                    // without starting a download or an install.
                    if (mUpdateInfo != null) {
                        File file = UmengUpdateAgent.downloadedFile(context, mUpdateInfo);
                        if (file != null) {
                            // 已经下载好安装包，开始安装
                            UmengUpdateAgent.startInstall(context, file);
                        } else {
                            // 没有安装包，后台下载
                            UmengUpdateAgent.startDownload(context, mUpdateInfo);
                        }
                    }
                }
            }
        });
    }

    public static void registerUpdateListener(IUpdateListener listener) {
        // A known forced update is reported at once through needForceUpdate, even if the update
        // check itself has not answered; otherwise the listener is answered now only when both
        // checks are done, and queued if not.
        if (mHasOnlineConfigReturn && mNeedForceUpdate && mUpdateInfo != null) {
            listener.needForceUpdate();
        } else if (mUpdateReturn && mHasOnlineConfigReturn) {
            listener.onCheckUpdateReturn(mHasUpdate, mNeedForceUpdate);
        } else {
            mUpdateListeners.add(listener);
        }
    }

    public static void unregisterUpdateListener(IUpdateListener listener) {
        if (mUpdateListeners.contains(listener)) {
            mUpdateListeners.remove(listener);
        }
    }

    // 只处理两个异步都返回的情况
    public static void invokeUpdateListener() {
        // Called from both callbacks; only the second to arrive passes this check and notifies the
        // listeners.
        if (mUpdateReturn && mHasOnlineConfigReturn) {
            for (IUpdateListener listener : mUpdateListeners) {
                listener.onCheckUpdateReturn(mHasUpdate, mNeedForceUpdate);
            }
        }
    }

    /**
     * ISO-8859-1 turns every byte into exactly one character, so the bytes survive the trip
     * through a String; URL encoding then makes the text storable in preferences.
     */
    protected static String serialize(UpdateResponse updateInfo) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(updateInfo);
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");

        objectOutputStream.close();
        byteArrayOutputStream.close();
        Log.d("serial", "serialize str =" + serStr);
        return serStr;
    }

    /**
     * Reverses serialize step by step: URL-decode, re-encode as ISO-8859-1 to recover the original
     * bytes, then read the object back.
     */
    protected static UpdateResponse deSerialization(String serialized) throws IOException, ClassNotFoundException {
        String redStr = URLDecoder.decode(serialized, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        UpdateResponse updateInfo = (UpdateResponse) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return updateInfo;
    }

}
