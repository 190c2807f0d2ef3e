package com.calbedor.zhoushannews;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calbedor.zhoushannews.handler.ZszsJsToNative;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host (Robolectric standing in for a phone) does for the start and the tests: lets time
 * pass, opens the screens that the app starts, and finds a screen's web view and its bridge.
 */
public class Host {

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Lets the given time pass on the main looper and, in real time, for the app's other threads. */
    public static void letTimePass(int millis) throws InterruptedException {
        for (int passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity that the given one started, waiting up to 10 s for it; null if none. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        for (int i = 0; next == null && i < 200; i++) {
            letTimePass(50);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Opens the screen that the given one started. */
    public static Activity openNext(Activity from) throws InterruptedException {
        return open(nextStarted(from));
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the server stand-in's channels as the app does on launch. */
    public static void saveServerChannels() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/appserver/data/channels.json")), StandardCharsets.UTF_8);
        DBUtils.SaveChannels(JSON.parseArray(json, Channel.class));
    }

    /** Destroys the screens opened here, newest first. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens an article or out-link screen on the url, as the app's links do. */
    public static Activity openPage(Class<? extends Activity> screen, String url, String title) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", url).putExtra("title", title).putExtra("desc", "")
                .putExtra("pic", "").putExtra("hiddentitlebar", "0"));
    }

    public static WebView webViewIn(Activity activity) {
        return webViewIn(activity.getWindow().getDecorView());
    }

    /** The first shown system web view under the view (the X5 view falls back to one here). */
    public static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webViewIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String pageOf(WebView webView) {
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The url of the page that the web view shows, waiting up to 10 s for one: a page that its
     * session shows is html loaded with the page's url as its base, any other is loaded by url.
     */
    public static String shownPageOf(WebView webView) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(webView).getLastLoadDataWithBaseURL() == null && pageOf(webView) == null; i++) {
            letTimePass(50);
        }
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView).getLastLoadDataWithBaseURL();
        return html == null ? pageOf(webView) : html.baseUrl;
    }

    /**
     * Makes the JVM's HTTP proxy a server that answers every request with the status, the content
     * type and the body; a cut answer drops the connection before the body's end.
     */
    public static HttpServer proxyAnswering(int status, String type, String body, boolean cut) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, cut ? 0 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            if (cut) {
                out.flush();
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Follows a link in the page to the url, as a tap on it does; the bridge that the view keeps. */
    public static ZszsJsToNative followLink(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return bridgeOf(webView);
    }

    public static ZszsJsToNative bridgeOf(WebView webView) {
        return (ZszsJsToNative) shadowOf(webView).getJavascriptInterface(ZszsJsToNative.JSInterfaceName);
    }
}
