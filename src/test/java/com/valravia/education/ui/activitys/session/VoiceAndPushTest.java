/*
 * Robolectric tests of voice replies, voice playback and teacher answers that arrive by push. Each
 * test logs on a new account under MOBILE and waits until the server has its push binding. It
 * commits questions through QAApi and has the server's teacher answer them. Then openMain starts
 * MainActivity through the controller kept in main, and tapRow opens a question's SessionActivity.
 * Rows are found on screen by laying the root out at 480 by 1600 and searching for a shown
 * TextView with the exact text. holds searches the adapter instead, so it also covers rows outside
 * that area. Recording is timed by the wall clock, so hold waits in real time, and touch drains
 * the main looper after each event so its effects are visible to the next assertion.
 */
package com.valravia.education.ui.activitys.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valravia.education.AppTestBase;
import com.valravia.education.api.QAApi;
import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.manager.MessageManager;
import com.valravia.education.manager.VoiceManager;
import com.valravia.education.model.MessageItem;
import com.valravia.education.notification.BDPushMessageReceiver;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.voice.VoiceRecorder;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/** A question's conversation: replies by voice, playing a voice message, and a teacher's new answer arriving by push. */
public class VoiceAndPushTest extends AppTestBase {
    /**
     * Every test logs on a new account under this number.
     */
    private static final String MOBILE = "13900000006";

