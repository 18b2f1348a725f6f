/*
 * Drives the settings screen and the profile, feedback and about screens it opens, checking both
 * what they show and what the server records. Every test reaches settings through openSettings,
 * which logs on an account for MOBILE only when the server has none, starts MainActivity and taps
 * menu item 0. openProfile and openFeedback tap on from there. Edits go through the app's own
 * dialogs, which input and choose drive through ShadowDialog's latest dialog, so each call must
 * come right after the tap that opens its dialog. Effects are read back from the server's account,
 * requests, uploads and feedback records.
 */
package com.valravia.education.ui.activitys.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarMenuItem;
import com.valravia.education.AppTestBase;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.DeviceInfo;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.about.AboutActivity;
import com.valravia.education.ui.activitys.about.FeedbackActivity;
import com.valravia.education.ui.activitys.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Settings and the screens it opens: my profile, feedback and about. */
public class ProfileTest extends AppTestBase {
    /**
     * All tests here work on this account; openSettings logs it on only while the server has no
     * account for it.
     */
    private static final String MOBILE = "13800000021";

    private SettingActivity openSettings() {
        if (server.account(MOBILE) == null) {
            logOnNewAccount(MOBILE, "secret1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(main, 0);
        SettingActivity settings = next(main, SettingActivity.class);
        waitUntil(() -> text(settings, R.id.tv_nickname).length() > 0); // the account has loaded
        return settings;
    }

    private PersonalInfoActivity openProfile() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_me_info).performClick();
        return next(settings, PersonalInfoActivity.class);
    }

