package com.calbedor.zhoushannews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.zhoushannews.handler.LaunchActivity;
import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;
import com.calbedor.zhoushannews.utils.AppUrlUtil;
import com.calbedor.zhoushannews.utils.DBUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** zszs:// links sent to LaunchActivity: opened at once while the app runs, else when the tabs start. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeTest {

    @After
    public void closeScreens() {
        // Closes every screen, so the next test starts with no tabs screen open; the first test
        // depends on that.
        Host.closeAll();
    }

    private static Activity launchWith(String link) {
        // Builds the splash with a VIEW intent for the link and runs it through setup.
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static Activity openTabs() {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), TabsActivity.class));
    }

    @Test
    public void aLinkBeforeTheAppRunsIsSavedAndOpenedWhenTheTabsStart() throws Exception {
        // A plain http link is not stored: the saved URL stays empty.
        launchWith("http://www.islandnews.example/news/content_103.html");
        assertEquals("", DBUtils.getLastAppURL());

        Activity launch = launchWith("zszs://www.islandnews.example/news/content_101.html");
        assertEquals("zszs://www.islandnews.example/news/content_101.html", DBUtils.getLastAppURL());
        assertEquals(MainActivity.class.getName(), Host.nextStarted(launch).getComponent().getClassName());

        // Opening the tabs screen reads the stored link and starts the article at once.
        Intent article = shadowOf(openTabs()).getNextStartedActivity();
        assertEquals(ZswNewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://www.islandnews.example/news/content_101.html", article.getStringExtra("url"));
        // The article screen is told with "1" that a URL scheme link opened it.
        assertEquals("1", article.getStringExtra("launcherbyurlscheme"));
        // After it is used, the stored link is cleared.
        assertEquals("", DBUtils.getLastAppURL());
    }

    @Test
    public void aPlainStartWhileTheAppRunsLeavesTheSplash() {
        openTabs();
        // A plain MAIN start while the tabs screen exists does not stay on the splash.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aLinkOpenedWithItsTitleAndShareInfoKeepsThem() {
        Activity tabs = openTabs();
        // The four extra arguments come back as the title, desc, pic and hiddentitlebar extras, in
        // that order.
        AppUrlUtil.OpenLink(tabs, "zszs://www.islandnews.example/news/content_101.html", "标题", "说明", "http://www.islandnews.example/a.png", "1");
        Intent article = shadowOf(tabs).getNextStartedActivity();
        assertEquals("标题", article.getStringExtra("title"));
        assertEquals("说明", article.getStringExtra("desc"));
        assertEquals("http://www.islandnews.example/a.png", article.getStringExtra("pic"));
        assertEquals("1", article.getStringExtra("hiddentitlebar"));
    }

    @Test
    public void aLinkWhileTheAppRunsOpensAtOnceByItsHost() throws Exception {
        Activity tabs = openTabs();
        Activity launch = launchWith("zszs://bbs.forum.example/thread-7-1-1.html");
        // The splash finishes and the already open tabs screen starts the page, so nothing is
        // stored.
        assertTrue(launch.isFinishing());
        Intent page = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OutLinkActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://bbs.forum.example/thread-7-1-1.html", page.getStringExtra("url"));
        assertEquals("", DBUtils.getLastAppURL());
    }
}
