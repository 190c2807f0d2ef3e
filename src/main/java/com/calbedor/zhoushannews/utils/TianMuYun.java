/*
 * Sends analytics events through GsManager, gated by an on/off flag read from AppConf's cached
 * configuration. The shared instance's constructor loads the cache and sets the flag from the
 * "open_tianmu" key, so the flag reflects the file present at that moment and changes only through
 * initConf or setOpenTianMuYun. init starts the SDK when the flag is set. Each Send method returns
 * early when the flag is off; otherwise it builds an org.json payload with fixed field names and
 * passes it with a code constant to onEvent, or to onBeginEvent and onEndEvent for stay-duration
 * events. Exceptions inside the payload-building blocks are caught and logged.
 */
package com.calbedor.zhoushannews.utils;

import android.content.Context;
import android.util.Log;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;

import org.json.JSONObject;

public class TianMuYun {
    //打开天目云AppConf开关
    final static String APP_CONF_KEY_OPENTIANMU = "open_tianmu";
    //事件解释用的事件ID
    final static String TIANMU_CODE_START_APP = "AS0000";//启动客户端
    final static String TIANMU_CODE_CLICK_NAVIGATORBAR = "10001";//导航条点击
    final static String TIANMU_CODE_SWITCH_CHANNEL = "20001";//频道切换
    final static String TIANMU_CODE_CLICK_NEWSLIST = "20002";//新闻列表点击
    final static String TIANMU_CODE_COLLECT_NEWS = "A0024";//收藏新闻
    final static String TIANMU_CODE_DECOLLECT_NEWS = "A0124";//取消收藏新闻
    final static String TIANMU_CODE_COMMENT_NEWS = "A0023";//评论新闻
    final static String TIANMU_CODE_DIANZAN_NEWS = "A0021";//点赞新闻
    final static String TIANMU_CODE_SHARE_NEWS = "A0022";//分享新闻
    final static String TIANMU_CODE_COPY_NEWSLINK = "A0030";//复制链接
    final static String TIANMU_CODE_STAY_NEWS = "APS0010";//停留在新闻详情页
    final static String TIANMU_CODE_STAY_CHANNEL = "APS0021";//停留在频道
    final static String TIANMU_CODE_RECEIVE_PUSH = "40001";//接收到推送消息

    //js事件开始|结束用的事件ID
    final static String JS_EVENT_TYPE_START = "START";//开始事件
    final static String JS_EVENT_TYPE_END = "END";//结束事件

    //是否开启天目云
    private boolean isOpenTianMuYun;
    static TianMuYun instance;
    private AppConf appConf;

    /**
     * Lazily creates the instance, whose constructor also loads the cached configuration.
     */
    public static TianMuYun getInstance() {
        if (instance == null) {
            instance = new TianMuYun();
        }
        return instance;
    }

    public TianMuYun() {
        initConf();
    }


    /**
     * 初始化appconf
     */
    public void initConf() {
        try {
            this.appConf = AppConf.getInstance();
            // Loads only the cached file, not the network: on a launch with no cache the map is
            // empty, getBool returns false, and the service stays off until a later initConf.
            appConf.Load();
            setOpenTianMuYun(appConf.getBool(APP_CONF_KEY_OPENTIANMU));
        } catch (Exception ex) {
            ex.printStackTrace();
            debug(ex.getMessage());
        }
    }

    public void init(Context context, boolean isDebug) {
        if (appConf == null) {
            //appconf为空，不初始化云
            return;
        }
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            Util.debug("start tianmu service");
            GsConfig.setDebugEnable(isDebug);
            GsManager.getInstance().init(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }
    }


    /**
     * 发送启动app事件
     */
    public void SendStartAppEvent() {
        // Every Send method repeats this check, so turning the flag off stops all events even
        // after init.
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service, can not start app event");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // App start sends only the fixed event name, with no other fields.
            jsonObject.put("EventName", "客户端启动");
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_START_APP, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }

