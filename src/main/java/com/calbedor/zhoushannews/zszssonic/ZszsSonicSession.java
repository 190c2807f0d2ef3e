package com.calbedor.zhoushannews.zszssonic;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.utils.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One cached page. ready() answers from memory or disk on the caller's thread; reload() fetches
 * the page on a thread of its own, splits it into a template and data, and tells the callback, on
 * the main thread, whether the template, only the data, or nothing changed since the last fetch.
 */
public class ZszsSonicSession {

	private static final Pattern TITLE = Pattern.compile("<title>.*?</title>", Pattern.DOTALL);
	private static final Pattern DIFF = Pattern.compile("<!--sonicdiff-([\\w-]+)-->(.*?)<!--sonicdiff-\\1-end-->", Pattern.DOTALL);

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(6, TimeUnit.SECONDS)
			.readTimeout(6, TimeUnit.SECONDS)
			.build();

	private final String url;
	private final String sessionID;
	private String userAgentStr = "";
	private volatile ZszsSessionCallback sessionCallback;
	private volatile String html;

	public ZszsSonicSession(String url) {
		this.url = url;
		this.sessionID = ZszsSonicUtils.getSHA1(url);
	}

	public void ready() {
		ZszsSessionCallback callback = sessionCallback;
		if (html != null) {
			callback.onReady(html);
			return;
		}
		String cache = ZszsSonicFileUtils.getSonicHTMLContent(sessionID);
		if (cache == null) {
			callback.onCacheIsNotExists();
		} else {
			html = cache;
			callback.onLoadCache(cache);
		}
	}

	public void reload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		}).start();
	}

	private void fetch() {
		Request request = new Request.Builder()
				.addHeader("User-Agent", userAgentStr)
				.url(url)
				.get()
				.build();
		String newHtml;
		Response response = null;
		try {
			response = client.newCall(request).execute();
			if (response.code() != 200) {
				connectionError("HTTP " + response.code() + " " + url);
				return;
			}
			newHtml = response.body().string();
		} catch (IOException e) {
			connectionError(e.toString());
			return;
		} finally {
			if (response != null) {
				response.close();
			}
		}

		// The title and each sonicdiff block become {key} in the template and its data.
		JSONObject data = new JSONObject(true);
		String template = newHtml;
		Matcher title = TITLE.matcher(template);
		if (title.find()) {
			data.put("{title}", title.group());
			template = template.substring(0, title.start()) + "{title}" + template.substring(title.end());
		}
		Matcher diff = DIFF.matcher(template);
		StringBuffer buffer = new StringBuffer();
		while (diff.find()) {
			String key = "{" + diff.group(1) + "}";
			data.put(key, diff.group(2));
			diff.appendReplacement(buffer, Matcher.quoteReplacement(key));
		}
		diff.appendTail(buffer);
		template = buffer.toString();

		ZszsPageInfo pageInfo = ZszsSonicDB.getPageInfo(sessionID);
		String templateSha1 = ZszsSonicUtils.getSHA1(template);
		String htmlSha1 = ZszsSonicUtils.getSHA1(newHtml);
		boolean templateChanged = pageInfo == null || !templateSha1.equals(pageInfo.getTemplatesha1());
		boolean pageChanged = templateChanged || !htmlSha1.equals(pageInfo.getHtmlsha1());
		JSONObject changedData = new JSONObject(true);
		if (!templateChanged && pageChanged) {
			JSONObject oldData = JSON.parseObject(ZszsSonicFileUtils.getSonicDataContent(sessionID));
			for (String key : data.keySet()) {
				if (oldData == null || !data.get(key).equals(oldData.get(key))) {
					changedData.put(key, data.get(key));
				}
			}
		}

		if (pageChanged) {
			ZszsSonicFileUtils.saveSonicFile(sessionID, newHtml, template, data.toJSONString(),
					response.headers().toMultimap());
			if (pageInfo == null) {
				pageInfo = new ZszsPageInfo();
				pageInfo.setSessionid(sessionID);
			}
			pageInfo.setTemplatesha1(templateSha1);
			pageInfo.setHtmlsha1(htmlSha1);
			ZszsSonicDB.savePageInfo(pageInfo);
		}
		html = newHtml;

		// Told on the main thread: a screen posts to its web view, which a thread may do only once
		// the view is attached, and a first fetch can end before it is.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ZszsSessionCallback callback = sessionCallback;
				if (callback == null) {
					Util.debug("[sonic] cached " + url);
				} else if (templateChanged) {
					callback.onTemplateChange(newHtml);
				} else if (pageChanged) {
					callback.onDataChange(changedData);
				} else {
					callback.onPageNotChange();
				}
			}
		});
	}

	private void connectionError(String message) {
		Util.debug("[sonic] " + message);
		ZszsSessionCallback callback = sessionCallback;
		if (callback != null) {
			callback.onConnectionError(message);
		}
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getUrl() {
		return url;
	}

	public void setUserAgentStr(String userAgentStr) {
		this.userAgentStr = userAgentStr == null ? "" : userAgentStr;
	}

	public void setSessionCallback(ZszsSessionCallback sessionCallback) {
		this.sessionCallback = sessionCallback;
	}
}
