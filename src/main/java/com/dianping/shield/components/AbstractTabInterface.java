package com.dianping.shield.components;

import android.view.View;

/**
 * A tab bar a page drives: the tabs it shows (their original indexes, in order), the one selected
 * (a position among those shown), and who hears a tab tapped.
 */
public interface AbstractTabInterface {

    void setTabs(String[] displayIndex);

    void setSelected(int index);

    void setOnTabClickedListener(OnTabClickedListener listener);

    interface OnTabClickedListener {
        void onTabClicked(int position, View view);
    }
}
