/*
 * Registration starts from the logon screen and reuses LogonActivityTest's helpers. The flow is:
 * type the phone, request an SMS code and read it back from the server, fill in the password and
 * invite code, then press complete. Checks made on the client are asserted right after each click,
 * and server replies are awaited. The other tests follow the terms link to WebActivity, build
 * ClauseActivity and ChooseCountryActivity from ActivityHelper's intents, and call
 * VoiceVerifyHelper.startTimer to check when its first task is due.
 */
package com.valravia.education.ui.activitys.logon;

import static com.valravia.education.ui.activitys.logon.LogonActivityTest.PHONE;
import static com.valravia.education.ui.activitys.logon.LogonActivityTest.openLogon;
import static com.valravia.education.ui.activitys.logon.LogonActivityTest.type;
import static com.valravia.education.ui.activitys.logon.LogonActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.education.AppTestBase;
import com.valravia.education.common.ActivityHelper;
import com.valravia.education.model.CountryPhoneNumItem;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register from the logon screen, its terms of service, the clause page and the country code list. */
public class RegisterActivityTest extends AppTestBase {

    /**
     * Opens the logon screen through the launcher and taps register; next returns the
     * RegisterActivity it started.
     */
    private RegisterActivity openRegister() {
        LogonActivity logon = openLogon();
        logon.findViewById(R.id.layout_register_btn).performClick();
        return next(logon, RegisterActivity.class);
    }

    /** Types the phone and asks for a code; returns the code the stand-in sent. */
    private String requestCode(RegisterActivity register) {
        type(register, R.id.phonenum, PHONE);
        TextView getCode = register.findViewById(R.id.btn_get_verify);
        getCode.performClick();
        assertFalse(getCode.isClickable()); // 60 s countdown
        // The code exists only after the request has been answered, so the helper polls until the
        // server has one for PHONE.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        return server.lastSmsCode(PHONE);
    }

    @Test
    public void registersWithTheSmsCodeAndOpensTheQuestionList() {
        RegisterActivity register = openRegister();
        type(register, R.id.send_verify_code, requestCode(register));
        type(register, R.id.passwd, "secret1");
        type(register, R.id.invite_code, "INV42");
        register.findViewById(R.id.btn_complete).performClick();

        // A successful registration starts MainActivity as a fresh task, and the server account
        // holds the typed password and invite code.
        Intent main = waitForNext(register, MainActivity.class).getIntent();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("secret1", server.account(PHONE).password);
        assertEquals("INV42", server.account(PHONE).inviteCode);
        // The logged-on number matches the new account, and the phone is saved as the last logon
        // phone.
        assertEquals(server.account(PHONE).number(), AppContext.getInstance().userAccount.number);
        assertEquals(PHONE, AppContext.getInstance().commonSetting.getLastLogonPhone());
    }

    @Test
    public void badPhoneBadPasswordAndAWrongCodeAreTold() {
        RegisterActivity register = openRegister();
        // Ten digits fail the phone format check before any code is requested.
        type(register, R.id.phonenum, "1391234567");
        register.findViewById(R.id.btn_get_verify).performClick();
        assertEquals(register.getString(R.string.hint_phone_number_format_error), ShadowToast.getTextOfLatestToast());

        // A valid code is requested first, so the checks that follow concern only the password and
        // the code field.
        String code = requestCode(register);
        // A password containing a space is rejected. With a valid password but the code field
        // still empty, the code check fires next.
        type(register, R.id.passwd, "abc 1234");
        register.findViewById(R.id.btn_complete).performClick();
        assertEquals("密码格式有误", ShadowToast.getTextOfLatestToast());
        type(register, R.id.passwd, "secret1");
        register.findViewById(R.id.btn_complete).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code that differs from the issued one: an issued 111111 gets 222222
        // and any other code gets 111111, so the mismatch is certain.
        type(register, R.id.send_verify_code, code.equals("111111") ? "222222" : "111111");
        register.findViewById(R.id.btn_complete).performClick();
        waitForToast("验证码错误");
        // No account exists for PHONE after the rejected code.
        assertNull(server.account(PHONE));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void voiceCodeTimerStartsForACountryCodeAndPhone() {
        RegisterActivity register = openRegister();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling first runs the work already queued at setup, so it does not blur which task
        // startTimer schedules.
        looper.idle();
        new VoiceVerifyHelper().startTimer(register, null, "86", PHONE, VoiceVerifyHelper.VOICE_API.User_getRegisterSMSCode);
        // The scheduled task must fall exactly 10 000 ms after the current uptime; for example, an
        // uptime of 100 000 ms gives 110 000 ms.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 10 * 1000), looper.getLastScheduledTaskTime());
    }

    @Test
    public void termsOfServiceOpenTheClausePage() {
        RegisterActivity register = openRegister();
        // The terms link opens WebActivity titled with the service-protocol string.
        register.findViewById(R.id.tv_services).performClick();
        WebActivity web = next(register, WebActivity.class);
        assertEquals(register.getString(R.string.service_protocol), web.getIntent().getStringExtra("title"));
        WebView view = web.findViewById(R.id.webView);
        // WebActivity adds the screen width to the URL
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://m.tutor-site.example/guide/clause?"));
    }

    @Test
    public void clauseActivityLoadsTheClauseInItsWebView() {
        // ClauseActivity is built straight from ActivityHelper's intent, without the register
        // screen.
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class,
                ActivityHelper.getClauseIntent(app)).setup().get();
        WebView view = clause.findViewById(R.id.activity_clause_webview);
        // Unlike the WebActivity link, the clause page's URL is expected exactly, with no query
        // added.
        assertEquals("http://m.tutorsite.example/guide/clause", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void countryListIsFetchedOnceAndThenShownFromTheStore() {
        ChooseCountryActivity first = Robolectric.buildActivity(ChooseCountryActivity.class,
                ActivityHelper.getChooseCountryIntent(app)).setup().get();
        ListView list = first.findViewById(R.id.activity_choose_country_listView);
        // The first open has to fill the list from a reply, so the test waits until the adapter
        // holds five countries.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        // Once the list is loaded, the progress wheel is gone.
        assertEquals(View.GONE, first.findViewById(R.id.activity_choose_country_progressWheel).getVisibility());
        assertRow(list, 0, "中国", "+86");
        assertRow(list, 2, "美国", "+1");

        ChooseCountryActivity again = Robolectric.buildActivity(ChooseCountryActivity.class,
                ActivityHelper.getChooseCountryIntent(app)).setup().get();
        ListView stored = again.findViewById(R.id.activity_choose_country_listView);
        // The second open must show all five rows at once, with no wait, which is how the test
        // sees the stored list being used.
        assertEquals(5, stored.getAdapter().getCount());
        assertEquals(View.GONE, again.findViewById(R.id.activity_choose_country_progressWheel).getVisibility());
        assertRow(stored, 4, "日本", "+81");
        // a tapped country is the result
        stored.performItemClick(stored.getChildAt(2), 2, 2);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("+1", ((CountryPhoneNumItem) shadowOf(again).getResultIntent().getSerializableExtra("item")).code);
    }

    /**
     * Lays the list out at 480 by 800 so that its rows exist as child views, then subtracts the
     * first visible position to turn the adapter position into a child index; a position that is
     * not on screen has no child, and the lookup fails.
     */
    private static void assertRow(ListView list, int position, String name, String code) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(name, ((TextView) row.findViewById(R.id.layout_choose_country_item_name)).getText().toString());
        assertEquals(code, ((TextView) row.findViewById(R.id.layout_choose_country_item_phone_num)).getText().toString());
    }
}
