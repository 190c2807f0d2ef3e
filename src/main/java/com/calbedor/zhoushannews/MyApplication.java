/*
 * Sets up process-wide services when the app starts. onCreate stores the application context and
 * instance in statics, starts Bugly crash reporting on the calling thread, then starts JPush and
 * MobSDK each on its own thread. X5 web-core setup runs separately through initX5WebView, which
 * records the outcome in static flags and forwards it to an optional handler.
 */
package com.calbedor.zhoushannews;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends  Application{
	/**
	 * Result passed to onViewInitFinished: true when the X5 view initialised, false otherwise; it
	 * stays false until that callback runs.
	 */
	private static  boolean X5LoadStatus=false;
	private static MyApplication instance;
	private boolean isAppLoaded = false;
	/**
	 * Becomes true once the X5 core reports that it has finished initialising.
	 */
	private static boolean isX5LoadFinish=false;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run, so static callers must run after the
		// application's onCreate.
		context = getApplicationContext();
		instance = this;
		initCrashReport();
		initJPUSH();
		initMOBSDK();
	}

	/**
	 * 初始化x5内核，完成后通知handler
	 * **/
	public void initX5WebView(final ILoadX5CoreHandler handler){

		// The static flags are updated before the handler is called, so a handler can already read
		// them through isX5LoadStatus or isIsX5LoadFinish.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean b) {
				//状态判断，是否初始化成功
				MyApplication.setX5LoadStatus(b);
				if(handler!=null){
					handler.onViewInitFinished(b);
				}
			}

			@Override
			public void onCoreInitFinished() {
				MyApplication.setIsX5LoadFinish(true);
				if(handler!=null){
					handler.onCoreInitFinished();
				}

			}
		} ;

		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(),  cb);
	}

	// 初始化极光推送
	public void initJPUSH(){
		//开线程异步初始化，避免阻塞
		new Thread(new Runnable() {
			@Override
			public void run() {
				JPushInterface.setDebugMode(true);
				// init must run before the tag and alias calls; all three share this one thread,
				// so that order holds.
				JPushInterface.init(getApplicationContext());
				//为APP赋予标签
				JPushInterface.setTags(getApplicationContext(),1234, setUserTags());
				//为APP设置用户名
				JPushInterface.setAlias(getApplicationContext(), 1235, "zszsdev");
			}
		}).start();
	}

	//初始化
	public void initMOBSDK(){
		//开线程异步初始化，避免阻塞
		new Thread(new Runnable() {
			@Override
			public void run() {
				MobSDK.init(getApplicationContext());
			}
		}).start();
	}



	// 初始化bugly
	public void initCrashReport(){
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	// 获取总的上下文
	public static Context getContext(){
		return context;
	}

	/**
	 * A HashSet keeps only one copy of a repeated value, so the returned set holds a single tag.
	 */
	private static Set<String> setUserTags(){

		Set<String> set = new HashSet<String>();
		set.add("zszsdev");
		set.add("zszsdev");
		return set;

	}
	/**
	 * Receives the X5 results from initX5WebView; with a null handler these calls are skipped and
	 * only the static flags are set.
	 */
	public interface ILoadX5CoreHandler{
		 void onViewInitFinished(boolean status);
		 void onCoreInitFinished();
	}

	public static boolean isX5LoadStatus() {
		return X5LoadStatus;
	}

	public static void setX5LoadStatus(boolean x5LoadStatus) {
		X5LoadStatus = x5LoadStatus;
	}


	public static boolean isIsX5LoadFinish() {
		return isX5LoadFinish;
	}

	public static void setIsX5LoadFinish(boolean isX5LoadFinish) {
		MyApplication.isX5LoadFinish = isX5LoadFinish;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前app是否启动
	 */
	public boolean isAppLoaded() {
		return isAppLoaded;
	}

	public void setAppLoaded(boolean isAppLoaded) {
		this.isAppLoaded = isAppLoaded;
	}

	public void initX5V43903WebView(){
	}
}
