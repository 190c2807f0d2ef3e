package com.calbedor.zhoushannews.handler;

import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ZswNews;

import java.util.List;

public interface IZszsJsToNativeHandler {
    public void onGetDocumentTitle(String title);

    public void onGetZswNewsJson(String json, String requestUrl);

    public void onGetZswAdsJson(String json, String requestUrl);

    public void onGetZswNews(List<ZswNews> zswNewsList, String requestUrl);

    public void onGetWebTitle(String title);

    public void onSetNewsViewPagerCanScroll(boolean scroll);

    public void onConfirm(String message);

    void onAppGet(String callbackId, String method);

    public void onGetAllChannels(String callbackId, List<Channel> channelList);

    public void onMainChannelColumsChange();

    public void onGoToMainTabNews(long sonChannelId);

    public void onGoBack();

    public void onClosePage(long deply);

    public void onPageRefresh();

    public void onSheetConfirm(int index, String itemText, String value);



}
