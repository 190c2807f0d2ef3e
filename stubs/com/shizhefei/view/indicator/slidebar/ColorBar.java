/*
 * Part of the tab indicator stand-in (see com.shizhefei.view.indicator.IndicatorViewPager): a bar
 * of one colour, height pixels high, under the selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

import com.shizhefei.view.indicator.Indicator;

public class ColorBar implements Indicator.ScrollBar {

    private final int color;
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
