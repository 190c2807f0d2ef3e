/*
 * Wraps the app's HTTP backend. Each public method builds an OkHttp call to a path under one base
 * URL, hands it to OkHttp's async queue from a short-lived thread, and reports the result through
 * a callback interface. getAPIUrl forms every backend URL, and getCall, getCustomCall and postCall
 * build the request together with a fresh client that has 6-second connect and read timeouts. The
 * shared User-Agent is static and is read when each call is built, so setApiUsetagent must run
 * before any request that should carry it. Callbacks run on an OkHttp worker thread, not the UI
 * thread.
 */
package com.calbedor.zhoushannews.api.v3;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.model.AndroidUpdateVersion;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求
 */

public class Api {
    /**
     * Pieces of the base URL; getAPIUrl joins the protocol, host, API_NAME and API_VERSIONS into
     * the prefix of every request.
     */
    private static final String API_PROTOCTL = "http://";
    private static final String API_HOST = "app-api.example";
    private static final String API_PORT = "80";
    private static final String API_NAME = "api";
    private static final String API_AD = "ad";
    private static final String API_VERSIONS = "v3";
    private static final String API_PAGE_URL = "page";
    private static final String API_NEWS = "news";
    private static final String API_CHANNELS = "appchannels";
    private static final String API_ANDROID_VERSION = "androidversion";
    private static final String API_USERLOG = "logaction";
    private static final String API_PRELOAD_URLS = "preloadurls";
    /**
     * User-Agent sent with every request; it is static, so one value is shared by all callers.
     */
    private static String API_USETAGENT = "";
    /**
     * 获取APP的最新版本
     * @param callBack
     */
    public static void getLastVersionInfo(final IOnGetLastAndroidVersion callBack) {
        // 请求网络
        final Call call = getCall(getAPIUrl(API_ANDROID_VERSION));

        // The thread only enqueues the call and exits; the request itself runs on OkHttp's
        // dispatcher, so this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(callBack != null){
                            callBack.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // With a null callback the body is never read and nothing is reported.
                        if(callBack != null){
                            String result = response.body().string();
                            AndroidUpdateVersion lastVersion = null;
                            try {
                                lastVersion = JSON.parseObject(result,AndroidUpdateVersion.class);
                            } catch (JSONException e) {
                                Util.debug(e.toString());
                            }
                            // A non-200 status and a body that fastjson could not turn into
                            // AndroidUpdateVersion both end in onFailed; the JSONException is only
                            // logged.
                            if(response.code() != 200 || lastVersion == null){
                                callBack.onFailed();
                                return;
                            }
                            PackageInfo packageInfo = Util.getVersionInfo(MyApplication.getContext());
                            Util.debug("check update version " + lastVersion.getCode() + " => " + packageInfo.versionCode);
                            // Only one of the two branches fires. A server code of 12 against an
                            // installed versionCode of 10 gives 12 > 10 and calls
                            // onCurrentVersionIsOld; equal codes, or a server code below the
                            // installed one, count as up to date.
                            if(lastVersion.getCode() <= packageInfo.versionCode){
                                if(callBack != null){
                                    callBack.onCurrentVersionIsLasted();
                                }
                            }
                            if(lastVersion.getCode() > packageInfo.versionCode){
                                if(callBack != null){
                                    callBack.onCurrentVersionIsOld(lastVersion);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 上传一些日志
     * data 是一个对象数组
     * @param userLogs
     */
    public static void sendUserLogs(ArrayList userLogs){

        // Fire-and-forget upload: fastjson serialises the log list to a JSON array string, which
        // is posted as the single form field "data"; nothing is reported back to the caller.
        String url= getAPIUrl(API_USERLOG);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", JSON.toJSONString(userLogs));

        final Call call = postCall(url, params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    // Network failures are dropped and the logs are not retried.
                    @Override
                    public void onFailure(Call call,IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response)  throws IOException{
                        // The body is never read, so closing the response is what releases the
                        // connection.
                        response.close();
                    }
                });
            }
        }).start();
    }