    /**
     * Only openMain sets this; list, tapRow and badge read it, so openMain must run before any of
     * them.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void mountStorage() {
        // The voice directory lies on external storage, so it is reported as mounted before each
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void heldVoiceIsSentWithItsLengthButNotWhenShortOrSwipedUp() throws Exception {
        // Only the number of the one question asked is needed.
        String number = askAnsweredQuestion("内角和是多少？")[0];
        SessionActivity session = openFromList("内角和是多少？");
        View record = holdToTalkButton(session);
        View overlay = session.findViewById(R.id.voice_record_layout);

        // the recording's file can't be made (its folder is a file): the user is told
        File voiceDir = new File(DirectoryBuilder.getVoiceDir());
        // Replacing the voice folder with a plain file stops the recorder from creating its file;
        // the file is deleted after the toast so later recordings succeed.
        FileUtils.delete(voiceDir.getPath());
        Files.createFile(voiceDir.toPath());
        touch(record, MotionEvent.ACTION_DOWN, 300);
        touch(record, MotionEvent.ACTION_UP, 300);
        assertTrue(ShadowToast.showedToast("录音失败"));
        Files.delete(voiceDir.toPath());

        // too short: not sent
        hold(400);
        touch(record, MotionEvent.ACTION_DOWN, 300);
        // The recording overlay appears as soon as the button is pressed.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        touch(record, MotionEvent.ACTION_UP, 300);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());

        // swiped up while held: cancelled
        hold(400); // a press within 400 ms of the last release is ignored
        touch(record, MotionEvent.ACTION_DOWN, 300);
        // Moving from y 300 to y 200 is a 100-pixel swipe upward while held, which switches the
        // hint to release-to-cancel.
        touch(record, MotionEvent.ACTION_MOVE, 300);
        touch(record, MotionEvent.ACTION_MOVE, 200);
        assertEquals(session.getString(R.string.release_to_cancel), ((TextView) session.findViewById(R.id.record_hint)).getText().toString());
        // The hold is long enough that the gesture is cancelled by the swipe, not rejected as too
        // short.
        hold(1200);
        touch(record, MotionEvent.ACTION_UP, 200);
        assertEquals(View.GONE, overlay.getVisibility());

        // held over a second: uploaded and sent with its length in whole seconds, rounded up
        hold(400);
        // t0 and t1 bound the whole press from outside, and held measures it from inside. For
        // example, held 1203 ms gives a lower bound of ceil(1.203) = 2, and t1 − t0 = 1260 ms
        // gives an upper bound of 2, so the sent length must be 2.
        long t0 = System.currentTimeMillis();
        touch(record, MotionEvent.ACTION_DOWN, 300);
        long held = hold(1200);
        touch(record, MotionEvent.ACTION_UP, 300);
        long t1 = System.currentTimeMillis();

        // The teacher's earlier answer is the question's first message, so the voice reply sits at
        // index 1 once there are two.
        waitUntil(() -> server.question(number).messages.size() == 2);
        // Neither the failed, the short nor the cancelled recording produced an upload.
        assertEquals(1, server.uploads.size()); // only this recording was uploaded
        JSONObject sent = server.question(number).messages.get(1);
        int length = sent.getIntValue("audio_length");
        assertTrue(length >= Math.ceil(held / 1000f) && length <= Math.ceil((t1 - t0) / 1000f));
        int audio = sent.getIntValue("audio");
        // the recording (MP3 frames of 104 bytes) was uploaded and kept as the cached file of its id
        byte[] uploaded = server.uploads.get(audio).data;
        assertTrue(uploaded.length > 0 && uploaded.length % 104 == 0);
        // Because the cached file matches the upload byte for byte, playing it later needs no
        // download.
        assertArrayEquals(uploaded, Files.readAllBytes(new File(VoiceManager.getmInstance().getVoiceAbsoutleFileName(audio)).toPath()));
        // the conversation shows it, and the question list shows it as the last message
        waitUntil(() -> row(list(session), length + "\"") != null);
        waitUntil(() -> row(list(main.get()), "[语音]") != null);
    }

    @Test
    public void tappedVoiceIsDownloadedThenPlayedAndASecondTapStops() throws Exception {
        String number = askAnsweredQuestion("物理题怎么做？")[0];
        // a voice reply sent earlier (from another install): not in this install's cache
        File recorded = File.createTempFile("voice", ".mp3");
        // The file is uploaded straight through the API, so it never enters this install's voice
        // cache.
        Files.write(recorded.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC4, 1, 2, 3});
        AtomicInteger audio = new AtomicInteger();
        // The callback stores the uploaded file's id; the wait below polls it until it is set.
        QAApi.sendVoice(recorded, succeed(result -> audio.set(result.getResultJSONObject().getIntValue("id"))));
        waitUntil(() -> audio.get() > 0);
        // The teacher's number, read from the question item, lets the answer be sent as that
        // teacher.
        long teacher = server.question(number).item.getJSONObject("teacher").getLongValue("number");
        // The voice answer is sent with a length of 3, which is why its row reads 3".
        QAApi.answer(null, -1, audio.get(), 3, number, teacher, succeed(result -> { }));
        waitUntil(() -> server.question(number).messages.size() == 2);

        SessionActivity session = openFromList("物理题怎么做？");
        String cached = VoiceManager.getmInstance().getVoiceAbsoutleFileName(audio.get());
        // The shadow media player needs media info registered for the cached path before it can
        // play it: a duration of 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
        waitUntil(() -> row(list(session), "3\"") != null);
        // Each tap clicks the voice panel on the row's right side.
        Runnable tap = () -> row(list(session), "3\"").findViewById(R.id.session_item_voice_right_context_panel).performClick();

        tap.run();
        // The first tap must download the file before playing, so the test waits for playback to
        // start.
        waitUntil(() -> recorder(session).isPlaying());
        assertTrue(server.requests.contains("/storage/file/" + audio.get()));
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(new File(cached).toPath()));
        // A tap while the voice is playing stops it.
        tap.run();
        assertFalse(recorder(session).isPlaying());

        // once cached, a tap plays at once without a download
        server.requests.clear();
        tap.run();
        // No wait is needed here, because playback starts synchronously from the cache.
        assertTrue(recorder(session).isPlaying());
        assertFalse(server.requests.contains("/storage/file/" + audio.get()));

        // the player stopped from outside the row: the row stops playing too
        Supplier<Drawable> icon = () -> ((ImageView) row(list(session), "3\"")
                .findViewById(R.id.session_item_voice_right_context_icon)).getDrawable();
        // A playing row shows an animated icon.
        assertTrue(icon.get() instanceof AnimationDrawable);
        // Stopping through the recorder itself, not the row, must still reset the row's icon.
        recorder(session).stopVoice();
        assertFalse(icon.get() instanceof AnimationDrawable);
    }

    @Test
    public void answerToAnotherQuestionIsNotifiedCountedAndClearedWhenOpened() throws Exception {
        String first = "分数怎么约分？";
        // Each question already has one answer that is still unread.
        String[] numbers = askAnsweredQuestion(first, "小数怎么比较？");
        openMain();
        waitUntil(() -> row(list(main.get()), first) != null);

        server.teacherAnswers(numbers[0], "找最大公约数");
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification id is derived from the question number, so the test can look it up.
        int id = BDPushMessageReceiver.getNotificationId(numbers[0]);
        waitUntil(() -> shadowOf(manager).getNotification(id) != null);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("找最大公约数", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the answer given before, and this one
        waitUntil(() -> badge(first).isShown() && "2".equals(badge(first).getText().toString()));
        assertEquals("1", badge("小数怎么比较？").getText().toString()); // counted per question

        // the notification opens MainActivity, which opens the conversation
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(numbers[0], opened.getStringExtra("item"));
        assertTrue(opened.getBooleanExtra("notification", false));
        assertEquals(id, opened.getIntExtra("id", 0));
        // newIntent hands the notification's intent to the running MainActivity, as a tap on the
        // notification would.
        main.newIntent(opened);
        SessionActivity session = next(main.get(), SessionActivity.class);
        waitUntil(() -> row(list(session), "找最大公约数") != null);
        // Opening the conversation removes the notification, clears the unread count and hides the
        // badge.
        assertNull(shadowOf(manager).getNotification(id));
        assertEquals(0, MessageManager.getInstance().getUnreadCount(numbers[0]));
        waitUntil(() -> badge(first).getVisibility() == View.GONE);
    }

    @Test
    public void answerToTheQuestionOnScreenIsAddedToTheConversation() throws Exception {
        String question = "方程式怎么配平？";
        String number = askAnsweredQuestion(question)[0];
        SessionActivity session = openFromList(question);

        server.teacherAnswers(number, "先数原子");
        // An answer to the question on screen is added to it directly and is never counted as
        // unread.
        waitUntil(() -> row(list(session), "先数原子") != null);
        assertEquals(0, MessageManager.getInstance().getUnreadCount(number));
        assertEquals(View.GONE, badge(question).getVisibility());
    }

    @Test
    public void questionWithoutTeacherShowsTheFirstAnswerAndOpensTheInputOnceATeacherIsAssigned() {
        logOnNewAccount(MOBILE, "secret6");
        // Without the push binding, the teacher's answer would not be pushed to the app.
        waitUntil(() -> server.account(MOBILE).baiduCid != null);
        QAApi.qaCommit("余数怎么算？", 0, 12, -1, -1);
        waitUntil(() -> server.questions.size() == 1);
        openMain();
        // Only tapRow is used, without openFromList's wait for the voice button, because the input
        // is expected to stay hidden here.
        SessionActivity session = tapRow("余数怎么算？");
        // the first page is in, so the answer pushed below is not replaced by it
        waitUntil(() -> row(list(session), "余数怎么算？") != null);
        View input = session.findViewById(R.id.chat_bottom_input_edittext);
        assertFalse(input.isShown());

        // 20001 is the number of the first question on a new server, following the numbering in
        // askAnsweredQuestion.
        server.teacherAnswers("20001", "被除数减去商乘除数");
        // the answer is in the conversation's list (its row may lie outside the test's layout)
        waitUntil(() -> holds(list(session), "被除数减去商乘除数"));
        // the question opened again loads its teacher and tells the open conversation
        tapRow("余数怎么算？");
        waitUntil(input::isShown);
    }

    // ---- steps ----

    /**
     * Logs on (push gets bound), asks the questions and lets a teacher answer each, before any screen is open.
     * Returns the question numbers in the order asked.
     */
    private String[] askAnsweredQuestion(String... contents) {
        logOnNewAccount(MOBILE, "secret6");
        waitUntil(() -> server.account(MOBILE).baiduCid != null);
        List<String> numbers = new ArrayList<>();
        for (String content : contents) {
            int before = server.questions.size();
            QAApi.qaCommit(content, 0, 12, -1, -1);
            waitUntil(() -> server.questions.size() > before);
            // Question numbers run from 20001 in the order asked, so the count taken before each
            // commit gives the new number.
            String number = String.valueOf(20001 + before);
            server.teacherAnswers(number, "收到，我来看看");
            numbers.add(number);
        }
        // Only the last question's unread count is awaited, and it is the last answer sent, so
        // every question's answer has been sent before the method returns.
        waitUntil(() -> MessageManager.getInstance().getUnreadCount(numbers.get(numbers.size() - 1)) == 1);
        return numbers.toArray(new String[0]);
    }

