package com.valravia.education.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.appcompat.IAppContext.Broadcast;
import com.valravia.education.AppTestBase;
import com.valravia.education.api.QAApi;
import com.valravia.education.common.AppConfig;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.notification.AlarmBindPushReceiver;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.LauncherActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.qa.AskActivity;
import com.valravia.education.ui.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

/** App update, push registration and location, from the app's start, through their stand-ins. */
public class UpdatePushLocationTest extends AppTestBase {
    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";

    @Before
    public void newInstall() {
        // a new install has no push ids yet (AppConfig keeps them in statics)
        AppConfig.baiduUid = null;
        AppConfig.baiduCid = null;
    }

    @After
    public void clearSettings() throws Exception {
        System.clearProperty("umeng.update.file");
        System.clearProperty("baidu.push.fail");
        Field dialog = UpdateDialog.class.getDeclaredField("mDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /** Describes the latest version to the Umeng stand-ins (the installed one is 150729). */
    private static void latestVersion(String... lines) throws Exception {
        File file = File.createTempFile("umeng-update", ".properties");
        Files.write(file.toPath(), String.join("\n", lines).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("umeng.update.file", file.getPath());
    }

    /** Logs on, starts the app again and goes from the launcher to the question list. */
    private MainActivity startAtMainScreen(String mobile) throws Exception {
        logOnNewAccount(mobile, "secret1");
        restartApp();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(launcher, MainActivity.class);
    }

    // ---- app update ----

    @Test
    public void aNewerForcedVersionShowsTheUpdateDialogAndInstallsThePackage() throws Exception {
        File apk = File.createTempFile("teacherqa-1.2.0", ".apk");
        Files.write(apk.toPath(), new byte[2053]);
        latestVersion("version=1.2.0", "version_code=150730", "target_size=2053", "update_log=语音回复",
                "path=" + apk.getPath(), "forceUpdate=150729");
        MainActivity main = startAtMainScreen("13700000001");

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本：1.2.0\n更新包大小：2.5K\n\n更新：\n语音回复",
                ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // the package downloads in the background, then goes to Android's installer
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(INSTALL_TYPE, install[0].getType());

        // OK installs the downloaded package; the dialog stays
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals(install[0].getData(), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(dialog.isShowing());

        // the screen made again (as on a rotation) shows a dialog of its own
        main.recreate();
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewerUnforcedVersionIsOfferedByTheUpdateService() throws Exception {
        latestVersion("version=1.2.0", "version_code=150730", "update_log=语音回复", "forceUpdate=150728");
        startAtMainScreen("13700000002");

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.2.0"));
        assertTrue(shadowOf(offer).getMessage().toString().contains("语音回复"));
        assertEquals(Boolean.TRUE, UMupdateManager.hasUpdate());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        latestVersion("version=1.1.1", "version_code=150729", "update_log=-", "forceUpdate=150728");
        MainActivity main = startAtMainScreen("13700000003");

        assertEquals(Boolean.FALSE, UMupdateManager.hasUpdate());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- push ----

    private String ask(String content) {
        List<Intent> commits = new ArrayList<>();
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commits.add(intent);
            }
        }, new IntentFilter("ACTION_QA_COMMIT"));
        QAApi.qaCommit(content, 0, 11, -1, -1);
        waitUntil(() -> !commits.isEmpty());
        return ((QuestionItem) Broadcast.getData(commits.get(0)).getSerializable("item")).number;
    }

    private static boolean serverHasPushIds(ApiServer.Account account) {
        synchronized (ApiServer.get()) {
            return AppConfig.baiduCid != null && AppConfig.baiduCid.equals(account.baiduCid)
                    && AppConfig.baiduUid.equals(account.baiduUid);
        }
    }

    @Test
    public void aBoundInstallGetsTheTeachersAnswerUntilLogOff() throws Exception {
        logOnNewAccount("13700000004", "secret1");
        ApiServer.Account account = server.account("13700000004");
        waitUntil(() -> serverHasPushIds(account));
        String number = ask("三角形的内角和是多少度？");

        server.teacherAnswers(number, "180度");
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("180度", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("老师回答了你的问题"));

        AppContext.getInstance().onLogoff(false); // what the settings screen's log off does
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        server.teacherAnswers(number, "还有问题吗？");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals(2, server.question(number).messages.size());
    }

    @Test
    public void aFailedBindIsRetriedByTheAlarm() throws Exception {
        System.setProperty("baidu.push.fail", "true");
        logOnNewAccount("13700000005", "secret1");
        ApiServer.Account account = server.account("13700000005");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppConfig.baiduCid);
        // the receiver keeps the AlarmManager it set the retry on (from the app's first start)
        Field field = AlarmBindPushReceiver.class.getDeclaredField("mAlarmManager");
        field.setAccessible(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) field.get(null));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        assertNotNull(retry);

        // the push service is back when the alarm fires: the bind succeeds and the alarm is cancelled
        System.clearProperty("baidu.push.fail");
        retry.operation.send();
        waitUntil(() -> serverHasPushIds(account));
        assertNull(alarms.getNextScheduledAlarm());
    }

    // ---- location ----

    @Test
    public void aFixWithoutAPositionIsStillHandedOnAtTheStart() {
        Location empty = new Location(LocationManager.GPS_PROVIDER); // latitude and longitude 0
        empty.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(empty);
        waitUntil(() -> AppContext.getInstance().location != null); // the app's listener was told
    }

    @Test
    public void aPositionReachesTheServerWithAQuestion() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        MainActivity main = startAtMainScreen("13700000006");
        // the position the device reports after the start
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> AppContext.getInstance().location != null);
        assertEquals(61, AppContext.getInstance().location.getLocType());

        waitUntil(() -> AppContext.getInstance().commonSetting.getSubjectList() != null);
        main.findViewById(R.id.activity_main_ask_button).performClick();
        AskActivity ask = next(main, AskActivity.class);
        ask.findViewById(R.id.activity_ask_a_question_choose_subject_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ask.findViewById(R.id.listview2)).getChildAt(0).performClick();
        ((EditText) ask.findViewById(R.id.activity_ask_a_question_edit)).setText("三角形的内角和是多少度？");
        ((ViewGroup) ask.findViewById(R.id.layout_nav_bar_action)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_confirm).performClick();

        Intent[] session = new Intent[1];
        waitUntil(() -> (session[0] = shadowOf(ask).getNextStartedActivity()) != null);
        assertTrue(session[0].getComponent().getClassName().endsWith(".SessionActivity"));
        synchronized (server) {
            ApiServer.Question question = server.questions.values().iterator().next();
            assertEquals(116.4074, question.item.getDoubleValue("lng"), 1e-9);
            assertEquals(39.9042, question.item.getDoubleValue("lat"), 1e-9);
        }
    }
}
