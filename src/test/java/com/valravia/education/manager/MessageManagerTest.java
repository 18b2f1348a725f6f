package com.valravia.education.manager;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valravia.education.AppTestBase;
import com.valravia.education.model.MessageItem;
import com.valravia.education.teacherqa.AppContext;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unread answers are counted per question in the account's settings. */
public class MessageManagerTest extends AppTestBase {

    @Test
    public void answersAreCountedPerQuestionKeptOverARestartAndClearedOneByOne() throws Exception {
        logOnNewAccount("13900000036", "secret36");
        List<String> heard = listen();
        MessageManager.getInstance().onNewMessage("20001", new MessageItem());
        MessageManager.getInstance().onNewMessage("20001", new MessageItem());
        MessageManager.getInstance().onNewMessage("20002", null);
        waitUntil(() -> heard.size() == 3);
        assertEquals(Arrays.asList("ACTION_UNREAD_MESSAGE", "ACTION_UNREAD_MESSAGE", "ACTION_UNREAD_MESSAGE"), heard);

        restartApp();
        assertEquals(2, MessageManager.getInstance().getUnreadCount("20001"));
        assertEquals(1, MessageManager.getInstance().getUnreadCount("20002"));
        assertEquals(0, MessageManager.getInstance().getUnreadCount("20003"));

        MessageManager.getInstance().removeUnreadMessage("20001");
        assertEquals(0, MessageManager.getInstance().getUnreadCount("20001"));
        assertEquals(1, MessageManager.getInstance().getUnreadCount("20002"));
    }

    private static List<String> listen() {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("ACTION_UNREAD_MESSAGE");
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }
}
