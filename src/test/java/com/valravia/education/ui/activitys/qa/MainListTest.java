/*
 * Tests the question list on MainActivity, started the way the launcher starts it: the header
 * total, paging as the list end comes into view, the rows kept for the next start, the pull to
 * refresh and a row's teacher avatar. Its static helpers are shared with AskTest and the other
 * question tests. ask commits questions through QAApi in order, startMain goes from
 * LauncherActivity to MainActivity, and layout gives a screen a fixed 480 x 800 size. rows and
 * texts read the item rows a ListView has laid out, while tapText, pull and record drive taps,
 * drags and broadcasts. The row helpers see only rows from the latest layout, so callers lay the
 * screen out first.
 */
package com.valravia.education.ui.activitys.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.education.AppTestBase;
import com.valravia.education.api.QAApi;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.LauncherActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.person.ProfileTest;
import com.valravia.education.ui.activitys.person.TeacherInfoActivity;
import com.common.lib.widgets.pull2refresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

/** My question list: cached rows, pages, the pull to refresh, and what a row shows. */
public class MainListTest extends AppTestBase {

    @Test
    public void listPagesAtItsEndAndShowsTheCachedRowsOnTheNextStart() throws Exception {
        logOnNewAccount("13800000011", "secret1");
        ask("第一个问题：三角形内角和是多少", "第二个问题：一元二次方程怎么解", "第三个问题：光合作用的原料是什么");
        // Two questions per page, so three questions need a second page.
        server.pageSize = 2;
        MainActivity main = launchMain();
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> "我的问题(3)".equals(text(main, R.id.layout_question_list_header_title_view)));
        // the first page ends in view, with the loading row under it: laid out, the next page is asked for
        waitUntil(() -> {
            // Each pass lays the screen out again, letting the list reach its end and ask for the
            // next page, until the loading footer hides.
            layout(main);
            return !footerShown(list);
        });
        // Two list requests: the first page and the one asked for at its end.
        assertEquals(2, server.requests.stream().filter("/wenda/studentQuestionList"::equals).count());
        assertTrue(main.findViewById(R.id.layout_question_list_header_title_area).isShown());
        // Rows come newest first, the reverse of the asking order.
        List<String> all = List.of("第三个问题：光合作用的原料是什么", "第二个问题：一元二次方程怎么解", "第一个问题：三角形内角和是多少");
        assertEquals(all, texts(list, R.id.layout_question_list_item_question_content));
        assertEquals(List.of("初中数学", "初中数学", "初中数学"), texts(list, R.id.layout_question_list_item_subject));
        main.finish();

