/*
 * Web screen for the page named channels: after the base onCreate it turns on a translucent status
 * bar, sets a zero reload delay and then initialises the web view.
 */
package com.calbedor.zhoushannews.handler;

import android.os.Bundle;

public class CustomChannelActivity extends ZszsBaseWebViewActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置半透明
        setTanslucentStatus();

        //设置pagename
        this.setPageName("channels");

        //设置重新加载时间
        this.setReloadDelay(0);


        //初始化控件
        initWebView();

    }

}
