/*
 * Drives ZswNewsActivity and OutLinkActivity under Robolectric through Host's helpers. Each test
 * opens a screen on a url and a title. It then checks the page its web view loaded, the title bar,
 * and whether the zszs_android bridge is attached. It also checks how the screen answers links,
 * its menu, back and full-screen video. One test starts AppServer to read the log that the
 * out-link screen sends, and stops it at its end.
 */
package com.calbedor.zhoushannews;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.AppServer;

import static com.calbedor.zhoushannews.Host.letTimePass;
import static com.calbedor.zhoushannews.Host.pageOf;
import static com.calbedor.zhoushannews.Host.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen (the app's hosts) and the out-link screen (other sites). */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    /**
     * ARTICLE is on the news site's host, so a screen bridges it. FORUM is on any other host, so a
     * screen must leave it unbridged.
     */
    private static final String ARTICLE = "http://www.islandnews.example/news/content_102.html";
    private static final String FORUM = "http://bbs.forum.example";

    /**
     * The two screens keep their titles in different views, so the screen's class picks the id to
     * read.
     */
    private static String titleOf(Activity screen) {
        int id = screen instanceof ZswNewsActivity ? R.id.zswNewsTitle : R.id.outLinkTitle;
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bothScreensLoadTheirUrlAndTitleAndBridgeOnlyTheAppsHosts() {
        for (Class<? extends Activity> screen : new Class[]{ZswNewsActivity.class, OutLinkActivity.class}) {
            for (String url : new String[]{ARTICLE, FORUM}) {
                Activity activity = Host.openPage(screen, url, "标题");
                assertEquals(url, pageOf(webViewIn(activity)));
                assertEquals("标题", titleOf(activity));
                assertEquals(url.equals(ARTICLE), Host.bridgeOf(webViewIn(activity)) != null);
            }
        }
    }

    @Test
    public void aLinkToAnotherSiteTakesTheBridgeAwayAndOneToTheAppsHostsGivesItBack() {
        for (Class<? extends Activity> screen : new Class[]{ZswNewsActivity.class, OutLinkActivity.class}) {
            WebView view = webViewIn(Host.openPage(screen, ARTICLE, "标题"));
            assertNull(Host.followLink(view, "http://ads.other.example/page.html"));
            assertNotNull(Host.followLink(view, "http://www.islandnews.example/news/content_101.html"));
        }
    }

    @Test
    public void theOutLinksMenuOpensAndCopiesThePageThatItShowsNow() {
        Activity outLink = Host.openPage(OutLinkActivity.class, FORUM, "论坛");
        String thread = "http://bbs.forum.example/thread-2-1-1.html";
        Host.followLink(webViewIn(outLink), thread);

        tapInMenu(outLink, R.id.outLinkRightButtonOpenInWEB);
        assertEquals(Uri.parse(thread), shadowOf(outLink).getNextStartedActivity().getData());
        tapInMenu(outLink, R.id.outLinkRightButtonCopyLink);
        ClipboardManager clipboard = (ClipboardManager) outLink.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(thread, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the title bar menu, taps the button in the dialog it shows, then runs the main looper
     * until idle so that posted work finishes before the caller asserts.
     */
    private static void tapInMenu(Activity screen, int button) {
        screen.findViewById(R.id.outLinkRightMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutATitleTheArticleAsksThePageAndTheOutLinkTakesTheViewsTitleAndLogsIt() throws Exception {
        AppServer server = AppServer.start();
        Activity article = Host.openPage(ZswNewsActivity.class, ARTICLE, "");
        WebView articleView = webViewIn(article);
        // No page really loads under Robolectric, so the test calls onPageFinished itself.
        shadowOf(articleView).getWebViewClient().onPageFinished(articleView, ARTICLE);
        letTimePass(100);
        assertEquals("javascript:zszs_android.GetWebTitle(document.title);", pageOf(articleView));
        Host.bridgeOf(articleView).GetWebTitle("跨海大桥完成年度检修");
        assertEquals("跨海大桥完成年度检修", titleOf(article));

        Activity outLink = Host.openPage(OutLinkActivity.class, FORUM, "");
        WebView outLinkView = webViewIn(outLink);
        shadowOf(outLinkView).getWebViewClient().onPageFinished(outLinkView, FORUM);
        // here the view's title is its url
        assertEquals(FORUM, titleOf(outLink));
        // The log reaches the server only after some time passes, so the wait must come before the
        // read. The newest entry is the one checked.
        letTimePass(500);
        List<JSONObject> logs = server.getLogs();
        JSONObject opened = logs.get(logs.size() - 1);
        assertEquals("openoutlink", opened.getString("event"));
        assertEquals(FORUM, opened.getString("oname"));
        assertEquals(FORUM, opened.getString("desc"));
        server.stop();
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        Activity article = Host.openPage(ZswNewsActivity.class, ARTICLE, "标题");
        WebView view = webViewIn(article);
        shadowOf(view).setCanGoBack(true);
        article.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(article.isFinishing());

        shadowOf(view).setCanGoBack(false);
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    @Test
    public void fullScreenVideoTakesTheScreenInLandscapeAndGivesItBack() {
        Activity article = Host.openPage(ZswNewsActivity.class, ARTICLE, "标题");
        WebView view = webViewIn(article);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        View video = new View(article);
        // The callback is left empty because only the screen's own side is checked.
        chrome.onShowCustomView(video, () -> { });
        assertNotNull(video.getParent());
        assertFalse(article.findViewById(R.id.zswNewsTopBar).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, article.getRequestedOrientation());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(article.findViewById(R.id.zswNewsTopBar).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, article.getRequestedOrientation());
    }
}