    private void openMain() {
        // setup drives the activity through create, start and resume; each call replaces the
        // controller kept in main.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    /** Opens the question list and taps the question's row. */
    private SessionActivity openFromList(String content) {
        openMain();
        SessionActivity session = tapRow(content);
        // The voice-mode button being shown is the sign that the input bar is up.
        waitUntil(() -> session.findViewById(R.id.chat_bottom_mode_voice).isShown());
        waitUntil(() -> row(list(session), content) != null);
        return session;
    }

    /** Taps the question's row in the open question list. */
    private SessionActivity tapRow(String content) {
        ListView list = list(main.get());
        waitUntil(() -> row(list, content) != null);
        View row = row(list, content);
        // The item id is passed as 0; only the row and its position are used here.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return next(main.get(), SessionActivity.class);
    }

    private static View holdToTalkButton(SessionActivity session) {
        // Switching to voice mode is what reveals the hold-to-talk button.
        session.findViewById(R.id.chat_bottom_mode_voice).performClick();
        View record = session.findViewById(R.id.chat_bottom_record_button);
        assertTrue(record.isShown());
        return record;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 100; only y varies, which is how a swipe up is made.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling the main looper runs any handlers the event posted before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Keeps the finger down for the given wall time (the recorder runs by it); returns the time held. */
    private static long hold(long millis) {
        long start = System.currentTimeMillis();
        // This waits in real time, because the recorder measures its length on the wall clock.
        waitUntil(() -> System.currentTimeMillis() - start >= millis);
        return System.currentTimeMillis() - start;
    }

    private TextView badge(String content) {
        return row(list(main.get()), content).findViewById(R.id.layout_question_list_item_new);
    }

    private static VoiceRecorder recorder(SessionActivity session) {
        try {
            // Reads the private mVoiceRecorder field by reflection, so renaming that field breaks
            // these tests.
            java.lang.reflect.Field field = SessionActivity.class.getDeclaredField("mVoiceRecorder");
            field.setAccessible(true);
            return (VoiceRecorder) field.get(session);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /** Lays the screen out and returns the list's row showing the text, or null. */
    private static View row(ListView list, String text) {
        // A ListView has child views only for rows that fit its laid-out size, so rows below 1600
        // pixels are not found and give null.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(ListView list, String content) {
        // Walks every adapter item, laid out or not, and matches a MessageItem's content exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageItem && content.equals(((MessageItem) item).content)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // A depth-first search that counts only TextViews that are shown and hold exactly the
        // given text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static HttpListener succeed(java.util.function.Consumer<HttpResponse> then) {
        return new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                then.accept(result);
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                // A failed request fails the test by throwing from the callback.
                throw new AssertionError(message);
            }
        };
    }
}
