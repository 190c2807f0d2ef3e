/*
 * Broadcast receiver for JPush events that dispatches on the intent action. Each event is logged
 * with its extras flattened by printBundle. Only a tapped notification is acted on: its EXTRA JSON
 * must hold a numeric DocId and a URL. openLink then starts ZswNewsActivity for URLs that
 * Util.is_url_from_zsw accepts, and OutLinkActivity for any other URL. All of onReceive runs
 * inside a catch that logs any exception instead of letting it escape.
 */
package com.calbedor.zhoushannews.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calbedor.zhoushannews.utils.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // getExtras() can be null; printBundle then throws on keySet and the outer catch logs
            // it.
            Bundle bundle = intent.getExtras();

            Util.debug("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Util.debug("[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Util.debug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));


            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Util.debug("[MyReceiver] 接收到推送下来的通知");

                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Util.debug("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);


            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Util.debug("[MyReceiver] 用户点击打开了通知");

                try{

                    String description = bundle.getString("cn.jpush.android.ALERT");
                    String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");


                    // EXTRA must be valid JSON; otherwise a JSONException goes to the inner catch,
                    // which prints it and opens nothing.
                    JSONObject jsonObject =  new JSONObject( bundle.getString("cn.jpush.android.EXTRA"));
                    // The value is discarded, but a missing or non-numeric DocId throws and stops
                    // the link from opening.
                    jsonObject.getInt("DocId");
                    String url = jsonObject.getString("URL");

                    // pic is always passed as an empty string here.
                    this.openLink(context,title,url,description,"");



                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Util.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Util.debug("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Util.debug("[MyReceiver] Unhandled intent - " + intent.getAction());
            }

        }catch (Exception e){

            Util.debug(e.toString());

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Appends one "\nkey:..., value:..." line per extra. NOTIFICATION_ID and CONNECTION_CHANGE
        // use typed getters, EXTRA expands into one line per JSON field, and other keys use
        // bundle.get. Example: an EXTRA of {"URL":"u"} adds "key:cn.jpush.android.EXTRA, value:
        // [URL - u]".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent EXTRA adds nothing to the output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Util.debug("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON adds no EXTRA line; only this log appears.
                    Util.debug("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void openLink(Context context,String title,String urlString,String desc,String pic){
        // Both branches put the same extras and flag; only the target screen differs.
        if(Util.is_url_from_zsw(urlString)) {
            Util.debug("打开内链文章 => " + title);
            Intent zswNewsActivity = new Intent(context,
                    ZswNewsActivity.class);
            zswNewsActivity.putExtra("url", urlString);
            zswNewsActivity.putExtra("title", title);
            zswNewsActivity.putExtra("desc", desc);
            zswNewsActivity.putExtra("pic", pic);
            // Put as the String "0", not as an int or a boolean.
            zswNewsActivity.putExtra("hiddentitlebar", "0");
            // a receiver has no task of its own to start the screen in
            zswNewsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Util.debug("get share info desc " + desc + " pic " + pic);
            context.startActivity(zswNewsActivity);
        }else{
            Util.debug("打开外链文章 => " + title);
            Intent outLinkNewsActivity = new Intent(context,
                    OutLinkActivity.class);
            outLinkNewsActivity.putExtra("url", urlString);
            outLinkNewsActivity.putExtra("title", title);
            outLinkNewsActivity.putExtra("desc", desc);
            outLinkNewsActivity.putExtra("pic", pic);
            outLinkNewsActivity.putExtra("hiddentitlebar", "0");
            // a receiver has no task of its own to start the screen in
            outLinkNewsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Util.debug("get share info desc " + desc + " pic " + pic);
            context.startActivity(outLinkNewsActivity);
        }
    }

}