        // the next start, with the server gone: the stored rows and total show
        ApiServer.stop();
        int toasts = ShadowToast.shownToastCount();
        MainActivity again = launchMain();
        ListView list2 = again.findViewById(R.id.listview);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        layout(again);
        assertEquals(all, texts(list2, R.id.layout_question_list_item_question_content));
        assertEquals("我的问题(3)", text(again, R.id.layout_question_list_header_title_view));
    }

    @Test
    public void pullRefreshesTheListWithTheTeachersAnswer() throws Exception {
        logOnNewAccount("13800000012", "secret1");
        ask("勾股定理怎么证明比较简单", "平行四边形的面积公式是什么");
        MainActivity main = launchMain();
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> "我的问题(2)".equals(text(main, R.id.layout_question_list_header_title_view)));
        layout(main);
        String noTeacher = main.getString(R.string.title_no_teacher_response);
        assertEquals(List.of(noTeacher, noTeacher), texts(list, R.id.layout_question_list_item_last_msg));

        // The question with the smallest key is taken as the first asked; since rows are newest
        // first, it is the lower row.
        String first = server.questions.keySet().stream().min(String::compareTo).get();
        server.teacherAnswers(first, "用面积法证明最简单");
        PullToRefreshLayout refresh = main.findViewById(R.id.pull2refreshlayout);
        // The drag alone must put the layout into its refreshing state.
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing());
        layout(main);
        // Only the answered question's last message changes; the order stays newest first.
        assertEquals(List.of(noTeacher, "用面积法证明最简单"), texts(list, R.id.layout_question_list_item_last_msg));
        assertEquals(List.of("平行四边形的面积公式是什么", "勾股定理怎么证明比较简单"),
                texts(list, R.id.layout_question_list_item_question_content));

        // the teacher's avatar is loaded from the stand-in; a tap on it opens the teacher
        waitUntil(() -> server.requests.contains("/static/teacher_90001.png"));
        ImageView avatar = rows(list).get(1).findViewById(R.id.layout_question_list_item_avatar);
        waitUntil(() -> ProfileTest.shownWidth(avatar) > 0);
        // rows bound again with the same URL keep the picture, with no new request
        long fetched = server.requests.stream().filter("/static/teacher_90001.png"::equals).count();
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        layout(main);
        assertTrue(ProfileTest.shownWidth(rows(list).get(1).findViewById(R.id.layout_question_list_item_avatar)) > 0);
        // An unchanged count after rebinding shows the picture was kept without a new request.
        assertEquals(fetched, server.requests.stream().filter("/static/teacher_90001.png"::equals).count());
        rows(list).get(1).findViewById(R.id.layout_question_list_item_avatar).performClick();
        Intent teacher = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
        // The intent carries the teacher's name as its name extra.
        assertEquals("王芳", teacher.getStringExtra("name"));
    }

    private MainActivity launchMain() throws Exception {
        restartApp();
        return startMain();
    }

    // ---- helpers shared by the question tests ----

    /** Asks questions through the app's API (subject 初中数学), one after the other. */
    public static void ask(String... contents) {
        ApiServer server = ApiServer.get();
        for (String content : contents) {
            // Each question waits for the server's count to grow by one before the next is asked,
            // so they arrive in the given order; before is read afresh for each question.
            int before = server.questions.size();
            QAApi.qaCommit(content, 0, 12, -1, -1);
            waitUntil(() -> server.questions.size() == before + 1);
        }
    }

    /** Opens the question list as the launcher does for a stored account. */
    public static MainActivity startMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the main looper's tasks due within the next two seconds, so a start the launcher
        // posts with a delay inside that window has happened before next looks for MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(launcher, MainActivity.class);
    }

    /** Lays the screen out at 480 x 800, as a device would draw it. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 x 800 whatever size it asks for; layout then
        // places it at the origin, which is when a ListView creates its row views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The laid-out rows of the list's items (no header or footer rows), as last laid out. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i; headers take the first positions
            // and footers the last, so only positions in between are item rows. With one header,
            // one footer, five positions and the first visible at 0, children 1 to 3 are kept.
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // One text per item row, top to bottom; every row must hold a TextView with this id.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Whether the loading spinner at the end of a PagingListView shows. */
    public static boolean footerShown(ListView list) {
        // The footer is the adapter's last position; a fresh view of it is requested with no
        // convertView, and the visibility of its first child, the spinner, is read.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Records the data of the app's broadcasts of this action. */
    public static List<Bundle> record(String action) {
        // A copy-on-write list lets the test read it while the receiver is adding to it.
        List<Bundle> got = new CopyOnWriteArrayList<>();
        AppContext.getBroadcast().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores the data that AppContext.Broadcast extracts from each matching intent.
                got.add(AppContext.Broadcast.getData(intent));
            }
        }, new IntentFilter(action));
        return got;
    }

    /** Pulls the layout's content down by 300 px and lets go. */
    public static void pull(ViewGroup layout) {
        // The screen is laid out first so the width and height are real sizes; x is the middle and
        // y a quarter down, for example 240 and 200 on a 480 x 800 layout.
        layout((Activity) layout.getContext());
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 4f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six move events, 50 ms and 50 px apart, drag from y to y + 300; the up event at 400 ms
        // releases at the full 300 px.
        for (int d = 50; d <= 300; d += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + d, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 300, 0));
    }

    /** Taps the view showing this text (or its nearest clickable parent); false when none shows it. */
    public static boolean tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Walks up from the matching TextView to the nearest view with a click listener, which
            // may be the TextView itself.
            while (!root.hasOnClickListeners()) {
                root = (View) root.getParent();
            }
            // Returns performClick's result, which is true when a listener ran.
            return root.performClick();
        }
        // Searches depth first through the children and stops at the first subtree that taps; a
        // view that is neither a matching TextView nor a ViewGroup returns false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
