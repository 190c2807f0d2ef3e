/*
 * Result callback for Api.AppGetRequest, which passes response text on both paths.
 */
package com.calbedor.zhoushannews.api.v3;

/**
 * APP内部网络请求回调接口
 */

public interface IOnAppHttpRequest {
    public void onFailed(String data);
    public void onSucessed(String data);
}
