package com.calbedor.zhoushannews.zszssonic;

import com.calbedor.zhoushannews.utils.Util;

/**
 * The page cache's helpers; the hashing and the allowed hosts are Util's.
 */
public class ZszsSonicUtils {

	public static String getSHA1(String text) {
		return text == null ? "" : Util.getSHA1(text.getBytes());
	}

	public static String getMD5(String text) {
		return Util.getMD5(text);
	}

	/**
	 * Only pages of the app's own hosts are cached; any other url is loaded by the web view itself.
	 */
	public static boolean isAllowHostUseSession(String url) {
		return Util.is_url_from_zsw(url);
	}
}
