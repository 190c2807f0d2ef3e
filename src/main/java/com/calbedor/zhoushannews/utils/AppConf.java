/*
 * Keeps one shared in-memory map holding the "android" section of a JSON configuration cached on
 * local storage. DownloadLastConf fetches the JSON over HTTP, writes it to the cache file on
 * success, and in every outcome reloads from that file before calling back; Load can also be
 * called alone to parse whatever is cached. The typed getters read from the map and fall back to
 * empty, zero or false when the map or key is missing. Because the map is filled only from disk,
 * the cache file is what both paths share.
 */
package com.calbedor.zhoushannews.utils;

import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 多平台的配置项，按平台读取对应的配置。
 */
public class AppConf {

    private static String APP_CONF_CACHE_DIR = "/conf/";
    private static String APP_CONF_CACHE_FILE = "appconf.json";
    private static String APP_CONF_URL = "http://mobile.news.example/conf/app.json";
    private static String APP_CONF_PLATFORM = "android";

    private static AppConf instance;
    /**
     * Null until a Load assigns it; each assignment swaps in a freshly built map.
     */
    private HashMap<String,Object> confMap;

    public static AppConf getInstance(){
        if(instance == null){
            instance = new AppConf();
        }
        return instance;
    }

    /**
     * 获取对应key的配置项
     * @param key
     * @return key不存在返回null,否则返回对应的json的值
     */
    public Object getVal(String key){
        if(confMap ==null || key ==null || key ==""){
            return null;
        }

        if(!confMap.containsKey(key)){
            return null;
        }else{
            return  confMap.get(key);
        }
    }

    public String getString(String key){
        Object ret = getVal(key);
        if(ret == null){
            return  "";
        }
        return ret.toString();
    }

    public int getInt(String key){
        Object ret = getVal(key);
        if(ret == null){
            return 0;
        }else{
            // A non-numeric stored value makes parseInt throw NumberFormatException, which is not
            // caught here; a JSON number 5 arrives as the text "5" and parses to 5.
            return Integer.parseInt(ret.toString());
        }
    }

    public float getFloat(String key){
        Object ret = getVal(key);
        if(ret == null){
            return 0.0f;
        }else{
            return Float.parseFloat(ret.toString());
        }
    }

    public double getDouble(String key){
        Object ret = getVal(key);
        if(ret == null){
            return 0.00;
        }else{
            return Double.parseDouble(ret.toString());
        }
    }

    public boolean getBool(String key){
        Object ret = getVal(key);
        if(ret == null){
            return false;
        }else{
            // parseBoolean is true only for the text "true" in any letter case, so a stored true
            // or "TRUE" gives true while 1 or "yes" gives false.
            return Boolean.parseBoolean(ret.toString());
        }
    }

