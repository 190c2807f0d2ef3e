/*
 * Callbacks through which a web page's script reaches native code; each method receives data or a
 * command from the page. Seven of them also take a callback string, jsCallBack or callBack. The
 * commands cover titles, news and ads data, channel lists, pager scrolling, going back or to the
 * main news tab, closing and refreshing the page, confirm dialogs and action sheets.
 */
package com.calbedor.zhoushannews.handler;

import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ZswNews;

import java.util.List;

public interface IZszsJsToNativeHandler {
    public void onGetDocumentTitle(String title);

    public void onGetZswNewsJson(String newsJson, String jsCallBack);

    public void onGetZswAdsJson(String adsJson, String jsCallBack);

    public void onGetZswNews(List<ZswNews> zswNews, String jsCallBack);

    public void onGetWebTitle(String title);

    public void onSetNewsViewPagerCanScroll(boolean scroll);

    public void onConfirm(String jsCallBack);

    void onAppGet(String data, String callBack);

    public void onGetAllChannels(String jsCallBack, List<Channel> channels);

    public void onMainChannelColumsChange();

    public void onGoToMainTabNews(long millSeconds);

    public void onGoBack();

    public void onClosePage(long millSeconds);

    public void onPageRefresh();

    public void onSheetConfirm(int position, String text, String jsCallBack);



}
