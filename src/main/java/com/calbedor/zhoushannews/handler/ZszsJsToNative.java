/*
 * Exposes native Android features to web pages as the JavaScript object window.zszs_android. Each
 * @JavascriptInterface method either acts directly (toasts, XPopup dialogs, starting activities,
 * logging, channel changes through DBUtils, sharing) or hands a result to the
 * ZszsJsToNativeHandler held in the handler field. Callback-style methods receive a JavaScript
 * snippet from the page and pass it to the handler, unchanged or with placeholders filled, leaving
 * the handler to run it. Every handler call is skipped while the handler is null, so native
 * effects still happen but the page gets no reply. exposeTo decides, on each navigation, whether a
 * WebView gets this object at all.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tencent.smtt.sdk.WebView;
import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.api.v3.IOnAppHttpRequest;
import com.calbedor.zhoushannews.api.v3.IOnGetZswAds;
import com.calbedor.zhoushannews.api.v3.IOnGetZswNews;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.calbedor.zhoushannews.utils.ShareUtils;
import com.calbedor.zhoushannews.utils.Util;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;

public class ZszsJsToNative {

    /**
     * Name under which exposeTo registers and removes this object, so page scripts must call it
     * through this exact global name; changing it breaks every page that uses the bridge.
     */
    public static final String JSInterfaceName = "zszs_android"; // js 调用 app 的 window.zszs_android

    /**
     * Used as the UI context for every toast, popup and started activity; set only through the
     * constructor or setContext.
     */
    private Context context;
    /**
     * Receiver of every reply to the page; may be null, in which case each bridge method still
     * does its native part but sends nothing back.
     */
    private ZszsJsToNativeHandler handler;

    @JavascriptInterface
    public void SetApiUserAgent(String ua) {
        // The page-supplied string goes to Api as-is, with no check here, so an empty or null
        // value reaches Api unchanged.
        Api.setApiUsetagent(ua);
    }

    @JavascriptInterface
    public void Alert(String title, String msg) {
        // A null confirm listener means pressing confirm only closes the dialog; use Confirm when
        // the page needs to react.
        new XPopup.Builder(this.getContext())
                .asConfirm(title, msg, null)
                .show();
    }

    @JavascriptInterface
    public void ShowMessage(String msg) {
        // Toasty.normal uses its default duration, while the typed variants below pass
        // LENGTH_SHORT and true so their icon is shown.
        Toasty.normal(this.getContext(), msg).show();

    }

    @JavascriptInterface
    public void ShowMessageSuccess(String msg) {
        Toasty.success(this.getContext(), msg, Toast.LENGTH_SHORT, true).show();

    }

    @JavascriptInterface
    public void ShowMessageInfo(String msg) {
        Toasty.info(this.getContext(), msg, Toast.LENGTH_SHORT, true).show();

    }

    @JavascriptInterface
    public void ShowMessageWarning(String msg) {
        Toasty.warning(this.getContext(), msg, Toast.LENGTH_SHORT, true).show();

    }

    @JavascriptInterface
    public void ShowMessageError(String msg) {
        Toasty.error(this.getContext(), msg, Toast.LENGTH_SHORT, true).show();

    }

    /**
     * 确认对话框
     * @param title 标题
     * @param message 内容
     * @param jsCallBack 确定后执行的回调
     */
    @JavascriptInterface
    public void Confirm(final String title, final String message, final String jsCallBack) {
        new XPopup.Builder(this.getContext())
                .asConfirm(title, message,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // jsCallBack is only forwarded, not run here; the handler decides
                                // how to execute it. Only confirming is handled, so closing the
                                // dialog any other way sends nothing to the page.
                                if(handler != null) {
                                    handler.onConfirm(jsCallBack);
                                }
                            }

                        })
                .show();
    }

    /**
     * 底部菜单
     * @param title 标题
     * @param sheetItems 菜单列表
     * @param jsCallBack 回调js
     */
    @JavascriptInterface
    public void Sheet(String title, String sheetItems, final String jsCallBack) {

        // Menu items arrive as one comma-separated string, so a label cannot itself contain a
        // comma; "Share,Copy,Open" gives three entries.
        final String[] psheetItems = sheetItems.split(",");

        new XPopup.Builder(this.getContext())
                .asBottomList(title, psheetItems, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {

                        if(handler != null) {
                            // Both placeholders are filled in before the callback reaches the
                            // handler: for "pick({position},'{text}')" with position 1 and text
                            // "Copy" the handler gets "pick(1,'Copy')".
                            String pjsCallBack = jsCallBack;
                            pjsCallBack = pjsCallBack.replace("{position}", String.valueOf(position));
                            pjsCallBack = pjsCallBack.replace("{text}", text);
                            handler.onSheetConfirm(position, text, pjsCallBack);
                        }
                    }
                })
                .show();

    }

    @JavascriptInterface
    public void Log(String msg) {
        // Page messages go to logcat at debug level under the tag [Z-js].
        Log.d("[Z-js]", msg);
    }

    @JavascriptInterface
    public void goBack() {
        // Navigation history belongs to the handler's WebView, so going back is delegated rather
        // than done here.
        if(this.handler != null)
        {
            this.handler.onGoBack();
        }
    }

    /**
     * 跳转到首页新闻
     * @param second 秒数，如 0.5
     */
    @JavascriptInterface
    public void goToMainTabNews(String second) {

        // Converts fractional seconds from the page to whole milliseconds: "0.5" gives 500 and
        // "0.0015" rounds to 2. A non-numeric string makes parseDouble throw, and the handler is
        // then never called.
        long millSeconds = Math.round(Double.parseDouble(second) * 1000);

        Util.debug("js params millSeconds => " + millSeconds);

        if(this.handler != null) {
            this.handler.onGoToMainTabNews(millSeconds);
        }
    }

    /**
     * 打开外链
     * @param url
     * @param title
     * @param description
     * @param picUrl
     * @param hiddentitlebar
     */
    @JavascriptInterface
    public void OpenOutLink(String url, String title, String description, String picUrl, String hiddentitlebar)
    {
        // Extras use the keys url, title, desc, pic and hiddentitlebar; renaming one here changes
        // what the started activity finds under that key. hiddentitlebar is passed as the raw
        // string from the page.
        Intent intent = new Intent(this.getContext(), OutLinkActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("desc", description);
        intent.putExtra("pic", picUrl);
        intent.putExtra("hiddentitlebar", hiddentitlebar);

        Util.debug("get share info desc " + description + " pic " + picUrl);

        this.getContext().startActivity(intent);
    }

    /**
     * 打开舟山新闻
     * @param url
     * @param title
     * @param description
     * @param picUrl
     * @param hiddentitlebar
     */
    @JavascriptInterface
    public void OpenZswNews(String url, String title, String description, String picUrl, String hiddentitlebar)
    {
        // Same extras and keys as OpenOutLink; only the activity started differs.
        Intent intent = new Intent(this.getContext(), ZswNewsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("desc", description);
        intent.putExtra("pic", picUrl);
        intent.putExtra("hiddentitlebar", hiddentitlebar);

        Util.debug("get share info desc " + description + " pic " + picUrl);

        this.getContext().startActivity(intent);
    }

    /**
     * 获取所有栏目
     */
    @JavascriptInterface
    public void GetAllChannels(final String jsCallBack)
    {
        // Channels are read before the handler check, so the lookup runs even when no handler will
        // receive the result.
        List<Channel> channels = DBUtils.getAllChannels(true);
        if(this.handler != null) {
            this.handler.onGetAllChannels(jsCallBack, channels);
        }
    }

    /**
     * 将栏目添加到首页
     * 通知平台更新首页栏目
     * @param channelId
     */
    @JavascriptInterface
    public void AddColum(int channelId)
    {
        Util.debug("add colum => " + channelId);
        // Storage is updated before the notification, so a handler reacting to
        // onMainChannelColumsChange reads the new column state.
        DBUtils.AddColumToMainChannel(channelId);
        if(this.handler != null) {
            this.handler.onMainChannelColumsChange();
        }
    }

    /**
     * 将栏目移除首页
     * 通知平台更新首页栏目
     * @param channelId
     */
    @JavascriptInterface
    public void RemoveColum(int channelId)
    {
        Util.debug("remove colum => " + channelId);
        // Same order as AddColum: update storage first, then notify.
        DBUtils.RemoveColumFromMainChannel(channelId);
        if(this.handler != null) {
            this.handler.onMainChannelColumsChange();
        }
    }

    /**
     * 首页栏目排序
     * @param fromViewPosition
     * @param toViewPosition
     */
    @JavascriptInterface
    public void ResortColums(int fromViewPosition, int toViewPosition)
    {
        Util.debug("exchange colum px " + fromViewPosition + " => " + toViewPosition);
        // The view positions come straight from the page and reach DBUtils without any range check
        // here.
        DBUtils.ResortColum(fromViewPosition, toViewPosition);
        if(this.handler != null) {
            this.handler.onMainChannelColumsChange();
        }
    }

    /**
     * 多长时间后关闭页面
     * @param seconds double类型的秒，如 1.5
     */
    @JavascriptInterface
    public void ClosePage(String seconds)
    {
        // Same conversion as goToMainTabNews: "1.5" becomes 1500, which the handler receives as
        // the close delay in milliseconds.
        long millSeconds = Math.round(Double.parseDouble(seconds) * 1000);

        if(this.handler != null) {
            this.handler.onClosePage(millSeconds);
        }
    }

    @JavascriptInterface
    public void GetZswNews(final String channelName, int page, final String jsCallBack) {
        // Api answers through the listener, so the page's callback runs only on success. On
        // failure only a debug line is written and the page is never called back.
        Api.getZswNews(channelName, page, new IOnGetZswNews() {
            @Override
            public void onSuccess(String newsJson) {
                if(handler != null) {
                    handler.onGetZswNewsJson(newsJson, jsCallBack);
                }
            }

            @Override
            public void onFailed() {
                Util.debug("获取新闻" + channelName + "失败");
            }
        });
    }

    @JavascriptInterface
    public void GetZswAds(int channelId, final String jsCallBack) {
        // As in GetZswNews, a failed ad request reaches only the debug log and never the page.
        Api.getZswAds(channelId, new IOnGetZswAds() {
            @Override
            public void onSuccess(String adsJson) {
                if(handler != null) {
                    handler.onGetZswAdsJson(adsJson, jsCallBack);
                }
            }

            @Override
            public void onFailed() {
                Util.debug("获取广告失败");
            }
        });
    }

    @JavascriptInterface
    public void Share(String shareId, String sharePayload, String shareJumpType, String shareJumpHref) {
        // All four share arguments are forwarded untouched to ShareUtils, together with the
        // current context.
        ShareUtils.Share(this.getContext(), shareId, sharePayload, shareJumpType, shareJumpHref);
    }

    @JavascriptInterface
    public void AppGet(String url, String customHeadersStr, final String callBack)
    {
        // Headers arrive as one query-style string: "a=1&b=2" becomes {a=1, b=2}. A piece without
        // exactly one value, such as "k", "k=" (split drops the trailing empty part) or "k=v=w",
        // is skipped, and a repeated name keeps its last value.
        HashMap<String, String> customHeaders = new HashMap<>();

        Util.debug("custom-headers: " + customHeadersStr);

        String[] headers = customHeadersStr.split("&");
        if(headers != null && headers.length > 0) {
            for(int i = 0; i < headers.length; i++) {
                String[] items = headers[i].split("=");

                if(items != null && items.length == 2) {
                    Util.debug("add header " + items[0] + " => " + items[1]);
                    customHeaders.put(items[0], items[1]);
                }
            }
        }

        // Failure still calls the page back, with an empty string as the data, so a page waiting
        // on callBack always hears back whenever a handler is set.
        Api.AppGetRequest(url, customHeaders, new IOnAppHttpRequest() {
            @Override
            public void onSucessed(String datas) {
                if(handler != null) {
                    handler.onAppGet(datas, callBack);
                }
            }

            @Override
            public void onFailed(String datas) {
                if(handler != null) {
                    handler.onAppGet("", callBack);
                }
            }
        });
    }

    @JavascriptInterface
    public void RefreshPage(int nouse) {
        if(this.handler != null) {
            this.handler.onPageRefresh();
        }


    }

    /**
     * Only the exact string "1" enables scrolling; "true" or "0" disable it, and null throws
     * before anything changes.
     */
    @JavascriptInterface
    public void SetNewsPageCanScroll(String canScroll) {
        //是否可以滚动

        boolean canScrollBool = canScroll.equals("1");
        // The news pager singleton is updated before the handler is told, so it changes even when
        // no handler is set.
        TabNews.getInstance().setNewsViewPageCannScroll(canScrollBool);
        if(this.handler != null) {
            this.handler.onSetNewsViewPagerCanScroll(canScrollBool);
        }
    }

    @JavascriptInterface
    public void JumpToNewsTab(final String tagName) {
        class JumpToTabTask implements Runnable{
            @Override
            public void run() {
                TabNews.getInstance().JumpToTab(tagName);
            }
        }

        // Bridge methods run on a WebView background thread, so the tab switch is posted to the
        // main looper, where view changes must happen. The page's call returns before the jump
        // takes place.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JumpToTabTask());
    }

    @JavascriptInterface
    public void GetWebTitle(String title) {
        if(this.handler != null) {
            this.handler.onGetWebTitle(title);
        }
    }

    @JavascriptInterface
    public void GetDocumentTitle(String title) {
        if(this.handler != null) {
            this.handler.onGetDocumentTitle(title);
        }
    }

    /**
     * 接口只开放给应用自己网站的页面和首个页面所在网站的页面
     * @param firstUrl 注册接口时打开的页面
     * @param url 页面内将要打开的页面
     */
    public static boolean isTrustedPage(String firstUrl, String url) {
        String host = Uri.parse(url).getHost();
        return Util.is_url_from_zsw(url) || (host != null && host.equals(Uri.parse(firstUrl).getHost()));
    }

    /**
     * 页面内跳转时，可信的页面注册接口，其他页面移除接口
     */
    public static void exposeTo(WebView webView, ZszsJsToNative jsToNative, String firstUrl, String url) {
        // Without a bridge object there is nothing to add, and any existing registration on the
        // WebView is left as it is.
        if(jsToNative == null) {
            return;
        }
        // Because this runs on each navigation, the object is removed again once a page falls
        // outside the accepted hosts.
        if(isTrustedPage(firstUrl, url)) {
            webView.addJavascriptInterface(jsToNative, JSInterfaceName);
        } else {
            webView.removeJavascriptInterface(JSInterfaceName);
        }
    }

    /**
     * Both values are kept by reference; setHandler can later swap the handler to redirect every
     * reply.
     */
    public ZszsJsToNative(Context context, ZszsJsToNativeHandler handler) {
        this.setContext(context);
        this.setHandler(handler);
    }

    public ZszsJsToNativeHandler getHandler() {
        return this.handler;
    }

    public void setHandler(ZszsJsToNativeHandler handler) {
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
