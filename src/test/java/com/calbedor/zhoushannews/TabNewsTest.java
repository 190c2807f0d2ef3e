/*
 * Stores the server's channels, sets up TabsActivity against the local app server and lets 2 s
 * pass so the column pages can load. It then keeps the tab row, the pager and the bridge of the
 * first column's page for the tests. The tests drive the tab row by taps, the pager by touch
 * events and the page by bridge calls. They check the selected tab, the pager's item and the
 * columns shown after a return from the channels screen. The activity and the server are torn down
 * after each test.
 */
package com.calbedor.zhoushannews;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.zhoushannews.handler.CustomChannelActivity;
import com.calbedor.zhoushannews.handler.NewsTabFragment;
import com.calbedor.zhoushannews.handler.TabNews;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.handler.ZszsJsToNative;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab: TabsActivity's first tab, a row of the default channel's columns over a pager of
 * their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TabNewsTest {

    private AppServer server;
    private ActivityController<TabsActivity> controller;
    private TabsActivity tabs;
    private ViewGroup tabRow;
    private ViewPager pager;
    private ZszsJsToNative bridge;

    @Before
    public void openTabs() throws Exception {
        server = AppServer.start();
        // The channels are stored before setup, so the tabs are built from the server's default
        // channel.
        Host.saveServerChannels();
        controller = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs = controller.get();
        // Gives the fragments and their web views time to be created; before that, pageOfColumn
        // can come back empty.
        Host.letTimePass(2000);
        // The indicator holds one child, and its children are the tab views, one per column.
        tabRow = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
        pager = tabs.findViewById(R.id.vp);
        // tt is the tag of the first column, 头条; the tests below rely on sz and ms being items 1
        // and 2.
        bridge = Host.bridgeOf(pageOfColumn("tt"));
    }

    @After
    public void closeTabs() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web view of the column's page in the pager. */
    private WebView pageOfColumn(String tag) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // Only attached fragments count, so a column whose page the pager has let go gives
            // null.
            if (fragment instanceof NewsTabFragment && !fragment.isDetached()
                    && tag.equals(((NewsTabFragment) fragment).getColum().getTag())) {
                return Host.webViewIn(fragment.getView());
            }
        }
        return null;
    }

    private List<String> tabNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            names.add(((TextView) tabRow.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void tapTab(int position) {
        tabRow.getChildAt(position).performClick();
        idle();
    }

    /** Drags the pager a page to the right, towards the previous page; true if it moved. */
    private boolean swipeBack() {
        int before = pager.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        float width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // The drag runs from 10% to 90% of the width: eight moves of 10% each, 10 ms apart, go
        // from 0.2 to 0.9, and the up lands at 0.9 after 90 ms. A rightward drag asks for the
        // previous page, and the result is judged only by whether the item changed.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.1f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width * (0.1f + i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, width * 0.9f, y, 0));
        idle();
        return pager.getCurrentItem() != before;
    }

    @Test
    public void oneTabPerColumnOfTheDefaultChannel() {
        List<String> columns = DBUtils.GetDefaultChannel().getSub().stream().map(ChannelColum::getName).collect(Collectors.toList());
        assertEquals(Arrays.asList("头条", "时政", "民生"), columns.subList(0, 3));
        assertEquals(columns, tabNames());
    }

    @Test
    public void tapOnAnotherTabMovesThePager() {
        tapTab(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabRow.getChildAt(1).isSelected());
    }

    @Test
    public void secondTapOnTheCurrentTabScrollsItsPageToTop() throws Exception {
        tapTab(2);
        Host.letTimePass(1500);
        // String.valueOf covers a page that has loaded nothing yet, where pageOf gives null.
        assertFalse(String.valueOf(Host.pageOf(pageOfColumn("ms"))).contains("scrollTo"));
        tapTab(2);
        // A second tap on the tab that is already selected makes its page load a url containing
        // scrollTo.
        assertTrue(Host.pageOf(pageOfColumn("ms")).contains("scrollTo"));
    }

    @Test
    public void aColumnsPageShowsAgainAfterThePagerLetItGo() {
        tapTab(2);
        tapTab(0);
        tapTab(2);
        assertNotNull(pageOfColumn("ms"));
    }

    @Test
    public void jumpToNewsTabMovesToThatColumnAndIgnoresUnknownTags() {
        bridge.JumpToNewsTab("ms");
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabRow.getChildAt(2).isSelected());
        bridge.JumpToNewsTab("nosuch");
        // An unknown tag must leave the pager on item 2.
        idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pageThatCantScrollStopsSwipesButNotJumps() throws Exception {
        // With the flag off, drags must not move the pager but JumpToNewsTab still must. The 1 s
        // that passes lets the jump's scroll settle before the swipe.
        bridge.SetNewsPageCanScroll("0");
        bridge.JumpToNewsTab("ms");
        Host.letTimePass(1000);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(swipeBack());
        bridge.SetNewsPageCanScroll("1");
        assertTrue(swipeBack());
    }

    @Test
    public void changedColumnsShowAfterTheChannelsPage() throws Exception {
        tabs.findViewById(R.id.button_custom_channel).performClick();
        ShadowActivity.IntentForResult channels = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(CustomChannelActivity.class.getName(), channels.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, the part that holds the code when a fragment starts
        // an activity for a result.
        assertEquals(TabNews.CustomChannelRequestCode, channels.requestCode & 0xffff);

        // Adds column 21 to the main channel before the result comes back. The rebuilt row must
        // then show 定海 and have as many tabs as the channel has columns.
        DBUtils.AddColumToMainChannel(21);
        shadowOf(tabs).receiveResult(channels.intent, Activity.RESULT_OK, null);
        Host.letTimePass(600);
        assertTrue(tabNames().contains("定海"));
        assertEquals(DBUtils.GetDefaultChannel().getSub().size(), tabRow.getChildCount());
    }

    @Test
    public void columnsStayWhenNoChannelIsStoredOnReturnFromTheChannelsPage() throws Exception {
        tabs.findViewById(R.id.button_custom_channel).performClick();
        ShadowActivity.IntentForResult channels = shadowOf(tabs).getNextStartedActivityForResult();
        // Empties the stored channels, so on return there is no default channel to rebuild from
        // and the three original tabs must stay.
        DBUtils.SaveChannels(new ArrayList<>());
        shadowOf(tabs).receiveResult(channels.intent, Activity.RESULT_OK, null);
        Host.letTimePass(600);
        assertEquals(Arrays.asList("头条", "时政", "民生"), tabNames());
    }

    @Test
    public void unchangedColumnsKeepThePageAfterTheChannelsPage() throws Exception {
        // Moves to item 1 first; with the columns unchanged, the result must not send the pager
        // back to the first page.
        bridge.JumpToNewsTab("sz");
        idle();
        tabs.findViewById(R.id.button_custom_channel).performClick();
        ShadowActivity.IntentForResult channels = shadowOf(tabs).getNextStartedActivityForResult();
        shadowOf(tabs).receiveResult(channels.intent, Activity.RESULT_OK, null);
        Host.letTimePass(600);
        assertEquals(1, pager.getCurrentItem());
    }
}
