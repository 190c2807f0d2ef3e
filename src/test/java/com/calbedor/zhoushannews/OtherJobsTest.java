/*
 * Checks four small parts of the app on a Robolectric host. The welcome screen must open with an
 * action bar. The download service must queue apk downloads one after another with the system
 * download manager and send a local broadcast when one succeeds. The settings must be fetched from
 * the local app server and still be read back by type after later fetches fail. The colour printer
 * must write one hex colour. Background work is awaited by polling or a latch, not by one fixed
 * sleep.
 */
package com.calbedor.zhoushannews;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.calbedor.zhoushannews.handler.DownloadService;
import com.calbedor.zhoushannews.handler.WelcomeActivity;
import com.calbedor.zhoushannews.utils.AppConf;
import com.calbedor.zhoushannews.utils.IAppConfCallBack;
import com.calbedor.zhoushannews.utils.RandomColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WelcomeActivity, DownloadService, AppConf and RandomColor. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    @Test
    public void welcomeScreenOpens() {
        AppCompatActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertNotNull(welcome.getSupportActionBar());
    }

    /** The download's request, once the service has queued it; waits up to 5 s. */
    private static DownloadManager.Request queued(ShadowDownloadManager downloads, long id) throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds because the service queues the request on its own
        // thread; the tests expect ids 0, 1, 2 in the order the apks were queued.
        for (int i = 0; i < 100 && downloads.getRequest(id) == null; i++) {
            Thread.sleep(50);
        }
        return downloads.getRequest(id);
    }

    @Test
    public void downloadServiceEnqueuesTheApkUnderItsNameAndBroadcastsWhenItSucceeds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous receiver hand the intent back to the test.
        final Intent[] done = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent;
            }
        }, new IntentFilter(DownloadService.BROADCAST_ACTION));
        String apk = "http://app-api.example/download/zhoushannews-2.2.apk";
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).setData(Uri.parse(apk)))
                .create().startCommand(0, 1);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = queued(downloads, 0);
        assertEquals(Uri.parse(apk), shadowOf(request).getUri());
        // The file is named by the url's last path segment, so .../download/zhoushannews-2.2.apk
        // is saved as zhoushannews-2.2.apk.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/zhoushannews-2.2.apk"));
        // Gives the service time to broadcast, so that any broadcast sent while the download is
        // still pending would show up here.
        Thread.sleep(200);
        assertEquals(null, done[0]);

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // letTimePass also runs the main looper, through which local broadcasts are delivered, so
        // polling with a plain sleep would not be enough.
        for (int i = 0; i < 100 && done[0] == null; i++) {
            Host.letTimePass(50);
        }
        assertEquals("zhoushannews-2.2.apk", done[0].getStringExtra("filename"));
        assertEquals(apk, done[0].getStringExtra("apkurl"));
    }

    @Test
    public void downloadServiceTakesTheNextApkAfterOneFailsOrIsCancelled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Three start commands, with start ids 1 to 3, hand over three apks. The second is looked
        // for only after the first fails, and the third only after the second is removed.
        for (int i = 1; i <= 3; i++) {
            Uri apk = Uri.parse("http://app-api.example/download/zhoushannews-2." + i + ".apk");
            service.withIntent(new Intent(app, DownloadService.class).setData(apk)).startCommand(0, i);
        }
        shadowOf(queued(downloads, 0)).setStatus(DownloadManager.STATUS_FAILED);
        assertNotNull(queued(downloads, 1));
        // Removing the request plays the part of a cancelled download.
        manager.remove(1);
        assertTrue(shadowOf(queued(downloads, 2)).getUri().toString().endsWith("zhoushannews-2.3.apk"));
    }

    private static boolean download(AppConf conf) throws InterruptedException {
        final boolean[] success = new boolean[1];
        // Either callback counts the latch down, so await returns as soon as one answers; a wait
        // of more than 10 s fails the test instead of hanging it.
        final CountDownLatch answered = new CountDownLatch(1);
        conf.DownloadLastConf(new IAppConfCallBack() {
            @Override
            public void onDownloadSuccess() {
                success[0] = true;
                answered.countDown();
            }

            @Override
            public void onDownLoadFailed() {
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return success[0];
    }

    @Test
    public void confIsDownloadedCachedAndReadByTypeAndTheCacheServesWhenTheDownloadFails() throws Exception {
        // The first fetch reaches the local server and caches the settings. The second fails
        // because the server is gone, and the third because the proxy answers 500. All the reads
        // below must therefore come from what the first fetch cached.
        AppServer server = AppServer.start();
        AppConf conf = AppConf.getInstance();
        assertTrue(download(conf));
        server.stop();
        assertFalse(download(conf));
        HttpServer failing = Host.proxyAnswering(500, "text/plain", "server error", false);
        assertFalse(download(conf));
        failing.stop(0);

        assertEquals("掌尚舟山", conf.getString("share_title"));
        assertEquals(10, conf.getInt("launch_wait_seconds"));
        // The same key is read both as a double and as a float.
        assertEquals(1.5, conf.getDouble("font_scale"), 0);
        assertEquals(1.5f, conf.getFloat("font_scale"), 0);
        assertFalse(conf.getBool("open_tianmu"));
        // Keys that are missing read as an empty string and as 0 rather than throwing.
        assertEquals("", conf.getString("nothing"));
        assertEquals(0, conf.getInt("nothing"));
    }

    @Test
    public void randomColorPrintsOneHexColour() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Swaps System.out to capture what main prints; the finally block puts it back even when
        // main throws.
        System.setOut(new PrintStream(printed));
        try {
            RandomColor.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The pattern takes a #, six upper-case hex digits and one line break, as in "#1A2B3C\n".
        // The printed text is the failure message.
        assertTrue(printed.toString(), printed.toString().matches("#[0-9A-F]{6}\\R"));
    }
}
