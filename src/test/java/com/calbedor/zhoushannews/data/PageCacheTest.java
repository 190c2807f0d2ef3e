/*
 * Drives the page cache engine from end to end. Screens' fragments are hosted in bare
 * FragmentActivity instances, their web views are watched through Robolectric's ShadowWebView, and
 * waitFor polls until a condition holds. A first open fetches from AppServer and stores the page
 * on disk and in the engine's memory pools. Later opens, refreshes through a page's bridge and
 * direct session calls are then checked by what the web view is given, or by session callbacks
 * recorded through a dynamic proxy. Pages on the forum host are checked to get no session and to
 * be loaded by their address.
 */
package com.calbedor.zhoushannews.data;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.calbedor.zhoushannews.Host;
import com.calbedor.zhoushannews.MainActivity;
import com.calbedor.zhoushannews.handler.CustomChannelActivity;
import com.calbedor.zhoushannews.handler.LaunchActivity;
import com.calbedor.zhoushannews.handler.NewsTabContentFragment;
import com.calbedor.zhoushannews.handler.NewsTabContentFragmentPool;
import com.calbedor.zhoushannews.handler.NewsTabFragment;
import com.calbedor.zhoushannews.handler.TabBbs;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.zszssonic.ZszsPageInfo;
import com.calbedor.zhoushannews.zszssonic.ZszsSessionCallback;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicDB;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicEngine;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicFileUtils;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicSession;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page cache (ZszsSonicEngine and its sessions), as the app's screens use it, against
 * AppServer. Each test has pages of its own (an article under a query of the test's name), as the
 * session pool and the database are shared by the class; the server, and so its read counters, is
 * new in each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    /**
     * The title of article 103, which every article() address serves.
     */
    private static final String TITLE = "<title>渔港迎来开渔季</title>";
    /**
     * Set to null by the tests that stop the server early, so stopServer does not stop it twice.
     */
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pageOpenedTheFirstTimeIsFetchedAndShown() throws Exception {
        String url = article("first");
        ShadowWebView.LoadDataWithBaseURL shown = shownPage(openColumn(url));
        // The page is given as html with its own address as base URL, not loaded by address.
        assertEquals(url, shown.baseUrl);
        assertTrue(shown.data.contains(TITLE));
        // This article's server counter is new in each test, so the first fetch reads 1.
        assertTrue(shown.data.contains("阅读 1"));
    }

    @Test
    public void pageOpenedAgainIsShownFromMemory() throws Exception {
        String url = article("memory");
        String first = shownPage(openColumn(url)).data;
        // with the disk copy gone, what is shown before a fetch can only come from memory
        new File(ZszsSonicFileUtils.getSonicHtmlPath(ZszsSonicUtils.getSHA1(url))).delete();

        // The second open must give exactly the same html as the first.
        assertEquals(first, shownPage(openColumn(url)).data);
    }

    @Test
    public void pageOpenedInANewProcessIsShownFromDisk() throws Exception {
        String url = article("disk");
        String first = shownPage(openColumn(url)).data;
        // Emptying both memory pools leaves only the disk copy, as a new process would find it.
        ZszsSonicEngine.getInstance().MemCachePools.clear();
        ZszsSonicEngine.getInstance().MemCachePoolsDir.clear();

        assertEquals(first, shownPage(openColumn(url)).data);
    }

    @Test
    public void refreshWithChangedDataRunsAScriptWithOnlyTheChangedBlock() throws Exception {
        WebView page = openColumn(article("data"));
        shownPage(page);

        // The refresh fetches again, and the server's counter now reads 2.
        Host.bridgeOf(page).RefreshPage(0);

        // Changed data arrives as a javascript: URL, not as a new page.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:"));
        // The script holds only the changed {reads} block, with its new value.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("var diffData={\"{reads}\":\"阅读 2\"};"));
    }

    @Test
    public void refreshWithAnotherTemplateInTheCacheShowsTheWholeNewPage() throws Exception {
        String url = article("template");
        WebView page = openColumn(url);
        shownPage(page);
        // Overwrites the stored template hash with the hash of another string, so the fetched
        // template no longer matches the cached one.
        ZszsPageInfo cached = ZszsSonicDB.getPageInfo(ZszsSonicUtils.getSHA1(url));
        cached.setTemplatesha1(ZszsSonicUtils.getSHA1("another template"));
        ZszsSonicDB.savePageInfo(cached);

        Host.bridgeOf(page).RefreshPage(0);

        // The whole new page is given again as html, now with the count at 2.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("阅读 2"));
    }

    @Test
    public void refreshOfAnUnchangedPageReportsNoChange() throws Exception {
        // A column page that this test expects to be unchanged between two fetches.
        String url = "http://mobile.islandnews.example/app/news/tt";
        WebView page = openColumn(url);
        shownPage(page);
        // the screen does nothing it can be seen doing on this callback, so the test listens instead
        BlockingQueue<String> calls = listenTo(ZszsSonicEngine.getInstance().getSession(url));

        Host.bridgeOf(page).RefreshPage(0);

        assertEquals("onPageNotChange", next(calls));
    }

    @Test
    public void serverErrorsReportAConnectionErrorAndCacheNothing() throws Exception {
        // Article 999 is not on the server, so the fetch gets a 404; the session is taken straight
        // from the engine, with no screen.
        ZszsSonicSession missing = ZszsSonicEngine.getInstance().getSession("http://www.islandnews.example/news/content_999.html");
        BlockingQueue<String> calls = listenTo(missing);
        missing.reload();
        assertTrue(next(calls).startsWith("onConnectionError HTTP 404"));
        // After the failed fetch, ready finds no cache, since nothing was stored.
        missing.ready();
        assertEquals("onCacheIsNotExists", next(calls));

        server.stop();
        // Null so that stopServer skips it; with no server, the error has no HTTP status to
        // report.
        server = null;
        ZszsSonicSession offline = ZszsSonicEngine.getInstance().getSession(article("offline"));
        calls = listenTo(offline);
        offline.reload();
        assertTrue(next(calls).startsWith("onConnectionError"));
    }

    @Test
    public void pageOfTheApiHostIsShownFromTheCacheOnItsSecondOpen() throws Exception {
        // MainActivity's page on the API host, opened while the server is still up.
        String first = shownPage(Host.webViewIn(Robolectric.buildActivity(MainActivity.class).setup().get())).data;
        server.stop();
        server = null;
        // with the server gone, what the second open shows can only come from the cache
        assertEquals(first, shownPage(Host.webViewIn(Robolectric.buildActivity(MainActivity.class).setup().get())).data);
    }

    @Test
    public void refreshPageOnPagesOfTheApiHostRefetchesThemThroughTheirSessions() throws Exception {
        // The channel editing screen's page, which is also on the API host.
        WebView channels = Host.webViewIn(Robolectric.buildActivity(CustomChannelActivity.class).setup().get());
        // the page that a column with the tag "sz" shows
        WebView column = openColumn("http://app-api.example/api/v3/page/sz");
        for (WebView page : new WebView[]{channels, column}) {
            // Each page's session is looked up by the base URL it was shown with.
            BlockingQueue<String> calls = listenTo(ZszsSonicEngine.getInstance().getSession(shownPage(page).baseUrl));

            Host.bridgeOf(page).RefreshPage(0);

            assertEquals("onPageNotChange", next(calls));
        }
    }

    @Test
    public void pageOfAnotherHostGetsNoSessionAndIsLoadedDirectlyAndReloadedSo() throws Exception {
        // The forum tab's fragment, hosted alone.
        WebView forum = show(new TabBbs());

        assertEquals("http://bbs.forum.example", Host.pageOf(forum));
        // No html was given, which shows the page was loaded by its address.
        assertNull(shadowOf(forum).getLastLoadDataWithBaseURL());
        assertNull(ZszsSonicEngine.getInstance().getSession("http://bbs.forum.example"));

        // The same forum address reached through the news tab's fragment pool.
        WebView column = show(NewsTabContentFragmentPool.getFragment("论坛", "http://bbs.forum.example"));
        for (WebView page : new WebView[]{forum, column}) {
            Host.bridgeOf(page).RefreshPage(0);
            Host.letTimePass(100);
            // Both pages refresh by running a javascript reload instead of refetching.
            assertEquals("javascript:location.reload()", Host.pageOf(page));
        }
    }

    @Test
    public void aStylesheetIsCachedWithItsCharsetAndOnlyWhenItCameWhole() throws Exception {
        // The proxy's last argument is true here, for a body that arrives cut short; both calls
        // give null because a cut body is not stored.
        HttpServer cut = Host.proxyAnswering(200, "text/css; charset=utf-8", "body{color:#333}", true);
        String cutCss = "http://www.islandnews.example/css/cut.css";
        assertNull(ZszsSonicFileUtils.getResouce(cutCss));
        assertNull(ZszsSonicFileUtils.getResouce(cutCss));
        cut.stop(0);

        HttpServer whole = Host.proxyAnswering(200, "text/css; charset=utf-8", "body{color:#333}", false);
        String css = "http://www.islandnews.example/css/whole.css";
        // The first call fetches and gives null; the second returns the stored copy.
        assertNull(ZszsSonicFileUtils.getResouce(css));
        WebResourceResponse cached = ZszsSonicFileUtils.getResouce(css);
        // The content type "text/css; charset=utf-8" is split into the mime type and the encoding.
        assertEquals("text/css", cached.getMimeType());
        assertEquals("utf-8", cached.getEncoding());
        whole.stop(0);
    }

    @Test
    public void newsTabContentFragmentFromThePoolShowsItsPageThroughItsSession() throws Exception {
        String url = "http://mobile.islandnews.example/app/news/sz";
        NewsTabContentFragment fragment = NewsTabContentFragmentPool.getFragment("时政", url);
        // The pool keys fragments by name: the same name gives back the same fragment, and another
        // name gives a new one even for the same address.
        assertSame(fragment, NewsTabContentFragmentPool.getFragment("时政", url));
        assertNotSame(fragment, NewsTabContentFragmentPool.getFragment("要闻", url));

        ShadowWebView.LoadDataWithBaseURL shown = shownPage(show(fragment));
        assertEquals(url, shown.baseUrl);
        // What the page is given equals what the session wrote to disk for that address.
        assertEquals(shown.data, ZszsSonicFileUtils.getSonicHTMLContent(ZszsSonicUtils.getSHA1(url)));
    }

    @Test
    public void launchPreloadsTheServersListOfPagesToDisk() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();

        // The launch screen fetches the pages the server lists, here articles 101 and 102, and
        // writes them to disk.
        waitFor(() -> onDisk("http://www.islandnews.example/news/content_101.html").contains("<title>海岛新区发布年度规划</title>"));
        waitFor(() -> onDisk("http://www.islandnews.example/news/content_102.html").contains("<title>跨海大桥完成年度检修</title>"));
    }

    /** Article 103, at a url of the test's own. */
    private static String article(String test) {
        // The query keeps each test's address distinct, so the shared session pool and database
        // hold no entry from another test.
        return "http://www.islandnews.example/news/content_103.html?" + test;
    }

    /** The news tab's page of a column that links to the url (not a tag), as the tab shows it. */
    private static WebView openColumn(String url) {
        ChannelColum column = new ChannelColum();
        // An empty tag makes the column use its url.
        column.setTag("");
        column.setUrl(url);
        NewsTabFragment tab = new NewsTabFragment();
        tab.setColum(column);
        return show(tab);
    }

    private static WebView show(Fragment fragment) {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view before the method returns, so its web view can be
        // found straight away.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return Host.webViewIn(fragment.getView());
    }

    /** The html that the web view was given to show, waiting for it. */
    private static ShadowWebView.LoadDataWithBaseURL shownPage(WebView page) throws InterruptedException {
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL();
    }

    private static String onDisk(String url) {
        // String.valueOf turns a missing file into "null", so contains returns false and the
        // caller keeps waiting instead of throwing.
        return String.valueOf(ZszsSonicFileUtils.getSonicHTMLContent(ZszsSonicUtils.getSHA1(url)));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 give 20 s; the assertion after the loop reports a condition that
        // never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Host.letTimePass(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sets a callback on the session that queues each call's name and first argument. */
    private static BlockingQueue<String> listenTo(ZszsSonicSession session) {
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        session.setSessionCallback((ZszsSessionCallback) Proxy.newProxyInstance(ZszsSessionCallback.class.getClassLoader(),
                new Class<?>[]{ZszsSessionCallback.class}, (proxy, method, args) -> {
                    // Records the method's name and, if it has arguments, the first one; for
                    // example "onConnectionError HTTP 404" followed by whatever else that argument
                    // holds.
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
        return calls;
    }

    /** The next call, waiting for it; a fetch's result comes on the main looper. */
    private static String next(BlockingQueue<String> calls) throws InterruptedException {
        waitFor(() -> !calls.isEmpty());
        // poll is reached only once waitFor has seen the queue non-empty, so it returns a call,
        // not null.
        return calls.poll();
    }
}
