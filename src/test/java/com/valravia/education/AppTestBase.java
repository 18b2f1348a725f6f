package com.valravia.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.QAApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Starts the server stand-in and the real QAApplication from the manifest. The app keeps its state in static
 * singletons, which outlive one test in Robolectric's class loader: they are cleared before each start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    private static final String[] SINGLETONS = {
            "com.valravia.education.teacherqa.AppContext", "com.valravia.education.common.ServiceApi",
            "com.valravia.education.manager.LogonManager", "com.valravia.education.manager.MessageManager",
            "com.valravia.education.manager.PersonalInfoManager", "com.valravia.education.manager.TeacherManager",
            "com.valravia.education.manager.ChooseCountryPhoneNumManager", "com.valravia.education.manager.VoiceManager",
            "com.valravia.education.manager.UMupdateManager", "com.valravia.education.ui.dialog.UpdateDialog", "com.common.lib.http.period.AgePeriodManager",
            "com.common.lib.common.ManagerPool", "android.support.v4.content.LocalBroadcastManager"};

    protected ApiServer server;
    protected QAApplication app;

    @Before
    public void startApp() throws Exception {
        server = ApiServer.start();
        server.reset();
        clearSingletons(SINGLETONS.length);
        app = (QAApplication) RuntimeEnvironment.getApplication();
        waitUntil(() -> AppContext.getInstance().initializeComplete);
    }

    /**
     * Lets the HTTP calls still under way finish here, and takes the test's windows off the screen: Robolectric
     * keeps them into the next test, where a late reply would lay out a screen of a user no longer logged on.
     */
    @After
    public void settle() throws Exception {
        quiesce();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (android.view.View root : new java.util.ArrayList<>(windows.getWindowViews())) {
            windows.removeView(root, true);
        }
    }

    /** Starts the app once more in this process, as a new start would, with what it has stored. */
    protected void restartApp() throws Exception {
        quiesce();
        clearSingletons(SINGLETONS.length - 1); // receivers registered so far stay
        app.onCreate();
        waitUntil(() -> AppContext.getInstance().initializeComplete);
    }

    /** Logs on through the server stand-in as a new account, as LogonActivity's job does, and waits for it. */
    protected void logOnNewAccount(String mobile, String password) {
        server.addAccount(mobile, password);
        java.util.List<Integer> types = new java.util.ArrayList<>();
        AppContext.getBroadcast().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                types.add(AppContext.Broadcast.getType(intent));
            }
        }, new android.content.IntentFilter("ACTION_LOGON"));
        com.valravia.education.manager.LogonManager.getInstance().logon(mobile, password);
        waitUntil(() -> types.contains(1048580));
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one of the given type, and starts it. */
    protected static <T extends android.app.Activity> T waitForNext(android.app.Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits until no HTTP call of the app is under way and the main looper has nothing left to run. */
    private static void quiesce() throws Exception {
        Field client = com.common.lib.http.AbstractHttpApi.class.getDeclaredField("client");
        client.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor)
                ((com.squareup.okhttp.OkHttpClient) client.get(com.valravia.education.common.ServiceApi.getInstance()))
                        .getDispatcher().getExecutorService();
        waitUntil(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clearSingletons(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Class<?> type = Class.forName(SINGLETONS[i]);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    if (field.getType() == type) {
                        field.set(null, null);
                    } else if (java.util.Collection.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                        ((java.util.Collection<?>) field.get(null)).clear();
                    } else if (java.util.Map.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                        ((java.util.Map<?, ?>) field.get(null)).clear();
                    }
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive on OkHttp's threads and post here. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
