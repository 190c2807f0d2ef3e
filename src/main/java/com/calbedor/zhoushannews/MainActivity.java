/*
 * Starts the app's full-screen welcome web page and, in the background, uploads usage logs: an
 * install log on the very first launch, followed by an access log on every launch.
 */
package com.calbedor.zhoushannews;

import android.os.Bundle;

import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.handler.ZszsBaseWebViewActivity;
import com.calbedor.zhoushannews.model.UserLog;
import com.calbedor.zhoushannews.utils.Util;

import java.util.ArrayList;

public class MainActivity extends ZszsBaseWebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//全面屏，去掉标题和状态栏
		setFullScreen();
		super.onCreate(savedInstanceState);
		// 硬件加速
		setHardWareAccelerated();
		setTanslucentStatus();
		// 设置当前页面路径
		setPageName("welcome");
		//设置延迟加载时间
		setReloadDelay(0);
		//初始化WebView
		initWebView();
		sendlog();
	}

	public void sendlog() {
		//异步提交
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<UserLog> list = new ArrayList<>();
				// The first-access flag is set before the upload and whatever its outcome, so an
				// install log lost to a failed upload is not sent again; the install log always
				// precedes the access log in the list.
				if(Util.isFirstAccessApp(MainActivity.this)){
					Util.debug("第一次访问");
					list.add(UserLog.getInstallAppLog());
					Util.setFirstAceessFlag(MainActivity.this);
				}
				list.add(UserLog.getAccessAppLog());
				Api.sendUserLogs(list);
			}
		}).start();
	}

}
