/*
 * Web-view tab fragment bound to a channel column. onCreateView builds the base view, initializes
 * the web view and keeps a reference to the view. setColum decides whether the tab is identified
 * by a page name or by a URL.
 */
package com.calbedor.zhoushannews.handler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.zhoushannews.model.ChannelColum;

public class NewsTabFragment extends ZszsBaseWebViewFragment {

    private View currentView;
    private ChannelColum colum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        initWebView();
        setCurrentView(view);
        return view;
    }

    public ChannelColum getColum() {
        return colum;
    }

    public void setColum(ChannelColum colum) {

        this.colum = colum;
        // A non-empty tag takes priority, and the URL is used only when the tag is empty. If both
        // are empty, neither setter is called.
        if(colum.getTag().equals("") == false){
            setPageName(colum.getTag());
        } else if(colum.getUrl().equals("")==false){
            setUrl(colum.getUrl());
        }

    }

    public View getCurrentView() {
        return currentView;
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }


}
