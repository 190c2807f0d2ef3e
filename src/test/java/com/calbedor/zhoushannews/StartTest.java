/*
 * Starts the local app server before each test and stops it after. Each test drives the start from
 * the launcher screen to MainActivity and on to TabsActivity, then checks the welcome page shown,
 * the channels stored in the database and the events the app sent to the server, in order. The
 * server keeps its log across all launches within a test, so its events show how many times each
 * one was sent.
 */
package com.calbedor.zhoushannews;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.handler.LaunchActivity;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static com.calbedor.zhoushannews.Host.letTimePass;
import static com.calbedor.zhoushannews.Host.shownPageOf;
import static com.calbedor.zhoushannews.Host.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: launch → main (welcome) → tabs, and what it fetches and sends on the way. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the launcher's screen and follows it to the welcome page: at once on the process's
     * first start (the X5 init answers), else after the splash's 10 s.
     */
    private Activity launchToMain() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // openNext waits up to 10 s for the launch screen to start the next one.
        Activity main = Host.openNext(launch);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (JSONObject log : server.getLogs()) {
            events.add(log.getString("event"));
        }
        return events;
    }

    @Test
    public void startOpensWelcomeThenTabsAndStoresTheChannels() throws Exception {
        Activity main = launchToMain();
        assertEquals("http://app-api.example/api/v3/page/welcome", shownPageOf(webViewIn(main)));

        // Calls the bridge as the welcome page does to go on to the tabs screen.
        Host.bridgeOf(webViewIn(main)).goToMainTabNews("0.5");
        Activity tabs = Host.openNext(main);
        assertEquals(TabsActivity.class, tabs.getClass());

        // The channels are fetched from the server during the start: the default one is named 首页
        // and has three columns, and two channels are stored in all.
        Channel channel = DBUtils.GetDefaultChannel();
        assertEquals("首页", channel.getName());
        assertEquals(3, channel.getSub().size());
        assertEquals(2, DBUtils.getAllChannels(false).size());
    }

    @Test
    public void theSplashOpensTheWelcomePageOnceWhenTheInitAnswersAfterTheTimer() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(launch).getComponent().getClassName());
        // the path that did not open it yet comes too
        launch.gotoMain();
        letTimePass(100);
        // A second start of MainActivity, caused by gotoMain, would show up here; null means the
        // splash opened it only once.
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void installLogOnlyOnAVersionsFirstRun() throws Exception {
        // Opens MainActivity twice in one process: the first run of the version sends installapp
        // then accessapp, and the second run sends only accessapp.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Gives the log requests time to reach the server before its events are read.
        letTimePass(500);
        assertEquals("[installapp, accessapp, accessapp]", events().toString());
    }

    @Test
    public void serverDownKeepsStoredChannels() throws Exception {
        launchToMain();
        letTimePass(500);
        // The second launch runs with no server, so its fetch and its logs fail. The channels from
        // the first launch stay, and the log keeps only the first launch's two events.
        server.stop();
        launchToMain();
        letTimePass(500);

        assertEquals(2, DBUtils.getAllChannels(false).size());
        assertEquals("[installapp, accessapp]", events().toString());
    }
}
