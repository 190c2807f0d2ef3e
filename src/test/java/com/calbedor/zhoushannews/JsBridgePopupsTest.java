/*
 * Opens an article screen before each test and drives the page's bridge calls from a separate
 * thread, then finds the shown dialog, taps its buttons by their text and checks what the web view
 * last loaded. A callback reaches the page as a loaded javascript: url, so the last loaded url
 * tells whether a callback ran, and the article's own url means none did.
 */
package com.calbedor.zhoushannews;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.calbedor.zhoushannews.handler.ZszsJsToNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popups that a page opens through the zszs_android bridge (here an article's page): the
 * calls come from the page's script thread, as they do from a web view.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgePopupsTest {

    private static final String URL = "http://www.islandnews.example/news/content_101.html";

    private WebView page;
    private ZszsJsToNative bridge;

    @Before
    public void openArticle() {
        page = Host.webViewIn(ZswNewsActivityTest.openArticle(URL));
        bridge = Host.bridgeOf(page);
    }

    /** Makes the call on another thread, as the page's script does, and shows what it opened. */
    private static Dialog fromPage(Runnable call) throws InterruptedException {
        // The call runs on its own thread and is joined before idling, so anything it posted to
        // the main looper is already queued when idle() runs it; without the idle the dialog would
        // not be shown yet.
        Thread script = new Thread(call);
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The popup's one view that shows the text. */
    private static View withText(Dialog popup, String text) {
        ArrayList<View> found = new ArrayList<>();
        popup.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails, with the text as its message, when the text is missing or shown by more than one
        // view, so a tap cannot land on the wrong button.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private static void tap(Dialog popup, String text) {
        withText(popup, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every tapped button is expected to close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void confirmRunsItsCallbackAfterSure() throws Exception {
        Dialog confirm = fromPage(() -> bridge.Confirm("删除", "删除这条评论？", "app.remove(7)"));
        // Before any tap nothing has been loaded over the article.
        assertEquals(URL, Host.pageOf(page));
        tap(confirm, "确定");
        assertEquals("javascript:app.remove(7)", Host.pageOf(page));
    }

    @Test
    public void confirmCancelledRunsNothing() throws Exception {
        tap(fromPage(() -> bridge.Confirm("删除", "删除这条评论？", "app.remove(7)")), "取消");
        assertEquals(URL, Host.pageOf(page));
    }

    @Test
    public void sheetRunsItsCallbackWithTheChosenItem() throws Exception {
        // 微博 is item 1 of the comma list, so {position} becomes 1 and {text} becomes 微博 in the
        // callback that is loaded.
        tap(fromPage(() -> bridge.Sheet("分享到", "微信,微博,QQ", "app.share({position},'{text}')")), "微博");
        assertEquals("javascript:app.share(1,'微博')", Host.pageOf(page));
    }

    @Test
    public void alertShowsTitleAndMessage() throws Exception {
        Dialog alert = fromPage(() -> bridge.Alert("提示", "已加入收藏"));
        withText(alert, "提示");
        withText(alert, "已加入收藏");
        tap(alert, "确定");
        assertEquals(URL, Host.pageOf(page));
    }
}
