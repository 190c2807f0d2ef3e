/*
 * Holds an Activity so it can request permission to write external storage and ask the server API
 * for the newest Android version. The callbacks for the version check only write to the debug log.
 */
package com.calbedor.zhoushannews.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.api.v3.IOnGetLastAndroidVersion;
import com.calbedor.zhoushannews.handler.DownloadService;
import com.calbedor.zhoushannews.model.AndroidUpdateVersion;

public class AppVersionChecker {
    private Activity activity;

    /**
     * Package-private, so only classes in this utils package can create a checker.
     */
    AppVersionChecker(Activity activity) {
        this.activity = activity;
    }

    // 只构建过滤器，不注册接收者
    public void registBroadCast() {
        IntentFilter intentFilter = new IntentFilter(DownloadService.BROADCAST_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    public void checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 identifies this request when the result reaches the activity's
            // permission result callback. Nothing is requested when the permission is already
            // granted.
            ActivityCompat.requestPermissions(this.activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    public void checkLastAppVersion() {
        // The listener handles three cases: an older installed version, whose info carries the new
        // apk location from getApk; an up-to-date version; and a failure.
        Api.getLastVersionInfo(new IOnGetLastAndroidVersion() {
            @Override
            public void onCurrentVersionIsOld(AndroidUpdateVersion info) {
                Util.debug("发现新版本 准备下载 " + info.getApk());
            }

            @Override
            public void onCurrentVersionIsLasted() {
                Util.debug("已经是最新版本");
            }

            @Override
            public void onFailed() {
                Util.debug("网络错误");
            }
        });
    }

    public void downloadApk() {
    }

    public void installApk() {
    }

}
