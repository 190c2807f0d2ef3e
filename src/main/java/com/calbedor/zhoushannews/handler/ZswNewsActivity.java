/*
 * Shows a news web page in the SDK WebView and sets it up from Intent extras ("url", "title",
 * "desc", "pic", "hiddentitlebar", "launcherbyurlscheme"). initView reads these extras, sends a
 * read-news log, wires the top bar buttons, and installs the chrome and page clients. It registers
 * the JS bridge only when Util.is_url_from_zsw accepts the start URL, and then loads that URL. The
 * bar title comes from the intent, or after loading from a bridge callback or the WebView's own
 * title. Resume, pause and destroy are forwarded to the webView, and all injected script goes
 * through webviewRunJs.
 */
package com.calbedor.zhoushannews.handler;

import android.annotation.SuppressLint;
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

/**
 * 新闻页面
 */

public class ZswNewsActivity extends BaseActivity {

    //页面标题
    private TextView titleTextView;
    /**
     * pageTitle is seeded from the "title" extra and replaced by the web page title when it starts
     * empty; documentTitle is only read and written through its accessors.
     */
    private String pageTitle,documentTitle;
    //页面URL;
    private String url;
    //当前视频地址
    private String currentVideoUrl;
    //是否隐藏标题栏
    private boolean isHiddenTitleBar;
    //是否是通过URL启动
    private boolean isLauncherByUrlScheme;
    //分享时用到的参数
    private String pic,description;

    /**
     * Assigned in initView, so every lifecycle override below depends on onCreate having run
     * initView first.
     */
    private WebView webView;
    //顶部按钮
    private LinearLayout leftMenuButton, rightMenuButton;
    //Js接口对象
    private ZszsJsToNative jsToNative;
    //主容器
    private FrameLayout MainContainer;
    private RelativeLayout topBar;
    private LinearLayout WebViewBox;

    /**
     * Replaced with a new instance on every right-button tap, so closeRightButtonClickView
     * dismisses only the most recent popup.
     */
    private OutLinkBottomView BottomView;//底部自定义view
    /**
     * Parsed from the start URL by Util.parseZswNewsID and sent with every read log.
     */
    private int newsID;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView resolves every view with
        // findViewById.
        setContentView(R.layout.activity_zsw_news);
        StatusBarUtil.setStatusBarMode(this, true, R.color.defaultActionBarColor);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.debug("webView resume");
        // Forwarding the lifecycle lets the WebView resume what it paused in onPause, such as
        // timers and media.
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
        // Back first walks the WebView's history and only closes the activity when no earlier page
        // is left.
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
        // The WebView is destroyed before super.onDestroy, while the activity's views still exist.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for configuration changes the activity declares it handles. The rotation
        // forced in onShowCustomView arrives here, and each branch clears the opposite flag so
        // that only one fullscreen flag is ever set.
        int orientation = newConfig.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // 竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // 横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        MainContainer = findViewById(R.id.zswNewsMainContainer);
        WebViewBox = findViewById(R.id.zswNewsWebViewBox);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        description = intent.getStringExtra("desc");
        pic = intent.getStringExtra("pic");
        // Only the exact string "1" hides the bar; a missing extra gives false.
        isHiddenTitleBar = "1".equals(intent.getStringExtra("hiddentitlebar"));

        // The null check keeps equals from being called on an absent extra; absent means the page
        // was opened from inside the app.
        if (intent.getStringExtra("launcherbyurlscheme")!=null) {
            isLauncherByUrlScheme = intent.getStringExtra("launcherbyurlscheme").equals("1");
            if(isLauncherByUrlScheme)
                Util.debug("is launche by url scheme");
            else
                Util.debug("is launche by app inside");
        }else {
            isLauncherByUrlScheme = false;
        }

        Util.debug("open news : "+ getPageTitle() + " url: "+ getUrl());

        // The id is parsed before the first sendlog so the opening log carries it.
        setNewsID(Util.parseZswNewsID(getUrl()));
        sendlog();

