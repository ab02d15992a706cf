package com.dianping.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager transformer: the page in the middle is shown at full size, its neighbours shrink towards
 * MIN_SCALE as they move one page away.
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
