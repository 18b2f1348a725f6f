/*
 * Checks the teacher information screen with its introduction and album tabs. The screen is
 * reached through the intent that a tap on a teacher's avatar in the question list starts, or
 * through ActivityHelper's intent for a teacher id. tapTeacherAvatar does the setup for most
 * tests: it logs on, asks a question, has the server answer it as a teacher, and returns the
 * intent MainActivity started. Tests then build TeacherInfoActivity from that intent, with setup
 * for a full start or with create alone to see what shows before any fetch, and read its views,
 * toasts and downloaded files.
 */
package com.valravia.education.ui.activitys.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valravia.education.AppTestBase;
import com.valravia.education.api.QAApi;
import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.manager.TeacherManager;
import com.valravia.education.model.ImageItem;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.image.ImageBrowserActivity;
import com.valravia.education.ui.activitys.web.WebAndImageTest;
import com.valravia.education.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The teacher's page, opened from the teacher's avatar in the question list, and its album. */
public class TeacherPageTest extends AppTestBase {

    /** Asks a question that teacher 90001 answers, then taps the teacher's avatar in the question list. */
    private Intent tapTeacherAvatar() {
        logOnNewAccount("13800000031", "secret1");
        // Asks through QAApi directly, then waits until the server has recorded the question
        // before a teacher answers it.
        QAApi.qaCommit("1+1=?", 0, 12, -1, -1);
        waitUntil(() -> !server.questions.isEmpty());
        // The teacher answers the first question the server's question map yields.
        server.teacherAnswers(server.questions.keySet().iterator().next(), "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // A one-element array lets the lambda below hand back the view it found, since a lambda
        // cannot assign a local variable.
        View[] avatar = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(R.id.layout_question_list_item_avatar);
                // Only an avatar with a click listener counts, so the wait lasts until some row's
                // avatar can be tapped.
                if (v != null && v.hasOnClickListeners()) {
                    avatar[0] = v;
                }
            }
            return avatar[0] != null;
        });
        avatar[0].performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherPageShowsTheDetailFromTheServer() {
        // The title is checked at once, before any wait, so it must show without the detail having
        // arrived.
        TeacherInfoActivity page = Robolectric.buildActivity(TeacherInfoActivity.class, tapTeacherAvatar()).setup().get();
        assertEquals("王芳", text(page, R.id.nav_bar_title));
        // The visit count is polled because it appears only once the detail arrives.
        waitUntil(() -> text(page, R.id.activity_teacher_info_visit_count_textView).equals("121次访问"));
        assertEquals("北京 海淀", text(page, R.id.activity_teacher_info__teacher_area_textView));
        assertEquals("教龄8年", text(page, R.id.activity_teacher_info_teaching_age_textView));
        ImageView sex = page.findViewById(R.id.activity_teacher_info_sex_flag_imageView);
        // The sex flag is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_woman_flag, shadowOf(sex.getDrawable()).getCreatedFromResId());
        ViewGroup certs = page.findViewById(R.id.activity_teacher_info_approve_item_layout);
        // Child 1 of the certification layout is read, so the second entry in that layout must
        // show this name.
        assertEquals("高级教师", ((TextView) certs.getChildAt(1).findViewById(R.id.layout_approve_item_name_textView)).getText());
        SmartTabLayout tabs = page.findViewById(R.id.activity_teacher_info_viewpagertab);
        assertEquals(page.getString(R.string.teacher_info_introduction), ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals(page.getString(R.string.teacher_info_album), ((TextView) tabs.getTabAt(1)).getText().toString());
        assertEquals("北京师范大学数学系毕业。\n擅长函数与几何。", text(page, R.id.fragment_teacher_introduction_textView));
        // another teacher's detail arriving leaves this teacher's introduction
        TeacherManager.getInstance().requestTeacherInfo("90002");
        waitUntil(() -> TeacherManager.getInstance().getTeacherInfo("90002") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京师范大学数学系毕业。\n擅长函数与几何。", text(page, R.id.fragment_teacher_introduction_textView));
    }

    @Test
    public void albumPictureOpensInTheBrowserWhichDownloadsIt() throws Exception {
        TeacherInfoActivity page = Robolectric.buildActivity(TeacherInfoActivity.class, tapTeacherAvatar()).setup().get();
        SmartTabLayout tabs = page.findViewById(R.id.activity_teacher_info_viewpagertab);
        tabs.getTabAt(1).performClick();
        GridView grid = page.findViewById(R.id.fragment_teacher_introduction_album_gridView);
        // Two children and a 96-px-wide second thumbnail mean both album pictures are bound and
        // the second has loaded.
        waitUntil(() -> grid.getChildCount() == 2 && grid.isShown() // the thumbnails have loaded
                && ProfileTest.shownWidth(grid.getChildAt(1).findViewById(R.id.layout_teahcer_album_imageView)) == 96);
        // Clicking position 1 opens the browser with the whole album list, not just the tapped
        // picture.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(page).getNextStartedActivity();
        List<?> items = (List<?>) intent.getSerializableExtra(ImageBrowserActivity.IMAGE_ITEM_LIST);
        assertEquals(2, items.size());
        String url = ((ImageItem) items.get(1)).imageUrl;
        assertEquals("http://qasapi.example/static/album_2.png", url);

        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        // The browser opens on the tapped item, index 1.
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.image_view_pager)).getCurrentItem());
        ImageView photo = WebAndImageTest.photo(browser, (ImageItem) items.get(1));
        // Expected path of the downloaded file: the big-image directory, then the MD5 of the
        // picture's URL, then .png.
        String cached = DirectoryBuilder.getBigImageDir() + MD5.getMD5(url) + ".png";
        waitUntil(() -> cached.equals(WebAndImageTest.shownFile(photo)));
        // The cached file must match the server's album picture byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/static/album_2.png")),
                Files.readAllBytes(Paths.get(cached)));
    }

    @Test
    public void storedDetailShowsAtOnceAfterARestart() throws Exception {
        Intent intent = tapTeacherAvatar();
        Activity first = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
        waitUntil(() -> text(first, R.id.activity_teacher_info_visit_count_textView).equals("121次访问"));
        // The restart comes after the first page has shown the count, so the detail has been
        // fetched before storage is read.
        restartApp();
        // Only create is run, so the count must be what was stored, shown in onCreate before any
        // fetch.
        Activity page = Robolectric.buildActivity(TeacherInfoActivity.class, intent).create().get();
        assertEquals("121次访问", text(page, R.id.activity_teacher_info_visit_count_textView));
    }

    @Test
    public void unknownTeacherShowsTheServersMessageAndEmptyTabs() {
        logOnNewAccount("13800000032", "secret1");
        // The server has no teacher with this id; the name goes in the intent alongside it.
        Intent intent = ActivityHelper.getTeacherInfoIntent(app, "99999", "某老师", null);
        TeacherInfoActivity page = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
        waitUntil(() -> "老师不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The name passed in the intent stays on the page after the server refuses the id.
        assertEquals("某老师", text(page, R.id.activity_teacher_info_name_textView));
        Set<String> shown = new HashSet<>();
        // Each tab fragment whose empty view shows adds that view's first child's text; the set
        // must hold exactly the introduction and album empty texts.
        for (Fragment tab : page.getSupportFragmentManager().getFragments()) {
            ViewGroup empty = tab.getView().findViewById(R.id.empty_view);
            if (empty.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) empty.getChildAt(0)).getText().toString());
            }
        }
        assertEquals(Set.of(page.getString(R.string.empty_teacher_introduction), page.getString(R.string.empty_teacher_album)), shown);
    }
}
