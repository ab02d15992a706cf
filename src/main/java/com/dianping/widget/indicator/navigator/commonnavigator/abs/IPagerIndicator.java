package com.dianping.widget.indicator.navigator.commonnavigator.abs;

import java.util.List;

/**
 * The mark under the current tab of a CommonNavigator.
 */
public interface IPagerIndicator {
    /** The left and right edges of each tab title, in the navigator's coordinates. */
    void onPositionDataProvide(List<int[]> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
