package com.calbedor.zhoushannews.zszssonic;

import android.net.Uri;

import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.utils.Util;

/**
 * The page cache's helpers; the hashing and the news site's hosts are Util's.
 */
public class ZszsSonicUtils {

	public static String getSHA1(String text) {
		return text == null ? "" : Util.getSHA1(text.getBytes());
	}

	public static String getMD5(String text) {
		return Util.getMD5(text);
	}

	/**
	 * Only pages of the app's own hosts are cached: the news site's and the API host's, whose pages
	 * Api.getPageUrl builds; any other url is loaded by the web view itself.
	 */
	public static boolean isAllowHostUseSession(String url) {
		return Util.is_url_from_zsw(url) || Uri.parse(Api.getPageUrl("")).getHost().equals(Uri.parse(url).getHost());
	}
}