        // region 顶部栏设置
        leftMenuButton = findViewById(R.id.zswNewsLeftMenu);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightMenuButton = findViewById(R.id.zswNewsRightMenu);
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightButtonClickView();
            }
        });

        titleTextView = findViewById(R.id.zswNewsTitle);
        // An empty title leaves the layout's default text, and onPageFinished later tries to fill
        // it from the page.
        if(!pageTitle.isEmpty())
           titleTextView.setText(pageTitle);

        topBar = findViewById(R.id.zswNewsTopBar);
        if(isHiddenTitleBar)
            topBar.setVisibility(View.GONE);

        //endregion

        //region webView设置
        webView = findViewById(R.id.zswNewsWebView);
        //滚动条不覆盖在内容上
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollbarOverlay(false);
        //禁用滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required both for the bridge and for every snippet run through
        // webviewRunJs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        //排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //页面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // Handles HTML5 fullscreen video by swapping the page for the player view inside
        // MainContainer.
        webView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Util.debug("on show custom view：enter full screen");
                // While a custom view is already shown, a second request is refused at once
                // through its callback, so only one player view exists.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                // The player view replaces the top bar and web container, and forcing landscape
                // triggers onConfigurationChanged, which adds the FULLSCREEN flag.
                MainContainer.addView(mCustomView);
                mCustomViewCallback = callback;
                topBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                WebViewBox.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                Util.debug("on hide custom view：cancle full screen");
                // The page views are made visible before the null check, so they come back even if
                // no custom view was recorded.
                WebViewBox.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                MainContainer.removeView(mCustomView);
                // The saved callback is notified and mCustomView cleared so the next
                // onShowCustomView is accepted; forcing portrait then removes the fullscreen flag.
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }


        });
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.debug("page start");
                // On each navigation, passes jsToNative (null unless regWebViewJsInterface ran),
                // the start URL and the target URL to ZszsJsToNative.exposeTo, then returns the
                // default decision.
                ZszsJsToNative.exposeTo(view, jsToNative, getUrl(), url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Builds a script declaring AppInfo from the platform, the app versionName and
                // Build.VERSION.RELEASE. It is injected after every page finish so page scripts
                // can read it.
                String appInfoJs = "const AppInfo={\"platform\":\"android\", " +
                        "\"appversion\":\"" + Util.getVersionInfo(ZswNewsActivity.this).versionName + "\", " +
                        "\"sysversion\":\"" + Build.VERSION.RELEASE + "\"}";
                webviewRunJs(appInfoJs);

                //页面加载完成的时候发现标题为空则执行js读取
                if(getPageTitle().isEmpty()) {
                    if (jsToNative != null && ZszsJsToNative.isTrustedPage(getUrl(), url)) {
                        webviewRunJs("zszs_android.GetWebTitle(document.title);");
                    } else {
                        String webTitle = view.getTitle();
                        if (webTitle != null && !webTitle.isEmpty()) {
                            setPageTitle(webTitle);
                            titleTextView.setText(webTitle);
                        }
                    }
                }

                // A second read log is sent for every finished load, in addition to the one sent
                // when the activity opens.
                sendlog();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests that Util.isAppPlugJS matches get an empty JavaScript body instead of a
                // network fetch; the overload below applies the same rule to request objects.
                if (Util.isAppPlugJS(url)) {
                    ByteArrayInputStream emptyContent = new ByteArrayInputStream("".getBytes());
                    return new WebResourceResponse("application/x-javascript", "UTF-8", emptyContent);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Util.debug("should intercept rq => "+ request.getUrl());
                String url = request.getUrl().toString();
                if (Util.isAppPlugJS(url)) {
                    Util.debug("拦截 " + url);
                    ByteArrayInputStream emptyContent = new ByteArrayInputStream("".getBytes());
                    return new WebResourceResponse("application/x-javascript", "UTF-8", emptyContent);
                }

                // .mp4 requests are only logged and still pass through to the default handling.
                if(url.endsWith(".mp4")){
                    Util.debug("fint video " + url);
                }

                return super.shouldInterceptRequest(view, request);
            }

        });

        //注册暴露给H5的接口
        if(Util.is_url_from_zsw(this.url)){
            Util.debug("注册JS接口");
            regWebViewJsInterface();
        }

        webView.loadUrl(url);

        //禁止长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);



        //endregion
    }

    public void regWebViewJsInterface(){
        // The handler routes bridge calls from the page back to this activity.
        jsToNative = new ZszsJsToNative(this,new ZszsJsToNativeHandler(this,webView) {
            @Override
            public void onGoToMainTabNews(long delay) {

            }

            @Override
            public void onPageRefresh() {
                super.onPageRefresh();
                // A refresh requested by the page is done as a JavaScript reload of the current
                // document.
                ZswNewsActivity.this.webviewRunJs("location.reload()");
            }

            @Override
            public void onClosePage(long delay) {

                // A delay of 0 closes at once; otherwise the finish is posted to run after delay
                // milliseconds.
                if (delay == 0) {
                    ZswNewsActivity.this.finish();
                } else {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ZswNewsActivity.this.finish();
                        }
                    }, delay);//延迟关闭页面
                }
            }
            @Override
            public void onGetWebTitle(String webTitle) {
                super.onGetWebTitle(webTitle);

                // An empty reported title is ignored, so any title already shown stays.
                if(webTitle.isEmpty()){
                    return;
                }

                ZswNewsActivity.this.setPageTitle(webTitle);
                ZswNewsActivity.this.titleTextView.setText(webTitle);
            }
        });
        // The bridge is exposed to page scripts under ZszsJsToNative.JSInterfaceName.
        webView.addJavascriptInterface(jsToNative, ZszsJsToNative.JSInterfaceName);
    }

    //关闭自定义按钮组件
    public void closeRightButtonClickView() {
        if (BottomView != null) {
            BottomView.dismiss();
        }
    }

    //输出自定义组件
    public void showRightButtonClickView() {
        Util.debug("点击右侧顶部按钮，弹出自定义框");
        // Each tap builds a new OutLinkBottomView, shows it with XPopup, and each button handler
        // dismisses it after acting.
        BottomView = new OutLinkBottomView(ZswNewsActivity.this);
        //绑定按钮事件
        BottomView.setHandler(new IOnOutLinkBottomHandler() {
            @Override
            public void OnClickShareButon() {
                // Sharing uses the start URL and the title, description and picture from the
                // intent, with the title possibly updated from the page.
                ShareUtils.Share(ZswNewsActivity.this, getUrl(), getPageTitle(), getDescription(), getPic());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickOpenInWebButton() {
                openInSystemBrower(getUrl());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickCopyLinkButton() {
                copyLink(getUrl());
                closeRightButtonClickView();
            }

            @Override
            public void OnClickRefreshButton() {
                // The page is reloaded through script and a confirmation alert is shown right
                // away, without waiting for the load.
                webviewRunJs("location.reload()");
                Util.alert(ZswNewsActivity.this,"刷新成功");
                closeRightButtonClickView();
            }
        });
        new XPopup.Builder(this)
                .asCustom(BottomView)
                .show();
    }

    public void webviewRunJs(String JsString) {
        // Posting runs the script on the view's thread. The snippet gets the "javascript:" prefix,
        // so "location.reload()" is loaded as "javascript:location.reload()".
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + JsString;
                webView.loadUrl(js);
            }

        });
    }

    public String getPageTitle() {
        return pageTitle;
    }
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
    /**
     * Returns the URL the activity was started with, not the page currently shown after
     * navigation; share, copy, open-in-browser, logs and the trust check all use it.
     */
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
    public boolean isLauncherByUrlScheme() {
        return isLauncherByUrlScheme;
    }
    public void setLauncherByUrlScheme(boolean launcherByUrlScheme) {
        isLauncherByUrlScheme = launcherByUrlScheme;
    }

    /**
     * Sends one read log on a new thread so the network call stays off the UI thread. The id,
     * title and URL are read when the thread runs, so a title set after the call can still be
     * included.
     */
    public void sendlog(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The log holds a single entry built from the news id, the current page title and
                // the start URL.
                UserLog readLog = UserLog.createReadNewsLog(getNewsID(),getPageTitle(),getUrl());
                ArrayList<UserLog> logList = new ArrayList<>();
                logList.add(readLog);
                Api.sendUserLogs(logList);
            }
        }).start();
    }

    public int getNewsID() {
        return newsID;
    }

    public void setNewsID(int newsID) {
        this.newsID = newsID;
    }
}
