/*
 * Hosts an in-app browser for a link handed over in intent extras, with a top bar (close and
 * menu), a bottom popup menu and full-screen video support. initView reads the extras, wires the
 * views and configures the WebView. It installs a chrome client for console logging and
 * full-screen video, and a web client that tracks the current URL, injects an AppInfo object,
 * fetches the page title, sends a user log and blanks app plug-in script requests. It registers
 * the JS bridge only for URLs passing Util.is_url_from_zsw, then loads the page. The activity
 * lifecycle and the back key are forwarded to the WebView.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.customview.IOnOutLinkBottomHandler;
import com.calbedor.zhoushannews.customview.OutLinkBottomView;
import com.calbedor.zhoushannews.model.UserLog;
import com.calbedor.zhoushannews.utils.ShareUtils;
import com.calbedor.zhoushannews.utils.StatusBarUtil;
import com.calbedor.zhoushannews.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class OutLinkActivity extends BaseActivity {
    /**
     * Launch URL from the "url" extra; it stays fixed during browsing and is the reference URL for
     * the bridge checks and the user log.
     */
    private String url;
    /**
     * Starts as the "title" extra and is replaced by the loaded page's title; sendlog reports it.
     */
    private String pageTitle;
    private LinearLayout leftMenuButton;
    private LinearLayout rightMenuButton;
    private RelativeLayout topBar;
    private TextView titleTextView;
    private WebView webView;
    private FrameLayout outLinkMainContainer;
    private LinearLayout outLinkWebViewBox;
    private String documentTitle;
    private boolean isHiddenTitleBar;//是否隐藏标题栏
    /**
     * Picture link passed to ShareUtils.Share from the share button.
     */
    private String pic;//连接配图
    private String description;//链接描述

    /**
     * Tracks the URL the user navigated to (set in shouldOverrideUrlLoading), so share,
     * open-in-browser and copy act on that page rather than the launch URL.
     */
    private String currentUrl;
    private String currentTitle;
    private String currentDesc;

    private boolean isLauncherByUrlScheme;//是否是外部唤起APP
    private OutLinkBottomView outLinkBottomView;
    /**
     * Stays null unless regWebViewJsInterface ran, which onPageFinished checks before asking the
     * page for its title through the bridge.
     */
    private ZszsJsToNative jsToNative;

    private String currentVideoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_link);
        //设置状态栏色值
        StatusBarUtil.setStatusBarMode(this, true, R.color.outlinktActionBarColor);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.debug("webView resume");
        // Forwards the activity lifecycle to the WebView, pairing with webView.onPause in onPause.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.debug("webView pause");
        webView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            Util.debug("webView go back");
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Util.debug("webView destory");
        // The WebView is destroyed before super.onDestroy, and nothing may touch webView after
        // this.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Mirrors the orientation the video handlers request: landscape adds FLAG_FULLSCREEN to
        // hide the status bar, and portrait restores it; other orientations change nothing.
        super.onConfigurationChanged(config);
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT /*竖直*/:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE /*水平*/:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * Order matters: extras are read before the views use them, and both clients and the JS bridge
     * are installed before loadUrl so the first page already gets them.
     */
    public void initView() {
        outLinkMainContainer = findViewById(R.id.outLinkMainContainer);
        outLinkWebViewBox = findViewById(R.id.outLinkWebViewBox);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        currentUrl = url;
        pageTitle = intent.getStringExtra("title");
        currentTitle = pageTitle;
        description = intent.getStringExtra("desc");
        currentDesc = description;
        pic = intent.getStringExtra("pic");
        // The caller must supply "hiddentitlebar"; only "1" hides the top bar.
        isHiddenTitleBar = intent.getStringExtra("hiddentitlebar").equals("1");
        // Unlike hiddentitlebar, this extra is optional: absent or anything but "1" means the app
        // was opened from inside.
        if (intent.getStringExtra("launcherbyurlscheme") != null) {
            isLauncherByUrlScheme = intent.getStringExtra("launcherbyurlscheme").equals("1");
            if (isLauncherByUrlScheme) {
                Util.debug("is launche by url scheme");
            } else {
                Util.debug("is launche by app inside");
            }
        } else {
            isLauncherByUrlScheme = false;
        }

        leftMenuButton = findViewById(R.id.outLinkLeftMenu);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightMenuButton = findViewById(R.id.outLinkRightMenu);
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightButtonClickView();
            }
        });
        titleTextView = findViewById(R.id.outLinkTitle);
        // Requires the "title" extra to be present; an empty title leaves the layout's text until
        // the page reports its own.
        if (!pageTitle.isEmpty()) {
            titleTextView.setText(pageTitle);
        }
        topBar = findViewById(R.id.outLinkTopBar);
        if (isHiddenTitleBar) {
            topBar.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.outLinkWebView);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the hosted pages, and wide viewport with overview
        // mode makes wide pages fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            // mCustomView and its callback hold the single full-screen view the engine handed
            // over; null means no video is in full screen.
            private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
            private View mCustomView;

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String debugMsg = consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
                Util.jsdebug(consoleMessage.messageLevel().toString(), debugMsg);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                Util.debug("on show custom view：enter full screen");
                // Only one full-screen view is kept: a second request is refused at once by
                // telling the engine it was hidden.
                if (mCustomView != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                // The video view goes into the root container while the bar, WebView and its box
                // are hidden; onHideCustomView undoes each step.
                outLinkMainContainer.addView(mCustomView);
                mCustomViewCallback = customViewCallback;
                topBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                outLinkWebViewBox.setVisibility(View.GONE);
                //全屏播放 并且横屏播放
                OutLinkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                Util.debug("on hide custom view：cancle full screen");
                // Web UI is restored before the null check, so leaving full screen shows the page
                // again even if no custom view was recorded.
                outLinkWebViewBox.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                outLinkMainContainer.removeView(mCustomView);
                // The engine is told the view is gone before the field is cleared, and portrait is
                // requested again, which onConfigurationChanged turns into leaving full-screen
                // mode.
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                OutLinkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Only logs the origin; whether access is granted is left to the default
                // behaviour.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                Util.debug("Location：" + origin);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records every navigation target for the menu actions, then lets
                // ZszsJsToNative.exposeTo act on the bridge (possibly null) given the launch URL
                // and the new URL.
                setCurrentUrl(url);
                ZszsJsToNative.exposeTo(view, jsToNative, getUrl(), url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Util.debug("page start " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Util.debug("page finish " + url);
                Util.debug("注入APP信息");
                // Declares a global AppInfo in the page holding "android", the app version name
                // and the Android release, so page scripts can read the host details.
                String appInfoPlugIn = "const AppInfo={\"platform\":\"android\", \"appversion\":\"" + Util.getVersionInfo(OutLinkActivity.this).versionName + "\", \"sysversion\":\"" + Build.VERSION.RELEASE + "\"}";
                webviewRunJs(appInfoPlugIn);
                //获取网站标题
                if (jsToNative != null && ZszsJsToNative.isTrustedPage(getUrl(), url)) {
                    webviewRunJs("zszs_android.GetWebTitle(document.title);");
                } else {
                    String title = view.getTitle();
                    if (title != null && !title.isEmpty()) {
                        setPageTitle(title);
                        titleTextView.setText(title);
                    }
                }

                //上报用户行为
                sendlog();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests matched by Util.isAppPlugJS get an empty JavaScript response, so that
                // script never loads from the network; both overloads apply the same rule for the
                // two callback signatures.
                if (Util.isAppPlugJS(url)) {
                    ByteArrayInputStream emptyContent = new ByteArrayInputStream("".getBytes());
                    return new WebResourceResponse("application/x-javascript", "UTF-8", emptyContent);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (Util.isAppPlugJS(url)) {
                    ByteArrayInputStream emptyContent = new ByteArrayInputStream("".getBytes());
                    return new WebResourceResponse("application/x-javascript", "UTF-8", emptyContent);
                } else {
                    //如果是抓取视频地址
                    if (url.endsWith(".mp4")) {
                        Util.debug("find video " + url);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        // The bridge is only exposed when the launch URL passes this check; for other links
        // jsToNative stays null.
        if (Util.is_url_from_zsw(url)) {
            //注册JS接口
            Util.debug("注册JS接口");
            regWebViewJsInterface();
        }

        //加载网页
        webView.loadUrl(url);

        // Consuming long presses keeps the WebView's long-press behaviour from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }


    /**
     * 上传用户日志
     */
    public void sendlog() {
        // Runs on a new thread because Api.sendUserLogs is a network call; each call sends a
        // one-entry list built from the current page title and the launch URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UserLog> logs = new ArrayList<>();
                UserLog currentLog = UserLog.createOpenOutLinkLog(getPageTitle(), getUrl());
                logs.add(currentLog);
                Api.sendUserLogs(logs);
            }
        }).start();
    }

    /**
     * 注册WebView的JS接口
     */
    public void regWebViewJsInterface() {
        // Handles calls from page scripts; each override adapts a bridge command to this activity.
        ZszsJsToNativeHandler handler = new ZszsJsToNativeHandler(this, webView) {
            @Override
            public void onGoToMainTabNews(long delay) {
                //隐藏，不处理
            }

            @Override
            public void onPageRefresh() {
                super.onPageRefresh();
                webviewRunJs("location.reload()");
            }

            @Override
            public void onClosePage(long delay) {
                Util.debug("colse page delay " + delay);
                // The delay is in milliseconds: 0 closes at once, and any other value posts finish
                // on a Handler, for example 500 closes half a second later.
                if (delay == 0) {
                    Util.debug("colse page delay right now");
                    finish();
                } else {
                    Util.debug("colse page delay in delay => " + delay);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, delay);
                }
            }

            @Override
            public void onGetWebTitle(String title) {
                super.onGetWebTitle(title);
                // Empty titles are ignored so the bar keeps its last text; a null title is not
                // expected here.
                if (title.isEmpty()) {
                    return;
                }

                setPageTitle(title);
                titleTextView.setText(title);
            }
        };

        //设置JS回调接口
        jsToNative = new ZszsJsToNative(OutLinkActivity.this, handler);
        //注册JS通讯接口
        webView.addJavascriptInterface(jsToNative, ZszsJsToNative.JSInterfaceName);
    }

    /**
     * 关闭右上角点击之后的自定义框
     */
    public void closeRightButtonClickView() {
        // Nothing happens if the popup was never opened.
        if (outLinkBottomView != null) {
            outLinkBottomView.dismiss();
        }
    }

    public void showRightButtonClickView() {
        Util.debug("点击右侧顶部按钮，弹出自定义框");
        // A fresh popup is built on each tap; the field keeps the latest one so
        // closeRightButtonClickView can dismiss it.
        outLinkBottomView = new OutLinkBottomView(this);
        outLinkBottomView.setHandler(new IOnOutLinkBottomHandler() {
            @Override
            public void OnClickShareButon() {
                // 分享
                ShareUtils.Share(OutLinkActivity.this, getCurrentUrl(), getCurrentTitle(), getDescription(), getPic());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickOpenInWebButton() {
                // 系统浏览器打开
                openInSystemBrower(getCurrentUrl());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickCopyLinkButton() {
                // 复制链接
                copyLink(getCurrentUrl());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickRefreshButton() {
                // 刷新页面
                webviewRunJs("location.reload()");
                // The message appears right after the reload is requested, not after the page
                // finishes loading.
                Util.alert(OutLinkActivity.this, "刷新成功");
                closeRightButtonClickView();
            }
        });
        new XPopup.Builder(this)
                .asCustom(outLinkBottomView)
                .show();
    }

    /**
     * 执行JavaScript
     *
     * @param jsString JS脚本内容
     */
    public void webviewRunJs(final String jsString) {
        // Posted to the WebView so the script runs on its UI thread whichever thread calls;
        // "location.reload()" is loaded as "javascript:location.reload()".
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + jsString;
                webView.loadUrl(js);
            }
        });
    }

    /**
     * 获取页面标题
     */
    public void getWebViewTitle() {
        webView.getTitle();
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public boolean isHiddenTitleBar() {
        return isHiddenTitleBar;
    }

    public void setHiddenTitleBar(boolean hiddenTitleBar) {
        isHiddenTitleBar = hiddenTitleBar;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Called from shouldOverrideUrlLoading on each navigation.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public String getCurrentDesc() {
        return currentDesc;
    }

    public void setCurrentDesc(String currentDesc) {
        this.currentDesc = currentDesc;
    }

    public boolean isLauncherByUrlScheme() {
        return isLauncherByUrlScheme;
    }

    public void setLauncherByUrlScheme(boolean launcherByUrlScheme) {
        isLauncherByUrlScheme = launcherByUrlScheme;
    }
}
