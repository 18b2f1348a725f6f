/*
 * Reads and writes app-wide values that outlive any single login, each under a fixed string key,
 * through the get/put helpers inherited from the base setting class. Plain values such as version
 * code, feedback QQ, last phone and auth token are read with an explicit default. The subject
 * list, user account and third-party login info are stored as models or model lists. AppContext
 * reads the saved account and token from here at startup and rewrites or deletes them on login and
 * logoff.
 */
package com.valravia.education.setting;

import android.content.Context;

import com.valravia.education.model.SnsInfo;
import com.valravia.education.model.SubjectItem;
import com.valravia.education.model.UserAccount;
import com.common.lib.appcompat.AbstractSetting;

import java.util.List;

public class CommonSetting extends AbstractSetting {
    public static final String SUBJECT_LIST = "SUBJECT_LIST";
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String FEEDBACK_QQ = "FEEDBACK_QQ";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String CHAT_ACCOUNT = "CHAT_ACCOUNT";
    public static final String USER_ACCOUNT = "USER_ACCOUNT";
    public static final String LAST_LOGON_PHONE = "LAST_LOGON_PHONE";
    public static final String COUNTRY_ITEM = "COUNTRY_ITEM";

    /**
     * The stored key is the lower-case "third_logon_info", unlike the other keys; changing the
     * string would orphan values already saved under it.
     */
    public final static String THRID_LOGON_INFO = "third_logon_info";
    public final static String IS_CONTACT_ADDED = "IS_CONTACT_ADDED";
    
    public CommonSetting(Context context, String settingFileName) {
        super(context, settingFileName);
    }

    public List<SubjectItem> getSubjectList() {
        return getModelList(SUBJECT_LIST, SubjectItem.class);
    }

    public void setSubjectList(List<SubjectItem> subjectList) {
        putModelList(SUBJECT_LIST, subjectList);
    }

    /**
     * Passes 0 as the default, so a stored 0 and a missing value read the same.
     */
    public int getVersionCode() {
        return getInt(VERSION_CODE, 0);
    }
    
    public void setVersionCode(int versionCode) {
        putInt(VERSION_CODE, versionCode);
    }
    
    /**
     * null is passed as the default here and in the phone and token getters, so callers must
     * handle a null result when nothing was saved.
     */
    public String getFeedbackQQ() {
        return getString(FEEDBACK_QQ, null);
    }
    
    public void setFeedbackQQ(String qq) {
        putString(FEEDBACK_QQ, qq);
    }
    
    public String getLastLogonPhone() {
    	return getString(LAST_LOGON_PHONE, null);
    }
    
    public void setLastLogonPhone(String phone) {
        putString(LAST_LOGON_PHONE, phone);
    }
    
    public String getAuthToken() {
        return getString(AUTH_TOKEN, null);
    }
    
    public void setAuthToken(String authToken) {
        putString(AUTH_TOKEN, authToken);
    }
    
    /**
     * Builds one key per phone number, so flags for different numbers don't overwrite each other;
     * for example "123" gives the key "IS_CONTACT_ADDED_123".
     */
    public void setIsContactAdded(String phonNumber, boolean isCreated){
    	putBoolean(IS_CONTACT_ADDED+"_"+phonNumber, isCreated);
    }
    
    /**
     * Reads the same per-number key that setIsContactAdded writes; a number never stored reads as
     * false.
     */
    public boolean isContactAdded(String phonNumber){
    	return  getBoolean(IS_CONTACT_ADDED+"_"+phonNumber, false);
    }

    /**
     * Returns whatever the base class's model reader yields for USER_ACCOUNT; AppContext treats a
     * null result as "no saved account".
     */
    public UserAccount getUserAccount() {
       return getModel(USER_ACCOUNT, UserAccount.class);
    }

    public void setUserAccount(UserAccount userAccount) {
        putModel(USER_ACCOUNT, userAccount);
    }
    
    public void setThirdLogonInfo(SnsInfo snsinfo){
    	putModel(THRID_LOGON_INFO, snsinfo);
    }
    
    public SnsInfo getThirdLogonInfo() {
        return getModel(THRID_LOGON_INFO, SnsInfo.class);
    }

}
