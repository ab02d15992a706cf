package com.dianping.widget.indicator.navigator.commonnavigator.titles;

import android.content.Context;

/**
 * A tab title whose colour changes with selection.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
