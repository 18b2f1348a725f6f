/*
 * Checks what AppContext holds after start-up, first with no account stored and then with an
 * account and auth token written to the common settings before restartApp. The first test does no
 * setup of its own, so it sees the state that start-up left.
 */
package com.valravia.education.teacherqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valravia.education.AppTestBase;
import com.valravia.education.model.UserAccount;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void startWithoutAccountCompletesInitialisation() {
        AppContext context = AppContext.getInstance();
        assertTrue(context.initializeComplete);
        assertFalse(context.isLogon());
        assertNotNull(context.commonDB);
        assertNull(context.userSetting);
        assertNull(context.userDB);
    }

    @Test
    public void startWithStoredAccountOpensItsSettingsAndDatabase() throws Exception {
        UserAccount account = new UserAccount();
        account.number = 77;
        account.mobile = "13800000077";
        // Both the account and the token are written before the restart, and isLogon is expected
        // to be true afterwards.
        AppContext.getInstance().commonSetting.setUserAccount(account);
        AppContext.getInstance().commonSetting.setAuthToken("token-77");
        List<String> delivered = new ArrayList<>();
        // The receiver is registered before restartApp so that the completion broadcast sent
        // during the restart can be recorded.
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                delivered.add(intent.getAction());
            }
        }, new IntentFilter("ACTION_APP_INITIALIZE_COMPLETE"));

        restartApp();

        AppContext context = AppContext.getInstance();
        assertTrue(context.isLogon());
        // The number 77 read back shows that the restart loaded the account written above.
        assertEquals(77, context.userAccount.number);
        assertNotNull(context.userSetting);
        assertNotNull(context.userDB);
        // The broadcast may arrive after restartApp returns, so the test polls for it instead of
        // asserting at once.
        waitUntil(() -> !delivered.isEmpty());
    }
}
