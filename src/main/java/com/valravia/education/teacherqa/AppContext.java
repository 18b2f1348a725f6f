/*
 * Process-wide singleton that owns the app's settings, databases, GPS service, login state and
 * push registration. initSetting loads the saved account and token from the common settings and
 * counts the user as logged in only when both are present; initDB then opens a per-account
 * database only in that case. onLogon builds the same per-account settings, database and
 * age-period state after a fresh login and saves the token and account. onLogoff deletes them and
 * stops push. Per-account names join the account number with the environment name, so users and
 * environments are kept apart.
 */
package com.valravia.education.teacherqa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.valravia.education.api.QAApi;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.Const;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.imageloader.ImageLoaderInitializer;
import com.valravia.education.core.gps.GPSCoordinate;
import com.valravia.education.core.gps.GPSListener;
import com.valravia.education.core.gps.GPSService;
import com.valravia.education.manager.UMupdateManager;
import com.valravia.education.model.UserAccount;
import com.valravia.education.notification.BDPushMessageReceiver;
import com.valravia.education.setting.CommonSetting;
import com.valravia.education.setting.UserSetting;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.common.Logger;
import com.common.lib.common.ManagerPool;
import com.common.lib.database.DbUtils;
import com.common.lib.http.period.AgePeriodManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AppContext extends IAppContext {
    public final String TAG = AppContext.class.getSimpleName();

    /**
     * Assigned once by initialize; getInstance returns null until initialize has run.
     */
    private static AppContext mInstance;
    private boolean isLogon;
    public BDLocation location;

    public CommonSetting commonSetting;
    public UserSetting userSetting;

    public GPSService gpsService;

    private AppContext(Context context) {
        super(context);
    }

    public static AppContext getInstance() {
        return mInstance;
    }

    /**
     * Once the instance exists, later calls do nothing, even with a different context.
     */
    public static void initialize(Context context) {
        if (mInstance == null) {
            synchronized (AppContext.class) {
                if (mInstance == null) {
                    mInstance = new AppContext(context);
                }
            }
        }
    }

    @Override
    protected boolean showLog() {
        // Bitwise OR of two booleans: logging is on in debug or beta builds.
        return AppConfig.isDebug | AppConfig.isBeta;
    }

    /**
     * Loaded from commonSetting in initSetting and replaced in onLogon; null when no account was
     * saved.
     */
    public UserAccount userAccount;
    public String authToken;

    @Override
    protected void initSetting() {
        // The environment name suffix keeps common settings from different environments in
        // separate files.
        commonSetting = new CommonSetting(context, "common_setting_" + AppConfig.getEnvirnmentName());
        userAccount = commonSetting.getUserAccount();
        if (null != userAccount) {
            // With account number 1001 the names become "user_1001_setting_" and
            // "age_period_1001_", each followed by the environment name. These match the names
            // onLogon builds, so data written after login is found on the next start.
            long account = userAccount.number;
            authToken = commonSetting.getAuthToken();
            userSetting = new UserSetting(this, "user_" + account + "_setting_" + AppConfig.getEnvirnmentName());
            AgePeriodManager.initialize(this, "age_period_" + account + "_" + AppConfig.getEnvirnmentName());
            // A saved account with an empty or null token still counts as logged out, although
            // userSetting and the age-period state are created anyway.
            if (!TextUtils.isEmpty(authToken)) {
                isLogon = true;
            } else {
                isLogon = false;
            }
        } else {
            isLogon = false;
        }
    }

    public DbUtils commonDB;
    public DbUtils userDB;

    @Override
    protected void initDB() {
        commonDB = DbUtils.create(this, "DB.db");
        // Depends on isLogon and userAccount set by initSetting, so initSetting must run first.
        // When logged out, userDB stays null, which release and onLogoff check for.
        if (isLogon) {
            userDB = DbUtils.create(this, "DB_" + userAccount.number + "_" + AppConfig.getEnvirnmentName() + ".db");
            userDB.configAllowTransaction(true);
        }
    }

    @Override
    protected void init() {
        // Sends the stored token, possibly null, to the shared API client.
        ServiceApi.getInstance().setAuthToken(commonSetting.getAuthToken());
        ImageLoaderInitializer.initialize(this);
        // requestSendLocation, called from asyncInit, uses gpsService, so this must run before
        // asyncInit.
        gpsService = new GPSService(this);
    }

    public void configUMeng() {
        AnalyticsConfig.setChannel(AppConfig.APP_CHANNEL);
        if (AppConfig.isDebug) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        }
        MobclickAgent.setDebugMode(AppConfig.isDebug);
        Log.d(TAG, "MobclickAgent debug mode : " + AppConfig.isDebug);
    }

    @Override
    protected void asyncInit() {
        UMupdateManager.init(this);
        // end in callback requestSendLocation
        requestSendLocation();
        // Push registration and the subject request happen only for a user already logged in at
        // startup; onLogon does the same for a new login.
        if (isLogon) {
            registerPush();
            QAApi.requestSubject(true);
        }
    }

    @Override
    public void release() {
        ImageLoaderInitializer.recycle();
        // userDB exists only after a login, hence the null check.
        if (userDB != null) {
            userDB.close();
        }
        if (commonDB != null) {
            commonDB.close();
        }
    }

    public boolean isLogon() {
        return isLogon;
    }

    /**
     * userAccount must be non-null because its number names the per-account settings, database and
     * age-period files.
     */
    public void onLogon(String authToken, UserAccount userAccount) {
        isLogon = true;
        ServiceApi.getInstance().setAuthToken(authToken);
        this.userAccount = userAccount;

        userSetting = new UserSetting(this, "user_" + this.userAccount.number + "_setting_" + AppConfig.getEnvirnmentName());
        userDB = DbUtils.create(this, "DB_" + this.userAccount.number + "_" + AppConfig.getEnvirnmentName() + ".db");
        userDB.configAllowTransaction(true);

        AgePeriodManager.initialize(this, "age_period_" + this.userAccount.number + "_" + AppConfig.getEnvirnmentName());

        commonSetting.setAuthToken(authToken);
        commonSetting.setUserAccount(this.userAccount);
        commonSetting.setLastLogonPhone(this.userAccount.mobile);

        registerPush();
        // getInstance() is this singleton, so the flag goes into the userSetting created just
        // above.
        getInstance().userSetting.setCompletePersionalInfo(false);
        QAApi.requestSubject(true);
    }

    public void onLogoff(boolean force) {
        Logger.d("onLogoff");
        // The logoff broadcast goes out before any state is cleared.
        getBroadcast().sendBroadcast("ACTION_LOGOFF", Const.NOTIFY_TYPE.TYPE_DEFAULT);
        isLogon = false;
        ServiceApi.getInstance().setAuthToken(null);

        // Removing the token and account means the next initSetting finds no saved account and
        // starts logged out.
        commonSetting.delete(CommonSetting.AUTH_TOKEN);
        commonSetting.delete(CommonSetting.CHAT_ACCOUNT);
        commonSetting.delete(CommonSetting.USER_ACCOUNT);
        if (userDB != null) {
            userDB.close();
        }
        ManagerPool.release();
        BDPushMessageReceiver.release(this);
        PushManager.stopWork(this);
    }

    public void registerPush() {
        String appKey = "YOUR_BAIDU_PUSH_API_KEY";
        Logger.d("register baidu Push");
        PushManager.startWork(getApplicationContext(), 0, appKey);
    }

    public void requestSendLocation() {
        // The listener removes itself after the first update, so location keeps the first
        // coordinate received and stays null until one arrives.
        gpsService.addListener(new GPSListener() {
            @Override
            public void GPSChanged(GPSCoordinate gpsCoordinate) {
                location = gpsCoordinate.getBdlocation();
                Logger.d("GPS Service -> Latitude:" + location.getLatitude() + " Longitude:" + location.getLongitude());
                gpsService.removeListener(this);
            }
        });
    }
}
