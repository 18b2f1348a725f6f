/*
 * Lists four code-sending endpoints as VOICE_API constants and maps each one to a UrlConstainer
 * URL. startTimer returns early without doing anything when the country code is null or empty, or
 * when the phone number is null or starts with "00". Otherwise it stores the activity and
 * schedules a delayed task on a Handler ten seconds later.
 */
package com.valravia.education.ui.activitys.logon;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.valravia.education.common.UrlConstainer;

public class VoiceVerifyHelper {

    /**
     * Each constant matches exactly one URL constant in requestVoiceCode's switch.
     */
    public enum VOICE_API {
        Auth_sendResetPasswordSMSCode, Auth_sendResetPayPwdSMSCode, User_getRegisterSMSCode, User_sendBindMobileCode
    }

    private Activity mActivity;

    public VoiceVerifyHelper() {
    }

    public void startTimer(Activity act, View view, String countryCode, String phoneNumber,
            VOICE_API voiceCodeApiType) {
        // Both guards return silently, so nothing is scheduled and mActivity keeps whatever value
        // it had before.
        if (countryCode == null || countryCode.length() == 0) {
            return;
        }
        if (phoneNumber == null || phoneNumber.startsWith("00")) {
            return;
        }
        mActivity = act;
        // new Handler() binds to the calling thread's Looper, so startTimer must be called on a
        // thread that has one, such as the UI thread; 10 * 1000 ms is ten seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 10 * 1000);
    }

    private void requestVoiceCode(String phoneNumber, VOICE_API api) {
        String url = "";
        // Every constant has a case, so default only covers future additions; a null api throws
        // NullPointerException at the switch.
        switch (api) {
            case Auth_sendResetPasswordSMSCode:
                url = UrlConstainer.sendResetPasswordSMSCodeUrl;
                break;
            case Auth_sendResetPayPwdSMSCode:
                url = UrlConstainer.sendResetPayPwdSMSCodeUrl;
                break;
            case User_getRegisterSMSCode:
                url = UrlConstainer.getRegisterSMSCodeUrl;
                break;
            case User_sendBindMobileCode:
                url = UrlConstainer.sendBindMobileCodeUrl;
                break;
            default:
                break;
        }
    }

}
