/*
 * AppConf.DownloadLastConf reports success or failure here, always after reloading the cache.
 */
package com.calbedor.zhoushannews.utils;

/**
 * 读取网络AppConf文件所需要执行的回调
 */
public interface IAppConfCallBack {
    /**
     * 当从网上下载配置文件成功时触发
     */
    void onDownloadSuccess();

    void onDownLoadFailed();
}
