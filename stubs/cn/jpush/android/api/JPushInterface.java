/*
 * Stand-in for the push SDK, which no registry serves and whose service can't be reached here:
 * it keeps what the app gives it and sends nothing. Push messages reach the app as the
 * cn.jpush.android.intent.* broadcasts that MyReceiver handles.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static boolean debugMode;
    private static Context context;
    private static Set<String> tags = Collections.emptySet();
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setTags(Context appContext, int sequence, Set<String> newTags) {
        tags = new HashSet<>(newTags);
    }

    public static void setAlias(Context appContext, int sequence, String newAlias) {
        alias = newAlias;
    }
}
