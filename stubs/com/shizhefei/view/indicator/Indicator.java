/*
 * Part of the tab indicator stand-in (see IndicatorViewPager): a row of tabs, one of them
 * selected.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {

    interface OnIndicatorItemClickListener {
        /** @return true when the tap is handled here and the selection must not move */
        boolean onItemClick(View clickItemView, int position);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /** Styles a tab as selected or not. */
    interface OnTransitionListener {
        void onTransition(View tab, boolean selected);
    }

    /** The mark under the selected tab. */
    interface ScrollBar {
        int getColor();

        int getHeight();
    }

    interface IndicatorAdapter {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    void setAdapter(IndicatorAdapter adapter);

    /** Re-reads the adapter's tabs. */
    void notifyDataSetChanged();

    void setCurrentItem(int position);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

    void setOnTransitionListener(OnTransitionListener listener);

    void setScrollBar(ScrollBar scrollBar);
}
