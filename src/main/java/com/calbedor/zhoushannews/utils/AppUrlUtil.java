/*
 * Rewrites app-specific zszs links as ordinary http links and opens them in one of two in-app
 * activities. OpenLink converts the URL first and then asks Util.is_url_from_zsw about the result.
 * It starts ZswNewsActivity or OutLinkActivity with the same string extras. The scheme list and
 * the conversion map are built lazily and shared through static fields.
 */
package com.calbedor.zhoushannews.utils;

import android.content.Context;
import android.content.Intent;

import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.calbedor.zhoushannews.handler.ZswNewsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppUrlUtil {

    private static ArrayList<String> allowedSchemes;
    private static HashMap<String, String> schemeConvertHash;

    public static void saveUrlToCache(String url) {
    }

    public static Boolean isUrlSchemeAllowed(String infoUrl) {
        Boolean valid = false;

        ArrayList<String> allowedSchemes = AppUrlUtil.getAllowedSchemes();
        for (int i = 0; i < allowedSchemes.size(); i++) {
            String scheme = allowedSchemes.get(i);
            valid = valid || infoUrl.contains(scheme);
        }
        return valid;
    }

    public static String appUrlToHttpUrl(String appUrl) {
        String r = appUrl;
        // 将不同的协议 转为 http发起的请求。
        HashMap<String, String> schemehash = AppUrlUtil.getSchemeConvertHash();
        for (Map.Entry<String, String> entry : schemehash.entrySet()) {
            r = r.replaceAll(entry.getKey(), entry.getValue());
        }
        return r;
    }

    /**
     * The routing check runs on the converted URL, so a zszs link is judged by its http form.
     */
    public static void OpenLink(Context _context, String _url, String _title,
                                String _desc, String _pic, String _hiddentitlebar,
                                Boolean isLauncherByUrlScheme) {
        String finalUrl = AppUrlUtil.appUrlToHttpUrl(_url);
        Boolean isRZswUrl = Util.is_url_from_zsw(finalUrl);
        if (isRZswUrl) {
            OpenZswNews(_context, finalUrl, _title, _desc, _pic, _hiddentitlebar, isLauncherByUrlScheme);
        } else {
            OpenOutLink(_context, finalUrl, _title, _desc, _pic, _hiddentitlebar, isLauncherByUrlScheme);
        }
    }

    /**
     * The URL-scheme flag defaults to false here.
     */
    public static void OpenLink(Context _context, String _url, String _title, String _desc, String _pic, String _hiddentitlebar) {
        OpenLink(_context, _url, _title, _desc, _pic, _hiddentitlebar, false);
    }

    private static void OpenOutLink(Context _context, String url, String _title, String _desc, String _pic, String _hiddentitlebar, Boolean isLauncherByUrlScheme) {
        Intent intent = new Intent(_context, OutLinkActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", _title);
        intent.putExtra("desc", _desc);
        intent.putExtra("pic", _pic);
        intent.putExtra("hiddentitlebar", _hiddentitlebar);
        // The boolean travels as the string 1 or 0, so the receiving activity reads it as a string
        // extra.
        intent.putExtra("launcherbyurlscheme", isLauncherByUrlScheme ? "1" : "0");
        Util.debug("get share info desc " + _desc + " pic " + _pic);
        _context.startActivity(intent);
    }

    private static void OpenZswNews(Context _context, String url, String _title, String _desc, String _pic, String _hiddentitlebar, Boolean isLauncherByUrlScheme) {
        Intent intent = new Intent(_context, ZswNewsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", _title);
        intent.putExtra("desc", _desc);
        intent.putExtra("pic", _pic);
        intent.putExtra("hiddentitlebar", _hiddentitlebar);
        intent.putExtra("launcherbyurlscheme", isLauncherByUrlScheme ? "1" : "0");
        Util.debug("get share info desc " + _desc + " pic " + _pic);
        _context.startActivity(intent);
    }

    public static void cleanCache() {
    }

    /**
     * Built on the first call with the single entry zszs. Callers get the shared static list, so
     * any change they make affects every later check.
     */
    public static ArrayList<String> getAllowedSchemes() {
        if (null == AppUrlUtil.allowedSchemes) {
            AppUrlUtil.allowedSchemes = new ArrayList<String>();
            AppUrlUtil.allowedSchemes.add("zszs");

        }
        return AppUrlUtil.allowedSchemes;

    }

    public static HashMap<String, String> getSchemeConvertHash() {
        if (null == AppUrlUtil.schemeConvertHash) {
            AppUrlUtil.schemeConvertHash = new HashMap<String, String>();
            AppUrlUtil.schemeConvertHash.put("zszs://", "http://");
        }

        return AppUrlUtil.schemeConvertHash;
    }
}
