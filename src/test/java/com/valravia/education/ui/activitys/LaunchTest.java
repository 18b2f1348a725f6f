/*
 * Each test builds LauncherActivity, lets the main looper run so that its start-up wait can
 * finish, and uses next to get the activity it started. Without an account, the logon screen's
 * phone, password and button must be visible. With an account logged on and the app restarted, the
 * question list opens and its first load requests the student question list. saveScreen renders
 * the logon screen to a PNG and prints its shown texts only when the start.screenshot system
 * property names a file.
 */
package com.valravia.education.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.education.AppTestBase;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.logon.LogonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher waits for initialisation, then opens the logon screen or the question list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestBase {

    private Activity launch() {
        // setup runs the launcher through create, start and resume before the looper is idled.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling two seconds of looper time runs work posted with delays up to that long, so
        // delayed start-up steps finish before the caller looks for the next activity.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return launcher;
    }

    @Test
    public void withoutAccountTheLauncherOpensTheLogonScreen() throws Exception {
        LogonActivity logon = next(launch(), LogonActivity.class);
        assertEquals(View.VISIBLE, logon.findViewById(R.id.login_et_username).getVisibility());
        assertEquals(View.VISIBLE, logon.findViewById(R.id.passwd).getVisibility());
        assertEquals(View.VISIBLE, logon.findViewById(R.id.layout_logon_btn).getVisibility());
        String shot = System.getProperty("start.screenshot");
        // Without the property the test only checks visibility, and no file is written.
        if (shot != null) {
            saveScreen(logon, shot);
        }
    }

    @Test
    public void withStoredAccountTheLauncherOpensTheQuestionList() throws Exception {
        // The account is created and logged on, then restartApp makes the launcher find it stored.
        logOnNewAccount("13800000001", "secret1");
        restartApp();
        MainActivity main = next(launch(), MainActivity.class);
        // the first load of the list reaches the stand-in, which answers an empty list for the new account
        waitUntil(() -> server.requests.contains("/wenda/studentQuestionList"));
        assertTrue(main.findViewById(R.id.activity_main_ask_button).isShown());
    }

    /** Lays out and draws the screen into a PNG, and prints its visible texts. */
    static void saveScreen(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 and layout places it at the origin, so
        // the bitmap of the same size holds the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    /**
     * Walks the view tree depth first and prints each shown TextView with non-empty text. isShown
     * also requires every ancestor to be visible, so hidden branches print nothing even though
     * they are still visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
