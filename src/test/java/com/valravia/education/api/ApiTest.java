package com.valravia.education.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.common.lib.appcompat.IAppContext.Broadcast;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.valravia.education.AppTestBase;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's API classes, through ServiceApi, against the server stand-in. */
public class ApiTest extends AppTestBase {

    /** What the app's HttpListener was told. */
    static class Reply implements HttpListener {
        volatile RequestParams params;
        volatile HttpResponse result;
        volatile Integer code;
        volatile String message;

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            this.params = params;
            this.result = result;
        }

        @Override
        public void onFailure(int code, String message, RequestParams params) {
            this.params = params;
            this.message = message;
            this.code = code;
        }

        Reply await() {
            waitUntil(() -> result != null || code != null);
            assertNull(message, code);
            return this;
        }
    }

    private static List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void registerWithTheLoggedCodeThenLogOnOverHttps() {
        String mobile = "13900000001";
        Reply sms = new Reply();
        UserApi.requestSMSCode(UrlConstainer.getRegisterSMSCodeUrl, mobile, null, 0, sms);
        sms.await();
        // without a token ServiceApi first fetched an anonymous one, then sent the request with it
        assertTrue(server.requests.contains("/auth/anonymous"));
        synchronized (server) {
            assertEquals(Long.valueOf(0), server.tokens.get(ServiceApi.getInstance().getAuthToken()));
        }

        Reply register = new Reply();
        UserApi.requestRegister(mobile, "secret1", server.lastSmsCode(mobile), null, register);
        register.await();
        assertEquals("https://qasapi.example/auth/WendaSignup", register.params.getUrl());
        UserAccount user = register.result.parse(register.result.getResultJSONObject().getJSONObject("user"),
                UserAccount.class);
        assertEquals(mobile, user.mobile);

        Reply logon = new Reply();
        UserApi.requestLogon(mobile, "secret1", logon);
        logon.await();
        assertEquals("https://qasapi.example/auth/WendaLogin", logon.params.getUrl());
        String token = logon.result.getResultJSONObject().getString("auth_token");
        synchronized (server) {
            assertEquals(Long.valueOf(user.number), server.tokens.get(token));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void askWithAnUploadedPictureThenListItAndReadItsAnswer() throws Exception {
        logOnNewAccount("13900000002", "secret2");
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = File.createTempFile("question", ".png");
        Files.write(file.toPath(), picture);
        Reply upload = new Reply();
        QAApi.sendImage(file, upload);
        int id = upload.await().result.getResultJSONObject().getIntValue("id");
        synchronized (server) {
            assertArrayEquals(picture, server.uploads.get(id).data);
        }

        List<Intent> commits = listen("ACTION_QA_COMMIT");
        QAApi.qaCommit("三角形的内角和是多少度？", id, 12, -1, -1);
        waitUntil(() -> !commits.isEmpty());
        assertEquals(1048580, Broadcast.getType(commits.get(0)));
        QuestionItem asked = (QuestionItem) Broadcast.getData(commits.get(0)).getSerializable("item");
        assertEquals("初中数学", asked.subject_name);
        assertFalse(asked.pic_url.isEmpty());

        List<Intent> lists = listen("ACTION_QA_LIST");
        QAApi.requestQAList(0);
        waitUntil(() -> !lists.isEmpty());
        assertEquals(1048580, Broadcast.getType(lists.get(0)));
        List<QuestionItem> questions = (List<QuestionItem>) Broadcast.getData(lists.get(0)).getSerializable("list");
        assertEquals(1, questions.size());
        assertEquals(asked.number, questions.get(0).number);
        assertEquals("三角形的内角和是多少度？", questions.get(0).content);
        assertEquals(asked.pic_url, questions.get(0).pic_url);

        server.teacherAnswers(asked.number, "180度");
        List<Intent> details = listen("ACTION_QA_DETAIL");
        QAApi.requestQuestionDetail(asked.number);
        waitUntil(() -> !details.isEmpty());
        assertEquals(1048580, Broadcast.getType(details.get(0)));
        assertEquals(asked.number, ((QuestionItem) Broadcast.getData(details.get(0)).getSerializable("item")).number);
        List<MessageItem> messages = (List<MessageItem>) Broadcast.getData(details.get(0)).getSerializable("list");
        assertEquals("180度", messages.get(0).content);
        assertEquals(1, commits.size()); // the list and the detail are not taken for a commit
    }

    @Test
    public void failuresReachTheCallerWithTheServersCodeAndMessage() {
        server.addAccount("13900000004", "secret4");
        Reply logon = new Reply();
        UserApi.requestLogon("13900000004", "wrong", logon);
        waitUntil(() -> logon.code != null);
        assertEquals(Integer.valueOf(0), logon.code);
        assertEquals("用户名或密码错误", logon.message);
        assertTrue(logon.params.getUrl().startsWith("https://"));

        // a third-party account that is bound to no phone
        List<Intent> third = listen("ACTION_THIRD_LOGIN");
        SNSApi.requestThirdLogin("openid-1", "token-1", "7200", "qq", null);
        waitUntil(() -> !third.isEmpty());
        assertEquals(1048581, Broadcast.getType(third.get(0)));
        assertEquals(4002, Broadcast.getData(third.get(0)).getInt("code"));
        assertEquals("qq", Broadcast.getData(third.get(0)).getString("tag"));
        assertFalse(AppContext.getInstance().isLogon());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheAppOff() {
        logOnNewAccount("13900000005", "secret5");
        synchronized (server) {
            server.tokens.clear();
        }
        List<Intent> logoff = listen("ACTION_LOGOFF");
        Reply info = new Reply();
        PersonalInfoApi.requestStudentInfo(info);
        waitUntil(() -> !logoff.isEmpty());
        assertFalse(AppContext.getInstance().isLogon());
        assertNull(ServiceApi.getInstance().getAuthToken());
        waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // ServiceApi handled the error: the caller is not told
        assertNull(info.result);
        assertNull(info.code);
    }
}
