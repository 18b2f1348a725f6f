/*
 * Holds values tied to one logged-in user: the cached account, the chosen subject and sub-subject,
 * the question version list with its total count, unread messages and a personal-info flag.
 * AppContext creates it with a file name that includes the account number and environment name, so
 * each account gets separate values. Each getter and setter pair shares one key constant.
 */
package com.valravia.education.setting;

import android.content.Context;

import com.valravia.education.model.QuestionVersion;
import com.valravia.education.model.SubjectItem;
import com.valravia.education.model.SubjectSubItem;
import com.valravia.education.model.UnReadMessage;
import com.valravia.education.model.UserAccount;
import com.common.lib.appcompat.AbstractSetting;

import java.util.List;

public class UserSetting extends AbstractSetting {

    public static final String UNREAD_MESSAGE = "UNREAD_MESSAGE";
    public static final String USER_ACCOUNT = "USER_ACCOUNT";
    public static final String COMPLETE_PERSONAL_INFO = "COMPLETE_PERSONAL_INFO";
    public static final String QUESTION_VERSION_LIST = "QUESTION_VERSION_LIST";
    public static final String QUESTION_LIST_TOTAL_COUNT = "QUESTION_LIST_TOTAL_COUNT";
    public static final String SUBJECT_ITEM = "SUBJECT_ITEM";
    public static final String SUBJECT_SUB_ITEM = "SUBJECT_SUB_ITEM";

    public UserSetting(Context context, String settingFileName) {
        super(context, settingFileName);
    }

    public UserAccount getUserAccount() {
        return getModel(USER_ACCOUNT, UserAccount.class);
    }

    /**
     * Uses 0 as the default, so an account that never stored a count reads as having none.
     */
    public int getQuestionListTotalCount() {
        return getInt(QUESTION_LIST_TOTAL_COUNT, 0);
    }

    public void setQuestionListTotalCount(int total) {
        putInt(QUESTION_LIST_TOTAL_COUNT, total);
    }

    public List<QuestionVersion> getQuestionVersionList() {
        return getModelList(QUESTION_VERSION_LIST, QuestionVersion.class);
    }

    public void setQuestionVersionList(List<QuestionVersion> versionList) {
        putModelList(QUESTION_VERSION_LIST, versionList);
    }

    /**
     * Reads the list written by setUnreadMessage under UNREAD_MESSAGE; the two method names are
     * spelled differently.
     */
    public List<UnReadMessage> getUnreadMesasge() {
        return getModelList(UNREAD_MESSAGE, UnReadMessage.class);
    }

    public void setUnreadMessage(List<UnReadMessage> messageList) {
        putModelList(UNREAD_MESSAGE, messageList);
    }

    public void setUserAccount(UserAccount userAccount) {
        putModel(USER_ACCOUNT, userAccount);
    }

    /**
     * SUBJECT_ITEM and SUBJECT_SUB_ITEM are separate keys, so the subject and its sub-item are
     * saved and read independently.
     */
    public SubjectItem getSubjectItem() {
        return getModel(SUBJECT_ITEM, SubjectItem.class);
    }

    public void setSubjectItem(SubjectItem item) {
        putModel(SUBJECT_ITEM, item);
    }

    public SubjectSubItem getSubjectSubItem() {
        return getModel(SUBJECT_SUB_ITEM, SubjectSubItem.class);
    }

    public void setSubjectSubItem(SubjectSubItem item) {
        putModel(SUBJECT_SUB_ITEM, item);
    }

    /**
     * Defaults to true, so an account with no stored flag is treated as still needing to complete
     * personal info.
     */
    public boolean needCompletePersionalInfo(){
        return getBoolean(COMPLETE_PERSONAL_INFO, true);
    }
    /**
     * AppContext.onLogon calls this with false right after creating this instance for a freshly
     * logged-in account.
     */
    public void setCompletePersionalInfo(boolean needComplete) {
        putBoolean(COMPLETE_PERSONAL_INFO, needComplete);
    }

}
