/*
 * Robolectric tests of the conversation screen, reached the way a user reaches it: from the
 * question list. Each test makes a new account whose single question has teacher answers on the
 * fake server. It restarts the app, waits for the list to show that question, and taps the first
 * row to get the SessionActivity. Results are read from the screen through lines, which tells
 * teacher rows from the user's rows by which side of the row is visible. Replies are then checked
 * in three places: the conversation, the server's stored messages, and the list's last-message
 * column.
 */
package com.valravia.education.ui.activitys.session;

import static com.valravia.education.ui.activitys.qa.MainListTest.ask;
import static com.valravia.education.ui.activitys.qa.MainListTest.layout;
import static com.valravia.education.ui.activitys.qa.MainListTest.pull;
import static com.valravia.education.ui.activitys.qa.MainListTest.record;
import static com.valravia.education.ui.activitys.qa.MainListTest.rows;
import static com.valravia.education.ui.activitys.qa.MainListTest.startMain;
import static com.valravia.education.ui.activitys.qa.MainListTest.text;
import static com.valravia.education.ui.activitys.qa.MainListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.widgets.cropper.CropImageActivity;
import com.valravia.education.AppTestBase;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.qa.AskTest;
import com.valravia.education.ui.activitys.qa.MainListTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A question's conversation: its messages page by page, and replies by text and picture. */
public class SessionTest extends AppTestBase {

    @Test
    public void conversationOpensFromItsRowOldestLastAndLoadsOlderMessagesOnPull() throws Exception {
        // The question plus three answers makes four messages, so a page size of two splits them
        // into two full pages.
        questionWithAnswers("13800000031", "牛顿第一定律的内容是什么",
                "一切物体在不受外力时", "总保持静止或匀速直线运动状态", "这就是惯性定律");
        // With two per page the first load holds only the two newest answers, and the pull brings
        // the question and the first answer.
        server.pageSize = 2;
        // Recording starts before the conversation opens, so an update broadcast while it loads is
        // not missed; the wait below uses it as the sign that the first page is in.
        List<Bundle> updates = record("ACTION_UPDATE_QUESTION_ITEM");
        SessionActivity session = openFromList(openList());
        waitUntil(() -> updates.size() >= 1);
        assertEquals(List.of("teacher: 总保持静止或匀速直线运动状态", "teacher: 这就是惯性定律"), lines(session));
        // The title is the teacher's name followed by the teacher suffix string.
        assertEquals("王芳" + session.getString(R.string.teacher), text(session, R.id.nav_bar_title));
        assertTrue(session.findViewById(R.id.chat_bottom_input_edittext).isShown());

        // a pull brings the older page, and with it the question itself at the top
        pull(session.findViewById(R.id.pull2refreshlayout));
        // The older page arrives asynchronously, so the test waits for the row count to reach four
        // before comparing.
        waitUntil(() -> lines(session).size() == 4);
        assertEquals(List.of("me: 牛顿第一定律的内容是什么", "teacher: 一切物体在不受外力时",
                "teacher: 总保持静止或匀速直线运动状态", "teacher: 这就是惯性定律"), lines(session));
    }

