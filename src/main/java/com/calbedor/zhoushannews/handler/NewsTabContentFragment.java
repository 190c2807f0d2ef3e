/*
 * Shows one news tab as a web page inside a fragment. The URL is set before the view is created.
 * initView configures the WebView and then either loads that URL directly or asks a session from
 * ZszsSonicEngine for the page. Session callbacks feed HTML or data diffs into the WebView and
 * schedule a later reload. addJSInterface then exposes a JavaScript bridge whose refresh handler
 * goes back through the same session when one exists.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.utils.Util;
import com.calbedor.zhoushannews.zszssonic.ZszsSessionCallback;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicEngine;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicSession;

public class NewsTabContentFragment extends Fragment {

    private View view;
    private FrameLayout mainContainer;
    private LinearLayout webViewBox;
    private ZszsJsToNative jsToNative;
    private String url;
    private WebView webView;
    private ZszsSonicSession session;
    private String sessionID;
    /**
     * Seconds to wait before a cached or prepared page is refreshed from the network;
     * sessionReloadAfterDelay turns 3 into a 3000 ms post.
     */
    private int reloadDelay = 3;
    private String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // title and url must already be set, normally through NewsTabContentFragmentPool, because
        // initView reads url when it loads the page.
        Util.debug("重新渲染页面 " + this.title + " " + this.url);
        view = inflater.inflate(R.layout.fragment_news_tab_content,container,false);
        // initView runs only after inflation, because it looks up its views inside the inflated
        // layout.
        initView();
        return view;
    }


    public void initView(){
        mainContainer = view.findViewById(R.id.tabNewsMainContainer);
        webViewBox = view.findViewById(R.id.tabNewsWebViewBox);
        webView = view.findViewById(R.id.tabNewsTabWebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // set web view
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // support zoom
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reads jsToNative at the time of the click, so it sees the bridge object that
                // addJSInterface assigns after this client is installed.
                ZszsJsToNative.exposeTo(view, jsToNative, getUrl(), url);
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
        // When the engine returns no session the page is loaded plainly, and later refreshes use
        // location.reload() in the page.
        session = ZszsSonicEngine.getInstance().getSession(this.url);
        if(session == null){
            webView.loadUrl(this.url);
        } else {
            // The session is given the WebView's own user agent before ready() is called.
            session.setUserAgentStr(webSettings.getUserAgentString());
            session.setSessionCallback(new ZszsSessionCallback() {
                @Override
                public void onReady(String htmlContent) {
                    Util.debug("session load html form memcache");
                    webviewLoadHtmlString(htmlContent);
                    // A prepared page is shown at once, then a network reload is started after
                    // reloadDelay seconds.
                    sessionReloadAfterDelay(reloadDelay);
                }

                @Override
                public void onConnectionError(String err) {
                    Util.debug("connection error");
                }

                @Override
                public void onLoadCache(String htmlContent) {
                    Util.debug("load html from cache");
                    webviewLoadHtmlString(htmlContent);
                    sessionReloadAfterDelay(reloadDelay);
                }


                @Override
                public void onTemplateChange(String htmlContent) {
                    Util.debug("load html from net on template change");
                    // No delayed reload follows here, unlike onReady and onLoadCache.
                    webviewLoadHtmlString(htmlContent);
                }

                @Override
                public void onDataChange(JSONObject jsonData) {
                    Util.debug("load html from net on data change");
                    // Patches the current page in place: each key has its braces stripped and is
                    // used as an element id. For example, {"{title}":"Hi"} sets the innerHTML of
                    // the element with id "title" to "Hi".
                    String js = "(function () {\n" +
                            "    var diffData = " + jsonData.toJSONString() +";\n"+
                            "    for (var k in diffData) {\n" +
                            "        var key = k.replace('{', '').replace('}', '');\n" +
                            "        document.getElementById(key).innerHTML = diffData[k];\n" +
                            "    }\n" +
                            "})()\n";
                    webviewRunJs(js);
                }

                @Override
                public void onPageNotChange() {
                    Util.debug("load html from net on page no change");
                }

                @Override
                public void onCacheIsNotExists() {
                    // With nothing cached there is nothing to show first, so the network reload
                    // starts immediately.
                    sessionReloadAfterDelay(0);
                }
            });
            // ready() is called only after the callback is attached, so the session has a target
            // for its results.
            session.ready();
        }
        // The bridge is added after the load has been started, so it is registered on the same
        // WebView under ZszsJsToNative.JSInterfaceName.
        addJSInterface();

    }


    public void addJSInterface(){
        jsToNative = new ZszsJsToNative(getContext(),new ZszsJsToNativeHandler(getActivity(), webView){
            @Override
            public void onPageRefresh() {
                super.onPageRefresh();
                Util.debug("js handler refresh page");
                // Refreshes the same way the page was loaded: a plain page reloads through
                // JavaScript, and a session page is fetched again by the session.
                if(getSession() == null){
                    webviewRunJs("location.reload()");
                } else {
                    getSession().reload();
                }
            }

            @Override
            public void onClosePage(long delayTimeLong) {

            }

            @Override
            public void onGoToMainTabNews(long millSeconds) {

            }

            @Override
            public void onGoBack() {

            }
        });
        webView.addJavascriptInterface(jsToNative, ZszsJsToNative.JSInterfaceName);
    }

    private void sessionReloadAfterDelay(int delay) {
        // Does nothing for plainly loaded pages.
        if(session == null){
            return;
        }
        if (delay == 0) {
            session.reload();
        } else {
            Util.debug("一秒后开始执行网络家在，避免IO堵塞");
            // The Handler uses the looper of the calling thread, and the Runnable reads the
            // session field when it fires, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.debug("开始网络请求" + session.getUrl());
                    session.reload();
                }
            },delay * 1000);

        }
    }

    private void webviewRunJs(String js){
        // Posting to the WebView moves the call onto its UI thread, because session callbacks may
        // arrive from other threads. The javascript: prefix runs the script in the current page.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String jsUrl = "javascript:" + js;
                Util.debug("更新JS" + jsUrl);
                webView.loadUrl(jsUrl);
            }
        });
    }

    private void webviewLoadHtmlString(String content) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Passing url as the base URL makes relative links and resources in the HTML
                // resolve against the tab's real address.
                webView.loadDataWithBaseURL(url, content, "text/html",  "utf-8", "");
            }
        });
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSessionID(String sessionID){
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public ZszsSonicSession getSession() {
        return session;
    }

    public void setSession(ZszsSonicSession session) {
        this.session = session;
    }
}
