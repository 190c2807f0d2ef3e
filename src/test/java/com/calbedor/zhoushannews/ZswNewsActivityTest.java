/*
 * Opens ZswNewsActivity through Host.openPage with an article address and a title, against
 * AppServer. tapInMenu opens the right top menu dialog, taps one button, runs the main looper and
 * requires the dialog to be closed. The tests then check the intent, clipboard, web view load or
 * toast that the action left behind. The last two tests poll the server's logs for the readnews
 * event whose desc is the address, and check the oid taken from it.
 */
package com.calbedor.zhoushannews;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen: its menu of four page actions, and the read-news log it sends. */
@RunWith(RobolectricTestRunner.class)
public class ZswNewsActivityTest {

    /**
     * Article 101, so its read-news log carries oid 101.
     */
    private static final String URL = "http://www.islandnews.example/news/content_101.html";

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ZswNewsActivity openArticle(String url) {
        // Every page is opened with the same title; only the address varies.
        return (ZswNewsActivity) Host.openPage(ZswNewsActivity.class, url, "海岛新区发布年度规划");
    }

    /** Opens the menu with the right top button, taps the button and checks that the menu closed. */
    private static ZswNewsActivity tapInMenu(int button) {
        ZswNewsActivity news = openArticle(URL);
        news.findViewById(R.id.zswNewsRightMenu).performClick();
        // The menu is the latest dialog, since the click on the right menu button is what opens
        // one.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(button).performClick();
        // Runs the dismissal posted by the tap before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
        return news;
    }

    @Test
    public void shareOpensTheChooserForSend() {
        Intent chooser = shadowOf(tapInMenu(R.id.outLinkRightButtonShare)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent inside EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only containment is checked, so the shared text may hold more than the address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
    }

    @Test
    public void openInBrowserViewsTheUrl() {
        Intent view = shadowOf(tapInMenu(R.id.outLinkRightButtonOpenInWEB)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(URL), view.getData());
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        ZswNewsActivity news = tapInMenu(R.id.outLinkRightButtonCopyLink);
        ClipboardManager clipboard = (ClipboardManager) news.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refreshReloadsThePageAndSaysSo() {
        ZswNewsActivity news = tapInMenu(R.id.outLinkRightButtonRefresh);
        // Refresh loads a javascript reload of the page rather than loading the address again.
        assertEquals("javascript:location.reload()", Host.pageOf(Host.webViewIn(news)));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readNewsLogCarriesTheIdFromTheUrl() throws Exception {
        openArticle(URL);
        JSONObject log = readNewsLogOf(URL);
        // 101 is the number in content_101.html.
        assertEquals(101, log.getIntValue("oid"));
        assertEquals("news", log.getString("otype"));
    }

    @Test
    public void readNewsLogOfAnAddressWithoutAnIdCarriesZero() throws Exception {
        // This address has no number in it, so the log carries oid 0.
        String topic = "http://www.islandnews.example/zt/topic_spring.html";
        openArticle(topic);
        assertEquals(0, readNewsLogOf(topic).getIntValue("oid"));
    }

    /** The read-news log of the address (its desc), waiting up to 10 s for it. */
    private JSONObject readNewsLogOf(String url) throws InterruptedException {
        // Up to 200 rounds of 50 give the 10 s limit. Every log is scanned again each round,
        // because the log may reach the server some time after the page opens.
        for (int i = 0; i < 200; i++) {
            for (JSONObject log : server.getLogs()) {
                if ("readnews".equals(log.getString("event")) && url.equals(log.getString("desc"))) {
                    return log;
                }
            }
            Host.letTimePass(50);
        }
        // Thrown as an AssertionError so that a missing log fails like any other assertion.
        throw new AssertionError("no read-news log of " + url);
    }
}
