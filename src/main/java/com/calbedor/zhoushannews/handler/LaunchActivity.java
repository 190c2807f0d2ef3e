/*
 * Splash screen that starts the app, or passes a link on when the app is already running. onCreate
 * goes full screen and handles a VIEW link. It then finishes if MyApplication reports the app as
 * loaded, or otherwise runs launcher. launcher starts the X5 web core, arms a ten-second timer,
 * and starts threads that cache the channel list and preload URLs into the sonic engine.
 * MainActivity opens from whichever comes first, the core's view-init callback or the timer, and
 * gotoMain's flag lets it start only once.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calbedor.zhoushannews.MainActivity;
import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.api.v3.Api;
import com.calbedor.zhoushannews.api.v3.IOnGetAppChannels;
import com.calbedor.zhoushannews.api.v3.IOnGetPreloadUrls;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.utils.AppUrlUtil;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.calbedor.zhoushannews.utils.Util;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicEngine;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends BaseActivity {

    private Timer timer;
    /**
     * Fallback wait before MainActivity opens even if the X5 callback never arrives; it is
     * multiplied by 1000 because Timer takes milliseconds.
     */
    private int MAX_WAIT_SECONDS = 10;

    private TimerTask timerTask;
    /**
     * Read and set only inside synchronized gotoMain; once it is true, later calls return at once.
     */
    private boolean isGoneToMain = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setFullScreen();
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_launch);

        // Runs before the loaded check. If the app is already running, the activity finishes and
        // launcher() is skipped, for a link or any other start.
        handlerUrlScheme();

        Util.setDebugModeWithContext(this);


        if(MyApplication.getInstance()!= null && MyApplication.getInstance().isAppLoaded()){
            Util.debug("APP已经启动");
            this.finish();
        }else{
            Util.debug("APP尚未启动");
            launcher();
        }

    }

    /**
     * Does nothing unless the intent is a VIEW action whose URL AppUrlUtil.isUrlSchemeAllowed
     * accepts.
     */
    public void handlerUrlScheme(){

        Intent intent = this.getIntent();

        if(intent == null){
            return;
        }

        if(!Intent.ACTION_VIEW.equals(intent.getAction())){
            return;
        }

        Uri intentUri = intent.getData();

        if(intentUri == null){
            return;
        }

        String urlstr = intentUri.toString();

        if(!AppUrlUtil.isUrlSchemeAllowed(urlstr)){
            return;
        }


        if(MyApplication.getInstance()!= null && MyApplication.getInstance().isAppLoaded()){
            Util.debug("APP已经启动，直接打开链接");
            TabsActivity.getInstance().OpenUrlScheme(urlstr);
            this.finish();
        }else{
            Util.debug("APP尚未启动，正常启动APP");
            Util.debug("先将url保存到缓存数据库。等待进入TABS之后再打开");
            // This branch does not finish the activity, so onCreate still goes on to launcher
            // because the app is not loaded.
            DBUtils.AddAppURL(urlstr);

        }

    }


    public void launcher(){
        this.initX5Core();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                gotoMain();
            }
        };

        timer = new Timer();
        // Example: 10 * 1000 = 10000 ms. The timer fires gotoMain on the Timer's own thread.
        timer.schedule(timerTask, MAX_WAIT_SECONDS * 1000);

        //下载栏目
        Util.debug("下载栏目缓存");
        getChannels();

        Util.debug("新开进程，预加载链接");
        preload();
    }


    public void initX5Core(){

        Util.debug("launch call application ini x5 core");
        // getInstance() must be non-null here; unlike onCreate, this call does not check it.
        MyApplication.getInstance().initX5WebView(new MyApplication.ILoadX5CoreHandler() {
            @Override
            public void onCoreInitFinished() {
                Util.debug("x5 core load finish");
            }

            @Override
            public void onViewInitFinished(boolean loaded) {

                Util.debug("x5 core load status " + loaded);
                try{

                    Util.debug("正常跳转到main tab，关闭定时任务");
                    // The timer is cancelled so this path is the one that opens MainActivity.
                    // cancel() only stops a run that has not started yet; gotoMain opens it once.
                    timerTask.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }


                // Called whether or not the core loaded, so a failed load still leads to
                // MainActivity.
                gotoMain();

            }
       });
    }

    /**
     * synchronized because the timer thread and the X5 callback can both reach it, and checking
     * and setting isGoneToMain must happen together.
     */
    public synchronized void gotoMain(){
        if(timer != null){
            // Cancelled on both paths, so the timer thread does not fire again.
            timer.cancel();
        }
        if(isGoneToMain){
            return;
        }
        isGoneToMain = true;
        Intent mainIntent = new Intent(this,
                MainActivity.class);
        this.startActivity(mainIntent);
    }


    public void getChannels(){
        // The request starts from a new thread; a successful list is saved through
        // DBUtils.SaveChannels, and a failure does nothing.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Api.getAppChannels(new IOnGetAppChannels() {
                    @Override
                    public void onSucessed(List<Channel> getChannelList) {
                        DBUtils.SaveChannels(getChannelList);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        thread.start();
    }

    public void preload(){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Api.getPreLoadURLS(new IOnGetPreloadUrls() {
                    @Override
                    public void onSuccess(List<String> urls) {
                        // A null or empty list means there is nothing to preload.
                        if(urls == null || urls.size()<=0){
                            return;
                        }
                        for(int i=0;i<urls.size();i++){

                            String url = urls.get(i);

                            // Calls reload() on the sonic session for each URL, in list order.
                            ZszsSonicEngine.getInstance().getSession(url).reload();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Util.debug("获取预加载链接失败");
                    }
                });


            }
        });

        thread.start();
    }
}
