/*
 * Supplies the tab titles and page fragments for an indicator-driven view pager, one entry per
 * channel column in the list given to the constructor. Each tab title is a padded TextView
 * inflated from a layout. Page fragments are cached in a map keyed by each column's tag, so a
 * column's fragment is built once and then reused. getFragmentByPosition reads that same cache
 * without creating anything, so it finds only fragments the pager has already asked for.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.Util;

import java.util.HashMap;
import java.util.List;

public class TabNewsAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<ChannelColum> columList;
    /**
     * Horizontal tab padding in dp, converted to pixels for each tab; being static, it is shared
     * by every adapter instance.
     */
    private static int paddingWidth = 10;

    @Override
    public int getCount() {
        // The count follows the current list, so a list swapped in through setColumList changes
        // what the pager sees on its next query.
        return getColumList().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as unchanged tells the pager to keep existing pages in place when a
        // data change is notified.
        return PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup viewGroup) {
        // A recycled tab view is reused as is; only a missing one is inflated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.tabnews_title, viewGroup, false);
        }
        ChannelColum channelColum = getColumList().get(position);



        // The cast relies on the tab layout's root view being a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(channelColum.getName());
        int textViewPadding=Util.dip2px(getContext(),paddingWidth);
        // Padding goes on the left and right only; top and bottom stay 0.
        textView.setPadding(textViewPadding,0,textViewPadding,0);
        return convertView;
    }

    /**
     * Fragment cache keyed by column tag, created on the first getFragmentForPage call; two
     * columns with the same tag would share one fragment.
     */
    private HashMap<String,NewsTabFragment>fragmentHashMap;

    @Override
    public Fragment getFragmentForPage(int i) {

        if(fragmentHashMap==null)
        {
            fragmentHashMap =new HashMap<String, NewsTabFragment>();
        }

        ChannelColum channelColum = getColumList().get(i);
        if(fragmentHashMap.containsKey(channelColum.getTag())){
            Util.debug("从缓存中获取fragment "+channelColum.getTag());
            return fragmentHashMap.get(channelColum.getTag());
        }
        else{
            // Only a cache miss builds a fragment, and it is stored at once so later requests for
            // the same tag return this instance.
            NewsTabFragment newsTabFragment = createNewFragment(channelColum);
            fragmentHashMap.put(channelColum.getTag(),newsTabFragment);
            return newsTabFragment;
        }
    }



    public void CleanFrangmentPools(){
        // Empties the cache, so the next request for each column builds a new fragment.
        fragmentHashMap.clear();
    }

    /**
     * Measures the drawn width in pixels of the view's text with its own paint; a null view
     * measures 0.
     */
    private int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Adding the left offset to the width gives the extent from the text origin to the right
        // edge of the glyphs.
        return bounds.left + bounds.width();
    }



    public TabNewsAdapter(Context context,FragmentManager fragmentManager, LayoutInflater layoutInflater, List<ChannelColum>columList) {
        super(fragmentManager);
        setContext(context);
        setLayoutInflater(layoutInflater);
        setColumList(columList);

    }

    /**
     * 新建fragment
     */
    public NewsTabFragment createNewFragment(ChannelColum channelColum){
        Util.debug("新建fragment "+channelColum.getTag());
        NewsTabFragment newsTabFragment=new NewsTabFragment();
        newsTabFragment.setColum(channelColum);
        newsTabFragment.setReloadDelay(1);
        return newsTabFragment;
    }

    public NewsTabFragment getFragmentByPosition(int position){
        // Only the cache is consulted, so a position the pager has not yet requested yields null.
        ChannelColum channelColum=columList.get(position);
        if(fragmentHashMap.containsKey(channelColum.getTag())){
            return fragmentHashMap.get(channelColum.getTag());
        }
        else{
            return null;
        }
    }

    public List<ChannelColum> getColumList() {
        return columList;
    }

    public void setColumList(List<ChannelColum> columList) {
        this.columList = columList;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<String, NewsTabFragment> getFragmentHashMap() {
        return fragmentHashMap;
    }

    public void setFragmentHashMap(HashMap<String, NewsTabFragment> fragmentHashMap) {
        this.fragmentHashMap = fragmentHashMap;
    }
}
