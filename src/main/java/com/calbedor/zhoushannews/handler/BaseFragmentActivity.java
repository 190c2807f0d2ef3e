/*
 * Base FragmentActivity that sets a shared layout and status bar style and offers window helpers
 * to subclasses. onCreate inflates activity_base_fragment and then asks StatusBarUtil for a status
 * bar mode using the default action bar colour. The other methods adjust the window: hardware
 * acceleration, a translucent status bar on KitKat and later, full screen, and reading the status
 * bar height in pixels.
 */
package com.calbedor.zhoushannews.handler;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.utils.StatusBarUtil;
import com.calbedor.zhoushannews.utils.Util;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);

        StatusBarUtil.setStatusBarMode(this, true, R.color.defaultActionBarColor);

    }

    public void setHardWareAccelerated(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public void setTanslucentStatus() {

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices just log a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(true);

        } else {

            Util.debug("版本在4.4以下，无法让状态栏透明");
        }
    }

    public void setFullScreen(){
        // requestWindowFeature must be called before any content is set, and onCreate here sets
        // content, so call this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// hide title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// hide statusbar of Android
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if it is absent the id is 0 and the method
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only this bit and leaves the other window flags as they are;
            // setAttributes applies the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