    /**
     * 发送导航栏点击事件
     *
     * @param NavegatorName 导航的名字，属于事件动作
     */
    public void SendNavigatorBarClickEvent(String NavegatorName) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "导航栏点击");
            jsonObject.put("EventAction", NavegatorName);
            jsonObject.put("PageType", "首页");
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_CLICK_NAVIGATORBAR, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }

    /**
     * 发送频道切换事件
     *
     * @param channelName 频道名称
     */
    public void SendSwitchChannelEvent(String channelName) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "频道切换");
            jsonObject.put("EventAction", channelName);
            jsonObject.put("PageType", "首页");
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_SWITCH_CHANNEL, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }
    }

    /**
     * 发送新闻列表点击事件
     * @param newsTitle 新闻标题
     * @param newsLink 新闻链接
     */
    public void SendNewsListClickEvent(String newsTitle, String newsLink) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "新闻列表点击");
            jsonObject.put("PageType", "首页");
            jsonObject.put("EventObjectName", newsTitle);
            jsonObject.put("EventLinkUrl", newsLink);
            // The channel class and object ID are fixed at "0" whatever news item was clicked.
            jsonObject.put("EventChannelClassId","0");
            jsonObject.put("EventChannelClassName","新闻");
            jsonObject.put("SelfObjectId","0");
            createEventID();
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_CLICK_NEWSLIST, jsonObject);

        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }


    /**
     * 发送新闻分享事件
     *
     * @param shareType
     * @param shareTitle
     * @param shareUrl
     * @param shareItemID
     */
    public void SendShareNewsEvent(String shareType, String shareTitle, String shareUrl, String shareItemID) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        // Both strings stay empty for an unrecognised shareType and the event is still sent with
        // them; shareType must be non-null, because these comparisons run outside the try block.
        String EventName = "";
        String EventActionName = "";
        // Comparisons are case-sensitive: "Wechat" picks the third branch, while "wechat" matches
        // none.
        if (shareType.equals("QQ")) {
            EventName = "分享到QQ成功";
            EventActionName = "qq";
        } else if (shareType.equals("QZone")) {
            EventName = "分享到QQ空间成功";
            EventActionName = "qq空间";
        } else if (shareType.equals("Wechat")) {
            EventName = "分享到微信成功";
            EventActionName = "微信";
        } else if (shareType.equals("WechatMoments")) {
            EventName = "分享到朋友圈成功";
            EventActionName = "朋友圈";
        } else if (shareType.equals("SinaWeibo")) {
            EventName = "分享到微博成功";
            EventActionName = "微博";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", EventName);
            jsonObject.put("EventAction", EventActionName);
            jsonObject.put("PageType", "新闻详情页");
            jsonObject.put("EventObjectName", shareTitle);
            jsonObject.put("EventLinkUrl", shareUrl);
            // The type and ID fields are sent as strings here, while SendPushEvent sends its IDs
            // as integers.
            jsonObject.put("EventObjectType","C01");
            jsonObject.put("EventChannelClassId","0");
            jsonObject.put("EventChannelClassName","新闻");
            jsonObject.put("SelfObjectId",shareItemID);
            jsonObject.put("EventPagePercent","0");
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_SHARE_NEWS, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }


    /**
     * 发送复制链接事件
     *
     * @param newsTitle 新闻标题
     * @param newsLink  新闻链接
     */
    public void SendCopyNewsLinkEvent(String newsTitle, String newsLink) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "复制链接");
            jsonObject.put("PageType", "新闻详情页");
            jsonObject.put("EventObjectName", newsTitle);
            jsonObject.put("EventLinkUrl", newsLink);
            jsonObject.put("EventObjectType","C01");
            // Copy events send the class-name fields and object ID as empty strings.
            jsonObject.put("EventObjectClassName","");
            jsonObject.put("EventChannelClassName","");
            jsonObject.put("SelfObjectId","");
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_COPY_NEWSLINK, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }

    /**
     * js事件类型:开始 START|结束END
     *
     * @param eventType      事件类型：开始/结束
     * @param newsTitle
     * @param newsLink
     */
    public void SendNewsStayAliveEvent(String eventType, String newsTitle, String newsLink) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "页面停留时长");
            jsonObject.put("PageType", "新闻详情页");
            jsonObject.put("EventObjectName", newsTitle);
            jsonObject.put("EventLinkUrl", newsLink);
            jsonObject.put("EventObjectType","C01");
            jsonObject.put("EventChannelClassId","0");
            jsonObject.put("EventChannelClassName","新闻");
            jsonObject.put("SelfObjectId","0");
            // START begins and END ends a timed event under the same code, with EventPagePercent
            // as the integers 0 and 1; any other eventType builds the payload but sends nothing,
            // and a null eventType throws inside the try and is only logged.
            if (eventType.equals(JS_EVENT_TYPE_START)) {
                jsonObject.put("EventPagePercent", 0);
                GsManager.getInstance().onBeginEvent(TianMuYun.TIANMU_CODE_STAY_NEWS, jsonObject);
            } else if (eventType.equals(JS_EVENT_TYPE_END)) {
                jsonObject.put("EventPagePercent", 1);
                GsManager.getInstance().onEndEvent(TianMuYun.TIANMU_CODE_STAY_NEWS, jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }
    }

    /**
     * 频道停留事件
     * js事件类型:开始 START|结束END
     *
     * @param eventType  事件类型：开始/结束
     * @param channelTag 频道Tag
     */
    public void SendChannelStayAliveEvent(String eventType, String channelTag) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike the news version, no object or percent fields are added; the channel tag is
            // sent as EventAction.
            jsonObject.put("EventAction", channelTag);
            jsonObject.put("EventName", "频道停留时长");
            jsonObject.put("PageType", "首页");
            if (eventType.equals(JS_EVENT_TYPE_START)) {
                GsManager.getInstance().onBeginEvent(TianMuYun.TIANMU_CODE_STAY_CHANNEL, jsonObject);
            } else if (eventType.equals(JS_EVENT_TYPE_END)) {
                GsManager.getInstance().onEndEvent(TianMuYun.TIANMU_CODE_STAY_CHANNEL, jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }

    /**
     * 发送推送事件
     * @param newsTitle 新闻标题
     * @param newsLink 新闻链接
     */
    public void SendPushEvent(String newsTitle, String newsLink) {
        if (!this.isOpenTianMuYun) {
            debug("do not start tianmu service");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventName", "推送消息打开");
            jsonObject.put("EventAction", "推送打开");
            jsonObject.put("PageType", "通知栏");
            jsonObject.put("EventObjectName", newsTitle);
            jsonObject.put("EventLinkUrl", newsLink);
            jsonObject.put("EventObjectType","C01");
            // The IDs here are the integer 1, not strings as in the other events.
            jsonObject.put("EventObjectId",1);
            jsonObject.put("EventChannelClassId",1);
            jsonObject.put("EventChannelClassName","新闻");
            jsonObject.put("SelfObjectId",1);
            GsManager.getInstance().onEvent(TianMuYun.TIANMU_CODE_RECEIVE_PUSH, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            err(ex.getMessage());
        }

    }


    /**
     * 生成EventID
     * @return
     */
    public String createEventID(){
        // Returns the current time in milliseconds as decimal text, so two calls within the same
        // millisecond give the same value.
        String itemID =String.valueOf(System.currentTimeMillis());
        return itemID;
    }


    public void debug(String message) {
        Log.d("[GS]", message);
    }

    public void err(String message) {
        Log.e("[GS-ERROR]", message);
    }

    public boolean isOpenTianMuYun() {
        return isOpenTianMuYun;
    }

    /**
     * Takes effect on the next Send call, but does not start or stop the SDK by itself; only init
     * starts it.
     */
    public void setOpenTianMuYun(boolean openTianMuYun) {
        isOpenTianMuYun = openTianMuYun;
    }


}
