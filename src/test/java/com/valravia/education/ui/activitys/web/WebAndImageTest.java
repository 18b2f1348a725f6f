/*
 * Tests how WebActivity and JockeyWebActivity build the URL they load, and when they set the
 * AUTH_TOKEN cookie. It also checks how WebActivity's back icon walks the page history and how
 * CompositeJockeyHandler routes completions. The rest covers where ImageBrowserActivity gets each
 * picture. The helpers page, photo and shownFile find the pager child that shows an item and the
 * file its bitmap was decoded from. Several tests use members inherited from AppTestBase: app,
 * server, next, waitUntil and logOnNewAccount.
 */
package com.valravia.education.ui.activitys.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.education.AppTestBase;
import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.core.jockeyjs.CompositeJockeyHandler;
import com.valravia.education.core.jockeyjs.JockeyHandler;
import com.valravia.education.model.ImageItem;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.image.ImageBrowserActivity;
import com.valravia.education.ui.activitys.logon.LogonActivity;
import com.valravia.education.ui.activitys.logon.RegisterActivity;
import com.valravia.education.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The web page of the register screen's terms link, and the image browser's sources. */
public class WebAndImageTest extends AppTestBase {

    /** sw (screen width in dp), pw (in pixels) and net, as the web page gets them on this host. */
    private static String screen() {
        // sw is screenWidth divided by screenDensity, truncated to int; for example 480 px at
        // density 1.5 gives "sw=320&pw=480". Callers append "&net=3G" themselves.
        return "sw=" + (int) (AppConfig.screenWidth / AppConfig.screenDensity) + "&pw=" + AppConfig.screenWidth;
    }

