/*
 * Result callback for Api.getLastVersionInfo, which picks a method by comparing the server's
 * version code with the installed one.
 */
package com.calbedor.zhoushannews.api.v3;

import com.calbedor.zhoushannews.model.AndroidUpdateVersion;

/**
 * 获取最新版本Code
 */

public interface IOnGetLastAndroidVersion {
    void onFailed();
    void onCurrentVersionIsOld(AndroidUpdateVersion androidUpdateVersion);
    void onCurrentVersionIsLasted();
}
