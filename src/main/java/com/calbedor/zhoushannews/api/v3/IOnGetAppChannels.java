/*
 * Result callback for Api.getAppChannels, which gives the parsed channel list on success.
 */
package com.calbedor.zhoushannews.api.v3;

import com.calbedor.zhoushannews.model.Channel;

import java.util.List;

/**
 * 获取新闻栏目回调接口
 */

public interface IOnGetAppChannels {
    void onFailed();

    void onSucessed(List<Channel> channels);
}
