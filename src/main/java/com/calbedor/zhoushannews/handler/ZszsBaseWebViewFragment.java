/*
 * A Fragment that embeds the same WebView and sonic-session flow as the Activity version. It
 * inflates its root view once and reuses it, and the host calls initWebView after onCreateView
 * while the fragment is attached. Unlike the Activity, it keeps no init guard, injects no AppInfo,
 * waits one second before reloading by default and only logs close requests from the page.
 * WebViewScrollToTop lets the host scroll the page back to the top smoothly.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.utils.Util;
import com.calbedor.zhoushannews.zszssonic.ZszsSessionCallback;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicEngine;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicSession;

public class ZszsBaseWebViewFragment extends Fragment {

    private String url;
    private String pageName;
    private WebView webView;
    private ZszsSonicSession session;
    /**
     * Defaults to one second, so after ready or cached HTML is shown the session reload waits 1000
     * ms.
     */
    private int reloadDelay = 1;
    /**
     * Cached across onCreateView calls, so the same WebView and its loaded page are returned when
     * the fragment's view is recreated.
     */
    private View parentView;
    /**
     * Only the accessors touch this flag, and initWebView neither checks nor sets it, so each call
     * repeats the whole setup and registers the bridge again.
     */
    private boolean isInited;
    private ZszsJsToNative jsToNative;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only the first time, and later calls return the cached view.
        if (parentView == null){
            parentView = inflater.inflate(R.layout.fragment_zszs_base_web_view, container, false);
        }

        return parentView;
    }


    public ZszsBaseWebViewFragment() {


    }

    public void initWebView() {

        // url must be non-null, and an empty url stops setup before any view is touched.
        // parentView must already exist, because findViewById is called on it.
        if (this.url.equals("")) return;
        webView = parentView.findViewById(R.id.zszsBasWebVieweFragmentWebView);


        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);



        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true); // 启用js功能
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setSupportZoom(true);

        webViewSettings.setBuiltInZoomControls(true);  //是否支持 Webview 使用其屏幕缩放控件和手势缩放
        webViewSettings.setDisplayZoomControls(false); //是否显示缩放控件 (＋ -)


        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setGeolocationEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        // getActivity must be non-null here, so the fragment has to be attached when initWebView
        // runs.
        String dir = getActivity().getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webViewSettings.setGeolocationDatabasePath(dir);  //设置定位的数据库路径++++

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String measage = consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
                Util.jsdebug(consoleMessage.messageLevel().toString(),measage);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                Util.debug("Location："+origin);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hands the bridge, this page's url and the target url to exposeTo on every
                // navigation before the default handling.
                ZszsJsToNative.exposeTo(view, jsToNative, getUrl(), url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return super.shouldInterceptRequest(view, url);

            }


        });

        //禁止长按
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press suppresses the context menu and text selection.
                return true;
            }
        });
        webView.setLongClickable(false);

        // 注册JS
        regWebViewJsInterface();


        // The url is the session key, and a null result falls back to a plain loadUrl.
        this.session = ZszsSonicEngine.getInstance().getSession(this.url);
        if (this.session == null) {
            webView.loadUrl(url);
        } else {
            this.session.setUserAgentStr(webViewSettings.getUserAgentString());
            this.session.setSessionCallback(new ZszsSessionCallback() {
                @Override
                public void onReady(String html) {
                    webviewLoadHtmlString(html);
                    // With the default delay the reload runs 1000 ms after the HTML is posted.
                    sessionReloadAfterDelay(getReloadDelay());
                }

                @Override
                public void onConnectionError(String err) {
                    Util.debug("connection error");
                }

                @Override
                public void onLoadCache(String html) {
                    webviewLoadHtmlString(html);
                    sessionReloadAfterDelay(getReloadDelay());
                }

                @Override
                public void onTemplateChange(String html) {
                    Util.debug("[sonic] load html from net on template change");
                    webviewLoadHtmlString(html);
                }

                @Override
                public void onDataChange(JSONObject jsonObject) {

                    Util.debug("[sonic] load html from net on data change");
                    // Same diff script as the Activity uses. "{title}" updates document.title,
                    // other keys such as "{list}" replace the innerHTML of the element with that
                    // id, and missing elements are logged.
                    String tmpDataReplaceScript = "(function(){var diffData=" + jsonObject.toJSONString() + ";" +
                            "for(var k in diffData){" +
                            "var key=k.replace('{','').replace('}','');" + "if(key=='title'){"
                            + "var title=diffData[k].replace('<title>','').replace('</title>','');" +
                            "document.title=title" + "}else{" +
                            "var obj=document.getElementById(key);" +
                            "if(obj){obj.innerHTML=diffData[k]}else{"
                            + "console.log('#'+key+' is null, can not replace data')" +
                            "}" +
                            "}" +
                            "}" +
                            "})" +
                            "();";
                    webviewRunJs(tmpDataReplaceScript);
                }

                @Override
                public void onPageNotChange() {
                    Util.debug("[sonic] load html from net on page no change");
                }

                @Override
                public void onCacheIsNotExists() {
                    // No cache exists, so the session reloads immediately.
                    sessionReloadAfterDelay(0);
                }
            });

            // Started only after the callback is attached, so no result is dropped.
            this.session.ready();
        }


        CheckApiUserAgent();
    }

    public void regWebViewJsInterface() {
        // The bridge and its handler receive the hosting Activity, so Activity-level actions from
        // the page act on it rather than on this fragment.
        this.jsToNative = new ZszsJsToNative(getActivity(), new ZszsJsToNativeHandler(getActivity(), webView) {

            @Override
            public void onPageRefresh() {
                super.onPageRefresh();
                // Refresh reloads the page itself when there is no session, and reloads the
                // session otherwise.
                if (getSession() == null) {
                    webviewRunJs("location.reload()");
                } else {
                    getSession().reload();
                }
            }

            @Override
            public void onClosePage(long delayClose) {
                // super is not called, so a close request only logs the delay and the fragment
                // stays shown.
                Util.debug("colse page delay "+delayClose);
            }
        });
        webView.addJavascriptInterface(this.jsToNative, ZszsJsToNative.JSInterfaceName);
    }

    // 设置API的全局UG
    public void CheckApiUserAgent() {
        // Fills the global API user agent only while it is still empty.
        if (Api.getApiUsetagent().equals("")) {
            Util.debug("检测获取全局 ug " + webView.getSettings().getUserAgentString());
            Api.setApiUsetagent(webView.getSettings().getUserAgentString());
        }
    }

    // 指定时间重新加载
    public void sessionReloadAfterDelay(int delayNum) {

        // Public so the host can force a reload. The delay is in seconds, so 2 waits 2000 ms, and
        // 0 reloads on the current thread.
        if (this.session == null) return;
        if (delayNum == 0) {
            this.session.reload();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.debug("开始网络请求" +session.getUrl());
                    session.reload();
                }
            }, delayNum * 1000);
        }

    }

    // 执行js 指令
    public void webviewRunJs(final String jsString) {
        // Posted to the WebView's own thread and run as a javascript: URL.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String cmd = "javascript:" + jsString;
                webView.loadUrl(cmd);
            }
        });
    }

    public void webviewLoadHtmlString(final String htmlString) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Uses url as the base so relative paths in the HTML resolve against the page
                // address.
                webView.loadDataWithBaseURL(url, htmlString, "text/html", "utf-8", "");
            }
        });
    }

    public void WebViewScrollToTop() {
        if (webView != null) {
            // Each animation frame scrolls up by one fifth of the remaining offset, for example
            // 1000 to 800 to 640, until the offset reads 0. It then calls app.scrollToTop if the
            // page defines app, and an undeclared app throws, which the catch logs.
            String jsScript = "try{(function smoothscroll(){" +
                    "var currentScroll=document.documentElement.scrollTop||document.body.scrollTop;" +
                    "if(currentScroll>0){" +
                    "window.requestAnimationFrame(smoothscroll);" +
                    "window.scrollTo(0,currentScroll-(currentScroll/5))" +
                    "}" +
                    "})();if(app){app.scrollToTop()}}catch(e){console.log(e)};";
            webviewRunJs(jsScript);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;

        // Overwrites url with the address Api derives for the page name.
        this.url = Api.getPageUrl(this.pageName);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public ZszsSonicSession getSession() {
        return session;
    }

    public void setSession(ZszsSonicSession session) {
        this.session = session;
    }

    public int getReloadDelay() {
        return reloadDelay;
    }

    /**
     * Read when each session callback fires, so it must be set before the session reports ready or
     * cached HTML.
     */
    public void setReloadDelay(int reloadDelay) {
        this.reloadDelay = reloadDelay;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        // onCreateView returns this view instead of inflating while it is non-null.
        this.parentView = parentView;
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }


}
