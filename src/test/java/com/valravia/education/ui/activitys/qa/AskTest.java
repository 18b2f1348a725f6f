/*
 * Walks through asking a question on AskActivity: picking a subject in the two-level menu, typing
 * the text, adding a cropped picture that uploads at once, and confirming. It then checks the
 * conversation screen, the question list and the server's records. It borrows MainListTest's
 * helpers for starting the main screen, laying screens out, tapping by text and reading list rows,
 * and uses picture to make the crop result. A ListView has no row views until it is laid out, so
 * each tap on a menu or list follows a call to layout.
 */
package com.valravia.education.ui.activitys.qa;

import static com.valravia.education.ui.activitys.qa.MainListTest.layout;
import static com.valravia.education.ui.activitys.qa.MainListTest.record;
import static com.valravia.education.ui.activitys.qa.MainListTest.rows;
import static com.valravia.education.ui.activitys.qa.MainListTest.startMain;
import static com.valravia.education.ui.activitys.qa.MainListTest.tapText;
import static com.valravia.education.ui.activitys.qa.MainListTest.text;
import static com.valravia.education.ui.activitys.qa.MainListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.widgets.cropper.CropImageActivity;
import com.valravia.education.AppTestBase;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.image.ImageBrowserActivity;
import com.valravia.education.ui.activitys.session.SessionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** Asking a question: subject, text, picture, confirmation, and what follows. */
public class AskTest extends AppTestBase {

