/*
 * Forum tab that shows a fixed forum URL in the shared base web view fragment and keeps its view
 * across recreations. The first onCreateView builds the view, sets the reload delay and URL and
 * initialises the web view. Later calls return the cached view and schedule a session reload after
 * a delay of 1.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.zhoushannews.utils.Util;

public class TabBbs extends ZszsBaseWebViewFragment {

    /**
     * Cached root view; non-null means the web view was already set up and must not be rebuilt.
     */
    private View currentView;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reload delay and URL are set before initWebView, which relies on them.
        if (getCurrentView() == null) {
            Util.debug("重新渲染页面 tab-bbs");
            setCurrentView(super.onCreateView(inflater, container, savedInstanceState));
            setReloadDelay(1);
            setUrl("http://bbs.forum.example");
            initWebView();
        } else {
            Util.debug("返回缓存页面 tab-bbs");
            sessionReloadAfterDelay(1);
        }
        return getCurrentView();
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    public View getCurrentView () {
        return currentView;
    }

    public void setCurrentView (View currentView) {
        this.currentView = currentView;
    }
}
