/*
 * Holds process-wide settings in static fields that init(Context) fills once: the version name and
 * code from the package manager, a device UUID, the environment flags, the channel triple and the
 * screen metrics. Until init runs, the fields keep their defaults (0, null or false). Other
 * classes read these fields directly. UserApi, for example, reads isDebug, baiduUid and baiduCid,
 * and this class never assigns the last two.
 */
package com.valravia.education.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valravia.education.utils.ChannelUtils;
import com.valravia.education.utils.DeviceUuidFactory;

public class AppConfig
{
    /****************************** Environment ***************************************/
    public final static int ENVIRNMENT_TYPE_OFFICIAL = 0;
    /**
     * getEnvirnmentType returns one of these three values.
     */
    public final static int ENVIRNMENT_TYPE_BETA = 1;
    public final static int ENVIRNMENT_TYPE_DEBUG = 2;

    /******************************* SQLite *****************************************/
    /**
     * 每更新一次都要升级版本一次
     */
    public static final int DB_VERSION = 1;

    /****************************** other **********************************/
    public final static String APP_KEY = "Fohqu0bo";
    /**
     * Stays 0, and APP_VERSION_NAME stays null, if the package lookup fails.
     */
    public static int APP_VERSION_CODE = 0;
    public static String APP_VERSION_NAME;
    public static String APP_CHANNEL;
    public static String APP_CHANNEL_ID;
    public static String APP_CHANNEL_TAG;
    public static String UUID;
    public static boolean isBeta = false;
    public static boolean isDebug = false;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity;
    /**
     * baiduUid and baiduCid are null until code outside this class sets them. While empty, UserApi
     * leaves them out of register and logon, and setPushInfo sends nothing.
     */
    public static String baiduUid;
    public static String baiduCid;

    /**
     * Each step stands alone, and the screen values come from the Context's current DisplayMetrics
     * at the moment init runs.
     */
    public static void init(Context context)
    {
        getAppInfo(context);
        UUID = getUUID(context);
        initEnvironment();
        getChannel(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }

    /**
     * 根据开发模式获取环境类型
     */
    public static int getEnvirnmentType()
    {
        // Debug takes precedence: if isDebug and isBeta were both true, the result would be
        // ENVIRNMENT_TYPE_DEBUG (2).
        return isDebug ? ENVIRNMENT_TYPE_DEBUG : isBeta ? ENVIRNMENT_TYPE_BETA
                : ENVIRNMENT_TYPE_OFFICIAL;
    }

    public static String getEnvirnmentName()
    {
        String envirnmentName = isDebug ? "debug" : isBeta ? "beta" : "official";
        return envirnmentName;
    }

    private static String getUUID(Context context)
    {
        DeviceUuidFactory mDeviceUuidFactory = new DeviceUuidFactory(context);
        return mDeviceUuidFactory.getDeviceUuid().toString();
    }

    private static void getAppInfo(Context context)
    {
        PackageInfo packageInfo = null;

        try
        {
            // A NameNotFoundException is only printed, which leaves packageInfo null and the
            // version fields untouched.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        if (packageInfo != null)
        {
            APP_VERSION_NAME = packageInfo.versionName;
            APP_VERSION_CODE = packageInfo.versionCode;
        }

    }

    private static void initEnvironment()
    {

        // With versionName set to "official" here, the official branch runs and both flags end
        // false. The mapping is: "dev" or null gives debug, "beta" gives beta, and any other text
        // falls back to debug.
        String versionName = "official";

        // apk启动模式
        if (versionName == null)
        {
            // 测试环境：开发者手动编译出来的测试Apk
            isDebug = true;
            isBeta = false;
        }
        else if ("dev".equals(versionName))
        {
            // 测试环境：开发者手动编译出来的测试Apk
            isDebug = true;
            isBeta = false;
        }
        else if ("beta".equals(versionName))
        {
            // 内测环境：灰度发布的Apk
            isDebug = false;
            isBeta = true;
        }
        else if ("official".equals(versionName))
        {
            // 生产环境：正式发布的Apk
            isDebug = false;
            isBeta = false;
        }
        else
        {
            // 默认为测试环境
            isDebug = true;
            isBeta = false;
        }

    }

    /**
     * 获取渠道
     * 1、如果SharedPreference中有，直接从SharedPreference中取出使用
     * 2、如果SharedPreference中没有：从apk包中解析出channel信息并保存到SharedPreference中
     */
    private static void getChannel(Context context)
    {
        String testChannel = "Test";
        String testChannelId = "240001";
        String testChannelTag = "Test240001";
        String channel = "";
        String[] channels = null;

        SharedPreferences perferences = context.getSharedPreferences(
                "app_setting", Context.MODE_PRIVATE);
        // The channel is cached under "CHANNEL" in the private "app_setting" preferences. Only an
        // empty or missing value triggers ChannelUtils, and commit writes the value synchronously,
        // so later launches read the cache.
        channel = perferences.getString("CHANNEL", null);
        if (TextUtils.isEmpty(channel))
        {
            channel = ChannelUtils.getChannel(context);
            perferences.edit().putString("CHANNEL", channel).commit();
        }

        // Slot 0 is the channel, 1 the id and 2 the tag, and any missing slot takes the test
        // default. Example: a one-element array ["X"] gives APP_CHANNEL "X", APP_CHANNEL_ID
        // "240001" and APP_CHANNEL_TAG "Test240001".
        channels = ChannelUtils.getChannelArray(channel);

        if (channels != null && channels.length > 0)
        {
            APP_CHANNEL = channels[0];
            if (channels.length > 1)
            {
                APP_CHANNEL_ID = channels[1];
            }
            else
            {
                APP_CHANNEL_ID = testChannelId;
            }
            if (channels.length > 2)
            {
                APP_CHANNEL_TAG = channels[2];
            }
            else
            {
                APP_CHANNEL_TAG = testChannelTag;
            }
        }
        else
        {
            APP_CHANNEL = testChannel;
            APP_CHANNEL_ID = testChannelId;
            APP_CHANNEL_TAG = testChannelTag;
        }
        Log.d(AppConfig.class.getSimpleName(), "AppConfig > APP_CHANNEL:" + APP_CHANNEL
                + " APP_CHANNEL_ID:" + APP_CHANNEL_ID + " APP_CHANNEL_TAG:" + APP_CHANNEL_TAG);
    }
}
