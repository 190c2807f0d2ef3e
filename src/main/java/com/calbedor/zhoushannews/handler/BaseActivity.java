package com.calbedor.zhoushannews.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The base of the app's own screens: BaseFragmentActivity plus the page actions that the title
 * bar menus offer.
 */
public class BaseActivity extends BaseFragmentActivity {

    public void openInSystemBrower(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
    }
}
