/*
 * Stand-in for the app's servers (the API host, the conf and policy host, the article hosts and
 * the forum), which can't be reached here. An HTTP server on 127.0.0.1 that answers as a proxy:
 * start() points the JVM's http.proxyHost / http.proxyPort at it, so the app's fixed hosts reach
 * it unchanged, and it routes each request by host and path. It serves the files in data/ beside
 * it and keeps the user logs posted to it. Anything it doesn't know is a 404.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handlers read their files from data/ on each call, so edits there show without a restart. The
 * host, stripped of any port, and the path pick a handler in route(), and API paths under /api/v3/
 * are split on slashes. News comes in pages of ten counted from 1, so page 2 is items 10 to 19.
 * User logs and per-article read counts live only in memory, start empty with each server and are
 * gone after stop(). A RuntimeException in a handler gives a 500 with no body, and a null answer
 * gives a 404.
 */
public class AppServer {

    private static final Pattern ARTICLE = Pattern.compile("/news/content_(\\d+)\\.html");
    private static final int NEWS_PAGE_SIZE = 10;

    private final Path data;
    private final HttpServer server;
    private final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, AtomicInteger> reads = new ConcurrentHashMap<>();

    private AppServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port and makes it the JVM's HTTP proxy. */
    public static AppServer start() throws IOException {
        AppServer appServer = new AppServer(Paths.get("stubs", "appserver", "data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(appServer.getPort()));
        return appServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The user logs received so far, oldest first. */
    public List<JSONObject> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Answer answer = route(String.valueOf(host).replaceFirst(":\\d+$", ""), path, exchange);
            byte[] body = answer == null ? "not found".getBytes(StandardCharsets.UTF_8) : answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain; charset=utf-8" : answer.type);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Answer route(String host, String path, HttpExchange exchange) throws IOException {
        if (host.equals("app-api.example") && path.startsWith("/api/v3/")) {
            return api(path.substring("/api/v3/".length()).split("/"), exchange);
        }
        if (host.equals("mobile.news.example")) {
            if (path.equals("/conf/app.json")) {
                return json(read("app.json"));
            }
            if (path.matches("/app/policy/\\w+\\.html")) {
                return html(read("policy/" + path.substring("/app/policy/".length())));
            }
        }
        if (host.equals("www.islandnews.example") || host.equals("mobile.islandnews.example")) {
            Matcher article = ARTICLE.matcher(path);
            if (article.matches()) {
                return article(article.group(1));
            }
            if (path.startsWith("/app/news/")) {
                return newsList(path.substring("/app/news/".length()));
            }
        }
        if (host.equals("bbs.forum.example") && path.equals("/")) {
            return html(read("forum.html"));
        }
        return null;
    }

    private Answer api(String[] parts, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        switch (parts[0]) {
            case "appchannels":
                return json(read("channels.json"));
            case "preloadurls":
                return json(read("preloadurls.json"));
            case "androidversion":
                return newestVersion();
            case "logaction":
                return method.equals("POST") ? receiveLogs(exchange.getRequestBody()) : null;
            case "news":
                return parts.length == 3 ? news(parts[1], parts[2]) : null;
            case "ad":
                if (parts.length != 2) {
                    return null;
                }
                JSONArray ads = JSON.parseObject(read("ads.json")).getJSONArray(parts[1]);
                return ads == null ? null : json(ads.toJSONString());
            case "page":
                return parts.length == 2 ? page(parts[1]) : null;
            default:
                return null;
        }
    }

    private Answer newestVersion() throws IOException {
        JSONObject newest = null;
        for (Object item : JSON.parseArray(read("versions.json"))) {
            JSONObject version = (JSONObject) item;
            if (newest == null || version.getIntValue("code") > newest.getIntValue("code")) {
                newest = version;
            }
        }
        return newest == null ? null : json(newest.toJSONString());
    }

    /** The form field "data" holds a JSON array of user logs; each is kept and printed. */
    private Answer receiveLogs(InputStream body) throws IOException {
        String form = new String(readAll(body), StandardCharsets.UTF_8);
        JSONArray received = new JSONArray();
        for (String field : form.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0 && URLDecoder.decode(field.substring(0, eq), "UTF-8").equals("data")) {
                received = JSON.parseArray(URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        for (Object item : received) {
            JSONObject log = (JSONObject) item;
            logs.add(log);
            System.out.println("[server] user log: " + log.getString("event") + " " + log.getString("otype")
                    + " #" + log.getIntValue("oid") + " " + log.getString("oname") + " " + log.getString("desc"));
        }
        return json("{\"received\":" + received.size() + "}");
    }

    /** A page of a channel's news, pages counted from 1. */
    private Answer news(String channelType, String page) throws IOException {
        JSONArray all = JSON.parseObject(read("news.json")).getJSONArray(channelType);
        if (all == null || !page.matches("\\d+") || Integer.parseInt(page) < 1) {
            return null;
        }
        int from = (Integer.parseInt(page) - 1) * NEWS_PAGE_SIZE;
        JSONArray slice = new JSONArray();
        for (int i = from; i < all.size() && i < from + NEWS_PAGE_SIZE; i++) {
            slice.add(all.get(i));
        }
        return json(slice.toJSONString());
    }

    /** The app's named pages, and a news column's page for each channel type of news.json. */
    private Answer page(String name) throws IOException {
        if (!name.matches("[\\w-]+")) {
            return null;
        }
        if (Files.exists(data.resolve("pages/" + name + ".html"))) {
            return html(read("pages/" + name + ".html"));
        }
        if (JSON.parseObject(read("news.json")).containsKey(name)) {
            return html(read("pages/column.html").replace("{tag}", name));
        }
        return null;
    }

    /** An article, with a read counter that goes up on each fetch. */
    private Answer article(String id) throws IOException {
        JSONObject article = JSON.parseObject(read("articles.json")).getJSONObject(id);
        if (article == null) {
            return null;
        }
        int count = reads.computeIfAbsent(id, key -> new AtomicInteger()).incrementAndGet();
        return html(read("article.html")
                .replace("{title}", article.getString("title"))
                .replace("{body}", article.getString("body"))
                .replace("{reads}", String.valueOf(count)));
    }

    /** A channel's news as a list page on the article hosts. */
    private Answer newsList(String channelType) throws IOException {
        JSONArray all = JSON.parseObject(read("news.json")).getJSONArray(channelType);
        if (all == null) {
            return null;
        }
        StringBuilder items = new StringBuilder();
        for (Object item : all) {
            JSONObject news = (JSONObject) item;
            items.append("<li><a href=\"").append(news.getString("url")).append("\">")
                    .append(news.getString("title")).append("</a></li>");
        }
        return html(read("newslist.html").replace("{type}", channelType).replace("{items}", items));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Answer json(String body) {
        return new Answer("application/json; charset=utf-8", body);
    }

    private static Answer html(String body) {
        return new Answer("text/html; charset=utf-8", body);
    }

    private static class Answer {
        final String type;
        final String body;

        Answer(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }
}
