/*
 * Adapts the tab view to AbstractTabInterface by keeping a list of original tab indexes, in
 * display order, for the tabs being shown. setTabs fills that list, setSelected maps a display
 * position back to its original index, and getDisplayIndex maps the other way. For example, tabs
 * {"0","2","3"} give [0,2,3], so setSelected(1) selects tab 2 and getDisplayIndex(3) returns 2.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.AbstractTabInterface;

import java.util.ArrayList;
import java.util.List;

public class DMTabModuleView extends DMTabView implements AbstractTabInterface {

    /**
     * Null until setTabs runs; then it holds original tab indexes in display order.
     */
    private List<Integer> mDisplayIndexList;
    private OnTabClickedListener onTabClickedListener;

    public DMTabModuleView(Context context) {
        this(context, null);
    }

    public DMTabModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabs(String[] displayIndex) {
        List<Integer> displayIndexList = new ArrayList<>();

        // A null or empty array leaves the list empty. A non-numeric entry throws
        // NumberFormatException before any state changes.
        if (displayIndex != null && displayIndex.length != 0) {
            for (String index : displayIndex) {
                displayIndexList.add(Integer.parseInt(index));
            }
        }

        mDisplayIndexList = displayIndexList;
        setTabItemsVisibility(displayIndexList);
    }

    @Override
    public void setSelected(int i) {
        if (mDisplayIndexList != null) {
            // i is a display position; out of range it throws IndexOutOfBoundsException, and
            // before setTabs the call does nothing.
            tabView.setSelectedIndex(mDisplayIndexList.get(i));
        }
    }

    /**
     * Returns -1 before setTabs, and also when originIndex is not among the displayed tabs.
     */
    public int getDisplayIndex(int originIndex) {
        if (mDisplayIndexList == null) {
            return -1;
        } else {
            return mDisplayIndexList.indexOf(originIndex);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setOnTabClickedListener(OnTabClickedListener tabClickedListener) {
        this.onTabClickedListener = tabClickedListener;
        // The tab click is forwarded with the position as reported by the underlying tab view,
        // unmapped; the listener field is checked at click time.
        setOnTabClickListener(new OnTabClickListener() {

            @Override
            public void onTabClick(int position, View pageView) {
                if (onTabClickedListener != null) {
                    onTabClickedListener.onTabClicked(position, pageView);
                }
            }

        });
    }
}