    @Test
    public void askedQuestionOpensItsConversationAndTopsTheList() throws Exception {
        logOnNewAccount("13800000021", "secret1");
        // One earlier question is asked and the app restarted, so the list holds one row before
        // the new question is added.
        MainListTest.ask("先前的问题：分数怎么约分才算最简");
        restartApp();
        MainActivity main = startMain();
        waitUntil(() -> "我的问题(1)".equals(text(main, R.id.layout_question_list_header_title_view)));
        main.findViewById(R.id.activity_main_ask_button).performClick();
        AskActivity ask = next(main, AskActivity.class);

        // the subject: 英语, then 高中英语, in the two-level menu
        ask.findViewById(R.id.activity_ask_a_question_choose_subject_layout).performClick();
        // Laying out before each tap creates the menu's rows for tapText to find; the second
        // menu's rows exist only after the first choice, hence the second layout.
        layout(ask);
        assertTrue(tapText(ask.findViewById(R.id.listview1), "英语"));
        layout(ask);
        assertTrue(tapText(ask.findViewById(R.id.listview2), "高中英语"));
        // The subject field shows the first-level name, and the menu closes after the second-level
        // choice.
        assertEquals("英语", text(ask, R.id.activity_ask_a_question_choose_subject_textView));
        assertFalse(ask.findViewById(R.id.activity_ask_a_question_show_choose_subject_layout).isShown());

        String question = "How do I use the present perfect tense?";
        ((EditText) ask.findViewById(R.id.activity_ask_a_question_edit)).setText(question);
        // a picture from the album, cropped, is uploaded at once
        ask.findViewById(R.id.activity_ask_a_question_image).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_list);
        // Clicks option 0, passing a row view made by the list's own adapter.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0); // 相册
        // The crop screen is started for the picked image; its result, a new JPEG made by picture,
        // is fed back directly.
        Intent crop = shadowOf(ask).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, picture(ask));
        // The upload starts as soon as the crop result arrives, and the progress wheel hides when
        // it ends.
        waitUntil(() -> server.uploads.size() == 1
                && ask.findViewById(R.id.activity_ask_a_question_progressWheel).getVisibility() == View.GONE);

        layout(ask);
        assertTrue(tapText(ask.getWindow().getDecorView(), ask.getString(R.string.commit)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the chosen first-level subject.
        assertEquals(ask.getString(R.string.subject_commit, "英语"),
                text(confirm.findViewById(R.id.lib_dialog_content)));
        // Recording starts before confirming, so the question-update broadcasts the commit causes
        // are caught.
        List<Bundle> updates = record("ACTION_UPDATE_QUESTION_ITEM");
        confirm.findViewById(R.id.lib_dialog_confirm).performClick();

        SessionActivity session = waitForNext(ask, SessionActivity.class);
        assertEquals(ask.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        // The question under the largest key of the server's map is taken as the one just asked.
        JSONObject asked = server.questions.get(Collections.max(server.questions.keySet())).item;
        assertEquals(question, asked.getString("content"));
        // The chosen subject is sent by its id, and pic holds 1, the id of the single upload.
        assertEquals(32, asked.getIntValue("subject_id"));
        assertEquals(1, asked.getIntValue("pic"));

        // the conversation starts with the question's text and picture; no teacher yet, no input
        waitUntil(() -> updates.size() >= 1 && session.getSupportFragmentManager().findFragmentByTag("input").isHidden());
        assertEquals(ask.getString(R.string.title_no_teacher_response), text(session, R.id.nav_bar_title));
        layout(session);
        assertFalse(session.findViewById(R.id.chat_bottom_input_edittext).isShown());
        List<View> rows = rows(session.findViewById(R.id.listview));
        // The first conversation row holds the question's text, the second its picture, both on
        // the right-hand side.
        assertEquals(question, text(rows.get(0).findViewById(R.id.session_item_text_right_context)));
        assertTrue(rows.get(1).findViewById(R.id.session_item_image_right_context).isShown());
        // The conversation fetches the uploaded picture from storage file 1 to show it.
        waitUntil(() -> server.requests.contains("/storage/file/1"));

        // the list shows the new question on top
        layout(main);
        ListView list = main.findViewById(R.id.listview);
        // Rows are newest first, so the new question sits above the earlier one.
        assertEquals(List.of(question, "先前的问题：分数怎么约分才算最简"),
                texts(list, R.id.layout_question_list_item_question_content));
        // The new question shows its second-level subject, the earlier one the subject that ask()
        // used.
        assertEquals(List.of("高中英语", "初中数学"), texts(list, R.id.layout_question_list_item_subject));
        // its picture shows, and a tap on it opens the image browser
        View pic = rows(list).get(0).findViewById(R.id.layout_question_list_item_pic);
        assertTrue(pic.isShown());
        pic.performClick();
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplacedPictureStillUploadingIsTheOneAsked() throws Exception {
        logOnNewAccount("13800000023", "secret1");
        // The subject menu needs the subject list, so the test waits until the common settings
        // hold it before building the screen.
        waitUntil(() -> AppContext.getInstance().commonSetting.getSubjectList() != null);
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        ask.findViewById(R.id.activity_ask_a_question_choose_subject_layout).performClick();
        layout(ask);
        assertTrue(tapText(ask.findViewById(R.id.listview1), "英语"));
        layout(ask);
        assertTrue(tapText(ask.findViewById(R.id.listview2), "高中英语"));
        ((EditText) ask.findViewById(R.id.activity_ask_a_question_edit)).setText("这张图里的句子怎么翻译？");
        ask.findViewById(R.id.activity_ask_a_question_image).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_list);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0); // 相册
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, picture(ask));
        // Upload 1 has been recorded before the picture is replaced.
        waitUntil(() -> server.uploads.size() == 1);

        // another picture replaces it, and the question is sent while that picture still uploads
        synchronized (server) {
            ask.findViewById(R.id.activity_ask_a_question_image).performClick();
            options = ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_list);
            // This time option 1 of the picture dialog is clicked.
            options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1); // 相册
            shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, picture(ask));
            layout(ask);
            assertTrue(tapText(ask.getWindow().getDecorView(), ask.getString(R.string.commit)));
            ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_confirm).performClick();
        }
        waitForNext(ask, SessionActivity.class);
        synchronized (server) { // not the replaced picture, upload 1
            // pic must be above 1, so the question refers to the replacing picture's upload rather
            // than upload 1.
            assertTrue(server.questions.values().iterator().next().item.getIntValue("pic") > 1);
        }
    }

    @Test
    public void missingTextOrSubjectShowsItsHintAndSendsNothing() throws Exception {
        logOnNewAccount("13800000022", "secret1");
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        EditText edit = ask.findViewById(R.id.activity_ask_a_question_edit);
        layout(ask);
        // Each of these gets the no-content hint: empty text, a short text padded with spaces, and
        // nine digits.
        for (String content : new String[]{"", "   短问题   ", "123456789"}) {
            edit.setText(content);
            assertTrue(tapText(ask.getWindow().getDecorView(), ask.getString(R.string.commit)));
            assertEquals(ask.getString(R.string.hint_no_ask_content), ShadowToast.getTextOfLatestToast());
        }
        // Ten digits pass the text check, and with no subject chosen the no-subject hint shows
        // instead.
        edit.setText("1234567890");
        assertTrue(tapText(ask.getWindow().getDecorView(), ask.getString(R.string.commit)));
        assertEquals(ask.getString(R.string.hint_no_subject_list), ShadowToast.getTextOfLatestToast());
        // No confirm dialog opened for any of the attempts.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the server has seen no ask request.
        assertFalse(server.requests.contains("/wenda/askQuestion"));
    }

    /** A picture made here, returned as CropImageActivity returns its result. */
    public static Intent picture(Activity activity) throws Exception {
        // A 64 x 48 bitmap filled blue, saved below as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // System.nanoTime makes a new file name for each call, so a second picture does not
        // overwrite the first.
        File file = new File(activity.getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's absolute path goes under the crop screen's result key, just as a real crop
        // result carries it.
        return new Intent().putExtra(CropImageActivity.TAG_CROP_IMAGE_RESULT_PATH, file.getAbsolutePath());
    }
}