    /**
     * 读取配置文件
     * @param callBack
     */
    public void DownloadLastConf(final IAppConfCallBack callBack){
        // A new client is built on each call; enqueue runs the request asynchronously, so this
        // method returns before either callback, and the callbacks run on a background thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(APP_CONF_URL).get().build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.debug("加载配置文件发生错误："+e.toString());
                // On network failure whatever copy is already cached is parsed, so callers keep
                // the previous configuration.
                Load();
                if(callBack != null){
                    callBack.onDownLoadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    Util.debug("网络读取配置文件失败，从缓存加载");
                    response.close();
                    Load();
                    if(callBack != null){
                        callBack.onDownLoadFailed();
                    }
                }else{
                    // The body is written to the cache file and read back through Load instead of
                    // being parsed directly; if the write fails, Load picks up the older cached
                    // copy.
                    String content = response.body().string();
                    write(content);
                    Load();
                    if(callBack != null){
                        callBack.onDownloadSuccess();
                    }
                }
            }
        });
    }


    /**
     * 将最新配置项导入引用的内
     */
    public void Load(){
        // With no cache file read returns null; parsing then throws, the catch logs it, and
        // confMap becomes an empty map.
        String content = read();
        parseJsonConf(content);
    }
    /**
     * 将Json格式的配置文信息解析到内部
     * @param jsonString
     */
    private void parseJsonConf(String jsonString){
        HashMap<String,Object> allMap = new HashMap<String, Object>();
        try{
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            Util.debug("conf allmap => "+ jsonObject.toString());
            // Without an "android" key this return skips the assignment at the end, so confMap
            // keeps what it held before, null if nothing was loaded yet.
            if(!jsonObject.containsKey(APP_CONF_PLATFORM)){
                Util.debug("conf not contains"+APP_CONF_PLATFORM);
                return ;
            }
            // Only the platform section is kept: for {"android":{"open_tianmu":true},"ios":{}} the
            // map holds just open_tianmu mapped to true; a non-object value here throws a
            // ClassCastException that the catch logs.
            JSONObject appObj = (JSONObject) jsonObject.get(APP_CONF_PLATFORM);
            Util.debug("conf map => "+ appObj.toString());
            Set<String> keyset = appObj.keySet();
            for (String key: keyset) {
                allMap.put(key,appObj.get(key));
            }

        }catch (Exception ex){
            Util.debug("parse app conf failed"+ex.toString());
        }
        // Reached after a full copy or after any caught exception, in which case the map holds
        // only the keys copied before it.
        confMap = allMap;

    }


    /**
     * 获取保存的路径，需要自己创建路径
     * @return
     */
    private String getCacheFilePath() {
        // The directory is the app files dir plus "/conf/"; mkdir creates only this last level,
        // and a failure is only logged, so the later read or write then finds no file or cannot
        // create one.
        String rootCacheDir = MyApplication.getContext().getFilesDir() + APP_CONF_CACHE_DIR;
        File file = new File(rootCacheDir.trim());
        if (!file.exists()) {
            if (!file.mkdir()) {
                Util.debug("getSonicCacheDir error:make dir(" + file.getAbsolutePath() + ") fail!");
            }
        }
        String sonicFile = file.getAbsolutePath();
        // Adds the separator because getAbsolutePath drops the trailing one, giving
        // <files>/conf/appconf.json.
        if (!sonicFile.endsWith(File.separator)) {
            sonicFile += File.separator;
        }
        sonicFile += APP_CONF_CACHE_FILE;
        return sonicFile;
    }

    /**
     * 从本地硬盘中读取配置文件信息
     * @return 当本地配置文件不存在时返回Null
     */
    public String read() {
        return this.readFile(getCacheFilePath());
    }

    public void write(String content){
        String path = getCacheFilePath();
        // getBytes uses the platform default charset, matching the InputStreamReader in readFile;
        // the boolean from writeFile is discarded.
        this.writeFile(content.getBytes(),path);
    }

    String readFile(String fileName) {
        String result = null;
        File file = new File(fileName);
        // A missing or unreadable file returns null without opening a stream.
        if (file.exists() && file.canRead()) {
            BufferedInputStream bis = null;
            InputStreamReader isr = null;
            // Any error inside this try is swallowed, so the method returns null instead of
            // throwing.
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                isr = new InputStreamReader(bis);
                int len = (int) file.length();
                // Files over 12 KB are read in 4 KB chunks until end of stream; smaller ones take
                // one read into a buffer sized from the byte length, e.g. 3000 chars for a
                // 3000-byte file.
                if (len > 12 * 1024) {
                    int size = 0;
                    char[] cbuf = new char[4 * 1024];
                    StringBuilder sb = new StringBuilder(12 * 1024);
                    while (-1 != (size = isr.read(cbuf))) {
                        sb.append(cbuf, 0, size);
                    }
                    result = sb.toString();
                } else {
                    char[] cbuf = new char[len];
                    int size = isr.read(cbuf);
                    result = new String(cbuf, 0, size);
                }
            } catch (Throwable ignored) {
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignore) {
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return result;
    }


    boolean writeFile(byte[] src, String toFile) {
        File tofile = new File(toFile);
        FileOutputStream fos = null;
        boolean succ = false;
        try {
            if (!tofile.exists()) {
                if (!tofile.createNewFile()) {
                    return false;
                }
            }
            // FileOutputStream truncates an existing file, so each write replaces the whole cached
            // JSON.
            fos = new FileOutputStream(tofile);
            fos.write(src);
            fos.flush();
            succ = true;
            Util.debug("write file " + toFile + " sucessed");
        } catch (Throwable ignored) {
            Util.debug("writeFile error:(" + toFile + ") " + ignored.getMessage());
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Throwable ex) {
                    Util.debug("writeFile close error:(" + toFile + ") " + ex.getMessage());
                }
            }
        }
        // True only when the bytes were written and flushed; errors are logged, not thrown.
        return succ;
    }

}
