package com.calbedor.zhoushannews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbedor.zhoushannews.handler.LaunchActivity;
import com.calbedor.zhoushannews.handler.TabsActivity;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static com.calbedor.zhoushannews.Host.letTimePass;
import static com.calbedor.zhoushannews.Host.shownPageOf;
import static com.calbedor.zhoushannews.Host.webViewIn;

/**
 * The app's start, with Robolectric as its host and appserver.AppServer as its server:
 * mvn -q test -Dtest=AppStart
 * It opens the launcher's activity as a phone would and follows the screens that the app opens.
 * The welcome page's script calls zszs_android.goToMainTabNews; no script runs here, so the host
 * makes that call on the bridge. It prints what it reaches and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("server: 127.0.0.1:" + server.getPort() + " (the JVM's HTTP proxy)");

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        System.out.println("screen: " + launch.getClass().getSimpleName());

        Activity main = Host.openNext(launch);
        System.out.println("screen: MainActivity, page " + shownPageOf(webViewIn(main)));
        letTimePass(500);
        Host.bridgeOf(webViewIn(main)).goToMainTabNews("1.5");

        TabsActivity tabs = (TabsActivity) Host.openNext(main);
        System.out.println("screen: TabsActivity");
        letTimePass(2000);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            TextView title = popup.findViewById(R.id.updated_version_title);
            System.out.println("popup: new version " + (title == null ? "" : title.getText()));
        }
        for (int i = 0; i < 5; i++) {
            tabs.ShowTab(i);
            letTimePass(300);
            System.out.println("tab " + i + ": page " + shownPageOf(webViewIn(tabs.findViewById(R.id.maincontent))));
        }

        for (Channel channel : DBUtils.getAllChannels(true)) {
            StringBuilder columns = new StringBuilder();
            for (ChannelColum colum : channel.getSub()) {
                columns.append(' ').append(colum.getName());
            }
            System.out.println("channel stored: " + channel.getChannelid() + " " + channel.getName() + ":" + columns);
        }
        for (JSONObject log : server.getLogs()) {
            System.out.println("log received: " + log.getString("event") + " " + log.getString("oname"));
        }
        server.stop();
    }
}
