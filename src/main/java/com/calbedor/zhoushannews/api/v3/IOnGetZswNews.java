/*
 * Result callback for Api.getZswNews, which passes the raw response body unparsed.
 */
package com.calbedor.zhoushannews.api.v3;

/**
 * 获取紫山闻新闻列表回调接口
 */

public interface IOnGetZswNews {
    void onFailed();
    void onSuccess(String news);
}
