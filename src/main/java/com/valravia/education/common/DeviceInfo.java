package com.valravia.education.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Identifiers of this device, read once at start-up. A value the system does not give (no
 * permission, no SIM, no wifi) stays null, and requests leave it out.
 */
public class DeviceInfo {
    public static String IMEI;
    public static String MAC;
    public static String MOBILE;

    public static void init(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Both need READ_PHONE_STATE; newer systems refuse the device id to ordinary apps.
            try {
                IMEI = tm.getDeviceId();
            } catch (SecurityException e) {
                IMEI = null;
            }
            try {
                MOBILE = tm.getLine1Number();
            } catch (SecurityException e) {
                MOBILE = null;
            }
        }

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                MAC = info.getMacAddress();
            }
        }
    }
}
