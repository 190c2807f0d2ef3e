/*
 * Default receiver for bridge events from ZszsJsToNative, bound to one WebView. For reply events
 * it takes the page's JavaScript callback string, fills its placeholder ({channels}, {news}, {ads}
 * or {data}) and runs the result in that WebView through webviewRunJs; an empty callback string
 * sends nothing. Going back acts on the WebView directly, and the remaining events are left with
 * empty bodies here.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebView;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ZswNews;
import com.calbedor.zhoushannews.utils.Util;

import java.util.List;

public class ZszsJsToNativeHandler implements IZszsJsToNativeHandler {

    private Context context;
    /**
     * Every reply runs in this WebView, so it must be set before any event arrives; the methods
     * use it without a null check.
     */
    private WebView webView;

    @Override
    public void onGoBack() {
        // Steps back in the page history when there is one; on the first page it only logs.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            Util.debug("webview can't go back");
        }
    }

    @Override
    public void onMainChannelColumsChange() {
        // 首页栏目发生变化
    }

    @Override
    public void onPageRefresh() {
        // 页面刷新
    }

    @Override
    public void onClosePage(long millSeconds) {
        // 页面按时间关闭
    }

    @Override
    public void onGoToMainTabNews(long millSeconds) {
        // 跳转到首页新闻
    }

    /**
     * An empty callback string means the page wants no reply; a null one throws at isEmpty.
     */
    @Override
    public void onConfirm(final String jsCallBack) {
        // 确认框已确认
        if(!jsCallBack.isEmpty()) {
            webviewRunJs(jsCallBack);
        }
    }

    @Override
    public void onSheetConfirm(int position, String text, final String jsCallBack) {
        // 底部菜单点击
        if(!jsCallBack.isEmpty()) {
            webviewRunJs(jsCallBack);
        }
    }

    @Override
    public void onGetAllChannels(final String jsCallBack, List<Channel> channels) {
        // 获取所有栏目列表
        if(!jsCallBack.isEmpty()) {
            // Channels are serialized with fastjson and pasted in place, so "show({channels})"
            // with two channels becomes "show([{...},{...}])". The placeholder must therefore sit
            // where a JavaScript expression is allowed.
            webviewRunJs(jsCallBack.replace("{channels}", JSON.toJSONString(channels)));
        }
    }

    @Override
    public void onSetNewsViewPagerCanScroll(boolean canScroll) {
        // 设置首页 topTab 是否可以滚动
    }

    @Override
    public void onGetZswNews(List<ZswNews> zswNews, final String jsCallBack) {
        // 获取舟山主站新闻
        if(!jsCallBack.isEmpty()) {
            webviewRunJs(jsCallBack.replace("{news}", JSON.toJSONString(zswNews)));
        }
    }

    @Override
    public void onGetZswNewsJson(String newsJson, final String jsCallBack) {
        if(!jsCallBack.isEmpty()) {
            // newsJson is inserted verbatim, so it must already be valid JavaScript at the
            // placeholder's position.
            webviewRunJs(jsCallBack.replace("{news}", newsJson));
        }
    }

    @Override
    public void onGetZswAdsJson(String adsJson, final String jsCallBack) {
        if(!jsCallBack.isEmpty()) {
            webviewRunJs(jsCallBack.replace("{ads}", adsJson));
        }
    }

    @Override
    public void onAppGet(String data, final String callBack) {
        if(callBack.isEmpty()) {
            return;
        }

        // A failed AppGet arrives with data "", so "done('{data}')" becomes "done('')".
        webviewRunJs(callBack.replace("{data}", data));
    }

    @Override
    public void onGetWebTitle(String title) {

    }

    @Override
    public void onGetDocumentTitle(String title) {

    }

    private void webviewRunJs(final String jsString) {
        // loadUrl is posted to the view's message queue because replies can arrive off the UI
        // thread, such as from bridge calls. The javascript: prefix makes the view evaluate the
        // string in the current page instead of navigating away.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String postUrl = "javascript:" + jsString;
                webView.loadUrl(postUrl);
            }
        });
    }

    public ZszsJsToNativeHandler(Context context, WebView webView) {
        this.setContext(context);
        this.setWebView(webView);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
