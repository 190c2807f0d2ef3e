/*
 * Stand-in for the share platform's SDK, which no registry serves: init only keeps the context.
 * Sharing itself goes through the system chooser (see OnekeyShare).
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
