package com.calbedor.zhoushannews.zszssonic;

import com.alibaba.fastjson.JSONObject;

/**
 * Session 回调接口
 */
public interface ZszsSessionCallback {

    /**
     * 通知调用方使用template/html/data 更新界面
     */
    void onReady(String html);

    /**
     * 模版有变化，通知调用方
     */
    void onTemplateChange(String html);

    /**
     * 通知调用放没有模版缓存，自己应该使用本地模版或者走normal流程进行取数
     */
    void onCacheIsNotExists();

    /**
     * 数据有更新，通知调用方自己执行Javascript：window.refreshData(newDataString)/window.clearData();
     */
    void onDataChange(JSONObject newData);

    /**
     * 通知调用方，自己的页面页面没有更新
     */
    void onPageNotChange();

    /**
     * 连接error,通知调用方处理
     */
    void onConnectionError(String errorMsg);

    /**
     * 成功读取缓存，通知调用方更新界面
     */
    void onLoadCache(String html);
}
