/*
 * Drives the tabs screen under Robolectric against a local AppServer. Each test starts the server,
 * saves its channels and opens a new TabsActivity through Host, then clicks tab views and checks
 * text colours, icon resources and the page in the main content's web view. assertSelected checks
 * all five tabs at once, so a tab left highlighted after another is chosen also fails. The
 * back-key test counts real time with Thread.sleep.
 */
package com.calbedor.zhoushannews;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calbedor.zhoushannews.handler.TabsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static com.calbedor.zhoushannews.Host.letTimePass;
import static com.calbedor.zhoushannews.Host.shownPageOf;
import static com.calbedor.zhoushannews.Host.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs screen: its five tabs, the selected one's look and page, and leaving it with back. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Started in openTabs and stopped in closeTabs, so each test has a server of its own.
     */
    private AppServer server;
    /**
     * Reassigned when a test reopens the screen, so tab() always reads the current screen.
     */
    private TabsActivity tabs;

    @Before
    public void openTabs() throws Exception {
        // The server is started and its channels saved before the screen opens, because the news
        // tab is built from the stored channels.
        server = AppServer.start();
        Host.saveServerChannels();
        tabs = (TabsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), TabsActivity.class));
        // Gives the screen's queued work time to run before the first assertion.
        letTimePass(100);
    }

    @After
    public void closeTabs() {
        // Screens are closed before the server stops.
        Host.closeAll();
        server.stop();
    }

    /**
     * Looks up the TabWidget on every call, so after a reopen it finds the new screen's tabs.
     */
    private View tab(int index) {
        return ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(index);
    }

    /**
     * The selected index must show blue #39a4db text and its _hover icon, and every other index
     * grey #707070 text and its plain icon; for example, selected 2 expects tabitem_3_hover at
     * index 2 and tabitem_1, _2, _4 and _5 elsewhere.
     */
    private void assertSelected(int selected) {
        int[] icons = {R.drawable.tabitem_1, R.drawable.tabitem_2, R.drawable.tabitem_3, R.drawable.tabitem_4, R.drawable.tabitem_5};
        int[] hoverIcons = {R.drawable.tabitem_1_hover, R.drawable.tabitem_2_hover, R.drawable.tabitem_3_hover, R.drawable.tabitem_4_hover, R.drawable.tabitem_5_hover};
        for (int i = 0; i < 5; i++) {
            TextView text = tab(i).findViewById(R.id.tabitem_text);
            ImageView icon = tab(i).findViewById(R.id.tabitem_icon);
            assertEquals(Color.parseColor(i == selected ? "#39a4db" : "#707070"), text.getCurrentTextColor());
            // The drawable's shadow records the resource id it was created from, so resources are
            // compared, not bitmaps.
            assertEquals((i == selected ? hoverIcons : icons)[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void fiveTabsAndTheSelectedOneShowsItsColourIconAndPage() throws Exception {
        String[] names = {"新闻", "专题", "微矩阵", "服务", "论坛"};
        String[] pages = {"http://app-api.example/api/v3/page/tt", "http://app-api.example/api/v3/page/newtopics",
                "http://app-api.example/api/v3/page/wjz", "http://app-api.example/api/v3/page/service", "http://bbs.forum.example"};
        assertEquals(5, ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        // Tab 0 is the selected one when the screen opens, before any click.
        assertSelected(0);
        for (int i = 0; i < 5; i++) {
            tab(i).performClick();
            // The wait lets the tab's fragment and page be built before the page is checked.
            letTimePass(100);
            assertEquals(names[i], ((TextView) tab(i).findViewById(R.id.tabitem_text)).getText().toString());
            assertSelected(i);
            // The first four tabs show page paths on the app API host; the fifth shows the forum
            // host itself.
            assertEquals(pages[i], shownPageOf(webViewIn(tabs.findViewById(R.id.maincontent))));
        }
    }

    @Test
    public void aTabsPageKeepsTheBridgeOnlyForItsOwnSiteAndTheAppsHosts() throws Exception {
        tab(4).performClick();
        letTimePass(100);
        WebView forum = webViewIn(tabs.findViewById(R.id.maincontent));
        // A link to another host gives null and a link on the forum's own host gives a value.
        assertNull(Host.followLink(forum, "http://ads.other.example/page.html"));
        assertNotNull(Host.followLink(forum, "http://bbs.forum.example/thread-7-1-1.html"));
    }

    @Test
    public void aScreenOpenedAfterAnotherBuildsEachTabForItself() throws Exception {
        // Clicks every tab from 4 down to 0, so each tab has been built once in the first screen
        // before it closes.
        for (int i = 4; i >= 0; i--) {
            tab(i).performClick();
            letTimePass(100);
        }
        Host.closeAll();
        tabs = (TabsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), TabsActivity.class));
        letTimePass(2000);
        View pages = tabs.findViewById(R.id.maincontent);
        // Calls the new screen's page bridge with the tag ms; the news tab's pager must then be on
        // item 2.
        Host.bridgeOf(webViewIn(pages)).JumpToNewsTab("ms");
        letTimePass(100);
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.vp)).getCurrentItem());
        // Each remaining tab's bridge must hold the reopened screen as its context, not the closed
        // one.
        for (int i = 1; i < 5; i++) {
            tab(i).performClick();
            letTimePass(100);
            assertSame(tabs, Host.bridgeOf(webViewIn(pages)).getContext());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsMovesTheTaskBackAndOnceToasts() throws Exception {
        // A single ACTION_DOWN back event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(tabs).isTaskMovedToBack());

        // Waits 2.1 s of real time, past the two-second window, so the next press counts as a
        // first press again; the toast record is cleared so that a new toast must be shown.
        Thread.sleep(2100);
        ShadowToast.reset();
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(tabs).isTaskMovedToBack());

        // This press comes within two seconds of the previous one, so the task moves to the back.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(tabs).isTaskMovedToBack());
    }
}
