/*
 * Callbacks that UpdateVersionView calls when the user confirms or cancels an update.
 */
package com.calbedor.zhoushannews.customview;

public interface IOnUpdateVersionHandler {
    public void OnSureDownNewVersionApk(String apkUrl);
    public void onCancleUpdateVersion();
}
