/*
 * Checks the update popup that TabsActivity shows after its version check against AppServer.
 * openTabs builds the activity through a Robolectric controller, requires that no dialog exists
 * yet, then polls until one appears. The tests tap the popup's buttons and check that it closes
 * and what DownloadManager request was made. They also call Api.getLastVersionInfo directly
 * against a proxy answering 500, and raise the installed versionCode to 22 to check that no dialog
 * appears. The controller kept in tabs is torn down in stop.
 */
package com.calbedor.zhoushannews;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.api.v3.IOnGetLastAndroidVersion;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.model.AndroidUpdateVersion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version popup that TabsActivity shows when the server has a newer version (2.2, code 22). */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionPopupTest {

    private AppServer server;
    /**
     * Null in the test that never builds the screen; stop checks it before tearing down.
     */
    private ActivityController<TabsActivity> tabs;

    /** Stores the server's channels, as the start does, for the news tab. */
    @Before
    public void start() throws Exception {
        server = AppServer.start();
        Host.saveServerChannels();
    }

    @After
    public void stop() {
        if (tabs != null) {
            // Runs the remaining lifecycle steps in order so the activity does not outlive the
            // test.
            tabs.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the tabs and waits for the popup (the check starts 1 s after), up to 10 s. */
    private Dialog openTabs() throws InterruptedException {
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        // Checked straight after setup, so a popup shown at once rather than after the check
        // fails.
        assertNull(ShadowDialog.getLatestDialog());
        // 50 rounds of 200 give the 10 s limit; the loop ends as soon as a dialog exists, and
        // returns null if none came, which the callers then fail on.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Host.letTimePass(200);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        Dialog popup = openTabs();
        assertTrue(popup.isShowing());
        assertEquals("V2.2", ((TextView) popup.findViewById(R.id.updated_version_title)).getText().toString());
        assertEquals("修复已知问题，提升稳定性", ((TextView) popup.findViewById(R.id.updated_version_desc)).getText().toString());
    }

    @Test
    public void sureDownloadsTheApkAndCloses() throws Exception {
        Dialog popup = openTabs();
        popup.findViewById(R.id.updated_version_btn_sure).performClick();
        // Runs the main looper's pending work so the dismissal posted by the click happens before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest apk = shadowOf(downloads.getRequest(0));
        assertEquals("http://app-api.example/download/zhoushannews-2.2.apk", apk.getUri().toString());
        // Only the last segment of the download destination is checked: the apk's file name.
        assertEquals("zhoushannews-2.2.apk", apk.getDestination().getLastPathSegment());
    }

    @Test
    public void cancelCloses() throws Exception {
        Dialog popup = openTabs();
        popup.findViewById(R.id.updated_version_btn_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void anErrorAnswerToTheVersionCheckIsAFailure() throws Exception {
        // Only onFailed counts down; the other two callbacks do nothing, so if either is called
        // instead, the await times out and the test fails.
        HttpServer failing = Host.proxyAnswering(500, "text/html", "<h1>server error</h1>", false);
        CountDownLatch failed = new CountDownLatch(1);
        Api.getLastVersionInfo(new IOnGetLastAndroidVersion() {
            @Override
            public void onCurrentVersionIsOld(AndroidUpdateVersion version) {
            }

            @Override
            public void onCurrentVersionIsLasted() {
            }

            @Override
            public void onFailed() {
                failed.countDown();
            }
        });
        // await returns false once the 10 s pass without a failure callback.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        failing.stop(0);
    }

    @Test
    public void noPopupWhenTheInstalledVersionIsTheNewest() throws Exception {
        // Sets the installed versionCode to 22, the server's code, so the installed version counts
        // as the newest.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 22;
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        // 3000 is well past the 1 s delay before the check starts.
        Host.letTimePass(3000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
