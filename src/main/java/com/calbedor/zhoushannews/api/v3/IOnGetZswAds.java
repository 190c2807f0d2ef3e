/*
 * Result callback for Api.getZswAds, which passes the raw response body unparsed.
 */
package com.calbedor.zhoushannews.api.v3;

/**
 * 获取广告回调接口
 */

public interface IOnGetZswAds {
    void onFailed();
    void onSuccess(String AdList);
}
