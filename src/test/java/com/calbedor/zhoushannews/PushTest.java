/*
 * Sends the notification-opened broadcast with a JSON extra, runs the main looper and reads the
 * activity the app then starts. An article url opens ZswNewsActivity, with the notification's
 * title as title and its alert as desc, while a url on another host opens OutLinkActivity. An
 * extra that is not JSON, or that has no DocId, starts nothing.
 */
package com.calbedor.zhoushannews;

import android.app.Application;
import android.content.Intent;

import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push broadcasts reach MyReceiver; an opened notification opens its article. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Intent opened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.ALERT", "摘要")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "标题")
                .putExtra("cn.jpush.android.EXTRA", extra));
        // Idling delivers the broadcast and runs whatever the receiver posts; the application's
        // shadow then gives the started activity, or null if none was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensItsArticleByHost() {
        Intent article = opened("{\"DocId\":101,\"URL\":\"http://www.islandnews.example/news/content_101.html\"}");
        assertEquals(ZswNewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://www.islandnews.example/news/content_101.html", article.getStringExtra("url"));
        assertEquals("标题", article.getStringExtra("title"));
        assertEquals("摘要", article.getStringExtra("desc"));

        Intent outLink = opened("{\"DocId\":1,\"URL\":\"http://bbs.forum.example/thread-1-1-1.html\"}");
        assertEquals(OutLinkActivity.class.getName(), outLink.getComponent().getClassName());
    }

    @Test
    public void anExtraThatIsNotTheArticlesJsonOpensNothing() {
        assertNull(opened("not json"));
        // This extra has a URL but no DocId, so it does not count as an article's JSON.
        assertNull(opened("{\"URL\":\"http://www.islandnews.example/news/content_101.html\"}"));
    }
}
