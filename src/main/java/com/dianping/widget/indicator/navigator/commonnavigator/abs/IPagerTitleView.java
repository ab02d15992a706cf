package com.dianping.widget.indicator.navigator.commonnavigator.abs;

/**
 * A tab title of a CommonNavigator.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