    /**
     * setup() runs the whole activity lifecycle, so the WebView's load has been issued by the time
     * the activity is returned and getLastLoadedUrl can be read.
     */
    private WebActivity open(String url) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "T").putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void termsLinkOpensTheTermsPageAndBackWalksItsHistory() {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.layout_register_btn).performClick();
        RegisterActivity register = next(logon, RegisterActivity.class);
        register.findViewById(R.id.tv_services).performClick();
        WebActivity web = next(register, WebActivity.class);
        WebView page = web.findViewById(R.id.webView);
        // The terms URL has no query of its own, so the screen and net parameters follow a "?".
        String terms = "http://m.tutor-site.example/guide/clause?" + screen() + "&net=3G";
        assertEquals(terms, shadowOf(page).getLastLoadedUrl());
        assertEquals(web.getString(R.string.service_protocol), ((TextView) web.findViewById(R.id.nav_bar_title)).getText().toString());
        // the pages the WebView has shown go into its history: the terms, then a link followed on them
        shadowOf(page).pushEntryToHistory(terms);
        page.loadUrl("http://m.tutor-site.example/guide/privacy");
        shadowOf(page).pushEntryToHistory("http://m.tutor-site.example/guide/privacy");
        // With privacy on top of the history, the first click goes back to the terms page instead
        // of finishing. The second click finds no earlier entry, so the activity finishes.
        web.findViewById(R.id.nav_bar_icon).performClick();
        assertEquals(terms, page.getUrl());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.nav_bar_icon).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void screenParametersFollowTheUrlsOwnQuery() {
        String base = "http://m.tutor-site.example/guide/clause";
        // A URL that already has a query gets the parameters joined with "&" rather than a second
        // "?".
        assertEquals(base + "?a=1&" + screen() + "&net=3G", shadowOf((WebView) open(base + "?a=1")
                .findViewById(R.id.webView)).getLastLoadedUrl());
        // An sw already in the URL is kept as 5 and not added again, while pw and net are still
        // appended.
        assertEquals(base + "?sw=5&pw=" + AppConfig.screenWidth + "&net=3G", shadowOf((WebView) open(base + "?sw=5")
                .findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void bothWebPagesLoadTheirUrlAndGiveTheTokenOnlyToTheServicesOwnHostOverHttps() {
        // Logging on gives ServiceApi an auth token for the cookie to carry.
        logOnNewAccount("13800000016", "secret16");
        String own = UrlConstainer.getMHost().replace("http:", "https:") + "/a";
        String other = own.replace("/a", ".other/a");
        // plain is the service's own host, but over http.
        String plain = UrlConstainer.getMHost().replace("https:", "http:") + "/b";
        for (Class<? extends Activity> type : Arrays.asList(WebActivity.class, JockeyWebActivity.class)) {
            for (String url : new String[]{other, plain, own}) {
                WebView page = Robolectric.buildActivity(type, new Intent(app, type).putExtra("url", url)).setup().get()
                        .findViewById(R.id.webView);
                // Every page gets the screen parameters, whatever its host or scheme.
                assertEquals(url + "?" + screen() + "&net=3G", shadowOf(page).getLastLoadedUrl());
            }
            // CookieManager is a process-wide singleton, so the cookies are checked after all
            // three URLs of one activity type have loaded.
            assertNull(CookieManager.getInstance().getCookie(other));
            assertNull(CookieManager.getInstance().getCookie(plain));
            assertEquals("AUTH_TOKEN=" + ServiceApi.getInstance().getAuthToken(), CookieManager.getInstance().getCookie(own));
        }
    }

    @Test
    public void compositeHandlerReportsEachEventToItsOwnListener() {
        List<JockeyHandler.OnCompletedListener> pending = new ArrayList<>();
        // This handler keeps each listener without calling it, so both events are still in flight
        // when the test completes them.
        JockeyHandler later = new JockeyHandler() {
            @Override
            public void perform(String type, Map<Object, Object> payload, OnCompletedListener listener) {
                pending.add(listener);
            }

            @Override
            protected void doPerform(String type, Map<Object, Object> payload) {
            }
        };
        List<String> done = new ArrayList<>();
        JockeyHandler composite = CompositeJockeyHandler.compose(later);
        // Both events start before either completes. If the composite kept a single listener slot,
        // the second listener would replace the first and done would not read first, second.
        composite.perform("first", null, () -> done.add("first"));
        composite.perform("second", null, () -> done.add("second"));
        pending.get(0).onCompleted();
        pending.get(1).onCompleted();
        assertEquals(Arrays.asList("first", "second"), done);
    }

    private static ImageItem item(String path, String url) {
        ImageItem item = new ImageItem();
        item.imagePath = path;
        item.imageUrl = url;
        return item;
    }

    /** The page of the browser that shows the given item. */
    static View page(ImageBrowserActivity browser, ImageItem item) {
        // Only the pages the ViewPager has created as children can be found. Each child's tag must
        // be an ImageItemState.
        ViewPager pager = browser.findViewById(R.id.image_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageItem shown = ((ImageBrowserActivity.ImageItemState) pager.getChildAt(i).getTag()).item;
            // Objects.equals lets an item match when its unset path or URL is null on both sides.
            if (Objects.equals(shown.imagePath, item.imagePath) && Objects.equals(shown.imageUrl, item.imageUrl)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + item.imageUrl);
    }

    public static ImageView photo(ImageBrowserActivity browser, ImageItem item) {
        return page(browser, item).findViewById(R.id.image_browser_list_item_pic);
    }

    /** The file the picture shown was decoded from. */
    public static String shownFile(ImageView photo) {
        // Gives the path that Robolectric's bitmap shadow recorded when the bitmap was decoded
        // from a file. Gives null when the drawable is not a BitmapDrawable.
        return photo.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath() : null;
    }

    @Test
    public void localPictureAndCachedDownloadAreShownWithoutARequest() throws Exception {
        File local = new File(app.getCacheDir(), "ask.png");
        // Files.copy throws if the target already exists, so this relies on an empty cache
        // directory at the start of each test.
        Files.copy(Paths.get("stubs/server/data/static/album_1.png"), local.toPath());
        String url = "http://qasapi.example/static/album_3.png";
        // The cached download is named with the MD5 of its URL plus ".png", appended directly to
        // getBigImageDir(); the browser is expected to show it from there.
        File cached = new File(DirectoryBuilder.getBigImageDir() + MD5.getMD5(url) + ".png");
        // The big-image directory may not exist yet, and Files.copy does not create parent
        // directories.
        cached.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/data/static/album_3.png"), cached.toPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item(local.getPath(), null));
        items.add(item(null, url));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                ActivityHelper.getImageBrowserItent(app, items)).setup().get();
        assertEquals(local.getPath(), shownFile(photo(browser, items.get(0))));
        assertEquals(cached.getPath(), shownFile(photo(browser, items.get(1))));
        // Because the cached copy was used, the server never saw a request for that picture.
        assertFalse(server.requests.contains("/static/album_3.png"));
    }

    @Test
    public void aFailedOrUndecodableDownloadKeepsThePlaceholderAndIsFetchedOnce() {
        // By default Robolectric's BitmapFactory accepts any bytes. With this set to false, data
        // that is not an image decodes to null, so the JSON reply fails as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        // One path the server has nothing for, and one that answers with JSON instead of an image.
        for (String path : new String[]{"/static/missing.png", "/wenda/allSubject"}) { // none there; a JSON reply
            ArrayList<ImageItem> items = new ArrayList<>();
            items.add(item(null, "http://qasapi.example" + path));
            ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                    ActivityHelper.getImageBrowserItent(app, items)).setup().get();
            View page = page(browser, items.get(0));
            // The download runs asynchronously, so the test waits for the page's state to reach
            // STATE_FAILED before checking it.
            waitUntil(() -> ((ImageBrowserActivity.ImageItemState) page.getTag()).status
                    == ImageBrowserActivity.ImageItemState.STATE_FAILED);
            ImageView photo = page.findViewById(R.id.image_browser_list_item_pic);
            // The placeholder resource is still the drawable shown after the failure.
            assertEquals(R.drawable.image_default_big_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
            // Exactly one request per path means the failure was not retried.
            assertEquals(1, server.requests.stream().filter(path::equals).count());
        }
    }
}