    @Test
    public void repliesByTextAndPictureShowInTheConversationAndTheList() throws Exception {
        String number = questionWithAnswers("13800000032", "化学方程式怎么配平", "先找最复杂的分子");
        List<Bundle> updates = record("ACTION_UPDATE_QUESTION_ITEM");
        MainActivity main = openList();
        SessionActivity session = openFromList(main);
        waitUntil(() -> updates.size() >= 1);

        // The same box is used for both the emoji and the typed reply.
        EditText input = session.findViewById(R.id.chat_bottom_input_edittext);
        // an emoji keeps its picture in the box
        ChatInputFragment fragment = (ChatInputFragment) session.getSupportFragmentManager().findFragmentByTag("input");
        // addContent puts the emoji into the box as an ImageSpan rather than as plain text, which
        // the span count checks.
        fragment.addContent(R.drawable.ic_voice_to_playing3, "[微笑]");
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        // setText replaces the emoji, so only the words are sent.
        input.setText("明白了，谢谢老师");
        session.findViewById(R.id.chat_bottom_send_button).performClick();
        // The box is emptied at once on send, before the server has answered.
        assertEquals("", input.getText().toString());
        waitUntil(() -> last(lines(session)).equals("me: 明白了，谢谢老师"));
        JSONObject sent = last(server.question(number).messages);
        assertEquals("明白了，谢谢老师", sent.getString("content"));
        // from_teacher false marks the message as the student's own.
        assertFalse(sent.getBooleanValue("from_teacher"));
        // The list row's last message follows the new reply without the list being reopened.
        waitUntil(() -> lastMessages(main).equals(List.of("明白了，谢谢老师")));

        // a picture from the attachment panel, cropped, uploaded and sent
        session.findViewById(R.id.chat_bottom_emoticon_button).performClick();
        // The emoticon button here opens the attachment panel.
        assertEquals(View.VISIBLE, session.findViewById(R.id.chat_input_attacment).getVisibility());
        // The grid has no children until it is laid out, so getChildAt(0) would be null without
        // this.
        layout(session);
        GridView panel = session.findViewById(R.id.attachment_gridview);
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        Intent crop = shadowOf(session).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The picture is handed back as a successful crop, just as if the user had confirmed it.
        shadowOf(session).receiveResult(crop, Activity.RESULT_OK, AskTest.picture(session));
        waitUntil(() -> last(lines(session)).equals("me: [picture]"));
        JSONObject picture = last(server.question(number).messages);
        // pic set to 1 marks the sent message as a picture.
        assertEquals(1, picture.getIntValue("pic"));
        // The client fetches the stored file back from the server once the picture is sent.
        waitUntil(() -> server.requests.contains("/storage/file/1"));
        waitUntil(() -> lastMessages(main).equals(List.of("[图片]")));
    }

    /** A new account's question with the teacher's answers; returns its number. */
    private String questionWithAnswers(String mobile, String question, String... answers) {
        // A new account per test leaves exactly one question on the server, which is why the first
        // key is its number.
        logOnNewAccount(mobile, "secret1");
        ask(question);
        String number = server.questions.keySet().iterator().next();
        for (String answer : answers) {
            server.teacherAnswers(number, answer);
        }
        return number;
    }

    /** Starts the app with the stored account; the list shows the one question. */
    private MainActivity openList() throws Exception {
        // The restart makes the app start from the stored account, so the list loads fresh from
        // the server.
        restartApp();
        MainActivity main = startMain();
        // The header count of one shows the list has loaded the question.
        waitUntil(() -> "我的问题(1)".equals(text(main, R.id.layout_question_list_header_title_view)));
        return main;
    }

    /** Taps the first row of the question list. */
    private static SessionActivity openFromList(MainActivity main) {
        layout(main);
        ListView list = main.findViewById(R.id.listview);
        View row = rows(list).get(0);
        // The row's real position and item id are passed, so the click matches a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return next(main, SessionActivity.class);
    }

    /** The last messages the question list shows. */
    private static List<String> lastMessages(MainActivity main) {
        layout(main);
        return texts(main.findViewById(R.id.listview), R.id.layout_question_list_item_last_msg);
    }

    /** The conversation as shown: who wrote each row, and its text or [picture]. */
    private static List<String> lines(SessionActivity session) {
        layout(session);
        List<String> lines = new ArrayList<>();
        for (View row : rows(session.findViewById(R.id.listview))) {
            // A teacher's row shows its left side; any other row is counted as the user's.
            boolean teacher = row.findViewById(R.id.session_left).getVisibility() == View.VISIBLE;
            View text = row.findViewById(teacher ? R.id.session_item_text_left_context : R.id.session_item_text_right_context);
            // A row with no text view on its side is a picture, so it reads as [picture].
            lines.add((teacher ? "teacher: " : "me: ") + (text != null ? text(text) : "[picture]"));
        }
        return lines;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
