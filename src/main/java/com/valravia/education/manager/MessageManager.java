package com.valravia.education.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.common.Const.NOTIFY_ACTION;
import com.valravia.education.common.Const.NOTIFY_TYPE;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.model.UnReadMessage;
import com.valravia.education.setting.UserSetting;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.appcompat.AbstractManager;

import java.util.ArrayList;
import java.util.List;

/**
 * New answers pushed to the student. An answer to the question whose conversation is on screen
 * (mCurrentQuestionItem) goes to that screen as ACTION_NEW_MESSAGE; any other is counted unread
 * per question in userSetting, and ACTION_UNREAD_MESSAGE tells the list.
 */
public class MessageManager extends AbstractManager {
    private final static Object mLock = new Object();

    private static MessageManager mInstance;

    /**
     * The question whose conversation is visible; SessionActivity sets it between onResume and
     * onStop.
     */
    public QuestionItem mCurrentQuestionItem;

    public static MessageManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new MessageManager();
            }
        }
        return mInstance;
    }

    /**
     * A new answer to the question questionNumber (message may be null when the push carried
     * none).
     */
    public void onNewMessage(String questionNumber, MessageItem message) {
        if (TextUtils.isEmpty(questionNumber)) {
            return;
        }
        QuestionItem current = mCurrentQuestionItem;
        if (current != null && questionNumber.equals(current.number)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_KEY.ITEM, message);
            AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_NEW_MESSAGE, NOTIFY_TYPE.TYPE_SUCCEED, bundle);
        } else {
            addUnreadMessage(questionNumber);
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY.ID, questionNumber);
            AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_UNREAD_MESSAGE, NOTIFY_TYPE.TYPE_UPDATE, bundle);
        }
    }

    /**
     * Unread answers of the question; 0 when none or when no one is logged on.
     */
    public int getUnreadCount(String questionNumber) {
        synchronized (mLock) {
            UnReadMessage message = find(getUnreadList(), questionNumber);
            return message == null ? 0 : message.count;
        }
    }

    /**
     * Marks the question's answers read; the list is told when there were any.
     */
    public void removeUnreadMessage(String questionNumber) {
        boolean removed;
        synchronized (mLock) {
            UserSetting setting = AppContext.getInstance().userSetting;
            List<UnReadMessage> list = getUnreadList();
            UnReadMessage message = find(list, questionNumber);
            removed = message != null && setting != null;
            if (removed) {
                list.remove(message);
                setting.setUnreadMessage(list);
            }
        }
        if (removed) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY.ID, questionNumber);
            AppContext.getBroadcast().sendBroadcast(NOTIFY_ACTION.ACTION_UNREAD_MESSAGE, NOTIFY_TYPE.TYPE_UPDATE, bundle);
        }
    }

    private void addUnreadMessage(String questionNumber) {
        synchronized (mLock) {
            UserSetting setting = AppContext.getInstance().userSetting;
            if (setting == null) {
                return;
            }
            List<UnReadMessage> list = getUnreadList();
            UnReadMessage message = find(list, questionNumber);
            if (message == null) {
                message = new UnReadMessage();
                message.questionId = questionNumber;
                list.add(message);
            }
            message.count++;
            setting.setUnreadMessage(list);
        }
    }

    private List<UnReadMessage> getUnreadList() {
        UserSetting setting = AppContext.getInstance().userSetting;
        List<UnReadMessage> list = setting == null ? null : setting.getUnreadMesasge();
        return list == null ? new ArrayList<UnReadMessage>() : new ArrayList<UnReadMessage>(list);
    }

    private static UnReadMessage find(List<UnReadMessage> list, String questionNumber) {
        if (questionNumber == null) {
            return null;
        }
        for (UnReadMessage message : list) {
            if (questionNumber.equals(message.questionId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * At log-off: no conversation is on screen any more. The counts stay in that account's
     * userSetting.
     */
    @Override
    public void release() {
        mCurrentQuestionItem = null;
    }
}