    /**
     * 获取紫山闻 新闻列表
     * @param id
     * @param callBack
     */
    public static void getZswNews(String channelType, int id, final IOnGetZswNews callBack) {
        // The path joins channelType and id; for example, channelType "local" with id 3 gives
        // …/api/v3/news/local/3.
        Call call = getCall(getAPIUrl(API_NEWS+"/"+channelType+"/"+id));
        new Thread(new Runnable(){
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // 回调结果
                        if(response.code() != 200){
                            // On a non-200 status the unread body is closed before failure is
                            // reported; on 200, string() reads and closes the body, and the raw
                            // text goes to onSuccess unparsed.
                            response.close();
                            if(callBack != null){
                                callBack.onFailed();
                            }
                        }else{
                            String result = response.body().string();
                            if(callBack != null){
                                callBack.onSuccess(result);
                            }
                        }

                    }
                    @Override
                    public void onFailure(Call call, IOException e) {

                        if(callBack != null){
                            callBack.onFailed();
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * 获取广告
     * @param id
     * @param callBack
     */
    public static void getZswAds(int id, final IOnGetZswAds callBack) {
        // Same flow as getZswNews with the path ad/{id}; for example, id 7 gives …/api/v3/ad/7,
        // and the raw body is passed on for the caller to parse.
        Call call = getCall(getAPIUrl(API_AD+"/"+id));
        new Thread(new Runnable(){
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() != 200){
                            response.close();
                            if(callBack != null){
                                callBack.onFailed();
                            }
                        }else{
                            String result = response.body().string();
                            if(callBack != null){
                                callBack.onSuccess(result);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(callBack != null){
                            callBack.onFailed();
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * 获取新闻栏目
     * @param onGetAppChannels
     */
    public static void getAppChannels(final IOnGetAppChannels onGetAppChannels) {
        // Channels arrive as a JSON array that is parsed into Channel objects.
        String url = getAPIUrl(API_CHANNELS);
        Util.debug("准备获取新闻栏目 " + url);
        final Call call = getCall(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(onGetAppChannels != null){
                            onGetAppChannels.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() != 200){
                            response.close();
                            if(onGetAppChannels != null){
                                onGetAppChannels.onFailed();
                            }
                        }else{
                            try{
                                String result = response.body().string();
                                // The try also wraps onSucessed, so an exception thrown by the
                                // callback itself lands in the catch and is followed by onFailed.
                                List<Channel> channels = JSON.parseArray(result, Channel.class);

                                if(onGetAppChannels != null){
                                    onGetAppChannels.onSucessed(channels);
                                }

                            }catch (Exception e){
                                Util.debug("发送未知错误");
                                if(onGetAppChannels != null){
                                    onGetAppChannels.onFailed();
                                }
                            }

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same pattern as getAppChannels, but the body is a JSON array of strings and the caught
     * exception text is logged as well; a throwing onSuccess likewise leads to onFailed.
     */
    public static void getPreLoadURLS(final IOnGetPreloadUrls onGetPreloadUrls) {
        String url = getAPIUrl(API_PRELOAD_URLS);
        Util.debug("准备获取预加载url " + url);
        final Call call = getCall(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(onGetPreloadUrls != null){
                            onGetPreloadUrls.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() != 200){
                            response.close();
                            if(onGetPreloadUrls != null){
                                onGetPreloadUrls.onFailed();
                            }
                        }else{
                            try{
                                String result = response.body().string();
                                List<String> PreloadURLS = JSON.parseArray(result, String.class);

                                if(onGetPreloadUrls != null){
                                    onGetPreloadUrls.onSuccess(PreloadURLS);
                                }

                            }catch (Exception e){
                                Util.debug("发送未知错误");
                                Util.debug(e.toString());
                                if(onGetPreloadUrls != null){
                                    onGetPreloadUrls.onFailed();
                                }
                            }

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * APP内部的一些网络请求使用
     * @param url
     * @param callback
     */
    public static void AppGetRequest(String url, HashMap<String, String> headers, final IOnAppHttpRequest callback) {

        // headers must not be null, since getCustomCall iterates over its key set.
        final Call call = getCustomCall(url, headers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(callback != null){
                            callback.onFailed("");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check, so on a non-200 reply onFailed
                        // gets the server's error text; when no response arrived at all, onFailed
                        // gets an empty string instead.
                        String result = response.body().string();
                        if(response.code() != 200){
                            if(callback != null){
                                callback.onFailed(result);
                            }
                        }else{
                            if(callback != null){
                                callback.onSucessed(result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public static void downloadAPK(String url ){
    }

    /**
     * 获取PageUrl
     * @param pageName
     * @return
     */
    public static String getPageUrl(String pageName) {
        // Maps a page name to its backend URL; for example, "welcome" gives …/api/v3/page/welcome.
        return getAPIUrl(API_PAGE_URL + "/" + pageName);
    }

    // 根据API_VERSIONS加上API_NAME
    private static String getAPIUrl(String api){
        // Every backend path passes through here; api may contain slashes and is appended as it
        // is, with no encoding.
        return API_PROTOCTL + API_HOST + "/" + API_NAME + "/" + API_VERSIONS +"/"+ api;
    }

    // 根据API_VERSIONS加上API_NAME
    private static String getAPIUrl(String api, String params){
        return getAPIUrl(api)+"?v="+params;
    }

    /**
     * A new OkHttpClient is built for each call, so requests share no client settings or
     * connection pool.
     */
    private static Call getCall(String url){
        Request request = new Request.Builder()
                .addHeader("User-Agent", getApiUsetagent())
                .url(url)
                .get()
                .build();

        return new OkHttpClient.Builder()
                .connectTimeout(6,TimeUnit.SECONDS)
                .readTimeout(6,TimeUnit.SECONDS)
                .build()
                .newCall(request);
    }

    /**
     * Caller headers are added first and User-Agent last; addHeader appends rather than replaces,
     * so a User-Agent in headers is sent alongside this one.
     */
    private static Call getCustomCall(String url, Map<String, String> headers){
        Request.Builder builder = new Request.Builder();

        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }

        builder.addHeader("User-Agent", getApiUsetagent());
        Request request = builder
                .url(url)
                .get()
                .build();

        return new OkHttpClient.Builder()
                .connectTimeout(6,TimeUnit.SECONDS)
                .readTimeout(6,TimeUnit.SECONDS)
                .build()
                .newCall(request);
    }

    /**
     * Builds a form-encoded POST with one field per map entry; a HashMap gives no fixed field
     * order.
     */
    private static Call postCall(String url, HashMap<String, String> params){
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", getApiUsetagent())
                .url(url)
                .post(formBody)
                .build();

        return new OkHttpClient.Builder()
                .connectTimeout(6,TimeUnit.SECONDS)
                .readTimeout(6,TimeUnit.SECONDS)
                .build()
                .newCall(request);
    }

    public static String getApiUsetagent() {
        return API_USETAGENT;
    }

    /**
     * Changes the User-Agent for calls built from now on; calls that were already built keep the
     * old value.
     */
    public static void setApiUsetagent(String apiUsetagent) {
        API_USETAGENT = apiUsetagent;
    }

}
