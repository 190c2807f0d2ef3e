/*
 * Hosts the app's bottom tab bar in a FragmentTabHost: five tabs, each pairing a label, a normal
 * icon, a selected icon and a fragment class at the same array index. On creation it builds the
 * tabs, marks the app as loaded, publishes itself through a static instance and opens any stored
 * app URL that passes the allow check. One second later it asks the server for the latest version,
 * and a popup can start an APK download. Back must be pressed twice within two seconds to send the
 * task to the background.
 */
package com.calbedor.zhoushannews.handler;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.azhon.appupdate.manager.DownloadManager;
import com.lxj.xpopup.XPopup;
import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.api.v3.IOnGetLastAndroidVersion;
import com.calbedor.zhoushannews.customview.IOnUpdateVersionHandler;
import com.calbedor.zhoushannews.customview.UpdateVersionView;
import com.calbedor.zhoushannews.model.AndroidUpdateVersion;
import com.calbedor.zhoushannews.utils.AppUrlUtil;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.calbedor.zhoushannews.utils.Util;

import java.io.File;

public class TabsActivity extends BaseFragmentActivity {


    private int currentTab = 0;
    // 退出时间
    private long exitTime = 0;

    /**
     * 退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a hint shown at t=10000 ms; a second press at 11500 is 1500 ms later, under
            // 2000, so the task moves back; a press at 12500 would show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Moving the task back keeps the activity alive instead of finishing it.
                moveTaskToBack(true);
            }
            // Returning true consumes the press, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The five arrays below are read by the same index and must keep the same length and order;
     * the labels also serve as tab ids.
     */
    private String[] texts = {"新闻", "专题", "微矩阵", "服务", "论坛"};
    private int[] icons = {R.drawable.tabitem_1, R.drawable.tabitem_2, R.drawable.tabitem_3, R.drawable.tabitem_4, R.drawable.tabitem_5};
    private int[] hoverIcons = {R.drawable.tabitem_1_hover, R.drawable.tabitem_2_hover, R.drawable.tabitem_3_hover, R.drawable.tabitem_4_hover, R.drawable.tabitem_5_hover};
    private LayoutInflater layoutInflater;
    private Class fragments[] = {TabNews.class, TabZhuanti.class, TabWeiJuZheng.class, TabServices.class, TabBbs.class};
    private FragmentTabHost fragmentTabHost;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHardWareAccelerated();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_tabs);
        initTabs();
        MyApplication.getInstance().setAppLoaded(true);
        instance=TabsActivity.this;

        checkAppURL();

        // The version check runs on this thread's looper 1000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.debug("启动5秒之后开始检测是否有新版本");
                checkVersion();
            }
        }, 1000);

    }

    public void initTabs() {
        layoutInflater = LayoutInflater.from(this);
        fragmentTabHost = findViewById(android.R.id.tabhost);
        // setup has to run before any addTab call.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
        fragmentTabHost.getTabWidget().setDividerDrawable(null); //去除分割线
        for (int i = 0; i < texts.length; i++) {
            // The tab id is the label text, which onTabChanged maps back to an index.
            TabHost.TabSpec spec = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(spec, fragments[i], null);
        }
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Stays 0 if no label matches the id.
                int currentTabIndex=0;
                for (int i = 0; i < texts.length; i++) {
                    if(texts[i].equals(tabId)){
                        currentTabIndex=i;
                    }
                }
                for (int i = 0; i < texts.length; i++) {
                    String text = texts[i];
                    // Child i is assumed to be the tab added at index i.
                    View view = fragmentTabHost.getTabWidget().getChildAt(i);

                    if (view != null) {
                        TextView textView = view.findViewById(R.id.tabitem_text);
                        ImageView imageView = view.findViewById(R.id.tabitem_icon);
                        // The selected tab gets the first color and its hover icon; every other
                        // tab gets the second color and its normal icon.
                        if (currentTabIndex == i) {
                            textView.setTextColor(Color.parseColor("#39a4db"));
                            imageView.setImageResource(hoverIcons[i]);
                        } else {
                            textView.setTextColor(Color.parseColor("#707070"));
                            imageView.setImageResource(icons[i]);
                        }
                    }
                }


            }
        });

    }

    /**
     * 切换页面
     */
    public void ShowTab(int index) {
        currentTab = index;
        fragmentTabHost.setCurrentTab(index);
    }

    /**
     * 获取选项卡视图
     */
    private View getView(int i) {
        View view = layoutInflater.inflate(R.layout.tabcontent, null);
        TextView textview = view.findViewById(R.id.tabitem_text);
        textview.setText(texts[i]);

        // The initial look marks tab 0 as selected, matching the tab host's starting tab.
        if (i == 0) {
            textview.setTextColor(Color.parseColor("#39a4db"));
        } else {
            textview.setTextColor(Color.parseColor("#707070"));
        }

        ImageView imageView = view.findViewById(R.id.tabitem_icon);

        if (i == 0) {
            imageView.setImageResource(hoverIcons[i]);

        } else {
            imageView.setImageResource(icons[i]);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(TabsActivity.this).unregisterReceiver(receiver);
    }

    private UpdateVersionView updateVersionView;

    /**
     * 进入app检测是否有新版本
     */
    public void checkVersion(){
        // Only an old version leads to the popup; being up to date or failing is just logged.
        Api.getLastVersionInfo(new IOnGetLastAndroidVersion() {
            @Override
            public void onCurrentVersionIsOld(AndroidUpdateVersion androidUpdateVersion) {
                Util.debug("发现新版本 准备下载 "+androidUpdateVersion.getApk());
                callUpdateVersionProup(androidUpdateVersion);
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

    /**
     * 弹出提示告诉用户提升app
     */
    public void callUpdateVersionProup(AndroidUpdateVersion version){
        // A new view is built on each call and kept in the field so both handlers can dismiss it.
        updateVersionView=new UpdateVersionView(TabsActivity.this,version);
        updateVersionView.setHandler(new IOnUpdateVersionHandler() {
            @Override
            public void OnSureDownNewVersionApk(String apkAddr) {
                Util.debug("开始下载 "+apkAddr);
                // The download starts before the popup is dismissed.
                updateApp(version);
                 updateVersionView.dismiss();
            }

            @Override
            public void onCancleUpdateVersion() {
                Util.debug("下次更新");
                updateVersionView.dismiss();
            }
        });
        new XPopup.Builder(TabsActivity.this)
                .asCustom(updateVersionView)
                .show();
    }

    /**
     * 升级到新版本
     */
    private void updateApp(AndroidUpdateVersion androidUpdateVersion) {
        // The APK file name is the URL's last path segment, e.g. ".../files/app.apk" gives
        // "app.apk".
        String apkAddr=androidUpdateVersion.getApk();
        DownloadManager.getInstance(this)
                .setApkName(new File(apkAddr).getName())
                .setApkUrl(androidUpdateVersion.getApk())
                .setSmallIcon(R.mipmap.ic_launcher)
                .download();
    }


    /**
     * 检测是否有app url scheme
     */
    private void checkAppURL(){
        String temp= DBUtils.getLastAppURL();
        if(temp!="" && !temp.equals("")){
            // The stored URL is cleared as soon as it is read, before the allow check, so a
            // rejected URL is not picked up again.
            DBUtils.cleanAppURL();
            Util.debug("find app URL "+temp);
            // 判断目标地址是否被允许
            if(!AppUrlUtil.isUrlSchemeAllowed(temp)){
                return;
            }
            OpenUrlScheme(temp);
        }
        else{
            Util.debug("did not find app URL "+temp);
        }
    }

    public void OpenUrlScheme(String path){
        // Opens the path with fixed defaults: category "0", empty extra parameters and login
        // required.
        String category="0";
        String p3="";
        String p1="";
        String p2="";
        Boolean needLogin=true;
        AppUrlUtil.OpenLink(TabsActivity.this,path,p1,p2,p3,category,needLogin);

    }

    /**
     * Set in onCreate to the latest created activity; null before any creation.
     */
    private static TabsActivity instance;
    public static TabsActivity getInstance() {
        return instance;
    }
}
