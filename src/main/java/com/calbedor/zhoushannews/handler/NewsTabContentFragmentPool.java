/*
 * Caches news tab fragments in static, process-wide collections keyed by a SHA-1 of title and URL,
 * so the same title and URL pair always returns the same fragment instance. getFragment creates
 * the collections on first use, searches the list and, on a miss, builds and registers a new
 * fragment before rebuilding the id-to-position map.
 */
package com.calbedor.zhoushannews.handler;

import com.calbedor.zhoushannews.utils.Util;
import com.calbedor.zhoushannews.zszssonic.ZszsSonicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsTabContentFragmentPool {


    private static List<NewsTabContentFragment> fragmentsPools = null;
    private static HashMap<String,Integer> fragmentDict = null;

    public static NewsTabContentFragment getFragment(String title,String url){
        if(fragmentsPools == null){
            fragmentsPools = new ArrayList<>();
        }
        if(fragmentDict == null){
            fragmentDict = new HashMap<>();
        }
        // The key joins both values with '#', so two tabs with the same URL but different titles
        // get separate fragments.
        String sessionID = ZszsSonicUtils.getSHA1(title +"#"+url);
        // A non-negative index means a fragment for this key already exists.
        int index = getIndex(sessionID);
        if(index >= 0){
            Util.debug("发现新闻选项卡以及存在 " + title);
            return fragmentsPools.get(index);
        } else {
            Util.debug("新建新闻选项卡 " + title);
            NewsTabContentFragment newsTabContentFragment = new NewsTabContentFragment();
            newsTabContentFragment.setTitle(title);
            newsTabContentFragment.setUrl(url);
            // The key is stored on the fragment so that later calls can match it in getIndex.
            newsTabContentFragment.setSessionID(sessionID);
            fragmentsPools.add(newsTabContentFragment);
            reBuidlDict();
            return newsTabContentFragment;
        }
    }

    private static void reBuidlDict(){
        // Refilled from scratch after every add, so each session id maps to its current list
        // position.
        fragmentDict.clear();
        for(int i = 0; i < fragmentsPools.size(); i++){
            NewsTabContentFragment fragment = fragmentsPools.get(i);
            fragmentDict.put(fragment.getSessionID(),i);
        }
    }

    private static int getIndex(String sessionID){
        int indexValue = -1;
        // Linear scan of the whole list. If ids repeat, the last match wins, and -1 means the key
        // was not found.
        for(int i = 0; i < fragmentsPools.size(); i++){
            NewsTabContentFragment currentFragment = fragmentsPools.get(i);
            if(currentFragment.getSessionID().equals(sessionID)){
                indexValue = i;
            }
        }
        return indexValue;
    }
}
