/*
 * Taps a platform icon on the logon screen, expects the phone binding screen, and binds PHONE with
 * an SMS code. The request that follows depends on whether PHONE already has an account: the
 * WeChat test adds it first and expects /wenda/snsBinding, while the QQ test does not and expects
 * /wenda/snsSignUp. Both end on MainActivity as a fresh task, with the platform's openid mapped to
 * the account number in the server's bindings.
 */
package com.valravia.education.ui.activitys.logon;

import static com.valravia.education.ui.activitys.logon.LogonActivityTest.PHONE;
import static com.valravia.education.ui.activitys.logon.LogonActivityTest.openLogon;
import static com.valravia.education.ui.activitys.logon.LogonActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valravia.education.AppTestBase;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Third-party login: the platform's account is not bound (4002), so a phone is bound or signed up first. */
public class ThirdPartyLogonTest extends AppTestBase {

    /** Taps the platform's icon and waits for the phone binding screen the 4002 reply opens. */
    private BindPhoneNumberActivity authorizeUnbound(LogonActivity logon, int platformIcon) {
        logon.findViewById(platformIcon).performClick();
        // The binding screen opens only after the platform reply, so it is awaited with
        // waitForNext rather than taken at once with next.
        return waitForNext(logon, BindPhoneNumberActivity.class);
    }

    /** Gets a code for the phone, waits for the reply (it tells binding from sign-up) and completes. */
    private MainActivity bindPhone(BindPhoneNumberActivity bind) {
        List<Intent> codeReplies = new ArrayList<>();
        // The receiver is registered before the code request so that the reply broadcast is
        // recorded; its arrival, rather than the SMS code, is what the helper waits on.
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codeReplies.add(intent);
            }
        }, new IntentFilter("ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER"));
        type(bind, R.id.activity_bind_phone_number_input_phone_num_editText, PHONE);
        bind.findViewById(R.id.activity_bind_phone_number_get_verify_btn).performClick();
        waitUntil(() -> !codeReplies.isEmpty());
        // The code typed is the one the server issued for PHONE.
        type(bind, R.id.activity_bind_phone_number_input_verify_code_editText, server.lastSmsCode(PHONE));
        bind.findViewById(R.id.activity_bind_phone_number_complete_btn).performClick();
        MainActivity main = waitForNext(bind, MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getIntent().getFlags());
        return main;
    }

    @Test
    public void weChatBindsARegisteredPhoneAndTheNextWeChatLogonGoesStraightToTheQuestionList() {
        server.addAccount(PHONE, "secret1");
        BindPhoneNumberActivity bind = authorizeUnbound(openLogon(), R.id.activity_logon_img_weixin);
        // The binding screen receives the platform's authorization as extras; here WeChat supplies
        // a unionid, while the QQ test expects none.
        Bundle extras = bind.getIntent().getExtras();
        assertEquals("wechat", extras.getString("sns_type"));
        assertNotNull(extras.getString("access_token"));
        assertNotNull(extras.getString("expires_in"));
        assertNotNull(extras.getString("unionid"));
        String openid = extras.getString("openid");

        MainActivity first = bindPhone(bind);
        long number = server.account(PHONE).number();
        assertTrue(server.requests.contains("/wenda/snsBinding"));
        // Bindings are keyed as platform:openid, for example wechat: followed by the openid, and
        // each maps to an account number.
        assertEquals(number, (long) server.snsBindings.get("wechat:" + openid));
        assertEquals(number, AppContext.getInstance().userAccount.number);

        AppContext.getInstance().onLogoff(false);
        ShadowLooper.idleMainLooper(); // ACTION_LOGOFF reaches MainActivity
        // In response to the logoff, MainActivity starts LogonActivity.
        LogonActivity logon = next(first, LogonActivity.class);
        // With the binding now stored, the second WeChat tap logs on directly and skips the
        // binding screen.
        logon.findViewById(R.id.activity_logon_img_weixin).performClick();
        Intent main = waitForNext(logon, MainActivity.class).getIntent();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // The stored third-party info keeps the same openid, and the new auth token maps to the
        // same account.
        assertEquals(openid, AppContext.getInstance().commonSetting.getThirdLogonInfo().openid);
        assertEquals(number, (long) server.tokens.get(AppContext.getInstance().commonSetting.getAuthToken()));
    }

    @Test
    public void qqSignsUpANewPhone() {
        BindPhoneNumberActivity bind = authorizeUnbound(openLogon(), R.id.activity_logon_img_qq);
        assertEquals("qq", bind.getIntent().getStringExtra("sns_type"));
        // A QQ authorization carries no unionid extra.
        assertNull(bind.getIntent().getStringExtra("unionid"));
        String openid = bind.getIntent().getStringExtra("openid");

        bindPhone(bind);
        // PHONE had no account, so the binding took the sign-up path, which creates the account.
        assertTrue(server.requests.contains("/wenda/snsSignUp"));
        long number = server.account(PHONE).number();
        assertEquals(number, (long) server.snsBindings.get("qq:" + openid));
        assertEquals(number, AppContext.getInstance().userAccount.number);
        // Signing up through QQ also saves PHONE as the last logon phone.
        assertEquals(PHONE, AppContext.getInstance().commonSetting.getLastLogonPhone());
    }
}
