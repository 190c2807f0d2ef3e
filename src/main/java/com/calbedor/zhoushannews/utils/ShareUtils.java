/*
 * Opens the ShareSDK one-key share dialog with SSO turned off during authorization. The url serves
 * as both title link and target link, and content serves as both text and comment.
 */
package com.calbedor.zhoushannews.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtils {
	public static void Share(Context context, String url, String title, String content, String image) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setImageUrl(image);
		oks.setUrl(url);
		oks.setComment(content);
		
		// 启动分享GUI
		oks.show(context);
	}
}
