/*
 * News tab that shows the default channel's columns as a scrollable indicator over a swipeable
 * pager. initView reads the channel from the database and connects the indicator, pager and
 * TabNewsAdapter. Tapping the current tab again scrolls that column's web view to the top. The
 * custom-channel button opens CustomChannelActivity for a result, and on return ReloadColums
 * reloads the columns from the database, rebuilding the pager only when they changed. A static
 * instance gives other code access to the live fragment.
 */
package com.calbedor.zhoushannews.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.calbedor.zhoushannews.utils.Util;

import java.util.List;

public class TabNews extends BaseFragment {

    /**
     * Index of the last tapped indicator item, used to spot a repeat tap; only indicator clicks
     * update it, swipes do not.
     */
    private int currentPosition = 0;//当前位置
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private SViewPager viewPager;
    //页面上默认的文字大小
    private float unSelectSize = 14f;
    //选中时的文字大小
    private float selectSize = 14f * 1.00f;
    private LayoutInflater inflate;
    private TabNewsAdapter adapter;
    private View view;
    /**
     * Set to the fragment each time its view is created; getInstance builds a detached one only if
     * none exists yet.
     */
    private static TabNews instance;
    /**
     * Default channel whose column list is the baseline isColumnsChange compares new columns
     * against.
     */
    private Channel channel;

    private LinearLayout buttonCustomChannel;

    //自定义栏目需要更新的RequestCode
    public final static int CustomChannelRequestCode = 101;

    public TabNews () {

    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup runs once per fragment instance even when the view
        // is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_news, container, false);
            initView();
            initCustomChannelButton();
        }
        instance = this;
        return view;
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    public void initView() {
        Channel channel = DBUtils.GetDefaultChannel();
        setChannel(channel);
        // With no default channel, setup stops here and the indicator, pager and adapter stay
        // uninitialised.
        if (channel == null) {
            return;
        }
        Util.debug(channel.getName());
        inflate = LayoutInflater.from(getContext().getApplicationContext());
        indicator = view.findViewById(R.id.indicator);
        //顶部菜单的样式
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#2196F3"), Color.parseColor("gray")).setSize(selectSize, unSelectSize));
        //底部下划线设置
        indicator.setScrollBar(new ColorBar(this.getContext(), Color.parseColor("#2196F3"), 4));
        viewPager = view.findViewById(R.id.vp);
        // Keeps one column page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                Util.debug("页面选定 -> "+position+" "+adapter.getColumList().get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        // The adapter gets the channel's column list, which ReloadColums later replaces.
        adapter = new TabNewsAdapter(this.getActivity(), this.getFragmentManager(), this.getLayoutInflater(), channel.getSub());
        indicatorViewPager.setAdapter(adapter);
        indicatorViewPager.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick (View clickItemView, int position) {
                // The first tap on a tab only records it; a second tap on the same tab scrolls its
                // web view to the top.
                if (currentPosition != position) {
                    currentPosition = position;
                } else {
                    //如果两次点击同一个目录 则将值回到最顶部
                    Util.debug("webview " + position + " 回到顶部");
                    adapter.getFragmentByPosition(position).WebViewScrollToTop();
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the custom-channel screen triggers the check, whatever the result code;
        // the reload waits 500 ms.
        if (requestCode == CustomChannelRequestCode) {
            Util.debug("自定义栏目选择 返回参数");
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    ReloadColums();
                }
            }, 500);
        }
    }

    /**
     * 设置新闻页面是否可以滚动
     * @param toggle 是否允许滚动
     */
    public void setNewsViewPageCannScroll(boolean toggle) {
        viewPager.setCanScroll(toggle);
    }

    public void JumpToTab(String tagName) {
        // 如果传入的TAG在当前列表不存在 那么忽略
        // 先找到
        List<ChannelColum> columList = adapter.getColumList();
        // Nothing to switch to when the adapter has no columns.
        if (columList.equals(null) || columList.size() == 0) {
            return;
        }
        int index = -1;
        // The loop keeps the last match, so with tags [a, b, a] and "a" the index is 2.
        for (int i = 0; i < columList.size(); i++) {
            if (columList.get(i).getTag().equals(tagName))   {
                index = i;
            }
        }
        // An unknown tag (index -1) or the tab already shown changes nothing.
        if (index > -1 && index != indicatorViewPager.getCurrentItem()) {
            indicatorViewPager.setCurrentItem(index, true);
        }
    }

    public void initCustomChannelButton() {
        buttonCustomChannel = view.findViewById(R.id.button_custom_channel);

        buttonCustomChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomChannelActivity.class);
                startActivityForResult(intent, CustomChannelRequestCode);
            }
        });
    }

    /**
     * 检测每次栏目获取并store回来之后 再返回来 传过来的column是不是有变化
     */
    private boolean isColumnsChange(List<ChannelColum> columList) {
        // Null or empty counts as changed; otherwise sizes are compared, then column ids pairwise
        // against channel.getSub(). For example old ids [1,2,3] and new [1,3,2] are changed, and a
        // different column count is changed.
        if (columList == null || columList.size() == 0) {
            return true;
        } else {
            if (columList.size() != channel.getSub().size()) {
                Util.debug("栏目数目发生变化");
                return true;
            } else {
                Boolean changed = false;
                for (int i=0; i<columList.size(); i++) {
                    if (columList.get(i).getColumid() != channel.getSub().get(i).getColumid()) {
                        Util.debug("column "+columList.get(i).getName()+" => "+channel.getSub().get(i).getColumid()+" is changed");
                        changed = true;
                    }
                }

                return changed;
            }
        }
    }

    public void ReloadColums() {
        // Reads the default channel from the database again; a missing channel or empty list
        // leaves the page as it is.
        Channel defaultChannel = DBUtils.GetDefaultChannel();
        List<ChannelColum> newCol = defaultChannel == null ? null : defaultChannel.getSub();
        if (newCol == null || newCol.equals(null) || newCol.size() == 0) {
            Util.debug("栏目为空，异常 、不更新");
            return;
        } else {
            //判断栏目是否前后有变化
            if (!isColumnsChange(newCol)) {
                Util.debug("栏目未发生变化，不更新新闻页面");
                return;
            }

            // The new list becomes the baseline for the next comparison and the adapter's data.
            // The fragment pool is cleared before notifyDataSetChanged so old column fragments are
            // not reused, then the first tab is shown.
            channel.setSub(newCol);
            adapter.setColumList(newCol);
            adapter.CleanFrangmentPools();
            adapter.notifyDataSetChanged();
            //跳转到第一个
            indicatorViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Returns the fragment that last created its view, or a new, unattached TabNews if none has
     * yet.
     */
    public static TabNews getInstance() {
        if (instance == null) {
            instance = new TabNews();
        }
        return instance;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
