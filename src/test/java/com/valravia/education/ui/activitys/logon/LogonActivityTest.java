/*
 * Drives the logon screen as a user would, reaching it through LauncherActivity, then checks the
 * screen, AppContext and the server's recorded requests, accounts and tokens. PHONE, openLogon,
 * type and waitForToast are package-visible statics that the register and third-party tests
 * import. Checks made on the client are asserted right after the click. Outcomes that depend on a
 * server reply are awaited with waitUntil, waitForToast or waitForNext.
 */
package com.valravia.education.ui.activitys.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarLayout;
import com.valravia.education.AppTestBase;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.LauncherActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Log in, find back password and log off, from the logon screen as the launcher opens it. */
public class LogonActivityTest extends AppTestBase {

    /**
     * Eleven digits beginning with 1, a form that the logon, register and find-back checks accept,
     * unlike the ten-digit numbers the validation tests type.
     */
    static final String PHONE = "13912345678";

    /**
     * Same start as LaunchTest: set up the launcher, idle two seconds of looper time, then take
     * the activity it started, which must be LogonActivity.
     */
    static LogonActivity openLogon() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(launcher, LogonActivity.class);
    }

    /**
     * setText replaces the whole field, so calling it again overwrites an earlier value rather
     * than appending to it.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so the wait ends as soon as the most recent toast
        // carries this exact text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills both fields, using PHONE as the phone, and presses the logon button; waiting for the
     * result is left to the caller.
     */
    private void logon(LogonActivity logon, String password) {
        type(logon, R.id.login_et_username, PHONE);
        type(logon, R.id.passwd, password);
        logon.findViewById(R.id.layout_logon_btn).performClick();
    }

    @Test
    public void phoneAndPasswordLogOnAndOpenTheQuestionList() {
        // The server must know the account before the click, otherwise the logon fails as it does
        // in the next test.
        server.addAccount(PHONE, "secret1");
        LogonActivity logon = openLogon();
        // closing the menu of a bar that has none does nothing
        View bar = logon.findViewById(R.id.nav_bar_title);
        // The title view sits somewhere inside the NavBarLayout, so the loop climbs parents from
        // it until the enclosing bar is reached.
        while (!(bar instanceof NavBarLayout)) {
            bar = (View) bar.getParent();
        }
        ((NavBarLayout) bar).dismiss();
        assertFalse(((NavBarLayout) bar).isShowing());
        logon(logon, "secret1");
        waitForNext(logon, MainActivity.class);
        // After starting MainActivity the logon screen must finish itself, which is what this
        // assertion requires.
        assertTrue(logon.isFinishing());
        assertTrue(AppContext.getInstance().isLogon());
        String token = AppContext.getInstance().commonSetting.getAuthToken();
        // The saved auth token must map, in the server's token table, to the number of the account
        // created for PHONE.
        assertEquals(server.account(PHONE).number(), (long) server.tokens.get(token));
    }

    @Test
    public void badPhoneOrPasswordIsToldAndNothingIsSentAndAFailedLogonShowsTheServersMessage() {
        LogonActivity logon = openLogon();
        // Each click with one more field filled shows the next check's message: first an empty
        // phone, then a ten-digit number starting with 2, then an empty password.
        logon.findViewById(R.id.layout_logon_btn).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(logon, R.id.login_et_username, "2391234567");
        logon.findViewById(R.id.layout_logon_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(logon, R.id.login_et_username, PHONE);
        logon.findViewById(R.id.layout_logon_btn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Enter in the password field logs on as the button does
        type(logon, R.id.passwd, "12345");
        logon.findViewById(R.id.passwd).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Five characters fail the 6 to 20 length rule that the message states.
        assertEquals("密码为6~20位", ShadowToast.getTextOfLatestToast());
        // None of the failed client checks opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // a well-formed logon of an account the server does not know: one request, its message shown
        logon(logon, "secret1");
        waitForToast("用户名或密码错误");
        // Exactly one logon request reached the server, so none of the invalid attempts before it
        // sent one.
        assertEquals(1, Collections.frequency(server.requests, "/auth/WendaLogin"));
        assertFalse(AppContext.getInstance().isLogon());
        // The failed logon started no activity.
        assertNull(shadowOf(logon).getNextStartedActivity());
    }

    @Test
    public void foundBackPasswordLogsOnAndTheOldOneNoLonger() {
        server.addAccount(PHONE, "oldpass1");
        LogonActivity logon = openLogon();
        type(logon, R.id.login_et_username, PHONE);
        // The phone typed on the logon screen carries over, so the find-back screen opens with it
        // already filled in.
        logon.findViewById(R.id.layout_find_password_btn).performClick();
        FindBackPasswordActivity find = next(logon, FindBackPasswordActivity.class);
        assertEquals(PHONE, ((TextView) find.findViewById(R.id.activity_find_back_password_phone_num_editText)).getText().toString());
        find.findViewById(R.id.activity_find_back_password_get_verify_btn).performClick();
        // The code is read back from the server once one exists for PHONE, then typed as a user
        // would.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        type(find, R.id.activity_find_back_password_send_verify_code_editText, server.lastSmsCode(PHONE));
        type(find, R.id.activity_find_back_password_passwd_editText, "newpass2");
        find.findViewById(R.id.activity_find_back_password_passwd_complete_btn).performClick();
        waitForToast("修改密码成功");
        // The server now stores the new password for the account.
        assertEquals("newpass2", server.account(PHONE).password);

        // After success the find-back screen starts LogonActivity again; on it the old password
        // fails and the new one opens the question list.
        LogonActivity again = waitForNext(find, LogonActivity.class);
        logon(again, "oldpass1");
        waitForToast("用户名或密码错误");
        assertFalse(AppContext.getInstance().isLogon());
        logon(again, "newpass2");
        waitForNext(again, MainActivity.class);
    }

    @Test
    public void findBackPasswordForAnUnknownPhoneShowsTheServersMessageAndStopsTheCountdown() {
        LogonActivity logon = openLogon();
        // No account is added first, so PHONE is unknown to the server in this test.
        logon.findViewById(R.id.layout_find_password_btn).performClick();
        FindBackPasswordActivity find = next(logon, FindBackPasswordActivity.class);
        type(find, R.id.activity_find_back_password_phone_num_editText, PHONE);
        TextView getCode = find.findViewById(R.id.activity_find_back_password_get_verify_btn);
        getCode.performClick();
        // The get-code button is disabled while its countdown runs.
        assertFalse(getCode.isClickable());
        waitForToast("该手机号未注册");
        // The error reply re-enables the button at once and changes its label to the get-again
        // text, instead of leaving the countdown running.
        assertTrue(getCode.isClickable());
        assertEquals(find.getString(R.string.get_verify_code_again), getCode.getText().toString());
        // No code was issued for the unknown number.
        assertNull(server.lastSmsCode(PHONE));
    }

    @Test
    public void logOffOpensTheLogonScreenOnAClearedTaskAndTheNextStartToo() throws Exception {
        // logOnNewAccount followed by restartApp leaves a stored, logged-on account, so the
        // launcher opens MainActivity.
        logOnNewAccount(PHONE, "secret1");
        restartApp();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity main = next(launcher, MainActivity.class);
        // the settings item of the title bar
        ((ViewGroup) main.findViewById(R.id.layout_nav_bar_action)).getChildAt(0).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.layout_setting_logoff).performClick();
        // Logging off asks for confirmation in an AlertDialog; clicking confirm and then idling
        // the looper lets the posted logoff work run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lib_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LogonActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, so the logon screen starts a fresh
        // task with no earlier screen behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertFalse(AppContext.getInstance().isLogon());
        // Logging off also removes the stored auth token.
        assertNull(AppContext.getInstance().commonSetting.getAuthToken());

        restartApp();
        LogonActivity logon = openLogon();
        // After a restart, the logon screen fills in the phone of the account that logged off.
        assertEquals(PHONE, ((TextView) logon.findViewById(R.id.login_et_username)).getText().toString());
    }
}
