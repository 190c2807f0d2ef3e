/*
 * Tests the zszs_android bridge's methods by calling them directly, as a page's script would, on a
 * channels page opened fresh before each test. A method that talks to the page is checked through
 * the javascript: url it loads last. A method that opens a screen is checked through the next
 * started intent. Channel edits are checked through DBUtils, and server calls need AppServer
 * running.
 */
package com.calbedor.zhoushannews;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.handler.CustomChannelActivity;
import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;
import com.calbedor.zhoushannews.handler.ZszsJsToNative;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static com.calbedor.zhoushannews.Host.letTimePass;
import static com.calbedor.zhoushannews.Host.pageOf;
import static com.calbedor.zhoushannews.Host.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zszs_android bridge, as the channels page (a ZszsBaseWebViewActivity) and an article use it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Reset for every test by openChannelsPage, so no test sees another's column edits or started
     * intents.
     */
    private Activity channels;
    private WebView page;
    private ZszsJsToNative bridge;

    @Before
    public void openChannelsPage() throws Exception {
        // The server's channels are stored before the screen opens, so the main channel already
        // has its columns.
        Host.saveServerChannels();
        channels = Host.open(new Intent(RuntimeEnvironment.getApplication(), CustomChannelActivity.class));
        page = webViewIn(channels);
        bridge = Host.bridgeOf(page);
    }

    /** The script that the bridge's last callback ran on the page. */
    private String script() throws InterruptedException {
        // A callback's script loads only after a short wait. pageOf then returns that javascript:
        // url, with the callback's placeholder already replaced.
        letTimePass(100);
        return pageOf(page);
    }

    @Test
    public void messagesShowAsToasts() {
        bridge.ShowMessage("一");
        assertEquals("一", ShadowToast.getTextOfLatestToast());
        bridge.ShowMessageSuccess("二");
        assertEquals("二", ShadowToast.getTextOfLatestToast());
        bridge.ShowMessageInfo("三");
        assertEquals("三", ShadowToast.getTextOfLatestToast());
        bridge.ShowMessageWarning("四");
        assertEquals("四", ShadowToast.getTextOfLatestToast());
        bridge.ShowMessageError("五");
        assertEquals("五", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goBackGoesBackOnlyWhenThePageCan() {
        bridge.goBack();
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(true);
        bridge.goBack();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void closePageClosesNowOrAfterItsDelay() throws Exception {
        bridge.ClosePage("1.5");
        letTimePass(1000);
        assertFalse(channels.isFinishing());
        letTimePass(600);
        assertTrue(channels.isFinishing());

        Activity other = Host.open(new Intent(RuntimeEnvironment.getApplication(), CustomChannelActivity.class));
        Host.bridgeOf(webViewIn(other)).ClosePage("0");
        assertTrue(other.isFinishing());
    }

    @Test
    public void goToMainTabNewsNowOpensTheTabs() {
        bridge.goToMainTabNews("0");
        assertEquals(TabsActivity.class.getName(), shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOutLinkAndOpenZswNewsOpenTheirScreens() {
        bridge.OpenOutLink("http://bbs.forum.example", "论坛", "说明", "http://bbs.forum.example/a.png", "1");
        Intent outLink = shadowOf(channels).getNextStartedActivity();
        assertEquals(OutLinkActivity.class.getName(), outLink.getComponent().getClassName());
        assertEquals("http://bbs.forum.example", outLink.getStringExtra("url"));
        assertEquals("1", outLink.getStringExtra("hiddentitlebar"));

        bridge.OpenZswNews("http://www.islandnews.example/news/content_104.html", "会议", "说明", "", "0");
        Intent article = shadowOf(channels).getNextStartedActivity();
        assertEquals(ZswNewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("会议", article.getStringExtra("title"));
    }

    @Test
    public void apiUserAgentAndShare() {
        bridge.SetApiUserAgent("zszs-test-agent");
        assertEquals("zszs-test-agent", Api.getApiUsetagent());

        bridge.Share("http://www.islandnews.example/news/content_101.html", "标题", "内容", "");
        Intent chooser = shadowOf(channels).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.islandnews.example/news/content_101.html"));
    }

    /**
     * Each entry is a name with its px appended, such as "头条1", so one string comparison checks
     * both order and positions.
     */
    private static List<String> mainColumns() {
        List<String> names = new ArrayList<>();
        for (ChannelColum colum : DBUtils.GetDefaultChannel().getSub()) {
            names.add(colum.getName() + colum.getPx());
        }
        return names;
    }

    @Test
    public void channelsPageReadsAndRearrangesTheMainColumns() throws Exception {
        bridge.GetAllChannels("show({channels})");
        String shown = script();
        assertTrue(shown.startsWith("javascript:show([{"));
        assertTrue(shown.contains("\"name\":\"县区\"") && shown.contains("\"name\":\"定海\""));

        bridge.AddColum(21);
        assertEquals("[头条1, 时政2, 民生3, 定海4]", mainColumns().toString());
        bridge.ResortColums(12, 21);
        assertEquals("[头条1, 定海2, 民生3, 时政4]", mainColumns().toString());
        bridge.RemoveColum(12);
        assertEquals("[头条1, 定海2, 民生3]", mainColumns().toString());
    }

    @Test
    public void serverCallsRunTheirCallbacksWithTheAnswerAndAppGetWithNothingOnA404() throws Exception {
        AppServer server = AppServer.start();
        bridge.GetZswNews("tt", 1, "render({news})");
        letTimePass(500);
        String news = script();
        assertTrue(news, news.startsWith("javascript:render([{") && news.contains("content_101.html"));

        bridge.GetZswAds(1, "ads({ads})");
        letTimePass(500);
        assertTrue(script().contains("海鲜节开幕"));

        bridge.AppGet("http://app-api.example/api/v3/news/sz/1", "X-Token=abc&X-From=app", "got({data})");
        letTimePass(500);
        assertTrue(script().startsWith("javascript:got([{") && script().contains("市政府"));

        bridge.AppGet("http://app-api.example/api/v3/news/none/1", "", "got({data})");
        letTimePass(500);
        assertEquals("javascript:got()", script());

        // The page still shows AppGet's last script, so GetZswNews with that tag loaded no script
        // at all.
        bridge.GetZswNews("none", 1, "render({news})");
        letTimePass(500);
        assertEquals("javascript:got()", script());
        server.stop();
    }

    @Test
    public void refreshPageReloadsAnArticle() throws Exception {
        Activity article = Host.openPage(ZswNewsActivity.class, "http://www.islandnews.example/news/content_101.html", "标题");
        Host.bridgeOf(webViewIn(article)).RefreshPage(0);
        letTimePass(100);
        assertEquals("javascript:location.reload()", pageOf(webViewIn(article)));
    }
}
