/*
 * Supplies the titles and the line indicator for a tab navigator over a ViewPager, one entry per
 * marketing group. Each title is bold, text size 18, with a normal color of #333333 and the
 * group's textColor when selected. Tapping a title moves the pager to that index unless setState
 * has flagged a drag in progress. The indicator gets one color per non-null group whose textColor
 * parses.
 */
package com.dianping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.model.AppMarketingModuleGroup;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.CommonNavigatorAdapter;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerTitleView;
import com.dianping.widget.indicator.navigator.commonnavigator.indicators.LinePagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.titles.PartialTitleView;
import com.meituan.android.paladin.b;

import java.util.List;

public class IndicatorAdapter extends CommonNavigatorAdapter {
    /**
     * Holds the caller's list reference, not a copy.
     */
    private List<AppMarketingModuleGroup> data;
    private ViewPager viewPager;
    /**
     * Written only through setState and read by title clicks, so taps are ignored while it is
     * true.
     */
    private boolean isDragging;

    static {
        b.a("5edd9201af75820f542ddec4413f570f");
    }

    public IndicatorAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setData(List<AppMarketingModuleGroup> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    public AppMarketingModuleGroup getItem(int position) {
        if (data != null && position >= 0 && position < getCount()) {
            return data.get(position);
        }

        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {

        AppMarketingModuleGroup group = getItem(index);
        // A null group or an empty groupName yields a null title view for that index.
        if (group != null && !TextUtils.isEmpty(group.groupName)) {
            PartialTitleView titleView = new PartialTitleView(context);
            titleView.setTextSize(18);
            titleView.setNormalColor(Color.parseColor("#333333"));
            // Color.parseColor throws on a null or unrecognised string. The catch only logs, so
            // setSelectedColor is then not called for this title.
            try {
                titleView.setSelectedColor(Color.parseColor(group.textColor));
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "color parse failed");
            }

            // The range runs from 1 to the name length. For example, a four-character name passes
            // (1, 4).
            titleView.setPartSelected(1, group.groupName.length());
            titleView.setTextBold(true);
            titleView.setText(group.groupName);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDragging) {
                        // index is the final parameter captured when the title was built, so each
                        // title always targets its own page.
                        viewPager.setCurrentItem(index);
                    }
                }
            });

            return titleView;
        }

        return null;
    }

    public void setState(boolean isDragging) {
        this.isDragging = isDragging;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // With null data there is no indicator. An empty list still returns an indicator, but with
        // no colors.
        if (data == null) {
            return null;
        }

        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Adds one color per non-null group, in list order. As with the titles, a textColor that
        // cannot be parsed is skipped and the failure is only logged.
        for (AppMarketingModuleGroup group : data) {
            if (group != null) {
                try {
                    indicator.addColor(Color.parseColor(group.textColor));
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "color parse failed");
                }
            }
        }

        return indicator;
    }
}