    private FeedbackActivity openFeedback() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.activity_setting_feedback).performClick();
        return next(settings, FeedbackActivity.class);
    }

    /** Taps the nav bar's menu item, which the bar lays out on its first layout. */
    static void tapMenu(Activity activity, int itemId) {
        // Idling the main looper first runs the bar's pending layout, which is when its menu items
        // become child views; without it the loop below could find no children and fail.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = activity.findViewById(R.id.layout_nav_bar_action);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each child carries its NavBarMenuItem as its view tag; the first child whose item id
            // matches is clicked, and the search stops there.
            if (((NavBarMenuItem) bar.getChildAt(i).getTag()).getItemId() == itemId) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String, so the waits below can poll for values that
        // arrive later.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The width of the picture an image view shows, 0 for none. */
    public static int shownWidth(ImageView view) {
        Drawable shown = view.getDrawable();
        // Returns 0 when there is no drawable, when it is not a BitmapDrawable, or when its bitmap
        // is null, so waits can compare against a positive width without null checks; a 64-px-wide
        // bitmap gives 64.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
                ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    private static void input(String text) {
        // Works on whichever dialog was shown last, so it must follow the tap that opened the
        // input dialog; it sets the field and then taps confirm, as a user would.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lib_dialog_input)).setText(text);
        dialog.findViewById(R.id.lib_dialog_confirm).performClick();
    }

    private static void choose(int index) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_list)).performItemClick(null, index, index);
    }

    private int updates() {
        // Counts every request for the profile update path, so a test can tell that an unchanged
        // value sent nothing.
        return Collections.frequency(server.requests, "/student_center/updateInfo");
    }

    @Test
    public void settingsShowTheStoredAccountAtOnceThenTheServersProfile() {
        assertEquals("学生0021", text(openSettings(), R.id.tv_nickname)); // stores the account it fetched
        JSONObject user = server.account(MOBILE).user;
        // The server's profile changes only after the first open has stored the old one, so the
        // stored and fetched values differ.
        user.put("name", "小明");
        user.put("avatar_url", "http://qasapi.example/static/teacher_90002.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only create is run, not setup, so the nickname read next is what onCreate shows from
        // storage before the new profile can arrive.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).create().get();
        assertEquals("学生0021", text(settings, R.id.tv_nickname));
        ImageView avatar = settings.findViewById(R.id.iv_avatar);
        // Then both the new name and the 64-px-wide avatar picture must replace the stored values.
        waitUntil(() -> text(settings, R.id.tv_nickname).equals("小明") && shownWidth(avatar) == 64);
    }

    @Test
    public void nicknameChangeReachesServerAndShowsOnProfileAndSettings() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_me_info).performClick();
        PersonalInfoActivity info = next(settings, PersonalInfoActivity.class);
        info.findViewById(R.id.rl_nickname).performClick();
        input("小红");
        waitUntil(() -> text(info, R.id.tv_nickname).equals("小红"));
        assertEquals("小红", server.account(MOBILE).user.getString("nickname"));
        // The settings screen is still alive beneath the profile screen, and its nickname must
        // show the change as well.
        assertEquals("小红", text(settings, R.id.tv_nickname));
    }

    @Test
    public void genderIsChosenFromTheList() {
        PersonalInfoActivity info = openProfile();
        info.findViewById(R.id.rl_gender).performClick();
        // Option 0 of the gender list shows the men string and is stored as sex 1.
        choose(0);
        waitUntil(() -> text(info, R.id.tv_gender).equals(info.getString(R.string.men)));
        assertEquals(1, server.account(MOBILE).user.getIntValue("sex"));
    }

    @Test
    public void birthdayIsPickedFromTheDatePickerWhichThenOpensOnIt() {
        PersonalInfoActivity info = openProfile();
        info.findViewById(R.id.rl_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // An account with no birthday yet opens the picker on 1980.
        assertEquals(1980, picker.getDatePicker().getYear());
        // DatePicker months count from 0, so month 4 is May: 2001, 4, 9 is shown and sent as
        // 2001-5-9.
        picker.updateDate(2001, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(info, R.id.tv_birth).equals("2001-5-9"));
        assertEquals("2001-5-9", server.account(MOBILE).user.getString("birthday"));
        // opened again, the picker shows the stored day, and picking it again sends nothing
        info.findViewById(R.id.rl_birth).performClick();
        DatePicker again = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The second picker opens on the stored day, with the month again counted from 0.
        assertEquals(List.of(2001, 4, 9), List.of(again.getYear(), again.getMonth(), again.getDayOfMonth()));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any request the second confirm would start, so a count of 1 shows that
        // confirming the same day sent no second update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates());
    }

    @Test
    public void croppedPictureBecomesTheAvatarOnProfileAndSettings() throws Exception {
        SettingActivity settings = openSettings();
        // The account starts with no avatar picture, width 0.
        assertEquals(0, shownWidth(settings.findViewById(R.id.iv_avatar)));
        settings.findViewById(R.id.rl_me_info).performClick();
        PersonalInfoActivity info = next(settings, PersonalInfoActivity.class);
        info.findViewById(R.id.rl_avatar).performClick();
        // Option 0 starts the crop screen for a result, rather than returning a picture directly.
        choose(0);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.common.lib.widgets.cropper.CropImageActivity", crop.getComponent().getClassName());
        File picture = new File(info.getCacheDir(), "crop_1.jpg");
        // A picture from the server's static files is copied into the cache as the crop result, so
        // the uploaded bytes can be compared with it below.
        Files.copy(Paths.get("stubs/server/data/static/teacher_90001.png"), picture.toPath());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("tag_crop_image_result_path", picture.getPath()));
        // The settings screen, in the background, and the profile screen must both come to show
        // the 64-px-wide picture.
        waitUntil(() -> shownWidth(settings.findViewById(R.id.iv_avatar)) == 64
                && shownWidth(info.findViewById(R.id.iv_avatar)) == 64);
        // The avatar URL names storage file 1, and upload 1 must hold exactly the cropped file's
        // bytes.
        assertEquals("http://qasapi.example/storage/file/1", server.account(MOBILE).user.getString("avatar_url"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.uploads.get(1).data);
    }

    @Test
    public void emptyInputIsRefusedAndUnchangedInputIsNotSent() {
        PersonalInfoActivity info = openProfile();
        info.findViewById(R.id.rl_address).performClick();
        // An empty address is refused with a toast.
        input("");
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.rl_nickname).performClick();
        // The nickname entered is the one the account already has.
        input("学生0021");
        shadowOf(Looper.getMainLooper()).idle();
        // 0 updates covers both the refused address and the unchanged nickname.
        assertEquals(0, updates());
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.fb_reply_content)).setText("Too slow");
        assertEquals("247字", text(feedback, R.id.fb_label));
        // Menu item 0 of the feedback screen's nav bar sends the feedback.
        tapMenu(feedback, 0);
        // Advances the main looper's clock by 1.5 s, running tasks posted with delays up to that,
        // before the screen is checked for finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.hint_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Too slow", server.feedback.get(0).getString("content"));
        // The contact sent with the feedback is the logged-on account's mobile number.
        assertEquals(MOBILE, server.feedback.get(0).getString("contact_info"));
    }

    @Test
    public void emptyFeedbackShowsItsHintAndSendsNothing() {
        FeedbackActivity feedback = openFeedback();
        tapMenu(feedback, 0);
        // The same 1.5 s of looper time as the sending test, so a late toast or request would show
        // here too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(feedback.getString(R.string.hint_feedback_content_not_null), ShadowToast.getTextOfLatestToast());
        // Empty feedback leaves the screen open and makes no feedback request.
        assertTrue(!feedback.isFinishing() && !server.requests.contains("/message/feedback"));
    }

    @Test
    public void aboutShowsVersionAndTenQuickTouchesShowAppInformation() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.activity_setting_about).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The version line is the app name, a space, "v" and the configured version name.
        assertEquals(about.getString(R.string.app_name) + " v" + AppConfig.APP_VERSION_NAME, text(about, R.id.layout_about_version_code));
        View icon = about.findViewById(R.id.layout_about_icon);
        Dialog before = ShadowDialog.getLatestDialog();
        // Ten events go to the icon, ACTION_DOWN on even i and ACTION_UP on odd i, so five down-up
        // taps, all with event time 0.
        for (int i = 0; i < 10; i++) {
            // Checked before each event, so no new dialog may appear until after the tenth event;
            // nine are not enough.
            assertSame(before, ShadowDialog.getLatestDialog());
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Picks the fourth option of the dialog the touches opened, which shows the app
        // information text.
        choose(3);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_content)).getText().toString();
        // The text is checked piecewise: it starts with the environment and version name, contains
        // the host and channel lines, and ends with the MAC and mobile followed by a newline.
        assertTrue(info, info.startsWith("Envirnment:" + AppConfig.getEnvirnmentName() + "\nVersionName:" + AppConfig.APP_VERSION_NAME));
        assertTrue(info, info.contains("Host:" + UrlConstainer.getApiHost() + "\nmHost:" + UrlConstainer.getMHost()));
        assertTrue(info, info.contains("Channel:" + AppConfig.APP_CHANNEL + "\nScreen(W/H/D):" + AppConfig.screenWidth));
        assertTrue(info, info.endsWith("Mac:" + DeviceInfo.MAC + "\nMobile:" + DeviceInfo.MOBILE + "\n"));
    }
}
